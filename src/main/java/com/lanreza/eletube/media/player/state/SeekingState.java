package com.lanreza.eletube.media.player.state;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

public final class SeekingState implements StateHandler
{
    private MutiCoreMediaPlayer player = null;
    private StateController controller = null;
    
    public SeekingState(MutiCoreMediaPlayer poner, StateController controller) {
        this.player = poner;
        this.controller = controller;
    }

    @Override
    public void entry()
    {
        player.enterSeeking();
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
                controller.setState(3);
                break;
            case 16777220:
                controller.setState(1);
                break;
            case 16777223:
                controller.setState(3);
                break;
            case 16777240:
                player.handlePlaybackMessage();
                break;
            case 16777241:
                if (controller.getState() == 5) {
                    controller.setState(5);
                }
                break;
        }
    }
}
