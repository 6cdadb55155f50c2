/*
 * Describes an image gallery fed by a data source, with settings for interstitial ads (Rhythm or
 * AdMarvel ids and a frequency), a tap layer and a timed slideshow.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

public class ImageGalleryBlock extends AbstractGalleryBlock {

	@Override
	public String getType() {
		return "imageGallery";
	}

	@Override
	public Class getSettingClass() {
		return null;
	}

	public DataSourcePath getFeed() {
		return new DataSourcePath(expandKey("dataSource"));
	}

	public String getImage() {
		return expandKey("image");
	}

	public boolean isRhythmInterstitialAd() {
		// Only a network value of "Rhythm", ignoring case, selects Rhythm ads.
		return Util.blankIfNull(expandKey("network")).equalsIgnoreCase("Rhythm");
	}

	public boolean showsInterstitialAds() {
		return Util.getBool(expandKey("showInterstitialAds"));
	}

	public int getAdFrequency() {
		return Util.zeroIfNotValid(expandKey("adFrequency"));
	}

	public String getRhythmAdAppId() {
		return expandKey("appId");
	}

	public String getAdMarvelPublisherId() {
		return Util.blankIfNull(expandKey("adMarvelPublisherId"));
	}

	public String getAdMarvelSiteId() {
		return Util.blankIfNull(expandKey("adMarvelSiteId"));
	}

	public String getLayerId() {
		return expandKey("onTapLayer");
	}

	public int getSlideShowDelay() {
		// The attribute is in seconds and is returned in milliseconds: "5" gives 5000.
		return Util.zeroIfNotValid(expandKey("slideShowDelay")) * 1000;
	}

	public boolean isInifiteLoop() {
		// Looping is tied to the slideshow: any non-zero delay turns it on, and zero turns it off.
		return getSlideShowDelay() != 0;
	}

}
