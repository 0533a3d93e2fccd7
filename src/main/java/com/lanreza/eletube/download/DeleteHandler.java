/*
 * Does the deletion when its message arrives. It asks the task manager to delete tasks for the
 * fragment's tab, passing the dialog checkbox value, then closes the progress dialog and exits
 * edit mode.
 */
package com.lanreza.eletube.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class DeleteHandler extends Handler {
    final DownloadFragment fragment;
    final boolean deleteFiles;
    final ProgressDialog progressDialog;

    DeleteHandler(DownloadFragment fragment, boolean deleteFiles,
                         ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.deleteFiles = deleteFiles;
        this.progressDialog = progressDialog;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        fragment.taskManager.deleteTasks(this.deleteFiles, fragment.isFinishedTab);
        // Dismissed only after deleteTasks returns, so the spinner stays up for the whole
        // deletion.
        this.progressDialog.dismiss();
        fragment.activity.exitEditMode();
    }
}
