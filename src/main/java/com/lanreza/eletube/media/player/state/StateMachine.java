package com.lanreza.eletube.media.player.state;

import android.util.Log;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class StateMachine implements StateController
{
    private static final String TAG = StateMachine.class.getSimpleName();

    // Indexed by state number: 0 stopped, 1 preparing, 2 buffering, 3 paused, 4 playing, 5 seeking, 6 releasing
    private List states = new ArrayList();
    private StateHandler current = null;
    private int state;

    public StateMachine(MutiCoreMediaPlayer player) {
        StateHandler sot = new StoppedState(player, this);
        StateHandler pret = new PreparingState(player, this);
        StateHandler buft = new BufferingState(player, this);
        StateHandler pat = new PausedState(player, this);
        StateHandler pyt = new PlayingState(player, this);
        StateHandler skt = new SeekingState(player, this);
        StateHandler rlt = new ReleasingState(player, this);
        this.states.add(sot);
        this.states.add(pret);
        this.states.add(buft);
        this.states.add(pat);
        this.states.add(pyt);
        this.states.add(skt);
        this.states.add(rlt);
        this.current = sot;
    }

    @Override
    public int getState()
    {
        return this.state;
    }

    @Override
    public void setState(int aState) {
        StateHandler last = this.current;
        this.current = ((StateHandler)this.states.get(aState));
        this.state = aState;
        this.current.entry();
    }

    public void handleMessage(int msgInt) {
        Log.i(TAG, "handleMessage currStateInt = " + state);
        this.current.doAction(msgInt);
    }
}
