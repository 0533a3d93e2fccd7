/*
 * Handles the cancel button of the storage-full dialog. It closes the dialog, logs the choice and
 * lets the caller go on, leaving the saved download path unchanged; a null dialog or listener just
 * skips that step.
 */
package com.lanreza.eletube.share;

import android.app.Dialog;
import android.view.View;

import com.lanreza.eletube.Analytics;

final class ContinueClickListener implements View.OnClickListener {
    final Dialog dialog;
    final ConfirmListener listener;

    ContinueClickListener(Dialog dialog, ConfirmListener listener){
        this.dialog = dialog;
        this.listener = listener;
    }
    @Override
    public final void onClick(View view) {
        if(dialog!=null){
            dialog.dismiss();
        }
        Analytics.getInstance().log("sdcard_full2", "result", "continue");
        if(listener!=null){
            listener.onConfirmed();
        }
    }
}
