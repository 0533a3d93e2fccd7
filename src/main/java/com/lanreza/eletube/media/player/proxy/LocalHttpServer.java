/*
 * Lazily creates one process-wide server object and starts a ProxyServer listener thread, handing
 * that thread the new object. baseUrl holds a loopback URL. parseQueryParams turns the query
 * string of a request URL into an ordered map of decoded keys and values.
 */
package com.lanreza.eletube.media.player.proxy;

import android.util.Log;

import com.lanreza.eletube.download.service.M3u8Playlist;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalHttpServer
{
  public static String baseUrl = "http://127.0.0.1:9004/";
  static LocalHttpServer instance;
  M3u8Playlist playlist;
  private boolean initialized;
  private Thread listenerThread;
  
  public LocalHttpServer()
  {
    this.initialized = false;
    this.listenerThread = null;
  }
  
  public static LocalHttpServer getInstance()
  {
    if (instance == null)
    {
      LocalHttpServer server = new LocalHttpServer();
      instance = server;
      // A fresh instance always passes this check, so the thread is started once. initialized is
      // set even when the ProxyServer constructor throws IOException, and instance is already
      // stored, so a failed start is not retried by later calls.
      if (!server.initialized)
      {
        try
        {
          server.listenerThread = new ProxyServer(server);
          server.listenerThread.setDaemon(false);
          server.listenerThread.start();
          try
          {
            // Blocks the first caller for 100 ms after the thread starts; an interrupt is printed
            // and only shortens the wait.
            Thread.sleep(100L);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
          log("init RequestListenerThread exit: " + e.getMessage());
        }
        server.initialized = true;
      }
    }
    return instance;
  }
  
  static void log(String message)
  {
    Log.w("LocalHttpServer", message);
  }
  
  static Map parseQueryParams(String url)
    throws UnsupportedEncodingException
  {
    // LinkedHashMap keeps query order. Pairs without '=' are skipped and a repeated key keeps its
    // last value, e.g. "/play?a=1&b&a=x%20y" gives {a="x y"}. A URL ending in '?' gives an empty
    // map.
    Map params = new LinkedHashMap();
    int index = url.indexOf("?");
    if (index >= 0)
    {
      index++;
      String query = url.substring(index);
      if ((query != null) && (query.length() > 0)) {
        for (String pair : query.split("&"))
        {
          int separator = pair.indexOf("=");
          if (separator < 0) {
            continue;
          }
          params.put(URLDecoder.decode(pair.substring(0, separator), "UTF-8"),
                  URLDecoder.decode(pair.substring(separator + 1), "UTF-8"));
        }
      }
    }
    return params;
  }
}
