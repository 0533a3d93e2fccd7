/*
 * Each timer tick adds one to the share progress bar, stopping at 96 until ShareChromeClient sees
 * the load reach 100.
 */
package com.lanreza.eletube.more;

import java.util.TimerTask;

final class ShareProgressTask extends TimerTask {
	final ShareWebviewActivity activity;
	
	ShareProgressTask(ShareWebviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		int progress = activity.progressBar.getProgress();
		if(progress <= 95) {
			progress++;
			activity.progressBar.setProgress(progress);
		}
	}
}
