/*
 * Holds one parsed search page: the token for the next page, the total result count as text, and
 * the videos on this page.
 */
package com.talrizo.funnycartooncollection.model;

import java.util.ArrayList;

public class VideoList {
	
    /**
     * Empty rather than null when the response has no nextPageToken, because the parser reads it
     * with optString.
     */
    private String nextPageToken;
    /**
     * Holds the response's pageInfo.totalResults as a string.
     */
    private String totalResults;
    private ArrayList<Video> videoList;

    
    public String getNextPageToken() {
        return this.nextPageToken;
    }
    public String getTotalResults() {
        return this.totalResults;
    }
    public void setTotalResults(String TotalResults) {
        this.totalResults = TotalResults;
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
