/*
 * Builds a banner ad view for an ad block and reports what happens to it. getViewLayout registers
 * the controller for lifecycle callbacks, checks Play Services, resolves the ad unit, collects the
 * ad sizes and wraps a PublisherAdView in a centring RelativeLayout. It returns null when Play
 * Services are unavailable or, outside ad-hoc builds, when no ad unit is set. refreshView then
 * shows the layout and requests an ad. The listener shows or hides the layout and reports each
 * load, no-fill, error or tap through TrackingMgr, while the lifecycle methods forward to the ad
 * view once it exists.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.GoogleAdBlock;
import com.ixmeto.android.americantop40.models.other.settings.GoogleAdSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Util;

import java.util.List;

import org.json.JSONObject;

public class GoogleAdController extends BlockViewController {

	/**
	 * Used both as the log tag and as the tag passed to the Play Services check.
	 */
	private static final String TAG = GoogleAdController.class.getSimpleName();
	/**
	 * Replaces the block's configured ad unit whenever test ads are requested.
	 */
	private static final String AD_UNIT_SAMPLE = "/6253334/dfp_example_ad";
	private PublisherAdView mAdView;
	private RelativeLayout mLayout;
	/**
	 * True only in an ad-hoc build whose app settings ask for test ads; it is recomputed on each
	 * getViewLayout call.
	 */
	private boolean mRequestTestAd;
	
	public GoogleAdController(Block blck) {
		super(blck);
	}
	
	@Override
	public void onPause() {
		if (this.mAdView != null){
			mAdView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Mirror order of onPause: the superclass resumes first, then the ad view.
		super.onResume();
		if (this.mAdView != null){
			mAdView.resume();
		}
	}
	@Override
	public void onDestroy() {
		if (this.mAdView != null){
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public View getViewLayout(AppViewControllerActivity basePage) {
		// Registration happens before any early return, so lifecycle callbacks arrive even when no
		// ad view is built; the null checks above cover that case.
		basePage.addCallbackController(this); 
		
		if (!Util.checkGooglePlayServices(basePage, TAG)){
			return null;
		}
		GoogleAdBlock ada = (GoogleAdBlock)this.block;
		this.mRequestTestAd = AppResource.getInstance().isAdHocBuild() && AppResource.getInstance().getApp().isRequestTestAds();
		String adunit = ada.getDoubleClickKeyname();
		if (this.mRequestTestAd){
			adunit = AD_UNIT_SAMPLE;
		} else  if (adunit != null && !adunit.contains("/")){
			adunit = String.format("/%s/%s",ada.getAdSenseClientId(),adunit);
		}

		// A missing ad unit aborts only in non-ad-hoc builds; ad-hoc builds show a toast and go on
		// building the view.
		if (adunit == null){
			if (AppResource.getInstance().isAdHocBuild()){
				Toast.makeText(basePage, "Double Click Keyname missing", Toast.LENGTH_LONG).show();
			} else {
				return null;
			}
		}
		int counter = 0;
		List<Setting> lst = ada.getSettings();
		
		// One slot more than the settings list because BANNER always comes first, so two settings
		// give [BANNER, w1 x h1, w2 x h2]. Each setting is cast to GoogleAdSetting.
		AdSize[] adSizes = new AdSize[lst.size() +1];
		adSizes[counter++] = AdSize.BANNER;
		for (Setting s: lst){
			GoogleAdSetting gas = (GoogleAdSetting)s;
			adSizes[counter++] = new AdSize(gas.getCustomWidth(), gas.getCustomHeight());
		}
		this.mAdView = new PublisherAdView(basePage);
		this.mAdView.setAdSizes(adSizes);
		this.mAdView.setAdUnitId(adunit);
		this.mAdView.setAdListener(getAdListener());
		this.mLayout = new RelativeLayout(basePage);
		// The ad view fills its parent and is centred in it.
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.mLayout.addView(this.mAdView,params2);
		setLayoutBackground(basePage, this.mLayout, ada);
		return this.mLayout;
	}

	@Override
	public void refreshView() {
		// Does nothing before getViewLayout has built the ad view; otherwise it makes the layout
		// visible again, because an earlier failure may have hidden it, and issues a fresh request
		// with no extra parameters.
		if ( this.mAdView != null){
			this.mLayout.setVisibility(View.VISIBLE);

			PublisherAdRequest.Builder build = new PublisherAdRequest.Builder();
			PublisherAdRequest request = build.build();
			this.mAdView.loadAd(request);
		}
	}
	
	/**
	 * Loaded ads make the layout visible, and failures set it to GONE so the block takes no space.
	 * A failure counts as no-fill only for ERROR_CODE_NO_FILL; every other error code is logged as
	 * FAILED.
	 */
	private AdListener getAdListener(){
		AdListener list = new AdListener() {
		      @Override
		      public void onAdLoaded() {
		    	  GoogleAdController.this.mLayout.setVisibility(View.VISIBLE);
					logAd(LOG_TYPE.RECEIVED);
		    	  if(LogMgr.isLoggable(Log.INFO)){
		    		  LogMgr.info(TAG,"Ad Fetched");
		    	  }
		      }

		      @Override
		      public void onAdFailedToLoad(int errorCode) {
		    	  GoogleAdController.this.mLayout.setVisibility(View.GONE);
		    	  if (errorCode == AdRequest.ERROR_CODE_NO_FILL){
		    		  logAd(LOG_TYPE.NO_FILL);
		    	  } else {
		    		  logAd(LOG_TYPE.FAILED);					
		    	  }
		    	  if(LogMgr.isLoggable(Log.INFO)){
		    		  LogMgr.info(TAG,String.format("Ad Fetch Failed To Receive Ad [%s]",errorCode));
		    	  }
		      }
		      @Override
		      public void onAdOpened(){
					logAd(LOG_TYPE.TAPPED); 
		    	  if(LogMgr.isLoggable(Log.INFO)){
		    		  LogMgr.info(TAG,"Ad Clicked");
		    	  }
		      }
		};
		return list;
	}

	
	/**
	 * Maps each event kind to one TrackingMgr call, using fixed network and type labels and the
	 * block's reporting targeting; FAILED falls through to the error call.
	 */
	private void logAd(LOG_TYPE logtype){
		String adnetwork = "google.doubleclick";
		String type = "banner";
		TrackingMgr tmgr = TrackingMgr.getInstance();
		JSONObject targetting = ((GoogleAdBlock)block).getAdReportingTargetting();
		
		if (LOG_TYPE.TAPPED == logtype){
			tmgr.logAdTapped(adnetwork, type, targetting);
		}else if (LOG_TYPE.RECEIVED == logtype){
			tmgr.logAdRequestServed(adnetwork, type, targetting);
		}else if (LOG_TYPE.NO_FILL == logtype){
			tmgr.logAdRequestNoAd(adnetwork, type, targetting);
		}else {
			tmgr.logAdRequestError(adnetwork, type, targetting);
		}
	}
	
	private enum LOG_TYPE {TAPPED,RECEIVED,NO_FILL,FAILED};
}
