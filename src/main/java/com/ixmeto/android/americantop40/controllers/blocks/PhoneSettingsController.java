/*
 * Shows a seek bar, with an optional label, that sets screen brightness. Each progress change
 * (0–100) sets the current activity's window brightness and tries to write the system brightness
 * setting too. mPreviousProgress keeps the last value, so refreshView and a rebuilt view show it
 * again. The label font and the bar colours come from PhoneSettingsBlock.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.PhoneSettingsBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

public class PhoneSettingsController extends BlockViewController implements SeekBar.OnSeekBarChangeListener {

    private int defaultBrightness = 75;
    private float minSettings = 0.15f;        // lowest window brightness the seek bar maps to
    private float maxSettings = 1.0f;        //maximum screen brightness value
    /**
     * Starts at 100, so a new bar sits at full; it is updated on every progress change.
     */
    private int mPreviousProgress = 100; // last progress value of the seek bar
    private SeekBar mSeekBar;
    private AppViewControllerActivity mContext;
    private RelativeLayout mLayout;
    private PhoneSettingsBlock mBlock;
    private FontSpec mFontSpec;

    public PhoneSettingsController(Block block) {
        super(block);
        mBlock = (PhoneSettingsBlock) block;
    }

    @Override
    public void refreshView() {
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setProgress(mPreviousProgress);
    }

    private void setBrightness(float screenBrightness, final Activity parent) {
        //Set Screen Brightness in application screen
        float brightness = Util.mapFloatValue(screenBrightness, 0, 100, minSettings, maxSettings);
        WindowManager.LayoutParams lp = parent.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        // The changed parameters take effect only when they are set back on the window.
        parent.getWindow().setAttributes(lp);
        //Set Screen Brightness in general phone settings (uses 0 - 255, so needs to be mapped)
        int temp = (int) Util.mapFloatValue(screenBrightness, 0, 100, 0, 255);
        try {
            Settings.System.putInt(parent.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, temp);
        } catch (SecurityException e) {
            // Without the permission only the window brightness is applied.
        }
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        mContext = context;
        
        FrameLayout returnView = new FrameLayout(mContext);
        mLayout = new RelativeLayout(mContext);
        mLayout.setVisibility(View.VISIBLE);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String text = mBlock.getBrightnessLabel();

        mSeekBar = new SeekBar(mContext);
        // Set before the listener, so showing the bar changes no brightness.
        mSeekBar.setProgress(mPreviousProgress);
        mSeekBar.setOnSeekBarChangeListener(this);
        RelativeLayout.LayoutParams seekLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekLP.setMargins(25, 35, 25, 10);
        mSeekBar.setLayoutParams(seekLP);
        int backgroundColor = mBlock.getProgressBGColor();
        int progressColor = mBlock.getProgressColor();
        // A progress colour of 0 keeps the platform's default bar; otherwise a mutated copy of the
        // app drawable is tinted, so other users of that resource keep their colours.
        if (progressColor != 0) {
            mSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.audioplayer_progress).mutate());
            LayerDrawable progressLayer = (LayerDrawable) mSeekBar.getProgressDrawable();
            // The drawable must be a LayerDrawable with background and progress layers, the
            // progress layer wrapping its GradientDrawable in a ScaleDrawable, or these casts
            // fail.
            GradientDrawable gd = (GradientDrawable) progressLayer.findDrawableByLayerId(android.R.id.background);
            gd.setColor(backgroundColor);
            progressLayer = (LayerDrawable) mSeekBar.getProgressDrawable();
            ScaleDrawable sd = (ScaleDrawable) progressLayer.findDrawableByLayerId(android.R.id.progress);
            GradientDrawable gd1 = (GradientDrawable) sd.getDrawable();
            gd1.setColor(progressColor);
        }

        // An empty label adds no TextView, and the layout holds only the seek bar.
        if (!text.equals("")) {

            TextView mText = new TextView(mContext);
            mFontSpec = new FontSpec(mBlock.getBrightnessLabelFont());
            mText.setTextSize(mFontSpec.getPointSize());
            mText.setTextColor(mFontSpec.getColor());
            mText.setText(mBlock.getBrightnessLabel());
            RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLP.setMargins(25, 15, 25, 10);
            mText.setLayoutParams(textLP);
            mLayout.addView(mText);
        }

        mLayout.addView(mSeekBar);
        returnView.addView(mLayout);
        setLayoutBackground(mContext, returnView, mBlock);

        return returnView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so the setProgress call in refreshView also reapplies the stored
        // brightness.
        mPreviousProgress = progress;
        // Brightness goes to AppResource's current activity, not the context that built this view.
        setBrightness(progress, AppResource.getInstance().getCurrentActivity());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
