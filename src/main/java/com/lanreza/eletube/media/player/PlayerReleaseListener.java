package com.lanreza.eletube.media.player;

/**
 * Callback for when the player is released. It takes no arguments.
 */
public interface PlayerReleaseListener
{
    public abstract void onReleased();
}
