package com.lanreza.eletube.media.player.controller;

import android.util.Log;

import com.lanreza.eletube.media.player.PlayerReleaseListener;

/**
 * Only logs the release; it keeps no state.
 */
final class PausePlayListener implements PlayerReleaseListener {
    final PlayerVideoView outer;

    PausePlayListener(PlayerVideoView playerVideoView) {
        this.outer = playerVideoView;
    }

    @Override
    public final void onReleased() {
        Log.i("PlayerVideoView", "onPause");
    }
}
