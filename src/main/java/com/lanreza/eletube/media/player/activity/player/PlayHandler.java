package com.lanreza.eletube.media.player.activity.player;

import android.util.Log;

import com.lanreza.eletube.media.player.PlayerStartListener;
import com.lanreza.eletube.media.player.activity.playback.PlayerControls;

/**
 * Logs the start event only. The ui is read here but no method on it is called.
 */
final class PlayHandler implements PlayerStartListener {
    final PlayerController controller;

    PlayHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStarted() {
        Log.i(PlayerController.TAG, "onPlay");
        if (controller.ui != null) {
            PlayerControls controls = controller.ui;
        }
    }
}
