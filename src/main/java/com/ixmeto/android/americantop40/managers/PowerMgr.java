/*
 * Holds static power state: an enable flag, dim and screen-off timeouts, two wake locks and a
 * timer. Static methods adjust screen brightness and wake locks. Brightness requests go through
 * minimumBrightness or maxBrightness, which call dim only while the enable flag is set. Wake locks
 * are built by initWakeLock from the application's PowerManager.
 */
package com.ixmeto.android.americantop40.managers;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.ixmeto.android.americantop40.AppResource;

import java.util.Timer;

/**
 * Manages power states
 *
 */
public class PowerMgr {

    private static final String TAG = PowerMgr.class.getSimpleName();

    /**
     * Defaults to false, so the brightness methods do nothing until it is set.
     */
    private static boolean mIsPowerMgrEnabled;

    /**
     * Dim screen timeout
     */
    private static int mDimScreenTimeout;

    /**
     * Screen off timeout
     */
    private static int mScreenOffTimeout;

    /**
     * Current view Id for screen off
     */
    private static String mScreenOffView;

    /**
     * Power lock - screen brightness at maximum
     */
    private static PowerManager.WakeLock mWakeLockScreenBright;

    /**
     * Power lock - screen brightness at minimal 0.1f
     */
    private static PowerManager.WakeLock mWakeLockScreenDim;

    /**
     * Timer - timer for screen timeout
     */
    private static Timer mTimer;

    public static void init() {
    }

    public static void enableScreenOffTimeout(String screenOffView) {
    }

    public static void resetDimTimeoutTimer(Activity activity) {
    }

    public static void acquireWakeLockScreenBright() {
    }

    public static void acquireWakeLockScreenDim() {
    }

    public static void releaseWakeLock() {
    }

    protected static void minimumBrightness(Activity activity) {
        // A level of 0.1f is the minimal brightness that dim is given; maxBrightness passes 1.0f.
        if (mIsPowerMgrEnabled) dim(0.1f, activity);
    }

    protected static void maxBrightness(Activity activity) {
        if (mIsPowerMgrEnabled) dim(1.0f, activity);
    }

    private static void dim(final float level, final Activity activity) {
    }

    private static void initWakeLockScreenBright() {
    }

    private static void initWakeLockScreenDim() {
    }

    private static PowerManager.WakeLock initWakeLock(final int type) {
        PowerManager pm = (PowerManager)AppResource.getInstance().getSystemService(Context.POWER_SERVICE);
        // The caller's lock type is combined with ACQUIRE_CAUSES_WAKEUP, which turns the screen on
        // when the lock is acquired, and ON_AFTER_RELEASE, which resets the user-activity timer on
        // release so the screen stays on a little longer. The tag is the class's simple name.
        return pm.newWakeLock(type | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
    }

    private static void initScreenOff() {
    }

    private static void setupBatteryChange() {
    }

    protected static void handlePowerChange(boolean isPowerConnected) {
    }
}
