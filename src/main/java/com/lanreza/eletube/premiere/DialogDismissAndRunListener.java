/*
 * Click handler that closes the given dialog and then starts the detail activity's storage check
 * and download.
 */
package com.lanreza.eletube.premiere;

import android.app.Dialog;
import android.view.View;

final class DialogDismissAndRunListener implements View.OnClickListener {
	final PremiereDetailActivity activity;
	final Dialog dialog;

	DialogDismissAndRunListener(PremiereDetailActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// A null or already closed dialog is skipped, but the download step still runs.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		activity.checkSdcardAndDownload();
	}
}
