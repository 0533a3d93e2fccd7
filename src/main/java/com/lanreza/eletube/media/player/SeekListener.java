package com.lanreza.eletube.media.player;

/**
 * Receives the target position and the fromUser flag exactly as the caller passes them.
 */
public abstract interface SeekListener
{
  public abstract void onSeek(int position, boolean fromUser);
}
