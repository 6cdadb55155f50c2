/*
 * Models a key/value preference pair stored in its own database file, which all instances share.
 * At class initialization a static block opens the database. If the preferences table is absent,
 * it creates the table and then an index on the key column. The overrides hand the database, table
 * and columns to ManagedDatabaseObject, and the accessors store the key and value under their
 * column names.
 */
package com.ixmeto.android.americantop40.models.other;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.Database.ManagedDatabaseObject;

public class ESPreference extends ManagedDatabaseObject{
	public static final String PREFERENCES_DATABASE_NAME = "preferences.db";
	public static final String PREFERENCES_TABLE_NAME = "preferences";
	public static final String KEY_COLUMN_NAME = "key";
	public static final String VALUE_COLUMN_NAME = "value";
	private static Database database = new Database(AppResource.getDefaultDatabasePathForFile(PREFERENCES_DATABASE_NAME));
	/**
	 * Column order used to create the table, returned as-is by getColumnNames.
	 */
	private static String[] columnNames = new String[] { KEY_COLUMN_NAME, VALUE_COLUMN_NAME};
	
	static{
		database.open();
		if(!database.hasTableWithName(PREFERENCES_TABLE_NAME)){
			database.createTableWithName(PREFERENCES_TABLE_NAME, columnNames);
			// The index is built only in the branch that creates the table. A preferences table
			// that already exists is left as it is. The third argument is passed as true.
			database.createIndexOnTable(PREFERENCES_TABLE_NAME, KEY_COLUMN_NAME, true);
		}
	}
	
	public ESPreference(){
		super();
	}
	
	/**
	 * Chains to the no-argument constructor so base setup happens before the key and value are
	 * set.
	 */
	public ESPreference(String key, String value){
		this();
		setKey(key);
		setValue(value);
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return PREFERENCES_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}
	
	public String getKey() { return getObjectForKey(KEY_COLUMN_NAME); }
	public void setKey(String key) { setObject(KEY_COLUMN_NAME, key); }
	public String getValue() { return getObjectForKey(VALUE_COLUMN_NAME); }
	public void setValue(String value) { setObject(VALUE_COLUMN_NAME, value); }
	
	
}
