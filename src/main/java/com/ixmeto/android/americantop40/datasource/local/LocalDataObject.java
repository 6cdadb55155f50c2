/*
 * Data object for local rows that keeps its row ID as the "rowid" entry of the inherited property
 * map.
 */
package com.ixmeto.android.americantop40.datasource.local;

import com.ixmeto.android.americantop40.datasource.DataObject;

public class LocalDataObject extends DataObject {
    public String getRowID() {
        return this.mProperties.get("rowid");
    }

    public void setRowID(String rowID) {
        this.mProperties.put("rowid", rowID);
    }
}
