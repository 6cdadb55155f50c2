package com.ixmeto.android.americantop40.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Base for a configured data source. Extra fields that the source does not provide are stored in a
 * separate database file per source, keyed by each record's puk value.
 */
public abstract class DataSource {
	private static final String FIELD_PUK = "puk";

	protected String mType;
	protected String mDataSourceID;
	protected String mName;
	
	protected Database mExtraFieldsDatabase;
	
	/**
	 * Missing type, id or name attributes become empty strings, so these fields are never null.
	 */
	public DataSource(HashMap<String, String> attributeMap) {
		mType = Util.blankIfNull(attributeMap.get("type"));
		mDataSourceID = Util.blankIfNull(attributeMap.get("id"));
		mName = Util.blankIfNull(attributeMap.get("name"));
	}

	//==================== accessor ========================================================================================== accessor ====================
	public String getType() {
		return mType;
	}
	
	public String getDataSourceID() {
		return mDataSourceID;
	}
	
	public String getName() {
		return mName;
	}
	
	public abstract Set<String> getPrimaryTableNames();
	
	public abstract void addPrimaryTable(PrimaryTable _primaryTable);
		
	public abstract boolean isExistingFieldDataSourcePath(DataSourcePath _dsp);
	
	public abstract QueryMgr getQueryMgrWithTableName(String _tableName);
	
	public abstract List<QueryMgr> getAllQueryMgrs();

	/**
	 * Return the value for an extra field
	 * @param _dsp
	 * @return null => failed to retrieve the value or no value stored, ... => value
	 */
	public String getValueForExtraField(DataSourcePath _dsp) {
		// Returns null unless the column is an extra field, its table's QueryMgr has a puk, there
		// is a current row with a non-empty key, and the database file and column already exist.
		String value = null;
		// An empty column, or one the data source already provides, is not an extra field, so the
		// value stays null.
		if (!TextUtils.isEmpty(_dsp.getColumn()) && !isExistingFieldDataSourcePath(_dsp)) { // if external field
			// get the QueryMgr
			QueryMgr queryMgr = getQueryMgrWithTableName(_dsp.getTable());
			// Assumes getQueryMgrWithTableName returns a manager for the table. Without a puk
			// there is no key to look the row up by.
			if (!TextUtils.isEmpty(queryMgr.getPuk())) {
				QueryResults results = queryMgr.getCurrentQueryResults();
				if (results != null) {
					DataObject dataObject = results.getCurrentRow();
					if (dataObject != null) {
						String pukValue = dataObject.getObjectForKey(queryMgr.getPuk());
						if (!TextUtils.isEmpty(pukValue)) {
							// open the database if necessary
							// - Do not create the database in case you're not going to be saving anything;
							//     it's useless in that case and keeps us from keeping the DB open unnecessarily.
							if (mExtraFieldsDatabase == null) {
								// Reading never creates the file. If the open fails,
								// mExtraFieldsDatabase stays null and the next call tries again.
								String dbPath = getExtraFieldsDatabasePath();
								if (new File(dbPath).exists()) {
									Database db = new Database(dbPath);
									if (db.open()) {
										mExtraFieldsDatabase = db;
									}
								}
							}
							// query the database
							if (mExtraFieldsDatabase != null) {
								// Ensure that the table/column exists before running the query, or it will crash.
								if (!mExtraFieldsDatabase.hasColumnWithName(_dsp.getTable(), _dsp.getColumn())) {
									// column does not exist.  The value is nothing
									value = null;
								} else {
									String[] columns = new String[1];
									columns[0] = _dsp.getColumn();
									String selection = FIELD_PUK + " = ?";
									String[] selectionArgs = new String[1];
									selectionArgs[0] = pukValue;

									// Only the first matching row is read.
									Cursor cursor = mExtraFieldsDatabase.executeQuery(_dsp.getTable(), columns, selection, selectionArgs, null, null, null, null /*limit*/);
									if (cursor.moveToNext()) {
										value = cursor.getString(0);
									}
									cursor.close();
								}
							}
						}
					}
				}
			}
		}


		return value;
	}
	
