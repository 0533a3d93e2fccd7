/*
 * Dialog in DialogMessageStyle that the back key dismisses directly.
 */
package com.lanreza.eletube.media.player;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.lanreza.eletube.R;

final class FullscreenDialog extends Dialog {

    FullscreenDialog(Context context) {
        super(context, R.style.DialogMessageStyle);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dismissing here closes the dialog even when setCancelable(false) is in force, as in
        // showPlayOptions; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
