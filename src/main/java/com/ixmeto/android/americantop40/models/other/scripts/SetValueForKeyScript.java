/*
 * Stores a key/value pair either on a feed's current query results or in the global dictionary.
 * With a non-empty feed attribute, the value goes into the state variables of that feed's current
 * results, and a warning is logged when the manager or its results are missing. Without a feed,
 * the pair goes to the shared DictMgr singleton.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

/**
 * UI Script to add values to the global dictionary or to the local data source
 */
public class SetValueForKeyScript extends Script {

    private final static String TAG = SetValueForKeyScript.class.getSimpleName();

    @Override
    public String getType() {
        return "dict_add";
    }

    private String getKey() {
        return Util.blankIfNull(expandKey("key"));
    }

    private String getValue() {
        // Unlike the key, the value is passed on exactly as expandKey returns it, so it may be
        // null.
        return expandKey("value");
    }

    private DataSourcePath getFeed() {
        String feed = attributesMap.get("feed");
        // Both null and empty strings count as no feed. The null returned here is what makes exec
        // take the dictionary branch.
        return TextUtils.isEmpty(feed) ? null : new DataSourcePath(feed);
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        return exec((Context) activity, sender);
    }

    @Override
    public boolean exec(Context context, View sender) {
        DataSourcePath dsp = getFeed();
        if (dsp != null) {
            QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(dsp);
            // A missing manager and a manager without results are folded into one null check
            // below.
            QueryResults qr = qm != null ? qm.getCurrentQueryResults() : null;
            if (qr != null ) {
                qr.setStateVariable(getKey(), getValue());
            }else{
                // The database, table and column are logged so the unresolved feed can be
                // identified.
                LogMgr.warn(TAG, String.format("Attempt to set var on data source with no query results: %s %s %s", dsp.getDatabase(), dsp.getTable(), dsp.getColumn()));
            }
        } else {
            DictMgr.getInstance().setDictValue(getKey(), getValue());
        }
        return true;
    }

}
