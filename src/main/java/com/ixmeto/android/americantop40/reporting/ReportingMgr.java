/*
 * Base class for the analytics back ends. getReportingMgr picks a concrete manager from the "type"
 * attribute. Every logging hook is declared here with an empty body, so each back end overrides
 * only the events it reports. Callers can therefore call any hook on any manager. Shared constants
 * name the back ends, the share and video event names, and the video result strings.
 */
package com.ixmeto.android.americantop40.reporting;

import android.app.Activity;

import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.ESView;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ReportingMgr {
    /**
     * Values of the "type" attribute. The ADMS-based manager is chosen by "omniture" with version
     * "3", and it returns OMNITURE_3X from getType.
     */
    public static final String EACHSCAPE = "eachscape";
    public static final String FLURRY = "flurry";
    public static final String OMNITURE = "omniture";
    public static final String OMNITURE_3X = "omniture3x";
    public static final String GOOGLE = "google";

    /**
     * Event names that are also matched against the event attribute of Omniture reporting
     * variables.
     */
    protected static final String SHARE = "share";
    protected static final String VIDEO_START = "videoStart";
    protected static final String VIDEO_END = "videoEnd";
	public static final String VIDEO_FAILURE = "failure";
    public static final String VIDEO_SUCCESS = "success";
    public static final String VIDEO_CANCEL = "cancel";

    /**
     * Outcome of a user action; each value carries the string Flurry sends and an integer code.
     */
    public enum ReportingLogResult {
        Success("success", 1),
        Failure("failure", 0),
        Cancel("cancel", -1),
        Unknown("unknown", -2),
        Requested("requested", 2);

        private final String reportingString;
        private final int reportingInt;

        private ReportingLogResult(String str, int n) {
            reportingString = str;
            reportingInt = n;
        }

        String getReportingString() {
            return reportingString;
        }

        int getReportingInt() {
            return reportingInt;
        }
    }

    /**
     * Returns null for an unrecognised type. A missing type, or an omniture entry with no version,
     * throws NullPointerException. Choosing Flurry also sets the Flurry flag on the TrackingMgr
     * instance.
     */
    public static ReportingMgr getReportingMgr(HashMap<String, String> attributesMap) {
        String reportingType = attributesMap.get("type");

        ReportingMgr reportingMgr = null;

        if (reportingType.equals(EACHSCAPE)) {
            reportingMgr = new EachscapeReportingMgr(attributesMap);
        } else if (reportingType.equals(FLURRY)) {
            reportingMgr = new FlurryReportingMgr(attributesMap);
            TrackingMgr.getInstance().setHasFlurry(true);
        } else if (reportingType.equals(OMNITURE)) {
			// Only the version string "3" selects the ADMS-based manager; any other version
			// selects the AppMeasurement one.
			if (attributesMap.get("version").equals("3")) {
				reportingMgr = new Omniture_3X_ReportingMgr(attributesMap);
			} else {
				reportingMgr = new OmnitureReportingMgr(attributesMap);
			}
        } else if (reportingType.equals(GOOGLE)) {
            reportingMgr = new GoogleAnalyticsReportingMgr(attributesMap);
        }

        return reportingMgr;
    }

    /**
     * Callers use this to tell managers apart; it returns one of the constants above.
     */
    public abstract String getType();
    
    /**
     * Receives each configured reporting variable; only the Omniture managers keep them.
     */
    public void addReportingData(HashMap<String, String> attributesMap) {}
    
    public void logActivityStart(Activity activity) {}
    public void logActivityStop(Activity activity) {}

    public void logEvent(String launch, String resume, String terminate) {}
    public void logLaunch() {}
    public void logResume() {}
    public void logTerminate() {}
    public void logMemoryWarning() {}
    
    public void logActivity(String viewId, String type) {}
    public void logView(ESView view) {}
    public void logBack(ESView view) {
    }
    public void logLayer(ESView view) {}
    public void logShare(String type, String value, ReportingLogResult result) {}

    public void logNavigation(String name, int position) {}
    public void logTab(Block block, String viewName, int position) {}

	public void logVideoStart(String desc, String url) {}

	public void logVideoCancelled(String desc, String url, int seconds) {}
    public void logVideoEnd(String desc, String url, int seconds) {}
    public void logVideoError(String desc, String url, int seconds) {}
    public void logAudioStart(String desc, String url) {}

    public void logAudioCancelled(String desc, String url, int seconds) {}
    public void logAudioEnd(String desc, String url, int seconds) {}
    public void logAudioError(String desc, String url, int seconds) {}


    public void logUserObjectType(String userObjectType, String userObjectID) {}

    public void logAdRequestError(String inventoryString, String errorMsg, JSONObject requestParams) {}
    public void logAdRequestNoAd(String inventoryString, String inventoryKey, JSONObject requestParams) {}
    public void logAdRequestServed(String inventoryString, String inventoryKey, JSONObject responseInfo) {}
    public void logAdTapped(String inventoryString, String adServerId, JSONObject requestParams) {}

    public void logSessionStart(String userObjectType, String userObjectID) {}
    public void logSessionEnd() {}
}
