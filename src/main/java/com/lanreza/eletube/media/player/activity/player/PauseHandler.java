/*
 * PlayerController builds one instance and attaches it to every player that createPlayer sets up,
 * including players rebuilt after an error.
 */
package com.lanreza.eletube.media.player.activity.player;

import android.util.Log;

import com.lanreza.eletube.media.player.PlayerPauseListener;

/**
 * Logs the release event only.
 */
final class PauseHandler implements PlayerPauseListener {
    final PlayerController controller;

    PauseHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPaused() {
        // Uses the controller's tag, so these lines filter with the controller's own.
        Log.i(PlayerController.TAG, "onPause");
    }
}
