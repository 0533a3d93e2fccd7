// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (YouTube Android Player API),
// which is not on Maven Central. An Activity that hosts YouTubePlayerView; the app only uses the
// Activity lifecycle it inherits.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
