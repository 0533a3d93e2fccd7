/*
 * Runnable that fetches an m3u8 task's segments one after another. Each pass takes the next
 * pending segment from the owner's playlist, GETs it with the video's cookie and the owner's user
 * agent, streams it into a .vm temp file while ProgressForwarder updates the counts, then decrypts
 * or renames it into place. HTTP and I/O failures go to owner.onError with a third argument chosen
 * by exception type, and the loop moves on to the next pending segment. The loop ends when the
 * owner is stopped or finished, no segment is pending, or a save returns false; then the stream is
 * closed and owner.dispatchNext is called.
 */
package com.lanreza.eletube.download.service;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.net.HttpClientProvider;
import com.lanreza.eletube.utils.StringUtils;
import com.lanreza.eletube.utils.UrlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

final class SegmentDownloadWorker implements Runnable {
    final M3u8DownloadTask owner;
    M3u8Segment segment;
    /**
     * Held as a field so run can close the last response body after the loop.
     */
    InputStream stream;

    SegmentDownloadWorker(M3u8DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.prepareFetch();
        do {
            // Checked before each segment, so a stop takes effect between segments, not in the
            // middle of one.
            if (owner.stopped || owner.finished) break;

            segment = owner.playlist.nextPendingSegment();
            if (segment == null) break;

            // Progress is refreshed before the fetch, so the value pushed reflects the segments
            // completed so far.
            owner.task.progress = owner.playlist.getProgress();
            owner.updateProgress(true);
            // Reset to -1 so a failure before any response is not matched against the previous
            // segment's status.
            owner.lastStatusCode = -1;

            HttpResponse httpResp = null;
            try {
                String tsUrl = UrlUtils.resolveUrl(owner.task.video.getUrl(), segment.url);
                owner.log("Download Ts File:" + tsUrl);
                HttpGet req = new HttpGet(tsUrl);

                String cookie = owner.task.video.getCookie();
                // When the video carries its own cookie it is sent as a header, and the shared
                // client's cookie store is cleared first.
                if (cookie != null && cookie.length() > 0) {
                    req.addHeader("Cookie", cookie);
                    HttpClientProvider.getClient().getCookieStore().clear();
                }
                req.addHeader("User-Agent", owner.userAgent);

                httpResp = HttpClientProvider.getClient().execute(req);
                owner.lastStatusCode = httpResp.getStatusLine().getStatusCode();
                owner.log("Download TS File code:" + owner.lastStatusCode);

                if (owner.lastStatusCode == 200) {
                    stream = httpResp.getEntity().getContent();
                    // the segment is first written to a ".vm" temp file, then decrypted or renamed
                    // A segment cut short by a stop or failure is left as .vm and fetched again.
                    if (!owner.saveStream(segment.localPath + ".vm", stream, new ProgressForwarder(this))) break;

                    // A non-null key marks an encrypted playlist; the .vm file is decrypted into
                    // .dec, which then replaces the final path.
                    if (owner.playlist.aesKey != null) {
                        // Decrypted beside it first, so a failed decryption never leaves N.ts behind.
                        StringUtils.decryptAesCbc(segment.localPath + ".vm", segment.localPath + ".dec", owner.playlist.aesKey, owner.playlist.ivFor(segment));
                        new File(segment.localPath + ".dec").renameTo(new File(segment.localPath));
                        new File(segment.localPath + ".vm").delete();
                        owner.log("AESCBC:" + segment.localPath);
                    } else {
                        new File(segment.localPath + ".vm").renameTo(new File(segment.localPath));
                    }
                } else {
                    // Frees the pooled connection, which the app's API requests share.
                    EntityUtils.consumeQuietly(httpResp.getEntity());
                    owner.onError(-10002, new Exception("code!=200"), 3);
                }
            } catch (Exception e) {
                // httpResp is still null when execute itself threw, so this read throws and
                // lastStatusCode stays -1.
                try {
                    owner.lastStatusCode = httpResp.getStatusLine().getStatusCode();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The third onError argument depends on the cause: host, connect, timeout and
                // socket failures pass 9999; other I/O passes 1000 with a network or 9999 without;
                // other exceptions pass 3.
                if (e instanceof UnknownHostException) {
                    owner.onError(-10002, e, 9999);
                } else if (e instanceof ConnectException) {
                    owner.onError(-10002, e, 9999);
                } else if (e instanceof SocketTimeoutException) {
                    owner.onError(-10002, e, 9999);
                } else if (e instanceof FileNotFoundException) {
                    // Example: a 404 sets verified and passes 3; a 408 is treated like a timeout
                    // with 9999; a 500, or -1 with no response, also passes 9999.
                    if (owner.lastStatusCode >= 400 && owner.lastStatusCode <= 499) {
                        if (owner.lastStatusCode == 408) {
                            owner.onError(-10002, e, 9999);
                        } else {
                            owner.verified = true;
                            owner.onError(-10002, e, 3);
                        }
                    } else {
                        owner.onError(-10002, e, 9999);
                    }
                } else if (e instanceof SocketException) {
                    owner.onError(-10002, e, 9999);
                } else if (e instanceof IOException) {
                    if (!AppConfig.hasActiveNetwork()) {
                        owner.onError(-10002, e, 9999);
                    } else {
                        owner.onError(-10002, e, 1000);
                    }
                } else {
                    owner.onError(-10002, e, 3);
                }
            }
        } while (true);

        try {
            if (stream != null) stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stream = null;
        // Called once the loop ends, whichever condition ended it.
        owner.dispatchNext();
    }
}
