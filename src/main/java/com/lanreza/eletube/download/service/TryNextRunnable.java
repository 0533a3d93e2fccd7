package com.lanreza.eletube.download.service;

final class TryNextRunnable implements Runnable {
    final boolean flag;
    final DownloadManager owner;

    TryNextRunnable(DownloadManager owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // One scheduling pass on the handler's thread; flag becomes ignoreTimeout.
        this.owner.tryStartDownloads(this.flag);
    }
}
