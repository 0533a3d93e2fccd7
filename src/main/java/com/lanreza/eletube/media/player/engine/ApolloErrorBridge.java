/*
 * Adapts the Apollo engine's error callback to ErrorListener, passing what and extra through
 * unchanged with the wrapping ApolloPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import com.UCMobile.Apollo.MediaPlayer;

final class ApolloErrorBridge implements MediaPlayer.OnErrorListener {
    final ErrorListener listener;

    final ApolloPlayer backend;

    ApolloErrorBridge(ApolloPlayer apolloPlayer, ErrorListener errorListener) {
        this.backend = apolloPlayer;
        this.listener = errorListener;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The listener's boolean result goes back to the engine unchanged.
        return this.listener.onError(this.backend, what, extra);
    }
}
