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
        try {
            // The list has already dropped the dead callback; the other clients stay registered.
            super.onCallbackDied(interf);
            owner.listenerCount = owner.listenerCount - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
