/*
 * Holds the fields of one list entry as plain strings, set through one of four constructors
 * according to which fields the caller has, then read or changed through getters and setters. Any
 * field a constructor does not take stays null until its setter is called.
 */
package com.lanreza.eletube.model;

public class YVideo {
    private String id;
    private String publishedAt;
    private String title;
    private String image;
    /**
     * Counts are kept as strings, and this class never parses them.
     */
    private String viewCount;
    private String subscriberCount;
    private String itemCount;
    private String duration;
    private String url;
    private String iscc;

    /**
     * Sets itemCount only; url, viewCount, subscriberCount, duration and iscc stay null.
     */
    public YVideo(String id, String publishedAt, String title, String image, String itemCount){
        this.id = id;
        this.publishedAt = publishedAt;
        this.title = title;
        this.image = image;
        this.itemCount = itemCount;
    }

    /**
     * Sets viewCount and subscriberCount but leaves url, itemCount, duration and iscc null.
     */
    public YVideo(String id, String publishedAt, String title, String image, String viewCount, String subscriberCount){
        this.id = id;
        this.publishedAt = publishedAt;
        this.title = title;
        this.image = image;
        this.viewCount = viewCount;
        this.subscriberCount = subscriberCount;
    }


    /**
     * The argument order differs from the shorter constructors: url comes second, before
     * publishedAt.
     */
    public YVideo(String id, String url, String publishedAt, String title, String image, String viewCount, String duration){
        this.id = id;
        this.url = url;
        this.publishedAt = publishedAt;
        this.title = title;
        this.image = image;
        this.viewCount = viewCount;
        this.duration = duration;
    }

    /**
     * Same as the seven-argument form plus iscc, which is stored as a string rather than a
     * boolean.
     */
    public YVideo(String id, String url, String publishedAt, String title, String image, String viewCount, String duration, String iscc){
        this.id = id;
        this.url = url;
        this.publishedAt = publishedAt;
        this.title = title;
        this.image = image;
        this.viewCount = viewCount;
        this.duration = duration;
        this.iscc = iscc;
    }

    public void setId(String id) {
        this.id = id;
    }

	public String getId() {
        return id;
    }

	public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

	public String getPublishedAt() {
        return publishedAt;
    }

    public void setTitle(String title){
	    this.title = title;
    }

	public String getTitle(){
	    return title;
    }

    public void setUrl(String url){
		this.url = url;
	}

	public String getUrl(){
		return url;
	}

    public void setImage(String image){
	    this.image = image;
    }

    public String getImage(){
	    return image;
    }

	public void setIscc(String iscc){
		this.iscc = iscc;
	}

	public String getIscc(){
		return iscc;
	}

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setSubscriberCount(String subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public String getSubscriberCount() {
        return subscriberCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }
}
