/*
 * Handles an engine error by first reporting MSG_ERROR through the player's statusReporter, then
 * forwarding the backend, what and extra to its onErrorListener.
 */
package com.lanreza.eletube.media.player;

import com.lanreza.eletube.media.player.engine.ErrorListener;
import com.lanreza.eletube.media.player.engine.PlayerBackend;

final class ErrorCallback implements ErrorListener
{
    final MutiCoreMediaPlayer player;

    ErrorCallback(MutiCoreMediaPlayer player) {this.player= player; }
    public final boolean onError(PlayerBackend backend, int what, int extra)
    {
        if (this.player.statusReporter != null)
            this.player.statusReporter.reportStatus(MutiCoreMediaPlayer.MSG_ERROR);
        if (this.player.onErrorListener != null)
            this.player.onErrorListener.onError(backend, what, extra);
        // Returns true whether or not either listener is set.
        return true;
    }
}
