/*
 * getViewLayout builds a frame and picks the media time key from the synchronisation type. It
 * makes the child block's controller and view, and registers for changes to that key. Each change
 * stores the seconds in mTime and calls refreshView, which shows or hides the child view.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.widget.FrameLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.KeyValueChangeMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TimeSynchronizerBlock;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;

import java.util.ArrayList;

/**
 * Shows its block while the audio or video timeline it follows (the app's current time, in
 * seconds) is from the in point to the out point; an out point of -1 has no end. Following no
 * timeline, it shows nothing.
 */
public class TimeSynchronizerController extends BlockViewController {

    private BlockViewController mController;
    private View mBlockView;
    /**
     * This stays -1 until the first time change arrives. With an in point of 30, for example, the
     * child stays hidden until then.
     */
    private int mTime = -1;

    public TimeSynchronizerController(Block block) {
        super(block);
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        TimeSynchronizerBlock synchronizer = (TimeSynchronizerBlock) block;
        FrameLayout layout = new FrameLayout(context);
        setLayoutBackground(context, layout, synchronizer);
        String key;
        switch (synchronizer.getSynchronizationType()) {
            case AUDIO_TIMELINE:
                key = KeyValueChangeMgr.KEY_MEDIA_AUDIO_CURRENT_TIME;
                break;
            case VIDEO_TIMELINE:
                key = KeyValueChangeMgr.KEY_MEDIA_VIDEO_CURRENT_TIME;
                break;
            // Any other type returns just the background frame: there is no child and no listener,
            // so refreshView does nothing.
            default:
                return layout;
        }
        mController = BlockViewController.getControllerWithBlock(AppResource.getInstance().getBlockWithID(synchronizer.getBlock()));
        if (mController != null) {
            // The child gets this controller's event listener and data source state, so its events
            // and records act as this block's own.
            mController.setEventListener(mEventListener);
            mController.setDataSourceState(mDataSourceState);
            mBlockView = mController.getView(context);
        }
        // With no controller or view for the child, no time listener is registered.
        if (mBlockView == null) {
            return layout;
        }
        layout.addView(mBlockView);
        context.addKeyChangedListener(key, new OnKeyValueChangeListener() {
            @Override
            public void valueChanged(int seconds, int msgType) {
                mTime = seconds;
                refreshView();
            }
        });
        return layout;
    }

    @Override
    public void refreshView() {
        if (mBlockView != null) {
            TimeSynchronizerBlock synchronizer = (TimeSynchronizerBlock) block;
            int outPoint = synchronizer.getOutPoint();
            // For example, with in 10 and out 20 the child shows from 10 to 20 inclusive and is
            // hidden at 25. With out -1 it shows from 10 on.
            boolean shown = mTime >= synchronizer.getInPoint() && (outPoint == -1 || mTime <= outPoint);
            mBlockView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public ArrayList<BlockViewController> getSubBlockControllers() {
        ArrayList<BlockViewController> controllers = super.getSubBlockControllers();
        // The child controller is listed only when its view was made.
        if (mBlockView != null) {
            controllers.add(mController);
        }
        return controllers;
    }
}
