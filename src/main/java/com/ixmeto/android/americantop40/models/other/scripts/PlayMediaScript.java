package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixmeto.android.americantop40.VideoPlayer;

/**
 * <media_play/>
 * <p/>
 * Loads and plays the given video/stream in the VideoPlayer activity.
 * <p/>
 * Attributes: source (string) - Video/stream to play
 */
public class PlayMediaScript extends Script {
    @Override
    public String getType() {
        return "media_play";
    }

    private String getSource() {
        return expandKey("source");
    }

    @Override
    public boolean exec(Activity context, View currentTap) {
        // The extra keys are exact strings, including the space in "Reporting Value". Renaming
        // them changes what VideoPlayer receives.
        Intent myIntent = new Intent(context, VideoPlayer.class);
        myIntent.putExtra("source", getSource());
        myIntent.putExtra("Reporting Value", getReportingValue());
        context.startActivity(myIntent);
        return true;
    }

}
