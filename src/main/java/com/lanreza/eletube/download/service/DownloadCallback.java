/*
 * Binder callback interface through which the download service pushes a changed VideoTask to
 * clients.
 */
package com.lanreza.eletube.download.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.lanreza.eletube.download.VideoTask;

public interface DownloadCallback extends IInterface {
    void onTaskChanged(VideoTask task) throws RemoteException;
}
