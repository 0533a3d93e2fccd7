package com.lanreza.eletube.media.player.subtitle;

import java.util.HashMap;
import java.util.List;

public final class SubtitleTrack
  implements Subtitle
{
  private String title;
  private List lines;
  private HashMap linesByStyle;
  
  public final List getLines()
  {
    return this.lines;
  }
  
  public final void setTitle(String title)
  {
    this.title = title;
  }
  
  public final void setLinesByStyle(HashMap linesByStyle)
  {
    this.linesByStyle = linesByStyle;
  }
  
  public final void setLines(List lines)
  {
    this.lines = lines;
  }
  
  public final HashMap getLinesByStyle()
  {
    return this.linesByStyle;
  }
}
