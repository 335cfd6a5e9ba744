/*
 * Each field is filled through its setter and stays null until that setter runs; the id is a value
 * such as fcc21, as the search parsing test shows.
 */
package com.talrizo.funnycartooncollection.model;

/**
 * One search result: the video's id, title and description.
 */
public class Video {

	private String videoId;
	private String videoTitle;
	private String videoDescription;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}
}
