/*
 * Forwards the engine's completion event to the player's onCompletionListener, passing the same
 * backend along.
 */
package com.lanreza.eletube.media.player;

import com.lanreza.eletube.media.player.engine.CompletionListener;
import com.lanreza.eletube.media.player.engine.PlayerBackend;

final class CompletionCallback implements CompletionListener
{
    final MutiCoreMediaPlayer player;

    CompletionCallback(MutiCoreMediaPlayer player) {this.player = player; }
    public final void onCompletion(PlayerBackend backend)
    {
        // When no listener is set, the event is simply dropped.
        if (this.player.onCompletionListener != null)
            this.player.onCompletionListener.onCompletion(backend);
    }
}
