/*
 * Builds list rows from ArrayListCell views, with cell sizes computed once in the constructor from
 * the list block and shared by every row. Subclasses supply the list, per-row text and images,
 * fonts, settings and indicator options through the abstract hooks. getView reuses or inflates a
 * cell, configures it with those hooks, then fills it with the row's content.
 */
package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.models.blocks.ListBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.Setting;

import java.util.List;

/**
 * Adapter whose rows are ArrayListCells (R.layout.array_list_cell): a label with optional left and
 * right images and a disclosure indicator. Subclasses supply the row contents.
 */
public abstract class ESArrayListAdapter extends BaseAdapter {

    /** Row height used when the block sets none. */
    private static final int DEFAULT_ROW_HEIGHT = 44;

    /**
     * Used only to inflate cells.
     */
    private final Context mCellContext;
    /**
     * Built once in the constructor and handed to every cell.
     */
    private ListCellConfig mConfig;

    public ESArrayListAdapter(Context context, ListBlock block) {
        mCellContext = context;
        AppResource res = AppResource.getInstance();
        int cellHeight = block.getRowHeight();
        if (cellHeight == 0) {
            // The default height goes through the app's dimension scaling, while a height set on
            // the block is used as given.
            cellHeight = res.getScaledDimension(DEFAULT_ROW_HEIGHT);
        }
        int margin = res.getScaledDimension(block.getImageMargin());
        // Missing image sizes fall back to a square image filling the row inside its margins.
        int imageHeight = block.getImageHeight();
        if (imageHeight == 0) {
            // Example: a row height of 88 and a margin of 8 give an image height of 72 and a left
            // image width of 88; the height never goes below 0.
            imageHeight = Math.max(cellHeight - 2 * margin, 0);
        }
        int imageWidth = block.getLeftImageWidth();
        if (imageWidth == 0) {
            imageWidth = imageHeight + 2 * margin;
        }
        mConfig = new ListCellConfig(cellHeight, imageWidth, margin, imageHeight);
    }

    protected abstract String getDisclosureIndicatorImage();

    protected abstract FontSpec getFontSpec();

    protected abstract String getLabelText(int position);

    protected abstract List getList();

    protected abstract boolean hasDisclosureIndicators();

    protected abstract String getLeftImg(int position);

    protected abstract String getRightImg(int position);

    protected abstract List<Setting> getSettings();

    protected abstract int getMaxLines();

    @Override
    public int getCount() {
        List list = getList();
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Called only for positions below getCount, so the list is non-null here.
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ArrayListCell; otherwise a new one is
        // inflated without attaching it to the parent.
        ArrayListCell cell = convertView instanceof ArrayListCell ? (ArrayListCell) convertView
                : (ArrayListCell) LayoutInflater.from(mCellContext).inflate(R.layout.array_list_cell, parent, false);
        // initUI runs for every row, since its tap listeners depend on the row's setting.
        cell.initUI(getSettings(), mConfig, getFontSpec(), hasDisclosureIndicators(),
                getDisclosureIndicatorImage(), getMaxLines(), position);
        // Runs after initUI so the content goes into a cell already set up for this row.
        cell.updateDisplay(getLeftImg(position), getLabelText(position), getRightImg(position), position);
        return cell;
    }

    /**
     * Sizes shared by every cell of one list; all values are pixels.
     */
    public static class ListCellConfig {
        private final int mCellHeight;
        private final int mLeftImageWidth;
        private final int mImageMargin;
        private final int mImageHeight;

        ListCellConfig(int cellHeight, int leftImageWidth, int imageMargin, int imageHeight) {
            mCellHeight = cellHeight;
            mLeftImageWidth = leftImageWidth;
            mImageMargin = imageMargin;
            mImageHeight = imageHeight;
        }

        public int getCellHeight() {
            return mCellHeight;
        }

        public int getLeftImageWidth() {
            return mLeftImageWidth;
        }

        public int getImageMarginWidth() {
            return mImageMargin;
        }

        /**
         * Returns the same margin as the width getter; one value serves both directions.
         */
        public int getImageMarginHeight() {
            return mImageMargin;
        }

        public int getImageHeight() {
            return mImageHeight;
        }
    }
}
