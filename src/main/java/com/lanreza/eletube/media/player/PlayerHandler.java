package com.lanreza.eletube.media.player;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class PlayerHandler extends Handler
{
    /**
     * A weak reference, so pending messages do not keep the player alive. Messages that arrive
     * after it is collected are dropped.
     */
    private WeakReference playerRef;

    public PlayerHandler(MutiCoreMediaPlayer player) {this.playerRef = new WeakReference(player); }

    public final void handleMessage(Message message)
    {
        MutiCoreMediaPlayer localPlayerView = (MutiCoreMediaPlayer)this.playerRef.get();
        if (localPlayerView != null)
           switch(message.what)
            {
                case 5:
                    if (localPlayerView.playerView != null)
                        localPlayerView.playerView.setBackgroundColor(0);
                    return;
                case 9:
                    // Cancels a pending message 8 so it cannot set the black background after this
                    // clears it.
                    removeMessages(8);
                    if (localPlayerView.playerView != null)
                        localPlayerView.playerView.setBackgroundColor(0);
                    return;
                case 8:
                    // -16777216 is opaque black (0xFF000000). The 0 used in cases 5 and 9 is fully
                    // transparent.
                    if (localPlayerView.playerView != null)
                        localPlayerView.playerView.setBackgroundColor(-16777216);
                    return;
                case 16:
                    // onReady needs an active player, a callback and a current source. Otherwise
                    // the message is dropped silently.
                    if(localPlayerView.isActive() && localPlayerView.playerCallback != null && localPlayerView.currentSource != null) {
                        localPlayerView.playerCallback.onReady(localPlayerView.currentSource);
                    }
                    return;
                default:
                    return;
            }
    }
}
