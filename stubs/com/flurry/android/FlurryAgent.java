/*
 * Stand-in for the Flurry analytics agent (com.flurry.android), whose artifact on Maven Central
 * lacks the API the app calls: sends nothing; each report is written as one log line instead.
 */
package com.flurry.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static String sVersionName;
	private static boolean sUseHttps;
	private static boolean sReportLocation;

	private FlurryAgent() {
	}

	public static void setVersionName(String versionName) {
		sVersionName = versionName;
	}

	public static void setUseHttps(boolean useHttps) {
		sUseHttps = useHttps;
	}

	public static void setReportLocation(boolean reportLocation) {
		sReportLocation = reportLocation;
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "would send: session start key=" + apiKey + " version=" + sVersionName
				+ " https=" + sUseHttps + " location=" + sReportLocation);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "would send: session end");
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "would send: event " + eventId + " " + parameters);
	}

	public static void onPageView() {
		Log.i(TAG, "would send: page view");
	}
}
