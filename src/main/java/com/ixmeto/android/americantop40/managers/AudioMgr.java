/*
 * Sends playback commands to AppAudioService as Messenger messages and turns the service's replies
 * into key changes and app events. Public calls such as playAudio or setAudioPlaySpeed build a
 * Message and hand it to initAudioService. The first such call binds the service and sends that
 * message from onServiceConnected; later messages go straight through sendMessage. Replies arrive
 * on the static handler, which writes keys such as "app/audio/playbackPosition" on the current
 * AppViewControllerActivity. initListeners must run before speed and position key changes reach
 * the service, and the two ignore flags keep a value the service reported from being sent back to
 * it.
 */
package com.ixmeto.android.americantop40.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.services.AppAudioService;
import com.ixmeto.android.americantop40.util.Util;

public class AudioMgr {
    public static final String LOCAL_AUDIO_PATH = "android.resource://com.ixmeto.android.americantop40/raw/";

    private static final String TAG = AudioMgr.class.getSimpleName();

    public static final String SERVICE_INTENT = "com.ixmeto.android.americantop40.services.AppAudioService";
    public static final String KEY_MESSENGER = "MESSENGER";
    /**
     * Set by the handler just before it publishes a speed from the service; the speed listener
     * then clears it and skips that one change instead of sending it back.
     */
    protected static boolean mIgnorePlaySpeedUpdate;
    /**
     * Same role as mIgnorePlaySpeedUpdate, for positions reported by the service.
     */
    protected static boolean mIgnorePositionUpdate;

    private static AudioMgr mInstance;

    /**
     * Shared by every Messenger made here, so all service replies land in handleMessage. Messages
     * that arrive while the current activity is not an AppViewControllerActivity are dropped,
     * events included.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            Activity activity = AppResource.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof AppViewControllerActivity) {
                AppViewControllerActivity appViewControllerActivity = (AppViewControllerActivity) activity;
                switch (msg.what) {
                case AppAudioService.MSG_SEND_PLAYBACK_POSITION:
                    // Raised before notifying so the position listener treats this change as
                    // coming from the service.
                    mIgnorePositionUpdate = true;
                    appViewControllerActivity.notifyKeyChanged("app/audio/playbackPosition", msg.arg1);
                    break;
                case AppAudioService.MSG_SEND_READY_TO_PLAY:
                    appViewControllerActivity.notifyKeyChanged("app/audio/readyToPlay", msg.arg1);
                    break;
                case AppAudioService.MSG_SEND_PLAYBACK_DURATION:
                    appViewControllerActivity.notifyKeyChanged("app/audio/playbackDuration", msg.arg1);
                    break;
                case AppAudioService.MSG_SEND_PLAYBACK_STARTED:
                    AppResource.getInstance().handleAppEventUsingHandler("playbackStarted");
                    break;
                case AppAudioService.MSG_SEND_PLAYBACK_COMPLETED:
                    AppResource.getInstance().handleAppEventUsingHandler("playbackCompleted");
                    break;
                case AppAudioService.MSG_SEND_PLAYBACK_SPEED:
                	mIgnorePlaySpeedUpdate = true;
                	int playSpeed = msg.arg1;
                    appViewControllerActivity.notifyKeyChanged("app/audio/playbackSpeed", playSpeed);
                    // A speed of 0 also fires "playbackPaused" and 1 fires "playbackResumed"; any
                    // other value only updates the key.
                    if(playSpeed == 0)
                    	AppResource.getInstance().handleAppEventUsingHandler("playbackPaused");
                    else if (playSpeed == 1)
                    	AppResource.getInstance().handleAppEventUsingHandler("playbackResumed");
                    break;
                case AppAudioService.MSG_SEND_PLAYBACK_ERROR:
                    AppResource.getInstance().handleAppEventUsingHandler("playbackError");
                    break;
                }
            }
        }
    };

    /**
     * Messenger to the bound service; null until onServiceConnected and again after
     * onServiceDisconnected, and sendMessage drops messages while it is null.
     */
    private Messenger mMessenger = null;
    /**
     * Created on the first initAudioService call and never cleared, so it marks that binding has
     * already been requested.
     */
    private ServiceConnection mConnection = null;

