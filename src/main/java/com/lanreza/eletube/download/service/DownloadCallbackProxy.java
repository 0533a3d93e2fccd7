/*
 * Caller-side binder proxy for the callback interface: onTaskChanged packs the task into
 * transaction code 1 and sends it to the remote object, in the layout that
 * DownloadCallbackStub.onTransact reads back.
 */
package com.lanreza.eletube.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanreza.eletube.download.VideoTask;

final class DownloadCallbackProxy implements DownloadCallback {
    private IBinder remote;

    DownloadCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final void onTaskChanged(VideoTask task) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadCallback");
            // A leading int marks presence: 1 followed by the task's parcel data, or 0 for a null
            // task.
            if (task != null) {
                data.writeInt(1);
                task.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flags 0 make this a blocking two-way call; readException then rethrows here any
            // exception the remote side wrote into the reply header.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
