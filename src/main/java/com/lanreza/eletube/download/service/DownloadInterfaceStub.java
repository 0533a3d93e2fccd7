/*
 * Receiving side of the download service binder: onTransact checks the interface token, unpacks
 * the arguments for transaction codes 1 to 12, calls the matching DownloadInterface method, then
 * writes the exception header and any result. A VideoTask argument is preceded by an int presence
 * flag, and callbacks arrive as strong binders wrapped by DownloadCallbackStub.asInterface. A
 * caller-side proxy must write each code's arguments in the same order they are read here.
 */
package com.lanreza.eletube.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanreza.eletube.download.VideoTask;

import java.util.ArrayList;

public abstract class DownloadInterfaceStub extends Binder implements DownloadInterface {
    public DownloadInterfaceStub() {
        attachInterface(this, "com.lanreza.eletube.download.service.IDownloadInf");
    }

    /**
     * Same lookup as the callback stub: null for null, the local object when in-process, otherwise
     * a DownloadInterfaceProxy.
     */
    public static DownloadInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface("com.lanreza.eletube.download.service.IDownloadInf");
        if (iface != null && iface instanceof DownloadInterface) {
            return (DownloadInterface) iface;
        } else {
            return new DownloadInterfaceProxy(binder);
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
                reply.writeString("com.lanreza.eletube.download.service.IDownloadInf");
                return true;
            case 1:
                // enforceInterface rejects a parcel whose token is not this descriptor, so each
                // code checks it before reading any argument.
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                // A callback binder from another process becomes a DownloadCallbackProxy; one from
                // this process is the callback object itself.
                registerCallback(DownloadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                unregisterCallback(DownloadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                // getTasks fills this empty list, which is then written back after the exception
                // header; with no tasks the reply carries a list of size 0.
                ArrayList list = new ArrayList();
                // The int flag becomes the done argument: any non-zero value is true.
                getTasks(list, data.readInt() != 0);
                reply.writeNoException();
                reply.writeTypedList(list);
                return true;
            case 4:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                updateTaskInfo(data.readInt() != 0 ? (VideoTask) VideoTask.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                pauseTask(data.readInt() != 0 ? (VideoTask) VideoTask.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                // Read order matters: presence flag and task first, then the resetParts int.
                startTask(data.readInt() != 0 ? (VideoTask) VideoTask.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 7:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                long id = addNewTask(data.readInt() != 0 ? (VideoTask) VideoTask.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                // The id follows the exception header in the reply.
                reply.writeLong(id);
                return true;
            case 8:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                // The second int is deleteFile, read after the task.
                stopTask(data.readInt() != 0 ? (VideoTask) VideoTask.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 9:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                // Two strings in order: key, then value.
                applySetting(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            case 10:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                // The batch arrives as a String list.
                sendAnalytics(data.createStringArrayList());
                reply.writeNoException();
                return true;
            case 11:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                addDoneTask(data.readInt() != 0 ? (VideoTask) VideoTask.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 12:
                data.enforceInterface("com.lanreza.eletube.download.service.IDownloadInf");
                // The result travels as an int after the exception header, 1 for true and 0 for
                // false.
                boolean freeSlot = hasFreeSlot();
                reply.writeNoException();
                reply.writeInt(freeSlot ? 1 : 0);
                return true;
            default:
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
