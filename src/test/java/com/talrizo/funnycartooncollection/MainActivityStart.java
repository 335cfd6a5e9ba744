/*
 * Points ServerUtillities' static API and thumbnail URLs at a local server on a free port, builds
 * MainActivity through Robolectric, then polls until the list has rows. Titles come from fresh
 * adapter rows, so rows that are off screen are printed too.
 */
package com.talrizo.funnycartooncollection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.funnycartooncollection.utillities.ServerUtillities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import youtube.YoutubeStandIn;

/**
 * The app's start, not a test: launches MainActivity against the YouTube stand-in, with
 * Robolectric as the host, and prints the titles of the first page's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {

	@Test
	public void start() throws Exception {
		YoutubeStandIn youtube = new YoutubeStandIn(0);
		ServerUtillities.apiUrl = youtube.url() + "youtube/v3/";
		ServerUtillities.videoThumbUrl = youtube.url() + "vi/";
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView videosLV = (ListView) activity.findViewById(R.id.videoLV);
		// Each round runs 10 ms of main-looper time and sleeps 10 ms of real time so the network
		// thread can finish. After 1000 rounds it gives up without failing, and then nothing is
		// printed.
		for (int i = 0; i < 1000 && videosLV.getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		for (int i = 0; i < videosLV.getCount(); i++) {
			View row = videosLV.getAdapter().getView(i, null, videosLV);
			System.out.println(((TextView) row.findViewById(R.id.videoTitle)).getText());
		}
		youtube.stop();
	}
}
