package com.ixmeto.android.americantop40.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Keeps the current connection type, registered for android.net.conn.CONNECTIVITY_CHANGE and set
 * once more at launch.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/** A ConnectivityManager.TYPE_* value, or -1 when there is no connection. */
	private static int mType = -1;
	/** The TelephonyManager.NETWORK_TYPE_* value of a mobile connection. */
	private static int mSubtype = TelephonyManager.NETWORK_TYPE_UNKNOWN;

	@Override
	public void onReceive(Context context, Intent intent) {
		setConnectivityType(context);
	}

	public static void setConnectivityType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			mType = info.getType();
			mSubtype = info.getSubtype();
		} else {
			mType = -1;
			mSubtype = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	/**
	 * Wifi and ethernet count as high speed, and so do 3G-class and faster mobile networks.
	 */
	public static boolean isHighSpeedConnection() {
		if (mType == ConnectivityManager.TYPE_WIFI || mType == ConnectivityManager.TYPE_ETHERNET) {
			return true;
		}
		if (mType != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (mSubtype) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_NR:
				return true;
			default:
				return false;
		}
	}

	/**
	 * "wifi", "ethernet", "cellular", "other" or "none" (sys:networkStatus).
	 */
	public static String getConnectivityTypeText() {
		switch (mType) {
			case -1:
				return "none";
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ethernet";
			case ConnectivityManager.TYPE_MOBILE:
				return "cellular";
			default:
				return "other";
		}
	}
}
