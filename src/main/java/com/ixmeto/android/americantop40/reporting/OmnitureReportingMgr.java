/*
 * Sends analytics through the Omniture AppMeasurement object, which the constructor configures
 * once. addReportingData registers configured variables, each of which may be tied to an event
 * name. For each view, qualifying layer, share or video start, getCurrentTrackingDictForEvent
 * collects name/value pairs from the variables that apply to that event. The result is passed to
 * track or trackLink. Share and video-start links go out only when some registered variable names
 * that event, so variables must be added before those events are logged.
 */
package com.ixmeto.android.americantop40.reporting;

import android.text.TextUtils;

import com.omniture.android.AppMeasurement;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.ESView;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class OmnitureReportingMgr extends ReportingMgr {

	/**
	 * Configured in initialize and used by every log call.
	 */
	private AppMeasurement s;
	private ArrayList<ReportingVar> mReportingVars = new ArrayList<ReportingVar>();
    /**
     * Event names mentioned by any registered variable; they gate whether share and video-start
     * links are sent.
     */
    private Set<String> mEventList = new HashSet<String>();

    private static final String DC = "dc";
    private static final String REPORTING_SUITE_ID = "reportingSuiteId";
    private static final String TRACKING_SERVER = "trackingServer";
    private static final String SSL = "ssl";
    private static final String TRACKING_SERVER_SECURE = "trackingServerSecure";
    private static final String VISITOR_NAMESPACE = "visitorNamespace";

	@Override
	public String getType() {
		return OMNITURE;
	}
	
	public OmnitureReportingMgr (HashMap<String, String> attributesMap) {
		initialize(attributesMap);
	}
	
	@Override
	public void addReportingData(HashMap<String, String> attributesMap) {
		ReportingVar var = new ReportingVar(attributesMap);
		mReportingVars.add(var);
        if (!TextUtils.isEmpty(var.getEvent())) {
            mEventList.add(var.getEvent());
        }
	}
	
	@Override
	public void logView(ESView view) {
		s.track(getCurrentTrackingDictForEvent("view"));
	}

	@Override
	public void logLayer(ESView view) {
		// A layer is tracked only when the view asks for it, and then under the same "view" event
		// as a full view.
		if (view.trackLayer()) {
			s.track(getCurrentTrackingDictForEvent("view"));
		}
	}

    @Override
    public void logShare(String value, String url, ReportingLogResult result) {
        if (mEventList.contains(SHARE) &&
                (result == ReportingLogResult.Success || result == ReportingLogResult.Requested)) {
            s.trackLink(url, "o", value, getCurrentTrackingDictForEvent(SHARE));
        }
    }

    @Override
    public void logVideoStart(String desc, String url) {
        if (mEventList.contains(VIDEO_START)) {
            s.trackLink(desc, "o", url, getCurrentTrackingDictForEvent(VIDEO_START));
        }
    }

    /**
     * Rebuilt on every call. A variable with an empty event applies to all events; any other
     * applies only to an exact match. For example, variables (pageName, no event) and (shareType,
     * event share) both go into the share map, but only pageName goes into the view map.
     */
    private HashMap<String, String> getCurrentTrackingDictForEvent(String event) {
		HashMap<String, String> trackingDict = new HashMap<String, String>();

		for (ReportingVar rv : mReportingVars) {
            if (TextUtils.isEmpty(rv.getEvent()) || rv.getEvent().equals(event)) {
                trackingDict.put(rv.getName(), rv.getValue());
            }
		}
		
		return trackingDict;
	}

	private void initialize(HashMap<String, String> attributesMap) {
        s = AppMeasurement.getInstance(AppResource.getInstance());
        s.dc = attributesMap.get(DC);
        s.account = attributesMap.get(REPORTING_SUITE_ID);
        if (AppResource.getInstance().isAdHocBuild() && !TextUtils.isEmpty(attributesMap.get("trackingServerOverride"))){
            String tracking_server =  attributesMap.get("trackingServerOverride");
            if (tracking_server.contains("http://")) {
                tracking_server = tracking_server.replace("http://", "");
            }
            s.trackingServer = tracking_server;
            s.debugTracking = AppResource.getInstance().isAdHocBuild();
        } else {
            s.trackingServer = attributesMap.get(TRACKING_SERVER);
            s.trackingServerSecure = attributesMap.get(TRACKING_SERVER_SECURE);
            s.visitorNamespace = attributesMap.get(VISITOR_NAMESPACE);
            s.ssl = Util.getBool(attributesMap.get(SSL));
            // In both branches, debug tracking follows the build type.
            s.debugTracking = AppResource.getInstance().isAdHocBuild();
        }
	}
}
