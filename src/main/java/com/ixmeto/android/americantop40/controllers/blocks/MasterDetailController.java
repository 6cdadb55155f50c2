/*
 * Builds a view holding a master block and a detail block, both looked up by ID through
 * AppResource, and shows or hides the master on each toggleMaster call. The PUSH animation type
 * puts both child views side by side in a PushHorizontalScrollView and moves between them by
 * scrolling. Any other type stacks them in a FrameLayout, and REVEAL slides the detail view
 * sideways with a TranslateAnimation. The expanded and inAnimation flags are shared by both modes.
 * getViewLayout must run first, because it creates the child controllers and views that every
 * other method uses.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.MasterDetailBlock;
import com.ixmeto.android.americantop40.views.PushHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class MasterDetailController extends BlockViewController {
	// MasterDetail
	private FrameLayout mFrame;
	private ViewGroup masterView, detailView;
	private MasterDetailBlock mBlock;
	// push motion
	private PushHorizontalScrollView mScrollView;
	boolean menuOut = false;
	/**
	 * Counts toggles that arrive in push mode before the scroll view has reported its first
	 * position; they are applied in scrollToPosition.
	 */
	int mToggleCounts;
	/**
	 * Becomes true once, inside the runnable posted by scrollToPosition; until then push-mode
	 * toggles are only counted.
	 */
	boolean mInitialized;
	// reveal motion
	private BlockViewController masterController, detailController;
	/**
	 * True while a reveal animation runs, so toggles in that time are dropped.
	 */
	private boolean inAnimation = false;
	private Animation translateAni;
	long dur;
	private int displacementX;
	/**
	 * True while the master is shown; reveal and hide check it to choose a direction.
	 */
	private boolean expanded;

	/**
	 * Set by getViewLayout so the first refreshView after building skips the children, which were
	 * just created.
	 */
	boolean mIsFirstTime;

	public MasterDetailController(Block block) {
		super(block);
		mBlock = (MasterDetailBlock) block;
	}

	@Override
	public void refreshView() {
		if (!mIsFirstTime) {
			if (detailController != null) {
				detailController.refreshView();
			}
			if (masterController != null) {
				masterController.refreshView();
			}
		} else {
			mIsFirstTime = false;
		}
	}
	
	@Override
    public ArrayList<BlockViewController> getSubBlockControllers() {
        ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>();
        
        // The list starts with this controller, then the master's sub-blocks, then the detail's; a
        // child that returns null is added as itself.
        controllers.add(this);
        
        List<BlockViewController> list = masterController.getSubBlockControllers();
        if(list != null) {
        	controllers.addAll(list);
        } else {
        	controllers.add(masterController);
        }
        
        list = detailController.getSubBlockControllers();
        if(list != null) {
        	controllers.addAll(list);
        } else {
        	controllers.add(detailController);
        }
        
        return controllers;
    }

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		mIsFirstTime = true;
		displacementX = mBlock.getAnchorDistance();
		Block masterBlock = AppResource.getInstance().getBlockWithID(mBlock.getMasterBlock());
		Block detailBlock = AppResource.getInstance().getBlockWithID(mBlock.getDetailBlock());
		masterController = BlockViewController.getControllerWithBlock(masterBlock);
		detailController = BlockViewController.getControllerWithBlock(detailBlock);
		
		View layout;
		// Push places both views side by side in a scroll view; reveal stacks them in a frame
		if (mBlock.getAnimationType() == MasterDetailBlock.AnimationType.PUSH) {
			mScrollView = new PushHorizontalScrollView(context);
			mScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			mScrollView.setScrollContainer(false);
			
			masterView = (ViewGroup) masterController.getView(mContext);
			detailView = (ViewGroup) detailController.getView(mContext);
			
			View[] children = { masterView, detailView };
			mScrollView.initViews(children, 1, new SizeCallBackForMenu());
			
			layout = mScrollView;
		} else {
			mFrame = new FrameLayout(context);
			masterView = new FrameLayout(context);
			masterView.addView(masterController.getView(mContext));
			// Master width is the block's master length if it is non-negative, else the absolute
			// anchor distance; for example, anchor -200 and length -1 give a width of 200.
			mFrame.addView(masterView, new ViewGroup.LayoutParams(getLength(Math.abs(mBlock.getAnchorDistance()), mBlock.getMasterBlockLength()), ViewGroup.LayoutParams.FILL_PARENT));

			detailView = new FrameLayout(context);
			detailView.addView(detailController.getView(mContext));
			// With a negative detail length, getLength returns FILL_PARENT (-1) because that
			// default is non-zero.
			mFrame.addView(detailView, new ViewGroup.LayoutParams(getLength(ViewGroup.LayoutParams.FILL_PARENT, mBlock.getDetailBlockLength()), ViewGroup.LayoutParams.FILL_PARENT));
			
			layout = mFrame;
		}
		setLayoutBackground(context, layout, mBlock);
		return layout;
	}

	/**
	 * A negative length means unset and falls back to the default, but a default of 0 becomes
	 * WRAP_CONTENT: (300, -1) gives 300, (0, -1) gives WRAP_CONTENT, and (300, 120) gives 120.
	 */
	protected int getLength(int defaultWidth, int length) {
		if (length < 0) {
			if (defaultWidth == 0) {
				length = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				length = defaultWidth;					
			}
		}
		return length;
	}

	// Behavior of ScrollView
	public void toggleMaster() {
		// Push mode can only scroll after mInitialized; earlier calls just increment
		// mToggleCounts.
		if (mInitialized || mBlock.getAnimationType() != MasterDetailBlock.AnimationType.PUSH) {
			if (!inAnimation) {
				if (expanded) {
					hideMaster();
				} else {
					revealMaster();
				}
			}
		} else {
			mToggleCounts++;
		}
	}

	private void revealMaster() {
		if (mBlock.getAnimationType() == MasterDetailBlock.AnimationType.REVEAL) {
			revealShow();
		} else {
			// The scroll moves by the negated anchor distance, and hideMaster scrolls by the same
			// amount the other way; the flags change at once because no listener tracks the
			// scroll.
			mScrollView.smoothScrollBy(-mBlock.getAnchorDistance(), 0);
			expanded = true;
			inAnimation = false;
		}
	}
	
	private void hideMaster() {
		if (mBlock.getAnimationType() == MasterDetailBlock.AnimationType.REVEAL) {
			revealHide();
		} else {
			mScrollView.smoothScrollBy(mBlock.getAnchorDistance(), 0);
			expanded = false;
			inAnimation = false;
		}
	}
	
	class SizeCallBackForMenu implements PushHorizontalScrollView.SizeCallback {

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			// Index 0 is the master and gets the same width rule as the reveal layout; any other
			// index is the detail, which falls back to the measured width w.
			dims[0] = idx == 0 ? getLength(Math.abs(mBlock.getAnchorDistance()), mBlock.getMasterBlockLength()) : getLength(w, mBlock.getDetailBlockLength());
			dims[1] = h;
		}

		@Override
		public void scrollToPosition(final HorizontalScrollView me, final int scrollToViewPos) {
			// The scroll is posted to the current thread's looper, so it runs after the current
			// message, not inside the callback.
			new Handler().post(new Runnable() {
			    @Override
			    public void run() {
			    	int scrollToViewPosTmp = 0;
			    	// Apply toggles requested before the scroll view was laid out
			    	if (!mInitialized) {
				    	mInitialized = true;
				    	// Pairs of early toggles cancel out, so only an odd count changes state;
				    	// after 3 toggles from collapsed, expanded becomes true and the scroll
				    	// adds the negated anchor distance.
				    	if (mToggleCounts > 0 && mToggleCounts % 2 == 1) {
				    		if (!expanded) {
				    			// show
				    			if (!expanded) {
				    				scrollToViewPosTmp = -mBlock.getAnchorDistance();
				    			} else {
				    				scrollToViewPosTmp = mBlock.getAnchorDistance();
				    			}
				    		}
				    		expanded = expanded ? false : true;
				    		inAnimation = false;
				    	}
			    	}
			    	scrollToViewPosTmp += scrollToViewPos;
					me.scrollBy(scrollToViewPosTmp, 0);
			    }
		    });
		}

		@Override
		public void onGlobalLayout() {
		}

	}
	
	// Behavior of reveal
	private void revealShow() {
		if (!inAnimation && !expanded) {
			// Detail view already moved, so treat as expanded and hide instead
			if (detailView.getLeft() != 0) {
				expanded = true;
				inAnimation = false;
				hideMaster();
			} else {
				displacementX = mBlock.getAnchorDistance();
				dur = mBlock.getAnimationDuration();
				translateAni = new TranslateAnimation(0.0f, displacementX, 0.0f, 0.0f);
				translateAni.setDuration(dur);
				translateAni.setFillEnabled(true);
				// No fill after: onAnimationEnd moves the view for good with layout(), and
				// clearAnimation then removes the transform.
				translateAni.setFillAfter(false);
				translateAni.setFillBefore(true);

				translateAni.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						inAnimation = true;
						expanded = true;
						masterView.setVisibility(ViewGroup.VISIBLE);
						if(getBlock().handlesEvent("revealStart")) {
							getBlock().handleEvent(mContext, "revealStart", mFrame);
						}
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The detail view's bounds are shifted by displacementX so it stays in
						// place once the animation is cleared.
						int[] pos = new int[] { detailView.getLeft() + displacementX, detailView.getTop(), detailView.getRight() + displacementX, detailView.getBottom() };
						detailView.layout(pos[0], pos[1], pos[2], pos[3]);
						inAnimation = false;
						expanded = true;
						if(getBlock().handlesEvent("revealDone")) {
							getBlock().handleEvent(mContext, "revealDone", mFrame);
						}
						detailView.clearAnimation();
					}
					});
				detailView.startAnimation(translateAni);
			}
		}
	}
	
	private void revealHide() {
		if (!inAnimation && expanded) {
			displacementX = mBlock.getAnchorDistance();
			dur = mBlock.getAnimationDuration();
			
			translateAni = new TranslateAnimation(0.0f, -displacementX, 0.0f, 0.0f);
			translateAni.setDuration(dur);
			translateAni.setFillEnabled(true);
			translateAni.setFillAfter(true);
			translateAni.setFillBefore(true);
			
			translateAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					inAnimation = true;
					if(getBlock().handlesEvent("hideStart")) {
						getBlock().handleEvent(mContext, "hideStart", mFrame);
					}
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					int[] pos = new int[] { detailView.getLeft() - displacementX, detailView.getTop(), detailView.getRight() - displacementX, detailView.getBottom() };
					detailView.layout(pos[0], pos[1], pos[2], pos[3]);
					inAnimation = false;
					expanded = false;
					// The master is hidden only after the detail view has slid back over it.
					masterView.setVisibility(ViewGroup.INVISIBLE);
					if(getBlock().handlesEvent("hideDone")) {
						getBlock().handleEvent(mContext, "hideDone", mFrame);
					}
					detailView.clearAnimation();
					detailController.refresh();
				}
			});
			detailView.startAnimation(translateAni);
		}
	}
}
