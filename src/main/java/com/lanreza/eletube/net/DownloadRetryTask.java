/*
 * Puts a failed DownloadTask back on the manager's thread pool; dispatch queues it after counting
 * the failure.
 */
package com.lanreza.eletube.net;

final class DownloadRetryTask implements Runnable {
    final DownloadManager manager;
    final DownloadTask task;
    DownloadRetryTask(DownloadManager manager, DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }
    public final void run() {
        manager.executor.execute(task);
    }
}
