/*
 * Adapts android.media.MediaPlayer's buffering callback to BufferingListener, passing on only the
 * 0-100 percentage the platform reports.
 */
package com.lanreza.eletube.media.player.engine;

import android.media.MediaPlayer;

final class SystemBufferingBridge implements MediaPlayer.OnBufferingUpdateListener {

    final BufferingListener listener;

    final SystemPlayer backend;

    SystemBufferingBridge(SystemPlayer systemPlayer, BufferingListener bufferingListener) {
        this.backend = systemPlayer;
        this.listener = bufferingListener;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The listener is called without a null check, so SystemPlayer.setBufferingListener needs
        // a non-null listener.
        this.listener.onBufferingUpdate(percent);
    }
}
