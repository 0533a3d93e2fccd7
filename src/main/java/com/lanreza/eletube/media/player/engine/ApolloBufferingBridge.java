/*
 * Adapts the Apollo engine's buffering callback to BufferingListener, passing on only the
 * percentage and dropping the library's player argument.
 */
package com.lanreza.eletube.media.player.engine;

import com.UCMobile.Apollo.MediaPlayer;

final class ApolloBufferingBridge implements MediaPlayer.OnBufferingUpdateListener {
    final BufferingListener listener;

    final ApolloPlayer backend;

    ApolloBufferingBridge(ApolloPlayer apolloPlayer, BufferingListener bufferingListener) {
        this.backend = apolloPlayer;
        this.listener = bufferingListener;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The listener is called without a null check, so ApolloPlayer.setBufferingListener needs
        // a non-null listener.
        this.listener.onBufferingUpdate(percent);
    }
}
