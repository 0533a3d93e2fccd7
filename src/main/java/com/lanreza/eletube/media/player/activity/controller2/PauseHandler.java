package com.lanreza.eletube.media.player.activity.controller2;

import android.util.Log;

import com.lanreza.eletube.media.player.PlayerPauseListener;
import com.lanreza.eletube.media.player.activity.playback.PlayerControls;

/**
 * Logs the release event only. The ui is read here but no method on it is called.
 */
final class PauseHandler implements PlayerPauseListener {
    final PlayerController controller;

    PauseHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPaused() {
        Log.i(PlayerController.TAG, "onPause");
        if (controller.ui != null) {
            PlayerControls controls = controller.ui;
        }
    }
}
