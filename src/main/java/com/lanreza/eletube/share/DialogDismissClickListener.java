package com.lanreza.eletube.share;

import android.view.View;

import com.lanreza.eletube.widgets.ConfirmDialog;

/**
 * Click listener that dismisses its ConfirmDialog. Unlike DismissDialogClickListener, it checks
 * neither for null nor whether the dialog is showing.
 */
final class DialogDismissClickListener implements View.OnClickListener {
    final ShareHelper host;
    final ConfirmDialog dialog;

    DialogDismissClickListener(ShareHelper host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
