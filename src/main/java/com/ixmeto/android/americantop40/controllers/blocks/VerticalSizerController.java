/*
 * Turns a draggable image handle into resize steps reported to the activity through
 * adjustVerticalSizer. ACTION_DOWN records the raw screen Y of the finger. Each later move
 * compares the current raw Y with the last reported point and reports only steps larger than 3
 * pixels. After a report the reference point moves, so the same distance is never reported twice.
 * A touch whose steps never pass the threshold ends on ACTION_UP as a "tap" event sent to the
 * block.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.VerticalSizerBlock;
import com.ixmeto.android.americantop40.util.AppImage;

public class VerticalSizerController extends BlockViewController {
	/**
	 * Raw screen Y of the last reported point. Screen coordinates stay valid while the handle
	 * itself moves under the finger.
	 */
	private int mTouchesMovePointY;
	private boolean mHasMoved;
	
	public VerticalSizerController(Block block) {
		super(block);
	}
	
	@Override
	public Class getBlockClass() {
		return VerticalSizerBlock.class;
	}
	
	@Override
	public View getViewLayout(final AppViewControllerActivity context) {
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundDrawable(new BitmapDrawable(AppImage.getImageWithPath(block.getBackgroundImage())));
		imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					{
						mTouchesMovePointY = (int) event.getRawY();
						mHasMoved = false;
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						handleTouches(context, view, event);
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						// Up and cancel apply any last offset. "tap" fires only on up, and only if
						// no step ever passed the threshold.
						handleTouches(context, view, event);
						if (!mHasMoved && event.getAction() == MotionEvent.ACTION_UP) {
							block.handleEvent(context, "tap", view);
						}
						break;
					}
					}
					// Returning true consumes every event, so the later move and up events keep
					// reaching this listener.
					return true;
				}
			});
		return imageView;
	}
	
	@Override
	public void refreshView() {
	}
	
	/**
	 * Reads the width from the block, cast to VerticalSizerBlock.
	 */
	public int getWidth() {
		return ((VerticalSizerBlock)block).getWidth();
	}
	
	private void handleTouches(final AppViewControllerActivity context, View view, MotionEvent event) {
		int touchesMovedPointY = (int) event.getRawY();
		int byYDiff = touchesMovedPointY - mTouchesMovePointY;
		// Differences from -3 to 3 are ignored. For example, starting at 100, a move to 103 gives
		// 3 and is ignored; a move to 104 gives 4, is reported, and the reference becomes 104.
		if ((byYDiff > 3) || (byYDiff < -3)) {
			context.adjustVerticalSizer(this, byYDiff);
			mTouchesMovePointY = touchesMovedPointY;
			mHasMoved = true;
		}
	}
	
}
