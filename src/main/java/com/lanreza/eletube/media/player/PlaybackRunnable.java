/*
 * Runnable that calls the player's playerCallback.onUpdate when run, and does nothing if no
 * callback is set.
 */
package com.lanreza.eletube.media.player;

final class PlaybackRunnable implements Runnable
{
    final MutiCoreMediaPlayer player;

    PlaybackRunnable(MutiCoreMediaPlayer player) {this.player = player; }
    public final void run()
    {
        if (this.player.playerCallback != null)
            this.player.playerCallback.onUpdate();
    }
}
