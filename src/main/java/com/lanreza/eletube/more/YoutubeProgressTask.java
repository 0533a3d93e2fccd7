/*
 * Each timer tick adds one to the video screen's progress bar, stopping at 96 until updateProgress
 * cancels the timer at 100.
 */
package com.lanreza.eletube.more;

import java.util.TimerTask;

/**
 * Timer Task for progress bar
 *
 */
final class YoutubeProgressTask extends TimerTask {
	final YoutubeWebviewActivity activity;
	
	YoutubeProgressTask(YoutubeWebviewActivity activity) {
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
