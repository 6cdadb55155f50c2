/*
 * Describes a Google DFP ad block: it exposes the ad unit id, maps the dfpAdType attribute onto
 * one of three banner kinds, and packs the unit id into a JSON object for ad reporting.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.settings.GoogleAdSetting;
import com.ixmeto.android.americantop40.util.Util;

import org.json.JSONObject;

public class GoogleDFPAdBlock extends AdBlockAbstract {

	private static final String TAG = GoogleDFPAdBlock.class.getSimpleName();
	
	/**
	 * The three banner kinds that getDfpAdType can return.
	 */
	public static enum DFP_AD_TYPE {DEFAULT_BANNER, CUSTOM_SIZES, SMART_BANNER}

    private static final String DFP_ADUNIT_ID = "dfpAdUnit";

	@Override
	public String getType() {
		return "googleDfpAd";
	}

	@Override
	public Class getSettingClass() {
		return GoogleAdSetting.class;
	}
	
	@Override
	public int getDefaultHeight() {
		return AppResource.getInstance().getScaledDimension(50);
	}
	
    public String getDfpAdUnitID(){
        return Util.blankIfNull(expandKey(DFP_ADUNIT_ID));
    }
    
    /**
     * Matching ignores case: "smart" gives SMART_BANNER, "Custom" gives CUSTOM_SIZES, and any
     * other text, blank included, falls back to DEFAULT_BANNER.
     */
    public DFP_AD_TYPE getDfpAdType(){
    	String adSize = Util.blankIfNull(expandKey("dfpAdType"));
    	
    	if (adSize.equalsIgnoreCase("smart")){
    		return DFP_AD_TYPE.SMART_BANNER;
    	}else if (adSize.equalsIgnoreCase("custom")){
    		return DFP_AD_TYPE.CUSTOM_SIZES;
    	}else{
    		return DFP_AD_TYPE.DEFAULT_BANNER;
    	}
    }
    
    /**
     * Returns an object with the single key "dfpAdUnit" holding the unit id; a failing put is
     * logged and the object is returned without the entry.
     */
    public JSONObject getAdReportingTargetting() {
    	JSONObject array= new JSONObject();
    	try {
			array.put(DFP_ADUNIT_ID, Util.blankIfNull(getDfpAdUnitID()));
		} catch (Exception e) {
			LogMgr.error(TAG, e);
		}
        return array;
    }
}
