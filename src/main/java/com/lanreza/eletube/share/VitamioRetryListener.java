/*
 * "Download" button of the play-error prompt. It closes the dialog, starts
 * VitamioHelper.downloadPlugin and logs the click with type "1080p".
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.view.View;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.widgets.ConfirmDialog;

final class VitamioRetryListener implements View.OnClickListener {

	final ConfirmDialog dialog;
	final Activity activity;

	VitamioRetryListener(ConfirmDialog dlg, Activity activity) {
		dialog = dlg;
		this.activity = activity;
	}

	public final void onClick(View view) {
		dialog.dismiss();
		VitamioHelper.downloadPlugin(activity);
		Analytics.getInstance().log("vitamio_click", "type", "1080p");
	}

}
