package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.datasource.QueryResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows may span several documents. Row indices run across all of them in list order.
 */
public class RemoteQueryResults extends QueryResults {

	private List<RemoteQueryXmlDocument> mDocuments;
	private RemotePrimaryTable mPrimaryTable;
	private RemoteDataObject mCachedRow;
	private int mCachedRowIndex;
	private int mCursorIndex;

	public RemoteQueryResults(RemotePrimaryTable primaryTable,
			RemoteQueryXmlDocument doc) {
		mPrimaryTable = primaryTable;

		mDocuments = new CopyOnWriteArrayList<RemoteQueryXmlDocument>();
		mDocuments.add(doc);
		// A negative index returns before the cache check, so -1 never matches a real row.
		mCachedRowIndex = -1;  // no row cached yet
	}
	
	public RemoteQueryResults(RemoteQueryResults queryResults) {
		mPrimaryTable= queryResults.mPrimaryTable;
		mDocuments= new CopyOnWriteArrayList<RemoteQueryXmlDocument>(queryResults.mDocuments);
		mCursorIndex=queryResults.mCursorIndex;
		// The document list is copied but the documents themselves are shared. The cached row is
		// rebuilt on first access.
		mCachedRowIndex=-1;  // no row cached yet
		setStateVariables(queryResults.getStateVariables());
	}

	@Override
	public int getCount() {
		int count = 0;
		for (RemoteQueryXmlDocument doc : mDocuments) {
			count += doc.getCount();
		}
		return count;
	}

	@Override
	public DataObject getCurrentRow() {
		return getRowAtIndex(mCursorIndex);
	}

	@Override
	public RemoteDataObject getRowAtIndex(int index) {
		if (index < 0) { return null; }
		// This is a one-row cache. Asking again for the same index returns the same object and
		// keeps the field values it already resolved.
		if (index == mCachedRowIndex) { return mCachedRow; }
		int requestedIndex = index;
		RemoteQueryXmlDocument doc = null;
		for (RemoteQueryXmlDocument d : mDocuments) {
			// Counts are subtracted until the index falls inside a document, e.g. with counts 20
			// and 20, index 25 lands in the second document at local index 5, which is XPath
			// position 6.
			if (index < d.getCount()) {
				doc = d;
				break;
			}
			index -= d.getCount();
		}
		// An index past the total count gives null.
		if (doc == null) { return null; }

		// we need to provide the xpath to the table to anchor the lookup of
		// fields into a specific row
		// we do this by combining the xpath to the table's field (done in the
		// PrimaryTable with the index into the set, which is 1 based)
		String rowPath = String.format("(%s)[%d]", mPrimaryTable.getPath(),
				index + 1);
		mCachedRow = new RemoteDataObject(doc, mPrimaryTable.getFields(),
				rowPath);
		mCachedRowIndex = requestedIndex;
		return mCachedRow;
	}

	@Override
	public int getCursorIndex() {
		return mCursorIndex;
	}
	
	@Override
	public void setCursorIndex(int newIndex) {
		// An out-of-range index is ignored and the cursor keeps its place. On empty results the
		// cursor never moves.
		if (newIndex >= 0 && newIndex < getCount()) {
			mCursorIndex = newIndex;
		}
	}

	public List<RemoteQueryXmlDocument> getDocuments() {
		return mDocuments;
	}

	public List<RemoteDataObject> getResults() {
		List<RemoteDataObject> result = new ArrayList<RemoteDataObject>();
		for (int i = 0; i < getCount(); i++) {
			RemoteDataObject rdo;
			rdo = getRowAtIndex(i);
			result.add(rdo);
		}
		return result;
	}

}
