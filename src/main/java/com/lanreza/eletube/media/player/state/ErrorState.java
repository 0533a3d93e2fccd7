/*
 * Handles the error state of MutiCoreMediaPlayer. entry() hands over to the player's error
 * handling, and doAction turns six message ids into a move to another state through
 * StateController.
 */
package com.lanreza.eletube.media.player.state;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public final class ErrorState implements StateHandler
{
    private MutiCoreMediaPlayer player = null;
    private StateController controller = null;
    
    public ErrorState(MutiCoreMediaPlayer player, StateController controller) {
        this.player = player;
        this.controller = controller;
    }

    @Override
    public void entry()
    {
        player.enterError();
    }

    @Override
    public void doAction(int msgId)
    {
        // Only 16777217 leads to state 0, and each other listed id leads to state 1. Unlisted ids
        // are dropped, leaving the state unchanged.
        switch (msgId)
        {
            case 16777217:
                controller.setState(0);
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
            case 16777238:
                controller.setState(1);
                break;
            case 16777239:
                controller.setState(1);
                break;
        }
    }
}
