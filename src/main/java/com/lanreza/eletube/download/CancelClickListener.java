/*
 * Cancel button handler for the delete-confirmation dialog. It only closes the dialog and leaves
 * task marks and selection mode as they were.
 */
package com.lanreza.eletube.download;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final DownloadFragment fragment;
    final Dialog dialog;

    CancelClickListener(DownloadFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
