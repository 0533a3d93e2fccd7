/*
 * Resume button of the playTask prompt: it keeps the task's errorCode unchanged, closes the dialog
 * and starts the player.
 */
package com.lanreza.eletube.media.player;

import android.app.Activity;
import android.view.View;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.widgets.ExitDialog;

final class ResumeListener implements View.OnClickListener {
    final PlayerLauncher outer;
    final ExitDialog dialog;
    final Activity activity;
    final VideoTask task;

    ResumeListener(PlayerLauncher outer, ExitDialog dialog, Activity activity, VideoTask task) {
        this.outer = outer;
        this.dialog = dialog;
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        // With the box ticked, stores 2 so later playTask calls start directly without asking.
        if (dialog.isBackgroundChecked()) {
            AppConfig.putInt("playResumeSetting", 2);
        }
        dialog.dismiss();
        this.outer.startPlayer(activity, task);
    }
}
