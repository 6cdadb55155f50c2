/*
 * Draws a line chart from rows of a query result, with an optional marker that follows the finger.
 * setQueryResults fills three parallel lists (value, raw x text, parsed date) that stay aligned
 * index by index. onDraw rebuilds the plot rectangle from the current view size and text metrics
 * on every pass, and xFor, yFor and the touch handler all map through that rectangle. A touch
 * therefore maps correctly only after at least one draw has set the plot bounds. Images come from
 * addBitmap slots, and any empty slot is skipped or replaced with a plain drawn shape.
 */
package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.ChartBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Line graph of a ChartBlock's feed: one point per result row, x from the block's "xAxis"
 * template (a date) and y from its "yAxis" template, expanded with the cursor on that row. The
 * points are spaced evenly in row order (oldest first). The areas over and under the line are
 * filled with the over/under line images. Touching the graph shows a marker on the nearest point
 * with a dialog giving the stock's value and date there; with compare enabled the part of the
 * graph left of the marker takes the compare images and the dialog also shows the change since
 * the first point.
 * Dates: x axis labels use "xAxisDateFormat" (default chosen from "xAxisDateScale"), the dialog
 * uses "yAxisDateFormat" (default: the axis format); the feed's dates are read in common
 * ISO/US forms.
 */
public class ChartView extends View {

    // Bitmap slots for addBitmap.
    public static final int backgroundImg = 0;
    public static final int underlineImg = 1;
    public static final int selectedBack = 2;
    public static final int selectedImg = 3;
    public static final int markerHead = 4;
    public static final int dialog = 5;
    public static final int markerTopper = 6;

