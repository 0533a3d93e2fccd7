/*
 * Pause callback for PlayerVideoView's player; it only writes a log line when playback pauses and
 * changes no state.
 */
package com.lanreza.eletube.media.player.controller;

import android.util.Log;

import com.lanreza.eletube.media.player.PlayerPauseListener;

final class PausePlayListener implements PlayerPauseListener {
    final PlayerVideoView outer;

    PausePlayListener(PlayerVideoView playerVideoView) {
        this.outer = playerVideoView;
    }

    @Override
    public final void onPaused() {
        Log.i("PlayerVideoView", "onPause");
    }
}
