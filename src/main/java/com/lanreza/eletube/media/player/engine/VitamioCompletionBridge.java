/*
 * Adapts the Vitamio engine's completion callback to CompletionListener, reporting the wrapping
 * VitamioPlayer instead of the library's MediaPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import io.vov.vitamio.MediaPlayer;

final class VitamioCompletionBridge implements MediaPlayer.OnCompletionListener {
    final CompletionListener listener;

    final VitamioPlayer backend;

    VitamioCompletionBridge(VitamioPlayer vitamioPlayer, CompletionListener completionListener) {
        this.backend = vitamioPlayer;
        this.listener = completionListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Because the listener receives the backend, it can act through PlayerBackend without the
        // library type.
        this.listener.onCompletion(this.backend);
    }
}
