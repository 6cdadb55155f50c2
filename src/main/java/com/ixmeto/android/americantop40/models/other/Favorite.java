package com.ixmeto.android.americantop40.models.other;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.Database.ManagedDatabaseObject;
import com.ixmeto.android.americantop40.datasource.local.LocalDataObject;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.other.FavoriteDatabaseInfo;
import com.ixmeto.android.americantop40.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A saved row of a data source: a row of the "favorites" table in favorites.db, keyed by the
 * data source's name (database_name), the table and the row's puk. The row's fields are kept as
 * JSON in "data"; remote favourites also keep the query URL and the feed path to fetch them again.
 */
public class Favorite extends ManagedDatabaseObject {
	private static final String TAG = Favorite.class.getSimpleName();
	public static final String FAVORITES_DATABASE_NAME = "favorites.db";
	public static final String FAVORITES_TABLE_NAME = "favorites";
	public static final String PUK_COLUMN_NAME = "puk";
	public static final String DATABASE_NAME_COLUMN_NAME = "database_name";
	public static final String TABLE_NAME_COLUMN_NAME = "table_name";
	public static final String ORDERING_INDEX_COLUMN_NAME = "orderingIndex";
	public static final String DATA_SOURCE_PATH_COLUMN_NAME = "data_source_path";
	public static final String DATA_SOURCE_URL_COLUMN_NAME = "data_source_url";
	public static final String DATA_COLUMN_NAME = "data";

	private static String[] columnNames = new String[] { PUK_COLUMN_NAME, DATABASE_NAME_COLUMN_NAME, TABLE_NAME_COLUMN_NAME,
			ORDERING_INDEX_COLUMN_NAME, DATA_SOURCE_PATH_COLUMN_NAME, DATA_SOURCE_URL_COLUMN_NAME, DATA_COLUMN_NAME };

	private static Database database = null;

	/**
	 * The favourite each list row last announced, by "database_name/table_name", for $fave().
	 */
	private static HashMap<String, Favorite> sCurrentFavorites = new HashMap<String, Favorite>();

	static {
		database = new Database(AppResource.getDefaultDatabasePathForFile(FAVORITES_DATABASE_NAME));
		database.open();
		if (!database.hasTableWithName(FAVORITES_TABLE_NAME)) {
			// orderingIndex is REAL so the fractional indexes of reordered rows sort numerically.
			String[] definitions = columnNames.clone();
			definitions[3] = ORDERING_INDEX_COLUMN_NAME + " REAL";
			database.createTableWithName(FAVORITES_TABLE_NAME, definitions);
			database.createIndexOnTable(FAVORITES_TABLE_NAME, PUK_COLUMN_NAME, false);
		}
	}

	public Favorite() {
		super();
	}

