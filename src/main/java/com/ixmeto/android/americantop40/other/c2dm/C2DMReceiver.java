/*
 * Receives C2DM callbacks and mirrors their outcome in default shared preferences: successful
 * registration sets "push_notification" and asks PushNotificationManager to register with the app
 * server, while unregistration and errors clear it. Unregistration also clears
 * "push_server_updated", which only the server registration callbacks set again. Incoming messages
 * with extras go to PushNotificationManager.handleNotification.
 */
package com.ixmeto.android.americantop40.other.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.ixmeto.android.americantop40.managers.LogMgr;

public class C2DMReceiver extends C2DMBaseReceiver {
    private static final String TAG = C2DMReceiver.class.getSimpleName();

    public C2DMReceiver() {
        // Reading PUSH_PROJECT_ID runs PushNotificationManager's static initializer, which takes
        // the ID from preferences or the app config.
        super(PushNotificationManager.PUSH_PROJECT_ID);
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        if (LogMgr.isLoggable(Log.INFO)) {
            LogMgr.info(TAG, String.format("onRegistered for notifications succeeded with url %s", ""));
        }
        // commit writes synchronously, so the flag is stored before the server registration
        // request starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("push_notification", true).commit();
        // Register on server
        PushNotificationManager.registerOnServer();
    }

    @Override
    public void onUnregistered(Context context) {
        if (LogMgr.isLoggable(Log.INFO)) {
            LogMgr.info(TAG, String.format("onUnregistered for notifications succeeded with url %s", ""));
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("push_notification", false).commit();
        // Marks the server registration stale so a later onRegistered has to register with the
        // server again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("push_server_updated", false).commit();
    }

    @Override
    public void onError(Context context, String errorId) {
        // Only the flag is cleared here; "push_server_updated" keeps its earlier value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("push_notification", false).commit();
        LogMgr.error(TAG, String.format("register for notifications failed with error: %s", errorId));
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        LogMgr.info(TAG, "Notification Received");
        Bundle extras = intent.getExtras();
        // A message without extras is dropped without reaching the manager; with INFO logging
        // every extra is logged as a string first.
        if (extras != null) {
            if (LogMgr.isLoggable(Log.INFO)) {
                for (String key : extras.keySet()) {
                    LogMgr.info(TAG, String.format("[Key: %s] [Value: %s]", key, extras.getString(key)));
                }
            }
            PushNotificationManager.handleNotification(context, extras);
        }
    }
}
