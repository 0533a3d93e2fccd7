/*
 * Timer job that, each time it fires, posts a retry pass for timed-out failures, but only while
 * the "@pad" setting is on, a network is active and a slot is free.
 */
package com.lanreza.eletube.download.service;

import com.lanreza.eletube.AppConfig;

import java.util.TimerTask;

final class PeriodicCheckTask extends TimerTask {
    final DownloadManager owner;

    PeriodicCheckTask(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (AppConfig.getBoolean("@pad")
                && AppConfig.hasActiveNetwork()
                && this.owner.downloaders.size() < this.owner.maxConcurrent) {
            this.owner.postUpdate(true);
        }
    }
}
