package com.lanreza.eletube;

import android.app.Dialog;
import android.view.View;

import com.lanreza.eletube.download.DownloadClient;

final class ExitConfirmListener implements View.OnClickListener {
	final MainActivity mainActivity;
	final boolean bool;
	final Dialog dialog;
	
	ExitConfirmListener(MainActivity mainActivity, boolean bool, Dialog dialog) {
		this.mainActivity = mainActivity;
		this.bool = bool;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		// Active downloads pause only when bool is set and keep-download is off. An unset
		// keep-download reads as on.
		if (bool && !AppConfig.getBoolean(AppConstants.KEEP_DOWNLOAD)) {
			DownloadClient.getInstance().pauseAllActive();
		}
	
		mainActivity.finish();
		dialog.dismiss();
	}
}
