/*
 * Dialog button handler that closes the dialog and then has the owning UpdateManager run
 * downloadAppSilent.
 */
package com.lanreza.eletube.share;

import android.content.DialogInterface;

final class UpdateRetryListener implements DialogInterface.OnClickListener {
	final UpdateManager owner;

	UpdateRetryListener(UpdateManager updateManager) {
		super();
		owner = updateManager;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {
		dialoginterface.dismiss();
		owner.downloadAppSilent();
	}

}
