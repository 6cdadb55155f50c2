/*
 * Exposes a video block's playback settings: source URLs, control style, button images, caption
 * data paths, progress bar colours, and sound and sync flags. getVideoUrl picks the URL to play.
 * It prefers an HLS m3u8 stream on API level 12 and above. Otherwise it chooses between the source
 * and low-bitrate URLs, using the stored vidquality dictionary value or, when that is absent, the
 * connection speed via getHighLowVidUrl. Several getters here return fixed defaults, which
 * VideoEmbeddedBlock overrides with attribute-driven values.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.os.Build;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.ConnectionChangeReceiver;
import com.ixmeto.android.americantop40.util.Util;

public class VideoBlock extends Block
{
	public String getType() { return "video"; }
	public Class  getSettingClass() { return null;  }

	public String getReportingValue()
	{
		return expandKey("reportingValue");
	}

	public String getSource()
	{
		return expandKey("source");
	}

	public String getControls()
	{
		return Util.blankIfNull(expandKey("controls"));
	}

	/**
	 * The control checks all compare the blanked controls value. "Play Only" and "All" must match
	 * exactly, while "None" and "Volume" ignore case, and an empty value also counts as no
	 * controls.
	 */
	public boolean showControlsPlayOnly()
	{
		return getControls().equals("Play Only");
	}

	public boolean showControlsAll()
	{
		return getControls().equals("All");
	}

	public boolean showControlsNone()
	{
		return getControls().equals("") || getControls().equalsIgnoreCase("None");
	}

	public boolean showControlsVolume()
	{
		return getControls().equalsIgnoreCase("Volume");
	}
	
	public String getLeftButtonImage() 
	{ 
		return expandKey("leftButtonImage"); 
	}
	public String getLeftButtonImageCrop() { return expandKey("leftButtonImageCrop");  }
	public String getLeftButtonImageGravity() { return expandKey("leftButtonImageGravity");  }
	
	public String getRightButtonImage()
	{ 
		return expandKey("rightButtonImage"); 
	}
	public String getRightButtonImageCrop() { return expandKey("rightButtonImageCrop");  }
	public String getRightButtonImageGravity() { return expandKey("rightButtonImageGravity");  }
	
	public boolean usesAkamai()
	{
		return Util.getBool(expandKey("akamaiUrlToken"));
	}
	
	public String getLowBitRateUrl()
	{
		return expandKey("lowBitrateUrl");
	}
	public String getM3U8Url() 
	{
		return expandKey("m3U8Url");
	}
	
	public String getLoadingLayer() { return expandKey("loadingLayer");  }
	
	public String getRhythmAppId() { return expandKey("rhythmAppId");  }
	public String getIdentifier() { return expandKey("rhythmIdentifier");  }
	public String getThumbnail() { return expandKey("rhythmThumbnail");  }
	public String getVideoName() { return Util.blankIfNull(expandKey("rhythmVideoName"));  }
	
	public boolean disableSound() { return Util.getBool(expandKey("disableSound"));  }

	/**
	 * Returns the URL of the video source with the given quality setting.
	 */
	public String getVideoUrl()
	{
		String srcUrl = null;

		// The m3u8 URL is considered only from API level 12. When it is non-empty it is returned
		// outright, and the quality settings are never consulted.
		if (Build.VERSION.SDK_INT >= 12)
		{
			srcUrl = getM3U8Url();

			if (!TextUtils.isEmpty(srcUrl))
			{
				return srcUrl;
			}
		}

		// A stored vidquality value takes precedence over connection speed; getHighLowVidUrl is
		// used only when the dictionary has no such value.
		String quality = DictMgr.getInstance().getDictValueForKey("vidquality");

		if (quality != null)
		{
			boolean wantHighQualityVideo = Util.getBool(quality);
			srcUrl = getSource();
			String lowUrl = null;

			// The low-bitrate URL is fetched when high quality is not wanted or the source is
			// empty, and it replaces the source only if it is non-empty. For example, with quality
			// false, source "a" and low "b", the result is "b". With quality true and source "a",
			// it stays "a". With quality false and an empty low URL, it also stays "a".
			if ((!wantHighQualityVideo) || TextUtils.isEmpty(srcUrl))
			{
				lowUrl = getLowBitRateUrl();
			}

			if (!TextUtils.isEmpty(lowUrl))
			{
				srcUrl = lowUrl;
			}
		}
		else
			srcUrl = getHighLowVidUrl();

		// A null from any branch becomes an empty string, so this method never returns null.
		if (srcUrl == null)
			srcUrl = "";

		return srcUrl;
	}

    private String getHighLowVidUrl() {
        String srcUrl = getSource();

        // Switches to the low-bitrate URL when the source is empty or ConnectionChangeReceiver
        // reports no high-speed connection, but keeps the source if the low URL is empty too.
        if (TextUtils.isEmpty(srcUrl) || !ConnectionChangeReceiver.isHighSpeedConnection()) {
            String low = getLowBitRateUrl();

            if (!TextUtils.isEmpty(low)) {
                srcUrl = low;
            }
        }

        return Util.blankIfNull(srcUrl);
    }

	public boolean shouldDisplayToggleVideoQualityButton()
	{
		boolean disableButton = Util.getBool(expandKey("disableHqButton"));

		// The toggle is shown only when disableHqButton is not set and both the source and
		// low-bitrate URLs are non-empty, so there are two URLs to switch between.
		return !disableButton && !TextUtils.isEmpty(getLowBitRateUrl()) && !TextUtils.isEmpty(getSource());
	}

	public int 		getProgressBGColor() { return Util.parseColor(expandKey("progressBarBackgroundColor")); }
	public int 		getProgressColor() { return Util.parseColor(expandKey("progressBarColor")); }
	public boolean 	hideProgressBarScrubber() { return Util.getBool(expandKey("hideProgressBarScrubber")); }
	/**
	 * These are fixed defaults: the maximise button is always hidden, and the play image id and
	 * full-screen height are 0. VideoEmbeddedBlock overrides the button and height getters.
	 */
	public boolean  hideMaximizeButton() { return true; }

	/**
	 * The caption getters wrap expanded keys in DataSourcePath objects naming where the timed
	 * caption text, its in and out points and its video key come from. The font spec is built
	 * without a null check.
	 */
	public DataSourcePath getTimedDataSource() { return new DataSourcePath(expandKey("captionSource"));  }
	public FontSpec getTextItemFontSpec() { return new FontSpec(expandKey("captionFont"));  }
	public DataSourcePath getTimedDataSourceKey() { return new DataSourcePath(expandKey("captionVideoKey"));  }
	public DataSourcePath getTimedInPt() { return new DataSourcePath(expandKey("captionInPoint"));  }
	public DataSourcePath getTimedOut() { return new DataSourcePath(expandKey("captionOutPoint"));  }
	public DataSourcePath getTimedText() { return new DataSourcePath(expandKey("captionText"));  }

	public int    getPlayImgResId() { return 0; }

	public int	  getFullScreenVideoHeight() { return 0; }

	public boolean	isGlobalTimeSync() { return Util.getBool(expandKey("globalTimeSync"));}
}
