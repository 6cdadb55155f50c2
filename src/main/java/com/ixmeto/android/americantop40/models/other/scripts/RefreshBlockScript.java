package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.util.AnimUtils;
import com.ixmeto.android.americantop40.util.Util;

/**
 * <block_refresh/>
 * <p/>
 * Calls refreshBlock() on the current activity for the given block ID.
 * <p/>
 * Attributes: block (string) - Tag value of the block to control. transition (string) - Name of
 * the transition animation. duration (integer) - Animation duration, used when greater than zero.
 */
public class RefreshBlockScript extends Script {
    @Override
    public String getType() {
        return "block_refresh";
    }

    @Override
    public boolean exec(Activity context, View currentTap) {

        // The duration replaces the animation's own duration only when positive. Zero or negative
        // leaves the default.
        Animation transition = getTransition();
        if (transition != null) {
            int duration = getDuration();
            if (duration > 0) {
                transition.setDuration(duration);
            }
        }

        // The transition may be null when the name maps to no animation, and it is passed to
        // refreshBlock as is.
        String blockId = getBlockId();
        ((AppViewControllerActivity) context).refreshBlock(blockId, transition);
        return true;
    }

    private String getBlockId() {
        return Util.blankIfNull(expandKey("block"));
    }

    private Animation getTransition() {
        return AnimUtils.getTransitionAnimation(Util.blankIfNull(expandKey("transition")));
    }

    private int getDuration() {
        return Util.zeroIfNotValid(expandKey("duration"));
    }

}
