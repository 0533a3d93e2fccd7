/*
 * Receives buffering progress as a bare percentage, without the player that reported it.
 */
package com.lanreza.eletube.media.player.engine;

public interface BufferingListener {
    void onBufferingUpdate(int percent);
}
