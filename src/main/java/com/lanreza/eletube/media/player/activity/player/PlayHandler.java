/*
 * createPlayer wires this start listener onto each player it configures, and onStarted neither
 * reads nor changes controller or player state.
 */
package com.lanreza.eletube.media.player.activity.player;

import android.util.Log;

import com.lanreza.eletube.media.player.PlayerStartListener;

/**
 * Logs the start event only.
 */
final class PlayHandler implements PlayerStartListener {
    final PlayerController controller;

    PlayHandler(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onStarted() {
        Log.i(PlayerController.TAG, "onPlay");
    }
}
