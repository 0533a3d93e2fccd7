/*
 * Handles the completed state of MutiCoreMediaPlayer. entry() runs the player's completed-state
 * work, and doAction maps incoming message ids to the next state number through StateController,
 * or seeks without changing state.
 */
package com.lanreza.eletube.media.player.state;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public final class CompletedState implements StateHandler
{
    private MutiCoreMediaPlayer player = null;
    private StateController controller = null;
    
    public CompletedState(MutiCoreMediaPlayer player, StateController controller) {
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void entry()
    {
        player.enterCompleted();
    }

    @Override
    public void doAction(int msgId)
    {
        // Ids not listed here fall through and are ignored, so the controller's state stays as it
        // is.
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
            case 16777240:
                // The seek goes to the player's handling for a stopped player and no state change
                // follows.
                player.seekWhileNotPlaying();
                break;
            case 16777241:
                if (controller.getState() == 5) {
                    controller.setState(5);
                }
                break;
        }
    }
}
