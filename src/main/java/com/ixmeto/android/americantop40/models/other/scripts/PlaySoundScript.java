package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.AudioServiceManager;

/**
 * <sound_play/>
 * <p/>
 * Streams the given audio URL.
 * <p/>
 * Attributes: source (string) - Sound/stream to play.
 */
public class PlaySoundScript extends Script {
    @Override
    public String getType() {
        return "sound_play";
    }

    private String getSource() {
        return expandKey("source");
    }

    /**
     * The source is passed unchecked and may be null; the result is always true.
     */
    @Override
    public boolean exec(Activity context, View currentTap) {
        AudioServiceManager.getInstance().startAudioService(getSource());
        return true;
    }

}
