/*
 * Receiving side of the callback binder: subclasses implement onTaskChanged, and onTransact
 * unpacks transaction code 1 into that call. asInterface turns a received IBinder into either the
 * local callback object or a DownloadCallbackProxy, so callers use one type either way.
 */
package com.lanreza.eletube.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanreza.eletube.download.VideoTask;

public abstract class DownloadCallbackStub extends Binder implements DownloadCallback {
    public DownloadCallbackStub() {
        attachInterface(this, "com.lanreza.eletube.download.service.IDownloadCallback");
    }

    /**
     * Returns null for a null binder; for a binder living in this process, queryLocalInterface
     * finds the object that attachInterface registered, so calls skip parceling; any other binder
     * is wrapped in a proxy.
     */
    public static DownloadCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface("com.lanreza.eletube.download.service.IDownloadCallback");
        if (iface != null && iface instanceof DownloadCallback) {
            return (DownloadCallback) iface;
        } else {
            return new DownloadCallbackProxy(binder);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answered with the descriptor.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.lanreza.eletube.download.service.IDownloadCallback");
                return true;
            case 1:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadCallback");
                // Reads the presence flag the proxy wrote first; 0 yields a null task, non-zero
                // rebuilds it through VideoTask.CREATOR.
                onTaskChanged(data.readInt() != 0 ? (VideoTask) VideoTask.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
