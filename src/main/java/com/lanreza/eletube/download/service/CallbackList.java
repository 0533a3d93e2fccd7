package com.lanreza.eletube.download.service;

import android.os.IInterface;
import android.os.RemoteCallbackList;

final class CallbackList extends RemoteCallbackList {
    final DownloadManagerBase owner;

    CallbackList(DownloadManagerBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onCallbackDied(IInterface interf) {
        DownloadCallback callback = (DownloadCallback) interf;
        try {
            super.onCallbackDied(callback);
            owner.callbacks.kill();
            owner.listenerCount = 0;
            owner.callbacks = new CallbackList(owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
