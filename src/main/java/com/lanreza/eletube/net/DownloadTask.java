/*
 * Downloads one URL into a temp file beside the target and renames it to the target path on
 * success. It resumes from the temp file's length by sending an HTTP Range header. run is the
 * thread-pool entry point: it calls download, which sends the request and calls transfer to copy
 * the body. Each stage reports through notifyStatus to DownloadManager.dispatch. status,
 * downloadedBytes and contentLength are read later by DownloadCallbackTask on the main thread, and
 * a failed run may be executed again by the manager.
 */
package com.lanreza.eletube.net;

import android.net.http.AndroidHttpClient;

import com.lanreza.eletube.share.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public final class DownloadTask implements Runnable{
	/**
	 * Minimum gap between progress reports, in milliseconds.
	 */
	private static int progressIntervalMs = 300;
	/**
	 * Total size in bytes, counting what was already on disk, or -1 when the server sends no
	 * length.
	 */
	long contentLength;
	private RandomAccessFile tempWriter;
	private AndroidHttpClient httpClient;
	/**
	 * Checked by transfer before each read, and download does not treat a cancelled copy as
	 * incomplete.
	 */
	private boolean cancelled;
	/**
	 * Stays -1 until DownloadManager.submit assigns the next key.
	 */
	private int id = -1;
	DownloadListener listener;
	private String targetPath;
	private String url;
	private String tempPath;
	/**
	 * Set true by the constructor, so download sends a Range header and transfer appends at the
	 * end of the file.
	 */
	private boolean resume;
	private File targetFile;
	private File tempFile;
	long downloadedBytes;
	private Map params;
	private Map headers;
	int status;
	
    public DownloadTask(final String url, final String path, final DownloadListener listener) {
        this.listener = listener;
        this.targetPath = path;
        this.url = url;
        // For example, a target of video.mp4 downloads into video.mp4.tmp.
        this.tempPath = targetPath + ".tmp";
        this.resume = true;

        this.targetFile = new File(this.targetPath);
        this.tempFile = new File(this.tempPath);
        // An existing temp file is kept, so a new task for the same path resumes from its bytes.
        if (!tempFile.exists()) {
            try {
            	tempFile.createNewFile();
            } catch (IOException e) {
                // Failure is only logged; download later opens the file in rw mode, which creates
                // it.
                DownloadManager.log("download create temp file faile:"+ e.toString());
            }
        }

        this.downloadedBytes = 0;
        this.params = new HashMap();
        this.headers = new HashMap();
        this.status = DownloadManager.PENDING;
    }
    
    
    /**
     * 写入数据流
     */
    private long transfer(final InputStream istream, final RandomAccessFile fos) throws IOException {
        if (resume) {
            // Appends after the bytes already on disk; after a 200 reply, download has truncated
            // the file, so this seeks to 0.
            fos.seek(fos.length());
        }

        final BufferedInputStream inputStream = new BufferedInputStream(istream, 8192);

        final byte[] buffer = new byte[8192];
        int bytesRead = -1;
        long bytesCopied = 0;
        long stallStart = -1, now = -1, lastNotify = 0;

        // read can block, so cancellation is noticed only between reads.
        while (!cancelled && (bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            // A zero-byte read starts a stall timer, and if reads return nothing for over 30
            // seconds the copy fails with a timeout.
            if (bytesRead == 0) {
                if (stallStart > 0) {
                    now = System.currentTimeMillis();
                    if ((now - stallStart) > 30 * 1000) throw new ConnectTimeoutException("connection time out.");
                } else {
                    stallStart = System.currentTimeMillis();
                }
            } else {
                // Any received data resets the stall timer.
                stallStart = -1;
                fos.write(buffer, 0, bytesRead);
                bytesCopied += bytesRead;
                // downloadedBytes covers the whole file, while bytesCopied counts only this run.
                downloadedBytes += bytesRead;
                now = System.currentTimeMillis();
                // lastNotify starts at 0, so the first chunk always reports; after that, reports
                // come at most once per progressIntervalMs.
                if (now - lastNotify >= progressIntervalMs) {
                    lastNotify = now;
                    notifyStatus(DownloadManager.DOWNLOADING, "downloading");
                }
            }
        }

        return bytesCopied;
    }
    /**
     * Sets the status before dispatching, because the callback takes task.status when it is queued.
     */
    private void notifyStatus(int status, String message) {
        this.status = status;
        DownloadManager.getInstance().dispatch(new DownloadCallbackTask(this, message), this);
    }
    
    /**
     * 下载核心方法
     */
    private long download() throws IOException {
        // Opened before the request, so run's finally can close it if the request throws.
        tempWriter = new RandomAccessFile(tempFile, "rw");
        httpClient = AndroidHttpClient.newInstance("SimpleDownloadTask");
        final HttpGet request = new HttpGet(url);

        if (resume && tempFile.exists()) {
            // The resume point is the temp file length; e.g. 5000 bytes on disk sends Range:
            // bytes=5000-.
            downloadedBytes = tempFile.length();
            request.addHeader("Range", "bytes=" + downloadedBytes + "-");
        }

        // Adds the extra headers set through addHeader.
        for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            request.addHeader((String) entry.getKey(), (String) entry.getValue());
        }

        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            request.getParams().setParameter((String) entry.getKey(), entry.getValue());
        }

        DownloadManager.log("download execute");
        final HttpResponse response = httpClient.execute(request);
        final int code = response.getStatusLine().getStatusCode();
        // An error page is not the file (416: the temp file already holds all of it), and a 200 to
        // a ranged request sends the whole file again.
        if (code >= 400 && code != 416) throw new IOException("HTTP status " + code);
        if (code == 200) {
            // Truncates the temp file so the full body is not appended after the partial data.
            downloadedBytes = 0;
            tempWriter.setLength(0);
        }

        // getContentLength gives -1 when unknown; e.g. 5000 bytes on disk and a 15000-byte ranged
        // body give 20000.
        contentLength = response.getEntity().getContentLength();
        // A ranged reply's length covers only the rest; count the bytes already on disk.
        if (contentLength != -1) contentLength += downloadedBytes;
        final long freeSpace = StorageUtils.getDataFreeSpace();
        // Only the bytes still to come must fit in the free space that StorageUtils reports.
        if ((contentLength - downloadedBytes) > freeSpace) throw new IOException("SD card no memory.");

        final InputStream stream = response.getEntity().getContent();
        final long bytesCopied;
        try {
        	bytesCopied = transfer(stream, tempWriter);
        } finally {
            stream.close();
            httpClient.close();
            httpClient = null;
            tempWriter.close();
        }

        // A body that ended early leaves a partial temp file; throwing here makes run report
        // FAILED, and a retry resumes from that length.
        if (downloadedBytes < contentLength && contentLength != -1 && !cancelled) {
            throw new IOException("Download incomplete: " + downloadedBytes + " != " + contentLength);
        }
        return bytesCopied;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * dispatch calls this to decide whether a report should trigger a retry.
     */
    public final boolean isFailed() {
        return status == DownloadManager.FAILED;
    }

    public final boolean isDownloading() {
        return status == DownloadManager.DOWNLOADING;
    }


    @Override
    public final void run() {
        try {
            // download throws on HTTP errors, short bodies and I/O failures, so in those cases the
            // rename is skipped.
            download();
            tempFile.renameTo(targetFile);
            notifyStatus(DownloadManager.SUCCESS, "download success");
        } catch (Throwable e) {
            DownloadManager.log("download exception:" + e.toString());
            notifyStatus(DownloadManager.FAILED, e.toString());
        } finally {
            // Closes whatever download left open if it threw before reaching its own finally.
            if (tempWriter != null) {
                try {
                	tempWriter.close();
                } catch (IOException e) {
                }
            }

            if (httpClient != null) {
                httpClient.close();
            }
        }
    }
}
