/*
 * Waits 100 ms on a background thread, then sends an empty message, so the handler's work runs
 * later on the handler's own thread; an interrupted sleep still sends it.
 */
package com.lanreza.eletube.download;

import android.os.Handler;

final class DelayedMessageRunnable implements Runnable {
    final DownloadFragment fragment;
    final Handler handler;

    DelayedMessageRunnable(DownloadFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    public final void run() {
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        this.handler.sendEmptyMessage(0);
    }
}
