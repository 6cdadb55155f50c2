/*
 * Shows an image that the user can pan and zoom by touch. getViewLayout registers this controller
 * with the activity for callbacks. It shares one ZoomState between the ImageZoomView and its
 * SimpleZoomListener touch handler, and caps zoom at the block's maximum scale. refreshView loads
 * the bitmap and resets pan and zoom. It uses mZoomView and mZoomState, so getViewLayout must run
 * first. onDestroy recycles the bitmap and detaches the touch listener and the state's observers.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.other.SimpleZoomListener;
import com.ixmeto.android.americantop40.controllers.other.ZoomState;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ZoomableImageBlock;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.views.ImageZoomView;

public class ZoomableImageController extends BlockViewController {
	private ZoomableImageBlock mBlock;
	private Context mContext;
	private ZoomState mZoomState;
	private SimpleZoomListener mZoomListener;
    private ImageZoomView mZoomView;
    private Bitmap mBitmap;
    
	public ZoomableImageController(Block block) {
		super(block);
		mBlock = (ZoomableImageBlock)block;
	}

    @Override
    public void refreshView() {
		Bitmap bitmap = null;
		String path = mBlock.getImageSource();
		// The loader tries a bundled resource first when the path maps to one (-1 means none),
		// then decodes the path as a file. If that also yields null, it falls back to
		// AppImage.getImageWithPath.
		int resourceId = AppImage.getResourceId(path);
		if (resourceId != -1) {
			bitmap = BitmapFactory.decodeResource(AppResource.getInstance().getResources(), resourceId);
		}
		else {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap == null) {
			bitmap = AppImage.getImageWithPath(path);
		}
		mBitmap = bitmap;
		mZoomView.setImage(mBitmap);
		resetZoomState();
    }

    @Override
    protected View getViewLayout(final AppViewControllerActivity context) {
    	context.addCallbackController(this);
		mContext = context;
		mZoomState = new ZoomState();
		mZoomListener = new SimpleZoomListener();
		mZoomListener.setZoomState(mZoomState);
		mZoomView = new ImageZoomView(mContext);
		mZoomView.setZoomState(mZoomState);
		mZoomListener.setZoomMax(mBlock.getMaximumScale());
		mZoomView.setOnTouchListener(mZoomListener);
		return mZoomView;
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// mBitmap is set only by refreshView, so refreshView must have run before onDestroy.
		mBitmap.recycle();
		mZoomView.setOnTouchListener(null);
		mZoomState.deleteObservers();
	}

	private void resetZoomState() {
		// Pan 0.5 on both axes with zoom 1, and notifyObservers is called once, after all three
		// values are set.
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}
    
}
