/*
 * Calls the activity's downloadVideo when onConfirmed fires. It holds the activity only to make
 * that call.
 */
package com.lanreza.eletube.premiere;

import com.lanreza.eletube.share.ConfirmListener;

/**
 * On confirmation, restarts the video download through downloadVideo.
 */
final class DownloadConfirmListener implements ConfirmListener {
	final PremiereDetailActivity activity;

	DownloadConfirmListener(PremiereDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConfirmed() {
		activity.downloadVideo();
	}
}
