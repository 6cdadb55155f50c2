/*
 * Turns touch events into pan and zoom changes on a ZoomState. One finger drags the pan position.
 * Two fingers pinch to scale the zoom between a minimum and a maximum. A quick double tap jumps
 * between those two limits. Each move notifies the state's observers so a view can redraw, and
 * setZoomState must be called before touches arrive, since moves and double taps read the state.
 */
package com.ixmeto.android.americantop40.controllers.other;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class SimpleZoomListener implements View.OnTouchListener {
	    private ControlType mControlType = ControlType.PAN;
	    private float mZoomMin = 1f;
	    private float mZoomMax = 5f;
	    /**
	     * Tracks which limit the next double tap goes to; pinching does not change it.
	     */
	    private boolean mZoomOut = true;
	    /**
	     * Counts taps inside the 200 ms window that starts at mFirstTouch.
	     */
	    private int mCount = 0;
	    private long mFirstTouch = 0;
	    
	    public enum ControlType {
	        PAN, ZOOM
	    }

	    private ZoomState mState;
	    private float mX;
	    private float mY;
	    private float oldDist;
	    private float newDist;

	    public void setZoomState(final ZoomState state) {
	        mState = state;
	    }

	    public void setControlType(final ControlType controlType) {
	        mControlType = controlType;
	    }

	    @Override
	    public boolean onTouch(final View v, final MotionEvent event) {
	        final float x = event.getX();
	        final float y = event.getY();
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            mX = x;
	            mY = y;
	            mCount++;
	            // a second tap within 200 ms toggles between minimum and maximum zoom
	    		if (mFirstTouch == 0 || System.currentTimeMillis() - mFirstTouch > 200) {
	    			mFirstTouch = System.currentTimeMillis();
	    			mCount = 1;
	    		}
	    		if (mCount > 1 && System.currentTimeMillis() - mFirstTouch < 200) {
	    			if (mZoomOut) {
	    				mState.setZoom(mZoomMax);
	                	mZoomOut = false;
	    			} else {
	    				mState.setZoom(mZoomMin);
	                	mZoomOut = true;
	    			}
	    	        // Resetting the count means a third quick tap does not toggle again.
	    	        mCount = 0;
	    		}
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	// The finger distance at pinch start, which the first zoom move is measured
	        	// against.
	        	oldDist = spacing(event);
	            mControlType = ControlType.ZOOM;
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	            // Pan resumes from the finger that stays down, so the view does not jump to where
	            // the lifted finger was; if index 0 lifts, index 1 is kept, otherwise index 0.
	            final int keep = event.getActionIndex() == 0 ? 1 : 0;
	            mX = event.getX(keep);
	            mY = event.getY(keep);
	            mControlType = ControlType.PAN;
	            break;
	        case MotionEvent.ACTION_MOVE:
	            // A move becomes a fraction of the view, shrunk by the zoom; for example, a 100 px
	            // drag across a 500 px wide view at zoom 2 gives 0.1.
	            final float dx = (x - mX) / (v.getWidth() * mState.getZoom());
	            final float dy = (y - mY) / (v.getHeight() * mState.getZoom());
	            if (mControlType == ControlType.PAN) {
	            	// Pan stays strictly between 0 and 1; a step that would leave that range is
	            	// dropped for that axis.
	            	if ((mState.getPanX() - dx > 0) && (mState.getPanX() - dx < 1)) {
	            		mState.setPanX(mState.getPanX() - dx);
	            	}
	            	if ((mState.getPanY() - dy > 0) && (mState.getPanY() - dy < 1)) {
	            		mState.setPanY(mState.getPanY() - dy);
	            	}
	            } else if (mControlType == ControlType.ZOOM) {
	                newDist = spacing(event);
	                // The change in finger distance is taken relative to the view's diagonal and
	                // used as a power of 20; with a 1000 px diagonal and fingers 50 px further
	                // apart, scale is 0.05 and the zoom is multiplied by about 1.16.
	                float scale = (newDist - oldDist) / FloatMath.sqrt(v.getWidth() * v.getWidth() + v.getHeight() * v.getHeight());
	                mState.setZoom(mState.getZoom() * (float) Math.pow(20, scale));
	                if (mState.getZoom() > mZoomMax) {
	                	mState.setZoom(mZoomMax);
	                } else if (mState.getZoom() < mZoomMin) {
	                	mState.setZoom(mZoomMin);
	                }
	                // Each move is measured from the previous one, so the zoom changes step by
	                // step.
	                oldDist = newDist;
	            }
	            mX = x;
	            mY = y;
	            mState.notifyObservers();
	            break;
	        }
	        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming
	        // to this listener.
	        return true;
	    }

	    /** Determine the space between the first two fingers */
	    private float spacing(MotionEvent event) {
	        // Uses pointers 0 and 1 only; any further fingers are ignored.
	        float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        return FloatMath.sqrt(x * x + y * y);
	    }
	    
	    public void setZoomMax(int maximumScale) {
	    	// Zero keeps the current maximum, which is 5 by default.
	    	if (maximumScale != 0) {
	    		mZoomMax = maximumScale;
	    	}
	    }
}
