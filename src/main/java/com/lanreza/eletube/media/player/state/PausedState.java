/*
 * Calls enterPaused when entered and maps messages to transitions: 16777217 goes to state 0,
 * 16777220 goes to state 1, and 16777218, 16777223, 16777236 and 16777248 all resume state 3. Two
 * seek messages call the player's seek methods without leaving the state, and unlisted messages
 * are ignored.
 */
package com.lanreza.eletube.media.player.state;

import android.util.Log;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public class PausedState implements StateHandler
{
    private static final String TAG = PausedState.class.getSimpleName();

    private MutiCoreMediaPlayer player;
    private StateController controller;

    public PausedState(MutiCoreMediaPlayer player, StateController controller)
    {
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void entry() {
        Log.i(TAG, "entry");
        player.enterPaused();
    }

    @Override
    public void doAction(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId)
        {
            case 16777217:
                controller.setState(0);
                break;
            case 16777218:
                controller.setState(3);
                break;
            case 16777220:
                controller.setState(1);
                break;
            case 16777223:
                controller.setState(3);
                break;
            case 16777232:
                player.seekWhilePaused();
                break;
            case 16777236:
                controller.setState(3);
                break;
            case 16777240:
                player.seekWhileNotPlaying();
                break;
            case 16777241:
                // Re-entering state 4 runs entry again, so enterPaused is called a second time;
                // this happens only while the recorded state is 4.
                if (controller.getState() == 4) {
                    controller.setState(4);
                }
                break;
            case 16777248:
                controller.setState(3);
                break;
        }
    }
}
