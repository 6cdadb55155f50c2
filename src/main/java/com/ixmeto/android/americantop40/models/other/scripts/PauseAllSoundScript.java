/*
 * Handles the sound_stop script by asking the AudioServiceManager singleton to pause all audio
 * services. It reads no attributes, and exec always returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.AudioServiceManager;

/**
 * <sound_stop/>
 * <p/>
 * Pauses all audio services.
 */
public class PauseAllSoundScript extends Script {
    @Override
    public String getType() {
        return "sound_stop";
    }

    @Override
    public boolean exec(Activity context, View currentTap) {
        AudioServiceManager.getInstance().pauseAllAudioService();
        return true;
    }

}
