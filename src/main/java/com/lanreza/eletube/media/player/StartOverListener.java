/*
 * Start Over button of the playTask prompt: it resets the task to errorCode -1, closes the dialog
 * and starts the player.
 */
package com.lanreza.eletube.media.player;

import android.app.Activity;
import android.view.View;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.widgets.ExitDialog;

final class StartOverListener implements View.OnClickListener {
    final PlayerLauncher outer;
    final ExitDialog dialog;
    final VideoTask task;
    final Activity activity;

    StartOverListener(PlayerLauncher outer, ExitDialog dialog, VideoTask task, Activity activity) {
        this.outer = outer;
        this.dialog = dialog;
        this.task = task;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With the box ticked, stores 1 so later playTask calls always start over without asking.
        if (dialog.isBackgroundChecked()) {
            AppConfig.putInt("playResumeSetting", 1);
        }
        // Set before startPlayer so the player receives the reset task.
        task.errorCode = -1;
        dialog.dismiss();
        outer.startPlayer(activity, task);
    }
}
