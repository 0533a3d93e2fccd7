/*
 * Closes playback for its PlayerVideoView when run: it reports a close click to the callback, if
 * one is set, and then releases the player.
 */
package com.lanreza.eletube.media.player.controller;

final class ExitRunnable implements Runnable {
    final PlayerVideoView outer;

    ExitRunnable(PlayerVideoView playerVideoView) {
        this.outer = playerVideoView;
    }

    @Override
    public final void run() {
        if (this.outer.callback != null) {
            this.outer.callback.onCloseClick();
        }
        this.outer.releasePlayer();
    }
}
