/*
 * Stand-in for the Omniture AppMeasurement 2.x library (com.omniture.android), which Maven Central
 * does not serve: sends nothing; each track call is written as one log line instead.
 */
package com.omniture.android;

import java.util.HashMap;

import android.app.Application;
import android.util.Log;

public class AppMeasurement {

	private static final String TAG = "AppMeasurement";
	private static AppMeasurement sInstance;

	public String account;
	public String dc;
	public String trackingServer;
	public String trackingServerSecure;
	public String visitorNamespace;
	public boolean ssl;
	public boolean debugTracking;

	private AppMeasurement() {
	}

	public static synchronized AppMeasurement getInstance(Application application) {
		if (sInstance == null) {
			sInstance = new AppMeasurement();
		}
		return sInstance;
	}

	private String target() {
		return "account=" + account + " server=" + (ssl ? trackingServerSecure : trackingServer)
				+ " dc=" + dc + " namespace=" + visitorNamespace;
	}

	public void track(HashMap<String, String> vars) {
		Log.i(TAG, "would send: page view " + vars + " to " + target());
	}

	public void trackLink(String linkUrl, String linkType, String linkName, HashMap<String, String> vars) {
		Log.i(TAG, "would send: link url=" + linkUrl + " type=" + linkType + " name=" + linkName + " "
				+ vars + " to " + target());
	}
}
