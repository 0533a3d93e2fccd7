/*
 * Click listener that first closes its dialog if it is showing. Then, only when action is 1, it
 * shares the downloaded video file through ShareHelper as file content with the downloadtip tag.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lanreza.eletube.download.VideoTask;

import java.io.File;

final class OpenVideoFileClickListener implements View.OnClickListener {
    final Dialog dialog;
    final int action;
    final VideoTask task;
    final Activity activity;

    OpenVideoFileClickListener(Dialog dialog, int action, VideoTask task, Activity activity) {
        this.dialog = dialog;
        this.action = action;
        this.task = task;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (action == 1) {
            File file = new File(task.filePath);
            // Sharing needs the file still on disk and a video whose isVID returns true; otherwise
            // the click only closes the dialog.
            if (file.exists() && task.video.isVID()) {
                new ShareHelper(activity, ContentType.file.toString(), file.getAbsolutePath()).shareDownloadedTask(task, "downloadtip", null);
            }
        }
    }
}
