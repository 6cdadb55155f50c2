/*
 * Represents a view definition built from a map of string attributes, together with segments
 * looked up by anchor and a list of menu settings. Because it extends EventHandler, events raised
 * on the view run the scripts registered for them. Some getters read raw attribute values. Others
 * go through expandKey, which runs Template.expand and turns a null result into a blank string.
 * Boolean flags are read through Util.getBool. For tracking, the view reports type "v" and its
 * "id" attribute.
 */
package com.ixmeto.android.americantop40.models.other;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ESView extends EventHandler {
	/**
	 * Attribute key holding the name used for reporting, which may contain a template.
	 */
	private static final String REPORTING_NAME = "reportingName";
	
	/* Fields */
	protected HashMap<String, String> attributesMap;
	/**
	 * Segments keyed by their anchor string. A second put with the same anchor replaces the first.
	 */
	protected HashMap<String, Segment> segmentsByAnchor;
	/**
	 * Settings in the order addSetting received them.
	 */
	protected ArrayList<Setting> settings;

	public ESView(HashMap<String, String> attributesMap) {
		super();
		// The caller's map is kept by reference, so putAttribute writes into that same map.
		this.attributesMap = attributesMap;
		segmentsByAnchor = new HashMap<String, Segment>();
		settings = new ArrayList<Setting>();
	}
	public String getAttribute(String attrName) {
		return attributesMap.get(attrName);
	}

	public void putAttribute(String attrName, String attrValue) {
		attributesMap.put(attrName, attrValue);
	}

	@Override
	public String getTrackingType() {
		return "v";
	}

	@Override
	public String getTrackingID() {
		return getViewID();
	}

	public String getName() {
		return attributesMap.get("name");
	}

	public String getViewID() {
		return attributesMap.get("id");
	}

	public boolean isLandscape() {
		// Read raw, unlike the template-expanded attributes below.
		return Util.getBool(attributesMap.get("landscape"));
	}

	public String getBackgroundImage() {
		return expandKey("backgroundImage");
	}

	public String getBackgroundImageCrop() {
		return expandKey("backgroundImageCrop");
	}

	public String getBackgroundImageGravity() {
		return expandKey("backgroundImageGravity");
	}

	public int getFillColor() {
		return Util.parseColor(attributesMap.get("fillColor"));
	}
	/**
	 * Uses the "reportingName" attribute, expanded as a template, when it is non-empty. Otherwise
	 * it falls back to the raw "name" attribute, which can be null.
	 */
	public String getReportingName(){
		String reportingName = attributesMap.get(REPORTING_NAME);
		if (TextUtils.isEmpty(reportingName)){
			reportingName = getName();
		}else{
			// The expanded value is turned into blank if it is null.
			reportingName = Util.blankIfNull(Template.expand(reportingName));
		}
		return reportingName;
	}
	protected String expandKey(String key) {
		return Util.blankIfNull(Template.expand(attributesMap.get(key)));
	}

	public boolean isShowAppNav() {
		return Util.getBool(attributesMap.get("showNav"));
	}

	public Segment getSegmentByAnchor(String anchor) {
		return segmentsByAnchor.get(anchor);
	}

	public void putSegment(String anchor, Segment segment) {
		segmentsByAnchor.put(anchor, segment);
	}

	public boolean usesGpsUpdates() {
		return Util.getBool(expandKey("usesGpsUpdates"));
	}

	/**
	 * The view's "statusBar" style decides first. "none" always hides the bar, and any other
	 * non-empty style shows it. An empty style defers to the app's hide flag, and shows the bar
	 * when there is no app. Example: style "" with an app that hides the status bar gives false.
	 */
	public boolean showStatusBar() {
		App app = AppResource.getInstance().getApp();
		boolean appShowStatusBar = (app != null) ? !app.isHideStatusBar() : true;
		String style = Util.blankIfNull(expandKey("statusBar"));
		return !style.equals("none") && (!TextUtils.isEmpty(style) || appShowStatusBar);
	}

	public boolean isWidget() {
		String type = attributesMap.get("type");
		// Comparison is exact and case-sensitive against "widget".
		return type != null && type.equals("widget");
	}

	public boolean isSearchEnabled() {
		return Util.getBool(expandKey("enableSearch"));
	}

	public boolean userCanCancel() {
		return Util.getBool(expandKey("userCanCancel"));
	}

	public boolean trackLayer() {
		return Util.getBool(expandKey("reportable"));
	}

	public boolean hasMenuExtraItems() {
		// Only a count of 1 or more enables extra menu items.
		int itemCount = Util.zeroIfNotValid(expandKey("androidMenuExtraItems"));
		return itemCount > 0;
	}

	public ArrayList<Setting> getSettings() {
		return settings;
	}

	/**
	 * Changes the setting passed in before storing it. The instance number is shifted by 10, so
	 * "3" becomes "13", and adding the same setting again shifts it another 10. Caption and
	 * sectionIcon are overwritten from the Android menu attributes even when those are null.
	 */
	public void addSetting(Setting setting) {
		// Offset the instance and map the Android menu attributes onto the setting
		setting.putAttribute("instance", String.valueOf(10 + Util.zeroIfNotValid(setting.getAttribute("instance"))));
		setting.putAttribute("caption", setting.getAttribute("androidMenuCaption"));
		setting.putAttribute("sectionIcon", setting.getAttribute("androidMenuIcon"));
		settings.add(setting);
	}

	@Override
	public String getDescription() {
		// Built in this order: class name, then each attribute as key="value", then the registered
		// events, then each segment on its own indented line. HashMap key order is unspecified.
		String desc = this.getClass().getSimpleName();
		for (String key : attributesMap.keySet())
			desc += (" " + key + "=\"" + attributesMap.get(key) + "\"");
		desc += super.getDescription();
		for (String anchor : segmentsByAnchor.keySet())
			desc += ("\n  " + segmentsByAnchor.get(anchor).getDescription());
		return desc;
	}
}
