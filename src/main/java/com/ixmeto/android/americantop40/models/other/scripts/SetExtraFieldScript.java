/*
 * Writes a scripted value into one field of a feed's table. exec builds a path from the feed's
 * database and table plus the field attribute, then fetches the data source for that path and
 * stores the value there. All three attributes are expanded, and any that is null becomes an empty
 * string.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

public class SetExtraFieldScript extends Script {

    @Override
    public String getType() {
        return "db_extra";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        return exec((Context) activity, sender);
    }

    @Override
    public boolean exec(Context activity, View sender) {
        DataSourcePath feed = getFeed();
        // Only the feed's database and table are kept; the field attribute supplies the column of
        // the target path.
        DataSourcePath path = new DataSourcePath(feed.getDatabase(), feed.getTable(), getField());
        DataSource ds = AppResource.getDataSourceWithDataSourcePath(path);
        ds.setValue(getValue(), path);
        return true;
    }

    private DataSourcePath getFeed() {
        return new DataSourcePath(Util.blankIfNull(expandKey("feed")));
    }

    private String getField() {
        return Util.blankIfNull(expandKey("field"));
    }

    private String getValue() {
        return Util.blankIfNull(expandKey("value"));
    }
}
