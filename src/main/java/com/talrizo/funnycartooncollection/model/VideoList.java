package com.talrizo.funnycartooncollection.model;

import java.util.ArrayList;

/**
 * One page of search results: the videos plus the token for requesting the next page.
 */
public class VideoList {
	
    private String nextPageToken;
    /**
     * Holds the response's pageInfo.totalResults as a string. This is a result count, not a page
     * count.
     */
    private String totalPages;
    private ArrayList<Video> videoList;

    
    public String getNextPageToken() {
        return this.nextPageToken;
    }
    public String getTotalPages() {
        return this.totalPages;
    }
    public void setTotalPages(String TotalPages) {
        this.totalPages = TotalPages;
    }
    public void setNextPageToken(String NextPageToken) {
        this.nextPageToken = NextPageToken;
    }

    public ArrayList<Video> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<Video> videoList) {
        this.videoList = videoList;
    }
}
