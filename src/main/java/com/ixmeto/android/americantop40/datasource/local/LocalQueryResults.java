package com.ixmeto.android.americantop40.datasource.local;

import com.ixmeto.android.americantop40.datasource.QueryResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one local query, read in full, with a cursor on one of them.
 */
public class LocalQueryResults extends QueryResults {

	private List<LocalDataObject> mRows;
	private int mCursorIndex;

	public LocalQueryResults(List<LocalDataObject> rows) {
		mRows = rows;
	}

	/**
	 * Copy constructor. The row list and the state variables are copied and the rows themselves
	 * shared, so moving the copy's cursor leaves the source alone.
	 */
	public LocalQueryResults(LocalQueryResults queryResults) {
		mRows = new ArrayList<LocalDataObject>(queryResults.mRows);
		mCursorIndex = queryResults.mCursorIndex;
		setStateVariables(queryResults.getStateVariables());
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public LocalDataObject getCurrentRow() {
		return getRowAtIndex(mCursorIndex);
	}

	/**
	 * Null for an index outside the rows.
	 */
	@Override
	public LocalDataObject getRowAtIndex(int index) {
		if (index < 0 || index >= mRows.size()) {
			return null;
		}
		return mRows.get(index);
	}

	@Override
	public int getCursorIndex() {
		return mCursorIndex;
	}

	/**
	 * An out-of-range index is ignored and the cursor keeps its place.
	 */
	@Override
	public void setCursorIndex(int newIndex) {
		if (newIndex >= 0 && newIndex < mRows.size()) {
			mCursorIndex = newIndex;
		}
	}
}
