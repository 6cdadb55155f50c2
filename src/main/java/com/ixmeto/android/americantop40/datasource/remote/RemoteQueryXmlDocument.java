/*
 * Parses a response, as XML or as JSON when isJson is set. It reads the number of nodes under the
 * primary table's path. It reads a total count only when the table gives a count path; otherwise
 * the total stays 0.
 */
package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.models.parsers.XmlDocument;

public class RemoteQueryXmlDocument extends XmlDocument
{
	private int	mCount;
	private int	mTotalCount;

	public RemoteQueryXmlDocument(String domString, RemotePrimaryTable primaryTable, boolean isJson)
	{
		super(domString, isJson);

		String xPath = String.format("count(%s)", primaryTable.getPath());
		mCount = getIntForXPath(xPath);

		if (primaryTable.getCountPath().length() > 0)
		{
			mTotalCount = getIntForXPath(primaryTable.getCountPath());
		}
	}

	public int getCount()
	{
		return mCount;
	}

	public int getTotalCount()
	{
		return mTotalCount;
	}
}
