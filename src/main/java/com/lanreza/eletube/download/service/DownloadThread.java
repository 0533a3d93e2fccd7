/*
 * Downloads one byte range of a task's file over HTTP for a DownloadJob and hands the bytes to the
 * job. run loops while the part is incomplete, still owned by this worker, and the job is neither
 * stopped nor finished. Each pass opens the shared output file if needed, calls connect for one
 * request, then closes the connection and stream. connect sends a Range request, follows
 * 301/302/307 by returning so the next pass reconnects, checks 200/206 responses against the task
 * size, and streams data to job.writeChunk. onError counts failures and sets the job-wide finished
 * flag, which ends every worker's loop, and job.onSegmentFinished runs when the loop exits.
 */
package com.lanreza.eletube.download.service;

import android.os.Build;
import android.util.Log;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.model.ContentRange;
import com.lanreza.eletube.utils.StringUtils;
import com.lanreza.eletube.utils.UrlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

final class DownloadThread implements Runnable {
    /**
     * Last code given to onError; the codes passed here are negative, either internal ones such as
     * -9001 or a negated HTTP status.
     */
    int errorCode;
    /**
     * The range this worker downloads; the loops keep going only while part.worker is this thread,
     * so reassigning the part to another worker makes this one stop.
     */
    ByteRange part;
    final DownloadJob job;
    String resolvedIp;
    /**
     * Proxy as "host" or "host:port"; connect uses port 80 when no colon is present.
     */
    String proxyAddress;
    /**
     * Reset to 0 at the start of each connect, so error messages show the status of the current
     * request only.
     */
    int responseCode;
    InputStream inputStream;
    HttpURLConnection connection;
    /**
     * Null means the next pass rebuilds the URL from job.task.video.getUrl().
     */
    URL url;
    /**
     * Errors of this worker since its last usable response; onError compares it with each error's
     * maxCount.
     */
    int errorCount;

    DownloadThread(DownloadJob job) {
        this.job = job;
        this.errorCount=0;
        this.errorCode=0;
        this.responseCode=0;
        this.url=null;
        this.connection=null;
        this.proxyAddress=null;
        this.resolvedIp=null;
    }

    @Override
    public final void run() {
        job.pauseHook();
        // With a null part the loop is skipped, but onSegmentFinished is still called below.
        while (part != null && !part.isComplete() && !job.stopped && !job.finished && this.part.worker == this) {
            try {
                String videoUrl = job.task.video.getUrl();
                if (this.url == null) {
                    // When "#dns" is 1 the host is kept in resolvedIp, but only while a proxy is
                    // set; without one it is cleared again.
                    if (job.task.video.getLong("#dns", -1L) == 1L) {
                        this.resolvedIp = UrlUtils.getHost(videoUrl);
                        if (this.proxyAddress == null) {
                            this.resolvedIp = null;
                        }
                    }
                    if (this.proxyAddress != null)
                        job.log("[DNS][" + this.resolvedIp + "]" + videoUrl);
                    this.url = new URL(videoUrl);
                }
                // A task that left DOWNLOADING ends the loop before any file or network work.
                if (job.task.status != TaskStatus.DOWNLOADING)
                    break;
                // The RandomAccessFile lives on the job and is opened by whichever worker gets
                // here first.
                if (job.file == null) {
                    File download = new File(job.task.filePath);
                    File parent = new File(download.getParent());
                    if (parent.exists() || parent.mkdirs()) {
                        // A free-space figure of 0 is taken as unknown and skipped. Example:
                        // totalSize 500 MB with 200 MB free throws, the catch below records -9009
                        // with maxCount 1, job.finished becomes true and the task is marked
                        // FAILURE.
                        if (Build.VERSION.SDK_INT >= 9) {
                            long free = parent.getFreeSpace();
                            if (free > 0L && job.task.totalSize > free)
                                throw new IOException("**[No space left]");
                        }
                    }
                    job.file = new RandomAccessFile(job.task.filePath, "rw");
                }
                connect();
                // errorCount stays above zero only when a failure has not yet been followed by a
                // usable response, so failed passes wait 5 seconds under the "retrying" status
                // before reconnecting.
                if (this.errorCount > 0) {
                    job.task.statusText = "retrying";
                    job.updateProgress(true);
                    try {
                        Thread.sleep(5000);
                    } catch (Exception ignored) {
                    }
                    job.task.statusText = null;
                }
            } catch (Exception e) {
                onError(-9009, e, 1);
            }
            // Cleanup runs after every pass, including a redirect, so each pass opens a fresh
            // connection.
            if (this.connection != null) {
                this.connection.disconnect();
            }
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.inputStream = null;

            // onError sets job.finished once a count or time limit is reached, which turns the
            // task into FAILURE here.
            if (job.finished) {
                job.task.status = TaskStatus.FAILURE;
                break;
            }
        }
        // Runs however the loop ended; an exception from onSegmentFinished is only logged, so the
        // thread still ends normally.
        try {
            //当完成调用.
            job.onSegmentFinished(DownloadThread.this);
        } catch (Exception e) {
            Analytics.getInstance().logDebug("MTDownloadThread.run",e.toString());
        }
    }

