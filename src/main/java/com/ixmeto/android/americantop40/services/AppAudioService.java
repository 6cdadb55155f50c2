/*
 * Streams one audio source at a time for clients that bind to it, taking commands as Messages and
 * reporting state back through the client's Messenger. onBind sets up IncomingHandler and stores
 * the outgoing Messenger, and handleMessage sends each command to playAudio, setPlaySpeed,
 * setPlayPosition, rewFFAudio or releaseAudio. initMediaPlayer prepares the player asynchronously,
 * and onPrepared calls resumeAudio. That takes audio focus, starts playback, may post an ongoing
 * notification and starts a position sync that reschedules itself each second while playing. The
 * one MediaPlayer is static, so isPlayingAudio and every instance see the same player.
 * releaseAudio tears down the player, Wi-Fi lock, focus and notification, and is reached from
 * stop, errors, completion, permanent focus loss and destroy.
 */
package com.ixmeto.android.americantop40.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.SplashScreen;
import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.App;

import java.io.File;
import java.io.FileInputStream;

public class AppAudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Gives an in-process caller the service instance itself, as an alternative to the Messenger
     * interface.
     */
    public class LocalBinder extends Binder {
        AppAudioService getService() {
            return AppAudioService.this;
        }
    }

    /**
     * Null means no player; initMediaPlayer sets it and releaseAudio clears it.
     */
    protected static MediaPlayer mMediaPlayer = null;

    /**
     * Last non-empty URL passed to playAudio; resumeAudio uses it to rebuild the player after it
     * has been released.
     */
    protected String mActiveAudioUrl;
    protected String mAudioUrl;
    /**
     * Last duration sent to the client, in ms; releaseAudio resets it to 0 so the next stream
     * reports its duration again.
     */
    protected int mDuration;
    /**
     * Set by onPrepared and cleared by the first position report at one second or later, which
     * then sends ready-to-play and started once.
     */
    protected boolean mIsPrepared;
    /**
     * True only while a transient focus loss has paused playback, so a later focus gain knows to
     * resume; getAudioFocus and ducking clear it.
     */
    protected boolean mIsPausedByAudioListener;

    /**
     * Created once in onStartCommand; held while playing and released on pause and release, so
     * Wi-Fi stays up for streaming.
     */
    protected WifiManager.WifiLock  mWifiLock;
    /**
     * Package label used as the notification title, or an empty string if the package lookup
     * fails.
     */
    protected String mAppName;

    public static final int NOTIFICATION_ID = 123890209;

    /**
     * Extra put into the notification's launch intent, with TAG as its value, so the opened screen
     * can tell where it was started from.
     */
    public static final String NOTIFICATION_BUNDLE_FROM_KEY = "notificationFromKey";

    public static final String TAG = AppAudioService.class.getSimpleName();

    // Keys for bundle messaging
    public static final String MSG_BUNDLE_KEY_PLAY_URL = "playUrl";
    public static final String MSG_BUNDLE_KEY_PLAY_SPEED = "playSpeed";
    public static final String MSG_BUNDLE_KEY_RW_FF = "rwFF";

    // Notifies the AppAudioService to start streaming from the URL.
    // arg1: null
    // bundle: String streaming URL
    public static final int MSG_PLAY_URL = 0;
    // Notifies the AppAudioService to change the playback speed
    // arg1: null
    // bundle: speed
    public static final int MSG_PLAY_SPEED = 1;
    // Notifies the AppAudioService to change the playback position
    // arg1: position
    // bundle: null
    public static final int MSG_PLAY_POSITION = 2;
    // Notifies the AppAudioService to move the playback position by arg1 and keep repeating
    // until playback stops or the play speed changes
    // arg1: offset in ms
    // bundle: null
    public static final int MSG_RW_FF = 3;
    // Notifies the playback position
    // arg1: position in sec
    // bundle: null
    public static final int MSG_SEND_PLAYBACK_POSITION = 4;
    // Notifies that the song is ready to play
    // arg1: 1 ready to play, 0 stop playing
    // bundle: null
    public static final int MSG_SEND_READY_TO_PLAY = 5;
    // Notifies duration
    // arg1: duration of stream in sec
    // bundle: null
    public static final int MSG_SEND_PLAYBACK_DURATION = 6;
    // Notifies the start of playback
    // arg1: null
    // bundle: null
    public static final int MSG_SEND_PLAYBACK_STARTED = 7;
    // Notifies the end of playback
    // arg1: null
    // bundle: null
    public static final int MSG_SEND_PLAYBACK_COMPLETED = 8;
    // Notifies playback speed change
    // arg1: 1 resumed, 0 stopped
    // bundle: null
    public static final int MSG_SEND_PLAYBACK_SPEED = 9;
    // Notifies playback stream url (the url passed may be invalid)
    // arg1: null
    // bundle: String stream url
    public static final int MSG_SEND_PLAYBACK_URL = 10;
    // Notifies playback error
    // arg1: null
    // bundle: null
    public static final int MSG_SEND_PLAYBACK_ERROR = 11;
    // Stops playback
    // arg1: null
    // bundle: null
    public static final int MSG_STOP = 12;
    // stop foreground service
    public static final int MSG_STOP_FOREGROUND_SERVICE = 13;

    // Delay in ms between rewind / fast forward steps; position sync uses ten times this
    public static final int DEFAULT_SYNC_TIME   = 100;

    /**
     * Null until onBind reads the app's background-play setting; if no App exists it stays null,
     * and startNotification then posts nothing.
     */
    private Boolean isForegroundService;

    // For service - activity communication
    private Messenger outMessenger;
    /**
     * Wraps inHandler; its binder is what onBind hands to clients.
     */
    Messenger inMessenger;
    /**
     * Also serves as the timer queue for delayed position syncs and stepping messages, so
     * removeMessages on it cancels those loops.
     */
    Handler inHandler;

    /**
     * Returns false when no player exists.
     */
    public static boolean isPlayingAudio() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    @Override
    public void onDestroy() {
        // Releases the player and notifies a still-connected client that playback is no longer
        // ready.
        releaseAudio();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Clears any notification left by an earlier run before setting up.
        stopNotification();

        if (mWifiLock == null) {
            WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "esLock");
        }

        if (mAppName == null) {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo ai;
            try {
                // Looks up this app's own package; if it is not found, the label falls back to an
                // empty string.
                ai = this.getPackageManager().getApplicationInfo(
                        "com.ixmeto.android.americantop40", 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }

            mAppName = (String) (ai != null ? pm.getApplicationLabel(ai) : "");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The setting is read only on the first bind that finds an App, and later binds keep that
        // value.
        if (isForegroundService == null) {
            App app = AppResource.getInstance().getApp();
            if (app != null) {
                isForegroundService = app.isAudioPlaysInBackground();
            }
        }

        // Handler and Messenger are created on the first bind and shared by later binds, so every
        // client talks to the same handler.
        if (inHandler == null) {
            inHandler = new IncomingHandler();
            inMessenger = new Messenger(inHandler);
        }

        // When extras exist, outMessenger is replaced by the "MESSENGER" value, which is null if
        // that key is absent; with no extras the earlier Messenger stays.
        Bundle extras = intent.getExtras();

        if(extras != null) {
            outMessenger = (Messenger) extras.get("MESSENGER");
        }

        return inMessenger.getBinder();
    }

    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            if (bundle == null && msg.what != MSG_PLAY_POSITION && msg.what != MSG_SEND_PLAYBACK_POSITION) {
                super.handleMessage(msg);
                return;
            }

            // Any command except the periodic sync cancels a pending stepping message, so a seek,
            // speed change or stop ends repeated stepping; the sync itself must not cancel it, or
            // each one-second tick would cut off stepping.
            if (msg.what != MSG_SEND_PLAYBACK_POSITION) {
                inHandler.removeMessages(MSG_RW_FF);
            }

            switch (msg.what) {

                case MSG_PLAY_URL:
                    playAudio(bundle.getString(MSG_BUNDLE_KEY_PLAY_URL));
                    break;

                case MSG_PLAY_SPEED:
                    // A missing speed defaults to 1, which means normal playback.
                    setPlaySpeed(bundle.getFloat(MSG_BUNDLE_KEY_PLAY_SPEED, 1));
                    break;

                case MSG_PLAY_POSITION:
                    // arg1 is in seconds here; setPlayPosition converts it to ms.
                    setPlayPosition(msg.arg1, false);
                    break;

                case MSG_RW_FF:
                    rewFFAudio(msg.arg1);
                    break;

                case MSG_SEND_PLAYBACK_POSITION:
                    // Passing true keeps the once-a-second sync loop going.
                    sendPlayPosition(true);
                    break;

                case MSG_STOP:
                    releaseAudio();
                    break;

                case MSG_STOP_FOREGROUND_SERVICE:
                    // Only removes the notification; playback carries on.
                    AppAudioService.stopNotification();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Playback does not start here; it begins later in onPrepared once the new player has finished
     * preparing.
     */
    public void playAudio(String url) {

        if (TextUtils.isEmpty(url)) {
            sendReadyToPlay(false);
            releaseAudio();
            LogMgr.warn(TAG, "Play Audio url blank");
            return;
        }

        mActiveAudioUrl = url;

        initMediaPlayer(url);
    }

    /**
     * The speed is cut to an int to choose the case: 0.5 and -0.5 give 0 and pause, 1.9 gives 1
     * and resumes, 2.0 steps forward 200 ms every 100 ms, and -3.0 steps back 300 ms each time.
     */
    protected void setPlaySpeed(float speed) {

        switch ((int)speed) {
            case 0:
                pauseAudio();
                break;

            case 1:
                resumeAudio();
                sendReadyToPlay(true);
                break;

            default:
                rewFFAudio((int) (speed * 100));
                break;
        }
    }

    /**
     * Needs both a player and a client Messenger; if either is missing, nothing is sent and
     * nothing is rescheduled, so the sync loop stops.
     */
    protected void sendPlayPosition(boolean setNextSyncMsg) {

        if (mMediaPlayer == null || outMessenger == null) {
            return;
        }

        sendPlayBackDuration();

        Message msg = getDefaultMsg(false);
        msg.what = AppAudioService.MSG_SEND_PLAYBACK_POSITION;
        // Position is sent in whole seconds; for example, 1999 ms is sent as 1.
        msg.arg1 = mMediaPlayer.getCurrentPosition() / 1000;
        sendMessage(msg);

        // onPrepared sets the flag only after resumeAudio's first report, so the ready and started
        // messages come from a later sync, once at least one second has played.
        if (mIsPrepared && msg.arg1 > 0) {
            mIsPrepared = false;
            sendReadyToPlay(true);
            sendPlayBackStarted();
        }

        // Rescheduling happens only while playing, and earlier pending syncs are removed first, so
        // at most one sync is queued, 1000 ms ahead.
        if (setNextSyncMsg && mMediaPlayer.isPlaying()) {
            inHandler.removeMessages(MSG_SEND_PLAYBACK_POSITION);
            msg = getDefaultMsg(false);
            msg.what = AppAudioService.MSG_SEND_PLAYBACK_POSITION;
            inHandler.sendMessageDelayed(msg, DEFAULT_SYNC_TIME * 10);
        }
    }

    protected void sendError() {
        Message msg = getDefaultMsg(false);
        msg.what = AppAudioService.MSG_SEND_PLAYBACK_ERROR;
        sendMessage(msg);
    }

    protected void sendReadyToPlay(boolean ready) {
        Message msg = getDefaultMsg(false);
        msg.what = AppAudioService.MSG_SEND_READY_TO_PLAY;
        msg.arg1 = ready ? 1 : 0;
        sendMessage(msg);
    }

    /**
     * Sends the duration in seconds, for example 215500 ms as 215; while getDuration returns 0 it
     * is resent on every call, otherwise only when it changes.
     */
    protected void sendPlayBackDuration() {

        if (mMediaPlayer != null) {

            int tempDuration = mMediaPlayer.getDuration();

            if (tempDuration == 0 || tempDuration != mDuration) {
                mDuration = tempDuration;

                Message msg = getDefaultMsg(false);
                msg.what = AppAudioService.MSG_SEND_PLAYBACK_DURATION;
                msg.arg1 = mDuration / 1000;
                sendMessage(msg);
            }
        }
    }

    protected void sendPlayBackStarted() {
        Message msg = getDefaultMsg(false);
        msg.what = AppAudioService.MSG_SEND_PLAYBACK_STARTED;
        sendMessage(msg);
    }

    /**
     * Resume and pause share MSG_SEND_PLAYBACK_SPEED, with arg1 1 for resumed and 0 for paused.
     */
    protected void sendPlayBackResumed() {
        Message msg = getDefaultMsg(false);
        msg.what = AppAudioService.MSG_SEND_PLAYBACK_SPEED;
        msg.arg1 = 1;
        sendMessage(msg);
    }

    protected void sendPlayBackPaused() {
        Message msg = getDefaultMsg(false);
        msg.what = AppAudioService.MSG_SEND_PLAYBACK_SPEED;
        msg.arg1 = 0;
        sendMessage(msg);
    }

    protected void sendPlayBackCompleted() {
        Message msg = getDefaultMsg(false);
        msg.what = AppAudioService.MSG_SEND_PLAYBACK_COMPLETED;
        sendMessage(msg);
    }

    protected void sendMessage(int what, int arg1) {
        Message msg = getDefaultMsg(false);
        msg.what = what;
        msg.arg1 = arg1;
        sendMessage(msg);
    }

    protected void sendMessage(int what) {
        Message msg = getDefaultMsg(false);
        msg.what = what;
        sendMessage(msg);
    }

    /**
     * If sending fails with RemoteException, the Messenger is dropped while the app is paused;
     * otherwise a replacement from AudioMgr is taken and the same message is sent again with it.
     */
    protected void sendMessage(Message msg) {

        if (outMessenger != null) {
            try {
                outMessenger.send(msg);

            } catch (RemoteException e) {

                if(LogMgr.isLoggable(Log.DEBUG)) {
                    LogMgr.info(TAG, "OutMessenger empty. Most likely because app was shut down while service still running");
                }

                if (AppResource.getInstance().isAppPaused()) {
                    outMessenger = null;
                } else {
                    outMessenger = AudioMgr.getMessenger();
                    sendMessage(msg);
                }
            }

        }
    }

    // moves the position by addByposition ms and schedules the next step,
    // continuing until media is stopped or moved
    protected void rewFFAudio(int addByposition) {

        if (mMediaPlayer == null) {
            return;
        }

        int currentPos = mMediaPlayer.getCurrentPosition();
        int duration = mMediaPlayer.getDuration();

        if (currentPos >= duration || currentPos <= 0) {
            return;
        }

        // use numbers int ms
        currentPos += addByposition;

        // Clamps to the ends. For example, 100 ms with -300 seeks to 0, and a later step that
        // reads position 0 then stops.
        if (currentPos >  duration) {
            currentPos = duration;
        } else if (currentPos < 0) {
            currentPos = 0;
        }

        // used while sliding position for audio update when scrubbing
        setPlayPosition(currentPos, true);
        // Pending steps are removed before queuing, so only one step is ever waiting.
        inHandler.removeMessages(MSG_RW_FF);

        Message msg = Message.obtain();
        msg.what = AppAudioService.MSG_RW_FF;
        msg.arg1 = addByposition;
        inHandler.sendMessageDelayed(msg, DEFAULT_SYNC_TIME);
    }

    /**
     * The value is in seconds unless isMilliseconds is set; for example, 90 seeks to 90000 ms.
     */
    protected void setPlayPosition(int sec, boolean isMilliseconds) {

        if (mMediaPlayer != null) {

            int position = (isMilliseconds ? sec : sec * 1000);

            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * Acts only while playing. A sync already queued still fires once but does not reschedule,
     * because the player is no longer playing.
     */
    public void pauseAudio() {

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

            if(mWifiLock != null && mWifiLock.isHeld()) {
                mWifiLock.release();
            }

            mMediaPlayer.pause();
            sendPlayBackPaused();
            stopNotification();
        }
    }

    /**
     * With a stopped player, it takes focus, starts playback and the sync loop, and acquires the
     * Wi-Fi lock; a playing player is left alone. With no player but a known URL, it rebuilds the
     * player, and onPrepared resumes it later.
     */
    public void resumeAudio() {

        if (mMediaPlayer != null) {

            if (!mMediaPlayer.isPlaying()) {
                getAudioFocus();
                mMediaPlayer.start();
                startNotification();

                sendPlayBackResumed();
                sendPlayPosition(true);

                if (mWifiLock != null && !mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }
            }

        } else if (mActiveAudioUrl != null) {
            playAudio(mActiveAudioUrl);
        }
    }

    protected void releaseAudio() {

        stopNotification();

        mDuration = 0;

        if (inHandler != null) {
            inHandler.removeMessages(MSG_SEND_PLAYBACK_POSITION);
        }

        // The last position goes out before the player is released, since sendPlayPosition needs
        // the player.
        sendPlayPosition(false);

        sendReadyToPlay(false);

        if(mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        releaseAudioFocus();

        // Sends paused only when a player actually existed, so repeated calls without a player
        // skip it.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            sendPlayBackPaused();
        }
    }

    /**
     * Posts the notification only when background play is on. It goes through NotificationManager
     * alone, and the service itself is not moved to the foreground.
     */
    private void startNotification() {

        if (Boolean.TRUE.equals(isForegroundService)) {
            // Send notification, replace with any app title and icon
            Context context = getApplicationContext();
            Intent notificationIntent = new Intent(this, SplashScreen.class);
            Bundle mExtra = new Bundle();
            mExtra.putString(AppAudioService.NOTIFICATION_BUNDLE_FROM_KEY, TAG);
            notificationIntent.putExtras(mExtra);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each post.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification();
            notification.tickerText = "";
            notification.icon = R.drawable.icon;
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            notification.setLatestEventInfo(context, mAppName, "", pi);

            NotificationManager mNotificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Pass the Notification to the NotificationManager:
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Static and based on the AppResource context, so it can be called with no service instance.
     */
    public static void stopNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) AppResource.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private void initMediaPlayer(String streamUrl) {

        // Releasing first also tells the client that the earlier stream is not ready and is
        // paused.
        if (mMediaPlayer != null) {
            releaseAudio();
        }

        mMediaPlayer = new MediaPlayer();
        // Keeps the CPU awake while the player is playing.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);

        try {
            // version < JELLY_BEAN
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && streamUrl.startsWith("/data/data")) {
                // for servicing from private data was needed fix for IllegalArgumentException from uri
                File media = new File(streamUrl);
                //Use the FileInputStream to read in file and set it to the multimediaObj
                FileInputStream inputStream = new FileInputStream(media);
                try {
                    //Since datasource is file we are using the file descriptor.
                    mMediaPlayer.setDataSource(inputStream.getFD());
                } finally {
                    // Closed in finally whether or not setDataSource succeeds.
                    inputStream.close();
                }
            } else {
                mMediaPlayer.setDataSource(streamUrl);
            }

            // Returns at once; onPrepared or onError follows.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure while setting the source or preparing releases the new player and reports
            // not-ready, but no error message is sent from here.
            releaseAudio();
            LogMgr.error(TAG, e);
        }
    }

    /**
     * Every caller in this class passes false, so outgoing messages carry no bundle.
     */
    private Message getDefaultMsg(boolean addBundle) {

        Message msg = Message.obtain();

        if (addBundle) {
            Bundle bundle = new Bundle();
            msg.setData(bundle);
        }

        return msg;
    }

    /**
     * Clears the transient-pause flag, because an explicit resume replaces any resume that a focus
     * change had pending.
     */
    protected void getAudioFocus() {
        mIsPausedByAudioListener = false;
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    protected void releaseAudioFocus() {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    /**
     * The check covers a player that was released before preparation finished.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        if (mMediaPlayer != null) {
            resumeAudio();
            mIsPrepared = true;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {

            // Resumes only playback that a transient loss paused, and always restores full volume
            // after ducking.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mMediaPlayer != null) {
                    if (!mMediaPlayer.isPlaying() && mIsPausedByAudioListener) {
                        mIsPausedByAudioListener = false;
                        resumeAudio();
                    }
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus permanently, release media player resources
                releaseAudio();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, pause and resume when getting focus again
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mIsPausedByAudioListener = true;
                    pauseAudio();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, we can just turn the volume down
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mIsPausedByAudioListener = false;
                    // Ducking lowers both channels to 10% of full volume until focus returns.
                    mMediaPlayer.setVolume(.1f, .1f);
                }
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if(mMediaPlayer != null) {
            releaseAudio();
        }

        sendError();

        LogMgr.error(TAG, String.format("[Media What: %d] [Media Extra: %d", what, extra));

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completed is sent before release, so the client sees it ahead of the not-ready and
        // paused messages.
        sendPlayBackCompleted();
        releaseAudio();

        if (AppResource.getInstance().isAppPaused()) {
            AppResource.getInstance().startAppCloseTimerTask();
        }
    }
}
