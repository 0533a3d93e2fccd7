/*
 * Fires on the Timer's thread every minute and posts a FlushRunnable to the uploader's handler, so
 * flush runs on the handler's thread.
 */
package com.lanreza.eletube;

import java.util.TimerTask;

final class FlushTimerTask extends TimerTask {
    final AnalyticsUploader uploader;
    final Analytics owner;

    FlushTimerTask(AnalyticsUploader uploader, Analytics owner) {
        this.uploader = uploader;
        this.owner = owner;
    }

    @Override
    public final void run() {
        uploader.handler.post(new FlushRunnable(this));
    }
}
