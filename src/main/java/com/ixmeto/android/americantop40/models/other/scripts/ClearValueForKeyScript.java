/*
 * Removes the entry for the expanded key attribute from the shared DictMgr dictionary. A missing
 * key attribute becomes a blank key instead of null, and the script always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.util.Util;

public class ClearValueForKeyScript extends Script
{
    private String getKey()
    {
        String dict_key = expandKey("key");
        return Util.blankIfNull(dict_key);
    }
    
    @Override
    public String getType()
    {
        return "dict_clear";
    }
    
    @Override
	public boolean exec(Activity activity, View view)
	{
        String key = getKey();
        DictMgr.getInstance().removeDictValueForKey(key);

        return true;
    }
    
}
