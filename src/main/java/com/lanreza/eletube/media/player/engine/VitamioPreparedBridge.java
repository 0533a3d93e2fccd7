/*
 * Adapts the Vitamio engine's prepared callback to PreparedListener, handing the listener the
 * wrapping VitamioPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import io.vov.vitamio.MediaPlayer;

final class VitamioPreparedBridge implements MediaPlayer.OnPreparedListener {

    final PreparedListener listener;

    final VitamioPlayer backend;

    VitamioPreparedBridge(VitamioPlayer vitamioPlayer, PreparedListener preparedListener) {
        this.backend = vitamioPlayer;
        this.listener = preparedListener;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Since the listener receives the backend, it can call start on it directly.
        this.listener.onPrepared(this.backend);
    }
}
