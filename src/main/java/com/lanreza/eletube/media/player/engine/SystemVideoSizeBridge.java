/*
 * Adapts android.media.MediaPlayer's video-size callback to VideoSizeListener with the wrapping
 * SystemPlayer.
 */
package com.lanreza.eletube.media.player.engine;

import android.media.MediaPlayer;

final class SystemVideoSizeBridge implements MediaPlayer.OnVideoSizeChangedListener {

    final VideoSizeListener listener;

    final SystemPlayer backend;

    SystemVideoSizeBridge(SystemPlayer systemPlayer, VideoSizeListener videoSizeListener) {
        this.backend = systemPlayer;
        this.listener = videoSizeListener;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // With a null listener each event does nothing; the platform reports 0 x 0 when there is
        // no video or the size is not yet known.
        if (this.listener != null) {
            this.listener.onVideoSizeChanged(this.backend, width, height);
        }
    }
}
