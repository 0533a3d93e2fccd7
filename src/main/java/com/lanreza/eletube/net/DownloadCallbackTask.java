package com.lanreza.eletube.net;

final class DownloadCallbackTask implements Runnable {
    final DownloadTask task;
    final String message;

    DownloadCallbackTask(DownloadTask task, String message) {
        this.task = task;
        this.message = message;
    }

    public final void run() {
        // Reports whatever status the task has when this runs on the main thread; PENDING produces
        // no callback.
        switch (task.status) {
            case DownloadManager.DOWNLOADING:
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
