/*
 * Fetches a URL with an Apache HttpClient and reads the body line by line into one string. It then
 * parses that string as a YouTube search response into one VideoList. Failures are not thrown for
 * network or JSON errors; they set the public Error string, which callers read after the call
 * returns. Parsing runs only when Error is still null, so the fetch must succeed first.
 */
package com.talrizo.funnycartooncollection.webservice;

import android.util.Log;

import com.talrizo.funnycartooncollection.model.Video;
import com.talrizo.funnycartooncollection.model.VideoList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeSearch {
	
	/**
	 * One client per instance, reused by every call on that instance.
	 */
	private final HttpClient httpClient = new DefaultHttpClient();
	
	/**
	 * Raw response text, written by the fetch step and read by the parse step of the same call.
	 */
	private String Content;
	public String Error = null;

	private ArrayList<VideoList> videosResultList;
	
	public ArrayList<VideoList> callWebService(String url){
        
		videosResultList = new ArrayList<VideoList>();
    	BufferedReader bufferedReader = null;		
		try{
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
		
			if( httpEntity != null ){			
				InputStream inputStream = httpEntity.getContent();				
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder stringBuilder = new StringBuilder();				
				String ligneLue = bufferedReader.readLine();
				
				while( ligneLue != null ){
					// Newlines are whitespace to the JSON parser, so the added " \n" does not
					// change the parsed result.
					stringBuilder.append( ligneLue + " \n" );
					ligneLue = bufferedReader.readLine();
				}				
				Content = stringBuilder.toString();				
			}		
		}
		catch(IOException e){
			// IOException covers connection and read failures; any other exception is logged and
			// gets the generic message.
			Error = "Error: Internet connection problem.";
		}
		catch(Exception e){
			Log.e("Error: ", e.toString());
			Error = "Error occured, please try again later.";		
		}
		finally{
			try{
				// bufferedReader stays null when execute fails or the entity is null; the empty
				// catch absorbs the exception that close then raises.
				bufferedReader.close();			
			}
			catch(Exception e){}
		}
		
		VideoList videoComObj = new VideoList();
		ArrayList<Video> vidItemsList = new ArrayList<Video>();

		if(Error == null){
			JSONObject MainNode;			
	        try {
	        	
	            MainNode = new JSONObject(Content);
	            // optString gives an empty string when the key is missing, such as on a last page.
	            videoComObj.setNextPageToken(MainNode.optString("nextPageToken"));
	            
	            // pageInfo is required: getJSONObject throws JSONException when it is absent,
	            // which sets Error and skips all items.
	            JSONObject totalResultObj = MainNode.getJSONObject("pageInfo");
	            videoComObj.setTotalResults(totalResultObj.optString("totalResults"));
	            
	            JSONArray itemsMainNode = MainNode.optJSONArray("items");
	            int lengthJsonArr = itemsMainNode.length();
	            
	            for( int i=0; i < lengthJsonArr; i++ ) {	            	

	            	// Each item needs "id" and "snippet" objects. A missing one throws
	            	// JSONException, which stops the loop and sets Error.
	            	JSONObject itemsChildNode = itemsMainNode.getJSONObject(i);
	            	JSONObject idObj = itemsChildNode.getJSONObject("id");
	            	
	            	Video videoObj = new Video();	        
	            	// Items whose id object has no videoId get an empty string as their id.
	            	videoObj.setVideoId(idObj.optString("videoId"));

	            	JSONObject snippetNode = itemsChildNode.getJSONObject("snippet");
	            	videoObj.setVideoTitle(snippetNode.optString("title"));
	            	videoObj.setVideoDescription(snippetNode.optString("description"));
	         
	            	vidItemsList.add(videoObj);            	
		        }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            Error = "Error occured, please try again later.";
	        }
		}
		
    	// The list is attached even if parsing stopped early, so it may be empty or partial; Error
    	// is set then.
    	videoComObj.setVideoList(vidItemsList);
    	// When the method returns, the result list holds exactly one VideoList, whether or not
    	// parsing succeeded.
    	videosResultList.add(videoComObj);
        return videosResultList;
    }
}
