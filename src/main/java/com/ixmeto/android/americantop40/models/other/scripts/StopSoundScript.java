/*
 * Stops the audio of one source by passing the expanded source attribute to the
 * AudioServiceManager singleton. The attribute is passed through exactly as expandKey returns it,
 * so it may be null.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.AudioServiceManager;

/**
 * Stops the audio of the given source
 */
public class StopSoundScript extends Script {
    @Override
    public String getType() {
        return "sound_stop";
    }

    private String getSource() {
        return expandKey("source");
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        AudioServiceManager.getInstance().stopAudioService(getSource());
        return true;
    }
}
