package com.lanreza.eletube.share;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that dismisses its dialog only when the dialog is non-null and showing, so an
 * absent or closed dialog is ignored.
 */
final class DismissDialogClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
