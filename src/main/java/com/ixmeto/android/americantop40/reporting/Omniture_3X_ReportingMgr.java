/*
 * Sends analytics through the shared ADMS_Measurement instance. The constructor caches the report
 * suite, tracking server, SSL and debug settings and pushes them to that instance.
 * initialize(null) pushes the cached settings again before every activity start, activity stop and
 * send. For each view, qualifying layer, share or video start, the instance's variables are
 * cleared and the matching registered variables are written into eVar, prop, hierarchy, app-state
 * or context slots. A hit is sent only if at least one of those variables had a non-empty value.
 */
package com.ixmeto.android.americantop40.reporting;

import android.app.Activity;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.ESView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class Omniture_3X_ReportingMgr extends ReportingMgr {
	/**
	 * Marker key placed in the context table when any value was set; track and trackLink remove it
	 * before sending, so it is not passed to the measurement calls.
	 */
	private static final String IS_TRACKABLE_EVENT="trackable";
	private static final String REPORTING_SUITE_ID="reportingSuiteId";
	private static final String TRACKING_SERVER="trackingServer";
	private static final String TRACKING_SERVER_OVERRIDE="trackingServerOverride";
	private ADMS_Measurement s = null;
	private ArrayList<OmnitureReportingVar3> mReportingVars = new ArrayList<OmnitureReportingVar3>();
    private Set<String> mEventList = new HashSet<String>();
	/**
	 * Cached settings that initialize(null) pushes back onto the shared instance.
	 */
	private boolean mIsSSLEnabled;
	private boolean mIsDebuggingEnabled;
	private String mReportingSuiteID;
	private String mTrackingServer;
	
	@Override
	public void addReportingData(HashMap<String, String> attributesMap) {
		OmnitureReportingVar3 var=new OmnitureReportingVar3(attributesMap);
		mReportingVars.add(var);
        if (!TextUtils.isEmpty(var.getEvent())) {
            mEventList.add(var.getEvent());
        }
	}

	@Override
	public void logView(ESView view) {
		track("view");
	}

	@Override
	public void logLayer(ESView view) {
		if (view.trackLayer()) {
			track("view");
		}
	}

	@Override
	public String getType() {
		return OMNITURE_3X;
	}

    @Override
    public void logShare(String value, String url, ReportingLogResult result) {
        if (mEventList.contains(SHARE) &&
                (result == ReportingLogResult.Success || result == ReportingLogResult.Requested)) {
            trackLink(SHARE, url, value);
        }
    }

    @Override
    public void logVideoStart(String desc, String url) {
        if (mEventList.contains(VIDEO_START)) {
            trackLink(VIDEO_START, desc, url);
        }
    }

    public Omniture_3X_ReportingMgr(HashMap<String, String> attributesMap) {
		initialize(attributesMap);
	}

	@Override
	public void logActivityStart(Activity activity) {
		// The cached settings are pushed again first, so the shared instance carries this
		// manager's configuration when the activity lifecycle call is made.
		initialize(null);
		s.startActivity(activity);
	}

	@Override
	public void logActivityStop(Activity activity) {
		initialize(null);
		s.stopActivity();
	}

	private void track(String event) {
		Hashtable<String, Object> hashtable = getCurrentTrackingDictForEvent(event);
		

		// remove returns the marker only when getCurrentTrackingDictForEvent set at least one
		// non-empty value; otherwise nothing is sent.
		if( hashtable.remove(IS_TRACKABLE_EVENT)!=null)
		{
			initialize(null);
			s.track(hashtable);
		}
		
	}
	private void trackLink(String event,String linkType,String name) {
		Hashtable<String, Object> hashtable = getCurrentTrackingDictForEvent(event);
		if( hashtable.remove(IS_TRACKABLE_EVENT)!=null)
		{
			initialize(null);
			s.trackLink(linkType, "o",name,hashtable,null);
		}
	}
	
    /**
     * This changes the shared measurement object as well as building the table: clearVars drops
     * values left from the previous event, then each matching variable is written into its slot,
     * and Default-type ones go into the returned table. It needs s set by the constructor's
     * initialize call.
     */
    private Hashtable<String, Object> getCurrentTrackingDictForEvent(String event) {
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		boolean hasValidVar=false;
		//reset all variables
		s.clearVars();
		for (OmnitureReportingVar3 rv : mReportingVars) {
			
			String rvEvent=rv.getEvent();
			// a leading "!" sends the var with every event except the named one
            if (!TextUtils.isEmpty(rvEvent) && rvEvent.startsWith("!")) {
				// For example, the event "!share" skips the variable for share events; for view or
				// videoStart, rvEvent is cleared to null, so the variable applies as if it had no
				// event.
				if(rvEvent.substring(1).equals(event)) {
					continue;
				}
				rvEvent=null;
			}
            // Plain event names must match exactly; empty or cleared ones match every event.
            if (TextUtils.isEmpty(rvEvent) || rv.getEvent().equals(event)) {
				String value=rv.getValue();
				// Empty values are skipped and do not make the event trackable, so if every
				// variable for an event expands to blank, nothing is sent.
				if(!TextUtils.isEmpty(value)) {
					switch (rv.getTrackingType()) {
					case Evar:
						s.setEvar(rv.getNum(), value);
						hasValidVar=true;
						break;

					case Prop:
					 	s.setProp(rv.getNum(), value);
					 	hasValidVar=true;
					 	break;
					case Hier:
						s.setHier(rv.getNum(), value);
						hasValidVar=true;
						break;
					case PageName:
						s.setAppState(value);
						hasValidVar=true;
						break;
					
					case Default:
						hashtable.put(rv.getName(), value);
						hasValidVar=true;
						break;
					}
				}
				
            }
		}
		if(hasValidVar) {
			//Adding internal event variable to denote that the event need to be tracked, this will removed from the hashtable.
			hashtable.put(IS_TRACKABLE_EVENT, true);
		}
		
		return hashtable;
	}
	private void initialize(HashMap<String, String> attributesMap) {
		if(attributesMap!=null) {
	        s = ADMS_Measurement.sharedInstance(AppResource.getInstance());
	        mIsSSLEnabled=true;
	        mIsDebuggingEnabled=false;
	        mReportingSuiteID= attributesMap.get(REPORTING_SUITE_ID);
	        mTrackingServer = attributesMap.get(TRACKING_SERVER);
	        if (AppResource.getInstance().isAdHocBuild()) {	
	        	mIsSSLEnabled=false;
	        	mIsDebuggingEnabled=true;
	        	String trackingOverride = attributesMap.get(TRACKING_SERVER_OVERRIDE);
	            if (!TextUtils.isEmpty(trackingOverride)){
	                if (trackingOverride.contains("http://")) {
	                	mTrackingServer = trackingOverride.replace("http://", "");
	                }
	                else {
	                	mTrackingServer=trackingOverride;
	                }
	            }
	        }
		} 
		
        s.setDebugLogging(mIsDebuggingEnabled);
        s.setSSL(mIsSSLEnabled);
        s.setReportSuiteIDs(mReportingSuiteID);
        s.setTrackingServer(mTrackingServer);
        
	}



}
