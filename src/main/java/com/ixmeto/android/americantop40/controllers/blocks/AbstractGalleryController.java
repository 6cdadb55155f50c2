/*
 * Shows a gallery block's query results as a wrapping image gallery, one item view per result row.
 * The inner adapter pads the count with six extra positions so the gallery can wrap, maps each
 * position back onto a row, and can reserve a last position that asks a QueryMgr for more results.
 * For each item, getView moves the shared QueryResults cursor to the row, fires the block's
 * imageChange event, sets the caption and asks the subclass for the image URL. New image views go
 * into a three-slot list that recycles its oldest entry as each new one arrives, and onDestroy
 * recycles the rest. When an append finishes for this block's data source, refresh is posted to
 * the UI thread.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.AbstractGalleryBlock;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.views.ESImageView;
import com.ixmeto.android.americantop40.views.ImageCacheBaseAdapter;
import com.ixmeto.android.americantop40.views.ImageGalleryView;

import java.util.ArrayList;

public abstract class AbstractGalleryController extends BlockViewController {

    /**
     * Compared case-sensitively, so "bottom" keeps the top caption view, while "inside bottom"
     * matches in any case.
     */
    public static final String CAPTION_POSITION_BOTTOM = "Bottom";

    /**
     * Stays null unless isImageGallery returns true when an adapter is built; getView adds every
     * new image view to it.
     */
    protected ESImageListRecycler mImgList;
    protected TextView            mCaptionView;
    protected RelativeLayout      mPaginationItemActivityIndicatorView;
    protected boolean             mDisplayPaginationLoading;
    /**
     * Set by each getView call that gets past the pagination check, so it is the view bound most
     * recently.
     */
    private ESImageView           mCurrentImageView;
    /**
     * Passed to every new ESImageView; nothing in this class sets it to true.
     */
    private boolean mAllowImageRecycle = false;
    /**
     * When false, setCaption hides the caption even if the row has text.
     */
    protected boolean mShowCaption = true;
    protected boolean mLayerShowing;

    public AbstractGalleryController(Block block) {
        super(block);
    }

    public AbstractGalleryController(Block block, ImageGalleryView gallery) {
        super(block);
    }

    /**
     * When true, getView does not give new items Gallery.LayoutParams.
     */
    protected boolean hasAds() {
        return false;
    }

    /**
     * Called after the top or bottom caption view is chosen and before the font is applied.
     */
    protected void setCaptionViewLayoutParams(TextView captionView) {

    }

    /**
     * Returning true makes the adapter constructor create mImgList, which turns on image
     * recycling.
     */
    protected boolean isImageGallery() {
        return false;
    }

    /**
     * Drains the list from the front, calling recycle on each view until it is empty.
     */
    @Override
    public void onDestroy() {
        mCurrentImageView = null;
        // Recycle the remaining images
        if (mImgList != null)
            while (mImgList.size() != 0)
                mImgList.remove(0).recycle();
    }

    @Override
    public Bitmap getCurrentImage() {
        return getBitmapFromLayout(mCurrentImageView);
    }

    /**
     * Only the QueryMgr registered for this block's data source path triggers a refresh, and
     * running it through runOnUiThread keeps the view changes on the UI thread.
     */
    @Override
    public void didFinishAppendWithResults(
            QueryMgr queryMgr,
            QueryResults queryResults) {
        // append is done, update the gallery
        if (queryMgr.equals(AppResource.getQueryMgrWithDataSourcePath(getDataSourcePath()))) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Each call inflates a new layout and points mCaptionView at its text view, so mCaptionView
     * always belongs to the most recently built item.
     */
    protected RelativeLayout getCaptionLayout() {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.image_gallery_adapterview, null);
        AbstractGalleryBlock block = getBlock();
        String captionPosition = block.getCaptionPosition();
        FontSpec fontSpec = block.getCaptionFontSpec();
        // Example: "Bottom" or "INSIDE BOTTOM" selects the bottom text view, while "bottom" stays
        // on the top one because the first test uses equals.
        int textviewId = R.id.image_gallery_textview_top;
        if(captionPosition.equals(CAPTION_POSITION_BOTTOM)|| captionPosition.equalsIgnoreCase("inside bottom")) {
            textviewId = R.id.image_gallery_textview_bottom;
        }
        mCaptionView = (TextView)layout.findViewById(textviewId);
        setCaptionViewLayoutParams(mCaptionView);
        if (fontSpec != null) {
            mCaptionView.setTextColor(fontSpec.getColor());
            mCaptionView.setTextSize(fontSpec.getPointSize());
            mCaptionView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
        }

        // The throwaway View only loads the background resource, which must be a GradientDrawable
        // for the cast to succeed.
        View view = new View(getContext());
        view.setBackgroundResource(getCaptionViewBackgroundRes());
        GradientDrawable defImg = (GradientDrawable) view.getBackground();
        defImg.setStroke(2, Color.GRAY);
        // 128 of 255 gives the caption background about half opacity, over a 2 px grey stroke.
        defImg.setAlpha(128);
        defImg.setColor(block.getCaptionBackgroundColor());
        mCaptionView.setBackgroundDrawable(defImg);

        return layout;
    }

    protected void setCaption() {
        if (mCaptionView != null) {
            int visibility = View.INVISIBLE;
            String caption = getBlock().getCaption();
            // Only a non-null caption makes the view visible. The regex matches a literal
            // backslash followed by n.
            if (caption != null) {
                visibility = View.VISIBLE;
                // Captions carry escaped line breaks
                mCaptionView.setText(caption.replaceAll("\\\\n", "\n"));
                // getView adds the image frame to the caption layout after this view was inflated,
                // so without this call the image would draw over the caption.
                mCaptionView.bringToFront();
            }
            if (mShowCaption) {
                mCaptionView.setVisibility(visibility);
            } else {
                mCaptionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing when there is no indicator view; otherwise it hides the spinner image and shows
     * the tap message.
     */
    protected void setPostPaginationRetrieval() {
        if (mPaginationItemActivityIndicatorView != null) {
            mDisplayPaginationLoading = false;
            ((ImageView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img)).setVisibility(View.GONE);
            ((TextView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg))
                    .setText(R.string.paginationTapMsg);
        }
    }

    /**
     * Needs mPaginationItemActivityIndicatorView to be set, and its loading image must hold an
     * AnimationDrawable for the cast.
     */
    protected void setPaginationLoading() {
        mPaginationItemActivityIndicatorView.setVisibility(View.VISIBLE);
        ImageView img = (ImageView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img);
        img.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
        frameAnimation.start();
        ((TextView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg))
                .setText(R.string.paginationLoadingImageGallery);
    }

    protected class ImageGalleryAdapter extends ImageCacheBaseAdapter {

        /**
         * Example: with 10 rows and a gallery, getCount returns 16, or 17 with a pagination view.
         */
        public static final int ADDED_EXTRA = 6; // 3 previous, 3 next (wrap around)

        private int mWidth;
        private int mHeight;
        private ImageGalleryView mGallery;
        private QueryResults mQueryResults;
        private View mPaginationLoadingView;

        /**
         * With no gallery, getCount adds no wrap padding and getView skips the position mapping.
         */
        public ImageGalleryAdapter(QueryResults queryResults) {
            this(queryResults, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, null);
        }

        public ImageGalleryAdapter(QueryResults queryResults, int width, int height, ImageGalleryView gallery) {
            mGallery = gallery;
            // A zero size becomes WRAP_CONTENT. getView passes only positive sizes to
            // setCustomHeight and setCustomWidth, so these negative constants reach only the
            // layout params.
            mWidth = (width == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
            mHeight = (height == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
            mQueryResults = queryResults;

            // Only the first adapter for an image gallery creates the list; any later adapters
            // share it.
            if (mImgList == null && isImageGallery()) {
                mImgList = new ESImageListRecycler();
            }
        }
        
        /**
         * Replaces the results that getCount, getItem and getView read.
         */
        public void refresh(QueryResults queryResults){
        	mQueryResults = queryResults;
        }

        /**
         * Once set, this view takes the last position. Its tag must be a QueryMgr for
         * fetchMoreResults to run; otherwise that position is built as an ordinary image item.
         */
        public void setPaginationLoadingView(View paginationLoadingView) {
            mPaginationLoadingView = paginationLoadingView;
        }

        @Override
        protected AppViewControllerActivity getActivityContext() {
            return AbstractGalleryController.this.getContext();
        }

        /**
         * Does nothing for a null view. When the cache path in super fails, it loads the URL
         * directly with "scale" crop. It always returns true.
         */
        @Override
        protected boolean setImage(ESImageView imageView, String url, String crop, String gravity) {
            if (imageView != null) {
                if (!super.setImage(imageView, url, crop, gravity))
                    imageView.setImagePath(url, "scale", null, false);
            }
            return true;
        }

        @Override
        public int getCount() {
            int count = mQueryResults.getCount();
            return (mGallery != null ? count + ADDED_EXTRA : count) + (mPaginationLoadingView != null ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return mQueryResults.getRowAtIndex(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The pagination slot, the last position, reports type 9, and all other positions report
         * 0.
         */
        @Override
        public int getItemViewType(int position) {
            return mPaginationLoadingView != null && position == getCount() - 1 ? 9 : 0;
        }

        /**
         * Example with 5 rows and a gallery: positions 0 to 2 map to rows 2 to 4, positions 3 to 7
         * map to rows 0 to 4, and positions 8 to 10 map to rows 0 to 2.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Kept unmapped because the pagination check compares it with getCount, which counts
            // padded positions.
            final int adapterPosition = position;
            if (mGallery != null) {
                // Handle unwrapping of gallery
                if (position < 3) {
                    // position 0 = last-2, position 1 = last-1, position 2 = last
                    position = mQueryResults.getCount() - (3 - position);
                    // The loop covers fewer than three rows. Example: with 2 rows, position 0
                    // gives -1, and adding 2 gives row 1.
                    while (position < 0 && mQueryResults.getCount() > 0)
                        position += mQueryResults.getCount();
                }
                else if (position >= mQueryResults.getCount() + 3) {
                    // element count+3 = first, element count+4 = second, etc.
                    position = position - (mQueryResults.getCount() + 3);
                    // Example: with 2 rows, position 7 gives 2, and subtracting 2 gives row 0.
                    while (position >= mQueryResults.getCount() && mQueryResults.getCount() > 0)
                        position -= mQueryResults.getCount();
                }
                else {
                    // elements 3 through count+2 map to 0 through count-1
                    position = position - 3;
                }
            }

            ESImageView imageView;
            ViewGroup layout = new FrameLayout(getContext());
            // The pagination slot is checked before any image view is made, and every such request
            // calls fetchMoreResults again.
            if(convertView == null){
                if (adapterPosition == getCount()-1 && mPaginationLoadingView != null) {
                    Object tag = mPaginationLoadingView.getTag();
                    if (tag != null && tag instanceof QueryMgr) {
                        setPaginationLoading();
                        ((QueryMgr) tag).fetchMoreResults();
                        return mPaginationLoadingView;
                    }
                }

                imageView = new ESImageView(getContext(), mAllowImageRecycle);
                // The id encodes the mapped row so the reuse branch can find the image with the
                // same id.
                imageView.setId(100000 + position);
                if(getBlock().getRoundCornerPx() > 0)
                    imageView.setRoundCornerPx(getBlock().getRoundCornerPx());

                // Adding a fourth view recycles the oldest one in the list.
                if (null != mImgList) {
                    mImgList.add(imageView);
                }

                layout.addView(imageView);
                if (mHeight > 0)
                    imageView.setCustomHeight(mHeight);
                if (mWidth > 0)
                    imageView.setCustomWidth(mWidth);

                if (getLoadingImage() != null)
                    imageView.setLoadingImagePath(getLoadingImage(), null, "c");

                // Setup the caption layer
                if (getBlock().hasCaptions()) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.setLayoutParams(lp);

                    RelativeLayout captionLayout = getCaptionLayout();
                    captionLayout.addView(layout);
                    layout = captionLayout;
                }

                // Set the gallery layout params
                if (!hasAds())
                    layout.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
            }
            else{
                if (adapterPosition == getCount()-1 && mPaginationLoadingView != null) {
                    Object tag = mPaginationLoadingView.getTag();
                    if (tag != null && tag instanceof QueryMgr) {
                        setPaginationLoading();
                        ((QueryMgr) tag).fetchMoreResults();
                        return mPaginationLoadingView;
                    }
                }
                layout = (ViewGroup)convertView;
                imageView = (ESImageView)layout.findViewById(100000 + position);
                // The level is reset only when a loading image is configured.
                if (getLoadingImage() != null)
                    imageView.setLevel(0);
            }

            // Get the expected image url
            final int prevPosition = mQueryResults.getCursorIndex();
            mQueryResults.setCursorIndex(position);
            getBlock().handleEvent(getContext(), "imageChange", imageView);

            if (getBlock().hasCaptions()) {
                setCaption();
            }

            String image = getBlockImage();
            // The tag holds the URL that was bound to this view.
            imageView.setTag(image);

            if(disableAutoScale())
                imageView.disableAutoScale();

            // Set the image path into the imageview
            setImage(imageView, image, getImageCrop(), getImageGravity());

            // Look up the next image
            if (getNextPrevImages()) {
                // Reads the next row's URL by moving the cursor forward and back; the last row has
                // no next.
                if (position < mQueryResults.getCount()-1) {
                    mQueryResults.setCursorIndex(position+1);
                    String img = getBlockImage();
                    mQueryResults.setCursorIndex(position);
                    setImage(null, img, getImageCrop(), getImageGravity());
            	}
	        }
	        else {
	            // The cursor is restored only here; with next/prev lookup on, it stays on this
	            // item's row.
	            mQueryResults.setCursorIndex(prevPosition);
	        }

            //Store adapter's top ImageView for later use (for screen capture)
            mCurrentImageView = imageView;

            return layout;
        }
    }

    /**
     * Subclass hooks. getView calls getBlockImage with the cursor already on the row, and
     * getCaptionViewBackgroundRes must name a GradientDrawable resource.
     */
    protected abstract AppViewControllerActivity getContext();
    protected abstract String getBlockImage();
    protected abstract String getImageCrop();
    protected abstract String getImageGravity();
    protected abstract boolean getNextPrevImages();
    protected abstract boolean disableAutoScale();
    protected abstract DataSourcePath getDataSourcePath();
    protected abstract String getLoadingImage();
    protected abstract int getCaptionViewBackgroundRes();

    /**
     * Only add(ESImageView) enforces the cap. Example: adding a fourth view removes and recycles
     * index 0, leaving three.
     */
    protected class ESImageListRecycler extends ArrayList<ESImageView> {

        private static final long serialVersionUID = 1L;

        private static final int DEFAULT_SIZE = 3; // Current item, plus previous and next

        @Override
        public boolean add(ESImageView object) {
            if (size() == DEFAULT_SIZE) {
                // Remove the first item
                ESImageView img = remove(0);
                img.recycle();
            }

            return super.add(object);
        }
    }

    /**
     * Narrowed to AbstractGalleryBlock so the caption and corner accessors can be used.
     */
    @Override
    public abstract AbstractGalleryBlock getBlock();
}
