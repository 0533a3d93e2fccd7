/*
 * "Download" button of the plugin prompt. It logs the click with type "player", starts
 * VitamioHelper.downloadPlugin for the stored activity, then closes the dialog.
 */
package com.lanreza.eletube.share;

import android.app.Activity;
import android.view.View;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.widgets.ConfirmDialog;

final class VitamioDownloadListener implements View.OnClickListener {

	final ConfirmDialog dialog;
	final Activity activity;

	VitamioDownloadListener(Activity activity, ConfirmDialog dlg) {
		this.activity = activity;
		dialog = dlg;
	}

	public final void onClick(View view) {
		Analytics.getInstance().log("vitamio_click", "type", "player");
		VitamioHelper.downloadPlugin(activity);
		dialog.dismiss();
	}

}
