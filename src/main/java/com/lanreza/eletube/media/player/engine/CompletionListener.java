/*
 * Called when playback ends, with the PlayerBackend that finished.
 */
package com.lanreza.eletube.media.player.engine;

public interface CompletionListener {
    void onCompletion(PlayerBackend playerBackend);
}
