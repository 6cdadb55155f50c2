package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.KeyValueChangeMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.SliderBlock;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;

/**
 * Slider from the block's minimum to its maximum. Unbound, it starts at the block's value and
 * writes each value to the dictionary key sliderValueVariable; bound to a property, it follows the
 * property at propPath and writes each value to it.
 */
public class SliderBlockController extends BlockViewController implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar;

    public SliderBlockController(Block block) {
        super(block);
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        SliderBlock slider = (SliderBlock) block;
        FrameLayout layout = new FrameLayout(context);
        mSeekBar = new SeekBar(context);
        // As in PhoneSettingsController: custom colours only when a progress colour is set.
        if (slider.getProgressColor() != 0) {
            mSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.audioplayer_progress).mutate());
            LayerDrawable progressLayer = (LayerDrawable) mSeekBar.getProgressDrawable();
            ((GradientDrawable) progressLayer.findDrawableByLayerId(android.R.id.background)).setColor(slider.getProgressBGColor());
            ((GradientDrawable) ((ScaleDrawable) progressLayer.findDrawableByLayerId(android.R.id.progress)).getDrawable()).setColor(slider.getProgressColor());
        }
        layout.addView(mSeekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        mSeekBar.setOnSeekBarChangeListener(this);
        if (slider.bindValueToProperty()) {
            context.addKeyChangedListener(slider.getPropPath(), new OnKeyValueChangeListener() {
                @Override
                public void valueChanged(int value, int msgType) {
                    refreshView();
                }
            });
        }
        setLayoutBackground(context, layout, slider);
        return layout;
    }

    @Override
    public void refreshView() {
        SliderBlock slider = (SliderBlock) block;
        // The bar runs from 0, so values are kept relative to the minimum.
        mSeekBar.setMax(slider.getMaximumValue() - slider.getMinimumValue());
        int value = slider.bindValueToProperty() ? KeyValueChangeMgr.getKeyValue(slider.getPropPath()) : slider.getValue();
        mSeekBar.setProgress(value - slider.getMinimumValue());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SliderBlock slider = (SliderBlock) block;
        int value = progress + slider.getMinimumValue();
        if (slider.bindValueToProperty()) {
            // A value the property already holds is not sent again, so the bound refresh ends here.
            if (KeyValueChangeMgr.getKeyValue(slider.getPropPath()) != value) {
                mContext.notifyKeyChanged(slider.getPropPath(), value);
            }
        } else if (!TextUtils.isEmpty(slider.getSliderValueKey())) {
            DictMgr.getInstance().setDictValue(slider.getSliderValueKey(), String.valueOf(value));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
