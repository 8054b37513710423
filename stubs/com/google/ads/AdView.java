/*
 * Stand-in for the ad service's banner view (the old ad SDK is not served here, and an ad service
 * is not rebuilt). It is an empty view that the game adds to its layout; loadAd shows nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	/**
	 * The size and unit id are ignored; the SDK view uses them for its ad.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Empty here; the SDK loads and shows a banner.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
