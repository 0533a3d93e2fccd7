/*
 * Worker that M3u8DownloadTask runs on its own thread to fetch the playlist's key file and save it
 * at keyPath. It sends the video's cookie and the owner's user agent through the shared HTTP
 * client. A non-200 status or an exception goes to owner.onError with code -10001 and a limit of
 * three. The worker ends by calling owner.dispatchNext, which picks the next step from what is now
 * on disk.
 */
package com.lanreza.eletube.download.service;

import java.io.InputStream;

import com.lanreza.eletube.net.HttpClientProvider;
import com.lanreza.eletube.utils.UrlUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

final class KeyFileFetchTask implements Runnable {

    final M3u8DownloadTask owner;
    KeyFileFetchTask(M3u8DownloadTask owner) {
        this.owner = owner;
    }

    InputStream stream;
    @Override
    public final void run() {
        // Empty synchronized hook: it returns only once the dispatching thread has released the
        // owner's lock.
        owner.prepareFetch();
        owner.lastStatusCode = -1;
        try {
            // Relative key URIs are resolved against the playlist URL, as segments are.
            String url = UrlUtils.resolveUrl(owner.task.video.getUrl(), owner.playlist.keyUri);
            owner.log("Download Key File:" + url);


            HttpGet get = new HttpGet(url);
            String cookie = owner.task.video.getCookie();
            // Clears the client's stored cookies when the video has its own, so only that cookie
            // goes with this request.
            if (cookie != null && cookie.length() > 0){
                get.addHeader("Cookie", cookie);
                HttpClientProvider.getClient().getCookieStore().clear();
                owner.log("set-Cookie=***");
            }

            get.addHeader("User-Agent", owner.userAgent);
            HttpResponse response = HttpClientProvider.getClient().execute(get);
            // Kept on the owner so onError can include it in the task's last-error text.
            owner.lastStatusCode = response.getStatusLine().getStatusCode();
            owner.log("Download Key File code:" + owner.lastStatusCode);


            if (owner.lastStatusCode == 200){

                HttpEntity entity = response.getEntity();
                stream = entity.getContent();
                // saveStream closes the stream itself; the close below covers the paths where an
                // exception came first.
                owner.saveStream(owner.playlist.keyPath,stream,null);

            } else {
                // Frees the pooled connection, which the app's API requests share.
                EntityUtils.consumeQuietly(response.getEntity());
                Exception e = new Exception("code!=200");
                owner.onError(-10001,e,3);
            }

        }  catch (Exception e){
            owner.onError(-10001,e,3);
        }

        try {
            if (stream != null)
                stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stream = null;
        // Runs after success and error alike, so the owner either retries the key fetch or reports
        // failure once onError has set finished.
        owner.dispatchNext();
    }

}
