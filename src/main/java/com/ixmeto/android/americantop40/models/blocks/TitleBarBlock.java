/*
 * Supplies a title bar block's attributes: left and right button styles, texts and images, title
 * and subtitle text and fonts, a title image and the feed path. String getters pass through
 * Util.blankIfNull, while the font getters return null when their key has no value.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

public class TitleBarBlock extends Block
{
	public String getType() { return "titleBar"; }
	public Class  getSettingClass() { return null; }
	/**
	 * The fixed base height of 44 is scaled through AppResource, so it follows the same scaling as
	 * attribute-driven sizes.
	 */
	public int    getDefaultHeight() { return AppResource.getInstance().getScaledDimension(44); }

	public String	getLeftButtonStyle() { return Util.blankIfNull(expandKey("leftButtonStyle"));  }
	public String	getRightButtonStyle() { return Util.blankIfNull(expandKey("rightButtonStyle"));  }
	public String getTitleImage() { return Util.blankIfNull(expandKey("titleImage"));  }
	public String getTitleText() { return Util.blankIfNull(expandKey("titleText"));  }
	/**
	 * A FontSpec is built only when titleFont expands to a non-null value; otherwise null is
	 * returned. The subtitle font below follows the same rule.
	 */
	public FontSpec getTitleFontSpec() {
		String font = expandKey("titleFont");
		return (null != font) ? new FontSpec(font) : null;
	}
	public String getSubTitleText() { return Util.blankIfNull(expandKey("subtitleText"));  }
	public FontSpec getSubTitleFontSpec() {
		String font = expandKey("subtitleFont");
		return (null != font) ? new FontSpec(font) : null;
	}

	public String getLeftButtonText() { return Util.blankIfNull(expandKey("leftButtonText"));  }
	public String getLeftButtonImage() { return Util.blankIfNull(expandKey("leftButtonImage"));  }
	public String getRightButtonText() { return Util.blankIfNull(expandKey("rightButtonText"));  }
	public String getRightButtonImage() { return Util.blankIfNull(expandKey("rightButtonImage"));  }

	/**
	 * Reads the dataSource key as the feed and blanks it before the DataSourcePath is built.
	 */
	public DataSourcePath getFeed() { return new DataSourcePath(Util.blankIfNull(expandKey("dataSource"))); }
}
