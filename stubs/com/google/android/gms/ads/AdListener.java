/*
 * Stand-in for Google Play services ads (com.google.android.gms.ads), which Maven Central does not
 * serve: the listener of ad load events.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}
}
