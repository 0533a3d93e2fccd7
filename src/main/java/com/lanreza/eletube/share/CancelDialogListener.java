/*
 * Click handler for a confirm dialog's cancel button: it stores 0 under the "vitamio" int setting
 * and then closes the dialog.
 */
package com.lanreza.eletube.share;

import android.view.View;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.widgets.ConfirmDialog;

final class CancelDialogListener implements View.OnClickListener {

	final ConfirmDialog dialog;

	CancelDialogListener(ConfirmDialog dlg) {
		dialog = dlg;
	}

	public final void onClick(View view) {
		// cancel
		AppConfig.putInt("vitamio", 0);
		dialog.dismiss();
	}
}
