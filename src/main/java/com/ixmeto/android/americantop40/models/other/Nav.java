/*
 * Holds navigation data built from an attribute map: a fill color, a section count and an ordered
 * list of Setting objects. The constructor reads only the fillColor and sections keys, matching
 * them case-insensitively, and ignores any other key. As each setting is added, the view its
 * switch script targets is recorded against the setting's instance number, so callers can look up
 * a view's navigation position. getDescription renders the whole structure as indented text.
 */
package com.ixmeto.android.americantop40.models.other;

import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.models.other.scripts.SwitchViewScript;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Nav {
    protected int sections = 0;

    protected int fillColor = 0;
    protected ArrayList<Setting> settings = new ArrayList<>();
    /**
     * Maps a view ID to the instance number of the setting whose switch script targets that view;
     * a later setting for the same view replaces the earlier entry.
     */
    protected HashMap<String, Integer> mViewIdToOrderMap = new HashMap<>();

    public Nav(HashMap<String, String> attrs) {
        setAttributes(attrs);
    }

    private void setAttributes(HashMap<String, String> attrs) {
        Set<String> keys = attrs.keySet();
        for (String key : keys) {
            String value = attrs.get(key);
            if ("fillColor".equalsIgnoreCase(key)) {
                setFillColor(value);
            } else if ("sections".equalsIgnoreCase(key)) {
                setSections(value);
            }
        }

    }

    public ArrayList<Setting> getSettings() {
        return settings;
    }

    /**
     * Returns -1 for a view that no added setting switches to.
     */
    public int getNavOrderByViewId(String viewId)  {
        Integer order = mViewIdToOrderMap.get(viewId);
        if (order == null) {
            order = -1;
        }
        return order;
    }

    public void addSetting(Setting setting) {
        ArrayList<Script> switchScripts = setting.getEventMap().get("switch");
        if (switchScripts != null) {
            for ( Script script : switchScripts ) {
                // The class must match exactly, so a subclass of SwitchViewScript is not counted,
                // and only the first match in each setting is recorded.
                if (script.getClass().equals(SwitchViewScript.class)) {
                    String viewId = script.getAttribute("view");
                    // A non-numeric instance attribute makes parseInt throw NumberFormatException,
                    // and the setting is then never appended below.
                    mViewIdToOrderMap.put(viewId, Integer.parseInt(setting.getAttribute("instance")));
                    break;
                }
            }
        }
        settings.add(setting);
    }

    public int getSections() {
        return sections;
    }

    public void setSections(int sections) {
        this.sections = sections;
    }

    public void setSections(String sections) {
        this.sections = Util.zeroIfNotValid(sections);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = Util.parseColor(fillColor);
    }

    public String getDescription() {
        String description = "\nNAV " +
                "fillColor=\"" + Util.intToHtmlHex(fillColor) + "\" " +
                "sections=\"" + sections + "\"";

        for(Setting setting : settings) {
            description += "\n " + setting.getDescription();
        }

        return description;
    }
}
