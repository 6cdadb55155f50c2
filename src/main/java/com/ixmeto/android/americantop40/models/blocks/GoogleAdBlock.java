/*
 * Describes a Google ad block whose attributes choose between AdSense and DoubleClick delivery and
 * supply the values each one needs. The network attribute drives isDoubleClickAd, the AdSense
 * getters supply AdSense identifiers, and the DoubleClick keyname also feeds the reporting JSON
 * built by getAdReportingTargetting.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.settings.GoogleAdSetting;
import com.ixmeto.android.americantop40.util.Util;

import org.json.JSONObject;

public class GoogleAdBlock extends AdBlockAbstract {

	private static final String TAG = GoogleAdBlock.class.getSimpleName();
	
	private static final String NETWORK = "network";
	private static final String DOUBLE_CLICK_KEYNAME = "doubleClickKeyname";
	
	private static final String AD_SENSE_APP_NAME = "adSenseAppName";
	private static final String AD_SENSE_COMPANY_NAME = "adSenseCompanyName";
	private static final String AD_SENSE_CLIENT_ID = "adSenseClientId";
	
	private static final String AD_SENSE = "AdSense";
	
	@Override
	public String getType() {
		return "googleAd";
	}

	@Override
	public Class getSettingClass() {
		return GoogleAdSetting.class;
	}
	
	@Override
	public int getDefaultHeight() {
		// The default height is 50 passed through AppResource's scaling rather than a fixed pixel
		// count.
		return AppResource.getInstance().getScaledDimension(50);
	}
	
    /**
     * Any network value other than "AdSense", compared ignoring case, means DoubleClick: "adsense"
     * gives false and "DFP" gives true.
     */
    public boolean isDoubleClickAd(){
        return !(Util.blankIfNull(expandKey(NETWORK)).equalsIgnoreCase(AD_SENSE)); 
    }
    
    public String getDoubleClickKeyname(){
        return Util.blankIfNull(expandKey(DOUBLE_CLICK_KEYNAME));
    }
    
    public String getAdSenseAppName(){
        return expandKey(AD_SENSE_APP_NAME);
    }
    
    public String getAdSenseCompanyName(){
        return expandKey(AD_SENSE_COMPANY_NAME);
    }
    
    public String getAdSenseClientId(){
        return Util.blankIfNull(expandKey(AD_SENSE_CLIENT_ID));
    }
    
    /**
     * Builds a one-entry object keyed "doubleClickKeyname"; a keyname "top40" yields
     * {"doubleClickKeyname":"top40"}. If put throws, the error is logged and the object is
     * returned without that entry.
     */
    public JSONObject getAdReportingTargetting() {
    	JSONObject array= new JSONObject();
    	try {
			array.put(DOUBLE_CLICK_KEYNAME, Util.blankIfNull(getDoubleClickKeyname()));
		} catch (Exception e) {
			LogMgr.error(TAG, e);
		}
        return array;
    }
}
