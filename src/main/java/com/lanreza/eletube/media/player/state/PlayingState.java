/*
 * Calls enterPlaying when entered and routes player messages: 16777217 stops (state 0), 16777220
 * restarts preparing (state 1), four messages pause (state 4), 16777234 completes (state 5) and
 * 16777233 errors (state 6). Unlisted messages are ignored.
 */
package com.lanreza.eletube.media.player.state;

import android.util.Log;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public class PlayingState implements StateHandler
{
    private static final String TAG = PlayingState.class.getSimpleName();

    private MutiCoreMediaPlayer player;
    private StateController controller;

    public PlayingState(MutiCoreMediaPlayer player, StateController controller)
    {
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void entry() {
        Log.i(TAG, "entry");
        player.enterPlaying();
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
                controller.setState(4);
                break;
            case 16777220:
                controller.setState(1);
                break;
            case 16777223:
                controller.setState(4);
                break;
            // This message and 16777248 call enterPlaying again without a transition, so the entry
            // work repeats while the state stays at 3.
            case 16777224:
                player.enterPlaying();
                break;
            case 16777232:
                player.seekWhilePlaying();
                break;
            case 16777233:
                controller.setState(6);
                break;
            case 16777234:
                controller.setState(5);
                break;
            case 16777235:
                controller.setState(4);
                break;
            case 16777237:
                controller.setState(4);
                break;
            case 16777241:
                // enterPlaying is repeated only when the recorded state is 3.
                if (controller.getState() == 3) {
                    player.enterPlaying();
                }
                break;
            case 16777248:
                player.enterPlaying();
                break;
        }
    }
}
