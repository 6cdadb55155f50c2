package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ButtonBlock;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.util.AppImage;

/**
 * Image button: the up image, the down image while pressed (a tinted up image when there is
 * none). A toggling button keeps the down state between taps; a global state link shares that
 * state through its key, down while the key's value is above 0.
 */
public class ButtonController extends BlockViewController {

    protected ImageView mButton;
    private boolean mDown;

    public ButtonController(Block block) {
        super(block);
    }

    @Override
    protected View getViewLayout(final AppViewControllerActivity context) {
        final ButtonBlock button = (ButtonBlock) block;
        mButton = new ImageView(context);
        mButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setLayoutBackground(context, mButton, button);
        // A border or rounded corners replace the plain fill with a shape of the fill colour.
        if (button.getBorderWidth() > 0 || button.getCornerRadius() > 0) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(button.getFillColor());
            shape.setStroke(button.getBorderWidth(), button.getBorderColor());
            shape.setCornerRadius(button.getCornerRadius());
            mButton.setBackgroundDrawable(shape);
        }

        // Always clickable, so the pressed state shows the down image.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.toggles()) {
                    setDown(!mDown);
                    if (!TextUtils.isEmpty(button.globalStateLink())) {
                        context.notifyKeyChanged(button.globalStateLink(), mDown ? 1 : 0);
                    }
                }
                eventTriggered();
                button.handleEvent(context, "tap", v);
            }
        });

        if (!TextUtils.isEmpty(button.globalStateLink())) {
            context.addKeyChangedListener(button.globalStateLink(), new OnKeyValueChangeListener() {
                @Override
                public void valueChanged(int value, int msgType) {
                    setDown(value > 0);
                }
            });
        }
        return mButton;
    }

    private void setDown(boolean down) {
        mDown = down;
        // The selected state shows the down image.
        mButton.setSelected(down);
    }

    @Override
    public void refreshView() {
        ButtonBlock button = (ButtonBlock) block;
        Bitmap up = AppImage.getImageWithPath(button.getUpImage());
        Bitmap down = AppImage.getImageWithPath(button.getDownImage());
        if (up == null) {
            mButton.setImageDrawable(null);
        } else if (down == null) {
            mButton.setImageDrawable(AppImage.getStateListDrawable(mContext, up, button.getUpImage()));
        } else {
            // Copies: the activity recycles these bitmaps, not the cached ones.
            mButton.setImageDrawable(AppImage.getStateListDrawable(mContext,
                    new BitmapDrawable(mContext.getResources(), up.copy(Bitmap.Config.ARGB_8888, false)), null,
                    new BitmapDrawable(mContext.getResources(), down.copy(Bitmap.Config.ARGB_8888, false))));
        }
    }
}
