package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TimelineBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;
import com.ixmeto.android.americantop40.views.ESImageView;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows the events of a TimelineBlock's data source as markers along a time axis that runs from
 * its start year to its end year between the inner margins. The axis, and a tick every major tick
 * interval, take the major tick colour; each tick has its year as time label, in the time label
 * font, above the axis when the time label position is "top", else below. Each TimelineSetting
 * puts, for every record, the event marker at the time that its "start" attribute gives for the
 * record (a year, or a date) and, when its "end" attribute gives a later time, the event range
 * marker from start to end. Tapping a marker moves the data source to its record and runs the
 * setting's "tap".
 */
public class TimelineController extends BlockViewController {

	private TimelineBlock mBlock;
	private FrameLayout mLayout;

	public TimelineController(Block block) {
		super(block);
		mBlock = (TimelineBlock) block;
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		mLayout = new FrameLayout(context) {
			/** Each child's tag holds its start time, end time (NaN for a point) and side: 0 on the axis, -1 above, 1 below. */
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				int from = mBlock.getInnerMarginLeft();
				float perYear = (right - left - from - mBlock.getInnerMarginRight()) / (float) (mBlock.getEndYear() - mBlock.getStartYear());
				int axis = (bottom - top) / 2;
				int tick = AppResource.getInstance().getScaledDimension(5);
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					float[] at = (float[]) child.getTag();
					int w = child.getMeasuredWidth();
					int h = child.getMeasuredHeight();
					int x = from + Math.round((at[0] - mBlock.getStartYear()) * perYear);
					int x2 = at[1] > at[0] ? from + Math.round((at[1] - mBlock.getStartYear()) * perYear) : x + w - w / 2;
					x = at[1] > at[0] ? x : x - w / 2;
					int y = at[2] == 0 ? axis - h / 2 : at[2] < 0 ? axis - tick - h : axis + tick;
					child.layout(x, y, x2, y + h);
				}
			}
		};
		setLayoutBackground(context, mLayout, mBlock);
		return mLayout;
	}

	@Override
	public void refreshView() {
		mLayout.removeAllViews();
		int tick = AppResource.getInstance().getScaledDimension(5);
		add(line(FrameLayout.LayoutParams.WRAP_CONTENT, 2), mBlock.getStartYear(), mBlock.getEndYear(), 0);
		FontSpec font = new FontSpec(mBlock.getTimeLabelFont());
		for (int year = mBlock.getStartYear(); mBlock.getMajorTickInterval() > 0 && year <= mBlock.getEndYear(); year += mBlock.getMajorTickInterval()) {
			add(line(2, 2 * tick), year, Float.NaN, 0);
			TextView label = new TextView(mContext);
			label.setText(String.valueOf(year));
			if (font.getColor() != 0) {
				label.setTextColor(font.getColor());
			}
			label.setTextSize(font.getPointSize());
			label.setTypeface(font.getTypeface(), font.getStyle());
			add(label, year, Float.NaN, "top".equalsIgnoreCase(mBlock.getTimeLabelPosition()) ? -1 : 1);
		}

		QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(mBlock.getDataSource());
		final QueryResults results = qm == null ? null : qm.getCurrentQueryResults();
		if (results == null) {
			return;
		}
		int cursor = results.getCursorIndex();
		for (final Setting setting : mBlock.getSettings()) {
			for (int i = 0; i < results.getCount(); i++) {
				results.setCursorIndex(i);
				float start = time(Template.expand(setting.getAttribute("start")));
				float end = time(Template.expand(setting.getAttribute("end")));
				final int record = i;
				View.OnClickListener tap = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						results.setCursorIndex(record);
						setting.handleEvent(mContext, "tap", v);
					}
				};
				if (end > start) {
					add(new ESImageView(mContext, mBlock.getEventRangeMarker(), mBlock.getEventMarkerCrop(), mBlock.getEventRangeMarkerGravity()), start, end, 0).setOnClickListener(tap);
				}
				if (!Float.isNaN(start)) {
					add(new ESImageView(mContext, mBlock.getEventMarker(), null, null), start, Float.NaN, 0).setOnClickListener(tap);
				}
			}
		}
		results.setCursorIndex(cursor);
	}

	private View line(int width, int height) {
		View line = new View(mContext);
		line.setBackgroundColor(mBlock.getMajorTickColor());
		line.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		return line;
	}

	private View add(View child, float start, float end, int side) {
		child.setTag(new float[] {start, end, side});
		// Markers and labels take their own size; the FrameLayout would give them the whole block.
		mLayout.addView(child, child.getLayoutParams() != null ? child.getLayoutParams()
				: new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return child;
	}

	/**
	 * A year such as "1969" or "1969.5", or a date, as a year with its fraction; NaN for neither.
	 */
	private static float time(String value) {
		if (value.trim().matches("-?\\d+(\\.\\d+)?")) {
			return Float.parseFloat(value.trim());
		}
		Date date = value.trim().length() == 0 ? null : Util.parseDate(value.trim());
		if (date == null) {
			return Float.NaN;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR) + (calendar.get(Calendar.DAY_OF_YEAR) - 1) / (float) calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
	}
}
