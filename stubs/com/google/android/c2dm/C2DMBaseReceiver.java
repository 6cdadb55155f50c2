/*
 * Stand-in for the retired C2DM client library (com.google.android.c2dm): the service that hands
 * C2DM intents to the app's callbacks (REGISTRATION -> onRegistered/onUnregistered/onError,
 * RECEIVE -> onMessage), keeping the registration id C2DMessaging reports.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Routes C2DM intents to the callbacks. An error is checked before "unregistered" or a
 * registration id, and the stored id is saved or removed before the matching callback runs. Unlike
 * the real library, this stub holds no wake lock.
 */
public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	public abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (error != null) {
				onError(this, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				C2DMessaging.prefs(this).edit().remove(C2DMessaging.KEY_REGISTRATION_ID).commit();
				onUnregistered(this);
			} else if (registrationId != null) {
				C2DMessaging.prefs(this).edit().putString(C2DMessaging.KEY_REGISTRATION_ID, registrationId).commit();
				onRegistered(this, registrationId);
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
