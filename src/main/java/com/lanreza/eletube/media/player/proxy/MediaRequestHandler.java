/*
 * Serves one HTTP request for an encrypted media file, fetched from a remote URL or read from a
 * local path. It moves byte ranges past a 12-byte header and wraps the body in a decrypting stream
 * or entity. Version and payload length are read once per URL or path and kept in a static map
 * that both methods and all handlers share. Each method fills the response passed to create and
 * stores a ProxySession in the caller's ThreadLocal: the remote method stores its HTTP client and
 * output stream, the local method its input stream.
 */
package com.lanreza.eletube.media.player.proxy;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.lanreza.eletube.media.player.decrypt.Decrypter;
import com.lanreza.eletube.media.player.decrypt.DecryptingHttpEntity;
import com.lanreza.eletube.media.player.decrypt.DecryptingInputStream;
import com.lanreza.eletube.media.player.decrypt.DecryptingOutputStream;
import com.lanreza.eletube.media.player.decrypt.DecryptorFactory;
import com.lanreza.eletube.net.HttpClientProvider;
import com.lanreza.eletube.utils.TimeUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;

public final class MediaRequestHandler
{
  /**
   * Keys are the decoded URL for remote files and the path as received for local files. Entries
   * are added on first use and never removed, so a file that changes keeps its first cached
   * header.
   */
  private static Map headerCache = new ConcurrentHashMap();
  private HttpRequest request;
  private HttpResponse response;
  /**
   * Receives the ProxySession built by either serve method, so code on the same thread can reach
   * the stream, and for remote files the client, after the response is set.
   */
  private ThreadLocal threadLocal;
  
  private MediaRequestHandler(HttpRequest request, HttpResponse response, ThreadLocal threadLocal)
  {
    this.request = request;
    this.response = response;
    this.threadLocal = threadLocal;
  }
  
  public static MediaRequestHandler create(HttpRequest request, HttpResponse response, ThreadLocal threadLocal)
  {
    return new MediaRequestHandler(request, response, threadLocal);
  }
  
