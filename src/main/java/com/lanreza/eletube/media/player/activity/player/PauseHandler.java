package com.lanreza.eletube.media.player.activity.player;

import android.util.Log;

import com.lanreza.eletube.media.player.PlayerReleaseListener;
import com.lanreza.eletube.media.player.activity.playback.PlayerControls;

/**
 * Logs the release event only. The ui is read here but no method on it is called.
 */
final class PauseHandler implements PlayerReleaseListener {
    final PlayerController controller;

    PauseHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReleased() {
        Log.i(PlayerController.TAG, "onPause");
        if (controller.ui != null) {
            PlayerControls controls = controller.ui;
        }
    }
}
