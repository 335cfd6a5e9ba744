package com.talrizo.funnycartooncollection;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.talrizo.funnycartooncollection.utillities.ServerUtillities;

/**
 * Plays the video named by the "videoId" extra full screen, in YouTube's embed player page.
 */
public class VideoFullscreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView playerWV = new WebView(this);
		playerWV.getSettings().setJavaScriptEnabled(true);
		setContentView(playerWV);
		playerWV.loadUrl(ServerUtillities.embedUrl
				+ getIntent().getStringExtra("videoId"));
	}
}
