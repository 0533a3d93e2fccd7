/*
 * Click handler that only dismisses the confirm dialog it was built with and leaves every setting
 * as it is.
 */
package com.lanreza.eletube.share;

import android.view.View;

import com.lanreza.eletube.widgets.ConfirmDialog;

final class CloseDialogListener implements View.OnClickListener {

	final ConfirmDialog dialog;

	CloseDialogListener(ConfirmDialog dlg) {
		dialog = dlg;
	}

	public final void onClick(View view) {
		// close
		dialog.dismiss();
	}
}
