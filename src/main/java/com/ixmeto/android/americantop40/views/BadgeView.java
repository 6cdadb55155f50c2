/*
 * Shows a count badge: single-line centered text on a background image, hidden until a count
 * arrives. When built inside an AppViewControllerActivity, the constructor registers a key-change
 * listener keyed on the number of results for the data source table in the path. Each new count is
 * applied on the UI thread, setting the text and showing or hiding it. Margins, text and font can
 * also be set directly.
 */
package com.ixmeto.android.americantop40.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.GraphicUtils;
import com.ixmeto.android.americantop40.util.Template;

public class BadgeView extends LinearLayout
{
	private TextComponent mText;
	private String mTextExpression;
	
	public BadgeView ( Context iContext, DataSourcePath iDataSourcePath, String iBadgeExpression, 
			FontSpec iFontSpec, String iBgImg )
	{
		super(iContext);
		mTextExpression = iBadgeExpression;

        // Initially hidden till there is something to display.
		setVisibility(GONE);
		
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
        		LinearLayout.LayoutParams.MATCH_PARENT));
        
		mText =  new TextComponent(iContext);
        addView(mText, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mText.setSingleLine();
        mText.setFontSpec(iFontSpec);
        mText.setGravity(Gravity.CENTER);

        int aBgImg = AppImage.getResourceId(iBgImg);
        // A negative id from the image lookup falls back to the default badge background.
        mText.setBackgroundResource(aBgImg < 0 ? R.drawable.badge_bg : aBgImg);
		
        // With any other context no listener is registered, so nothing in this class ever makes
        // the badge visible.
        if (iContext instanceof AppViewControllerActivity)
		{
			DataSource aDataSource = AppResource.getDataSourceByID(iDataSourcePath.getDatabase());
			String aKey = QueryMgr.generateNumResultsRetrieveKey(aDataSource.getName(), iDataSourcePath.getTable());
			((AppViewControllerActivity)iContext).addKeyChangedListener(aKey, new OnKeyValueChangeListener()
			{
				@Override
				public void valueChanged(int iNewCount, int iNetWorkQueryStatus)
				{
					updateBadgeValue(iNewCount);
				}
			});
		}
	}
	
	public void setBadgeMargin(int iMLeft, int iMTop, int iMRight, int iMBottom)
	{
        // The cast relies on the LinearLayout.LayoutParams set in the constructor still being in
        // place.
        LayoutParams aLayoutParams = (LayoutParams)getLayoutParams();
        // A value of -1 becomes a zero margin, but the raw values, -1 included, still go to
        // getGravity.
        aLayoutParams.leftMargin = iMLeft == -1 ? 0 : iMLeft;
        aLayoutParams.topMargin = iMTop == -1 ? 0 : iMTop;
        aLayoutParams.rightMargin = iMRight == -1 ? 0 : iMRight;
        aLayoutParams.bottomMargin = iMBottom == -1 ? 0 : iMBottom;
        setGravity(GraphicUtils.getGravity(iMLeft, iMTop, iMRight, iMBottom));
	}
	
	public void setText(String iText)
	{
		mText.setText(iText);
	}
	
	public void setFontSpec(FontSpec iFontSpec)
	{
		mText.setFontSpec(iFontSpec);
	}
	
	private void updateBadgeValue(final int iNewCount)
	{
		// getContext must be an Activity; view changes are posted to the UI thread because the
		// listener's calling thread is not fixed here.
		Activity aActivity = (Activity)getContext();
		aActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Zero hides only the inner text, not the badge itself. A count of 5 with an empty
				// expression shows "5" and makes both views visible.
				if (iNewCount == 0)
					mText.setVisibility(GONE);
				else
				{
					if (TextUtils.isEmpty(mTextExpression))
						mText.setText(String.valueOf(iNewCount));
					else
						mText.setText(Template.expand(mTextExpression));
					mText.setVisibility(View.VISIBLE);
					setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
