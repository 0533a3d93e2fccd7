/*
 * Handles the two buttons inside each task row. The download button pauses a running or pending
 * task and otherwise retries it, first asking to redownload when a failed task has a page URL and
 * its file has changed. On a finished task, the play button installs the player plugin, offers
 * play options for M3U8, opens the package installer for APK, or else plays the file. An
 * unfinished task plays only if it allows playing while downloading. After most actions, the
 * task's row is rebound in place if it is on screen.
 */
package com.lanreza.eletube.download;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lanreza.eletube.R;
import com.lanreza.eletube.media.player.PlayerLauncher;
import com.lanreza.eletube.share.VitamioHelper;

import java.io.File;

final class TaskButtonListener implements ItemClickListener {
    final DownloadFragment fragment;

    TaskButtonListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    public final void onItemButtonClick(View clickedView, VideoTask task) {
        if (clickedView.getId() == R.id.btnVideoDownload) {
            // Downloading or pending tasks are paused; every other status falls through to a
            // retry.
            if ((task.status == TaskStatus.DOWNLOADING)
                    || (task.status == TaskStatus.PENDING))
                this.fragment.taskManager.pauseTask(task);
            else if (task.status == TaskStatus.FAILURE) {
                // A null or empty page URL skips the file-change check and retries directly.
                if ((task.video.getPageUrl() != null)
                        && (!task.video.getPageUrl().equals(""))) {
                    if (task.video.isFileChange()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
                        builder.setTitle("Prompt");
                        builder
                                .setMessage("The download File has change， we will Re-download it.");
                        builder.setCancelable(false);
                        // Yes sits on the negative button and Cancel on the positive one; Yes
                        // leads to RedownloadClickListener.
                        builder.setNegativeButton("Yes",
                                new RedownloadClickListener(this.fragment, task));
                        builder.setPositiveButton("Cancel", new DismissClickListener(this.fragment));
                        builder.create().show();
                        // Returns before the rebind below; RedownloadClickListener rebinds the
                        // row once the user confirms.
                        return;
                    } else
                        this.fragment.taskManager.retryTask(task, false);
                } else
                    this.fragment.taskManager.retryTask(task, false);
            } else
                this.fragment.taskManager.retryTask(task, false);
            // Rebinds the row to show the new status; findViewById uses the task index as the row
            // id and returns null for rows that are off screen.
            View itemView = this.fragment.listView.findViewById(task.index);
            if (itemView != null)
                this.fragment.adapter.bindView(task, itemView);
        } else if (clickedView.getId() == R.id.btn_download_play) {
            if (task.status == TaskStatus.DONE) {
                if (task.video.isSO()) {
                    // Only a plugin task with this exact title is acted on; other tasks of this
                    // kind do nothing.
                    if (task.video.getTitle().equals("Video player plugin")) {
                        // Installs from the downloaded task when the plugin is not yet
                        // initialized; otherwise it just reports that the plugin is installed.
                        if (!VitamioHelper.isInitialized(this.fragment.activity)) {
                            VitamioHelper.installFromTask(task);
                        } else {
                            Toast.makeText(this.fragment.activity, "Video player plugin installed!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (task.video.isM3U8()) {
                    PlayerLauncher.showPlayOptions(this.fragment.activity, task);
                    View itemView = this.fragment.listView.findViewById(task.index);
                    if (itemView != null)
                        this.fragment.adapter.bindView(task, itemView);
                    this.fragment.taskManager.startTask(task);
                } else {
                    if (task.video.isAPK()) {
                        // errorCode is reset before the file check, so it stays cleared even when
                        // the file is missing.
                        task.errorCode = 0;
                        try {
                            File file = new File(task.filePath);
                            if (!file.exists()) {
                                Toast.makeText(this.fragment.activity, "The file has been deleted",
                                        Toast.LENGTH_SHORT).show();
                                // A missing file returns early, skipping the rebind and startTask
                                // below.
                                return;
                            }
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent
                                    .setDataAndType(Uri.parse(new StringBuilder("file://")
                                                    .append(file.toString()).toString()),
                                            "application/vnd.android.package-archive");
                            this.fragment.activity.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        PlayerLauncher.getInstance().playTask(this.fragment.activity, task);

                    // The APK and ordinary playback paths both end by rebinding the row and
                    // calling startTask on the task.
                    View itemView = this.fragment.listView.findViewById(task.index);
                    if (itemView != null)
                        this.fragment.adapter.bindView(task, itemView);
                    this.fragment.taskManager.startTask(task);
                }
            } else // download not finish
                if (task.video.isCanDownloadPlay()) {
                    PlayerLauncher.getInstance().playLocalFile(this.fragment.activity,
                            task);
                }
        }
    }
}
