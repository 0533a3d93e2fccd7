/*
 * Handles the change button of the storage-full dialog. It closes the dialog, flips the saved
 * download location through StorageUtils.updateDownloadPath, logs the choice, and then lets the
 * caller resume.
 */
package com.lanreza.eletube.share;

import android.app.Dialog;
import android.view.View;

import com.lanreza.eletube.Analytics;

final class ChangeClickListener implements View.OnClickListener {
    final Dialog dialog;
    final ConfirmListener listener;

    ChangeClickListener(Dialog dialog, ConfirmListener listener){
        this.dialog = dialog;
        this.listener = listener;
    }
    @Override
    public final void onClick(View view) {
        if(dialog!=null){
            dialog.dismiss();
        }
        // The path is switched before onConfirmed runs, so the caller's resumed work sees the new
        // location.
        StorageUtils.updateDownloadPath();
        Analytics.getInstance().log("sdcard_full2", "result", "change");
        if(listener!=null){
            listener.onConfirmed();
        }
    }
}
