package com.talrizo.funnycartooncollection.utillities;

/**
 * Shared endpoints and key for the YouTube Data API, its thumbnail host and its embed player.
 */
public class ServerUtillities {
	
    public static String apiUrl = "https://www.googleapis.com/youtube/v3/";
    public static String videoThumbUrl = "https://i.ytimg.com/vi/";
    public static String embedUrl = "https://www.youtube.com/embed/";
    public static String apiKey = "YOUR_API_KEY";
}
