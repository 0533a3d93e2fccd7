package com.lanreza.eletube.media.player.state;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public final class ReleasingState implements StateHandler
{
    private MutiCoreMediaPlayer player = null;
    private StateController controller = null;
    
    public ReleasingState(MutiCoreMediaPlayer players, StateController controller) {
        this.player = players;
        this.controller = controller;
    }

    @Override
    public void entry()
    {
        player.enterReleasing();
    }

    @Override
    public void doAction(int msgId)
    {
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
