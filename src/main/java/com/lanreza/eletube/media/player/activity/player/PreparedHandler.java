/*
 * Listener for the backend's prepared event that tells the controller's UI, when one is attached,
 * to pause; it reaches the UI through the controller passed in.
 */
package com.lanreza.eletube.media.player.activity.player;

import android.util.Log;

import com.lanreza.eletube.media.player.engine.PlayerBackend;
import com.lanreza.eletube.media.player.engine.PreparedListener;

final class PreparedHandler implements PreparedListener {
    final PlayerController controller;

    PreparedHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPrepared(PlayerBackend mp) {
        Log.i(PlayerController.TAG, "onPrepared");
        if (this.controller.ui != null) {
            this.controller.ui.pause();
        }
    }
}
