package com.lanreza.eletube;

import android.app.Dialog;
import android.view.View;

import com.lanreza.eletube.download.DownloadClient;

final class ExitConfirmListener implements View.OnClickListener {
	final MainActivity mainActivity;
	final boolean hasActiveTask;
	final Dialog dialog;
	
	ExitConfirmListener(MainActivity mainActivity, boolean hasActiveTask, Dialog dialog) {
		this.mainActivity = mainActivity;
		this.hasActiveTask = hasActiveTask;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		// Active downloads pause only when hasActiveTask is set and keep-download is off. An unset
		// keep-download reads as on.
		if (hasActiveTask && !AppConfig.getBoolean(AppConstants.KEEP_DOWNLOAD)) {
			DownloadClient.getInstance().pauseAllActive();
		}
	
		mainActivity.finish();
		dialog.dismiss();
	}
}
