/*
 * Builds the row once from the block's settings and keeps each ImageView in mButtons in the same
 * order as the settings. refreshView later fills those views with images by that shared index. A
 * spacing of 0 or more becomes a left margin, and a negative spacing becomes weighted filler
 * views.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ButtonRowBlock;
import com.ixmeto.android.americantop40.models.other.settings.ButtonRowSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of image buttons, one per ButtonRowSetting, inside the block's margins. The
 * spacing is fixed, or "Even": equal gaps before, between and after the buttons. A tap runs the
 * setting's "tap", after a vibration when the block asks for one.
 */
public class ButtonRowController extends BlockViewController {

    /**
     * Index i holds the button of settings entry i. refreshView relies on the settings keeping
     * that order and count.
     */
    private List<ImageView> mButtons = new ArrayList<ImageView>();

    public ButtonRowController(Block block) {
        super(block);
    }

    @Override
    protected View getViewLayout(final AppViewControllerActivity context) {
        final ButtonRowBlock row = (ButtonRowBlock) block;
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        setLayoutBackground(context, layout, row);
        // The margins are added on top of whatever padding the background step set.
        layout.setPadding(layout.getPaddingLeft() + row.getHorizontalMargin(), layout.getPaddingTop() + row.getVerticalMargin(),
                layout.getPaddingRight() + row.getHorizontalMargin(), layout.getPaddingBottom() + row.getVerticalMargin());

        // Cleared so that a rebuilt layout starts the index at 0 again.
        mButtons.clear();
        int spacing = row.getButtonSpacing();
        for (Setting setting : row.getSettings()) {
            final ButtonRowSetting buttonSetting = (ButtonRowSetting) setting;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Negative spacing adds a filler before each button and one more after the last, so 3
            // buttons get 4 equal gaps.
            if (spacing < 0) {
                addEvenGap(layout);
            } else if (!mButtons.isEmpty()) {
                params.leftMargin = spacing;
            }
            ImageView button = new ImageView(context);
            // Keeps each image's aspect ratio while the button fills the row's height.
            button.setAdjustViewBounds(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row.vibrateOnSelect()) {
                        Util.vibrate(context);
                    }
                    buttonSetting.handleEvent(context, "tap", v);
                }
            });
            layout.addView(button, params);
            mButtons.add(button);
        }
        if (spacing < 0) {
            addEvenGap(layout);
        }
        return layout;
    }

    private void addEvenGap(LinearLayout layout) {
        // Width 0 with weight 1 gives every filler an equal share of the width the buttons leave.
        layout.addView(new View(layout.getContext()), new LinearLayout.LayoutParams(0, 0, 1));
    }

    @Override
    public void refreshView() {
        // Each button shows its setting's image, tinted while pressed.
        for (int i = 0; i < mButtons.size(); i++) {
            String path = ((ButtonRowSetting) block.getSettings().get(i)).getImage();
            Bitmap image = AppImage.getImageWithPath(path);
            // A missing image leaves the button blank, but it stays clickable.
            mButtons.get(i).setImageDrawable(image == null ? null : AppImage.getStateListDrawable(mContext, image, path));
        }
    }
}
