/*
 * Listener for the backend's completion event that asks the controller's UI, when one is attached,
 * to exit; it acts through the controller passed in at construction.
 */
package com.lanreza.eletube.media.player.activity.player;

import android.util.Log;

import com.lanreza.eletube.media.player.engine.CompletionListener;
import com.lanreza.eletube.media.player.engine.PlayerBackend;

final class CompletionHandler implements CompletionListener {
    final PlayerController controller;

    CompletionHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCompletion(PlayerBackend mp) {
        Log.i(PlayerController.TAG, "onCompletion");
        if (this.controller.ui != null) {
            this.controller.ui.exit();
        }
    }
}
