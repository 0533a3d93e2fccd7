/*
 * Calls enterPreparing when entered and waits for one of four messages: 16777224 moves to state 2
 * (buffering), 16777221 to 6 (error), 16777222 back to 0 (stopped) and 16777237 to 4 (paused). Any
 * other message leaves preparation running.
 */
package com.lanreza.eletube.media.player.state;

import android.util.Log;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public class PreparingState implements StateHandler
{
    private static final String TAG = PreparingState.class.getSimpleName();

    private MutiCoreMediaPlayer player;
    private StateController controller;

    public PreparingState(MutiCoreMediaPlayer player, StateController controller)
    {
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void entry() {
        Log.i(TAG, "entry");
        player.enterPreparing();
    }

    @Override
    public void doAction(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId)
        {
            case 16777221:
                controller.setState(6);
                break;
            case 16777222:
                controller.setState(0);
                break;
            case 16777224:
                controller.setState(2);
                break;
            case 16777237:
                controller.setState(4);
                break;
        }
    }
}
