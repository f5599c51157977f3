/*
 * Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: it only logs each call,
 * so a run can see that an ad was asked for.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public StartAppAd(Context context) { }

	public void showAd() {
		Log.i("StartAppAd", "showAd");
	}

	public void loadAd() {
		Log.i("StartAppAd", "loadAd");
	}
}
