/*
 * Carries one premiere item: title, release date, view count, rating, days left, status, posters
 * in three sizes, descriptive text, share fields and a list of files. Three constructors fill
 * different subsets of the fields, and anything a constructor does not take stays null or zero
 * until a setter fills it. Every getter and setter reads or writes exactly one field directly,
 * with no checks or conversion, so any validation is up to the callers.
 */
package com.lanreza.eletube.model;

import java.util.List;

public class Premiere {
	private String id;
	private String title;
	private String release_date;
	private String view_num;
	/**
	 * rate is a float score, while rate_num is a separate int count; no code here ties the two
	 * together.
	 */
	private float rate;
	private int day_left;
	private String status;
	private String poster;
	private String small_poster;
	private String middle_poster;
	
	/**
	 * Only the first and the full constructors set rate_num; the short constructor leaves it 0.
	 */
	private int rate_num;
	private String language;
	private String duration;
	/**
	 * time is an int kept apart from the duration text, and only the full constructor or setTime
	 * sets it.
	 */
	private int time;
	private String genre;
	private String desc;
	private String actor;
	private String director;
	
	/**
	 * shareit, xender and bluetooth are plain strings set only by the full constructor or their
	 * setters.
	 */
	private String shareit;
	private String xender;
	private String bluetooth;
	/**
	 * A raw List held by reference, so changes made by the caller after construction or setFiles
	 * show through here.
	 */
	private List files;
	
	/**
	 * Detail form: it sets the descriptive fields but leaves poster, middle_poster, time, the
	 * share fields and files unset. Note that small_poster comes after status in the argument
	 * order.
	 */
	public Premiere(String id, String title, String release_date,
			String view_num, float rate, int day_left, String status,
			String small_poster, int rate_num, String language, String duration,
			String genre, String desc, String actor, String director) {
		this.id = id;
		this.title = title;
		this.release_date = release_date;
		this.view_num = view_num;
		this.rate = rate;
		this.day_left = day_left;
		this.status = status;
		this.small_poster = small_poster;
		this.rate_num = rate_num;
		this.language = language;
		this.duration = duration;
		this.genre = genre;
		this.desc = desc;
		this.actor = actor;
		this.director = director;
	}

	/**
	 * Short form: it sets only id, title, poster, release date, view count, rate, days left and
	 * status. Every other field stays null or zero.
	 */
	public Premiere(String id, String title, String poster,
			String release_date, String view_num, float rate, int day_left,
			String status) {
		super();
		this.id = id;
		this.title = title;
		this.poster = poster;
		this.release_date = release_date;
		this.view_num = view_num;
		this.rate = rate;
		this.day_left = day_left;
		this.status = status;
	}

	/**
	 * Full form that sets every field. poster comes third, and middle_poster comes before
	 * small_poster, unlike the field order, so callers must match this argument order exactly.
	 */
	public Premiere(String id, String title, String poster,
			String release_date, String view_num, float rate, int day_left,
			String status, String middle_poster, String small_poster, int rate_num,
			String language, String duration, int time, String genre, String desc,
			String actor, String director, String shareit, String xender,
			String bluetooth, List files) {
		this.id = id;
		this.title = title;
		this.poster = poster;
		this.release_date = release_date;
		this.view_num = view_num;
		this.rate = rate;
		this.day_left = day_left;
		this.status = status;
		this.middle_poster = middle_poster;
		this.small_poster = small_poster;
		this.rate_num = rate_num;
		this.language = language;
		this.duration = duration;
		this.time = time;
		this.genre = genre;
		this.desc = desc;
		this.actor = actor;
		this.director = director;
		this.shareit = shareit;
		this.xender = xender;
		this.bluetooth = bluetooth;
		this.files = files;
	}
	
	public String getActor() {
		return actor;
	}
	public String getBluetooth() {
		return bluetooth;
	}
	public int getDay_left() {
		return day_left;
	}
	public String getDesc() {
		return desc;
	}
	public String getDirector() {
		return director;
	}
	public String getDuration() {
		return duration;
	}
	/**
	 * Returns the raw list typed as List<PremiereFile> without a check, so its elements must
	 * really be PremiereFile, or a ClassCastException arises where an element is read.
	 */
	public List<PremiereFile> getFiles() {
		return files;
	}
	public String getGenre() {
		return genre;
	}
	public String getId() {
		return id;
	}
	public String getLanguage() {
		return language;
	}
	public String getMiddle_poster() {
		return middle_poster;
	}
	public String getPoster() {
		return poster;
	}
	public float getRate() {
		return rate;
	}
	public int getRate_num() {
		return rate_num;
	}
	public String getRelease_date() {
		return release_date;
	}
	public String getShareit() {
		return shareit;
	}
	public String getSmall_poster() {
		return small_poster;
	}
	public String getStatus() {
		return status;
	}
	public int getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public String getView_num() {
		return view_num;
	}
	public String getXender() {
		return xender;
	}
	public void setActor(String actor) {
		this.actor = actor;
	}
	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}
	public void setDay_left(int day_left) {
		this.day_left = day_left;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	/**
	 * Accepts a raw List of any element type and stores the same reference, not a copy.
	 */
	public void setFiles(List files) {
		this.files = files;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setMiddle_poster(String middle_poster) {
		this.middle_poster = middle_poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
	public void setRate_num(int rate_num) {
		this.rate_num = rate_num;
	}
	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}
	public void setShareit(String shareit) {
		this.shareit = shareit;
	}
	public void setSmall_poster(String small_poster) {
		this.small_poster = small_poster;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setView_num(String view_num) {
		this.view_num = view_num;
	}
	public void setXender(String xender) {
		this.xender = xender;
	}
}
