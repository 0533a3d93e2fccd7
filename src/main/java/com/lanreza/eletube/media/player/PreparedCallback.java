/*
 * Handles the engine's prepared event: logs it, reports MSG_PREPARED, forwards the backend to
 * onPreparedListener, then queues message 16 for PlayerHandler.
 */
package com.lanreza.eletube.media.player;

import android.util.Log;

import com.lanreza.eletube.media.player.engine.PlayerBackend;
import com.lanreza.eletube.media.player.engine.PreparedListener;

final class PreparedCallback implements PreparedListener
{
    final MutiCoreMediaPlayer player;

    PreparedCallback(MutiCoreMediaPlayer player) {this.player = player; }

    public final void onPrepared(PlayerBackend backend)
    {
        Log.i(MutiCoreMediaPlayer.TAG,"onPrepared");
        if (this.player.statusReporter != null)
            this.player.statusReporter.reportStatus(MutiCoreMediaPlayer.MSG_PREPARED);
        if (this.player.onPreparedListener != null)
            this.player.onPreparedListener.onPrepared(backend);
        if (this.player.handler != null)
        {
            // Removing before sending keeps at most one message 16 queued, so onReady runs once
            // even if the prepared event fires twice in quick succession.
            this.player.handler.removeMessages(16);
            this.player.handler.sendEmptyMessage(16);
        }
    }
}
