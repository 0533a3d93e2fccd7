/*
 * Receives errors with the backend and its raw what and extra codes; the result goes back to the
 * engine.
 */
package com.lanreza.eletube.media.player.engine;

public interface ErrorListener {
    boolean onError(PlayerBackend playerBackend, int what, int extra);
}
