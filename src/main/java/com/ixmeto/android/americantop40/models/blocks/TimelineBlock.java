/*
 * Turns a timeline block's attributes into typed values: inner margins scaled through AppResource,
 * the data source, event and range marker images, the year span, tick interval and colour, and the
 * time label font and position. All values are read through expandKey, and string results pass
 * through Util.blankIfNull. Year and tick values are parsed with Util.zeroIfNotValid, and
 * TimelineSetting is reported as this block's settings class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.settings.TimelineSetting;
import com.ixmeto.android.americantop40.util.Util;

public class TimelineBlock extends Block
{
	public String getType() { return "timeline"; }
	public Class  getSettingClass() { return TimelineSetting.class; }

	/**
	 * The left and right inner margins are attribute values passed through getScaledDimension, so
	 * callers receive scaled sizes.
	 */
	public int    getInnerMarginLeft() { return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginLeft"))); }
	public int    getInnerMarginRight() { return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginRight"))); }

	/**
	 * Unlike the thumbnails block, the data source path here is built from the expanded dataSource
	 * key.
	 */
	public DataSourcePath getDataSource() { return new DataSourcePath(expandKey("dataSource")); }

	public String getEventMarker() { return Util.blankIfNull(expandKey("eventMarker")); }
	public String getEventRangeMarkerGravity() { return Util.blankIfNull(expandKey("eventRangeMarkerGravity")); }
	public String getEventMarkerCrop() { return Util.blankIfNull(expandKey("eventRangeMarkerCrop")); }
	public String getEventRangeMarker() { return Util.blankIfNull(expandKey("eventRangeMarker")); }

	/**
	 * Start and end years are blanked before parsing, giving the integer year span the timeline
	 * covers.
	 */
	public int    getStartYear() { return Util.zeroIfNotValid(Util.blankIfNull(expandKey("startYear"))); }
	public int    getEndYear() { return Util.zeroIfNotValid(Util.blankIfNull(expandKey("endYear"))); }
	public int    getMajorTickInterval() { return Util.zeroIfNotValid(expandKey("majorTickInterval")); }
	public int 	  getMajorTickColor() { return Util.parseColor(expandKey("majorTickColor")); }
	public String getTimeLabelFont() { return Util.blankIfNull(expandKey("timeLabelFont")); }
	public String getTimeLabelPosition() { return Util.blankIfNull(expandKey("timeLabelPosition")); }
}
