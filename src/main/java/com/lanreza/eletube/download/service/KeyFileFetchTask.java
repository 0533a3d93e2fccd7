package com.lanreza.eletube.download.service;

import java.io.InputStream;

import com.lanreza.eletube.net.HttpClientProvider;
import com.lanreza.eletube.utils.UrlUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Saves the playlist's key to keyPath, then continues with dispatchNext whether or not that
 * worked.
 */
final class KeyFileFetchTask implements Runnable {

    final M3u8DownloadTask task;
    KeyFileFetchTask(M3u8DownloadTask owner) {
        task = owner;
    }

    InputStream stream;
    @Override
    public final void run() {
        task.prepareFetch();
        // -1 stays in the error text when no response arrives.
        task.lastStatusCode = -1;
        try {
            // Relative key URIs are resolved against the playlist URL, as segments are.
            String url = UrlUtils.resolveUrl(task.task.video.getUrl(), task.playlist.keyUri);
            task.log("Download Key File:" + url);


            HttpGet get = new HttpGet(url);
            String cookie = task.task.video.getCookie();
            if (cookie != null && cookie.length() > 0){
                get.addHeader("Cookie", cookie);
                // The shared client's stored cookies are cleared, so only this Cookie header goes
                // out.
                HttpClientProvider.getClient().getCookieStore().clear();
                task.log("set-Cookie=***");
            }

            get.addHeader("User-Agent", task.userAgent);
            HttpResponse response = HttpClientProvider.getClient().execute(get);
            task.lastStatusCode = response.getStatusLine().getStatusCode();
            task.log("Download Key File code:" + task.lastStatusCode);


            if (task.lastStatusCode == 200){

                HttpEntity entity = response.getEntity();
                stream = entity.getContent();
                task.saveStream(task.playlist.keyPath,stream,null);

            } else {
                // Frees the pooled connection, which the app's API requests share.
                EntityUtils.consumeQuietly(response.getEntity());
                Exception e = new Exception("code!=200");
                // -10001 marks key errors. 3 is the total failure limit checked by onError.
                task.onError(-10001,e,3);
            }

        }  catch (Exception e){
            task.onError(-10001,e,3);
        }

        try {
            if (stream != null)
                stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stream = null;
        // Runs after success and failure alike. If onError set finished, the next dispatch reports
        // FAILURE.
        task.dispatchNext();
    }

}
