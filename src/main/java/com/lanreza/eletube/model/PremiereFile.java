package com.lanreza.eletube.model;

/**
 * One downloadable file of a premiere (an entry of the detail reply's "files" array): the file
 * to download and the file to play, each with its size.
 */
public class PremiereFile {
	private String title;
	private long filesize;
	private String url;
	private String play_url;
	private long play_filesize;

	public PremiereFile(String title, long filesize, String url, String play_url, long play_filesize) {
		this.title = title;
		this.filesize = filesize;
		this.url = url;
		this.play_url = play_url;
		this.play_filesize = play_filesize;
	}

	public String getTitle() {
		return title;
	}

	public long getSize() {
		return filesize;
	}

	public String getUrl() {
		return url;
	}

	public String getPlay_url() {
		return play_url;
	}
}
