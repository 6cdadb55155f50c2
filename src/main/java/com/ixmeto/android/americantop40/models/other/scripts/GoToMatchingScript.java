/*
 * Moves the cursor of the feed's current query results to the first row whose field column equals
 * the search value, and records whether such a row was found. The feed, field, search_value and
 * key attributes are expanded through expandKey. field is parsed as a DataSourcePath, and only its
 * column part is used. When key is set, the DictMgr entry under it becomes "true" or "false". The
 * script always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

public class GoToMatchingScript extends Script
{

    @Override
    public String getType()
    {
        return "db_goto_matching";
    }
    
    @Override
    public boolean exec(Activity activity, View view)
    {
        return exec((Context)activity, view);
    }

    @Override   
    public boolean exec(Context context, View view)
    {
        boolean matchingRecordFound = false;

        String fieldPath = getColumn(); 
        String value = getFilterValue();
        String matchingRecordFoundVarKey = getMatchingRecordFoundVarKey();

        if (value != null)
        {
            DataSourcePath feed = getFeed();
            QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(feed);
            if (queryMgr != null)
            {
                QueryResults queryResults = queryMgr.getCurrentQueryResults();
                if (queryResults != null)
                {
                    int results = queryResults.getCount();
                    // The loop stops at the first match. With rows whose column holds "a", "b",
                    // "b" and search value "b", the cursor goes to index 1 and the later duplicate
                    // is ignored. Matching is exact and case-sensitive through String.equals, and
                    // null cells never match.
                    for (int i = 0; !matchingRecordFound && i < results; i++)
                    {
                        DataObject row = queryResults.getRowAtIndex(i);
                        String cell = row.getObjectForKey(fieldPath);
                        if (cell != null && cell.equals(value))
                        {
                            queryResults.setCursorIndex(i);
                            matchingRecordFound = true;

                            if (!TextUtils.isEmpty(matchingRecordFoundVarKey))
                            {
                                DictMgr.getInstance().setDictValue(matchingRecordFoundVarKey, "true");
                            }
                        }
                    }
                }
            }
        }

        // This "false" write covers every path without a match: a null search value, no query
        // manager, no current results, or no equal cell. Whenever key is set, it ends up holding
        // an answer.
        if (!matchingRecordFound && !TextUtils.isEmpty(matchingRecordFoundVarKey))
        {
            DictMgr.getInstance().setDictValue(matchingRecordFoundVarKey, "false");
        }

        return true;
    }
    
    private DataSourcePath getFeed()
    {
        String feed = expandKey("feed");
        feed = Util.blankIfNull(feed);

        return new DataSourcePath(feed);
    }
    
    private String getColumn()
    {
        String column = expandKey("field"); 
        if (!TextUtils.isEmpty(column))
        {
            column = new DataSourcePath(column).getColumn();
        } else
        {
            column = null;
        }
        
        return column;
    }

    private String getFilterValue()
    {
        return expandKey("search_value");
    }

    private String getMatchingRecordFoundVarKey()
    {
        return expandKey("key");
    }

}
