/*
 * Holds one handler per player state and forwards each message to the current one. A handler
 * changes state by calling back setState, which also runs the new handler's entry. The handlers
 * and the machine share the same player, so a transition and its player call happen within one
 * handleMessage call.
 */
package com.lanreza.eletube.media.player.state;

import android.util.Log;

import com.lanreza.eletube.media.player.MutiCoreMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class StateMachine implements StateController
{
    private static final String TAG = StateMachine.class.getSimpleName();

    // Indexed by state number: 0 stopped, 1 preparing, 2 buffering, 3 playing, 4 paused, 5 completed, 6 error
    private List states = new ArrayList();
    private StateHandler current = null;
    /**
     * Starts at 0, matching the stopped handler set as current, but the constructor never calls
     * entry, so enterStopped does not run at construction.
     */
    private int state;

    public StateMachine(MutiCoreMediaPlayer player) {
        StateHandler stopped = new StoppedState(player, this);
        StateHandler preparing = new PreparingState(player, this);
        StateHandler buffering = new BufferingState(player, this);
        StateHandler playing = new PlayingState(player, this);
        StateHandler paused = new PausedState(player, this);
        StateHandler completed = new CompletedState(player, this);
        StateHandler error = new ErrorState(player, this);
        this.states.add(stopped);
        this.states.add(preparing);
        this.states.add(buffering);
        this.states.add(playing);
        this.states.add(paused);
        this.states.add(completed);
        this.states.add(error);
        this.current = stopped;
    }

    @Override
    public int getState()
    {
        return this.state;
    }

    @Override
    public void setState(int aState) {
        // An index outside 0 to 6 makes the list lookup throw before anything changes. Current and
        // state are updated before entry runs, so getState inside entry already returns the new
        // number.
        this.current = ((StateHandler)this.states.get(aState));
        this.state = aState;
        this.current.entry();
    }

    public void handleMessage(int msgInt) {
        Log.i(TAG, "handleMessage currStateInt = " + state);
        this.current.doAction(msgInt);
    }
}
