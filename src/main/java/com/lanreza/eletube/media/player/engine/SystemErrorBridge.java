/*
 * Adapts android.media.MediaPlayer's error callback to ErrorListener, passing what and extra
 * unchanged with the wrapping SystemPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import android.media.MediaPlayer;

final class SystemErrorBridge implements MediaPlayer.OnErrorListener {

    final ErrorListener listener;

    final SystemPlayer backend;

    SystemErrorBridge(SystemPlayer systemPlayer, ErrorListener errorListener) {
        this.backend = systemPlayer;
        this.listener = errorListener;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // If the listener returns false, the platform calls onCompletion next; returning true
        // marks the error as handled.
        return this.listener.onError(this.backend, what, extra);
    }
}
