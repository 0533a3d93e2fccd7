package com.lanreza.eletube.media.player.controller;

/**
 * Playback and visibility callbacks. All six are abstract, so implementers must supply each.
 */
public interface PlaybackControlListener {
    abstract void onPlay();

    abstract void onPause2();

    abstract void seekTo(int i);

    abstract void show2();

    abstract void hide();

    abstract void release();
}
