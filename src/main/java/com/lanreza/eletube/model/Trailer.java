/*
 * Serializable record for one trailer: its id and title, poster strings, duration, genre, release
 * date, view, like and dislike counts kept as strings, status, and the id and title of a related
 * movie. Two constructors fill a short or a full set of fields. Getters and setters each touch one
 * field, with no checks.
 */
package com.lanreza.eletube.model;

import java.io.Serializable;

public class Trailer  implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String poster;
	private String small_poster;
	private String duration;
	private String genre;
	private String release_date;
	/**
	 * The counts are strings, so any sorting or arithmetic needs parsing by the caller.
	 */
	private String view_count;
	private String like;
	private String dislike;
	private String status;
	/**
	 * movie_id and movie_title are set only by the full constructor or their setters.
	 */
	private String movie_id;
	private String movie_title;
	/**
	 * Short form: small_poster, genre, release_date, movie_id and movie_title stay null. Note that
	 * duration comes before poster in the argument order.
	 */
	public Trailer(String id, String title, String duration, String poster,
			String view_count, String like, String dislike, String status) {
		super();
		this.id = id;
		this.title = title;
		this.duration = duration;
		this.poster = poster;
		this.view_count = view_count;
		this.like = like;
		this.dislike = dislike;
		this.status = status;
	}

	/**
	 * Full form: movie_id and movie_title follow title, small_poster follows poster, and every
	 * field is set.
	 */
	public Trailer(String id, String title, String movie_id,
			String movie_title, String duration, String poster,
			String small_poster, String view_count, String like,
			String dislike, String status, String genre, String release_date) {
		super();
		this.id = id;
		this.title = title;
		this.movie_id = movie_id;
		this.movie_title = movie_title;
		this.duration = duration;
		this.poster = poster;
		this.small_poster = small_poster;
		this.view_count = view_count;
		this.like = like;
		this.dislike = dislike;
		this.status = status;
		this.genre = genre;
		this.release_date = release_date;
	}
	/**
	 * Static accessor returning the fixed serialization id 1; it needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getDislike() {
		return dislike;
	}
	public String getDuration() {
		return duration;
	}
	public String getGenre() {
		return genre;
	}
	public String getId() {
		return id;
	}
	public String getLike() {
		return like;
	}
	public String getMovie_id() {
		return movie_id;
	}
	public String getMovie_title() {
		return movie_title;
	}
	public String getPoster() {
		return poster;
	}
	public String getRelease_date() {
		return release_date;
	}
	public String getSmall_poster() {
		return small_poster;
	}
	public String getStatus() {
		return status;
	}
	public String getTitle() {
		return title;
	}
	public String getView_count() {
		return view_count;
	}
	public void setDislike(String dislike) {
		this.dislike = dislike;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLike(String like) {
		this.like = like;
	}
	public void setMovie_id(String movie_id) {
		this.movie_id = movie_id;
	}
	public void setMovie_title(String movie_title) {
		this.movie_title = movie_title;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}
	public void setSmall_poster(String small_poster) {
		this.small_poster = small_poster;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setView_count(String view_count) {
		this.view_count = view_count;
	}
}
