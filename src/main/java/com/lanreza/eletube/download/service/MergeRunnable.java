package com.lanreza.eletube.download.service;

/**
 * Runs mergeAudio off the caller's thread when no segment needs downloading.
 */
final class MergeRunnable implements Runnable {
	final DownloadJob downloader;
	
	MergeRunnable(DownloadJob downloader) {
		super();
		this.downloader = downloader;
	}
	
	@Override
	public final void run() {
		this.downloader.mergeAudio();
	}
}
