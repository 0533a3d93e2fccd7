/*
 * Adapts android.media.MediaPlayer's completion callback to CompletionListener, reporting the
 * wrapping SystemPlayer rather than the platform player.
 */
package com.lanreza.eletube.media.player.engine;

import android.media.MediaPlayer;

final class SystemCompletionBridge implements MediaPlayer.OnCompletionListener {
    final CompletionListener listener;

    final SystemPlayer backend;

    SystemCompletionBridge(SystemPlayer systemPlayer, CompletionListener completionListener) {
        this.backend = systemPlayer;
        this.listener = completionListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // This is also reached after an unhandled error, because the platform calls onCompletion
        // when onError returns false.
        this.listener.onCompletion(this.backend);
    }
}