    private AudioMgr() {

    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static AudioMgr getInstance() {
        if (mInstance == null) {
            mInstance = new AudioMgr();
        }
        return mInstance;
    }

    /**
     * Clears both ignore flags so the first change after registration is forwarded to the service.
     */
    public void initListeners() {
        mIgnorePlaySpeedUpdate = false;
        mIgnorePositionUpdate = false;

        KeyValueChangeMgr.addAppLevelOnKeyValueChangeListener("app/audio/playbackSpeed", mPlaySpeedListener);
        KeyValueChangeMgr.addAppLevelOnKeyValueChangeListener("app/audio/playbackPosition", mPlayPositionListener);
    }

    
    public void stopAudioNotification(){
    	AppAudioService.stopNotification();
    }
    
    /**
     * The URL is converted with getAudioUrl first, so both the comparison with
     * "app/audio/currentURL" and the value stored there use the converted form.
     */
    public void playAudio(Activity currentActivity, String url) {
        url = getAudioUrl(url);
        Message msg;

        // Check to see if the current audio file is the selected file
        if (url != null && url.equals(KeyValueChangeMgr.getKeyValueString("app/audio/currentURL"))) {

            msg = getPlaySpeedMsg(1.0F);
            sendMessage(msg);

        } else {
            msg = getPlayAudioMsg(url);
            // A new URL goes through initAudioService so the call can also start and bind the
            // service.
            initAudioService(currentActivity, msg);
            // currentActivity must be an AppViewControllerActivity here or the cast throws
            // ClassCastException.
            if(currentActivity != null){
            	 ((AppViewControllerActivity)currentActivity).notifyKeyChanged("app/audio/currentURL", url);
            }
        }

    }

    public void stopAudio(Activity currentActivity, String url) {
        Message msg = getStopAudioMsg();

        initAudioService(currentActivity, msg);
    }

    public void setAudioPlaySpeed(Activity currentActivity, float playSpeed) {
        Message msg = getPlaySpeedMsg(playSpeed);

        initAudioService(currentActivity, msg);
    }

    public void setAudioPlayPosition(Activity currentActivity, int playPosition) {
        Message msg = getPlayPositionMsg(playPosition);

        initAudioService(currentActivity, msg);
    }

    /**
     * RemoteException is only logged as a warning, so a send to a dead service fails without
     * reaching the caller.
     */
    protected void sendMessage(Message msg) {
        if (mMessenger != null) {
            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
                LogMgr.warn(TAG, e);
            }
        }
    }
    

    /**
     * The what codes and bundle keys below are AppAudioService's; MSG_PLAY_POSITION carries its
     * value in arg1.
     */
    private Message getStopAudioMsg() {
        Message msg = getDefaultMsg(false);

        msg.what = AppAudioService.MSG_STOP;

        return msg;
    }


    private Message getPlayPositionMsg(int playPosition) {
        Message msg = getDefaultMsg(false);
        msg.what = AppAudioService.MSG_PLAY_POSITION;
        msg.arg1 = playPosition;
        return msg;
    }

    /**
     * The speed travels as a float in the data bundle, for example 1.0F when playAudio resumes.
     */
    private Message getPlaySpeedMsg(float playSpeed) {
        Message msg = getDefaultMsg(true);
        msg.getData().putFloat(AppAudioService.MSG_BUNDLE_KEY_PLAY_SPEED, playSpeed);
        msg.what = AppAudioService.MSG_PLAY_SPEED;
        return msg;
    }

    private Message getPlayAudioMsg(String url) {
        Message msg = getDefaultMsg(true);
        msg.getData().putString(AppAudioService.MSG_BUNDLE_KEY_PLAY_URL, url);
        msg.what = AppAudioService.MSG_PLAY_URL;
        return msg;
    }

    /**
     * Takes a Message from the system pool via Message.obtain. A fresh Bundle is attached only on
     * request, which the speed and URL messages make because they put values into getData().
     */
    private Message getDefaultMsg(boolean doInitBundle) {
        Message msg = Message.obtain();

        if (doInitBundle) {
            Bundle bundle = new Bundle();
            msg.setData(bundle);
        }

        return msg;
    }

