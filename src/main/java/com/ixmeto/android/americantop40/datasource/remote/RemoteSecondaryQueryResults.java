package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.util.Template;

/**
 * Rows are read from a shared document through XPath only when asked for, and only the most recent
 * row is cached.
 */
public class RemoteSecondaryQueryResults extends QueryResults
{
	private RemoteSecondaryTable	mSecondaryTable;
	private String					mSecondaryTablePath;
	private RemoteQueryXmlDocument	mDocument;

	private int						mCount;
	private int						mCursorIndex;

	private int						mCachedRowIndex;
	private RemoteDataObject		mCachedRow;

	/**
	 * A null source leaves the count at 0 and the document null, so every row lookup returns null.
	 */
	public RemoteSecondaryQueryResults(RemoteSecondaryQueryResults results)
	{
		// copy over the table, path, document and count; none of them can change
		// after construction so they can be shared with the new object

		if (results != null)
		{
			mSecondaryTable				= results.mSecondaryTable;
			mSecondaryTablePath			= results.mSecondaryTablePath;
			mDocument					= results.mDocument;
			mCount						= results.mCount;
			mCursorIndex				= results.mCursorIndex;

			// set our cached row index to -1 so that we don't have a cached row.  the caching helps make sure we aren't
			// re-creating a secondary data object every time getCurrentRow is called

			mCachedRowIndex				= -1;

			setStateVariables(results.getStateVariables());
		}
	}

	public RemoteSecondaryQueryResults(RemoteSecondaryTable secondaryTable, RemoteQueryXmlDocument document)
	{
		mSecondaryTable		= secondaryTable;
		// The template is expanded once here, and every row lookup uses that result.
		mSecondaryTablePath	= Template.expand(mSecondaryTable.getPath());
		mDocument			= document;

		// The count of nodes matched by the expanded path gives the number of rows.
		String xPath = String.format("count(%s)", mSecondaryTablePath);
		mCount = mDocument.getIntForXPath(xPath);

		mCachedRowIndex		= -1;
	}

	@Override
	public int getCount()
	{
		return mCount;
	}

	@Override
	public DataObject getCurrentRow()
	{
		return getRowAtIndex(mCursorIndex);
	}

	@Override
	public RemoteDataObject getRowAtIndex(int index)
	{
		// Indexes outside 0 to count-1 return null.
		RemoteDataObject dataObject = null;

		// make sure we aren't trying to access a row that is negative or beyond our count of rows

		if ((index >= 0) && (index < getCount()))
		{
			// Only one row is cached, so alternating between two indexes rebuilds a row object
			// each time.
			if (index == mCachedRowIndex)
			{
				// we are trying to access the cached index so return the cached object

				dataObject = mCachedRow;
			}
			else
			{
				// we aren't trying to access the cached index so create a new cached result for this index

				String tablePath = String.format("(%s)[%d]", mSecondaryTablePath, index + 1);
				// XPath positions are 1-based, so index 0 selects "(path)[1]". The parentheses
				// apply the position to the whole node set rather than to each step.
				dataObject = new RemoteDataObject(mDocument, mSecondaryTable.getFieldsByName(), tablePath);

				// cache it

				mCachedRow			= dataObject;
				mCachedRowIndex		= index;
			}
		}

		return dataObject;
	}

	@Override
	public int getCursorIndex()
	{
		return mCursorIndex;
	}

	/**
	 * An out-of-range index is ignored and the cursor is unchanged; with a count of 0 every call
	 * is ignored.
	 */
	@Override
	public void setCursorIndex(int index)
	{
		// make sure we aren't trying to set an index that is negative or goes beyond the end of our data

		if ((index >= 0) && (index < getCount()))
		{
			mCursorIndex = index;
		}
	}

	public RemoteQueryXmlDocument getDocument()
	{
		return mDocument;
	}
}
