/*
 * Handles UI messages for a MutiCoreMediaPlayer, switching its playerView background between black
 * and transparent and delivering the ready callback once PreparedCallback posts message 16.
 */
package com.lanreza.eletube.media.player;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class PlayerHandler extends Handler
{
    /**
     * Held weakly so queued messages do not keep the player reachable; once the player is
     * collected, messages are ignored.
     */
    private WeakReference playerRef;

    public PlayerHandler(MutiCoreMediaPlayer player) {this.playerRef = new WeakReference(player); }

    public final void handleMessage(Message message)
    {
        MutiCoreMediaPlayer player = (MutiCoreMediaPlayer)this.playerRef.get();
        if (player != null)
           switch(message.what)
            {
                case 5:
                    if (player.playerView != null)
                        player.playerView.setBackgroundColor(Color.TRANSPARENT);
                    return;
                case 9:
                    // Dropping a pending 8 keeps a queued black switch from overriding this
                    // transparent one.
                    removeMessages(8);
                    if (player.playerView != null)
                        player.playerView.setBackgroundColor(Color.TRANSPARENT);
                    return;
                case 8:
                    if (player.playerView != null)
                        player.playerView.setBackgroundColor(Color.BLACK);
                    return;
                case 16:
                    // Fires onReady only while the player is active and has a current source.
                    if(player.isActive() && player.playerCallback != null && player.currentSource != null) {
                        player.playerCallback.onReady(player.currentSource);
                    }
                    return;
                default:
                    return;
            }
    }
}
