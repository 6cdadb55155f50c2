/*
 * Adds a full-screen toggle to an inline video player. Checking the toggle pauses the video, saves
 * its position, and detaches mRootFrame from its parent while remembering the index. The frame
 * then becomes the activity's content view, either directly or inside a wrapper with a fixed
 * height, and the activity hides the status bar and switches to landscape. Unchecking reverses
 * these steps and puts the frame back at its saved index. initControllerView hides the toggle and
 * the side image buttons. createControllerView shows the toggle and attaches the listener, unless
 * controls are none, the video is a layer, or the maximize button is hidden.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.VideoBlock;
import com.ixmeto.android.americantop40.models.blocks.VideoEmbeddedBlock;

public class VideoEmbeddedController extends VideoController {
    private LinearLayout mWrapperFrame;
    /**
     * The parent and the index in it are saved on entering full screen, so exiting can put the
     * frame back where it was.
     */
    private ViewGroup viewParent;
    private int videoIndexInParent;
    /**
     * Set only when the activity was not already landscape. Its initial 0 equals
     * SCREEN_ORIENTATION_LANDSCAPE, so when no other orientation was saved, exiting leaves the
     * orientation unchanged.
     */
    private int previousOrientation;
    private View leftButton;
    private View rightButton;
    private ToggleButton button;
    
	public VideoEmbeddedController(Block block) {
		super(block);
	}
	
    @Override
	protected boolean isEmbeddedVideo() {
		return true;
	}
    
	@Override
	protected void revertEmbeddedFullScreen() {
		// Unchecking fires the listener, which runs the whole exit path.
		if (mIsEmbeddedFullScreen && (button != null)) {
			button.setChecked(false);
		}
	}
	
	@Override
	protected void createControllerView() {
		super.createControllerView();
		// In these cases button stays null, so revertEmbeddedFullScreen has nothing to uncheck.
		if (getBlock().showControlsNone() || mIsLayer || ((VideoBlock)block).hideMaximizeButton()) {
			return;
		}

		button = (ToggleButton)mControlLayout.findViewById(R.id.video_toggle_fullscreen);
		button.setVisibility(View.VISIBLE);
        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Pauses the video and records the playback position in mCurrentVidPos before the
				// view is moved, on both enter and exit.
				mVideoView.pause();
				mCurrentVidPos = mVideoView.getCurrentPosition();
				if (isChecked) {
					mIsEmbeddedFullScreen = true;
					hideControls();

                    if (leftButton != null) {
                        leftButton.setVisibility(View.VISIBLE);
                    }
                    if (rightButton != null) {
                        rightButton.setVisibility(View.VISIBLE);
                    }
					
					// The frame must leave its current parent first, because an Android view can
					// have only one parent at a time.
					viewParent = (ViewGroup)mRootFrame.getParent();
					videoIndexInParent = viewParent.indexOfChild(mRootFrame);
					viewParent.removeView(mRootFrame);
					int fullscreenHeight = getBlock().getFullScreenVideoHeight();
					if (fullscreenHeight > 0) {
						// The wrapper is created once and reused. Its weight-1 empty spacer takes
						// the leftover height, and the video is inserted at index 0 above it with
						// the configured height.
						if (mWrapperFrame == null) {
							mWrapperFrame = new LinearLayout(mContext);
							mWrapperFrame.setOrientation(LinearLayout.VERTICAL);
							mWrapperFrame.setGravity(Gravity.CENTER_HORIZONTAL);
							mWrapperFrame.addView(new View(mContext), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
						}
						mWrapperFrame.addView(mRootFrame, 0,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
										getBlock().getFullScreenVideoHeight()));
						mRootFrame.getLayoutParams().height = getBlock().getFullScreenVideoHeight();
						mRootFrame.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
						mContext.setContentView(mWrapperFrame);
					}
					else {
						mContext.setContentView(mRootFrame);
					}
	                // The fullscreen window flag is changed only when the activity shows a status
	                // bar; the exit path checks the same condition.
	                if (mContext.showStatusBar()) {
	                    mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	                }
					
					if (mContext.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						previousOrientation = mContext.getRequestedOrientation();
						mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				else { 
					mIsEmbeddedFullScreen = false; 
					hideControls();

                    if (leftButton != null) {
                        leftButton.setVisibility(View.GONE);
                    }
                    if (rightButton != null) {
                        rightButton.setVisibility(View.GONE);
                    }

	                if (mContext.showStatusBar()) {
	                    mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	                }
					if (previousOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						mContext.setRequestedOrientation(previousOrientation);
					}
					// With a wrapper, the frame is removed from it and set back to fill its
					// parent. This has to happen before viewParent.addView can reattach it.
					int fullscreenHeight = getBlock().getFullScreenVideoHeight();
					if (fullscreenHeight > 0) {
						mWrapperFrame.removeView(mRootFrame);
						mRootFrame.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
						mRootFrame.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
					}
					mContext.restoreRootContentView();
					// Reinserting at the saved index keeps the original order of the siblings.
					viewParent.addView(mRootFrame, videoIndexInParent);
				}
			}
		};
		button.setOnCheckedChangeListener(listener);
	}
	
	@Override
	protected void initControllerView(final View v) {
		super.initControllerView(v);
		// The toggle starts invisible; createControllerView makes it visible when it is allowed.
		View autosizeButton = mControlLayout.findViewById(R.id.video_toggle_fullscreen);
		autosizeButton.setVisibility(View.INVISIBLE);

        // Hide the side buttons initially; they are shown when entering full screen
        if (!mIsLayer) {
            leftButton = (ImageButton) v.findViewById(R.id.leftimage);
            // A side button is kept only if it exists and is visible. Otherwise it is set to null,
            // so the toggle never changes its visibility.
            if (leftButton == null || leftButton.getVisibility() != View.VISIBLE) {
                leftButton = null;
            } else {
                leftButton.setVisibility(View.GONE);
            }

            rightButton = (ImageButton) v.findViewById(R.id.rightimage);
            if (rightButton == null || rightButton.getVisibility() != View.VISIBLE) {
                rightButton = null;
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }

		int videoControllerColor = ((VideoEmbeddedBlock) block).getControlsBackgroundColor();
		View mediaController = v.findViewById(R.id.media_controller);
		// A color of 0 leaves the media controller's default background in place.
		if ((mediaController != null) && (videoControllerColor != 0)) {
			mediaController.setBackgroundColor(videoControllerColor);
		}
	}

}
