package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.util.Util;

public class SelectTabScript extends Script {
    @Override
    public String getType() {
        return "tab_select";
    }
    
    @Override
    public boolean exec(Activity context, View view) { 
    	// Tabs are numbered from 1 in the script, stored as a 0-based index
    	int index = Integer.parseInt(getTab()) - 1;
    	if (index >= 0) {
	        // The index is kept as a string in the shared dictionary.
	        DictMgr.getInstance().setDictValue("_tabsSelectedIndex", String.valueOf(index));
	        // The tabs block shows the selection kept app-wide first, so it is set there too.
	        AppResource.getInstance().setCurrentSelectedNav(index);
    	}
        return true;
    }
    
    private String getTab() {
        return Util.blankIfNull(expandKey("tab")).trim();
    }
}
