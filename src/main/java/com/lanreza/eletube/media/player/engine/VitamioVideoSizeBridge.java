/*
 * Adapts the Vitamio engine's video-size callback to VideoSizeListener, passing width and height
 * with the wrapping VitamioPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import io.vov.vitamio.MediaPlayer;

final class VitamioVideoSizeBridge implements MediaPlayer.OnVideoSizeChangedListener {

    final VideoSizeListener listener;

    final VitamioPlayer backend;

    VitamioVideoSizeBridge(VitamioPlayer vitamioPlayer, VideoSizeListener videoSizeListener) {
        this.backend = vitamioPlayer;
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
