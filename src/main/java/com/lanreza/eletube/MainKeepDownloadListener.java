/*
 * Stores the keep-download switch as "yes" or "no"; the key is persisted, and ExitConfirmListener
 * reads it when the user exits.
 */
package com.lanreza.eletube;

import android.widget.CompoundButton;

final class MainKeepDownloadListener implements CompoundButton.OnCheckedChangeListener {
	final MainActivity mainActivity;
	
	MainKeepDownloadListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		AppConfig.putBoolean(AppConstants.KEEP_DOWNLOAD, isChecked);
	}
}
