/*
 * Stand-in for the Adobe ADMS measurement 3.x library (com.adobe.adms.measurement), which Maven
 * Central does not serve: keeps the settings and variables but sends nothing; each report is
 * written as one log line instead.
 */
package com.adobe.adms.measurement;

import java.util.Hashtable;
import java.util.TreeMap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class ADMS_Measurement {

	private static final String TAG = "ADMS_Measurement";
	private static ADMS_Measurement sInstance;

	private String mReportSuiteIDs;
	private String mTrackingServer;
	private boolean mSSL;
	private boolean mDebugLogging;
	private String mAppState;
	/** Variables set since the last clearVars, e.g. "eVar3", "prop1", "hier2". */
	private final TreeMap<String, String> mVars = new TreeMap<String, String>();

	private ADMS_Measurement() {
	}

	public static synchronized ADMS_Measurement sharedInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ADMS_Measurement();
		}
		return sInstance;
	}

	public void setReportSuiteIDs(String reportSuiteIDs) {
		mReportSuiteIDs = reportSuiteIDs;
	}

	public void setTrackingServer(String trackingServer) {
		mTrackingServer = trackingServer;
	}

	public void setSSL(boolean ssl) {
		mSSL = ssl;
	}

	public void setDebugLogging(boolean debugLogging) {
		mDebugLogging = debugLogging;
	}

	public void setAppState(String appState) {
		mAppState = appState;
	}

	public void setEvar(int num, String value) {
		mVars.put("eVar" + num, value);
	}

	public void setProp(int num, String value) {
		mVars.put("prop" + num, value);
	}

	public void setHier(int num, String value) {
		mVars.put("hier" + num, value);
	}

	public void clearVars() {
		mAppState = null;
		mVars.clear();
	}

	/**
	 * In this stub the suite, server and SSL settings only build the log text, whereas the Adobe
	 * library sends its hits to the tracking server, over https when SSL is set.
	 */
	private String target() {
		return "suites=" + mReportSuiteIDs + " server=" + (mSSL ? "https://" : "http://") + mTrackingServer
				+ (mDebugLogging ? " (debug)" : "");
	}

	public void startActivity(Activity activity) {
		Log.i(TAG, "would send: lifecycle start " + activity.getClass().getSimpleName() + " to " + target());
	}

	public void stopActivity() {
		Log.i(TAG, "would send: lifecycle stop to " + target());
	}

	public void track(Hashtable<String, Object> contextData) {
		Log.i(TAG, "would send: state=" + mAppState + " vars=" + mVars + " context=" + contextData + " to " + target());
	}

	public void trackLink(String linkURL, String linkType, String linkName, Hashtable<String, Object> contextData,
			Hashtable<String, Object> variables) {
		Log.i(TAG, "would send: link url=" + linkURL + " type=" + linkType + " name=" + linkName + " vars=" + mVars
				+ " context=" + contextData + (variables != null ? " " + variables : "") + " to " + target());
	}
}
