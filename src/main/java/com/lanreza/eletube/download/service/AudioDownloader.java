/*
 * Fetches a task's separate audio stream into a side file beside the video, using the inherited
 * FileDownloader transfer on its own thread. downloadOnce must be called first. It returns false
 * when the ".audio" file already exists. Otherwise it points the transfer at a ".audio.vm" path.
 * Success or failure ends with a report to onSegmentFinished with null.
 */
package com.lanreza.eletube.download.service;

import java.io.File;

final class AudioDownloader extends FileDownloader implements Runnable {
	final DownloadJob downloader;
	
	AudioDownloader(DownloadJob downloader) {
		super();
		this.downloader = downloader;
	}
	
	@Override
	final void onComplete() {
		this.downloader.log("Down Audio done");
		this.targetFile.renameTo(new File(this.downloader.task.filePath + ".audio"));
		// Cleared before reporting, because onSegmentFinished only finishes the task while
		// audioDownloader is null.
		this.downloader.audioDownloader = null;
		this.downloader.onSegmentFinished(null);
	}
	
	@Override
	final void onFailed() {
		if(!this.downloader.stopped) {
			int code = this.responseCode;
			this.aborted = true;
			this.downloader.task.video.setDowloadLastError("[" + -code + "][" + this.responseCode + "]download error", code);
			this.downloader.audioDownloader = null;
			this.downloader.onSegmentFinished(null);
		}
	}
	
	@Override
	final boolean isCancelled() {
		return this.downloader.stopped;
	}
	
	final boolean downloadOnce() {
		boolean started = true;
		String audioUrl = this.downloader.task.video.getAudioUrl();
		String audioPath = this.downloader.task.filePath + ".audio";
		if(new File(audioPath).exists()) {
			this.downloader.log("Down Audio exists");
			started = false;
		}
		else {
			this.setSource(audioUrl, audioPath + ".vm");
			this.downloader.log("Down Audio[" + audioPath + "]" + audioUrl);
		}

		return started;
	}
	
	@Override
	public final void run() {
		this.download();
	}
}
