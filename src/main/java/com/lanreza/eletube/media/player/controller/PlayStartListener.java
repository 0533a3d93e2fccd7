/*
 * Prepared listener set on PlayerVideoView's player. Once the backend is prepared it forwards the
 * event to the view's callback, and does nothing when no callback is set.
 */
package com.lanreza.eletube.media.player.controller;

import com.lanreza.eletube.media.player.engine.PlayerBackend;
import com.lanreza.eletube.media.player.engine.PreparedListener;

final class PlayStartListener implements PreparedListener {
    final PlayerVideoView outer;

    PlayStartListener(PlayerVideoView playerVideoView) {
        this.outer = playerVideoView;
    }

    @Override
    public final void onPrepared(PlayerBackend playerBackend) {
        if (this.outer.callback != null) {
            this.outer.callback.onPrepared();
        }
    }
}
