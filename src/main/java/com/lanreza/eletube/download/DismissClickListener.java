/*
 * Dialog button handler that only dismisses the dialog; it serves as the cancel choice of the
 * redownload prompt.
 */
package com.lanreza.eletube.download;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final DownloadFragment fragment;

    DismissClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
