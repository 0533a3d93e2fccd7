/*
 * Negative-button handler of the no-space alert. It only closes the alert and logs the later
 * choice; no callback runs, so the pending download does not proceed.
 */
package com.lanreza.eletube.share;

import android.content.DialogInterface;

import com.lanreza.eletube.Analytics;

final class LaterClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        Analytics.getInstance().log("sdcard_full1", "result", "later");
    }
}
