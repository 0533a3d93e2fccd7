/*
 * Carries one postUpdate request to the main handler; true retries timed-out failures, while false
 * starts pending tasks.
 */
package com.lanreza.eletube.download.service;

final class TryNextRunnable implements Runnable {
    final boolean ignoreTimeout;
    final DownloadManager owner;

    TryNextRunnable(DownloadManager owner, boolean ignoreTimeout) {
        this.owner = owner;
        this.ignoreTimeout = ignoreTimeout;
    }

    @Override
    public final void run() {
        // One scheduling pass on the handler's thread.
        this.owner.tryStartDownloads(this.ignoreTimeout);
    }
}
