/*
 * Callback interface with one no-argument method, onStarted, returning nothing.
 */
package com.lanreza.eletube.media.player;

public interface PlayerStartListener
{
    public abstract void onStarted();
}
