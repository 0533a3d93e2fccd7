/*
 * Transparent-styled exit dialog: the back key dismisses it and consumes the event, and every
 * other key gets the default Dialog handling.
 */
package com.lanreza.eletube;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

final class MainExitDialog extends Dialog {
	final MainActivity mainActivity;
	
	MainExitDialog(MainActivity mainActivity, Context context) {
		super(context, R.style.DialogTransparentStyle);
		this.mainActivity = mainActivity;
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
