/*
 * Stand-in for Google Play services ads (com.google.android.gms.ads.doubleclick), which Maven
 * Central does not serve: an interstitial that never loads; its listener is told there was no fill.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class PublisherInterstitialAd {

	private static final String TAG = "PublisherInterstitialAd";

	private String mAdUnitId;
	private AdListener mAdListener;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/** No ad service here: the listener hears no fill, on the main thread. */
	public void loadAd(PublisherAdRequest request) {
		Log.i(TAG, "No interstitial for unit " + mAdUnitId + " (no ad service)");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	/** Never loaded, so there is nothing to show. */
	public void show() {
		Log.w(TAG, "Interstitial not loaded; nothing shown");
	}
}
