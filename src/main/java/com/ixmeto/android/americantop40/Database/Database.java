package com.ixmeto.android.americantop40.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixmeto.android.americantop40.managers.LogMgr;

import java.io.File;

/**
 * One SQLite file. Until open succeeds every call finds no database: queries return null or 0
 * and statements are only logged, except executeSQLite, which throws.
 */
public class Database {
	private static final String TAG = Database.class.getSimpleName();

	private String mPath;
	private SQLiteDatabase mDatabase;

	public Database(String path) {
		mPath = path;
	}

	/**
	 * Creates the file (and its folder) when missing. Opening an open database keeps it.
	 */
	public boolean open() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return true;
		}
		try {
			File parent = new File(mPath).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			mDatabase = SQLiteDatabase.openOrCreateDatabase(mPath, null);
			return true;
		} catch (SQLException e) {
			LogMgr.error(TAG, "Cannot open database " + mPath, e);
			mDatabase = null;
			return false;
		}
	}

	public void close() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	public boolean hasTableWithName(String table) {
		if (mDatabase == null) {
			return false;
		}
		return DatabaseUtils.longForQuery(mDatabase, "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table }) > 0;
	}

	/**
	 * Column names compare case-insensitively, as SQLite does. A missing table has no columns.
	 */
	public boolean hasColumnWithName(String table, String column) {
		if (mDatabase == null) {
			return false;
		}
		boolean found = false;
		Cursor cursor = mDatabase.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
		int nameIndex = cursor.getColumnIndex("name");
		while (!found && cursor.moveToNext()) {
			found = cursor.getString(nameIndex).equalsIgnoreCase(column);
		}
		cursor.close();
		return found;
	}

	/**
	 * Each entry is a column name (an untyped column) or a definition as written in SQL, e.g.
	 * "score REAL".
	 */
	public void createTableWithName(String table, String[] columns) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
		for (int i = 0; i < columns.length; i++) {
			sql.append(i > 0 ? ", " : "").append(columns[i].contains(" ") ? columns[i] : quote(columns[i]));
		}
		executeSQL(sql.append(")").toString());
	}

	/**
	 * The index is named after table and column, e.g. "preferences_key_index".
	 */
	public void createIndexOnTable(String table, String column, boolean unique) {
		executeSQL("CREATE " + (unique ? "UNIQUE " : "") + "INDEX IF NOT EXISTS " + quote(table + "_" + column + "_index")
				+ " ON " + quote(table) + " (" + quote(column) + ")");
	}

	/**
	 * Runs a statement of the app itself; a failure is logged and swallowed.
	 */
	public void executeSQL(String sql) {
		try {
			executeSQLite(sql);
		} catch (SQLException e) {
			LogMgr.error(TAG, "SQL failed: " + sql, e);
		}
	}

	/**
	 * Runs a statement given by the app definition; SQLiteException reaches the caller, with the
	 * SQLite message.
	 */
	public void executeSQLite(String sql) throws SQLiteException {
		if (mDatabase == null) {
			throw new SQLiteException("Database not open: " + mPath);
		}
		mDatabase.execSQL(sql);
	}

	/**
	 * Null when the database is not open or the query fails. The caller closes the cursor.
	 */
	public Cursor executeQuery(String sql) {
		if (mDatabase == null) {
			return null;
		}
		try {
			return mDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			LogMgr.error(TAG, "Query failed: " + sql, e);
			return null;
		}
	}

	/**
	 * SQLiteDatabase.query; errors in the parts reach the caller. The caller closes the cursor.
	 */
	public Cursor executeQuery(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		if (mDatabase == null) {
			throw new SQLiteException("Database not open: " + mPath);
		}
		return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * The first column of the first row, e.g. of "select count(*) ..."; 0 on failure.
	 */
	public int countForQuery(String sql) {
		if (mDatabase == null) {
			return 0;
		}
		try {
			return (int) DatabaseUtils.longForQuery(mDatabase, sql, null);
		} catch (SQLException e) {
			LogMgr.error(TAG, "Count failed: " + sql, e);
			return 0;
		}
	}

	/**
	 * @return the new row id, -1 on failure (SQLiteDatabase.insert logs it)
	 */
	public long executeInsert(String table, ContentValues values) {
		if (mDatabase == null) {
			return -1;
		}
		return mDatabase.insert(table, null, values);
	}

	/**
	 * @return the number of rows changed
	 */
	public int executeUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (mDatabase == null) {
			return 0;
		}
		try {
			return mDatabase.update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			LogMgr.error(TAG, "Update of " + table + " failed", e);
			return 0;
		}
	}

	/**
	 * @return the number of rows deleted
	 */
	public int executeDelete(String table, String whereClause, String[] whereArgs) {
		if (mDatabase == null) {
			return 0;
		}
		try {
			return mDatabase.delete(table, whereClause, whereArgs);
		} catch (SQLException e) {
			LogMgr.error(TAG, "Delete from " + table + " failed", e);
			return 0;
		}
	}

	/**
	 * Double-quotes an identifier, e.g. my"t becomes "my""t".
	 */
	public static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
