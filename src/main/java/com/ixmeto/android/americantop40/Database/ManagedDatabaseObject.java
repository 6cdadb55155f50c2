package com.ixmeto.android.americantop40.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.datasource.local.LocalDataObject;
import com.ixmeto.android.americantop40.managers.LogMgr;

import java.util.ArrayList;

/**
 * Active record for one row of getTableName() in getDatabase(). The values of getColumnNames()
 * live in the object's properties; a row read back also carries its "rowid". An object is an
 * example of the rows whose columns equal every value it has set (the row id included).
 */
public abstract class ManagedDatabaseObject extends LocalDataObject {
	private static final String TAG = ManagedDatabaseObject.class.getSimpleName();
	private static final String ROWID = "rowid";

	public ManagedDatabaseObject() {
		super();
	}

	public abstract Database getDatabase();

	public abstract String getTableName();

	public abstract String[] getColumnNames();

	public boolean isNew() {
		return TextUtils.isEmpty(getRowID());
	}

	/**
	 * Inserts a new object and takes its row id, or rewrites every column of the stored row
	 * (unset columns become null).
	 */
	public boolean save() {
		ContentValues values = new ContentValues();
		for (String column : getColumnNames()) {
			values.put(column, getObjectForKey(column));
		}
		if (isNew()) {
			long rowID = getDatabase().executeInsert(getTableName(), values);
			if (rowID == -1) {
				return false;
			}
			setRowID(String.valueOf(rowID));
			return true;
		}
		return getDatabase().executeUpdate(getTableName(), values, ROWID + " = ?", new String[] { getRowID() }) > 0;
	}

	/**
	 * Deletes the rows matching this example. An example with nothing set deletes nothing.
	 */
	public void delete() {
		ArrayList<String> args = new ArrayList<>();
		String where = whereForExample(args);
		if (where != null) {
			getDatabase().executeDelete(getTableName(), where, args.toArray(new String[0]));
		}
	}

	/**
	 * Rows matching this example in row id order, as new objects of this class; every row when
	 * nothing is set.
	 */
	public ArrayList<LocalDataObject> queryByExample() {
		ArrayList<String> args = new ArrayList<>();
		String where = whereForExample(args);
		return query(where, args.toArray(new String[0]), ROWID);
	}

	/**
	 * The first row matching this example, or null.
	 */
	public LocalDataObject getByExample() {
		ArrayList<LocalDataObject> rows = queryByExample();
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * "a = ? AND b = ?" over the row id and the columns set, their values added to args; null
	 * when nothing is set.
	 */
	protected String whereForExample(ArrayList<String> args) {
		StringBuilder where = new StringBuilder();
		if (!isNew()) {
			where.append(ROWID).append(" = ?");
			args.add(getRowID());
		}
		for (String column : getColumnNames()) {
			String value = getObjectForKey(column);
			if (value != null) {
				where.append(where.length() > 0 ? " AND " : "").append(Database.quote(column)).append(" = ?");
				args.add(value);
			}
		}
		return where.length() > 0 ? where.toString() : null;
	}

	/**
	 * Rows of this table for a selection, as new objects of this class. A failing query is logged
	 * and gives no rows.
	 */
	protected ArrayList<LocalDataObject> query(String selection, String[] selectionArgs, String orderBy) {
		ArrayList<LocalDataObject> rows = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getDatabase().executeQuery(getTableName(), new String[] { "*", ROWID + " AS " + ROWID }, selection, selectionArgs, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				ManagedDatabaseObject row = getClass().getDeclaredConstructor().newInstance();
				copyRow(cursor, row);
				rows.add(row);
			}
		} catch (SQLException e) {
			LogMgr.error(TAG, "Query of " + getTableName() + " failed", e);
		} catch (ReflectiveOperationException e) {
			LogMgr.error(TAG, "Cannot create " + getClass().getName(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rows;
	}

	/**
	 * Copies the current row of the cursor into the object by column name; blobs are skipped and
	 * null or empty values left unset.
	 */
	public static void copyRow(Cursor cursor, DataObject row) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
				row.setObject(cursor.getColumnName(i), cursor.getString(i));
			}
		}
	}
}
