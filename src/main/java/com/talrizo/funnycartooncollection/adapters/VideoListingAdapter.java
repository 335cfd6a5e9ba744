/*
 * Binds a list of Video objects to list rows built from video_item_row. Each row's child views are
 * found once and kept in an LVHolder set as the row's tag, so recycled rows skip the lookups. For
 * each row, getView sets the title and asks the shared ImageLoader for that video's thumbnail. The
 * loader's listener shows the row's progress bar while the image loads and swaps it for the play
 * icon however loading ends.
 */
package com.talrizo.funnycartooncollection.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.funnycartooncollection.R;
import com.talrizo.funnycartooncollection.model.LVHolder;
import com.talrizo.funnycartooncollection.model.Video;
import com.talrizo.funnycartooncollection.utillities.ServerUtillities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class VideoListingAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	private ArrayList<Video> videoItem;

	public VideoListingAdapter(Context context,ArrayList<Video> videoItem) {

		this.videoItem = videoItem;

		// The context is used only here and for the loader configuration; the adapter keeps the
		// caller's list itself.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this configuration is shared with every
		// other caller of getInstance().
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// Disc caching keeps downloaded thumbnails, so rows scrolled back into view can load
		// without fetching again.
		options = new DisplayImageOptions.Builder().cacheOnDisc().build();

	}

	@Override
	public int getCount() {
		return videoItem.size();
	}

	@Override
	public Object getItem(int position) {
		// The index itself is returned, not the Video; code that needs the Video reads it from the
		// list at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {

		View vi = convertView;

		// A null convertView means no row is free for reuse, so one is inflated and its holder
		// attached; a reused row already carries its holder as the tag.
		if (vi == null) {
			vi = inflater.inflate(R.layout.video_item_row, null);
			LVHolder vh = new LVHolder();
			vh.videoTitle = (TextView) vi.findViewById(R.id.videoTitle);
			vh.videoThumb = (ImageView) vi.findViewById(R.id.videoThumb);
			vh.videoPlay = (ImageView) vi.findViewById(R.id.videoPlay);
			vh.videoProgress = (ProgressBar) vi.findViewById(R.id.videoProgress);
			vi.setTag(vh);
		}

		// The holder is final so the listener below can reach this row's views when loading
		// reports back.
		final LVHolder vh = (LVHolder) vi.getTag();
		vh.videoTitle.setText(videoItem.get(position).getVideoTitle());

		// The thumbnail address is the thumbnail base URL, then the video id, then
		// "/hqdefault.jpg", so an empty id yields a path with no id segment.
		imageLoader.displayImage(ServerUtillities.videoThumbUrl+videoItem.get(position).getVideoId()+"/hqdefault.jpg", vh.videoThumb,options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				vh.videoProgress.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				vh.videoProgress.setVisibility(View.GONE);
				vh.videoPlay.setVisibility(View.VISIBLE);
				// On failure the launcher icon fills the thumbnail slot, stretched to its bounds
				// by FIT_XY.
				vh.videoThumb.setImageResource(R.drawable.ic_launcher);
				vh.videoThumb.setScaleType(ImageView.ScaleType.FIT_XY);
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				vh.videoProgress.setVisibility(View.GONE);
				vh.videoPlay.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				vh.videoProgress.setVisibility(View.GONE);
				vh.videoPlay.setVisibility(View.VISIBLE);
				
			}
		});

		return vi;
	}
}
