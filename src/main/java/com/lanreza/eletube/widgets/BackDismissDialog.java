/*
 * A transparent-style Dialog that ExitDialog uses as its window. Pressing the back key dismisses
 * it directly and reports the key as consumed; all other keys go to the default handling.
 */
package com.lanreza.eletube.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.lanreza.eletube.R;

final class BackDismissDialog extends Dialog {
    final ExitDialog owner;

    BackDismissDialog(ExitDialog exitDialog, Context context) {
        super(context, R.style.DialogTransparentStyle);
        this.owner = exitDialog;
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode ,event);
    }
}
