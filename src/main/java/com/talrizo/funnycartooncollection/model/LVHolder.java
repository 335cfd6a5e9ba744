package com.talrizo.funnycartooncollection.model;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds one row's child views so getView looks them up once per inflated row.
 */
public class LVHolder {

	public ImageView videoThumb,videoPlay;
	public TextView videoTitle;
	public ProgressBar videoProgress;
}
