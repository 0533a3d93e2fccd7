/*
 * Drives an HLS download as a chain of worker threads. Each dispatchDownload looks at what is on
 * disk and starts one worker for the next missing piece: the playlist, then the key file, then the
 * next pending segment. Each worker calls dispatchNext when it ends. The chain stops in one of
 * three ways: stop sets stopped, onError marks the task finished and FAILURE is reported, or no
 * segment is pending and DONE is reported. Workers share lastStatusCode, userAgent and playlist,
 * and they write responses through saveStream.
 */
package com.lanreza.eletube.download.service;

import com.lanreza.eletube.download.TaskStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class M3u8DownloadTask extends DownloadJob {

    public M3u8DownloadTask(DownloadManager mgr,MTVideoTask task){
        super(mgr, task);
        this.manager = mgr;
        this.task = task;

        this.startTime = System.currentTimeMillis();
    }

    /**
     * Fetch workers set it to -1 before each request and to the HTTP status after it, for error
     * messages.
     */
    int lastStatusCode;
    int failCount = 0;
    int lastErrorCode = 0;
    String userAgent = "Mozilla/5.0 (Linux; Android 4.3; Build/KRT16M) AppleWebKit/517.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
    /**
     * Loaded on the first dispatch that finds a parsable file, then kept, so segment flags and the
     * loaded key persist between dispatches.
     */
    M3u8Playlist playlist;

    @Override
    public final void stop() {
        // Only sets the flag. saveStream in the running worker sees it, and the next
        // dispatchDownload starts nothing and reports nothing.
        stopped = true;
    }

    final String getPlaylistPath(){
        return task.filePath;
    }
    @Override
    final void log(String msg){
        android.util.Log.w("MTDownloadTaskMU",msg);
    }

    final synchronized  void  prepareFetch(){

    }

    /**
     * Not synchronized itself; start and dispatchNext take the lock, so only one dispatch runs at
     * a time.
     */
    private void dispatchDownload(){
        if (finished){
            log("error");
            manager.onDownloadFinished(this, task, TaskStatus.FAILURE);
        }
        else if (stopped == false){

            // loadFromPath gives null when the file can't be read or lists no segments, which
            // leads to a playlist fetch.
            if (playlist == null)
                playlist =  M3u8Playlist.loadFromPath(task.filePath);

            //No M3U8 file
            if (playlist == null){
                Thread workerThread = new Thread(new M3u8FileFetchTask(this));
                workerThread.start();
            }
            else if (playlist.keyUri != null && new File(playlist.keyPath).exists() == false){
                Thread workerThread = new Thread(new KeyFileFetchTask(this));
                workerThread.start();
            }
            else {
                // Reads the saved key (and IV) once it is on disk.
                playlist.loadKey();
                // nextPendingSegment also recounts completedCount, which getProgress reads.
                boolean isDone = playlist.nextPendingSegment() == null;

                if (isDone == false){
                    Thread workerThread = new Thread(new SegmentDownloadWorker(this));
                    workerThread.start();
                } else {
                    log("done");
                    manager.onDownloadFinished(this, task, TaskStatus.DONE);
                }
            }
        }
    }

    final synchronized void dispatchNext(){
        dispatchDownload();
    }

    @Override
    final synchronized void start() {
        log("start");

        dispatchDownload();
    }

    /**
     * Records the error in the task's last-error text as [err][status]message, for example
     * "[-10000][404]java.lang.Exception: code!=200".
     */
    final void onError( int err, Exception e, int retryCount ) {

        // failCount is never reset here. Reaching retryCount marks the task finished. firstErrorTime
        // holds the time of the first error.
        lastErrorCode = err;

        failCount++;

        String msg = e.toString();

        task.video.setDowloadLastError("[" + err + "][" + lastStatusCode + "]" + msg,err);
        if( failCount >= retryCount )
            finished = true;

        // Besides the count, a time limit runs from the first error: three minutes, or ten when
        // retryCount is 9999. After that the task is finished.
        if( firstErrorTime == 0 )
            firstErrorTime = System.currentTimeMillis();
        else
        {
            //超时等待
            int TIMEOUT_MS = 3*60*1000;
            if(retryCount == 9999)
                TIMEOUT_MS = 10*60*1000;

            if( (System.currentTimeMillis() - firstErrorTime) > TIMEOUT_MS)
                finished = true;
        }

        //wait for some millisecond
        if (!finished){
            try {
                task.statusText = "retrying[" + err + "]";
                updateProgress(true);
                Thread.sleep(5000);
                task.statusText = null;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }



    }

    /**
     * Overwrites filePath and closes the input stream. It stops early when finished or stopped,
     * which leaves a partial file, and then returns false.
     */
    final boolean saveStream(String filePath,InputStream stream,ProgressCallback prog) throws IOException {
        // Reads up to 16384 bytes per call into one buffer and reports each chunk's size to prog
        // when one is given.
        byte data[] = new byte[16384];
        int count;

        FileOutputStream output = new FileOutputStream(new File(filePath),false);

        // Both flags are checked before each read, so a stop or failure takes effect within one
        // chunk.
        while (!finished && !stopped && (count = stream.read(data, 0, 16384)) != -1) {
            if (prog != null)
                prog.onProgress(count);
            output.write(data, 0, count);
        }

        stream.close();

        output.flush();
        output.close();
        // false when a stop or failure cut the stream short, so the file is incomplete.
        return !finished && !stopped;
    }


}
