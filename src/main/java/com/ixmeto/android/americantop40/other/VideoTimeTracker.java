/*
 * Accumulates wall-clock viewing time across start and pause cycles: start stamps the current
 * time, pause folds the elapsed span into the running total, and getSecondsViewed adds any span
 * still running and truncates to whole seconds.
 */
package com.ixmeto.android.americantop40.other;

public class VideoTimeTracker {

    /**
     * Leaves mIsPaused unchanged, so after a reset during playback no time is counted again until
     * pause and then start are called.
     */
    public void reset() {
        mMilliSecondsViewed = 0;
        mStartTime = 0;
    }

    public void start() {
        // Repeated start calls while running are ignored, keeping the first start stamp.
        if (mIsPaused) {
            mStartTime = System.currentTimeMillis();
            mIsPaused = false;
        }
    }

    public void pause() {
        if (!mIsPaused) {
            if (mStartTime != 0) {
                mMilliSecondsViewed += System.currentTimeMillis() - mStartTime;
                mStartTime = 0; // Not playing
            }
            mIsPaused = true;
        }
    }

    public int getSecondsViewed() {
        long msecs;
        if (mStartTime == 0) {
            msecs = this.mMilliSecondsViewed;
        } else {
            msecs = this.mMilliSecondsViewed + (System.currentTimeMillis() - mStartTime);
        }
        // Integer division truncates, so 2999 ms reports 2 seconds.
        return (int)(msecs / 1000);
    }


    private long mMilliSecondsViewed; // milliseconds viewed
    private long mStartTime; // 0 == paused
    private boolean mIsPaused = true;

}
