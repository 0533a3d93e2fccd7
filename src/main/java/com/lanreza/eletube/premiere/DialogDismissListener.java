/*
 * Click handler that only closes the given dialog, skipping it when it is null or no longer
 * showing.
 */
package com.lanreza.eletube.premiere;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
	final PremiereDetailActivity activity;
	final Dialog dialog;

	DialogDismissListener(PremiereDetailActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
