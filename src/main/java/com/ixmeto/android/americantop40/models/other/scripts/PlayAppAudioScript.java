package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.util.Util;

/**
 * <play_app_audio/>
 *
 * Plays the given app audio file through AudioMgr.
 *
 * Attributes:
 * source (string) - Name of the audio file
 */
public class PlayAppAudioScript extends Script {

    @Override
    public String getType() {
        return "play_app_audio";
    }

    /**
     * Plays through AudioMgr with the activity, unlike sound_play, which goes through
     * AudioServiceManager.
     */
    @Override
    public boolean exec(Activity currentActivity, View currentTap) {
        AudioMgr.getInstance().playAudio(currentActivity, getSource());
        return true;
    }

    private String getSource() {
        return Util.blankIfNull(expandKey("source"));
    }

}
