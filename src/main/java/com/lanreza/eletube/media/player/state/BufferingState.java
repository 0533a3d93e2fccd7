/*
 * Calls enterBuffering on the player when entered and leaves only on message 16777249, which
 * switches to state 3, the playing handler; every other message is logged and ignored.
 */
package com.lanreza.eletube.media.player.state;

import android.util.Log;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public class BufferingState implements StateHandler
{
    private static final String TAG = BufferingState.class.getSimpleName();
            
    private MutiCoreMediaPlayer player;
    private StateController controller;

    public BufferingState(MutiCoreMediaPlayer player, StateController controller)
    {
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void entry() {
        Log.i(TAG, "entry");
        player.enterBuffering();
    }

    @Override
    public void doAction(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId)
        {
            case 16777249:
                controller.setState(3);
                break;
            default:
                break;
        }
    }
}
