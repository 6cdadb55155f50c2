package com.ixmeto.android.americantop40.controllers.blocks;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.views.ESImageView;

/**
 * The image gallery of ImageGalleryController2 with an interstitial ad between pictures: every
 * "adFrequency" moves to another picture, an interstitial for the block's AdMarvel publisher and
 * site is requested and shown once it loads.
 */
public class ImageGalleryInterstitialAdController extends ImageGalleryController2 {

	private int mRow = -1;
	private int mMoves;
	private PublisherInterstitialAd mInterstitialAd;

	public ImageGalleryInterstitialAdController(Block block) {
		super(block);
	}

	@Override
	protected boolean setImage(ESImageView image) {
		int row = AppResource.getQueryMgrWithDataSourcePath(getBlock().getFeed()).getCurrentQueryResults().getCursorIndex();
		if (mRow != -1 && row != mRow && getBlock().getAdFrequency() > 0 && ++mMoves % getBlock().getAdFrequency() == 0) {
			showAd(image.getContext());
		}
		mRow = row;
		return super.setImage(image);
	}

	protected void showAd(Context context) {
		mInterstitialAd = new PublisherInterstitialAd(context);
		mInterstitialAd.setAdUnitId("/" + getBlock().getAdMarvelPublisherId() + "/" + getBlock().getAdMarvelSiteId());
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitialAd.show();
			}
		});
		mInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
	}
}
