package com.lanreza.eletube.share;

import android.content.DialogInterface;

/**
 * Cancel button of the update download dialog: stops FileDownloadThread's loop and closes the dialog.
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;

	DownloadCancelListener(UpdateManager updateManager) {
		super();
		owner = updateManager;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {
		dialoginterface.dismiss();
		owner.cancelled = true;
	}

}
