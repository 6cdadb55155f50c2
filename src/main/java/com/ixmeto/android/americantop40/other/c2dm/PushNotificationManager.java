/*
 * Handles push notifications for C2DM: it resolves the sender project ID once at class load,
 * builds the opt-in dialog that stores "push_notification" and starts C2DM registration, and
 * registers the device with the app server, retrying once. Incoming messages take one of two
 * paths: while the app is paused, a valid sender's "alert" JSON becomes a status-bar notification
 * or is stored in DictMgr under "_pushNotificationJson"; while it runs, the JSON is stored there
 * and a "pushNotification" app event fires. "push_server_updated" records whether the last server
 * registration succeeded.
 */
package com.ixmeto.android.americantop40.other.c2dm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.SplashScreenNew;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.LauncherUtils;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.URLRequest;
import com.ixmeto.android.americantop40.util.URLRequestDelegate;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class PushNotificationManager {

    /**
     * Not final: the static initializer below sets it, and it then serves as the C2DM sender ID
     * and as the "from" value incoming messages must match.
     */
    public static String PUSH_PROJECT_ID;
    public static final String PUSH_NOTIFICATION_FROM_BACKGROUND = "fromBackground";
    public static final String PUSH_KEY_EXTRA = "extra";
    public static final String PUSH_KEY_MESSAGE = "message";
    public static final String PUSH_PROJECT_ID_KEY = "projectID";
    public static final String ES_PUSH_SERVER_UPDATED = "push_server_updated";

    private static final String TAG = PushNotificationManager.class.getSimpleName();
    /**
     * Failed server registrations since the last success or reset; being static, it is shared by
     * every call and by the background request callbacks.
     */
    private static int postAttempts = 0;

    /**
     * Expects the extras of a C2DM message. Only the paused path checks the sender, dropping a
     * message whose "from" is missing or differs, ignoring case, from PUSH_PROJECT_ID; the running
     * path uses "alert" as is.
     */
    public static void handleNotification(Context context, Bundle extras) {

        final String defaultMsgTxt = "Default Msg";
        final String defaultTitleTxt = "Default Title";

        if (AppResource.getInstance().isAppPaused()) {
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(TAG, "handleNotification paused");
            }
            String senderEmail;
            String soundFile;
            String jsonStr;
            boolean showNotificationFlag = false;
            boolean vibrateFlag = false;
            boolean flashFlag = false;
            int badgeVal = 0;
            String titleStr = defaultTitleTxt;
            String msgStr = defaultMsgTxt;

            if (extras.getString("from") != null) {
                senderEmail = extras.getString("from");
                if (!senderEmail.equalsIgnoreCase(PushNotificationManager.PUSH_PROJECT_ID)) {
                    LogMgr.error(TAG, String.format("Sender Id Not valid: %s", senderEmail));
                    return;
                }
            } else {
                return;
            }

            //Get Values from the Payload
            String received = extras.getString("alert");
            soundFile = null;
            jsonStr = "";
            // A missing "alert" aborts, but an empty one goes on with the default title and
            // message and an empty jsonStr; showNotificationFlag stays false, so the empty string
            // is what reaches DictMgr.
            if (received != null) {
                jsonStr = received;
                if (!TextUtils.isEmpty(received)) {
                    try {
                        // getString, getBoolean and getInt throw on a missing key, so a failure
                        // midway keeps the values already read and leaves defaults for the rest:
                        // if "vibrate" is absent, title, message, sound and the notification flag
                        // are kept, vibrate, flash and badge stay false and 0, and jsonStr remains
                        // the raw alert text without the added keys.
                        JSONObject payload = new JSONObject(received);
                        titleStr = payload.getString("title");
                        msgStr = payload.getString(PUSH_KEY_MESSAGE);
                        soundFile = payload.optString("sound", null);
                        // "notification" is read after the strings. A payload lacking "sound"
                        // leaves soundFile null.
                        showNotificationFlag = payload.getBoolean("notification");
                        vibrateFlag = payload.getBoolean("vibrate");
                        flashFlag = payload.getBoolean("flash");
                        badgeVal = payload.getInt("badge");

                        //Add fromBackground flag to payload
                        payload.put(PUSH_NOTIFICATION_FROM_BACKGROUND, "true");

                        // A non-empty "extra_data" extra is copied into the payload under "extra",
                        // so the flags and the extra data travel in one JSON string.
                        if (extras.containsKey("extra_data")) {
                            String extraData = extras.getString("extra_data");
                            if (!TextUtils.isEmpty(extraData)) {
                                payload.put(PUSH_KEY_EXTRA, extraData);
                            }
                        }

                        // Reached only when every field parsed; this replaces the raw alert text
                        // with the enriched payload.
                        jsonStr = payload.toString();

                    } catch (Exception e) {
                        LogMgr.warn(TAG, e); // Fields may be missing or the received string may not be valid JSON
                    }
                }
            } else {
                LogMgr.error(TAG, "No \"alert\" node in JSON");
                return;
            }

            // With the flag set, the JSON rides in the launch intent from LauncherUtils and a
            // notification is posted with the parsed options; otherwise nothing is shown and the
            // JSON is only stored in DictMgr.
            if (showNotificationFlag) {
                Intent notificationIntent = LauncherUtils.getLaunchIntent(context, msgStr, jsonStr); //This is the notification panel
                LauncherUtils.generateNotification(notificationIntent, context, titleStr, msgStr, badgeVal, soundFile, vibrateFlag, flashFlag);
            } else {
                DictMgr.getInstance().setDictValue("_pushNotificationJson", jsonStr.toString());
            }

        } else {
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(TAG, "handleNotification not paused");
            }
            try {
                // An absent or invalid "alert" throws here and is only logged;
                // "_pushNotificationJson" is then not updated, yet the "pushNotification" event
                // below still fires.
                JSONObject payload = new JSONObject(extras.getString("alert"));
                // An empty "fromBackground" marks a message that arrived while the app was
                // running, against "true" on the paused path.
                payload.put(PUSH_NOTIFICATION_FROM_BACKGROUND, "");

                if (extras.containsKey("extra_data")) {
                    String extraData = extras.getString("extra_data");
                    if (!TextUtils.isEmpty(extraData)) {
                        payload.put(PUSH_KEY_EXTRA, extraData);
                    }
                }
                DictMgr.getInstance().setDictValue("_pushNotificationJson", payload.toString());
            } catch (Exception e) {
                LogMgr.error(TAG, e);
            }

            // Runs after the try block whether or not parsing succeeded.
            AppResource.getInstance().handleAppEventUsingHandler("pushNotification");
        }
    }

    /**
     * Builds the opt-in dialog without showing it; back cannot dismiss it, and either button
     * stores the choice in "push_notification", sends "launch" to the splash screen and clears
     * AppResource's launch flag.
     */
    public static Dialog displayPushConfirmationDialog(final SplashScreenNew context) {
        AlertDialog.Builder builder;
        AlertDialog alert;

        builder = new AlertDialog.Builder(context);
        alert = builder.setTitle(R.string.push_title).setMessage(R.string.push_msg).setCancelable(false).setPositiveButton(R.string.push_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("push_notification", true).commit();
                // Only this button starts C2DM registration; C2DMReceiver.onRegistered then calls
                // registerOnServer.
                C2DMessaging.register(context, PushNotificationManager.PUSH_PROJECT_ID);
                context.handleEvent("launch");
                AppResource.getInstance().setLaunch(false);
            }
        }).setNegativeButton(R.string.push_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("push_notification", false).commit();
                context.handleEvent("launch");
                AppResource.getInstance().setLaunch(false);
            }
        }).create();

        return alert;
    }

    /**
     * Its only button dismisses the dialog and continues the launch, changing no preferences and
     * leaving the launch flag alone.
     */
    public static Dialog displayPushMissingEmailDialog(final SplashScreenNew context) {
        AlertDialog.Builder builder;
        AlertDialog alert;

        builder = new AlertDialog.Builder(context);
        alert = builder.setTitle(R.string.push_title).setMessage("Missing CTDM Email listed under Android Tab in EachScape Builder").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        context.handleEvent("launch");
                    }
                }).create();

        return alert;
    }

    public static void registerOnServer() {
        // The configured registration URL is expanded by Template before the request is built.
        String url = Template.expand(AppResource.getInstance().getApp().getPushRegistrationUrl());
        if (LogMgr.isLoggable(Log.INFO)) {
            LogMgr.info(TAG, String.format("GCM server succeeded. Sending register to server [%s]", url));
        }

        URLRequest registerRequest = new URLRequest(url);

        // Runs in the background; every callback ends in registerOnServerSuccess or
        // registerOnServerFailed, which update "push_server_updated".
        registerRequest.startInBackground(new URLRequestDelegate() {

            @Override
            public void finishWithFile(String fileName) {
                // A result written to a file counts as success without a status check.
                registerOnServerSuccess(fileName);
            }

            @Override
            public void finishWithData(URLRequest request, StringBuilder sb) {
                HttpResponse response = request.getHttpResponse();
                int responseCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 counts as success; any other status takes the failure path, which
                // may retry.
                if (responseCode == HttpStatus.SC_OK) {
                    registerOnServerSuccess(sb.toString());
                } else {
                    registerOnServerFailed(request);
                }
            }

            @Override
            public void failedWithError(URLRequest request, String msg) {
                registerOnServerFailed(request);
            }
        });
    }

    /**
     * Resets the retry counter, so a later failure again gets one retry.
     */
    private static void registerOnServerSuccess(String data) {
        postAttempts = 0;
        PreferenceManager.getDefaultSharedPreferences(AppResource.getInstance()).edit().putBoolean(PushNotificationManager.ES_PUSH_SERVER_UPDATED, true).commit();
        if (LogMgr.isLoggable(Log.INFO)) {
            LogMgr.info(TAG, "Push registerOnServerSuccess");
        }
    }

    static {
        // Runs once, on first use of the class, such as C2DMReceiver's constructor: a non-empty ID
        // saved under "projectID" wins; otherwise the app config value is saved there and used, so
        // later config changes do not apply while the saved value is non-empty.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppResource.getInstance());

        //If there's a push project ID in here use it. Otherwise use the default
        PUSH_PROJECT_ID = prefs.getString(PUSH_PROJECT_ID_KEY, "");
        if (TextUtils.isEmpty(PUSH_PROJECT_ID)) {
            String projectID = AppResource.getInstance().getApp().getPushProjectID();
            prefs.edit().putString(PUSH_PROJECT_ID_KEY, projectID).commit();
            PUSH_PROJECT_ID = projectID;
        }
    }

    /**
     * Clears "push_server_updated" and logs whether the server gave no response or which status
     * line it returned, before deciding on a retry.
     */
    private static void registerOnServerFailed(URLRequest request) {
        PreferenceManager.getDefaultSharedPreferences(AppResource.getInstance()).edit().putBoolean(ES_PUSH_SERVER_UPDATED, false).commit();
        HttpResponse response = request.getHttpResponse();
        if (response == null) {
            LogMgr.info(TAG, String.format("[Warning: Register to server no reponse: [%s]", request.getUrl().toString()));
        } else {
            LogMgr.info(TAG, String.format("[Warning: Register to server failed: [Response: %s] [url: %s]", response.getStatusLine().toString(), request.getUrl().toString()));
        }

        // Post-increment: the first failure sees 0 and retries, the second sees 1 and resets to 0.
        // Success also resets the counter.
        if (postAttempts++ < 1) {
            // Try one more time
            registerOnServer();
        } else {
            // We reached maximum attempts, reset the attempt counter for future use
            postAttempts = 0;
        }
    }
}
