/*
 * Worker thread for M3u8DownloadTask. It downloads the remote playlist with the video's cookie and
 * the owner's user agent and saves it to the task's file path, where the next dispatch loads it. A
 * non-200 status or an exception goes to owner.onError with code -10000 and a limit of three. The
 * worker then returns control through owner.dispatchNext, which starts another fetch while no
 * parsable playlist is on disk.
 */
package com.lanreza.eletube.download.service;

import java.io.InputStream;

import com.lanreza.eletube.net.HttpClientProvider;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

final class M3u8FileFetchTask implements Runnable { // Downloads the m3u8 playlist file itself.

    final M3u8DownloadTask owner;
    M3u8FileFetchTask(M3u8DownloadTask owner) {
        this.owner = owner;
    }

    InputStream stream;
    @Override
    public final void run() {
        // Acquiring the owner's lock here holds the worker until the dispatch that started it has
        // returned.
        owner.prepareFetch();
        owner.lastStatusCode = -1;
        try {
            // Fetched from the video's remote URL, saved to task.filePath through getPlaylistPath().
            String url = owner.task.video.getUrl();

            owner.log("Download M3U8 File:" + url);
            HttpGet get = new HttpGet(url);


            String cookie = owner.task.video.getCookie();
            if (cookie != null && cookie.length() > 0){
                get.addHeader("Cookie", cookie);
                // The explicit cookie header replaces anything the shared client had stored.
                HttpClientProvider.getClient().getCookieStore().clear();
                owner.log("set-Cookie=***");
            }

            get.addHeader("User-Agent", owner.userAgent);
            HttpResponse response = HttpClientProvider.getClient().execute(get);
            owner.lastStatusCode = response.getStatusLine().getStatusCode();
            owner.log("Download M3U8 File code:" + owner.lastStatusCode);


            if (owner.lastStatusCode == 200){
                HttpEntity entity = response.getEntity();
                stream = entity.getContent();
                // Overwrites any earlier copy of the playlist at that path.
                owner.saveStream(owner.getPlaylistPath(), stream, null);
            } else {
                // Frees the pooled connection, which the app's API requests share.
                EntityUtils.consumeQuietly(response.getEntity());
                Exception e = new Exception("code!=200");
                owner.onError(-10000, e, 3);
            }
        } catch (Exception e){
            owner.onError(-10000,e,3);
        }

        try {
            if (stream != null)
                stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stream = null;

        // Runs after success and failure alike, so retries happen through the next dispatch rather
        // than a loop here.
        owner.dispatchNext();
    }

}
