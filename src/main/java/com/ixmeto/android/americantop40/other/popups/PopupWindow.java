package com.ixmeto.android.americantop40.other.popups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixmeto.android.americantop40.managers.LogMgr;

/**
 * Popup shown below an anchor view, sized by its content's layout params (wrap content when
 * unset). Touching outside or pressing back dismisses it.
 */
public class PopupWindow {

    private static final String TAG = PopupWindow.class.getSimpleName();

    private View mAnchor;
    private View mContentView;
    private boolean mUsesBackground;
    private android.widget.PopupWindow mWindow;

    public PopupWindow(View anchor) {
        mAnchor = anchor;
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    /**
     * True keeps the theme's popup background (for bare content such as a list); false shows the
     * content on a transparent window.
     */
    public void setUsesBackground(boolean usesBackground) {
        mUsesBackground = usesBackground;
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    /**
     * Needs an anchor and content; without either nothing is shown.
     */
    public void show() {
        if (mAnchor == null || mContentView == null) {
            LogMgr.warn(TAG, "Popup needs an anchor view and content");
            return;
        }
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        mWindow = new android.widget.PopupWindow(mAnchor.getContext());
        if (!mUsesBackground) {
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mWindow.setContentView(mContentView);
        mWindow.setWidth(lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.showAsDropDown(mAnchor);
    }

    public void dismiss() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
        mWindow = null;
    }

    /**
     * Re-places a showing popup against its anchor, e.g. after its content changed size.
     */
    public void updatePopupPosition() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.update(mAnchor, -1, -1);
        }
    }
}
