/*
 * Adapts the Apollo engine's info callback to InfoListener, passing only the what code and
 * returning the listener's result.
 */
package com.lanreza.eletube.media.player.engine;

import com.UCMobile.Apollo.MediaPlayer;

final class ApolloInfoBridge implements MediaPlayer.OnInfoListener {

    final InfoListener listener;

    final ApolloPlayer backend;

    ApolloInfoBridge(ApolloPlayer apolloPlayer, InfoListener infoListener) {
        this.backend = apolloPlayer;
        this.listener = infoListener;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // To detect buffering, compare what with ApolloPlayer's getBufferingStartCode (701) and
        // getBufferingEndCode (702).
        return this.listener.onInfo(what);
    }
}
