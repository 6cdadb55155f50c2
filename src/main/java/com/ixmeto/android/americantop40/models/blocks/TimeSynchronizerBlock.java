/*
 * Reads a synchronizer block's settings: the global timeline it follows, its data source, a target
 * block id, and in and out points. getSynchronizationType maps the synchronizeWith text to the
 * enum, and the in and out getters read through expandField rather than expandKey.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

public class TimeSynchronizerBlock extends Block
{
	public String		 getType() { return "timeSynchronizer"; }
	public Class 		 getSettingClass() { return null; }

	public enum GlobalStateVariableType {
		AUDIO_TIMELINE,
		VIDEO_TIMELINE,
		AUDIO_VOLUME,
		DATA_SOURCE,
		NONE
	};

	/**
	 * Only the exact, case-sensitive strings "Audio Timeline" and "Video Timeline" are recognised.
	 * Anything else, including empty, gives NONE, so this method never returns AUDIO_VOLUME or
	 * DATA_SOURCE.
	 */
	public GlobalStateVariableType getSynchronizationType() {
		String strType = expandKey("synchronizeWith");

		if(TextUtils.isEmpty(strType))
		{
			return GlobalStateVariableType.NONE;
		}
		else if(strType.equals("Audio Timeline"))
		{
			return GlobalStateVariableType.AUDIO_TIMELINE;
		}
		else if(strType.equals("Video Timeline"))
		{
			return GlobalStateVariableType.VIDEO_TIMELINE;
		}
		else
		{
			return GlobalStateVariableType.NONE;
		}
	}


	public DataSourcePath getDataSource() { return new DataSourcePath(mAttributesMap.get("dataSource")); }

	public String         getBlock() { return Util.blankIfNull(expandKey("block")); }

	public int			  getInPoint() { return Util.zeroIfNotValid(expandField("inPoint")); }

	public int			  getOutPoint() {
		String outPt = expandField("outPoint");
		// An empty outPoint gives -1, so callers can tell a missing end from an explicit 0. The
		// inPoint getter has no such check and passes its value straight to zeroIfNotValid.
		return TextUtils.isEmpty(outPt) ? -1 : Util.zeroIfNotValid(outPt);
	}
}