	/**
	 * A favourite, or an example, for the path's data source and table; a null puk or dict is
	 * left unset.
	 */
	public Favorite(DataSourcePath dataSourcePath, String puk, HashMap<String, String> dataObjectDict) {
		this();
		setObject(DATABASE_NAME_COLUMN_NAME, AppResource.getDatabaseNameForDataSourcePath(dataSourcePath));
		setObject(TABLE_NAME_COLUMN_NAME, dataSourcePath.getTable());
		setPuk(puk);
		if (dataObjectDict != null) {
			setDataObjectDict(dataObjectDict);
		}
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return FAVORITES_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * Makes the favourite of a list row the one $fave() reads for its data source and table.
	 */
	public static void addCurrentFavorite(Favorite favorite, int position) {
		sCurrentFavorites.put(favorite.getDatabaseName() + "/" + favorite.getObjectForKey(TABLE_NAME_COLUMN_NAME), favorite);
	}

	public static Favorite getCurrentFavoriteForDataSourcePath(DataSourcePath dataSourcePath) {
		return sCurrentFavorites.get(AppResource.getDatabaseNameForDataSourcePath(dataSourcePath) + "/" + dataSourcePath.getTable());
	}

	/**
	 * Deletes every favourite of the path's data source (and table, when the path has one).
	 */
	public static void removeAllFavoritesForDataSourcePath(DataSourcePath dataSourcePath) {
		new Favorite(dataSourcePath, null, null).delete();
	}

	/**
	 * Favourites of any of the given data source/table pairs, ordered by sortColumn when it is a
	 * column of the table, else by orderingIndex (the order the user arranged).
	 */
	public ArrayList<LocalDataObject> queryByExample(List<FavoriteDatabaseInfo> databaseInfos, String sortColumn) {
		if (databaseInfos.isEmpty()) {
			return new ArrayList<LocalDataObject>();
		}
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		for (FavoriteDatabaseInfo info : databaseInfos) {
			where.append(where.length() > 0 ? " OR " : "").append("(").append(DATABASE_NAME_COLUMN_NAME).append(" = ?");
			args.add(Util.blankIfNull(info.getObjectForKey(DATABASE_NAME_COLUMN_NAME)));
			if (info.getObjectForKey(TABLE_NAME_COLUMN_NAME) != null) {
				where.append(" AND ").append(TABLE_NAME_COLUMN_NAME).append(" = ?");
				args.add(info.getObjectForKey(TABLE_NAME_COLUMN_NAME));
			}
			where.append(")");
		}
		String orderBy = Arrays.asList(columnNames).contains(sortColumn) ? Database.quote(sortColumn) : ORDERING_INDEX_COLUMN_NAME;
		return query(where.toString(), args.toArray(new String[0]), orderBy);
	}

	/**
	 * Whether a row of this example has value in column, e.g. ("favorites", "puk", "123").
	 */
	public boolean doesContain(String table, String column, String value) {
		ArrayList<String> args = new ArrayList<String>();
		String where = whereForExample(args);
		where = (where == null ? "" : where + " AND ") + Database.quote(column) + " = ?";
		args.add(Util.blankIfNull(value));
		return count(table, where, args) > 0;
	}

	/**
	 * The number of rows matching this example.
	 */
	public int getCount() {
		ArrayList<String> args = new ArrayList<String>();
		return count(FAVORITES_TABLE_NAME, whereForExample(args), args);
	}

	private int count(String table, String where, ArrayList<String> args) {
		int count = 0;
		try {
			Cursor cursor = database.executeQuery(Database.quote(table), new String[] { "count(*)" }, where, args.toArray(new String[0]), null, null, null, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (SQLException e) {
			LogMgr.error(TAG, "Count of " + table + " failed", e);
		}
		return count;
	}

	/**
	 * Deletes this example's favourites with the given puk.
	 */
	public void deleteForPuk(String puk) {
		if (!TextUtils.isEmpty(puk)) {
			setPuk(puk);
			delete();
		}
	}

	/**
	 * Saves the favourite last in order: its orderingIndex becomes the highest one plus 1 (1 for
	 * the first favourite).
	 */
	public boolean saveAndIncrement() {
		float highest = 0;
		try {
			Cursor cursor = database.executeQuery(FAVORITES_TABLE_NAME, new String[] { "max(" + ORDERING_INDEX_COLUMN_NAME + ")" }, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				highest = cursor.getFloat(0);
			}
			cursor.close();
		} catch (SQLException e) {
			LogMgr.error(TAG, "Reading the ordering index failed", e);
		}
		setObject(ORDERING_INDEX_COLUMN_NAME, String.valueOf(highest + 1.0f));
		return save();
	}

	public String getDatabaseName() {
		return getObjectForKey(DATABASE_NAME_COLUMN_NAME);
	}

	/**
	 * The saved row's fields; empty when none are stored.
	 */
	public HashMap<String, String> getDataObjectDict() {
		HashMap<String, String> dict = new HashMap<String, String>();
		String data = getObjectForKey(DATA_COLUMN_NAME);
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					dict.put(key, json.optString(key));
				}
			} catch (JSONException e) {
				LogMgr.error(TAG, "Bad favourite data: " + data, e);
			}
		}
		return dict;
	}

	public void setDataObjectDict(HashMap<String, String> dataObjectDict) {
		setObject(DATA_COLUMN_NAME, new JSONObject(dataObjectDict).toString());
	}

	public String getDataSourcePath() {
		return getObjectForKey(DATA_SOURCE_PATH_COLUMN_NAME);
	}

	public void setDataSourcePath(String dataSourcePath) {
		setObject(DATA_SOURCE_PATH_COLUMN_NAME, dataSourcePath);
	}

	public String getDataSourceURL() {
		return getObjectForKey(DATA_SOURCE_URL_COLUMN_NAME);
	}

	public void setDataSourceURL(String dataSourceURL) {
		setObject(DATA_SOURCE_URL_COLUMN_NAME, dataSourceURL);
	}

	public void setPuk(String puk) {
		setObject(PUK_COLUMN_NAME, puk);
	}
}
