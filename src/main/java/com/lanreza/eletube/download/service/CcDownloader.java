/*
 * Downloads a video's caption tracks one at a time into "<base>.cc.<lc>" files, then merges them
 * into one ".smi" file and deletes the per-language files. Each instance fetches a single missing
 * track. On completion it creates a fresh CcDownloader whose downloadOnce picks the next missing
 * track, so the chain runs until none remain. At that point downloadOnce converts instead of
 * downloading and returns false. The job's ccDownloader field holds the current link and is
 * cleared when the chain ends or fails, and each link reports to onSegmentFinished with null.
 */
package com.lanreza.eletube.download.service;

import com.lanreza.eletube.model.NameValueList;
import com.lanreza.eletube.model.VideoCC;

import java.io.File;
import java.util.Iterator;
import java.util.List;

final class CcDownloader extends FileDownloader implements Runnable {
	final DownloadJob downloader;
	String basePath;
	String smiPath;
	List ccTracks;
	
	CcDownloader(DownloadJob downloader) {
		super();
		this.downloader = downloader;
	}
	
	/**
	 * Returns the first track in list order whose language file is absent, or null when all exist
	 * or the list is empty.
	 */
	private NameValueList findMissingTrack() {
		Iterator iterator = this.ccTracks.iterator();
		while(iterator.hasNext()) {
			NameValueList track = ((NameValueList) iterator.next());
			String language = track.getValue("lc");
			if(!new File(this.basePath + "." + language).exists()) {
				return track;
			}
		}
		
		return null;
	}
	
	private void convertToSmi() {
		int i;
		VideoCC cc = new VideoCC();
		cc.loadFromCCs(this.basePath, this.ccTracks);
		cc.saveToSmi(this.smiPath, this.ccTracks);
		for(i = 0; i < this.ccTracks.size(); ++i) {
			String language = ((NameValueList) this.ccTracks.get(i)).getValue("lc");
			new File(this.basePath + "." + language).delete();
		}
		
	}
	
	@Override
	final void onComplete() {
		if(!this.downloader.stopped) {
			this.downloader.log("Down cc done");
			this.downloader.ccDownloader = new CcDownloader(this.downloader);
			if(this.downloader.ccDownloader.downloadOnce()) {
				new Thread(this.downloader.ccDownloader).start();
				this.downloader.log("Down cc next");
			}
			else {
				this.downloader.ccDownloader = null;
			}

			// The empty file is removed after the next link has already checked it, so that
			// language is fetched again only on a later run.
			if(this.targetFile.length() == 0) {
				this.downloader.log("Down cc length=0");
				this.targetFile.delete();
			}
			
			this.downloader.onSegmentFinished(null);
		}
	}
	
	@Override
	final void onFailed() {
		if(!this.downloader.stopped) {
			this.aborted = true;
			this.downloader.ccDownloader = null;
			this.downloader.onSegmentFinished(null);
		}
	}
	
	@Override
	final boolean isCancelled() {
		return this.downloader.stopped;
	}
	
	final boolean downloadOnce() {
		boolean started = false;
		this.ccTracks = this.downloader.task.video.getCC();
		this.basePath = this.downloader.task.filePath;
		// For example "/x/v.vm" yields the caption base "/x/v.cc" and the output "/x/v.smi".
		if(this.basePath.endsWith(".vm")) {
			this.basePath = this.basePath.substring(0, this.basePath.lastIndexOf("."));
		}

		this.smiPath = this.basePath + ".smi";
		this.basePath = this.basePath + ".cc";
		if(!new File(this.smiPath).exists()) {
			NameValueList track = this.findMissingTrack();
			if(track == null) {
				this.convertToSmi();
				this.downloader.log("Down cc exists");
			}
			else {
				String url = track.getValue("u");
				String language = track.getValue("lc");
				this.setSource(url, this.basePath + "." + language);
				this.downloader.log("Down cc[" + this.basePath + "." + language + "]" + url);
				started = true;
			}
		}

		return started;
	}
	
	@Override
	public final void run() {
		this.download();
	}
}
