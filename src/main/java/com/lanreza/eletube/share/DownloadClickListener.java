/*
 * Positive-button handler of the no-space alert. It closes the alert, logs that the user chose to
 * download anyway, and then calls the optional ConfirmListener so the download can proceed.
 */
package com.lanreza.eletube.share;

import android.content.DialogInterface;

import com.lanreza.eletube.Analytics;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final ConfirmListener listener;

    DownloadClickListener(ConfirmListener listener){
        this.listener = listener;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        Analytics.getInstance().log("sdcard_full1", "result", "download");
        if(listener!=null){
            listener.onConfirmed();
        }
    }
}
