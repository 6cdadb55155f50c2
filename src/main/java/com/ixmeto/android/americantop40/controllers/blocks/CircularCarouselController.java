/*
 * Shows one image per row of a data source in a circular carousel, with an optional caption that
 * follows the selected item. refreshView walks every row by moving the shared cursor of the query
 * results. It collects the block's image and caption as evaluated at each row, then puts the
 * cursor back. Selecting an item moves the cursor to that row and shows that row's caption.
 * Tapping an item also moves the cursor, then passes a "tap" event to the block.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.CircularCarouselBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.other.circularcarousel.Carousel;
import com.ixmeto.android.americantop40.other.circularcarousel.CarouselAdapter;

import java.util.ArrayList;
import java.util.List;

public class CircularCarouselController extends BlockViewController {
    private View mLayout;
    private Carousel mCarousel;
    private TextView mText;
    private List<String> mCaptions;
    private QueryResults mQueryResults;

    public CircularCarouselController(final Block block) {
        super(block);
    }

    @Override
    public CircularCarouselBlock getBlock() {
        return (CircularCarouselBlock) super.getBlock();
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        // The caption view is set up only when the block has a caption. mText stays null
        // otherwise, which also stops refreshView from collecting captions.
        mLayout = LayoutInflater.from(context).inflate(R.layout.circularcarousel, null);
        setLayoutBackground(context, mLayout, block);
        if (getBlock().hasCaption()) {
            mText = (TextView) mLayout.findViewById(R.id.text);
            mText.setVisibility(View.VISIBLE);
            FontSpec fontSpec = getBlock().getCaptionFontSpec();
            if (fontSpec != null) {
                mText.setTextSize(fontSpec.getPointSize());
                mText.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
                // A colour of 0 is treated as unset and becomes white, so fully transparent black
                // also shows white.
                mText.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor());
            } else {
                mText.setTextAppearance(context, R.style.Theme_TitleBarTitleTextAppearance);
            }
        }
        mCarousel = (Carousel) mLayout.findViewById(R.id.carousel_circular);
        mCarousel.setCallbackDuringFling(false);
        mCarousel.setGravity(Gravity.TOP);
        mCarousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CarouselAdapter<?> parent, View view, int position, long id) {
                // Taps before the first refresh that finds results are ignored.
                if (mQueryResults != null) {
                    mQueryResults.setCursorIndex(position);
                    block.handleEvent(mContext, "tap", view);
                }
            }
        });
        mCarousel
                .setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id) {
                        if (mText != null) {
                            // Captions are stored in row order, so item position i indexes the
                            // caption collected for row i.
                            mText.setText(mCaptions.get(position));
                        }
                        if (mQueryResults != null) {
                            mQueryResults.setCursorIndex(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(CarouselAdapter<?> parent) {
                    }
                });
        return mLayout;
    }

    @Override
    public void refreshView() {
        // A fresh list on each refresh means images from earlier refreshes are not carried over.
        List<String> mImages = null;

        CircularCarouselBlock block = getBlock();
        QueryMgr queryMgr = AppResource
                .getQueryMgrWithDataSourcePath(block.getDataSource());
        if (queryMgr != null) {
            mQueryResults = queryMgr.getCurrentQueryResults();
            if (mQueryResults != null) {
                int count = mQueryResults.getCount();
                if (mText != null) {
                    // The caption is first set from the row at the current cursor, before the loop
                    // moves it.
                    mText.setText(block.getCaption());
                    if (mCaptions == null)
                        mCaptions = new ArrayList<String>();
                    // Clearing makes a refresh replace the captions: 40 rows followed by a 20-row
                    // refresh leaves 20 captions.
                    mCaptions.clear();
                }
                if (mImages == null) {
                    mImages = new ArrayList<String>();
                }
                // The block's getters read the row at the cursor, so the loop moves it through
                // every row. With the cursor at 3 and 10 rows, the loop visits 0 to 9 and the
                // restore puts it back at 3.
                int prevCursor = mQueryResults.getCursorIndex(); // get previous cursor
                for (int i = 0; i < count; i++) {
                    // set the current cursor of query
                    mQueryResults.setCursorIndex(i);
                    mImages.add(block.getImage());
                    if (mCaptions != null) {
                        mCaptions.add(block.getCaption());
                    }
                }
                mQueryResults.setCursorIndex(prevCursor); // restore

                // The carousel gets every image at once, together with the block's image height.
                mCarousel.updateImages(mImages, block.getImageHeight());
            }
        }
    }

}
