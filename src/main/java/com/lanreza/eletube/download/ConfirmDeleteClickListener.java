/*
 * Confirm button handler for the delete dialog. It closes the dialog, shows a spinner that cannot
 * be cancelled, then starts a thread that messages a DeleteHandler after a short pause. That
 * handler does the deletion, closes the spinner and leaves edit mode. The checkbox is read once,
 * at click time, and its value goes to the handler.
 */
package com.lanreza.eletube.download;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

final class ConfirmDeleteClickListener implements View.OnClickListener {
    final DownloadFragment fragment;
    final Dialog dialog;
    final CheckBox checkBox;

    ConfirmDeleteClickListener(DownloadFragment fragment, Dialog dialog,
                               CheckBox checkBox) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    public final void onClick(View view) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        ProgressDialog progressDialog = new ProgressDialog(this.fragment.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Deleting the chosen videos. Please wait. ");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The handler is built here, on the click's thread, so its handleMessage runs on that
        // thread's looper and not on the new thread.
        Handler deleteHandler = new DeleteHandler(this.fragment, this.checkBox.isChecked(), progressDialog);
        new Thread(new DelayedMessageRunnable(this.fragment, deleteHandler)).start();
    }
}
