/*
 * Builds and fills grid cells for a thumbnail block from query results. Each cell is a FrameLayout
 * whose first child is an ESImageView, followed by an optional overlay image and then an optional
 * caption TextComponent as the last child. getView reuses or creates a cell, sizes it from the
 * parent's inner width, the column count and the margin, and moves the results' shared cursor to
 * the cell's row while the block's image source and caption are read, putting the cursor back
 * afterwards. getCount treats missing results as an empty grid.
 */
package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.ThumbnailsBlock;
import com.ixmeto.android.americantop40.util.AppImage;

/**
 * Grid adapter with one thumbnail cell per result row. The block's image and caption templates
 * are expanded with the results' cursor moved to the cell's row.
 */
public class ThumbnailsAdapter extends BaseAdapter {

    private final Context mContext;
    private final ThumbnailsBlock mBlock;
    private QueryResults mQueryResults;

    public ThumbnailsAdapter(Context context, QueryResults queryResults, ThumbnailsBlock block) {
        mContext = context;
        mQueryResults = queryResults;
        mBlock = block;
    }

    /**
     * Only replaces the results that later calls read; passing null makes getCount return 0.
     */
    public void refresh(QueryResults queryResults) {
        mQueryResults = queryResults;
    }

    @Override
    public int getCount() {
        return mQueryResults == null ? 0 : mQueryResults.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mQueryResults.getRowAtIndex(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast and the child indexes below rely on convertView being a cell built by
        // createCell, with the image first and any caption last.
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = createCell();
        }
        // Cells are as wide as a grid column and as high as the block's aspect ratio asks.
        int width = columnWidth(parent);
        // For example, a 300 px column with a height scale of 0.75 gives a 225 px cell; before the
        // parent has a width, the column width is 0 and the height wraps its content.
        int height = width > 0 ? (int) (width * mBlock.getHeightScale()) : AbsListView.LayoutParams.WRAP_CONTENT;
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

        ESImageView image = (ESImageView) cell.getChildAt(0);
        // The custom size is only set once the column width is known.
        if (width > 0) {
            image.setCustomWidth(width);
            image.setCustomHeight(height);
        }
        image.setPosition(position);
        // A reused cell drops its old image; setImagePathAndDisplay shows the loading image, if any,
        // until the new one.
        image.setImageDrawable(null);

        // The cursor belongs to the shared results object, so its previous index is saved here and
        // restored before the cell is returned.
        int prevCursor = mQueryResults.getCursorIndex();
        mQueryResults.setCursorIndex(position);
        String source = mBlock.getImageSource();
        // A row without an image shows the placeholder, if any.
        if (!TextUtils.isEmpty(source)) {
            image.setImagePathAndDisplay(source, mBlock.getImageCrop(), mBlock.getImageGravity());
        } else if (!TextUtils.isEmpty(mBlock.getPlaceHolderImage())) {
            image.setImagePathAndDisplay(mBlock.getPlaceHolderImage(), mBlock.getPlaceholderImageCrop(),
                    mBlock.getPlaceholderImageGravity());
        } else {
            image.setImagePathAndDisplay(null, null, null);
        }
        // The caption is the last child whether or not an overlay sits between it and the image.
        if (mBlock.hasCaptions()) {
            ((TextComponent) cell.getChildAt(cell.getChildCount() - 1)).setText(mBlock.getCaption());
        }
        mQueryResults.setCursorIndex(prevCursor);
        return cell;
    }

    private int columnWidth(ViewGroup parent) {
        int columns = mBlock.getImageAcross();
        // For example, a 320 px parent with 10 px padding on each side, 3 columns and a 5 px
        // margin leaves 320 - 20 - 10 = 290 px, so each column is 96 px, with integer division
        // dropping the remainder.
        int space = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                - mBlock.getMargin() * (columns - 1);
        return space > 0 ? space / columns : 0;
    }

    private FrameLayout createCell() {
        FrameLayout cell = new FrameLayout(mContext);
        ESImageView image = new ESImageView(mContext, false);
        String loading = mBlock.getLoadingImageSource();
        // The loading image is set only when a cell is created; a reused cell keeps it.
        if (!TextUtils.isEmpty(loading)) {
            image.setLoadingImagePath(loading, mBlock.getLoadingImageCrop(), mBlock.getLoadingImageGravity());
        }
        cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Added after the thumbnail, so the FrameLayout draws the overlay on top of it.
        if (mBlock.hasOverlayImage()) {
            ImageView overlay = new ImageView(mContext);
            AppImage.setCropGravity(overlay, mBlock.getOverlayImage(), mBlock.getOverlayImageCrop(),
                    mBlock.getOverlayImageGravity());
            cell.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        if (mBlock.hasCaptions()) {
            TextComponent caption = new TextComponent(mContext);
            caption.setFontSpec(mBlock.getCaptionFontSpec());
            caption.setLines(mBlock.getCaptionLines());
            caption.setEllipsize(TextUtils.TruncateAt.END);
            caption.setGravity(mBlock.getCaptionGravity());
            caption.setBackgroundColor(mBlock.getCaptionBackgroundColor());
            // The text margins pad the text inside the caption's background, while the background
            // margins below move the whole caption within the cell.
            caption.setPadding(mBlock.getCaptionTextMarginLeft(), mBlock.getCaptionTextMarginTop(),
                    mBlock.getCaptionTextMarginRight(), mBlock.getCaptionTextMarginBottom());
            // Any position other than "top", null included, puts the caption at the bottom.
            boolean top = "top".equalsIgnoreCase(mBlock.getCaptionPosition());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, top ? Gravity.TOP : Gravity.BOTTOM);
            lp.setMargins(mBlock.getCaptionBkgrdMarginLeft(), mBlock.getCaptionBkgrdMarginTop(),
                    mBlock.getCaptionBkgrdMarginRight(), mBlock.getCaptionBkgrdMarginBottom());
            cell.addView(caption, lp);
        }
        return cell;
    }
}
