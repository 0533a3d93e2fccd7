// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API): the outcome of the service check and of a player initialization.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
