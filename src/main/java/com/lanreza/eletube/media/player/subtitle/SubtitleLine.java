/*
 * One parsed subtitle cue: its SYNC Start value truncated to a long, and its plain text.
 */
package com.lanreza.eletube.media.player.subtitle;

public final class SubtitleLine
{
  private long time;
  private String text;
  
  public final long getTime()
  {
    return this.time;
  }
  
  public final void setTime(long time)
  {
    this.time = time;
  }
  
  public final void setText(String text)
  {
    this.text = text;
  }
  
  public final String getText()
  {
    return this.text;
  }
}
