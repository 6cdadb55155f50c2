/*
 * Extends ReportingVar by sorting the variable name into an Omniture slot type and, for numbered
 * slots, a slot number. The check ignores case: names starting with prop, evar or hier are
 * numbered slots, the exact name pagename sets the page name, and any other name is a plain
 * context entry.
 */
package com.ixmeto.android.americantop40.reporting;

import java.util.HashMap;
import java.util.Locale;

public class OmnitureReportingVar3 extends ReportingVar{

    protected enum TrackingType { Evar, Prop, Hier, PageName, Default }

    private int mNum;
    protected TrackingType mType;
    
	public OmnitureReportingVar3(HashMap<String, String> dict) {
		super(dict);
		
        String typeStr = getName().toLowerCase(Locale.US);

        if (typeStr.startsWith("prop")) {
            mType = TrackingType.Prop;
        } else if (typeStr.startsWith("evar")) {
            mType = TrackingType.Evar;
        } else if (typeStr.startsWith("hier")) {
            mType = TrackingType.Hier;
        } else if (typeStr.equals("pagename")) {
            mType = TrackingType.PageName;
        }
        else {
            mType = TrackingType.Default;
        }
		
        if (mType == TrackingType.Default||mType == TrackingType.PageName) {
        	// do nothing
        } else {
        	// Drops the four-letter prefix and parses the rest, so "eVar12" gives 12. A name with
        	// nothing numeric after the prefix throws NumberFormatException while the variable is
        	// being built.
        	mNum = Integer.parseInt(typeStr.substring(4, typeStr.length()));
        }
	}

    public int getNum() {
    	return mNum;
    }
    
    public TrackingType getTrackingType() {
        return mType;
    }
}
