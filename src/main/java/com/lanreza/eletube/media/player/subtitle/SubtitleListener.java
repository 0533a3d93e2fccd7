/*
 * Callback for a subtitle load; it receives null when nothing could be parsed.
 */
package com.lanreza.eletube.media.player.subtitle;

public abstract interface SubtitleListener
{
  public abstract void onSubtitleParsed(Subtitle subtitle);
}