    /**
     * Number of y-axis steps before rounding, giving five labels from min to max; it also sets the
     * default spacing of x labels.
     */
    private static final int INTERVALS = 4;
    /**
     * Tried in order, and the first pattern that parses wins, so the forms with a time come before
     * the bare-date forms.
     */
    private static final String[] DATE_INPUTS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "MM/dd/yyyy HH:mm", "MM/dd/yyyy"};

    private final ChartBlock mBlock;
    /**
     * One entry per slot constant, 0 to 6; a null entry means that part is skipped or drawn with a
     * default shape.
     */
    private final Bitmap[] mBitmaps = new Bitmap[7];
    /**
     * The three lists always hold the same number of entries, one per point, in the same order.
     */
    private final ArrayList<Float> mValues = new ArrayList<Float>();
    private final ArrayList<String> mRawX = new ArrayList<String>();
    /**
     * An entry is null when its x text could not be read as a date; dateLabel then shows the raw
     * text from mRawX.
     */
    private final ArrayList<Date> mDates = new ArrayList<Date>();
    private String mSymbol = "";
    private String mDescription = "";
    /** Index of the point under the finger, or -1. */
    private int mMarker = -1;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint();
    private final Paint mGridPaint = new Paint();
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPlot = new RectF();
    /**
     * Pixels per dp, used to scale stroke widths, padding and corner radii.
     */
    private final float mDensity;
    /**
     * Null when the pattern is invalid; mDialogFormat may be this same instance.
     */
    private final SimpleDateFormat mAxisFormat;
    private final SimpleDateFormat mDialogFormat;

    public ChartView(Context context, ChartBlock block) {
        super(context);
        mBlock = block;
        mDensity = getResources().getDisplayMetrics().density;

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * mDensity);
        // An empty colour string falls back to the given default.
        mLinePaint.setColor(color(block.getLineColor(), 0xFF3366CC));
        mMarkerPaint.setStrokeWidth(mDensity);
        mMarkerPaint.setColor(color(block.getMarkerLineColor(), Color.GRAY));
        // A zero colour counts as unset; the axis colour is also the fallback for the label text.
        int axisColor = block.getAxisColor() != 0 ? block.getAxisColor() : Color.GRAY;
        mAxisPaint.setColor(axisColor);
        mGridPaint.setColor(block.getIntervalGridColor() != 0 ? block.getIntervalGridColor() : Color.LTGRAY);
        mBoxPaint.setColor(0xCC000000);

        FontSpec font = block.getAxisFont();
        // A point size of 0 or less uses 12 sp.
        int points = font.getPointSize() > 0 ? font.getPointSize() : 12;
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, points,
                getResources().getDisplayMetrics()));
        mTextPaint.setTypeface(Typeface.create(font.getTypeface(), font.getStyle()));
        mTextPaint.setColor(font.getColor() != 0 ? font.getColor() : axisColor);

        String axisFormat = block.getXAxisDateFormat();
        if (TextUtils.isEmpty(axisFormat)) {
            String scale = block.getXAxisDateScale();
            // "1d" is checked before the general "d" suffix; "5d" or "2w" gives "EEE d", "3m"
            // gives "MMM d", and any other scale, such as "1y", gives "MMM yy".
            axisFormat = scale.equals("1d") ? "h:mm a"
                    : scale.endsWith("d") || scale.endsWith("w") ? "EEE d" : scale.endsWith("m") ? "MMM d" : "MMM yy";
        }
        mAxisFormat = format(axisFormat);
        String dialogFormat = block.getYAxisDateFormat();
        mDialogFormat = TextUtils.isEmpty(dialogFormat) ? mAxisFormat : format(dialogFormat);
    }

    /** Loads the image at path (blank = none) into one of the bitmap slots. */
    public void addBitmap(String path, int slot) {
        // The slot must be one of the slot constants, because the array has exactly seven entries.
        mBitmaps[slot] = TextUtils.isEmpty(path) ? null : AppImage.getImageWithPath(path);
    }

    public void clearData() {
        mValues.clear();
        mRawX.clear();
        mDates.clear();
        // Resets the marker so a stale index cannot point past the end of a shorter new series.
        mMarker = -1;
        invalidate();
    }

    public void setStock(String symbol, String description) {
        mSymbol = symbol;
        mDescription = description;
        invalidate();
    }

    /** Reads one point per row; rows whose y value is not a number are skipped. */
    public void setQueryResults(QueryResults results) {
        clearData();
        // The block's getters read whichever row the cursor is on, so the caller's cursor position
        // is saved here and restored after the loop.
        int prevCursor = results.getCursorIndex();
        for (int i = 0; i < results.getCount(); i++) {
            results.setCursorIndex(i);
            // Rows with no close string are skipped before their y value is read.
            if (TextUtils.isEmpty(mBlock.getCloseString())) {
                continue;
            }
            float value;
            try {
                value = mBlock.getYValues();
            } catch (NumberFormatException e) {
                continue;
            }
            String x = mBlock.getXValues();
            mValues.add(value);
            mRawX.add(x);
            mDates.add(parseDate(x));
        }
        results.setCursorIndex(prevCursor);
        // Feeds listing the newest row first are turned round.
        int n = mDates.size();
        // Only the first and last dates are compared; a null at either end keeps the order as
        // read, and all three lists are reversed together so they stay aligned.
        if (n > 1 && mDates.get(0) != null && mDates.get(n - 1) != null && mDates.get(0).after(mDates.get(n - 1))) {
            Collections.reverse(mValues);
            Collections.reverse(mRawX);
            Collections.reverse(mDates);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the view declines the touch, so the gesture goes to other views.
        if (mValues.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mMarker = -1;
        } else {
            // Keeps a scrolling parent from taking over the drag while the marker follows the
            // finger.
            getParent().requestDisallowInterceptTouchEvent(true);
            float fraction = (event.getX() - mPlot.left) / Math.max(mPlot.width(), 1);
            // Example: plot left 40, width 200 and 11 points; a touch at x 140 gives fraction 0.5
            // and index round(5.0) = 5. Touches outside the plot clamp to the first or last point.
            mMarker = Math.max(0, Math.min(mValues.size() - 1, Math.round(fraction * (mValues.size() - 1))));
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textHeight = mTextPaint.getFontSpacing();
        float pad = 4 * mDensity;
        // The header is drawn even when there are no points.
        canvas.drawText(mSymbol + "  " + mDescription, pad, textHeight, mTextPaint);
        int n = mValues.size();
        if (n == 0) {
            return;
        }

        // Value range, widened to whole "nice" intervals when the y axis is automatic.
        float min = Collections.min(mValues), max = Collections.max(mValues);
        // A flat series would make max - min zero and divide by zero in yFor, so it is widened;
        // all values at 5 give the range 4 to 6.
        if (max - min < 0.01f) {
            min -= 1;
            max += 1;
        }
        float step = (max - min) / INTERVALS;
        if (mBlock.isAutomaticYAxisInterval()) {
            // Example: min 12.3 and max 18.9 give a raw step of 1.65, rounded to 2, so the axis
            // runs from 12 to 20.
            step = niceStep(step);
            min = (float) Math.floor(min / step) * step;
            max = (float) Math.ceil(max / step) * step;
        }
        // Reserves room for the wider of the end labels plus padding on each side.
        float labelWidth = Math.max(mTextPaint.measureText(label(min)), mTextPaint.measureText(label(max))) + 2 * pad;
        boolean right = mBlock.yAxisIsOnRight();
        // The top leaves two text lines for the header, and the bottom leaves room for the x
        // labels below the plot.
        mPlot.set(right ? pad : labelWidth, 2 * textHeight, getWidth() - (right ? labelWidth : pad),
                getHeight() - textHeight - 2 * pad);

        // Y axis labels and grid.
        mTextPaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float labelX = right ? mPlot.right + pad : mPlot.left - pad;
        // The half-step tolerance keeps float drift from dropping the last label; 12 to 20 with
        // step 2 gives 12, 14, 16, 18 and 20.
        for (float v = min; v <= max + step / 2; v += step) {
            float y = yFor(v, min, max);
            if (mBlock.showIntervalGrid()) {
                canvas.drawLine(mPlot.left, y, mPlot.right, y, mGridPaint);
            }
            // Shifting by a third of the line height roughly centres the text on the grid line.
            canvas.drawText(label(v), labelX, y + textHeight / 3, mTextPaint);
        }

        // X axis labels and grid: evenly spread, or as many as fit when the x axis is automatic.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Example: 41 points give every = 10, so labels fall at 0, 10, 20, 30 and 40; fewer than 5
        // points label every point.
        int every = Math.max(1, (n - 1) / INTERVALS);
        if (mBlock.isAutomaticXAxisInterval()) {
            float width = mTextPaint.measureText(dateLabel(n - 1, mAxisFormat)) + 2 * pad;
            // The last point's label stands in for the label width. Example: 100 points, a 60 px
            // label and a 300 px plot give every = 20; the last index is not always labelled.
            every = Math.max(1, (int) Math.ceil(n * width / Math.max(mPlot.width(), 1)));
        }
        for (int i = 0; i < n; i += every) {
            float x = xFor(i);
            if (mBlock.showIntervalGrid()) {
                canvas.drawLine(x, mPlot.top, x, mPlot.bottom, mGridPaint);
            }
            canvas.drawText(dateLabel(i, mAxisFormat), x, mPlot.bottom + textHeight + pad, mTextPaint);
        }
        canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, mAxisPaint);
        float axisX = right ? mPlot.right : mPlot.left;
        canvas.drawLine(axisX, mPlot.top, axisX, mPlot.bottom, mAxisPaint);

        // The line, and the areas over and under it.
        Path line = new Path();
        for (int i = 0; i < n; i++) {
            float x = xFor(i), y = yFor(mValues.get(i), min, max);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        // The under path runs down from the line's end to the plot bottom and back, and the over
        // path runs up to the plot top.
        Path under = new Path(line);
        under.lineTo(xFor(n - 1), mPlot.bottom);
        under.lineTo(xFor(0), mPlot.bottom);
        under.close();
        Path over = new Path(line);
        over.lineTo(xFor(n - 1), mPlot.top);
        over.lineTo(xFor(0), mPlot.top);
        over.close();
        boolean compare = mMarker >= 0 && mBlock.isCompareEnabled();
        // Without compare, the split sits at the plot's left edge, so the two selected fills get
        // an empty range and draw nothing.
        float split = compare ? xFor(mMarker) : mPlot.left;
        fill(canvas, over, mBitmaps[selectedBack], mPlot.left, split);
        fill(canvas, under, mBitmaps[selectedImg], mPlot.left, split);
        fill(canvas, over, mBitmaps[backgroundImg], split, mPlot.right);
        fill(canvas, under, mBitmaps[underlineImg], split, mPlot.right);
        // The line is drawn after the fills so it stays on top.
        canvas.drawPath(line, mLinePaint);

        if (mMarker >= 0) {
            drawMarker(canvas, min, max, pad, textHeight);
        }
    }

    private void drawMarker(Canvas canvas, float min, float max, float pad, float textHeight) {
        // min and max come from onDraw, so the marker sits exactly on the drawn line.
        float x = xFor(mMarker), y = yFor(mValues.get(mMarker), min, max);
        canvas.drawLine(x, mPlot.top, x, mPlot.bottom, mMarkerPaint);
        Bitmap head = mBitmaps[markerHead];
        if (head != null && !head.isRecycled()) {
            canvas.drawBitmap(head, x - head.getWidth() / 2f, y - head.getHeight() / 2f, null);
        } else {
            // With no head image, a stroked circle in the line paint marks the point.
            canvas.drawCircle(x, y, 4 * mDensity, mLinePaint);
        }
        Bitmap topper = mBitmaps[markerTopper];
        if (topper != null && !topper.isRecycled()) {
            // The topper sits just above the top of the plot, centred on the marker line.
            canvas.drawBitmap(topper, x - topper.getWidth() / 2f, mPlot.top - topper.getHeight(), null);
        }

        // Dialog: value (and change since the first point when comparing) over the date.
        float value = mValues.get(mMarker);
        String first = (TextUtils.isEmpty(mSymbol) ? "" : mSymbol + " ") + label(value);
        if (mBlock.isCompareEnabled()) {
            // Example: a first value of 50 and a marked value of 55 add "+5.00 (+10.00%)"; a first
            // value of 0 shows 0 percent instead of dividing by zero.
            float change = value - mValues.get(0);
            first += String.format(Locale.US, "  %+.2f (%+.2f%%)", change,
                    mValues.get(0) == 0 ? 0 : 100 * change / mValues.get(0));
        }
        String second = dateLabel(mMarker, mDialogFormat);
        float width = Math.max(mTextPaint.measureText(first), mTextPaint.measureText(second)) + 4 * pad;
        float height = 2 * textHeight + 2 * pad;
        // Keeps the box inside the view horizontally; a box wider than the view starts at 0.
        float left = Math.max(0, Math.min(x - width / 2, getWidth() - width));
        float top = mPlot.top + pad;
        RectF box = new RectF(left, top, left + width, top + height);
        Bitmap back = mBitmaps[dialog];
        if (back != null && !back.isRecycled()) {
            canvas.drawBitmap(back, null, box, null);
        } else {
            canvas.drawRoundRect(box, 4 * mDensity, 4 * mDensity, mBoxPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int textColor = mTextPaint.getColor();
        // With no dialog image set, the text is white on the default dark box.
        if (back == null) {
            mTextPaint.setColor(Color.WHITE);
        }
        canvas.drawText(first, box.centerX(), top + pad + textHeight * 0.8f, mTextPaint);
        canvas.drawText(second, box.centerX(), top + pad + textHeight * 1.8f, mTextPaint);
        // Restores the colour so the axis labels on the next draw keep their colour.
        mTextPaint.setColor(textColor);
    }

    /** Draws bitmap stretched over the plot, inside area and between from and to. */
    private void fill(Canvas canvas, Path area, Bitmap bitmap, float from, float to) {
        // An empty or reversed range draws nothing.
        if (bitmap == null || bitmap.isRecycled() || to <= from) {
            return;
        }
        canvas.save();
        // The clip is the strip intersected with the area, while the bitmap always stretches over
        // the whole plot, so the image stays fixed wherever the split falls.
        canvas.clipRect(from, mPlot.top, to, mPlot.bottom);
        canvas.clipPath(area);
        canvas.drawBitmap(bitmap, null, mPlot, null);
        canvas.restore();
    }

    private float xFor(int index) {
        int n = mValues.size();
        // A single point sits at the centre. Example: 5 points on a 200 px plot put index 2 at
        // left + 100.
        return n < 2 ? mPlot.centerX() : mPlot.left + mPlot.width() * index / (n - 1);
    }

    private float yFor(float value, float min, float max) {
        // min maps to the plot bottom and max to its top.
        return mPlot.bottom - mPlot.height() * (value - min) / (max - min);
    }

    private String dateLabel(int index, SimpleDateFormat format) {
        Date date = mDates.get(index);
        return date == null || format == null ? mRawX.get(index) : format.format(date);
    }

    private static String label(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The 1, 2 or 5 times a power of ten nearest above raw. */
    private static float niceStep(float raw) {
        // Example: raw 1.65 has magnitude 1 and fraction 1.65, giving 2; raw 0.03 has magnitude
        // 0.01 and fraction 3, giving 0.05. raw is always positive here because the range is at
        // least 0.01.
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        return (float) ((fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude);
    }

    private static int color(String value, int fallback) {
        return TextUtils.isEmpty(value) ? fallback : Util.parseColor(value);
    }

    private static SimpleDateFormat format(String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The date in x, or null when it is in none of the known forms (seconds or ms since 1970 too). */
    private static Date parseDate(String x) {
        if (TextUtils.isEmpty(x)) {
            return null;
        }
        // Nine or ten digits are read as seconds and scaled to milliseconds; eleven to thirteen
        // digits are already milliseconds.
        if (x.matches("\\d{9,13}")) {
            long time = Long.parseLong(x);
            return new Date(x.length() > 10 ? time : time * 1000);
        }
        for (String pattern : DATE_INPUTS) {
            try {
                // Any parse failure falls through to the next pattern.
                return new SimpleDateFormat(pattern, Locale.US).parse(x);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
