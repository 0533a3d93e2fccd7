/*
 * Answers a local player's HTTP requests for downloaded media on behalf of LocalHttpServer,
 * choosing a handler by URI suffix. handle stores the request, response and context in fields that
 * the private methods read, so those methods only make sense inside the same handle call. An M3U8
 * request rewrites the playlist and stores its parsed form on the shared proxy; later segment
 * requests use it to map URIs to local files. serveMediaStream streams the current task's partly
 * downloaded file by byte range. For a start far past the downloaded part, it fetches and caches
 * the range from the remote URL instead. isServable sets a 404 or 403 response for unusable files.
 */
package com.lanreza.eletube.media.player.proxy;

import static com.lanreza.eletube.media.player.proxy.LocalHttpServer.log;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.service.M3u8Playlist;
import com.lanreza.eletube.media.player.PlayerLauncher;
import com.lanreza.eletube.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import com.lanreza.eletube.net.HttpClientProvider;

final class ProxyRequestHandler implements HttpRequestHandler {

	/**
	 * sessionLocal is only passed on to MediaRequestHandler for vid requests.
	 */
	public ProxyRequestHandler(LocalHttpServer proxy,ThreadLocal sessionLocal) {
		this.proxy = proxy;
		this.sessionLocal= sessionLocal;
	}

	public final void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		this.request = request;
		this.response = response;
		this.context = context;

		// Upper-casing with a fixed locale makes "get" match whatever the device locale is.
		final String method = request.getRequestLine().getMethod()
				.toUpperCase(Locale.ENGLISH);
		if (!method.equals("GET") && !method.equals("HEAD")
				&& !method.equals("POST")) {
			// Other methods raise MethodNotSupportedException, which the HttpCore service reports
			// as an error response.
			throw new MethodNotSupportedException(method + " method not supported"); 
		}

