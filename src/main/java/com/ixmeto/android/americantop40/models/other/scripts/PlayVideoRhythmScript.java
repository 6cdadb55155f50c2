/*
 * Registers the media_play_rhythm script type. exec performs no action and returns true, so the
 * script always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

/**
 * <media_play_rhythm/>
 *
 * Not yet implemented.
 */
public class PlayVideoRhythmScript extends Script {
    @Override
    public String getType() {
        return "media_play_rhythm";
    }

    @Override
    public boolean exec(Activity context, View currentTap) {
        return true;
    }
}
