/*
 * Result of parsing one subtitle file: its title, the declared styles in order, and lists of timed
 * lines keyed by each style's lang value. SubtitleParser sets all three.
 */
package com.lanreza.eletube.media.player.subtitle;

import java.util.HashMap;
import java.util.List;

public final class SubtitleTrack
  implements Subtitle
{
  private String title;
  private List styles;
  private HashMap linesByLang;
  
  public final List getStyles()
  {
    return this.styles;
  }
  
  public final void setTitle(String title)
  {
    this.title = title;
  }
  
  public final void setLinesByLang(HashMap linesByLang)
  {
    this.linesByLang = linesByLang;
  }
  
  public final void setStyles(List styles)
  {
    this.styles = styles;
  }
  
  public final HashMap getLinesByLang()
  {
    return this.linesByLang;
  }
}
