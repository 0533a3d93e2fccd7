/*
 * Calls enterStopped when entered. 16777218, 16777220 and 16777223 all start preparation (state
 * 1), 16777217 repeats enterStopped without a transition, and other messages are ignored.
 */
package com.lanreza.eletube.media.player.state;

import android.util.Log;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public class StoppedState implements StateHandler
{
    private static final String TAG = StoppedState.class.getSimpleName();

    private MutiCoreMediaPlayer player;
    private StateController controller;

    public StoppedState(MutiCoreMediaPlayer player, StateController controller)
    {
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void entry() {
        Log.i(TAG, "entry");
        player.enterStopped();
    }

    @Override
    public void doAction(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId)
        {
            case 16777217:
                player.enterStopped();
                break;
            case 16777218:
                controller.setState(1);
                break;
            case 16777220:
                controller.setState(1);
                break;
            case 16777223:
                controller.setState(1);
                break;
        }
    }
}