  public final void serveRemoteFile(String path)
  {
    try
    {
      String url = URLDecoder.decode(path, "UTF-8");
      if (url.startsWith("/")) {
        url = url.substring(1);
      }
      URL remoteUrl = new URL(url);
      FileHeader header = (FileHeader) headerCache.get(url);
      if (header == null)
      {
        // Encrypted files start with a 12-byte header: int version, long length
        header = new FileHeader(this);
        HttpGet headerRequest = new HttpGet(url);
        // readInt and readLong consume exactly 12 bytes from the start of the body; a shorter body
        // makes them throw EOFException, which the IOException handler below logs.
        headerRequest.addHeader("Range", "bytes=0-12");
        HttpResponse headerResponse = HttpClientProvider.getClient().execute(headerRequest);
        DataInputStream headerStream = new DataInputStream(headerResponse.getEntity().getContent());
        header.version = headerStream.readInt();
        header.length = headerStream.readLong();
        headerCache.put(url, header);
        Log.w("LocalHttpServer", "getWebFileHeader url=" + url + ",version=" + header.version + ",length=" + header.length);
      }
      HttpGet proxyRequest = new HttpGet(url);
      proxyRequest.setHeaders(this.request.getAllHeaders());
      proxyRequest.removeHeaders("Host");
      proxyRequest.addHeader("Host", remoteUrl.getPort() == -1 ? remoteUrl.getHost() : remoteUrl.getHost() + ":" + remoteUrl.getPort());
      proxyRequest.setParams(this.request.getParams());
      long start = 0L;
      long end = -1L;
      if (this.request.containsHeader("Range"))
      {
        proxyRequest.removeHeaders("Range");
        // "bytes=100-199" splits to [100, 199]. "bytes=100-" splits to [100], because split drops
        // trailing empty strings, so end stays -1.
        String[] range = this.request.getHeaders("Range")[0].getValue().replace("bytes=", "").split("-");
        try
        {
          start = Long.parseLong(range[0]);
          if (range.length > 1) {
            end = Long.parseLong(range[1]);
          }
        }
        catch (Exception e)
        {
          Log.w("LocalHttpServer", "parse request range header error:" + e.toString());
          start = 0L;
          end = -1L;
        }
      }
      // Shift the requested range past the 12-byte header
      long remoteStart = start + 12L;
      // Worked example: client "bytes=100-199" becomes remote "bytes=112-211". With no client
      // Range the remote request still asks for "bytes=12-", so the header bytes are never passed
      // on.
      if (end > -1L) {
        proxyRequest.addHeader("Range", "bytes=" + remoteStart + "-" + (end + 12L));
      } else {
        proxyRequest.addHeader("Range", "bytes=" + remoteStart + "-");
      }
      Log.w("LocalHttpServer", "start execute");
      // A new client, named after the thread, is made for each request and kept in the session.
      // The header fetch above uses the provider's shared client instead.
      AndroidHttpClient client = AndroidHttpClient.newInstance(Thread.currentThread().getName());
      HttpResponse remoteResponse = client.execute(proxyRequest);
      Log.w("LocalHttpServer", "finish execute");
      // These defaults cover the whole payload, remote bytes 12 through 12+length-1, and are used
      // when the server sends no usable Content-Range.
      long rangeStart = 12L;
      long rangeEnd = 12L + header.length - 1L;
      if (remoteResponse.containsHeader("Content-Range"))
      {
        String contentRange = remoteResponse.getHeaders("Content-Range")[0].getValue();
        if (!TimeUtils.isEmpty(contentRange))
        {
          // A value like "bytes 112-211/5012" splits into "112-211" and "5012". If the bounds fail
          // to parse, the error is logged and the defaults above stay.
          String[] parts = contentRange.replace("bytes ", "").split("/");
          if ((parts != null) && (parts.length != 0) && (parts.length > 1))
          {
            try
            {
              String[] bounds = parts[0].split("-");
              rangeStart = Long.valueOf(bounds[0]).longValue();
              rangeEnd = Long.valueOf(bounds[1]).longValue();
            }
            catch (Exception e)
            {
              Log.w("LocalHttpServer", "Exception: " + e.getMessage());
            }
            try
            {
              Long.valueOf(parts[1]).longValue();
            }
            catch (Exception e)
            {
              Log.w("LocalHttpServer", "Exception: " + e.getMessage());
            }
          }
          else
          {
            rangeStart = 12L;
          }
        }
        else
        {
          rangeStart = 12L;
        }
      }
      else
      {
        rangeStart = 12L;
      }
      HttpEntity entity = remoteResponse.getEntity();
      entity.getContentLength();
      // Converts back to payload coordinates: remote 112-211 gives local 100-199. This is both the
      // point where decryption starts and the range reported to the client.
      long localStart = rangeStart - 12L;
      long localEnd = rangeEnd - 12L;
      long totalLength = header.length;
      DecryptorFactory.getInstance();
      Decrypter decrypter = DecryptorFactory.getDecrypter("native");
      decrypter.setType(header.version);
      // Decryption begins at payload offset localStart rather than 0, so it matches the slice the
      // server returned. The entity passes the remote body through this stream.
      DecryptingOutputStream decryptedOutput = new DecryptingOutputStream(decrypter, localStart, totalLength);
      DecryptingHttpEntity decryptingEntity = new DecryptingHttpEntity(entity, decryptedOutput);
      this.response.setEntity(decryptingEntity);
      ProxySession session = new ProxySession();
      session.httpClient = client;
      session.decryptedOutput = decryptedOutput;
      this.threadLocal.set(session);
      // Remote headers are copied first. Content-Range is then rewritten in payload terms, e.g.
      // "bytes 100-199/5000" when header.length is 5000. Content-Length stays as the server sent
      // it, which equals the shifted range size.
      this.response.setHeaders(remoteResponse.getAllHeaders());
      if (this.response.containsHeader("Content-Range"))
      {
        this.response.removeHeaders("Content-Range");
        this.response.addHeader("Content-Range", "bytes " + localStart + "-" + localEnd + "/" + String.valueOf(totalLength));
      }
      this.response.setParams(remoteResponse.getParams());
      this.response.setLocale(remoteResponse.getLocale());
      // The remote status line, e.g. 206 or 200, is passed through unchanged.
      this.response.setStatusLine(remoteResponse.getStatusLine());
    }
    catch (IOException e)
    {
      // Any I/O failure, including a failed header fetch, is only logged; the response keeps
      // whatever had been set before it.
      Log.w("LocalHttpServer", "Exception: " + e.getMessage());
    }
  }
  
