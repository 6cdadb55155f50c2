/*
 * Stand-in for the retired C2DM client library (com.google.android.c2dm): the push service is gone,
 * so register/unregister only record the state on the device; the registration id is the one a
 * REGISTRATION intent delivered to C2DMBaseReceiver, "" when none.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class C2DMessaging {

	private static final String TAG = "C2DMessaging";
	static final String PREFERENCES = "com.google.android.c2dm";
	static final String KEY_SENDER = "sender";
	static final String KEY_REGISTRATION_ID = "dm_registration";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Records the registration request; no push service answers it. */
	public static void register(Context context, String senderId) {
		prefs(context).edit().putString(KEY_SENDER, senderId).commit();
		Log.i(TAG, "register requested for sender " + senderId + " (no push service)");
	}

	/** Forgets the sender and the registration id. */
	public static void unregister(Context context) {
		prefs(context).edit().remove(KEY_SENDER).remove(KEY_REGISTRATION_ID).commit();
		Log.i(TAG, "unregistered (no push service)");
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}
}
