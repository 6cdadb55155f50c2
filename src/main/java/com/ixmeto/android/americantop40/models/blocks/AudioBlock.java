/*
 * Model for an audio player block. Its getters read expanded attributes for the source, reporting
 * value, control style, progress colours and playback flags, plus raw attributes describing a
 * timed data source and up to two filter column and value pairs. The control-style predicates all
 * test the same controlStyle string, and getSettingClass ties the block to MediaFilterSetting.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.settings.MediaFilterSetting;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.Util;

public class AudioBlock extends Block {

    public String getReportingValue() {
        return expandKey("reportingValue");
    }

    public String getSource() {
        return expandKey("source");
    }

    public String getControls() {
        return Util.blankIfNull(expandKey("controlStyle"));
    }

    /**
     * The control predicates compare against fixed labels, and every one except the volume check
     * is case-sensitive. So "normal" matches none of them, while an empty style counts as
     * showControlsNone.
     */
    public boolean showControlsAll() {
        return getControls().equals("Normal");
    }

    public boolean showControlsPlayPauseOnly() {
        return getControls().equals("Reduced");
    }

    public boolean showControlsPlayOnly() {
        return getControls().equals("Play Only");
    }

    public boolean showControlsVolume() {
        return getControls().equalsIgnoreCase("Volume");
    }

    public boolean showControlsNone() {
        return getControls().equals("") || getControls().equals("None");
    }

    public DataSourcePath getTimedDataSource() {
        // Uses the raw attribute rather than expandKey; a null or empty value yields null instead
        // of a DataSourcePath.
        String path = mAttributesMap.get("timedDatasource");
        if (TextUtils.isEmpty(path))
            return null;
        else
            return new DataSourcePath(path);
    }

    public DataSourcePath getTimedInPt() {
        // Unlike getTimedDataSource, this wraps the raw value with no emptiness check.
        return new DataSourcePath(mAttributesMap.get("timedInPoint"));
    }

    public String getFilterCol() {
        // Only the column part of the raw path is returned, and null when the attribute is absent;
        // getFilterCol2 works the same way on its own key.
        String filterCol = mAttributesMap.get("timedFilterColumn");
        return (filterCol == null) ? null : new DataSourcePath(filterCol).getColumn();
    }

    public String getFilterValue() {
        return Util.blankIfNull(expandKey("timedFilterValue"));
    }

    public String getFilterCol2() {
        String filterCol = mAttributesMap.get("timedFilterColumn2");
        return (filterCol == null) ? null : new DataSourcePath(filterCol).getColumn();
    }

    public boolean usesAkamai() {
        return Util.getBool(expandKey("akamaiUrlToken"));
    }

    public int getProgressBGColor() {
        return Util.parseColor(expandKey("progressBarBackgroundColor"));
    }

    public int getProgressColor() {
        return Util.parseColor(expandKey("progressBarColor"));
    }

    public String getFilterValue2() {
        return Util.blankIfNull(expandKey("timedFilterValue2"));
    }

    public int getPlayImgResId() {
        // Any non-positive resource id from AppImage becomes 0, so callers can treat 0 as no
        // image.
        int resId = AppImage.getResourceId(Util.blankIfNull(expandKey("playImage")));
        return (resId > 0) ? resId : 0;
    }

    public boolean playInBackground() {
        return Util.getBool(expandKey("playInBackground"));
    }

    public boolean isGlobalTimeSync() {
        return Util.getBool(expandKey("globalTimeSync"));
    }

    public boolean ignoreIrisMediaKeys() {
        return Util.getBool(expandKey("ignoreIrisMediaKeys"));
    }

    @Override
    public String getType() {
        return "audioPlayer";
    }

    @Override
    public Class getSettingClass() {
        return MediaFilterSetting.class;
    }
}
