/*
 * Adapts the Apollo engine's prepared callback to PreparedListener, handing the listener the
 * wrapping ApolloPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import com.UCMobile.Apollo.MediaPlayer;

final class ApolloPreparedBridge implements MediaPlayer.OnPreparedListener {
    final PreparedListener listener;

    final ApolloPlayer backend;

    ApolloPreparedBridge(ApolloPlayer apolloPlayer, PreparedListener preparedListener) {
        this.backend = apolloPlayer;
        this.listener = preparedListener;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Since the listener receives the backend, it can call start on it directly.
        this.listener.onPrepared(this.backend);
    }
}
