/*
 * entry runs each time a handler becomes current, and doAction receives every message while that
 * handler stays current.
 */
package com.lanreza.eletube.media.player.state;

public abstract interface StateHandler
{
    public abstract void doAction(int msgId);

    public abstract void entry();
}
