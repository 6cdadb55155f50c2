/*
 * Keypad variant of the text input block, of type "textInputKeypad", adding a
 * launch-with-play-button flag and a horizontal Gravity alignment.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.view.Gravity;

import com.ixmeto.android.americantop40.util.Util;

public class TextInputKeypadBlock extends TextInputBlock {
    @Override
    public String getType() {
        return "textInputKeypad";
    }

    public boolean getPlayLaunchState() {
        return Util.getBool(expandKey("launchWithPlayButton"));
    }

    public int getHorizontalAlignment() {
        String alignment = Util.blankIfNull(expandKey("horizontalAlignment"));

        // Case-sensitive: "Center" and "Right" map to CENTER_HORIZONTAL and RIGHT, and anything
        // else maps to LEFT.
        return alignment.equals("Center") ?
                Gravity.CENTER_HORIZONTAL :
                alignment.equals("Right") ? Gravity.RIGHT : Gravity.LEFT;
    }
}
