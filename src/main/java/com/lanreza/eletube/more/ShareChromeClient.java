/*
 * Drives the share screen's progress bar from WebView load progress. It also manages the
 * activity's shared timer, which ShareProgressTask uses to creep the bar forward between reports.
 */
package com.lanreza.eletube.more;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Timer;

final class ShareChromeClient extends WebChromeClient {
	final ShareWebviewActivity activity;
	
	ShareChromeClient(ShareWebviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if(newProgress == 100) {
			// Cancel timer
			if(activity.timer != null) {
				activity.timer.cancel();
				activity.timer = null;
			}
			// Reset progress bar
			activity.progressBar.setProgress(0);
			activity.progressBar.setVisibility(View.GONE);
		} else {
			activity.progressBar.setVisibility(View.VISIBLE);
			
			// Update progress bar
			if(newProgress > activity.progressBar.getProgress()) {
				activity.progressBar.setProgress(newProgress);
			}
			
			// Start timer
			if(activity.timer == null) {
				activity.timer = new Timer();
				activity.timer.schedule(new ShareProgressTask(activity), 200, 300);
			}
		}
		
		super.onProgressChanged(view, newProgress);
	}
}
