/*
 * Models a named location whose latitude and longitude are held as strings. Every instance shares
 * one database file. A static initializer opens that database once, when the class is first
 * initialized, and creates the locations table from the three column names if the table check
 * reports it missing. The overrides give ManagedDatabaseObject the database, table name and column
 * list. The typed accessors read and write each field through the base class's key-based methods,
 * using the column name as the key.
 */
package com.ixmeto.android.americantop40.models.other;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.Database.ManagedDatabaseObject;

public class ESLocation extends ManagedDatabaseObject {
	public static final String LOCATIONS_DATABASE_NAME = "locations.db";
	public static final String LOCATIONS_TABLE_NAME = "locations";
	public static final String NAME_COLUMN_NAME = "name";
	public static final String LATITUDE_COLUMN_NAME = "latitude";
	public static final String LONGITUDE_COLUMN_NAME = "longitude";
	/**
	 * Class-wide: every ESLocation works against this single Database object, which is built
	 * during class initialization.
	 */
	private static Database database = new Database(AppResource.getDefaultDatabasePathForFile(LOCATIONS_DATABASE_NAME));
	/**
	 * Used both to create the table and as the return value of getColumnNames. The array itself is
	 * returned, so changing it also changes the columns the base class sees.
	 */
	private static String[] columnNames = new String[] { NAME_COLUMN_NAME, LATITUDE_COLUMN_NAME, LONGITUDE_COLUMN_NAME};
	
	static{
		// The database is opened before the table check, and all of this happens before any
		// instance can be constructed.
		database.open();
		if(!database.hasTableWithName(LOCATIONS_TABLE_NAME))
			database.createTableWithName(LOCATIONS_TABLE_NAME, columnNames);
	}
	
	public ESLocation(){
		super();
	}
	
	/**
	 * The coordinates are stored exactly as given, with no parsing or range check.
	 */
	public ESLocation(String name, String latitude, String longitude){
		// Runs the base constructor first so the object is set up before the setters store values
		// into it.
		this();
		setName(name);
		setLatitude(latitude);
		setLongitude(longitude);
	}
	
	@Override
	public Database getDatabase() {
		return database;
	}
	
	@Override
	public String getTableName() {
		return LOCATIONS_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	public String getName() { return getObjectForKey(NAME_COLUMN_NAME); }
	public void setName(String name) { setObject(NAME_COLUMN_NAME, name); }
	public String getLatitude() { return getObjectForKey(LATITUDE_COLUMN_NAME); }
	public void setLatitude(String latitude) { setObject(LATITUDE_COLUMN_NAME, latitude); }
	public String getLongitude() { return getObjectForKey(LONGITUDE_COLUMN_NAME); }
	public void setLongitude(String longitude) { setObject(LONGITUDE_COLUMN_NAME, longitude); }
	
}
