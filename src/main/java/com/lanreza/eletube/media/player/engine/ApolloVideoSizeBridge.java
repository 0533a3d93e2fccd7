/*
 * Adapts the Apollo engine's video-size callback to VideoSizeListener, passing width and height
 * with the wrapping ApolloPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import com.UCMobile.Apollo.MediaPlayer;

final class ApolloVideoSizeBridge implements MediaPlayer.OnVideoSizeChangedListener {

    final VideoSizeListener listener;

    final ApolloPlayer backend;

    ApolloVideoSizeBridge(ApolloPlayer apolloPlayer, VideoSizeListener videoSizeListener) {
        this.backend = apolloPlayer;
        this.listener = videoSizeListener;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // With a null listener each size event does nothing, so setVideoSizeListener(null) is
        // accepted.
        if (this.listener != null) {
            this.listener.onVideoSizeChanged(this.backend, width, height);
        }
    }
}
