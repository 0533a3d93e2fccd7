/*
 * Receives only an engine info code; its boolean result goes back to the engine.
 */
package com.lanreza.eletube.media.player.engine;

public interface InfoListener {
    boolean onInfo(int what);
}
