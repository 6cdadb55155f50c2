package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.AudioServiceManager;

/**
 * <sound_pause/>
 * <p/>
 * Pauses the given sound being played.
 * <p/>
 * Attributes: source (string) - Sound/stream to pause
 */
public class PauseSoundScript extends Script {
    @Override
    public String getType() {
        return "sound_pause";
    }

    private String getSource() {
        return expandKey("source");
    }

    /**
     * The expanded source goes to AudioServiceManager without a null check, and the result is
     * always true.
     */
    @Override
    public boolean exec(Activity currentActivity, View currentTap) {
        AudioServiceManager.getInstance().pauseAudioService(getSource());
        return true;
    }
}
