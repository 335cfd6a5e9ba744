/*
 * Drives MainActivity under Robolectric against a local HTTP server that answers the search and
 * thumbnail requests. The @Before method starts a fresh server for each test and repoints the
 * static ServerUtillities URLs at it, and the @After method stops whichever server the field
 * holds. Network work runs off the main thread, so every check goes through waitFor.
 */
package com.talrizo.funnycartooncollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.android.internal.view.menu.MenuBuilder;
import com.google.ads.AdView;
import com.talrizo.funnycartooncollection.utillities.ServerUtillities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import youtube.YoutubeStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private YoutubeStandIn youtube;
	private MainActivity activity;
	private ListView videosLV;

	@Before
	public void startYoutube() throws Exception {
		youtube = new YoutubeStandIn(0);
		// These URLs are static and outlive a test, so they are set again before every test; this
		// also undoes the videoThumbUrl change made by failedThumbnailShowsLauncherIcon.
		ServerUtillities.apiUrl = youtube.url() + "youtube/v3/";
		ServerUtillities.videoThumbUrl = youtube.url() + "vi/";
	}

	@After
	public void stopYoutube() {
		youtube.stop();
	}

	private void launch(ActivityController<MainActivity> controller) {
		activity = controller.setup().get();
		videosLV = (ListView) activity.findViewById(R.id.videoLV);
	}

	private void launchAndWaitForRows(int rows) throws Exception {
		launch(Robolectric.buildActivity(MainActivity.class));
		waitFor(() -> videosLV.getCount() == rows);
	}

	/**
	 * Runs up to 1000 rounds, each giving the main looper 10 ms of its clock and sleeping 10 ms of
	 * real time, so that network threads progress and the results they post get run. After about
	 * 20 seconds the final assert fails if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Scrolls to the last row until the list holds the given count. */
	private void scrollToEndUntil(int rows) throws Exception {
		waitFor(() -> {
			// Each round selects the current last row, so the list keeps reaching its end as rows
			// arrive, and the test relies on that to request the next page.
			videosLV.setSelection(videosLV.getCount() - 1);
			return videosLV.getCount() == rows;
		});
	}

	/** The last page's empty token ends the list. */
	private void assertScrollingToEndAddsNothing() throws Exception {
		int rows = videosLV.getCount();
		// Twenty rounds of 50 ms looper time and 10 ms real time give any further page request
		// time to land before the count is compared.
		for (int i = 0; i < 20; i++) {
			videosLV.setSelection(rows - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertEquals(rows, videosLV.getCount());
	}

	private String title(int position) {
		// Building a fresh row from the adapter, rather than reading a list child, also works for
		// rows off screen, such as position 21.
		View row = videosLV.getAdapter().getView(position, null, videosLV);
		return ((TextView) row.findViewById(R.id.videoTitle)).getText().toString();
	}

	@Test
	public void launchShowsLoadingThenFirstPage() throws Exception {
		launch(Robolectric.buildActivity(MainActivity.class));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading", shadowOf(loading).getTitle());
		// The first page holds 20 rows. The catalog has 25 matches, so one more page of 5 follows.
		waitFor(() -> videosLV.getCount() == 20);
		assertTrue(!loading.isShowing());
		assertEquals("Funny Cartoon Collection 1", title(0));
		assertEquals("Funny Cartoon Collection 20", title(19));
	}

	@Test
	public void thumbnailFillsRowAt4By3WithPlayIcon() throws Exception {
		launchAndWaitForRows(20);
		View row = videosLV.getChildAt(0);
		ImageView play = (ImageView) row.findViewById(R.id.videoPlay);
		// A visible play icon and a row taller than 200 px are taken to mean that the thumbnail
		// has loaded and been laid out.
		waitFor(() -> play.getVisibility() == View.VISIBLE && row.getHeight() > 200);
		ImageView thumb = (ImageView) row.findViewById(R.id.videoThumb);
		assertEquals(View.GONE, row.findViewById(R.id.videoProgress).getVisibility());
		// The served image is 480x360, so the thumbnail is expected at 4:3; for example, a width
		// of 400 px needs a height of 300 px.
		assertEquals(thumb.getWidth() * 3 / 4, thumb.getHeight());
		// The thumbnail spans the list width less the row's left padding, counted on both sides.
		assertEquals(videosLV.getWidth(), thumb.getWidth() + 2 * row.getPaddingLeft());
	}

	@Test
	public void failedThumbnailShowsLauncherIcon() throws Exception {
		// The server has no context for /missing/, so every thumbnail request gets a 404.
		ServerUtillities.videoThumbUrl = youtube.url() + "missing/";
		launchAndWaitForRows(20);
		View row = videosLV.getChildAt(0);
		ImageView thumb = (ImageView) row.findViewById(R.id.videoThumb);
		waitFor(() -> thumb.getScaleType() == ImageView.ScaleType.FIT_XY);
		assertEquals(View.VISIBLE, row.findViewById(R.id.videoPlay).getVisibility());
		assertEquals(48, thumb.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void scrollingAppendsNextPagesUntilTheLast() throws Exception {
		launchAndWaitForRows(20);
		scrollToEndUntil(25);
		assertEquals("Funny Cartoon Collection 21", title(20));
		assertScrollingToEndAddsNothing();
	}

	/** Launches with the stand-in stopped and returns the error dialog that follows. */
	private AlertDialog launchOffline() throws Exception {
		// The server is stopped before launch so that the first page request cannot connect.
		youtube.stop();
		launch(Robolectric.buildActivity(MainActivity.class));
		// The progress dialog stays the latest dialog until the error alert replaces it.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void failedFirstPageRetriesFromDialog() throws Exception {
		// The port is saved so the restarted server sits at the same address that apiUrl still
		// holds.
		int port = URI.create(youtube.url()).getPort();
		AlertDialog alert = launchOffline();
		assertEquals("Error: Internet connection problem.", shadowOf(alert).getMessage());
		// Assigning the field lets the @After method stop this second server.
		youtube = new YoutubeStandIn(port);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> videosLV.getCount() == 20);
	}

	@Test
	public void failedFirstPageCancelClosesActivity() throws Exception {
		launchOffline().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(activity::isFinishing);
	}

	@Test
	public void failedLaterPageShowsToast() throws Exception {
		launchAndWaitForRows(20);
		// Stopping the server after the first page makes only the next page request fail.
		// Reselecting row 19 keeps asking for that page until the toast appears, and a count of 20
		// shows that the failed page added no rows.
		youtube.stop();
		waitFor(() -> {
			videosLV.setSelection(19);
			return "Internet problem, unable to load more videos.."
					.equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(20, videosLV.getCount());
	}

	private SearchView searchView() {
		// Each call builds a new menu and so a new SearchView. The SearchView is child 0 of the
		// ViewGroup that serves as the first item's action view.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return (SearchView) ((ViewGroup) menu.getItem(0).getActionView()).getChildAt(0);
	}

	@Test
	public void typingShowsOneSuggestionAndEmptyTextChangesNothing() throws Exception {
		launchAndWaitForRows(20);
		SearchView sv = searchView();
		sv.setQuery("cat chase", false);
		// Clearing the query leaves the earlier suggestion in place.
		sv.setQuery("", false);
		assertEquals(1, sv.getSuggestionsAdapter().getCount());
		View row = sv.getSuggestionsAdapter().getView(0, null, videosLV);
		assertEquals("Search for \"cat chase\"", ((TextView) row).getText().toString());
	}

	@Test
	public void submittingReplacesListWithMatches() throws Exception {
		launchAndWaitForRows(20);
		searchView().setQuery("cat chase 22", true);
		assertEquals("Searching", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// Only one catalog video holds all three words cat, chase and 22.
		waitFor(() -> videosLV.getCount() == 1);
		assertEquals("Classic Cat Chase 22", title(0));
		// '&' is sent as part of the term, not as a new parameter.
		searchView().setQuery("cat & dog", true);
		// The list already holds one row from the previous search, so the count cannot show when
		// the new results arrive, but the first title can.
		waitFor(() -> title(0).equals("Cat & Dog Show"));
		assertEquals(1, videosLV.getCount());
	}

	@Test
	public void scrollingPagesThroughSearchResults() throws Exception {
		launchAndWaitForRows(20);
		searchView().setQuery("classic cat", false);
		// Setting the query without submitting and then clicking suggestion 0 runs the search
		// through the suggestion path.
		activity.onSuggestionClick(0);
		waitFor(() -> title(0).equals("Classic Cat Chase 1"));
		// Classic cat has 22 matches: a first page of 20, then a page of 2.
		scrollToEndUntil(22);
		assertEquals("Classic Cat Chase 22", title(21));
		assertScrollingToEndAddsNothing();
	}

	@Test
	public void tappingRowPlaysItsVideo() throws Exception {
		launchAndWaitForRows(20);
		// Position 3 is the fourth row, Funny Cartoon Collection 4, whose id is fcc04.
		videosLV.performItemClick(null, 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoFullscreenActivity.class.getName(), intent.getComponent().getClassName());
		VideoFullscreenActivity player = Robolectric
				.buildActivity(VideoFullscreenActivity.class, intent).setup().get();
		WebView playerWV = (WebView) ((ViewGroup) player.findViewById(android.R.id.content))
				.getChildAt(0);
		// The player loads YouTube's embed address rather than the local server, because only the
		// search and thumbnail URLs were repointed.
		assertEquals("https://www.youtube.com/embed/fcc04", shadowOf(playerWV).getLastLoadedUrl());
	}

	@Test
	public void bannerShowsOnlyWhenOnline() throws Exception {
		launch(Robolectric.buildActivity(MainActivity.class));
		LinearLayout adsLayout = (LinearLayout) activity.findViewById(R.id.adsLayout);
		assertTrue(adsLayout.getChildAt(0) instanceof AdView);

		ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class);
		// get() creates the activity before setup runs onCreate, so its ConnectivityManager can
		// report no active network in time.
		shadowOf((ConnectivityManager) offline.get().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch(offline);
		adsLayout = (LinearLayout) activity.findViewById(R.id.adsLayout);
		assertEquals(0, adsLayout.getChildCount());
	}
}
