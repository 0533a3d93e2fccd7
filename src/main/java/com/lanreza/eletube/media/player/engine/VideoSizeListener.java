/*
 * Receives new video dimensions together with the backend that reported them.
 */
package com.lanreza.eletube.media.player.engine;

public interface VideoSizeListener {
    void onVideoSizeChanged(PlayerBackend playerBackend, int width, int height);
}
