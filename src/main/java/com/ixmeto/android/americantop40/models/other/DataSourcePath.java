/*
 * Identifies a column in a data source by its database, table and column parts, given directly or
 * parsed from an encoded path string. The string constructor strips an optional [[ds:...]] or
 * [[wds:...]] wrapper and one leading slash, splits on "/", and fills the parts from the end
 * backwards. It then swaps a non-numeric database name for that data source's ID when AppResource
 * knows it.
 */
package com.ixmeto.android.americantop40.models.other;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataSource;

public class DataSourcePath {
	protected String column;
	protected String table;
	protected String database;
		
	public DataSourcePath(String database, String table, String column) {
		this.database = database;
		this.table = table;
		this.column = column;
	}
	
	public DataSourcePath(DataSourcePath that) {
		this(that.getDatabase(), that.getTable(), that.getColumn());
	}

	public DataSourcePath(String encodedDataSourcePath) {
		do {
			if (!TextUtils.isEmpty(encodedDataSourcePath)) {

				final String dsPrefix1 = "[[ds:";
				final String dsPrefix2 = "[[wds:";
				final String dsSuffix = "]]";
				if ((encodedDataSourcePath.startsWith(dsPrefix1) || encodedDataSourcePath.startsWith(dsPrefix2)) && encodedDataSourcePath.endsWith(dsSuffix))
				{
					encodedDataSourcePath = encodedDataSourcePath.substring(encodedDataSourcePath.startsWith(dsPrefix2) ? dsPrefix2.length() : dsPrefix1.length(), encodedDataSourcePath.length() - dsSuffix.length());
				}
				
				String normalizedDSPath = encodedDataSourcePath.startsWith("/") ? encodedDataSourcePath.substring(1, encodedDataSourcePath.length()) : encodedDataSourcePath; 
				
				String[] DSPathParts = normalizedDSPath.split("/");
				int DSPathLength = DSPathParts.length;
				
				// Cases fall through, so "News/items/title" sets column, table and database, while
				// "News/items" leaves column null. More than three parts returns with all parts
				// null. Trailing empty segments are dropped by split, so "db/tbl/" has two parts.
				switch (DSPathLength) {
				case 3:
					column = DSPathParts[2];
				case 2:
					table = DSPathParts[1];
				case 1:
					
					database = DSPathParts[0];
					
					break;
				default:
					return;
				}
				
				// An all-digit database is kept as an ID; a name with no matching data source is
				// left unchanged.
				if (!TextUtils.isDigitsOnly(database)) {
					DataSource ds = AppResource.getDataSourceByName(database);
					if (ds != null) {
						database = ds.getDataSourceID();
					}
				}

			}

		} while (false);
	}

	public String getDatabase() {
		return database;
	}

	public String getTable() {
		return table;
	}

	public String getColumn() {
		return column;
	}

	public String getDescription() {
		return DataSourcePath.class.getSimpleName() + " ds:" + database
				+ " tbl:" + table + " col:" + column;
	}
}
