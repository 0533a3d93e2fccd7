package com.lanreza.eletube.media.player;

/**
 * Callback for when playback pauses. It takes no arguments.
 */
public interface PlayerPauseListener
{
    public abstract void onPaused();
}
