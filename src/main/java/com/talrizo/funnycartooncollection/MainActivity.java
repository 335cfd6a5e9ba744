/*
 * Shows a scrolling list of YouTube search results. It starts with a fixed default query and
 * switches to the user's query from the action-bar search view. onCreate builds the first request
 * URL and starts GetVideoListing. onScroll fetches further pages by appending the page token kept
 * from the last response: it uses searchPageToken once a search has returned, and nextPageToken
 * otherwise. Both AsyncTasks share videoList, the adapter, the tokens and the loading flag. A null
 * token marks a first page, which gets a blocking progress dialog and, on failure, a retry dialog
 * instead of a toast.
 */
package com.talrizo.funnycartooncollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.talrizo.funnycartooncollection.adapters.VideoListingAdapter;
import com.talrizo.funnycartooncollection.model.Video;
import com.talrizo.funnycartooncollection.model.VideoList;
import com.talrizo.funnycartooncollection.utillities.ConnectionDetector;
import com.talrizo.funnycartooncollection.utillities.ServerUtillities;
import com.talrizo.funnycartooncollection.webservice.YoutubeSearch;

import java.util.ArrayList;

/**
 * Acts as its own scroll, item-click, query-text and suggestion listener, so all paging and search
 * state stays in this activity's fields.
 */
