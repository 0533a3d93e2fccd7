/*
 * Launches the external player for a playlist task from the choice dialog, then closes the dialog.
 */
package com.lanreza.eletube.media.player;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CompoundButton;

import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.AppConfig;

final class ExternalChoiceListener implements CompoundButton.OnCheckedChangeListener {
    final Activity activity;
    final VideoTask task;
    final Dialog dialog;

    ExternalChoiceListener(Activity activity, VideoTask task, Dialog dialog) {
        this.activity = activity;
        this.task = task;
        this.dialog = dialog;
    }


    public final void onCheckedChanged(
            CompoundButton buttonView, boolean isChecked) {
        // The choice is stored as 2 only when the background box was ticked, and that value makes
        // showPlayOptions skip the dialog later.
        if (PlayerLauncher.backgroundPlay) {
            AppConfig.putInt("M3U8Plyaer", 2);
        }
        PlayerLauncher.playExternal(activity, task);
        dialog.dismiss();
    }
}
