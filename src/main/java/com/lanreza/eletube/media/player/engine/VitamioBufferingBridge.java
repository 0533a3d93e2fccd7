/*
 * Adapts the Vitamio engine's buffering callback to BufferingListener, passing on only the
 * percentage and dropping the library's player argument.
 */
package com.lanreza.eletube.media.player.engine;

import io.vov.vitamio.MediaPlayer;

final class VitamioBufferingBridge implements MediaPlayer.OnBufferingUpdateListener {
    final BufferingListener listener;

    final VitamioPlayer backend;

    VitamioBufferingBridge(VitamioPlayer vitamioPlayer, BufferingListener bufferingListener) {
        this.backend = vitamioPlayer;
        this.listener = bufferingListener;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The listener is called without a null check, so VitamioPlayer.setBufferingListener needs
        // a non-null listener.
        this.listener.onBufferingUpdate(percent);
    }
}
