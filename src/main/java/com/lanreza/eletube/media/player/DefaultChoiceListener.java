package com.lanreza.eletube.media.player;

import android.app.Dialog;
import android.widget.CompoundButton;

import com.lanreza.eletube.AppConfig;

final class DefaultChoiceListener implements CompoundButton.OnCheckedChangeListener {
    final Dialog dialog;

    DefaultChoiceListener(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Any check change stores 1, whether or not the background box is ticked, then closes the
     * dialog.
     */
    @Override
    public final void onCheckedChanged(
            CompoundButton buttonView, boolean isChecked) {
        AppConfig.putInt("M3U8Plyaer", 1);
        dialog.dismiss();
    }
}
