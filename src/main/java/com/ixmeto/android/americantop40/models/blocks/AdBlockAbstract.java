/*
 * Shared base for ad blocks: it reads whether the ad starts collapsed and maps the adType
 * attribute onto the two-value AD_TYPE enum.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.util.Util;

public abstract class AdBlockAbstract extends Block{

    public boolean isCollapsedToStart() {
        return Util.blankIfNull(expandKey("initialDisplayBehavior")).equalsIgnoreCase("collapsed");
    }

    public enum AD_TYPE {
        Banner, Interstitial;

        /**
         * Matching is case-insensitive, so "interstitial" gives Interstitial. Null, empty or any
         * other text, such as "popup", falls back to Banner.
         */
        public static AD_TYPE getAdType(String type) {

            if (TextUtils.isEmpty(type))
                return Banner;

            if (Interstitial.name().equalsIgnoreCase(type)) {
                return Interstitial;
            }

            return Banner;
        }

    }

    /**
     * @return the type of this ad
     */
    public AD_TYPE getAdType() {
        return AD_TYPE.getAdType(expandKey("adType"));
    }

}
