/*
 * Completion listener for PlayerVideoView's player. When playback finishes it leaves fullscreen if
 * mode is 1, restoring the window flag and portrait orientation, and then passes the completion to
 * the callback if one is set.
 */
package com.lanreza.eletube.media.player.controller;

import com.lanreza.eletube.media.player.engine.CompletionListener;
import com.lanreza.eletube.media.player.engine.PlayerBackend;

final class VideoCompletionListener implements CompletionListener {
    final PlayerVideoView outer;

    VideoCompletionListener(PlayerVideoView playerVideoView) {
        this.outer = playerVideoView;
    }

    @Override
    public final void onCompletion(PlayerBackend playerBackend) {
        if (this.outer.mode == 1) {
            this.outer.exitFullScreen();
        }
        if (this.outer.callback != null) {
            this.outer.callback.onCompletion();
        }
    }
}
