/*
 * Refreshes the main screen's download badge from the active-task count of the download client.
 */
package com.lanreza.eletube;

import android.view.View;

import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.download.Refreshable;

final class MainTaskCountListener implements Refreshable {
	final MainActivity mainActivity;
	
	MainTaskCountListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/**
	 * Three active tasks show "3" and make the badge visible; zero hides it. A null task list
	 * leaves the badge unchanged, and exceptions are printed.
	 */
	@Override
	public final void onRefresh() {
		try {
			if (DownloadClient.getInstance().activeTasks != null) {
				int count = DownloadClient.getInstance().activeTasks.size();
	
				if (count > 0) {
					mainActivity.downloadCountView.setText(String.valueOf(count));
					mainActivity.downloadCountView.setVisibility(View.VISIBLE);
				} else {
					mainActivity.downloadCountView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