	/**
	 * Shortcut for setValue(_value, _dsp, null) (uses the current record of the DataSourcePath's QueryMgr)
	 * @param _value value to set
	 * @param _dsp specifies which field to set.
	 */
	public void setValue(String _value, DataSourcePath _dsp) {
		setValue(_value, _dsp, null);
	}
	
	/**
	 * Sets an extra field (externally stored in database instead of in the datasource or in user-preferences).
	 * If no PUK value is given, the current record of the QueryMgr specified by the DataSourcePath is used.
	 * @param _value value to set
	 * @param _dsp specifies which field to set.
	 * @param _pukValue PUK of the record to set the field for
	 */
	public void setValue(String _value, DataSourcePath _dsp, String _pukValue) {
		// if external field
		if (!TextUtils.isEmpty(_dsp.getColumn()) && !isExistingFieldDataSourcePath(_dsp)) {
			// An empty _pukValue falls back to the current row of the table's QueryMgr. With no
			// puk, no current row or an empty key value, nothing is written.
			String pukValue = _pukValue;
			// Defer to the current record in the QueryMgr if a specific PUK value isn't specified
			if (TextUtils.isEmpty(pukValue)) {
				// get the QueryMgr
				QueryMgr queryMgr = getQueryMgrWithTableName(_dsp.getTable());
				if (!TextUtils.isEmpty(queryMgr.getPuk())) {
					QueryResults results = queryMgr.getCurrentQueryResults();
					// Without current results there is no current row.
					DataObject dataObject = results != null ? results.getCurrentRow() : null;
					if (dataObject != null) {
						pukValue = dataObject.getObjectForKey(queryMgr.getPuk());
						if (TextUtils.isEmpty(pukValue)) {
							return;
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}

			// create the database if necessary
			if (mExtraFieldsDatabase == null) {
				// Unlike the read path, this creates the file if needed. A failed open drops the
				// write, and the next call tries again.
				Database db = new Database(getExtraFieldsDatabasePath());
				if (db.open()) {
					mExtraFieldsDatabase = db;
				} else {
					return;
				}
			}
			
			// create a table if necessary
			if (!mExtraFieldsDatabase.hasTableWithName(_dsp.getTable())) {  
				// the table will get created with the default puk field
				String[] tableInitialColumns = new String[1];
				tableInitialColumns[0] = FIELD_PUK;
				// A new table starts with only the puk column. Value columns are added one at a
				// time below as fields are first written.
				mExtraFieldsDatabase.createTableWithName(_dsp.getTable(), tableInitialColumns);
				mExtraFieldsDatabase.createIndexOnTable(_dsp.getTable(), FIELD_PUK, true);
			}
			
			// create a column if necessary
			if (!mExtraFieldsDatabase.hasColumnWithName(_dsp.getTable(), _dsp.getColumn())) {
				// Existing rows get null for a newly added column.
				String sql = String.format("ALTER TABLE %s ADD COLUMN '%s'", _dsp.getTable(), _dsp.getColumn());
				mExtraFieldsDatabase.executeSQL(sql);
			}
					
			// Insert/Update a value
			String sql = String.format("select count(*) from %s where %s = '%s'", _dsp.getTable(), FIELD_PUK, Util.sqlEncode(pukValue));
			int count = mExtraFieldsDatabase.countForQuery(sql);
			ContentValues contentValues = new ContentValues();
			// ... if no field for pukValue, then insert
			if (count == 0) {
				contentValues.put(FIELD_PUK, pukValue);
				contentValues.put(_dsp.getColumn(), _value);
				mExtraFieldsDatabase.executeInsert(_dsp.getTable(), contentValues);
			} else { // else update the existing record for pukValue
				contentValues.put(_dsp.getColumn(), _value);
				String[] whereArgs = new String[1];
				whereArgs[0] = pukValue;
				mExtraFieldsDatabase.executeUpdate(_dsp.getTable(), contentValues, FIELD_PUK + " = ?", whereArgs);
			}
		}
	}
	
	// Utility
	private String getExtraFieldsDatabasePath() {
		// One file per data source, named from its ID. For example, ID "charts" gives
		// "charts-extra-fields.db" under the path from AppResource.getDocumentsAppPathForFile.
		return AppResource.getDocumentsAppPathForFile(String.format("%s-extra-fields.db", getDataSourceID()));
	}
}
