package com.ixmeto.android.americantop40.controllers.blocks;

import android.content.Context;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;

/**
 * The image gallery with a Rhythm interstitial between pictures. No Rhythm ad library is at hand,
 * so its ad slots show nothing.
 */
public class ImageGalleryRhythmController extends ImageGalleryInterstitialAdController {

	public ImageGalleryRhythmController(Block block) {
		super(block);
	}

	@Override
	protected void showAd(Context context) {
		LogMgr.info(ImageGalleryRhythmController.class.getSimpleName(), "No Rhythm ad for app " + getBlock().getRhythmAdAppId());
	}
}