  public final void serveLocalFile(HttpRequest httpRequest, String path)
  {
    try
    {
      String decodedPath = URLDecoder.decode(path, "UTF-8");
      // The file is opened with the decoded path, while the cache key above and below is the path
      // as received.
      File file = new File(decodedPath);
      FileInputStream fileInput = new FileInputStream(file);
      FileHeader header = (FileHeader) headerCache.get(path);
      if (header == null)
      {
        header = new FileHeader(this);
        // The header is read through a separate stream that is then closed, so fileInput still
        // starts at offset 0 and skips the same 12 bytes below.
        File headerFile = new File(decodedPath);
        FileInputStream headerInput = new FileInputStream(headerFile);
        DataInputStream headerStream = new DataInputStream(headerInput);
        header.version = headerStream.readInt();
        header.length = headerStream.readLong();
        headerStream.close();
        headerCache.put(path, header);
        Log.w("LocalHttpServer", "getLocalFileHeader path=" + path + ",version=" + header.version + ",length=" + header.length);
      }
      fileInput.skip(12L);
      int version = header.version;
      long totalLength = header.length;
      Log.w("LocalHttpServer", "version:" + version + ",totalLength:" + totalLength);
      DecryptorFactory.getInstance();
      Decrypter decrypter = DecryptorFactory.getDecrypter("native");
      decrypter.setType(version);
      // Offsets in decryptedInput count payload bytes, so the client's range values are used as
      // they are.
      DecryptingInputStream decryptedInput = new DecryptingInputStream(fileInput, decrypter, totalLength);
      long contentLength;
      if (httpRequest.containsHeader("Range"))
      {
        // 206 is set before the range is parsed, so it stays even when parsing fails and the whole
        // payload is declared.
        this.response.setStatusCode(206);
        String[] range = httpRequest.getHeaders("Range")[0].getValue().replace("bytes=", "").split("-");
        long start;
        try
        {
          start = Long.parseLong(range[0]);
          // Worked example: "bytes=100-199" skips 100 decrypted bytes and sends 100. "bytes=100-"
          // sends totalLength-100, which is 4900 when totalLength is 5000.
          decryptedInput.skip(start);
          if (range.length > 1) {
            contentLength = Long.parseLong(range[1]) - start + 1L;
          } else {
            contentLength = totalLength - start;
          }
        }
        catch (Exception e)
        {
          // Falls back to the whole payload from offset 0 when either bound is not a number.
          start = 0L;
          contentLength = totalLength;
        }
        this.response.addHeader("Accept-Ranges", "bytes");
        this.response.addHeader("Content-Length", String.valueOf(contentLength));
        this.response.addHeader("Keep-Alive", "timeout=5, max=100");
        this.response.addHeader("Connection", "Keep-Alive");
        this.response.addHeader("Content-Type", "application/octet-stream");
        // Built from start and contentLength, e.g. "bytes 100-199/5000".
        this.response.addHeader("Content-Range", "bytes " + start + "-" + String.valueOf(start + contentLength - 1L) + "/" + String.valueOf(totalLength));
      }
      else
      {
        // Without a Range header the whole payload is declared with 200, and a full Content-Range
        // is still added.
        this.response.setStatusCode(200);
        this.response.addHeader("Accept-Ranges", "bytes");
        this.response.addHeader("Content-Length", String.valueOf(totalLength));
        this.response.addHeader("Keep-Alive", "timeout=5, max=100");
        this.response.addHeader("Connection", "Keep-Alive");
        this.response.addHeader("Content-Type", "application/octet-stream");
        this.response.addHeader("Content-Range", "bytes 0-" + String.valueOf(totalLength - 1L) + "/" + String.valueOf(totalLength));
        contentLength = totalLength;
      }
      ProxySession session = new ProxySession();
      session.decryptedInput = decryptedInput;
      this.threadLocal.set(session);
      // InputStreamEntity declares contentLength as the body length and reads that many bytes from
      // the decrypting stream.
      InputStreamEntity entity = new InputStreamEntity(decryptedInput, contentLength);
      this.response.setEntity(entity);
    }
    catch (Exception e)
    {
      // Any exception, such as a missing file or a header shorter than 12 bytes, is logged and
      // leaves the response partly filled.
      Log.w("LocalHttpServer", "Exception: " + e.getMessage());
    }
  }
}
