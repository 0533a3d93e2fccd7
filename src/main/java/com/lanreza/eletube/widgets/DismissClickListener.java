/*
 * Default Cancel-button handler set by ExitDialog. It only dismisses the owner's dialog, and stays
 * in place until setCancelButton replaces it.
 */
package com.lanreza.eletube.widgets;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final ExitDialog owner;

    DismissClickListener(ExitDialog exitDialog) {
        this.owner = exitDialog;
    }

    public final void onClick(View v){
        owner.dialog.dismiss();
    }
}
