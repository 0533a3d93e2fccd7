/*
 * Serializable holder for a poster record: an id with a full-size and a small poster string. The
 * constructor sets all three at once, and setters change them one at a time.
 */
package com.lanreza.eletube.model;

import java.io.Serializable;

public class PremierePoster implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String poster;
	private String small_poster;
	
	public PremierePoster(String id, String poster,
			String small_poster) {
		super();
		this.id = id;
		this.poster = poster;
		this.small_poster = small_poster;
	}
	public String getId() {
		return id;
	}
	public String getPoster() {
		return poster;
	}
	public String getSmall_poster() {
		return small_poster;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public void setSmall_poster(String small_poster) {
		this.small_poster = small_poster;
	}
}