    /**
     * Wraps the shared handler, so whoever holds this Messenger delivers to handleMessage.
     */
    public static Messenger getMessenger() {
        return new Messenger(handler);
    }


    /**
     * With a null activity the method logs an error and the message is lost.
     */
    private void initAudioService(Activity currentActivity, final Message msg) {
        if (currentActivity == null) {
            LogMgr.error(TAG, "Activity is blank. So can't initialize audio service");
            return;
        }

        // Only the first call starts and binds the service. Later calls go to sendMessage,
        // including those made while the bind is still pending, and those are dropped until
        // mMessenger is set.
        if (mConnection == null) {
            Intent audioIntent = new Intent(SERVICE_INTENT);
            audioIntent.setPackage(currentActivity.getPackageName());
            currentActivity.startService(audioIntent);

            // Put in the bind intent under KEY_MESSENGER so the service can reply to the shared
            // handler.
            Messenger m = new Messenger(handler);
            audioIntent.putExtra(KEY_MESSENGER, m);

            mConnection = new ServiceConnection() {

                public void onServiceConnected(ComponentName comp, IBinder binder) {
                    mMessenger = new Messenger(binder);

                    // Delivers only the message from the call that triggered the bind.
                    sendMessage(msg);
                }

                public void onServiceDisconnected(ComponentName comp) {
                    mMessenger = null;
                }

            };

            // Binding on the application context keeps the connection independent of
            // currentActivity's lifetime.
            Context context = currentActivity.getApplicationContext();
            context.bindService(audioIntent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            sendMessage(msg);
        }
    }

    /**
     * Forwards the first argument p to the service as the new speed, unless mIgnorePlaySpeedUpdate
     * marks it as the service's own report.
     */
    private OnKeyValueChangeListener mPlaySpeedListener = new OnKeyValueChangeListener() {
        public void valueChanged(int p, int v) {
            if (mIgnorePlaySpeedUpdate) {
            	mIgnorePlaySpeedUpdate = false;
            } else {
                setAudioPlaySpeed(AppResource.getInstance().getCurrentActivity(), p);
            }
        }
    };

    /**
     * Same as mPlaySpeedListener, for playback position.
     */
    private OnKeyValueChangeListener mPlayPositionListener = new OnKeyValueChangeListener() {
        public void valueChanged(int p, int v) {
            if (mIgnorePositionUpdate) {
            	mIgnorePositionUpdate = false;
            } else {
                setAudioPlayPosition(AppResource.getInstance().getCurrentActivity(), p);
            }
        }
    };

    /**
     * Null, empty and non-local URLs are returned unchanged. A local URL becomes a content URI on
     * the zip content provider when the app uses an expansion file that holds it, and otherwise an
     * android.resource path from getLocalPath.
     */
    public static String getAudioUrl(String url) {
        if (!TextUtils.isEmpty(url) && Util.isLocalFileURL(url)) {
            AppResource appResource = AppResource.getInstance();
            
            if (appResource.getApp().usesExpansionFile()) {
                if (ExpansionFileMediaCacheMgr.getInstance().contains(url)) {
                    url = String.format("content://com.ixmeto.android.americantop40.services.provider.ZipFileContentProvider/%s", url);
                } else {
                    url = getLocalPath(url);
                }
            } else {
                url = getLocalPath(url);
            }

            if (LogMgr.isLoggable(Log.DEBUG)) {
            	LogMgr.info(TAG, String.format("Audio Local Url requested %s", url));
            }
        }

        return url;
    }

    private static String getLocalPath(String url) {
        if (url.startsWith("local_data_")) {
            // Only the first slash is replaced; replaceFirst takes a regex, and "/" matches itself
            // literally.
            url = url.replaceFirst("/", "_");
        } else if(url.startsWith("file://")){
        	return url.replace("file://","");
        }

        int index = url.lastIndexOf(".");
        url = "android.resource://com.ixmeto.android.americantop40/raw/" + url.substring(0, index);
        return url;
    }
}
