/*
 * Adapts the Apollo engine's completion callback to CompletionListener, reporting the wrapping
 * ApolloPlayer instead of the library's MediaPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import com.UCMobile.Apollo.MediaPlayer;

final class ApolloCompletionBridge implements MediaPlayer.OnCompletionListener {

    final CompletionListener listener;

    final ApolloPlayer backend;

    ApolloCompletionBridge(ApolloPlayer apolloPlayer, CompletionListener completionListener) {
        this.backend = apolloPlayer;
        this.listener = completionListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Because the listener receives the backend, it can act through PlayerBackend without
        // touching the library type.
        this.listener.onCompletion(this.backend);
    }
}
