/*
 * Loads a full-screen ad and shows it as soon as it arrives. exec picks the ad unit id, builds a
 * PublisherInterstitialAd, attaches a listener and starts loading. On ad-hoc builds that request
 * test ads, the sample unit replaces the configured id. The listener uses the activity and ad kept
 * in fields, and shows the ad only if that activity is neither finishing nor paused. Fill, failure
 * and open events are reported to the tracking manager, with the ad unit id as targeting.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.util.Util;

import org.json.JSONObject;

/**
 * Displays a Google Interstitial (full screen ad)
 */
public class ShowGoogleInterstitialAdScript extends Script {

    private final static String TAG = ShowGoogleInterstitialAdScript.class.getSimpleName();
    /**
     * Attribute name read for the ad unit id, and also the key used in the reporting JSON.
     */
    private final static String AD_UNIT_ID = "ad_unit_id";

    private static final String AD_UNIT_INTERSTITIAL_SAMPLE = "/6253334/dfp_example_ad/interstitial";

    /**
     * Kept so the asynchronous listener can check whether the screen that started the load is
     * still active.
     */
    private Context mContext;
    /**
     * Kept in a field because onAdLoaded calls show on this same instance once loading completes.
     */
    private PublisherInterstitialAd mInterstitialAd;

    @Override
    public String getType() {
        return "show_google_interstitial_ad";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        mContext = activity;

        boolean retVal = false;

        // Test ads need both an ad-hoc build and the app's request-test-ads flag.
        boolean isAdhocBuild = AppResource.getInstance().isAdHocBuild() && AppResource.getInstance().getApp().isRequestTestAds();
        String adUnitId = getAdUnitId();

        if (isAdhocBuild) {
            // Use GoogleMobileAd example ad unit Id by default
            adUnitId = AD_UNIT_INTERSTITIAL_SAMPLE;
        }

        // getAdUnitId turns null into an empty string, so the empty case is what reaches here.
        // Release builds then return false and load nothing. Ad-hoc builds show a toast and
        // continue to the load below with the empty id.
        if (adUnitId == null || adUnitId.isEmpty()) {
            if (AppResource.getInstance().isAdHocBuild()) {
                Toast.makeText(activity, "Google Ad Unit Id missing", Toast.LENGTH_LONG).show();
            } else {
                // nothing to do here
                return retVal;
            }
        }

        mInterstitialAd = new PublisherInterstitialAd(activity);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.setAdListener(getAdListener());
        // Create an ad request; the ad is shown once it has loaded.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // True means a load was started, not that an ad was shown.
        retVal = true;

        return retVal;
    }

    @Override
    public boolean exec(Context activity, View sender) {
        // A Context that is not an Activity loads nothing, yet true is returned.
        boolean retVal = true;

        if(activity instanceof Activity) {
            return exec((Activity) activity, sender);
        }

        return retVal;
    }

    private AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                // A loaded ad is shown only while the originating screen is neither finishing nor
                // paused; otherwise it is left unshown.
                if((mContext != null) && !((AppViewControllerActivity) mContext).isFinishing() && !((AppViewControllerActivity) mContext).isPaused()){
                    mInterstitialAd.show();

                    if (LogMgr.isLoggable(android.util.Log.INFO)) {
                        LogMgr.info(TAG, "Ad Fetched");
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // No fill is reported separately; every other error code is counted as a failure.
                if (error == AdRequest.ERROR_CODE_NO_FILL) {
                    logAd(LOG_TYPE.NO_FILL);
                }else {
                    logAd(LOG_TYPE.FAILED);
                }

                if (LogMgr.isLoggable(android.util.Log.INFO)) {
                    LogMgr.info(TAG, String.format("Ad Fetch Failed To Receive Ad [%s]", error));
                }
            }

            @Override
            public void onAdOpened() {
                // Opening the ad is the event that gets reported as served.
                logAd(LOG_TYPE.SERVED);

                if (LogMgr.isLoggable(android.util.Log.INFO)) {
                    LogMgr.info(TAG, "Ad Clicked");
                }
            }
        };
    }

    private String getAdUnitId() {
        return Util.blankIfNull(expandKey(AD_UNIT_ID));
    }

    /**
     * Event kinds passed to logAd to choose a tracking call.
     */
    private enum LOG_TYPE {
        SERVED,
        RECEIVED,
        NO_FILL,
        FAILED
    }

    /**
     * SERVED and NO_FILL map to their own tracking calls, and any other type, FAILED here, is
     * logged as an error. The network and type labels are the same for every report.
     */
    private void logAd(LOG_TYPE logType){
        String adNetwork = "google";
        String adType = "banner";
        TrackingMgr mgr = TrackingMgr.getInstance();
        JSONObject dfpTargetting = getAdReportingTargetting();

        if (LOG_TYPE.SERVED == logType) {
            mgr.logAdRequestServed(adNetwork, adType, dfpTargetting);
        } else if (LOG_TYPE.NO_FILL == logType) {
            mgr.logAdRequestNoAd(adNetwork, adType, dfpTargetting);
        } else {
            mgr.logAdRequestError(adNetwork, adType, dfpTargetting);
        }
    }

    /**
     * Builds a JSON object holding only the ad unit id under the ad_unit_id key. If the put
     * throws, the error is logged and the object is returned without it. The id comes from the
     * attribute, not from the sample unit used for test ads.
     */
    public JSONObject getAdReportingTargetting() {
        JSONObject array = new JSONObject();
        try {
            array.put(AD_UNIT_ID, Util.blankIfNull(getAdUnitId()));
        }catch (Exception e) {
            LogMgr.error(TAG, e);
        }
        return array;
    }
}
