/*
 * Binder contract of the download service: clients register and unregister callbacks, submit,
 * start, pause, stop and update VideoTasks, fetch task lists, push settings and analytics batches,
 * and ask whether a slot is free. DownloadInterfaceStub maps each method to a transaction code.
 */
package com.lanreza.eletube.download.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.lanreza.eletube.download.VideoTask;

import java.util.List;

public interface DownloadInterface extends IInterface {
    void updateTaskInfo(VideoTask task) throws RemoteException;

    void sendAnalytics(List batch) throws RemoteException;

    long addNewTask(VideoTask task) throws RemoteException;

    boolean hasFreeSlot() throws RemoteException;

    void addDoneTask(VideoTask task) throws RemoteException;

    void registerCallback(DownloadCallback callback) throws RemoteException;

    void pauseTask(VideoTask task) throws RemoteException;

    void applySetting(String key, String value) throws RemoteException;

    void startTask(VideoTask task, boolean resetParts) throws RemoteException;

    void stopTask(VideoTask task, boolean deleteFile) throws RemoteException;

    void unregisterCallback(DownloadCallback callback) throws RemoteException;

    /**
     * Fills the caller's list instead of returning one.
     */
    void getTasks(List tasks, boolean done) throws RemoteException;
}
