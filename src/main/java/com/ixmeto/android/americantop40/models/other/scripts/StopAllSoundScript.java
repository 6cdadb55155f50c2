/*
 * Asks the AudioServiceManager singleton to stop audio through stopAllAudioService. No attributes
 * are read, and the script always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.AudioServiceManager;

/**
 * Stops currently playing audio
 */
public class StopAllSoundScript extends Script {
    @Override
    public String getType() {
        return "sound_stop";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        AudioServiceManager.getInstance().stopAllAudioService();
        return true;
    }
}
