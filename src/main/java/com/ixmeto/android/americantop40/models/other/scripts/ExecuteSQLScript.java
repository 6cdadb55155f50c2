/*
 * Runs the SQL in the sql_statement attribute against the local data source named by
 * local_data_source. When result_variable is set, it writes an outcome string into the DictMgr
 * entry with that name. The outcome is "success", the SQLiteException message, or a message naming
 * the missing datasource or statement. On success the query manager of the data source's first
 * primary table is marked dirty, and the script returns true even on failure.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.local.LocalDataSource;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class ExecuteSQLScript extends Script
{
	private static final String TAG = ExecuteSQLScript.class.getSimpleName();

	@Override
	public String getType()
	{
		return "sqlite_execute";
	}

	@Override
	public boolean exec(Activity activity, View view)
	{
		String dsPath = getDatasource();
		if (TextUtils.isEmpty(dsPath))
		{
			LogMgr.error(TAG, "Missing or invalid datasource.");
			saveResultValue("Missing or invalid datasource.");

		} else
		{
			String sql = getSqlStatement();
			if (TextUtils.isEmpty(sql))
			{
				LogMgr.error(TAG, "Missing SQL statement");
				saveResultValue("Missing SQL statement");

			} else
			{
				DataSourcePath ds_path = new DataSourcePath(dsPath);
				DataSource ds = AppResource.getDataSourceWithDataSourcePath(ds_path);

				boolean success = false;
				String result = "success";

				// A path that resolves to a non-local data source, or to none, runs nothing and
				// leaves the result variable untouched.
				if (ds instanceof LocalDataSource)
				{
					LocalDataSource lds = (LocalDataSource) ds;
					try
					{
						if (LogMgr.isLoggable(Log.INFO))
						{
							LogMgr.info(TAG, String.format("SQL statement: [%s]", sql));
						}

						lds.getDatabase().executeSQLite(sql);
						success = true;

					} catch (SQLiteException e)
					{
						result = e.getMessage();
						LogMgr.error(TAG, result);
					}

					if (success)
					{
						// The dirty mark happens only after a statement ran without
						// SQLiteException. It goes to the manager of the first table name the
						// primary-table iterator yields.
						QueryMgr qm = lds.getQueryMgrWithTableName(lds.getPrimaryTableNames().iterator().next());
						qm.setDirty();
					}
					
					saveResultValue(result);
				}
			}
		}

		return true;
	}

	private void saveResultValue(String result)
	{
		String resultVariable = getResultVariableName();

		if (!TextUtils.isEmpty(resultVariable))
		{
			DictMgr.getInstance().setDictValue(resultVariable, result);
		}
	}

	private String getDatasource()
	{
		return expandKey("local_data_source");
	}

	private String getSqlStatement()
	{
		return expandKey("sql_statement");
	}

	private String getResultVariableName()
	{
		return expandKey("result_variable");
	}

}