    private void connect() {
        job.updateProgress(false);
        // Resuming starts at currentOffset, not startOffset, so bytes already written are not
        // requested again.
        long startPos = part.currentOffset;
        long endPos = part.endOffset;
        job.preallocate(part.startOffset);
        this.responseCode = 0;
        job.log("openConnection:" + this.part);
        try {
            long contentLen = 0;

            // proxy
            if (this.proxyAddress != null) {
                String tmpProxyHost = this.proxyAddress;
                int portPos = tmpProxyHost.indexOf(":");
                if (portPos >= 0)
                    tmpProxyHost = tmpProxyHost.substring(0, portPos);

                Proxy.Type t = Proxy.Type.HTTP;
                int tmpProxyPort = 80;

                String tmp = this.proxyAddress;
                portPos = tmp.indexOf(":");
                if (portPos >= 0) {
                    tmpProxyPort = Integer.parseInt(tmp.substring(portPos + 1));
                }
                Proxy proxy = new Proxy(t, new InetSocketAddress(tmpProxyHost, tmpProxyPort));
                this.connection = (HttpURLConnection) this.url.openConnection(proxy);
                job.log("proxy:" + this.proxyAddress);
            } else {
                this.connection = (HttpURLConnection) this.url.openConnection();
            }

            // Cookie is sent only when non-empty, Referer and User-Agent whenever present in the
            // video metadata.
            String headerValue = job.task.video.getCookie();
            if (headerValue != null && headerValue.length() > 0) {
                this.connection.setRequestProperty("Cookie", headerValue);
                job.log("set-Cookie=" + headerValue);
            }
            headerValue = (String) job.task.video.get("@referer");
            if (headerValue != null) {
                this.connection.setRequestProperty("Referer", headerValue);
                job.log("set-Referer=" + headerValue);
            }

            headerValue = (String) job.task.video.get("ua");
            if (headerValue != null) {
                this.connection.setRequestProperty("User-Agent", headerValue);
                job.log("set-ua=" + headerValue);
            }

            this.connection.setDoInput(true);
            this.connection.setUseCaches(false);

            this.connection.setReadTimeout(60000);
            this.connection.setConnectTimeout(60000);
            // Redirects are handled by hand so the target can be saved in url302 and the proxy
            // dropped.
            this.connection.setInstanceFollowRedirects(false);

            // Example: currentOffset 1000 and endOffset 1999 send "bytes=1000-1999"; an endOffset
            // of 0 or less asks for everything from 1000 on.
            if (endPos > 0L)
                this.connection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
            else {
                this.connection.setRequestProperty("Range", "bytes=" + startPos + "-");
            }

            String post = (String) job.task.video.get("@post");

            // post only on the first request, not after a redirect
            if (post != null && post.length() > 0 && job.task.video.get("url302") == null) {

                job.log("post:" + post);
                this.connection.setRequestMethod("POST");
                // getBytes() uses the platform default charset.
                byte[] data = post.getBytes();

                OutputStream os = this.connection.getOutputStream();
                os.write(data);
            } else {
                this.connection.setRequestMethod("GET");
            }
            // For error statuses getInputStream below throws, so those requests end in the catch
            // blocks, which use the responseCode recorded here.
            this.responseCode = this.connection.getResponseCode();
            job.log("retCode:" + this.responseCode);
            // Read as a long: the int form is -1 for files over 2 GiB.
            contentLen = StringUtils.parseLong(this.connection.getHeaderField("Content-Length"), -1L);
            this.inputStream = this.connection.getInputStream();

            // No onError call: a redirect returns with errorCount unchanged and the run loop
            // reconnects. Through a proxy the proxy is dropped and url cleared so it is rebuilt;
            // otherwise url becomes the target resolved against the current URL.
            if (this.responseCode == 302 || this.responseCode == 301 || this.responseCode == 307) {
                String nextUrl = this.connection.getHeaderField("Location");
                job.log("++302 to org:" + nextUrl);

                nextUrl = UrlUtils.normalizeUrl(nextUrl);

                // Stored absolute, since other workers and later runs build their URL from it alone.
                job.task.video.put("url302", new URL(this.url, nextUrl).toString());
                //reset & to connect again
                if (this.proxyAddress != null) {
                    this.resolvedIp = null;
                    this.proxyAddress = null;
                    this.url = null;
                }
                else {
                    this.url = new URL(this.url, nextUrl);
                }
                job.log("++302 to:" + nextUrl);
                return;
            }

            try {
                // Wrapped in its own try so a failure while logging headers cannot abort the
                // download.
                Log.w("MTDownloadHeader", "url:" + this.url.toString());
                Log.w("MTDownloadHeader", "code:" + this.responseCode);
                Log.w("MTDownloadHeader", "header:" + UrlUtils.headersToString(this.connection));
                Log.w("MTDownloadHeader", "part:" + this.part.toString());
            } catch (Exception e) {
            }

            // A 200 carries the whole file from byte 0. If the size is still unknown it is taken
            // from Content-Length and the job is forced to one worker, flagged with "only_200".
            if (this.responseCode == 200) {
                if (job.task.totalSize <= 0 && contentLen != 0) {
                    job.task.setTotalLength(contentLen);
                    part.endOffset = contentLen;
                    job.threadCount = 1;
                    job.task.video.setLong("thread_count", 1);
                    job.task.video.setLong("only_200", 1);
                }
                job.manager.updateTask(job.task);
                // A length that differs from the known size fails with maxCount 3, so the third
                // such error finishes the job.
                if (contentLen != job.task.totalSize) {
                    onError(-2000, new Exception("contentLen=" + contentLen + " video.size=" + job.task.totalSize), 3);
                    return;
                }
                // The body starts at byte 0 but this part needs startPos, so writing it would
                // misplace data; progress is cleared and, with maxCount 1, the job finishes.
                if (startPos != 0) {
                    onError(-2001, new Exception("startPos:startPos!=0,mErrorCount=" + this.errorCount), 1);
                    job.task.downloadedBytes = 0;
                    job.task.segments = null;
                    return;
                }
            } else if (this.responseCode == 206) {

                // A 206 must carry a parseable Content-Range whose total matches the task size
                // (-2061, maxCount 3) and whose start equals startPos (-2062, maxCount 1).
                ContentRange cr = new ContentRange();
                if (cr.parse(this.connection) == false) {
                    onError(-2063, new Exception("Content-Range format error:" + cr.toString()),1);
                    return;
                }
                // When the size is still unknown, the total from Content-Range sets the size and
                // the part end, and start() is called.
                if (job.task.totalSize <= 0 && cr.total != 0) {
                    job.task.setTotalLength(cr.total);
                    part.endOffset = cr.total;
                    job.start();
                }

                job.manager.updateTask(job.task);
                if (cr.total != job.task.totalSize) {
                    onError(-2061, new Exception(String.format("[taskSize:%d][ContentRange:%s],[Part:%s]+", job.task.totalSize, cr.toString(), this.part.toString())), 3);
                    return;
                }

                if (cr.start != startPos) {
                    String sxe = "[-2062]header:" + UrlUtils.headersToString(this.connection) + ";;part:" + this.part.toString() + ";;url:" + this.url;
                    onError(-2062, new Exception(sxe), 1);
                    return;
                }
            } else {// neither 200 nor 206
                // Other statuses that got this far are recorded negated, e.g. 204 becomes -204,
                // with a high count limit, so the time window in onError is what usually ends
                // retries.
                onError(-this.responseCode, new Exception(""), 1000);
                return;
            }

            // A usable response resets the error count and clears firstErrorTime, so a later failure
            // gets a fresh count and a fresh retry window.
            this.errorCount = 0;
            job.firstErrorTime = 0;
            // One buffer is reused for every read of this response.
            byte[] buffer = new byte[job.bufferSize];
            job.speedMeter.reset(0);

            int readLen = 0;

            // Stops at end of stream, on a status change, stop or finish of the job, loss of part
            // ownership, or a read or write error.
            while (!this.part.isComplete()) {
                try {
                    readLen = this.inputStream.read(buffer);
                } catch (IOException e) {
                    onError(-9007,e,10);
                    break;
                }
                if (readLen <= 0 || job.task.status != TaskStatus.DOWNLOADING ||job.stopped || job.finished)
                    break;

                if (this.part.worker != this) {
                    job.log("not cur Thread");
                    break;
                }

                try {
                    job.writeChunk(this.part, buffer, readLen);
                } catch (IOException e) {
                    String msg = e.toString();
                    // Running out of storage is told apart by message text as -9011; other write
                    // failures are -9010, and both finish the job with maxCount 1.
                    if (msg.indexOf("No space left") >= 0 || msg.indexOf("No space left") >= 0) {
                        onError(-9011, e, 1);
                    }else {
                        onError(-9010, e, 1);
                    }
                    break;
                }
            }// while download & write

        } catch (UnknownHostException e) {
            // Network-level failures use maxCount 9999, which onError maps to the 10-minute retry
            // window.
            onError(-9001,e,9999);
        } catch (ConnectException e) {
            onError(-9001,e,9999);
        } catch (SocketTimeoutException e) {
            onError(-9001,e,9999);
        } catch (FileNotFoundException e) {
            // A 4xx other than 408 Request Timeout sets job.verified and allows three attempts;
            // any other status retries under the long window.
            if (this.responseCode >= 400 && this.responseCode <= 499 && this.responseCode != 408) {
                job.verified = true;
                onError(-9002,e,3);
            }
            else{
                onError(-responseCode,e,9999);
            }
        } catch (SocketException e) {
            onError(-9001,e,9999);
        } catch (IOException e) {
            try {
                // Re-reads the status because the exception may have come before it was stored; if
                // that fails too, the earlier value stays.
                this.responseCode = this.connection.getResponseCode();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // 401 and 403 are treated like the 4xx case above: verified is set and three attempts
            // are allowed.
            if (this.responseCode == 401 || this.responseCode == 403) {
                job.verified = true;
                onError(-9003,e,3);
            }
            else{
                // Without an active network the error gets the 10-minute window; with one it uses
                // maxCount 1000 and the 3-minute window.
                if (!AppConfig.hasActiveNetwork())
                    onError(-9001,e,9999);
                else {
                    onError(-9004,e,1000);
                }
            }
        }
    }

    /**
     * 错误的处理
     *
     * @param errCode
     * @param ex
     * @param maxCount
     */
    private void onError(int errCode, Exception ex, int maxCount) {
        // A maxCount equal to this value selects the 10-minute window below instead of 3 minutes.
        final int errRetryTime=9999;
        this.errorCode = errCode;
        this.errorCount += 1;
        job.log(ex.toString());

        //refine url
        String msgExt =ex.toString();
        // -9009 comes from run's catch-all, so the URL is appended to show which address failed.
        if (errCode == -9009 && this.url!=null && msgExt!=null) {
            msgExt += "[url]:";
            msgExt += this.url.toString();
        }

        // Stored as "[code][status]message", e.g. "[-2061][206]..." for a size mismatch.
        job.task.video.setDowloadLastError("[" + errCode + "][" + this.responseCode + "]" + msgExt,errCode);
        // Example: with maxCount 3 the third error sets job.finished, which stops every worker of
        // the job, not just this one.
        if (this.errorCount >= maxCount) {
            job.finished = true;
        }
        long pass=0;

        // firstErrorTime == 0 marks the first error since the last good response. Its timestamp starts
        // the retry window. Later errors fail the task once that window passes, for example after
        // 181 s with the 3-minute limit.
        if (job.firstErrorTime == 0) {
            job.firstErrorTime = System.currentTimeMillis();
        }
        else {
            int maxRetryTime=0;
            if ( maxCount==errRetryTime )
                maxRetryTime=10*60*1000;//10 min
            else
                maxRetryTime=3*60*1000;//3 min
            // pass stays 0 on the first error, so the log line reports 0 seconds then.
            pass =System.currentTimeMillis() - job.firstErrorTime;
            if ( pass > maxRetryTime)
                job.finished=true;
        }
        job.log("url:"+job.task.video.getUrl());
        job.log("onError["+errCode+"]["+maxCount+"][" + this.errorCount + "]pass=["+pass/1000+"][" + ex.toString() + "]");
    }
}
