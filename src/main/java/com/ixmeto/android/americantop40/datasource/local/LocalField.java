/*
 * Field type for local data sources that adds nothing beyond the attribute map given to Field.
 */
package com.ixmeto.android.americantop40.datasource.local;

import com.ixmeto.android.americantop40.datasource.Field;

import java.util.HashMap;

public class LocalField extends Field {
    public LocalField(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }
}
