/*
 * Adapts the Vitamio engine's error callback to ErrorListener, passing what and extra through
 * unchanged with the wrapping VitamioPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import io.vov.vitamio.MediaPlayer;

final class VitamioErrorBridge implements MediaPlayer.OnErrorListener {

    final ErrorListener listener;

    final VitamioPlayer backend;

    VitamioErrorBridge(VitamioPlayer vitamioPlayer, ErrorListener errorListener) {
        this.backend = vitamioPlayer;
        this.listener = errorListener;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The listener's boolean result goes back to the engine unchanged.
        return this.listener.onError(this.backend, what, extra);
    }
}
