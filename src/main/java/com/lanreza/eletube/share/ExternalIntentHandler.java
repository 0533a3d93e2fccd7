/*
 * Decides how an incoming intent starts playback in NewPlayerActivity. On the first run it tries a
 * path carried in the APK channel under "ipath". Otherwise it tries a path passed as a query
 * parameter in the intent data. For intents aimed at NewPlayerActivity it rebuilds a playable URI
 * and display name, and for components ending in "HTML" it treats the data string as a path. The
 * player is started with startActivityForResult on a cast context, so the context must be an
 * Activity.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.media.player.activity.NewPlayerActivity;
import com.lanreza.eletube.utils.AppUtils;
import com.lanreza.eletube.utils.FileNameUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.Date;

public final class ExternalIntentHandler {

  private Context context;
  private Intent intent;

  /**
   * For a file whose name starts with "Click Me to Play ", plays the sibling file in the same
   * folder named by its base name plus ".vid" with that prefix removed. For example, a base name
   * of "Click Me to Play Cat" leads to "Cat.vid". Returns false when either file is missing.
   */
  private boolean handleLocalVideo(String ipath, String type) {
    File file = new File(Uri.parse(ipath).getPath());
    if(file.exists() && file.getName().startsWith("Click Me to Play ")) {
      String fname = (new StringBuilder(FileNameUtils.getBaseName(file.getName()))).append(".vid").toString();
      fname = fname.replace("Click Me to Play ", "");
      String vidpath = (new StringBuilder(file.getParentFile().getAbsolutePath())).append(File.separator).append(fname).toString();
      File vidFile = new File(vidpath);
      if(vidFile.exists() && vidFile.isFile())
      {
        Intent playIntent = new Intent(context, NewPlayerActivity.class);
        playIntent.putExtra("videoType", 6);
        playIntent.setData(Uri.parse(vidFile.getAbsolutePath()));
        playIntent.putExtra("displayName", fname);
        playIntent.putExtra("vid", true);
        ((Activity)context).startActivityForResult(playIntent, 1);
        Analytics.getInstance().log("invoke", "type", type);
        return true;
      }
    }
    return false;
  }


  public void handleIntent() {
    if(intent == null)
      return;
    String pathinstall = AppConfig.getSetting("first_install");
    boolean handled = false;
    // The first_install flag is written before the channel lookup, so the channel path is tried
    // once per install even if playback then fails.
    if(pathinstall == null || pathinstall.equals(""))
    {
      AppConfig.putSetting("first_install", "ok");
      pathinstall = AppUtils.getApkChannel(context, "ipath");
      if(pathinstall == null || pathinstall.equals(""))
      {
        handled = false;
      } else
      {
        Analytics.getInstance().log("share_install", "type", "ipath");
        handled = handleLocalVideo(URLDecoder.decode(pathinstall), "apkinvoke");
      }
    }
    if(!handled)
    {
      String data = intent.getDataString();
      if(data != null && !data.equals(""))
      {
        // Needs exactly one "?" and one "=", as in "x?path=%2Fsd%2Fa.html", which yields
        // "%2Fsd%2Fa.html" for decoding. Any other shape is ignored.
        String parts[] = data.split("\\?");
        if(parts.length == 2)
        {
          parts = parts[1].split("=");
          if(parts.length == 2)
          {
            try {
              // URLDecoder throws IllegalArgumentException on a malformed percent escape; that
              // case is logged and falls through to the component checks.
              handled = handleLocalVideo(URLDecoder.decode(parts[1]), "custominvoke");
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            }
          }
        }
      }
      if(!handled)
      {
        String classname = intent.getComponent().getClassName();
        if(classname != null && classname.endsWith("NewPlayerActivity"))
        {
          if(intent != null)
          {
            Uri dataUri = intent.getData();
            if(dataUri != null)
            {
              String displayName = dataUri.toString();
              String passed = intent.getStringExtra("displayName");
              // Without a displayName extra, file and scheme-less URIs are named by their file
              // name and others by the last path segment; if both come out empty, the current time
              // in milliseconds is used.
              if(TextUtils.isEmpty(passed))
              {
                passed = (dataUri.getScheme() == null || dataUri.getScheme().equals("file")) ? AppUtils.getFileName(dataUri.toString()) : dataUri.getLastPathSegment();
                if(TextUtils.isEmpty(passed))
                  passed = String.valueOf((new Date()).getTime());
              }
              if(dataUri.getScheme() == null || dataUri.getScheme().equalsIgnoreCase("file"))
            {
              displayName = Uri.decode(dataUri.toString());
              int index = displayName.indexOf("/");
              if(index != -1 && dataUri.getScheme() != null)
                  displayName = displayName.substring(index + 2);
            }
            else
            if(dataUri.getScheme() == null || dataUri.getScheme().equalsIgnoreCase("content"))
            {
              try {
                Uri fileUri = AppUtils.getFileUriFromContentUri(context, dataUri);
                if(fileUri == null)
                  return;
                String loc = new File(fileUri.toString()).getAbsolutePath();
                if(TextUtils.isEmpty(loc))
                  return;
                // Cuts everything up to and including the first ":", so a "file:" prefix carried
                // over from the URI string does not reach the player.
                loc = loc.substring(loc.indexOf(":") + 1);
                displayName = loc;
              } catch(Exception e) {
                e.printStackTrace();
              }
            }
            Intent playIntent = new Intent(context, NewPlayerActivity.class);
            playIntent.putExtra("videoType", 6);
            playIntent.setData(Uri.parse(displayName));
            playIntent.putExtra("displayName", passed);
            try {
              // The "vid" flag is set when the final location ends in "vid", the kind of file
              // handleLocalVideo plays.
              playIntent.putExtra("vid", displayName.endsWith("vid"));
            } catch (NullPointerException e) {
              e.printStackTrace();
            }
            ((Activity)context).startActivityForResult(playIntent, 1);
            }
          }
        }
        else
        if(classname != null && classname.endsWith("HTML"))
        {
          classname = intent.getDataString();
          if(classname != null && !classname.equals(""))
            handleLocalVideo(classname, "htmlinvoke");
        }
      }
    }
  }

  public ExternalIntentHandler(Context context, Intent intent) {
    this.context = context;
    this.intent = intent;
  }
}
