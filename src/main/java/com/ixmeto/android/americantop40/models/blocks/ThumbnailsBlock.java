/*
 * Exposes a thumbnail-grid block's layout attributes as typed values: image, loading, overlay and
 * placeholder image settings, caption text and styling, margins, column count and an aspect-ratio
 * height scale. Most getters resolve a key through expandKey. The margin and column getters, the
 * has-checks and the data source read mAttributesMap directly, so they see the raw attribute
 * rather than the expanded one. Numeric margins go through Util.zeroIfNotValid and then
 * AppResource's getScaledDimension, so attribute values are unscaled and callers receive scaled
 * sizes.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;
import android.view.Gravity;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;

public class ThumbnailsBlock extends Block
{
	public String getType() { return "thumbnails"; }
	public Class  getSettingClass() { return null;  }

	/**
	 * Built from the raw dataSource attribute rather than the expanded key, the same value that
	 * getDataSourcePaths registers below.
	 */
	public DataSourcePath getDataSource() { return new DataSourcePath(mAttributesMap.get("dataSource")); }

	public String     getImageSource() { return expandKey("imageSource");  }
	public String     getImageCrop() { return expandKey("imageCrop");  }
	public String     getImageGravity() { return expandKey("imageGravity");  }

	public String   getLoadingImageSource() { return expandKey("loadingImage"); }
	public String   getLoadingImageCrop() { return expandKey("loadingImageCrop"); }
	public String   getLoadingImageGravity() { return expandKey("loadingImageGravity"); }

	/**
	 * Tests the raw overlayImage attribute, while getOverlayImage below returns the expanded form
	 * of the same key.
	 */
	public boolean hasOverlayImage() { return !TextUtils.isEmpty(mAttributesMap.get("overlayImage")); }
	public String getOverlayImage() { return Util.blankIfNull(expandKey("overlayImage")); }
	public String getOverlayImageCrop() { return expandKey("overlayImageCrop"); }
	public String getOverlayImageGravity() { return expandKey("overlayImageGravity"); }

	public String getPlaceHolderImage() { return Util.blankIfNull(expandKey("placeholderImage")); }
	public String getPlaceholderImageCrop() { return expandKey("placeholderImageCrop"); }
	public String getPlaceholderImageGravity() { return expandKey("placeholderImageGravity"); }

	/**
	 * True only when the raw caption attribute is non-empty and the expanded caption position is
	 * not exactly "None". The comparison is case-sensitive, so an empty or lower-case "none"
	 * position still counts as showing captions.
	 */
	public boolean hasCaptions() {
		String caption = mAttributesMap.get("caption");

		return (!TextUtils.isEmpty(caption) && !"None".equals(getCaptionPosition()));
	}
	public String getCaption() { return Util.blankIfNull(expandKey("caption")); }

	/**
	 * Alignment is matched ignoring case: "Right" gives Gravity.RIGHT and "center" gives
	 * CENTER_HORIZONTAL. Any other value, including an empty one, falls back to LEFT.
	 */
	public int     getCaptionGravity() {
		String captionAlignment = Util.blankIfNull(expandKey("captionAlignment"));

		if (captionAlignment.equalsIgnoreCase("right"))
			return Gravity.RIGHT;
		else if (captionAlignment.equalsIgnoreCase("center"))
			return Gravity.CENTER_HORIZONTAL;
		else
			return Gravity.LEFT;
	}
	public String getCaptionPosition() { return Util.blankIfNull(expandKey("captionPosition")); }

	/**
	 * Returns null when captionFont expands to null, so callers must null-check before applying
	 * the font.
	 */
	public FontSpec getCaptionFontSpec() {
		String font = expandKey("captionFont");
		return (null != font) ? new FontSpec(font) : null;
	}

	public int getCaptionBackgroundColor()
	{
		String val = expandKey("captionBackgroundColor");
		return Util.parseColor(val);
	}

	// Gets this block's height scale based on the aspect ratio
	public double getHeightScale() {
		// Matching ignores case: "Rectangle" yields 0.75 and "portrait" yields 1.33. An empty or
		// unrecognised ratio yields 1.0.
		String aspectRatio = Util.blankIfNull(expandKey("aspectRatio"));

		if (aspectRatio.equalsIgnoreCase("rectangle")) {
			return 0.75;
		}
		else if (aspectRatio.equalsIgnoreCase("portrait")) {
			return 1.33;
		}
		else
		{
			return 1.0;
		}
	}

	@Override
	public ArrayList<String> getDataSourcePaths() {
		// Extends the base class's list in place with the raw dataSource attribute, so this
		// block's feed is reported alongside any paths the base collects.
		ArrayList<String> paths = super.getDataSourcePaths();
		paths.add(mAttributesMap.get("dataSource"));
		return paths;
	}

	public int			getCaptionLines() {
		int lines = Util.zeroIfNotValid(expandKey("captionLines"));
		// A value that parses to 0 is replaced by 1, so the caption is always given at least one
		// line; for example, "0" gives 1 and "3" stays 3.
		return (lines == 0)?1:lines;
	}

	/**
	 * The caption text and background margin getters below read raw attributes, not expanded keys,
	 * and each value is scaled by AppResource before it is returned.
	 */
	public int getCaptionTextMarginLeft() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("captionTextMarginLeft")));
	}
	public int getCaptionTextMarginTop() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("captionTextMarginTop")));
	}

	public int getCaptionTextMarginRight() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("captionTextMarginRight")));
	}
	public int getCaptionTextMarginBottom() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("captionTextMarginBottom")));
	}

	public int getCaptionBkgrdMarginLeft() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("captionBackgroundMarginLeft")));
	}
	public int getCaptionBkgrdMarginTop() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("captionBackgroundMarginTop")));
	}

	public int getCaptionBkgrdMarginRight() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("captionBackgroundMarginRight")));
	}
	public int getCaptionBkgrdMarginBottom() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("captionBackgroundMarginBottom")));
	}

	public int   getMargin() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(mAttributesMap.get("margin")));
	}

	public int	 getImageAcross() {
		// Math.max clamps the column count to at least 1, so a value of 0 or a negative one such
		// as -2 gives one image across.
		return Math.max(Util.zeroIfNotValid(mAttributesMap.get("imagesAcross")), 1);
	}
}
