package com.lanreza.eletube.media.player.activity.player;

import android.util.Log;

import com.lanreza.eletube.media.player.PlayerReleaseListener;

/**
 * Logs the release event only.
 */
final class PauseHandler implements PlayerReleaseListener {
    final PlayerController controller;

    PauseHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReleased() {
        Log.i(PlayerController.TAG, "onPause");
    }
}
