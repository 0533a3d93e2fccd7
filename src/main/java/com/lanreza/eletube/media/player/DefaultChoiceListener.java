package com.lanreza.eletube.media.player;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CompoundButton;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.download.VideoTask;

final class DefaultChoiceListener implements CompoundButton.OnCheckedChangeListener {
    final Activity activity;
    final VideoTask task;
    final Dialog dialog;

    DefaultChoiceListener(Activity activity, VideoTask task, Dialog dialog) {
        this.activity = activity;
        this.task = task;
        this.dialog = dialog;
    }

    /**
     * Any check change stores 1, whether or not the background box is ticked, plays the playlist
     * in the internal player through the local server, then closes the dialog.
     */
    @Override
    public final void onCheckedChanged(
            CompoundButton buttonView, boolean isChecked) {
        AppConfig.putInt("M3U8Plyaer", 1);
        PlayerLauncher.playInternal(activity, task);
        dialog.dismiss();
    }
}
