/*
 * Called when a backend reports that it is prepared, with that backend.
 */
package com.lanreza.eletube.media.player.engine;

public interface PreparedListener {
    void onPrepared(PlayerBackend playerBackend);
}
