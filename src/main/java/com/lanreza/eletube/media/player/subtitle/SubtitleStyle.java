/*
 * Describes one class from a style block: the decoded values of its Name: and lang: entries, the
 * file it came from, and whether it was the first style declared (the default).
 */
package com.lanreza.eletube.media.player.subtitle;

public final class SubtitleStyle
{
  private String name;
  private String lang;
  private boolean defaultFlag;
  private String fileName;
  
  public final String getName()
  {
    return this.name;
  }
  
  public final void setName(String name)
  {
    this.name = name;
  }
  
  public final void setDefault(boolean defaultFlag)
  {
    this.defaultFlag = defaultFlag;
  }
  
  public final String getLang()
  {
    return this.lang;
  }
  
  public final void setLang(String lang)
  {
    this.lang = lang;
  }
  
  public final void setFileName(String fileName)
  {
    this.fileName = fileName;
  }
  
  public final boolean isDefault()
  {
    return this.defaultFlag;
  }
  
  public final String getFileName()
  {
    return this.fileName;
  }
}
