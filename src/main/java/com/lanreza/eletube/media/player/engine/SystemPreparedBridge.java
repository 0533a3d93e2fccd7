/*
 * Adapts android.media.MediaPlayer's prepared callback to PreparedListener, handing over the
 * wrapping SystemPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import android.media.MediaPlayer;

final class SystemPreparedBridge implements MediaPlayer.OnPreparedListener {
    final PreparedListener listener;

    final SystemPlayer backend;

    SystemPreparedBridge(SystemPlayer systemPlayer, PreparedListener preparedListener) {
        this.backend = systemPlayer;
        this.listener = preparedListener;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Fires after prepareAsync completes, and start is valid from this point.
        this.listener.onPrepared(this.backend);
    }
}
