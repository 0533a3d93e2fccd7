/*
 * Callbacks a player UI sends to its host for close, zoom, download, error, completion and
 * prepared events.
 */
package com.lanreza.eletube.media.player.controller;

public interface PlaybackControlListener {
    abstract void onCloseClick();

    abstract void onZoomClick(int screenType);

    abstract void onError();

    abstract void onCompletion();

    abstract void onPrepared();

    abstract void onDownloadClick();
}
