/*
 * Error listener for PlayerVideoView's player. It leaves fullscreen when in mode 1, then tells the
 * callback, if any, about the error without passing on the what and extra codes.
 */
package com.lanreza.eletube.media.player.controller;

import com.lanreza.eletube.media.player.engine.ErrorListener;
import com.lanreza.eletube.media.player.engine.PlayerBackend;

final class VideoErrorListener implements ErrorListener {
    final PlayerVideoView outer;

    VideoErrorListener(PlayerVideoView playerVideoView) {
        this.outer = playerVideoView;
    }

    @Override
    public final boolean onError(PlayerBackend playerBackend, int what, int extra) {
        if (this.outer.mode == 1) {
            this.outer.exitFullScreen();
        }
        if (this.outer.callback != null) {
            this.outer.callback.onError();
        }
        // Returns true for every error, whatever what and extra are.
        return true;
    }
}
