/*
 * Adapts the Vitamio engine's info callback to InfoListener, passing only what and returning the
 * listener's result.
 */
package com.lanreza.eletube.media.player.engine;

import io.vov.vitamio.MediaPlayer;

final class VitamioInfoBridge implements MediaPlayer.OnInfoListener {
    final InfoListener listener;

    final VitamioPlayer backend;

    VitamioInfoBridge(VitamioPlayer vitamioPlayer, InfoListener infoListener) {
        this.backend = vitamioPlayer;
        this.listener = infoListener;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // To detect buffering, compare what with VitamioPlayer's getBufferingStartCode (701) and
        // getBufferingEndCode (702).
        return this.listener.onInfo(what);
    }
}
