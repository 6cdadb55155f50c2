/*
 * Builds an ad-manager banner view for a block, with the set of ad sizes chosen by the block's DFP
 * ad type. getViewLayout registers for lifecycle callbacks, checks Play Services, picks the ad
 * unit (a fixed test unit when test ads are requested) and the size array, and wraps a
 * PublisherAdView in a centring RelativeLayout. It returns null when Play Services are missing or,
 * outside ad-hoc builds, when no ad unit is set. refreshView shows the layout and loads an ad, and
 * the listener toggles visibility and reports loads, no-fills, errors and taps to TrackingMgr.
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
import com.ixmeto.android.americantop40.models.blocks.GoogleDFPAdBlock;
import com.ixmeto.android.americantop40.models.blocks.GoogleDFPAdBlock.DFP_AD_TYPE;
import com.ixmeto.android.americantop40.models.other.settings.GoogleAdSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Util;

import java.util.List;

import org.json.JSONObject;

public class GoogleDFPAdController extends BlockViewController {

	private static final String TAG = GoogleDFPAdController.class.getSimpleName();
	/**
	 * Used instead of the block's ad unit ID when test ads are requested.
	 */
	private static final String AD_UNIT_SAMPLE = "/6253334/dfp_example_ad";
	private PublisherAdView mAdView;
	private RelativeLayout mLayout;
	/**
	 * Set in getViewLayout: true only in an ad-hoc build whose app settings request test ads.
	 */
	private boolean mRequestTestAd;
	
	public GoogleDFPAdController(Block blck) {
		super(blck);
	}
	
	@Override
	public void onPause() {
		// The ad view exists only after getViewLayout, so before then only the superclass is
		// paused.
		if (this.mAdView != null){
			mAdView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (this.mAdView != null){
			mAdView.resume();
		}
	}
	@Override
	public void onDestroy() {
		// The ad view is destroyed before the superclass tears down.
		if (this.mAdView != null){
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public View getViewLayout(AppViewControllerActivity basePage) {
		// Registered before the early returns, so lifecycle calls reach this controller even with
		// no ad view; the null checks handle that.
		basePage.addCallbackController(this); 
		
		if (!Util.checkGooglePlayServices(basePage, TAG)){
			return null;
		}
		GoogleDFPAdBlock ada = (GoogleDFPAdBlock)this.block;
		this.mRequestTestAd = AppResource.getInstance().isAdHocBuild() && AppResource.getInstance().getApp().isRequestTestAds();
		// The configured ID is passed to the ad view unchanged, with no prefixing.
		String adunit = ada.getDfpAdUnitID();
		if (this.mRequestTestAd){
			adunit = AD_UNIT_SAMPLE;
		}

		// Only non-ad-hoc builds give up when the ID is missing; ad-hoc builds show a toast and
		// keep building.
		if (adunit == null){
			if (AppResource.getInstance().isAdHocBuild()){
				Toast.makeText(basePage, "DFP Ad Unit ID missing", Toast.LENGTH_LONG).show();
			} else {
				return null;
			}
		}
		int counter = 0;
		List<Setting> lst = ada.getSettings();
		
		DFP_AD_TYPE adtype = ada.getDfpAdType();
		// Only CUSTOM_SIZES takes the array length from the settings list; every other type gets
		// one slot. An empty custom list gives size 0 but still a one-slot array, so the else
		// branch below can store BANNER.
		int size = ((adtype == DFP_AD_TYPE.CUSTOM_SIZES) ? lst.size() : 1);
		AdSize[] adSizes = new AdSize[size == 0 ? 1 : size];
		// Traces: SMART_BANNER gives [SMART_BANNER]; CUSTOM_SIZES with three settings gives three
		// custom sizes in list order; DEFAULT_BANNER gives [BANNER] quietly; CUSTOM_SIZES with no
		// settings gives [BANNER] plus a warning.
		if ((size != 0) && (adtype != DFP_AD_TYPE.DEFAULT_BANNER)){
			if (adtype == DFP_AD_TYPE.SMART_BANNER){
				adSizes[0] = AdSize.SMART_BANNER;
				
			} else if (adtype == DFP_AD_TYPE.CUSTOM_SIZES){
				for (Setting s: lst){
					GoogleAdSetting gas = (GoogleAdSetting)s;
					// Each setting must be a GoogleAdSetting, or the cast throws
					// ClassCastException.
					adSizes[counter++] = new AdSize(gas.getCustomWidth(), gas.getCustomHeight());
				}				
			}
		} else {
			adSizes[0] = AdSize.BANNER;
			if (size == 0){
				LogMgr.warn(TAG, "No Valid Custom Sizes set. Defaulting to Banner");
			}
		}
		this.mAdView = new PublisherAdView(basePage);
		this.mAdView.setAdSizes(adSizes);
		this.mAdView.setAdUnitId(adunit);
		this.mAdView.setAdListener(getAdListener());
		this.mLayout = new RelativeLayout(basePage);
		// The ad view fills the layout and is centred in it.
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.mLayout.addView(this.mAdView,params2);
		setLayoutBackground(basePage, this.mLayout, ada);
		return this.mLayout;
	}

	@Override
	public void refreshView() {
		// Skipped until getViewLayout has built the view; visibility is restored first because a
		// failed load may have set it to GONE.
		if ( this.mAdView != null){
			this.mLayout.setVisibility(View.VISIBLE);

			PublisherAdRequest.Builder build = new PublisherAdRequest.Builder();
			PublisherAdRequest request = build.build();
			this.mAdView.loadAd(request);
		}
	}
	
	/**
	 * Loaded ads make the layout visible, and failed ones hide it with GONE. Failures split into
	 * NO_FILL for ERROR_CODE_NO_FILL and FAILED for every other code, and onAdOpened is logged as
	 * a tap.
	 */
	private AdListener getAdListener(){
		AdListener list = new AdListener() {
		      @Override
		      public void onAdLoaded() {
		    	  GoogleDFPAdController.this.mLayout.setVisibility(View.VISIBLE);
					logAd(LOG_TYPE.RECEIVED);
		    	  if(LogMgr.isLoggable(Log.INFO)){
		    		  LogMgr.info(TAG,"Ad Fetched");
		    	  }
		      }

		      @Override
		      public void onAdFailedToLoad(int errorCode) {
		    	  GoogleDFPAdController.this.mLayout.setVisibility(View.GONE);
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
	 * Turns each event kind into exactly one TrackingMgr call with fixed network and type labels
	 * and the block's reporting targeting; FAILED lands in the error branch.
	 */
	private void logAd(LOG_TYPE logtype){
		String adnetwork = "google.doubleclick";
		String type = "banner";
		TrackingMgr tmgr = TrackingMgr.getInstance();
		JSONObject targetting = ((GoogleDFPAdBlock)block).getAdReportingTargetting();
		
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
