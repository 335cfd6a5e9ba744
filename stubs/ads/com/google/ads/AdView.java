/*
 * Stand-in for the AdMob SDK's AdView (an ad service, not served): a blank View of the banner's
 * size that loads nothing and makes no network call.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density),
				(int) (adSize.height * density));
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
