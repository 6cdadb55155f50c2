/*
 * Stand-in for Google Play services ads (com.google.android.gms.ads.doubleclick), which Maven
 * Central does not serve: a banner view that loads nothing and tells its listener there was no fill.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.Arrays;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private static final String TAG = "PublisherAdView";

	private AdSize[] mAdSizes;
	private String mAdUnitId;
	private AdListener mAdListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		mAdSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/** No ad service here: the listener hears no fill, on the main thread. */
	public void loadAd(PublisherAdRequest request) {
		Log.i(TAG, "No ad for unit " + mAdUnitId + " sizes " + Arrays.toString(mAdSizes) + " (no ad service)");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		mAdListener = null;
	}
}
