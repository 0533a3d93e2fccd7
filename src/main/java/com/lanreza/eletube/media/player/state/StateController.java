/*
 * Lets state handlers read and change the current state number without depending on StateMachine
 * itself.
 */
package com.lanreza.eletube.media.player.state;

public abstract interface StateController
{
    public abstract int getState();

    public abstract void setState(int state);
}
