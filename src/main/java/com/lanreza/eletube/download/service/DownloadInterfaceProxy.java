/*
 * Client side of a Binder interface for the download service. Each call writes an interface token
 * and then its arguments into a Parcel, and sends a blocking transaction under its own numeric
 * code to the remote IBinder. It then rethrows any exception the remote side reported, and only
 * after that reads any result. The receiving side must read the same fields in the same order and
 * dispatch on the same codes, so changing a write order or a code breaks both ends together. Every
 * method obtains two Parcels and recycles both in finally, including when transact or
 * readException throws.
 */
package com.lanreza.eletube.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanreza.eletube.download.VideoTask;

import java.util.List;

final class DownloadInterfaceProxy implements DownloadInterface {
    /**
     * Binder of the service process; every transaction goes through it, and asBinder returns it
     * unchanged.
     */
    private IBinder remote;

    DownloadInterfaceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final void startTask(VideoTask task, boolean resetParts) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token lets the receiver check that the call targets this interface before it
            // reads the fields that follow.
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            int i = 1;
            // A nullable Parcelable is sent behind a presence flag: 1 followed by the task's
            // fields, or only 0 when task is null, so the receiver can rebuild a null.
            if (task != null) {
                data.writeInt(1);
                task.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // The boolean travels as an int: resetParts true sends 1, false sends 0.
            if (!resetParts) {
                i = 0;
            }
            data.writeInt(i);
            // Code 6 is startTask; flags 0 makes this a two-way call that waits for the reply
            // Parcel.
            remote.transact(6, data, reply, 0);
            // Must come before any result is read: it throws if the service wrote an exception
            // into the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void registerCallback(DownloadCallback callback) throws RemoteException {
        IBinder iBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            if (callback != null) {
                iBinder = callback.asBinder();
            }
            // A null callback is written as a null binder; otherwise the callback's binder is
            // sent, so the service can call back across processes.
            data.writeStrongBinder(iBinder);
            // Code 1 registers; unregisterCallback sends the same binder under code 2, so the
            // service can match the two.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void applySetting(String key, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            data.writeString(key);
            data.writeString(value);
            remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void sendAnalytics(List list) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            data.writeStringList(list);
            remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void getTasks(List list, boolean done) throws RemoteException {
        int i = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            if (done) {
                i = 1;
            }
            // done sends 1 to ask for the finished tasks and 0 for the active ones.
            data.writeInt(i);
            remote.transact(3, data, reply, 0);
            reply.readException();
            // The reply holds a typed list of VideoTask; readTypedList overwrites the caller's
            // list so it holds exactly the returned tasks, making list the output parameter.
            reply.readTypedList(list, VideoTask.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void updateTaskInfo(VideoTask task) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            if (task != null) {
                data.writeInt(1);
                task.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void stopTask(VideoTask task, boolean deleteFile) throws RemoteException {
        int i = 1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            if (task != null) {
                data.writeInt(1);
                task.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (!deleteFile) {
                i = 0;
            }
            data.writeInt(i);
            // Code 8; deleteFile rides as 1 or 0 after the task's presence flag, in the same
            // layout as startTask.
            this.remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void unregisterCallback(DownloadCallback callback) throws RemoteException {
        IBinder iBinder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            if (callback != null) {
                iBinder = callback.asBinder();
            }
            data.writeStrongBinder(iBinder);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean hasFreeSlot() throws RemoteException {
        boolean hasFreeSlot = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            remote.transact(12, data, reply, 0);
            reply.readException();
            // Any nonzero int in the reply means a slot is free; 0 means none.
            if (reply.readInt() != 0) {
                hasFreeSlot = true;
            }
            return hasFreeSlot;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void pauseTask(VideoTask task) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            if (task != null) {
                data.writeInt(1);
                task.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long addNewTask(VideoTask task) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            if (task != null) {
                data.writeInt(1);
                task.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(7, data, reply, 0);
            reply.readException();
            // The reply carries the new task's id as a long after the exception header.
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void addDoneTask(VideoTask task) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanreza.eletube.download.service.IDownloadInf");
            if (task != null) {
                data.writeInt(1);
                task.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Code 11 uses the same task layout as updateTaskInfo (4), pauseTask (5) and
            // addNewTask (7); only the code tells the service which action to take.
            remote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
