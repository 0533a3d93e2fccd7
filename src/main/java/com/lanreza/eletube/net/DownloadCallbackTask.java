/*
 * Carries one status report from a DownloadTask to its listener, and DownloadManager posts it to
 * the main thread. The status is copied in the constructor, so the callback chosen matches the
 * moment the report was queued.
 */
package com.lanreza.eletube.net;

final class DownloadCallbackTask implements Runnable {
    final DownloadTask task;
    final String message;
    final int status;

    DownloadCallbackTask(DownloadTask task, String message) {
        this.task = task;
        this.message = message;
        this.status = task.status;
    }

    public final void run() {
        // Reports the status the task had when this was queued; PENDING produces no callback.
        switch (status) {
            case DownloadManager.DOWNLOADING:
                // Byte counts are read when this runs, not when queued; contentLength is -1 when
                // the size is unknown.
                task.listener.onProgress(task.contentLength, task.downloadedBytes);
                break;
            case DownloadManager.SUCCESS:
                task.listener.onSuccess(message);
                break;
            case DownloadManager.FAILED:
                task.listener.onFailure(message);
                break;
        }
    }
}
