/*
 * Calls YoutubeSearch.callWebService directly, without Robolectric: once against the local server
 * and once against a port with no listener. A failed call leaves a message in the public Error
 * field and returns an empty page rather than throwing.
 */
package com.talrizo.funnycartooncollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrizo.funnycartooncollection.model.VideoList;
import com.talrizo.funnycartooncollection.webservice.YoutubeSearch;

import org.junit.Test;

import java.net.ServerSocket;

import youtube.YoutubeStandIn;

public class YoutubeSearchTest {

	@Test
	public void parsesLastPage() throws Exception {
		YoutubeStandIn youtube = new YoutubeStandIn(0);
		YoutubeSearch search = new YoutubeSearch();
		// pageToken 20 with maxResults 20 asks for matches 20 to 24 of 25. That gives five items
		// starting at fcc21, with no next token.
		VideoList page = search.callWebService(youtube.url() + "youtube/v3/search?part=snippet"
				+ "&q=funny+cartoon+collection&key=k&maxResults=20&pageToken=20").get(0);
		youtube.stop();
		assertNull(search.Error);
		// A missing token parses as an empty string, unlike the null left after a failed call.
		assertEquals("", page.getNextPageToken());
		assertEquals("25", page.getTotalResults());
		assertEquals(5, page.getVideoList().size());
		assertEquals("fcc21", page.getVideoList().get(0).getVideoId());
		assertEquals("Funny Cartoon Collection 21", page.getVideoList().get(0).getVideoTitle());
	}

	@Test
	public void reportsConnectionProblemWhenNothingListens() throws Exception {
		// Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		YoutubeSearch search = new YoutubeSearch();
		VideoList page = search.callWebService("http://127.0.0.1:" + socket.getLocalPort()
				+ "/youtube/v3/search?q=x").get(0);
		assertEquals("Error: Internet connection problem.", search.Error);
		assertNull(page.getNextPageToken());
		assertEquals(0, page.getVideoList().size());
	}
}
