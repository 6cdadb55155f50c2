/*
 * Table for local data sources that keeps its fields as LocalField objects by name and also
 * registers each name in the superclass map.
 */
package com.ixmeto.android.americantop40.datasource.local;

import com.ixmeto.android.americantop40.datasource.Field;
import com.ixmeto.android.americantop40.datasource.PrimaryTable;

import java.util.Collection;
import java.util.HashMap;

public class LocalPrimaryTable extends PrimaryTable {
    private HashMap<String, LocalField> mFieldsByName = new HashMap<>();

    public LocalPrimaryTable(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public void addField(Field field) {
        // The cast throws ClassCastException for other Field types; the superclass map stores each
        // name as its own value.
        this.mFieldsByName.put(field.getName(), (LocalField) field);
        super.mFieldsByName.put(field.getName(), field.getName());
    }

    public Collection<LocalField> getFields() {
        return this.mFieldsByName.values();
    }
}
