/*
 * Click handler that closes the dialog given to its constructor; the click does nothing else.
 */
package com.lanreza.eletube;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	final MainActivity mainActivity;
	final Dialog dialog;
	
	DismissDialogListener(MainActivity mainActivity, Dialog dialog) {
		this.mainActivity = mainActivity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
