/*
 * Serializable record for one video entry: id, title, duration, URL, default and big picture
 * strings, genre, view count, publish and create times, hot, and like and dislike counts. Every
 * field is a String. The single constructor fills them all at once, and setters change them one at
 * a time without conversion or checks.
 */
package com.lanreza.eletube.model;

import java.io.Serializable;

public class Video implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String duration;
	private String url;
	private String picture_default;
	private String picture_big;
	private String genre;
	/**
	 * view_count, like and dislike stay strings, so sorting or summing them needs parsing by the
	 * caller.
	 */
	private String view_count;
	/**
	 * publish_time and create_time are kept as raw text, with no parsing into a date type.
	 */
	private String publish_time;
	private String create_time;
	private String hot;
	private String like;
	private String dislike;
		
	/**
	 * The arguments map one-to-one onto the fields in declaration order, and nulls are stored as
	 * given.
	 */
	public Video(String id, String title, String duration, String url,
			String picture_default, String picture_big, String genre,
			String view_count, String publish_time, String create_time,
			String hot, String like, String dislike) {
		super();
		this.id = id;
		this.title = title;
		this.duration = duration;
		this.url = url;
		this.picture_default = picture_default;
		this.picture_big = picture_big;
		this.genre = genre;
		this.view_count = view_count;
		this.publish_time = publish_time;
		this.create_time = create_time;
		this.hot = hot;
		this.like = like;
		this.dislike = dislike;
	}
	public String getCreate_time() {
		return create_time;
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
	public String getHot() {
		return hot;
	}
	public String getId() {
		return id;
	}
	public String getLike() {
		return like;
	}
	public String getPicture_big() {
		return picture_big;
	}
	public String getPicture_default() {
		return picture_default;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public String getView_count() {
		return view_count;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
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
	public void setHot(String hot) {
		this.hot = hot;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLike(String like) {
		this.like = like;
	}
	public void setPicture_big(String picture_big) {
		this.picture_big = picture_big;
	}
	public void setPicture_default(String picture_default) {
		this.picture_default = picture_default;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setView_count(String view_count) {
		this.view_count = view_count;
	}
	
}
