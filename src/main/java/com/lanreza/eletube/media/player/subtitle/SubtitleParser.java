/*
 * Parses SAMI-style text line by line, gathering lines in a buffer until a Title, style or SYNC
 * block is complete, then handling that block. A Title sets the track title. A style block creates
 * one SubtitleStyle per class, plus one line list registered under both its lang and its class.
 * Each SYNC block becomes a SubtitleLine appended to the list of its class. The track returned
 * maps each lang to its lines.
 */
package com.lanreza.eletube.media.player.subtitle;

import android.text.Html;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SubtitleParser
{
  public static Subtitle parse(InputStream input, String encoding, String fileName)
    throws IOException
  {
    SubtitleTrack track = new SubtitleTrack();
    HashMap linesByLang = new HashMap();
    HashMap linesByClass = new HashMap();
    List styles = new ArrayList();
    StringBuilder buffer = new StringBuilder();
    // A null or empty encoding falls back to UTF-8.
    InputStreamReader streamReader = new InputStreamReader(input, TextUtils.isEmpty(encoding) ? "utf-8" : encoding);
    BufferedReader reader = new BufferedReader(streamReader);
    // collecting is set once a line opens a known block or leftover text waits in the buffer.
    // complete marks the current block as ready to handle even if more tags follow.
    boolean collecting = false;
    boolean complete = false;
    String pending = null;
    for (;;)
    {
      String line = reader.readLine();
      // At the end of the stream what is pending is still parsed, closed as the closing body tag
      // would, until a turn leaves it as it was
      if ((line == null) && (buffer.length() != 0) && (!buffer.toString().equals(pending))) {
        pending = buffer.toString();
        // Example: a buffer holding "<SYNC Start=500><P class="EN">Hi" at end of stream is given
        // "</body>", so its last block is parsed. If the buffer already holds "</body>", an empty
        // line is fed instead.
        line = buffer.indexOf("</body>") < 0 ? "</body>" : "";
      }
      if (line == null)
      {
        track.setLinesByLang(linesByLang);
        // Only the lang map is handed to the track; the class map is local to this call.
        return track;
      }
      // Matching is case-sensitive, so "<sync" or "<STYLE" does not start a block.
      if (((line != null) && ((line.contains("<Title")) || (line.contains("<style")) || (line.contains("<SYNC")))) || (buffer.length() != 0)) {
        collecting = true;
      }
      if (collecting) {
        buffer.append(line);
      }
      // Lines before the first recognized tag, such as the opening SAMI and HEAD tags, are
      // dropped.
      if ((!collecting) && (buffer.length() == 0)) {
        continue;
      }
      // Keep collecting lines until the current block is closed
      String text = buffer.toString();
      if ((text.contains("<Title")) && (!text.contains("</Title>"))) {
        continue;
      }
      if (text.contains("<Title")) {
        complete = true;
      }
      if ((!complete) && (text.contains("<style")) && (!text.contains("</style>"))) {
        continue;
      }
      if (text.contains("<style")) {
        complete = true;
      }
      if ((!complete) && (text.contains("<SYNC")) && (text.contains("</body>"))) {
        complete = true;
      }
      // A single SYNC without a body end waits for the next SYNC, because its text may span lines.
      // Two SYNC starts mean the first block is finished.
      if ((!complete) && (text.contains("<SYNC")) && (text.indexOf("<SYNC") == text.lastIndexOf("<SYNC"))) {
        continue;
      }
      // The buffer is emptied here; any text after the handled part is put back below so it starts
      // the next turn.
      buffer.setLength(0);
      if (!TextUtils.isEmpty(text))
      {
        if (text.contains("<Title>"))
        {
          int titleStart = text.indexOf("<Title>") + 7;
          int titleEnd = text.lastIndexOf("</Title>");
          String title = text.substring(titleStart, titleEnd);
          try
          {
            title = URLDecoder.decode(title, "UTF-8");
          }
          catch (UnsupportedEncodingException ignored) {}
          track.setTitle(title);
          // 8 is the length of "</Title>". Text after the closing tag is carried over, so a style
          // or SYNC on the same line is not lost.
          if (titleEnd + 8 < text.length())
          {
            buffer.append(text.substring(titleEnd + 8));
            complete = false;
            collecting = false;
            continue;
          }
        }
        else if (!text.contains("<style"))
        {
          if (text.contains("<SYNC"))
          {
            // Example: "<SYNC Start=1000><P class="EN">Hi<SYNC Start=2000>" gives ["", "
            // Start=1000><P class="EN">Hi", " Start=2000>"]. With count 2, only the middle block
            // is read; the first has no Start= and is skipped.
            String[] blocks = text.split("\\<SYNC");
            if ((blocks.length > 1) || (text.contains("</body>")))
            {
              // The last block stays pending unless the body has ended
              int count = blocks.length - 1;
              if (text.contains("</body>")) {
                count = blocks.length;
              }
              for (int i = 0; i < count; i++)
              {
                String block = blocks[i];
                if (block.contains("Start="))
                {
                  // The time is the text between "Start=" and the first '>', read as a float and
                  // truncated, e.g. "1500.7" gives 1500.
                  long time = (long) Float.valueOf(block.substring(block.indexOf("Start=") + 6, block.indexOf(">"))).floatValue();
                  String paragraph = block.substring(block.indexOf("<P"));
                  String body = paragraph.substring(paragraph.indexOf(">") + 1);
                  // Takes the text after "class=" with one character removed at each end, so it
                  // expects a quoted value: class="EN" gives EN. The class must have been declared
                  // earlier in a style block with a lang entry.
                  String styleName = paragraph.substring(paragraph.indexOf("class=") + 6 + 1, paragraph.indexOf(">") - 1);
                  // The body end tag is cut off only during the final pass, when every block is
                  // read.
                  if ((count == blocks.length) && (body.contains("</body>"))) {
                    body = body.substring(0, body.indexOf("</body>"));
                  }
                  // Html.fromHtml turns the cue's markup and entities into plain text.
                  String content = Html.fromHtml(body).toString();
                  SubtitleLine subtitleLine = new SubtitleLine();
                  subtitleLine.setTime(time);
                  subtitleLine.setText(content);
                  ((List) linesByClass.get(styleName)).add(subtitleLine);
                }
              }
            }
            if ((blocks.length > 1) && (!text.contains("</body>"))) {
              // The unfinished last block is put back, e.g. "<SYNC Start=2000>", to be completed
              // by later lines.
              buffer.append(text.substring(text.lastIndexOf("<SYNC")));
            }
          }
          complete = false;
          collecting = false;
          continue;
        }
        else
        {
          // Example: "<style>.EN {Name: English; lang: en-US;}" splits into chunks with "Name:
          // English" and " lang: en-US". The class is EN, taken after the last '.' before '{'.
          // Values keep their spaces after the colon.
          String[] declarations = text.substring(text.indexOf("<style"), text.indexOf("</style>")).split(";");
          if (declarations != null)
          {
            SubtitleStyle style = null;
            String className = null;
            for (int i = 0; i < declarations.length; i++)
            {
              String declaration = declarations[i];
              if ((declaration != null) && (declaration.contains("Name:")))
              {
                style = new SubtitleStyle();
                // A chunk with "Name:" starts a new style and records the class name; it must come
                // before the chunk with "lang:" for that class.
                String selector = declaration.substring(0, declaration.lastIndexOf("{"));
                className = selector.substring(selector.lastIndexOf(".") + 1).trim();
                String name = declaration.substring(declaration.indexOf("Name:") + 5);
                try
                {
                  name = URLDecoder.decode(name, "UTF-8");
                }
                catch (UnsupportedEncodingException ignored) {}
                style.setName(name);
              }
              else if ((declaration != null) && (declaration.contains("lang:")))
              {
                String lang = declaration.substring(declaration.indexOf("lang:") + 5);
                try
                {
                  lang = URLDecoder.decode(lang, "UTF-8");
                }
                catch (UnsupportedEncodingException ignored) {}
                // The lang entry completes the style; only the first completed style across the
                // file is marked default.
                style.setLang(lang);
                if (styles.size() == 0) {
                  style.setDefault(true);
                }
                style.setFileName(fileName);
                styles.add(style);
                style = null;
                List lines = new ArrayList();
                // One list is registered under both keys, so lines added by class appear under
                // lang. A repeated lang or class replaces the earlier list.
                linesByLang.put(lang, lines);
                linesByClass.put(className, lines);
              }
            }
          }
          // The same styles list is set each time, so later style blocks keep adding to it.
          track.setStyles(styles);
          int styleEnd = text.lastIndexOf("</style>");
          if (styleEnd + 8 < text.length())
          {
            // Skips the 8 characters of "</style>" and carries the rest into the next turn.
            styleEnd += 8;
            buffer.append(text.substring(styleEnd));
            complete = false;
            collecting = false;
            continue;
          }
        }
      }
      // Resets the block state once handled text leaves nothing to carry over.
      complete = false;
      collecting = false;
    }
  }
}
