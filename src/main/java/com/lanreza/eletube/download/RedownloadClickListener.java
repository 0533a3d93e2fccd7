/*
 * Confirms the redownload prompt. It retries the task with true as the second retryTask argument,
 * where the other retry paths pass false, then rebinds the task's row and closes the dialog.
 */
package com.lanreza.eletube.download;

import android.content.DialogInterface;
import android.view.View;

final class RedownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadFragment fragment;
    final VideoTask task;

    RedownloadClickListener(DownloadFragment fragment, VideoTask task) {
        this.fragment = fragment;
        this.task = task;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.taskManager.retryTask(this.task, true);
        // Rows are looked up by the task's index used as a view id; a row that is not on screen
        // gives null and is left alone.
        View itemView = this.fragment.listView.findViewById(this.task.index);
        if (itemView != null)
            this.fragment.adapter.bindView(this.task, itemView);
        dialogInterface.dismiss();
    }
}
