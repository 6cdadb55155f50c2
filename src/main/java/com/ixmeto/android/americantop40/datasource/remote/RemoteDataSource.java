/*
 * Describes one remote data source built from a map of attributes. These set its URL, which may be
 * a template, credentials, whether the representation is JSON, paging style, HTTP method, refresh
 * interval and an optional extra request header, alongside its primary and secondary tables. Query
 * managers are created lazily per table and cached per expanded URL, so a templated URL that
 * expands differently gets its own managers. getAllQueryMgrs gathers every manager created so far
 * across all URLs. A static list shared by all instances guards the template expansion that
 * produces the URL key.
 */
package com.ixmeto.android.americantop40.datasource.remote;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.PrimaryTable;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemoteDataSource extends DataSource {

	static private final String CLASSTAG = RemoteDataSource.class
			.getSimpleName();
	public static Formatter DATE_FORMATTER;

	public enum SetOffsetType {
		None, Set, Item,
	};

	public enum MethodType {
		GET, POST,
	};

	private boolean mIsJson;
	private String mUrl;
    private String mUsername;
    private String mPassword;
	private boolean mExpandableUrl;
	private SetOffsetType mSetOffsetType;
	/**
	 * Raw setItemCount attribute; getSetItemCount returns it minus one.
	 */
	private int mSetItemCount;
	private MethodType mMethodType;
	/**
	 * Read from the attributes only when paging is on, and stays 0 with SetOffsetType.None.
	 */
	private int mSetStartIndex;
	/**
	 * Scaled by 1000 from the attribute, or Long.MAX_VALUE when none is given.
	 */
	private long mRefreshInterval;
	private Pair<String, String> mExtraHeaderField;   // optional extra request header as name/value

	private HashMap<String, RemotePrimaryTable> mPrimaryTablesByName;
	private HashMap<String, RemoteSecondaryTable> mSecondaryTablesByName;

	/**
	 * Static, so shared by every instance; holds the raw URLs whose expansion is in progress in
	 * getContext.
	 */
	static private List<String> recursionCheck;

	/*
	 * DataSourceContext holds the query managers associated with static url
	 * used for lookup and querying
	 */
	private class RemoteDatasourceContext {
		private HashMap<String, RemoteQueryMgr> mQueryMgrsByPrimaryTableName;
		private HashMap<String, RemoteSecondaryQueryMgr> mQueryMgrsBySecondaryTableName;

		public RemoteDatasourceContext() {
			mQueryMgrsByPrimaryTableName = new HashMap<String, RemoteQueryMgr>();
			mQueryMgrsBySecondaryTableName = new HashMap<String, RemoteSecondaryQueryMgr>();
		}
	}

	private static final String REFRESH_INTERVAL = "refreshInterval";
	// Contexts keyed by the (expanded) url, so each distinct url gets its own
	// set of query managers.
	private Map<String, RemoteDatasourceContext> mUrlToDatasourceContext = new HashMap<String, RemoteDatasourceContext>();

	public RemoteDataSource(HashMap<String, String> attributesMap) {
		super(attributesMap);

		// Only the exact lowercase value json counts as JSON.
		mIsJson = attributesMap.get("representation").equals("json");
		mUrl = Util.blankIfNull(attributesMap.get("url"));
        mUsername = Util.blankIfNull(attributesMap.get("username"));
        mPassword = Util.blankIfNull(attributesMap.get("password"));
        // Credentials are expanded once here, so later template changes do not affect them.
        mUsername = Template.expand(mUsername);
        mPassword = Template.expand(mPassword);
		// Check for presence of TEMPLATE in url
		if (mUrl.contains("[[ds")) {
			this.mExpandableUrl = true; // if there is a template, then it has to
										// be computed for the first time
		}
		String setOffset = Util.blankIfNull(attributesMap.get("setOffset"));
		// The values set and item pick a paging style, and anything else, including an absent
		// attribute, means None.
		if ("set".equals(setOffset)) {
			mSetOffsetType = SetOffsetType.Set;
		} else if ("item".equals(setOffset)) {
			mSetOffsetType = SetOffsetType.Item;
		} else {
			mSetOffsetType = SetOffsetType.None;
		}
		mSetItemCount = Util.zeroIfNotValid(attributesMap.get("setItemCount"));

		String methodType = Util.blankIfNull(attributesMap.get("method"));
		// Compared ignoring case, so POST and post both select POST; any other value, or none,
		// means GET.
		if ("post".equalsIgnoreCase(methodType)) {
			mMethodType = MethodType.POST;
		} else {
			mMethodType = MethodType.GET;
		}
		if (mSetOffsetType != SetOffsetType.None) {
			mSetStartIndex = Util.zeroIfNotValid(attributesMap
					.get("setStartIndex"));
		}
		String refreshIntervalString = attributesMap.get(REFRESH_INTERVAL);
		if (refreshIntervalString != null
				&& refreshIntervalString.length() != 0) {
			// An attribute of 30 is stored as 30000.
			mRefreshInterval = Util.zeroIfNotValid(refreshIntervalString) * 1000;
		} else {
			// An absent or empty attribute gives Long.MAX_VALUE rather than 0.
			mRefreshInterval = Long.MAX_VALUE;
		}

		// Optional extra header field in the form <FieldName>:<FieldValue>
		String extraHeaderField = Util.blankIfNull(attributesMap.get("header"));
		if(!TextUtils.isEmpty(extraHeaderField)){
			int colPos = extraHeaderField.indexOf(":");
			// Reject a missing name or a missing value
			if(colPos > 0 && colPos < extraHeaderField.length() - 1){
				// Splits at the first colon, so the value may itself contain colons: X-Token:a:b
				// gives name X-Token and value a:b.
				String extraHeaderFieldFirst = extraHeaderField.substring(0, colPos);
				String extraHeaderFieldSecond = extraHeaderField.substring(colPos + 1);
				mExtraHeaderField = new Pair<String, String>(extraHeaderFieldFirst, extraHeaderFieldSecond);
			}
			else {
				LogMgr.warn(CLASSTAG, String.format("Extra Header Field [%s] has an invalid format\nProper Format - <FieldName>:<FieldValue>", extraHeaderField));
			}
		}

		mPrimaryTablesByName = new HashMap<String, RemotePrimaryTable>();
		mSecondaryTablesByName = new HashMap<String, RemoteSecondaryTable>();
	}

    public String getBasicAuth() {
        // this data source doesn't have a username or password
        if (mUsername == null || mPassword == null || mUsername.equals("") || mPassword.equals("")) {
            return "";
        }

        // basic auth
        String login = mUsername+":"+mPassword;
        // NO_WRAP keeps the encoded text on one line, as a header value needs; getBytes uses the
        // platform default charset.
        String base64login = Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
        return "Basic "+base64login;
    }



	@Override
	public Set<String> getPrimaryTableNames() {
		return mPrimaryTablesByName.keySet();
	}

    public Set<String> getSecondaryTableNames() {
        return mSecondaryTablesByName.keySet();
    }

	@Override
	public void addPrimaryTable(PrimaryTable primaryTable) {
		// The cast requires a RemotePrimaryTable, and any other PrimaryTable throws
		// ClassCastException.
		RemotePrimaryTable remotePrimaryTable = (RemotePrimaryTable) primaryTable;
		mPrimaryTablesByName.put(primaryTable.getName(), remotePrimaryTable);
	}

	public void addSecondaryTable(RemoteSecondaryTable table) {
        mSecondaryTablesByName.put(table.getName(), table);
	}

	@Override
	public QueryMgr getQueryMgrWithTableName(String tableName) {
		QueryMgr queryMgr = null;

		// A null context means this source's URL is being expanded right now, and the method then
		// returns null.
		RemoteDatasourceContext context = getContext();
		if (context != null) {
			// A name present in both maps resolves to the primary table, and a name in neither
			// gives null.
			if (mPrimaryTablesByName.containsKey(tableName)) {
				queryMgr = context.mQueryMgrsByPrimaryTableName.get(tableName);
				if (queryMgr == null) {
					RemotePrimaryTable remotePrimaryTable = mPrimaryTablesByName
							.get(tableName);
					if (remotePrimaryTable == null) { return null; }
					queryMgr = new RemoteQueryMgr(this, remotePrimaryTable);
					// Cached under the table's own name, which matches the lookup key for tables
					// added through addPrimaryTable.
					context.mQueryMgrsByPrimaryTableName.put(
							remotePrimaryTable.getName(), (RemoteQueryMgr) queryMgr);
				}
			} else if (mSecondaryTablesByName.containsKey(tableName)) {
				queryMgr = context.mQueryMgrsBySecondaryTableName
						.get(tableName);
				if (queryMgr == null) {
					RemoteSecondaryTable remoteSecondaryTable = mSecondaryTablesByName
							.get(tableName);
					queryMgr = new RemoteSecondaryQueryMgr(this,
							remoteSecondaryTable);
					context.mQueryMgrsBySecondaryTableName.put(
							remoteSecondaryTable.getName(),
							(RemoteSecondaryQueryMgr) queryMgr);
				}
			}
		}
		return queryMgr;
	}

	@Override
	public List<QueryMgr> getAllQueryMgrs() {
		List<QueryMgr> queryMgrs = new ArrayList<QueryMgr>();
		// Contains only managers already created by getQueryMgrWithTableName, taken from every URL
		// context built so far.
		for (RemoteDatasourceContext context : mUrlToDatasourceContext.values()) {
			queryMgrs.addAll(context.mQueryMgrsByPrimaryTableName.values());
			queryMgrs.addAll(context.mQueryMgrsBySecondaryTableName.values());
		}
		return queryMgrs;
	}

	public void putPrimaryTableByName(String primaryTableName,
			RemotePrimaryTable primaryTable) {
		mPrimaryTablesByName.put(primaryTableName, primaryTable);
	}

	public void putSecondaryTableByName(String secondaryTableName,
			RemoteSecondaryTable secondaryTable) {
		mSecondaryTablesByName.put(secondaryTableName, secondaryTable);
	}

	public String getUrl() {
		// With a template, the URL is expanded on every call so it follows current template
		// values, while [[setIndex]] is swapped out and back so it survives expansion literally.
		if (mExpandableUrl) {
			// to expand the URL, we will first substitute the setIndex
			String url = mUrl.replace("[[setIndex]]", "ES_BLAH");
			// then expand
			url = Template.expand(url);
			// and finally put back the setIndex
			url = url.replace("ES_BLAH", "[[setIndex]]");
			return url;
		}

		return mUrl;
	}

	public SetOffsetType getSetOffsetType() {
		return mSetOffsetType;
	}

	public int getSetItemCount() {
		// Returns one less than the configured count, so setItemCount 10 gives 9.
		return mSetItemCount - 1;
	}

	public int getSetStartIndex() {
		return mSetStartIndex;
	}

	public long getRefreshInterval() {
		return mRefreshInterval;
	}

	public boolean isJson() {
		return mIsJson;
	}

	public MethodType getMethodType() {
		return mMethodType;
	}

	public Pair<String, String> getExtraHeaderField() {
		return mExtraHeaderField;
	}

	private RemoteDatasourceContext getContext() {
		// guard against recursive template expansion of the same url;
		// no context is available while that url is being expanded
		if (recursionCheck == null) {
			recursionCheck = new ArrayList<String>();
		}

		RemoteDatasourceContext context = null;
		// The raw, unexpanded URL serves as the recursion marker and, for a fixed URL, as the
		// context key.
		String url = mUrl;

		if (recursionCheck.contains(url)) {
			return context;
		}

		String urlKey = url;
		if (mExpandableUrl) {
			// Marking the URL around Template.expand makes any nested getContext for the same URL,
			// reached during that expansion, return null instead of looping.
			recursionCheck.add(url);
			urlKey = Template.expand(url);
			recursionCheck.remove(url);
		}
		// For example, a URL whose template expands to .../a and later to .../b gets two separate
		// contexts, each with its own query managers.
		context = mUrlToDatasourceContext.get(urlKey);
		if (context == null) {
			context = new RemoteDatasourceContext();
			mUrlToDatasourceContext.put(urlKey, context);
		}
		return context;
	}

	public boolean isExpandableUrl() {
		return mExpandableUrl;
	}

	@Override
	public boolean isExistingFieldDataSourcePath(DataSourcePath dataSourcePath) {
		// Only primary tables are consulted. An unknown or secondary table gives false.
		PrimaryTable pt = mPrimaryTablesByName.get(dataSourcePath.getTable());
		return pt != null && pt.hasFieldWithName(dataSourcePath.getColumn());
	}

	public String getDescription() {
		// Produces text such as RemoteDataSource id="7" name="charts".
		return "" + CLASSTAG + " id=\"" + mDataSourceID + "\" name=\"" + mName + "\"";
	}

}