		uri = request.getRequestLine().getUri();
		// Order matters: playlists come first, then .vm media streams, then segment and key files,
		// then "vid" requests, and any other URI goes to onHandleTS.
		if (uri.endsWith(".m3u8")) {
			onHandleM3U8();
		} else if(uri.endsWith(".mp4.vm") || uri.endsWith(".MP4.vm") || uri.endsWith(".vm")){
			serveMediaStream();
		} else if(uri.endsWith(".ts") || uri.endsWith(".key") || uri.endsWith(".vm")) {
			onHandleFile();
		} else if(uri.endsWith("vid")) {
			onHandleVidFile();
		} else if(uri != null){
			onHandleTS();
		} else
		{
			 serveMediaStream();
		}
	}

	//play on end
    private void serveMediaStream() throws IOException
    {
        // The length served comes from task.resumeOffset, the bytes downloaded so far, not from
        // the file's length.
        final VideoTask task = PlayerLauncher.getInstance().currentTask;
        long fileSize = task.totalSize;

        final File file = new File(task.filePath);
        long doneSize = 0;
        if(fileSize > 0)
            doneSize = fileSize;
        else
            doneSize = file.length();

        // If the file is missing, the thread sleeps once for 150000 ms before checking again; an
        // interrupt is only printed.
        if (file.exists() == false)
        {
            try
            {
                Thread.sleep(2500 * 60);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        // On failure isServable has already filled the response.
        if (!isServable(file)) {
            return;
        }

        long startPos = 0;

        // For example, "bytes=1048576-" gives a startPos of 1048576. A missing header gives 0, and
        // a non-numeric start throws NumberFormatException.
        Header hr = request.getFirstHeader("Range");
        if(hr != null)
        {
            String ranStr = hr.getValue();
            if(ranStr!=null && ranStr.length()>0){
                String subString = null;
                if(ranStr.replaceAll("bytes=", "")!=null && ranStr.replaceAll("bytes=","").length()>0){
                    subString = ranStr.replaceAll("bytes=","").split("-")[0];
                }
                if(subString!=null && subString.length()>0){
                    startPos=Long.valueOf(subString);
                }
            }
        }

        long skipCount = 0;
        long retSize = 0;

        // Compares against 3 MiB (3145728 bytes). For example, with resumeOffset 10000000, a start
        // of 14000000 takes the remote path and a start of 12000000 waits for the download.
        if (startPos > task.resumeOffset && (startPos - task.resumeOffset > 3*1024*1024))
        {
            final VideoTask currTaskRef = PlayerLauncher.getInstance().currentTask;
            final long fileSizeRef = currTaskRef.totalSize;

            String url = currTaskRef.video.getUrl();
            // The cache name comes from the hash of url plus start, so each start offset gets its
            // own file, and a repeat request reuses it.
            final String pe = "" + (url + startPos).hashCode();

            final String cacheFile = AppConfig.getSetting("gPathCache") + "pe"+ pe;
            File f = new File(cacheFile);

            if (!f.exists())
            {
                HttpGet httpGet = new HttpGet(url);
                String cookie = currTaskRef.video.getCookie();
                if(cookie!=null && cookie.length()>0)
                {
                    httpGet.addHeader("Cookie", cookie);
                    // The client's cookie store is cleared so that only the task's cookie goes
                    // out.
                    HttpClientProvider.getClient().getCookieStore().clear();
                    log("set-Cookie=" + cookie);
                }

                String ua = (String)currTaskRef.video.get("ua");
                if(ua!=null && ua.length() > 0) {
                    httpGet.addHeader("User-Agent", ua);
                }

                log("onHandlePlayOnEnd:start["+startPos+"]["+(fileSizeRef-startPos)+"]");
                // Forwards the player's Range header unchanged to the remote server.
                httpGet.addHeader("Range", request.getFirstHeader("Range").getValue());
                log("range:"+request.getFirstHeader("Range").getValue());
                final HttpResponse remoteResponse = HttpClientProvider.getClient()
                        .execute(httpGet);

                int code = remoteResponse.getStatusLine().getStatusCode();
                log("onHandlePlayOnEnd:code["+code+"]");
                // Only a 206 reply is cached. Any other code returns without setting a status or
                // entity.
                if(code==206){
                    cacheStream(cacheFile, remoteResponse.getEntity().getContent());
                }else{
                   
                    return;
                }
            }

            if (f.exists())
            {
                log("onHandlePlayOnEnd:response");
                InputStream newInput = new FileInputStream(f);

                response.setHeader("Accept-Ranges", "bytes");
                response.setHeader("Connection", "close");
                retSize = fileSizeRef-startPos;
                response.setHeader("Content-Length", "" + retSize);
                String range			 = "bytes "+startPos+"-"+(fileSizeRef-1)+"/*";
                response.setHeader("Content-Range", range);
                response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);

                InputStreamEntity ise = new InputStreamEntity(newInput,retSize);
                response.setEntity(ise);
            }
        }
        else 
        {
            // Polls every 20000 ms while the start lies past the downloaded bytes and the task is
            // still downloading.
            while(task != null && startPos > task.resumeOffset && task.status == TaskStatus.DOWNLOADING)
            {
                try
                {
                    Thread.sleep(200 * 100);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }

                log("[wait for data][" + startPos + "]"+task.resumeOffset);
            }

            response.setHeader("Accept-Ranges", "bytes");
            response.setHeader("Connection", "close");
            doneSize = task.resumeOffset;
            retSize = doneSize;
            // A start that is still past the downloaded data after the wait gets 502.
            if (startPos > retSize)
            {
                response.setStatusCode(HttpStatus.SC_BAD_GATEWAY);
                log("startPos>doneSize");
            }
            else
            {
                if (startPos > 0)
                {
                    retSize = retSize - startPos;
                    response.setHeader("Content-Length", "" + (doneSize-startPos));
                    String range = "bytes "+startPos+"-"+(doneSize-1)+"/*";
                    response.setHeader("Content-Range", range);
                    response.setStatusCode(206);
                    // hr is set whenever startPos > 0, since startPos comes only from that header.
                    log("[206][Content-Range:"+range+"][reqRange:"+hr.getValue()+"]retSie:"+retSize);
                }
                else
                {
                    response.setHeader("Content-Length", "" + doneSize);
                    response.setStatusCode(HttpStatus.SC_OK);
                    log("[200][Content-Length:"+doneSize+"]retSie:"+retSize);
                }

                InputStream newInput = new FileInputStream(file);
                if (startPos > 0)
                    newInput.skip(startPos);
                else
                    newInput.skip(skipCount);

                // Passing the length limits the body to retSize bytes.
                InputStreamEntity ise = new InputStreamEntity(newInput,retSize);
                response.setEntity(ise);
            }
        }
    }

    /**
     * Returns true only for an existing, readable non-directory file; otherwise it sets a 404 or
     * 403 response with an HTML body.
     */
    private boolean isServable(File file) throws IOException
    {
        if (file == null)
        {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            final StringEntity entity = new StringEntity(
                    "<html><body><h1>File not found</h1></body></html>",
                    HTTP.UTF_8);
            response.setEntity(entity);
        }
        else if (!file.exists())
        {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            final StringEntity entity = new StringEntity("<html><body><h1>File" + file.getPath()
                  + " not found</h1></body></html>", HTTP.UTF_8);
            response.setEntity(entity);
            log("File not found:" + file.getPath());
        }
        else if (!file.canRead() || file.isDirectory())
        {
            response.setStatusCode(HttpStatus.SC_FORBIDDEN);
            final StringEntity entity = new StringEntity(
                    "<html><body><h1>Access denied</h1></body></html>",
                    HTTP.UTF_8);
            response.setEntity(entity);
            log("Cannot read file:" + file.getPath());
        }
        else
        {
            return true;
        }

        return false;
    }

    private static boolean cacheStream(final String cachePath, InputStream input) throws IOException
    {
        // Writes to a ".vm" file first and renames it at the end, so the existence checks on
        // cachePath see only a completed copy.
        FileOutputStream fos  = new FileOutputStream(new File(cachePath + ".vm"), false);
        byte[] buf            = new byte[16*1024];
        int len               = 0;

        while (true)
        {
            len = input.read(buf, 0, buf.length);
            if (len == -1)
            {
                break;
            }

            fos.write(buf, 0, len);
        }

        //关闭连接
        input.close();

        //完成
        fos.flush();
        fos.close();

        File f = new File(cachePath + ".vm");
        File cacheFile = new File(cachePath);
        f.renameTo(cacheFile);

        return true;
    }

	private void onHandleM3U8() throws IOException {
		String tsFilePath;
		log("onHandleM3U8:" + uri);
		// The decoded URI is used directly as a file path. For example, "/sdcard/a%20b/x.m3u8"
		// becomes "/sdcard/a b/x.m3u8".
		tsFilePath = URLDecoder.decode(uri, "UTF-8");
		File streamFile = new File(tsFilePath);
		if (isServable(streamFile)) {
			response.setStatusCode(HttpStatus.SC_OK);

			response.setHeader("Content-Type", "application/x-mpegURL");

			String strM3u8Content = "";
			String baseUrl = LocalHttpServer.baseUrl;
			// Uses the Host header the player sent, so rewritten segment URLs point back at the
			// same host and port; otherwise LocalHttpServer.baseUrl is used.
			final Header hostHeader = request.getLastHeader("host");
			if (hostHeader != null) {
				String strHost = hostHeader.getValue();
				if (strHost != null) {
					baseUrl = "http://" + strHost + "/"; 
				}
			}
			strM3u8Content = M3u8Playlist.rewriteM3u8Urls(tsFilePath, baseUrl);
			// Stored on the shared proxy so that later segment requests can map URIs to local
			// paths.
			proxy.playlist = M3u8Playlist.loadFromPath(tsFilePath);

			final StringEntity entity = new StringEntity(strM3u8Content,
					"utf-8");
			// The length is taken from the entity's encoded bytes, not from the string's character
			// count.
			long contLen = entity.getContentLength();
			response.setHeader(HTTP.CONTENT_LEN, "" + contLen);
			response.setEntity(entity);
		}
	}

	private void onHandleFile() throws IOException {
		String tsFilePath;
		log("onHandleFile:" + uri);
		tsFilePath = URLDecoder.decode(uri, "UTF-8");
		// Segments of a downloaded playlist are named by the remote path; map them to the local file.
		if (proxy.playlist != null && !new File(tsFilePath).exists() && proxy.playlist.findLocalPath(uri) != null) {
			tsFilePath = proxy.playlist.findLocalPath(uri);
		}
		File streamFile = new File(tsFilePath);
		if (isServable(streamFile)) {
			response.setStatusCode(HttpStatus.SC_OK);
			// The whole file is sent as 200; no Range header is honored here.
			long lngFileLen = streamFile.length();

			InputStream newInput = new FileInputStream(streamFile);
			log("OnHandleFile:Ret:[" + HttpStatus.SC_OK + "][" + lngFileLen
					+ "]" + tsFilePath);

			response.setHeader(HTTP.CONTENT_LEN, "" + lngFileLen);
			response.setHeader("Connection", "close");

			InputStreamEntity ise = new InputStreamEntity(newInput,
					lngFileLen);
			response.setEntity(ise);
		}
	}

	private void onHandleVidFile() throws IOException {
		Map params = LocalHttpServer.parseQueryParams(uri);
		// "param" holds either a remote URL (which may begin with "/http") or a local path.
		String url = (String) params.get("param");
		if (url != null && url.length() > 0) {
			MediaRequestHandler handler = MediaRequestHandler.create(
					request, response,sessionLocal);
			if (url.startsWith("/http") || url.startsWith("http")) {
				// 远程url
				log("onHandleWebVidFile:" + url);
				handler.serveRemoteFile(url);
			} else {
				log("onHandleLocalVidFile:" + url);
				File fl = new File(url);
				// Only local paths are checked with isServable; remote URLs go straight to the
				// handler.
				if (isServable(fl)) {
					handler.serveLocalFile(request, url);
				}
			}
		}
	}

	private void onHandleTS() throws IOException {
		String tsFilePath;
		log("onHandleTS:" + uri);
		tsFilePath = URLDecoder.decode(uri, "UTF-8");
		if (proxy.playlist == null) {
			// Without a loaded playlist, the reply is 400 with no body.
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
		} else {
			if (proxy.playlist != null) {
				// The lookup uses the raw URI, and the decoded path is replaced. An unknown
				// segment returns without any status being set.
				tsFilePath = proxy.playlist.findLocalPath(uri);
				if (tsFilePath == null) {
					log("filePath==null:" + uri);
					return;
				}
			}
			File streamFile = new File(tsFilePath);
			if (isServable(streamFile)) {
				response.setStatusCode(HttpStatus.SC_OK);
				long lngFileLen = streamFile.length();
				InputStream newInput = new FileInputStream(streamFile);
				log("onHandleTS:" + "[" + HttpStatus.SC_OK + "][" + lngFileLen
						+ "]" + tsFilePath);

				response.setHeader(HTTP.CONTENT_LEN, "" + lngFileLen);
				InputStreamEntity ise = new InputStreamEntity(newInput,
						lngFileLen);
				response.setEntity(ise);
			}
		}
	}

	/**
	 * Overwritten on each handle call and read by the private methods.
	 */
	HttpRequest request;
	HttpResponse response;
	HttpContext context;
	String uri;
	final LocalHttpServer proxy;
	private ThreadLocal sessionLocal = null;
}
