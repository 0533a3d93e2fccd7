/*
 * Reads a subtitle file on its own thread and hands the result to the listener on that thread. A
 * format is parsed only if its name contains "smi" in any case. Any other format, a path that is
 * not a file, or an exception during parsing reports null.
 */
package com.lanreza.eletube.media.player.subtitle;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class SubtitleLoader
  extends Thread
{
  private String encoding;
  private String format;
  private SubtitleListener listener;
  private String path;
  private Context context;
  
  public SubtitleLoader(Context context, String path, String format, String encoding, SubtitleListener listener)
  {
    this.path = path;
    this.format = format;
    this.encoding = encoding;
    this.listener = listener;
    this.context = context;
  }
  
  @Override
  public final void run()
  {
    super.run();
    // An empty or null path returns without calling the listener at all, unlike the missing-file
    // case below.
    if (TextUtils.isEmpty(this.path)) {
      return;
    }
    File file = new File(this.path);
    if (!file.isFile())
    {
      if (this.listener != null) {
        this.listener.onSubtitleParsed(null);
      }
      return;
    }
    FileInputStream input = null;
    Subtitle subtitle;
    try
    {
      input = new FileInputStream(file);
      if ((this.format != null) && (this.format.toLowerCase().contains("smi")))
      {
        subtitle = SubtitleParser.parse(input, this.encoding, file.getName());
      }
      else
      {
        subtitle = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      subtitle = null;
    }
    finally
    {
      // The stream is closed whether parsing returned or threw; an error while closing is ignored.
      if (input != null) {
        try
        {
          input.close();
        }
        catch (IOException ignored) {}
      }
    }
    // The listener is called on this loader thread, not on the thread that started it.
    if (this.listener != null) {
      this.listener.onSubtitleParsed(subtitle);
    }
  }
}
