/*
 * Stand-in for the ad service's AdView (stubs/): a plain, empty view that requests and shows no
 * ad. It keeps only the members the app calls.
 */
package com.admob.android.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	public AdView(Activity activity) {
		super(activity);
	}

	public void setRequestInterval(int seconds) {
	}

	public void setGoneWithoutAd(boolean gone) {
	}
}
