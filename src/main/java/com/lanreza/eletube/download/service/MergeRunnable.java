package com.lanreza.eletube.download.service;

/**
 * Reports, off the caller's thread, that no segment needs downloading: the job then merges and
 * finishes once the audio and caption downloads are done, as after a last segment.
 */
final class MergeRunnable implements Runnable {
	final DownloadJob downloader;
	
	MergeRunnable(DownloadJob downloader) {
		super();
		this.downloader = downloader;
	}
	
	@Override
	public final void run() {
		this.downloader.onSegmentFinished(null);
	}
}
