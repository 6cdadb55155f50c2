/*
 * Builds a two-page swipe gallery for an image block and keeps the pages in step with the block's
 * query results. getViewLayout must run first: it subscribes this controller to the image cache
 * bus, loads the slide animations and creates a ViewFlipper holding two identical pages, each an
 * ESImageView, wrapped in a caption layout when the block has captions. refreshView reads the
 * current query results for the block's feed and fills the displayed page. A horizontal fling
 * moves the results cursor one step, fills the hidden page, then animates the flipper to it, so
 * the two pages alternate. onDestroy closes the cache receiver opened in getViewLayout.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.AbstractGalleryBlock;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ImageGalleryBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.ImageCache;
import com.ixmeto.android.americantop40.views.ESImageView;

public class ImageGalleryController2 extends BlockViewController {
	private ViewFlipper flipper;
	private AppViewControllerActivity mContext;
	/**
	 * Both pages' image views get this same id; lookups run on one page's subtree, so the
	 * duplicate does not clash.
	 */
	private static final int IMAGE_VIEW_ID = 23809;
	private boolean mShowCaption;
	/**
	 * Stays -1 when the block has no captions, so the caption lookups return null and setCaption
	 * does nothing.
	 */
	private int mCaptionViewId = -1;
	private String mBusKey;
	private AbstractBus.Receiver<ThumbnailMessage> mOnCache;
	private GestureDetector mGestureDetector;
	private QueryResults mQueryResults;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	
	@Deprecated
	public ImageGalleryController2(Block block) {
		super(block);
	}
	
	@Override
	public Class getBlockClass() {
		return ImageGalleryBlock.class;
	}
	
	@Override
	public ImageGalleryBlock getBlock() {
		return (ImageGalleryBlock) block;
	}
	
	@Override
	public void onDestroy() {
		ImageCache.closeCache(mOnCache);
	}
	
	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		mContext.addCallbackController(this);
		
		// The bus key ties cache callbacks to this controller; the receiver returned by openCache
		// is kept so onDestroy can close it.
		mBusKey = ImageCache.getBusKey(this);
		// subscribe to view to answer callbacks
		mOnCache = ImageCache.openCache(mBusKey, context);
		
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);		
		slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
		slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
				
		flipper = new ViewFlipper(context);
		flipper.setOnTouchListener(onTouchListener);
		// A long-clickable view consumes the down event, so the flipper keeps receiving the move
		// and up events the gesture detector needs to recognise a fling.
		flipper.setLongClickable(true);
			
		// Two pages: one shown, the other filled off screen before each flip.
		ESImageView iv = new ESImageView(context, true);
		iv.setId(IMAGE_VIEW_ID);
		ViewGroup layout = getViewLayout(iv);
		flipper.addView(layout);
			
		iv = new ESImageView(context, true);
		iv.setId(IMAGE_VIEW_ID);
		layout = getViewLayout(iv);
		flipper.addView(layout);
		
		return flipper;
	}
	
	@Override
	public void refreshView() {
		QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(getBlock().getFeed());
		mQueryResults = qm.getCurrentQueryResults();
	
		// Only the visible page is filled; the hidden page is filled on the next fling.
		View v = flipper.getCurrentView();
		setCaption(v.findViewById(mCaptionViewId));
		setImage((ESImageView) v.findViewById(IMAGE_VIEW_ID));
	}
	
	private ViewGroup getViewLayout(ESImageView imageView) {
		ImageGalleryBlock block = getBlock();
		ViewGroup layout = new FrameLayout(mContext);
		layout.addView(imageView);
		
		imageView.setLoadingImagePath("default_loading_image", null, "c");
		
		if(block.hasCaptions()) {
			mShowCaption = true;
			// RelativeLayout params let the image frame centre itself inside the caption layout it
			// is added to next.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.setLayoutParams(lp);
			// wrap the image frame inside the caption layout
			RelativeLayout captionLayout = getCaptionLayout();
			captionLayout.addView(layout);
			layout = captionLayout;
		}
		return layout;
	}
	
	protected boolean setImage(ESImageView image) {
		image.setLevel(0);
		String imgUrl = getBlock().getImage();
		image.setTag(imgUrl);
		// ImageCache.setImage returns false when the URL is not cached; the view then loads a
		// scaled copy itself.
		if(!ImageCache.setImage(mBusKey, image, imgUrl)) {
			// image is not cached
			// set image path of resized image
			image.setImagePath(imgUrl, "scale", null, false);
		}
		return true;
	}
	
	protected RelativeLayout getCaptionLayout() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.image_gallery_adapterview, null);
		
		AbstractGalleryBlock block = getBlock();
		String captionPosition = block.getCaptionPosition();
		FontSpec fontSpec = block.getCaptionFontSpec();
		
		// Any position other than exactly "Bottom" keeps the top text view.
		mCaptionViewId = R.id.image_gallery_textview_top;
		
		if(captionPosition.equals("Bottom")) {
			mCaptionViewId = R.id.image_gallery_textview_bottom; 
		}
		
		TextView tv = (TextView) layout.findViewById(mCaptionViewId);
		if(fontSpec != null) {
			tv.setTextColor(fontSpec.getColor());
			tv.setTextSize(fontSpec.getPointSize());
			tv.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
		}
		
		mContext.getResources().getDrawable(R.drawable.rounded_corner_rectangle);
		// mutate gives this view its own drawable state, so the stroke, half alpha (128 of 255)
		// and colour do not change other views using the same resource.
		GradientDrawable gd = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.rounded_corner_rectangle).mutate();
		gd.setStroke(2, Color.GRAY);
		gd.setAlpha(128);
		gd.setColor(block.getCaptionBackgroundColor());
		tv.setBackgroundDrawable(gd);
		return layout;
	}
	
	protected void setCaption(View v) {
		if(v != null) {
			String caption = getBlock().getCaption();
			// A null caption leaves the view invisible; bringToFront keeps visible text above the
			// image frame.
			int visibility = View.INVISIBLE;
			if(caption != null) {
				visibility = View.VISIBLE;
				// The regex matches a literal backslash followed by n, so the text "Top\nHits"
				// becomes two lines.
				caption = caption.replaceAll("\\\\n", "\n");
				((TextView) v).setText(caption);
				v.bringToFront();
			}
			if(getBlock().hasCaptions()) {
				v.setVisibility(visibility);
			}
			else {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private final static int SWIPE_MAX_OFF_PATH = 250;
		private final static int SWIPE_MIN_DISTANCE = 120;
		private final static int SWIPE_THRESHOLD_VELOCITY = 200;
		
	    @Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
	    	return super.onSingleTapConfirmed(e);
	    };
		
	    @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings that drift 250 px or more vertically are ignored, e.g. a start at y=100 and
			// an end at y=400.
			if(Math.abs(e1.getY() - e2.getY()) >= SWIPE_MAX_OFF_PATH)
				return false;
			
			try {
				// RIGHT to LEFT swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int i = mQueryResults.getCursorIndex() + 1;
					// No wrap-around: a fling at the last item returns false and the view stays.
					if(i < mQueryResults.getCount()) {
						// The hidden page is filled before flipping; animations are set on each
						// fling because their direction depends on the swipe.
						setFlipperImage(i);
						flipper.setInAnimation(slideRightIn);
						flipper.setOutAnimation(slideLeftOut);
						flipper.showNext();
						return true;
					}
				}
				else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int i = mQueryResults.getCursorIndex() - 1;
					// Stops at the first item, index 0.
					if(i > -1) {
						setFlipperImage(i);
						flipper.setInAnimation(slideLeftIn);
						flipper.setOutAnimation(slideRightOut);
						flipper.showPrevious();
						return true;
					}
				}
			}
			catch (Exception e) {
			}
			return false;
		}
		
		/**
		 * With two children, the page not displayed is the one to fill.
		 */
		private void setFlipperImage(int position){
			View nextView;
			if(flipper.getDisplayedChild()==0){
				nextView = flipper.getChildAt(1);
			}else{
				nextView = flipper.getChildAt(0);
			}
			 
			 // The cursor moves first, then the caption and image are read from the block.
			 mQueryResults.setCursorIndex(position);
			 setCaption(nextView.findViewById(mCaptionViewId));
			 setImage((ESImageView) nextView.findViewById(IMAGE_VIEW_ID));
		 }
	}
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch on the flipper goes to the gesture detector; its result decides whether
			// the event is consumed here.
			return mGestureDetector.onTouchEvent(event);
		}
	};
}