public class MainActivity extends SherlockActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

	private ListView videosLV;
	private VideoListingAdapter listingAdapter;
	/**
	 * Backing list shared with the adapter; the tasks append to it and onItemClick indexes it by
	 * row position, so each change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Video> videoList;

	private GetVideoListing getListingTask;
	private GetSearchListing getSearchTask;

	private ConnectionDetector internetCheck;
	private LinearLayout adsLayout;
	private AdView adView;

	/**
	 * URL of the last request; the retry dialogs re-send it.
	 */
	private String apiCallUrl;
	/**
	 * Stays null until the first default page arrives; onScroll stops default paging when it is
	 * null or empty.
	 */
	private String nextPageToken;
	/**
	 * Non-null once a search page has arrived, which makes onScroll page the search instead of the
	 * default listing.
	 */
	private String searchPageToken;

	/**
	 * Set when a page request starts and cleared in onPostExecute, so onScroll starts at most one
	 * request at a time.
	 */
	private boolean loading = false;

	/**
	 * Kept as a string because it is only concatenated into URLs.
	 */
	private String maxRecords = "20";
	private String searchText = "";
	/**
	 * Already uses "+" for spaces, so it goes into the URL without Uri.encode, unlike searchText.
	 */
	private String defaultText = "funny+cartoon+collection";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView inflates the layout.
		setTheme(SampleList.THEME_WITH_ACTIONBAR);
		setContentView(R.layout.activity_main);

		// Example: apiUrl + "search?part=snippet&q=funny+cartoon+collection&key=" + apiKey +
		// "&maxResults=20"; with no pageToken this asks for the first page.
		apiCallUrl = ServerUtillities.apiUrl + "search?part=snippet" + "&q="
				+ defaultText + "&key=" + ServerUtillities.apiKey + "&maxResults="
				+ maxRecords;

		videoList = new ArrayList<Video>();
		videosLV = (ListView) findViewById(R.id.videoLV);
		listingAdapter = new VideoListingAdapter(MainActivity.this, videoList);
		videosLV.setAdapter(listingAdapter);
		videosLV.setOnScrollListener(this);
		videosLV.setOnItemClickListener(this);

		// Starts before the connectivity check, so the listing request is sent either way; the
		// check only decides whether a banner is added.
		getListingTask = new GetVideoListing();
		getListingTask.execute(apiCallUrl);

		internetCheck = new ConnectionDetector(MainActivity.this);
		if (internetCheck.isConnectingToInternet()) {
			adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
			adView = new AdView(this, AdSize.BANNER,
					"ca-app-pub-0000000000000000/0000000000");
			adsLayout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Chooses the search icon that matches the action bar style.
		final boolean isLight = SampleList.THEME_WITH_ACTIONBAR == R.style.Theme_Sherlock_Light_DarkActionBar;

		SearchView sv = new SearchView(getSupportActionBar()
				.getThemedContext());
		sv.setQueryHint("Search for a video");
		sv.setOnQueryTextListener(this);
		sv.setOnSuggestionListener(this);
		// Cursor and adapter are built once and reused if the menu is rebuilt; onQueryTextChange
		// relies on cursor being non-null.
		if (mSuggestionsAdapter == null) {
			cursor = new MatrixCursor(COLUMNS);
			mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar()
					.getThemedContext(), cursor);
		}
		sv.setSuggestionsAdapter(mSuggestionsAdapter);
		// COLLAPSE_ACTION_VIEW shows only the icon until the user expands the search view.
		menu.add("Search")
				.setIcon(
						isLight ? R.drawable.ic_search
								: R.drawable.abs__ic_search)
				.setActionView(sv)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

	/* Destroy adsview if not null */
	@Override
	public void onDestroy() {
		// adView stays null when there was no connection in onCreate.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/* Dialog with retry for services error */
	public void displayAlertWithRetry(String msg, Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* Cancel button */
								dialog.dismiss();
								// Closes the screen, since the first page could not be loaded.
								finish();
							}
						})
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* Retry button */
								try {

									// With no token yet, the failed first-page URL is sent again
									// unchanged; otherwise the token is appended only if the URL
									// does not already carry one.
									if (nextPageToken != null) {
										if (apiCallUrl.contains("pageToken")) {
											/* Already set on initial call */
										} else {
											apiCallUrl += "&pageToken="
													+ nextPageToken;
										}
									}
									getListingTask = new GetVideoListing();
									getListingTask.execute(apiCallUrl);

								} catch (Exception e) {
									Log.e("Exception", e.toString());
								}
							}
						})
				.setCancelable(false)
				.show();
	}

	/* Dialog with retry for search services error */
	public void displayAlertForSearch(String msg, Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* Cancel button */
								dialog.dismiss();
								finish();
							}
						})
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* Retry button */
								try {

									// Same retry rule as above, but the request goes through
									// GetSearchListing, so its result is handled as search
									// results.
									if (nextPageToken != null) {
										if (apiCallUrl.contains("pageToken")) {
											/* Already set on initial call */
										} else {
											apiCallUrl += "&pageToken="
													+ searchPageToken;
										}
									}
									getSearchTask = new GetSearchListing();
									getSearchTask.execute(apiCallUrl);

								} catch (Exception e) {
									Log.e("Exception", e.toString());
								}
							}
						}).setCancelable(false).show();
	}

	/* Methods for scroll view */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/* Methods for scroll view */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: with 20 rows loaded, totalItemCount is 20, so the next page is requested once
		// firstVisibleItem reaches 18.
		if (!loading) {
			if (searchPageToken != null) {
				/* if we have pageToken then load more while loading search */
				if (firstVisibleItem >= (totalItemCount - 2)
						&& searchPageToken.length() > 0) {
					// The query is rebuilt from searchText with Uri.encode, so spaces and symbols
					// typed by the user are escaped.
					apiCallUrl = ServerUtillities.apiUrl + "search?part="
							+ "snippet" + "&q=" + Uri.encode(searchText)
							+ "&key=" + ServerUtillities.apiKey + "&maxResults="
							+ maxRecords + "&pageToken=" + searchPageToken;

					getSearchTask = new GetSearchListing();
					getSearchTask.execute(apiCallUrl);
					loading = true;
				}
			} else if (nextPageToken != null && nextPageToken.length() > 0) {
				if (firstVisibleItem >= (totalItemCount - 2)) {
					apiCallUrl = ServerUtillities.apiUrl + "search?part="
							+ "snippet" + "&q=" + defaultText + "&key="
							+ ServerUtillities.apiKey + "&maxResults="
							+ maxRecords + "&pageToken=" + nextPageToken;

					getListingTask = new GetVideoListing();
					getListingTask.execute(apiCallUrl);
					loading = true;
				}
			}
		}
	}

	/* Methods for item view click */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The detail screen receives only the video id, as the "videoId" extra.
		Intent i = new Intent(this, VideoFullscreenActivity.class);
		i.putExtra("videoId", videoList.get(position).getVideoId());
		startActivity(i);
	}

	/* Methods for search suggestion bar */
	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {

		/* On select suggestion start searching */
		searchingProcess();
		// Returning false keeps the SearchView's default click handling.
		return false;
	}

	private void searchingProcess() {
		// Clearing the token makes GetSearchListing show its progress dialog and empty the list
		// before adding the first page of the new search. A page request still running is cancelled
		// so that its rows do not mix into the new search.
		if (getListingTask != null) {
			getListingTask.cancel(false);
		}
		if (getSearchTask != null) {
			getSearchTask.cancel(false);
		}
		// A null token makes GetSearchListing treat the reply as a first page.
		searchPageToken = null;
		apiCallUrl = ServerUtillities.apiUrl + "search?part=" + "snippet"
				+ "&q=" + Uri.encode(searchText) + "&key="
				+ ServerUtillities.apiKey + "&maxResults=" + maxRecords;
		getSearchTask = new GetSearchListing();
		getSearchTask.execute(apiCallUrl);
		// Blocks onScroll from starting a second request while this one runs.
		loading = true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		/* On search button hit start searching */
		searchingProcess();
		// Returning false keeps the SearchView's default submit handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		/* On change of text the suggestions will appear */
		if (!newText.equalsIgnoreCase("")) {
			// The suggestion list always holds one row, with _ID "1", that echoes the typed text.
			cursor.close();
			// searchText changes only here, so a search uses the last non-empty text typed;
			// clearing the field leaves it unchanged.
			searchText = newText;
			cursor = new MatrixCursor(COLUMNS);
			cursor.addRow(new String[] { "1",
					"Search for \"" + newText + "\"" });
			mSuggestionsAdapter.changeCursor(cursor);
		}
		return false;
	}

	/**
	 * Holds the single suggestion row; replaced on each non-empty text change.
	 */
	private MatrixCursor cursor;
	/** Columns needed for suggestions */
	private static final String[] COLUMNS = { BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1 };
	private SuggestionsAdapter mSuggestionsAdapter;

	/* Async Task for loading videos */
	private class GetVideoListing extends
			AsyncTask<String, Void, ArrayList<VideoList>> {

		/**
		 * Each task gets its own dialog, created when the task is constructed on the UI thread.
		 */
		private ProgressDialog pDialog = new ProgressDialog(MainActivity.this);
		private YoutubeSearch searchService;

		@Override
		protected void onPreExecute() {
			// Later pages load without a dialog, while the user scrolls.
			if (nextPageToken == null) {
				/* Load progress for initial call only */
				pDialog.setTitle("Loading");
				pDialog.setMessage("Please wait..");
				pDialog.setCancelable(false);

				pDialog.show();
			}
		}

		@Override
		protected ArrayList<VideoList> doInBackground(String... params) {
			// doInBackground stores the service in a field so that onPostExecute can read its
			// Error.
			searchService = new YoutubeSearch();
			return searchService.callWebService(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<VideoList> result) {
			// Same condition as in onPreExecute, so the dialog is dismissed only if this task
			// showed it.
			if (nextPageToken == null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// Cleared before the error check, so after a failed page, scrolling again retries it.
			loading = false;
			// A non-null Error means result is not read.
			if (searchService.Error != null) {
				if (nextPageToken != null) {
					/*
					 * if error occurs while loading on scroll the show toast
					 */
					Toast.makeText(getApplicationContext(),
							"Internet problem, unable to load more videos..",
							Toast.LENGTH_SHORT).show();
				} else {
					displayAlertWithRetry(searchService.Error, MainActivity.this);
				}
			} else {

				// Only the first element of the result is used; its token decides whether onScroll
				// can load more.
				nextPageToken = result.get(0).getNextPageToken();
				// Pages are appended, so the list grows with each scroll-triggered load.
				videoList.addAll(result.get(0).getVideoList());
				listingAdapter.notifyDataSetChanged();
			}
		}
	}

	/* Async Task for search services */
	private class GetSearchListing extends
			AsyncTask<String, Void, ArrayList<VideoList>> {

		private YoutubeSearch searchService;
		private ProgressDialog pDialog = new ProgressDialog(MainActivity.this);

		@Override
		protected void onPreExecute() {
			// Only the first page of a new search shows a dialog.
			if (searchPageToken == null) {
				/* Load progress for initial call only */
				pDialog.setTitle("Searching");
				pDialog.setMessage("Please wait..");
				pDialog.setCancelable(false);

				pDialog.show();
			}
		}

		@Override
		protected ArrayList<VideoList> doInBackground(String... params) {
			searchService = new YoutubeSearch();
			return searchService.callWebService(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<VideoList> result) {

			// Dismissed only for a first search page, matching onPreExecute.
			if (searchPageToken == null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			loading = false;
			if (searchService.Error != null) {
				if (nextPageToken != null) {
					Toast.makeText(getApplicationContext(),
							"Internet problem, unable to load more videos..",
							Toast.LENGTH_SHORT).show();
				} else {
					displayAlertForSearch(searchService.Error, MainActivity.this);
				}
			} else {
				// The first page of a new search replaces the default listing or the previous
				// search and jumps back to the top.
				if (searchPageToken == null) {
					/* For clearing adapter list for new search */
					videoList.clear();
					videosLV.setSelection(0);
				}

				// A non-null value here also keeps onScroll on search paging from now on.
				searchPageToken = result.get(0).getNextPageToken();
				videoList.addAll(result.get(0).getVideoList());
				listingAdapter.notifyDataSetChanged();
			}
		}
	}
}
