package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.Setting;

import java.util.List;

/**
 * TextListCell controller.
 */
public class ArrayListCell extends LinearLayout
{
    // The left image can be tapped.
    protected OnClickListener leftImgClickListener = new OnClickListener()
    {
        @Override
        public void onClick ( View v )
        {
            // The event name must match the one checked with handlesEvent in initUI, so the
            // listener fires the same event it was attached for.
            handleTap ((ESImageView) v, "tapLeft");
        }
    };

    // The disclosure image can be tapped.
    protected OnClickListener disclosureClickListener = new OnClickListener()
    {
        @Override
        public void onClick ( View v )
        {
            handleTap ((ESImageView) findViewById(R.id.disclosure_indicator_img), "tapDisclosure");
        }
    };

    // The right image can be tapped.
    protected OnClickListener rightImgClickListener = new OnClickListener()
    {
        @Override
        public void onClick ( View v )
        {
            handleTap ((ESImageView) v, "tapRight");
        }
    };

    /**
     * Set by initUI. When it is null, initUI attaches no tap listeners.
     */
    private List<Setting> mSettings;

    /**
     * Instantiate the textlist cell view.
     *
     * @param context
     */
    public ArrayListCell ( Context context )
    {
        super (context);
    }

    public ArrayListCell ( Context context, AttributeSet iAttributeSet )
    {
        super(context, iAttributeSet);
    }

    /**
     * Configures the cell's label, disclosure indicator and images.
     * @param iSettings
     * @param iConfig 
     * @param iFont
     * @param iShowDisclocureIndicator
     * @param iDisclocureIndicator
     * @param iMaxLines
     * @param iPos
     */
    public void initUI(List<Setting> iSettings, ESArrayListAdapter.ListCellConfig iConfig, FontSpec iFont, boolean iShowDisclocureIndicator, String iDisclocureIndicator, int iMaxLines, int iPos)
    {
        mSettings = iSettings;

        //Set the height for textlist cell
        int aCellHeight = iConfig.getCellHeight();
        // AbsListView.LayoutParams because the cell is a row of a list view. The width fills the
        // list and the height is fixed per config.
        AbsListView.LayoutParams aParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, aCellHeight);
        setLayoutParams(aParams);

        //Set font for label
        TextView aLabel = (TextView)findViewById(R.id.textlist_label);
        // A value of 0 or less leaves the label's current max lines unchanged.
        if (iMaxLines > 0) {
        	aLabel.setMaxLines(iMaxLines);
        }
        
        if (iFont != null)
        {
	        aLabel.setTextSize(iFont.getPointSize());
	        aLabel.setTypeface(iFont.getTypeface(), iFont.getStyle());
	        // A color of 0 (fully transparent) is treated as unset and falls back to black.
	        aLabel.setTextColor(iFont.getColor() == 0 ? Color.BLACK : iFont.getColor());
        }

        //Set disclocure indicator
        if (iShowDisclocureIndicator)
        {
            // iDisclocureIndicator must not be null when the indicator is shown. A non-empty path
            // shows the image indicator, and an empty string falls back to the text one.
            if (iDisclocureIndicator.length() > 0) {
                ESImageView aImg = (ESImageView)findViewById(R.id.disclosure_indicator_img);

                // iPos must be a valid index into mSettings.
                if (mSettings != null && mSettings.get(iPos).handlesEvent("tapDisclosure"))
                    aImg.setOnClickListener(disclosureClickListener);

                aImg.setVisibility(VISIBLE);
                aImg.setImagePathAndDisplay(iDisclocureIndicator, "scale", null);

            } else {
                //Show default disclocure indicator
                View aText = findViewById(R.id.disclosure_indicator_txt);
                aText.setVisibility(VISIBLE);

                if (mSettings != null && mSettings.get(iPos).handlesEvent("tapDisclosure"))
                    aText.setOnClickListener(disclosureClickListener);
            }
        }

        //Set left image
        ESImageView aLeftImgview = (ESImageView) findViewById(R.id.textlist_left_imgview);
        
        // A listener is attached only when the row's Setting handles this event, so a tap on the
        // image otherwise does nothing here.
        if (mSettings != null && mSettings.get(iPos).handlesEvent("tapLeft"))
        	aLeftImgview.setOnClickListener(leftImgClickListener);
        	
        setImageConfig(aLeftImgview, iConfig);

        //Set right image
        ESImageView aRightImgview = (ESImageView) findViewById(R.id.textlist_right_imgview);

        if (mSettings != null && mSettings.get(iPos).handlesEvent("tapRight"))
        	aRightImgview.setOnClickListener(rightImgClickListener);
        
        setImageConfig(aRightImgview, iConfig);
    }

    private void setImageConfig ( ESImageView iImageView, ESArrayListAdapter.ListCellConfig iConfig )
    {
        // The image gets the container size minus a margin on each side. For example, width 60
        // with margin 5 gives 50, and cell height 80 with margin 10 gives 60. Both side images
        // take the left image width.
        iImageView.setCustomWidth(iConfig.getLeftImageWidth() - 2 * iConfig.getImageMarginWidth()); //ESImageView use custom width for the final image.
        iImageView.setCustomHeight(iConfig.getCellHeight() - 2 * iConfig.getImageMarginHeight()); //ESImageView use custom height for the final image.

        // This cast requires the image's parent to be a LinearLayout, which is this cell.
        LayoutParams aParams = (LayoutParams) iImageView.getLayoutParams(); 
        aParams.width = iConfig.getLeftImageWidth(); //ESImageView use width for container layout.
        aParams.height = iConfig.getImageHeight(); //ESImageView use height for container layout.
        aParams.setMargins(iConfig.getImageMarginWidth(), iConfig.getImageMarginHeight(),
        		iConfig.getImageMarginWidth(), iConfig.getImageMarginHeight());
    }

    private void handleTap ( ESImageView iImgView, String iEvent )
    {
        // The position is stored by updateDisplay, so a tap resolves to the Setting of the row
        // last displayed.
        Integer aIndex = iImgView.getPosition();
        Setting aSetting = mSettings.get(aIndex);

        // The context must be an AppViewControllerActivity.
        aSetting.handleEvent((AppViewControllerActivity)getContext(), iEvent, iImgView);
    }

    /**
     * Updates the display with the supplied properties.
     * @param leftImgPath     resource path of the left image to display
     * @param label           text label for the cell
     * @param rightImgPath    resource path of the right image to display
     * @param iPos            position of the cell in the list
     */
    public void updateDisplay ( String leftImgPath, String label, String rightImgPath, int iPos )
    {
        // Tell the disclosure indicator its index in the list, so a tap can find its Setting.
        ESImageView aDisclosureIndicator = (ESImageView)findViewById(R.id.disclosure_indicator_img);
        aDisclosureIndicator.setPosition(iPos);

        // Update the images.
        ESImageView aLeftImg = (ESImageView)findViewById(R.id.textlist_left_imgview);
        updateImg(aLeftImg, leftImgPath, iPos);
        
        ESImageView aRightImg = (ESImageView)findViewById(R.id.textlist_right_imgview);
        updateImg(aRightImg, rightImgPath, iPos);
        
        TextView aLabel = (TextView)findViewById(R.id.textlist_label);
        // A null or empty label is hidden, so it takes no space in the row.
        if (TextUtils.isEmpty(label))
        	aLabel.setVisibility(View.GONE);
        else {
        	aLabel.setText(label);
        	aLabel.setVisibility(View.VISIBLE);
        }
    }

    private void updateImg(ESImageView iImg, String iPath, int iPos)
    {
        // Set the index so that a tap on the image can find its Setting.
        iImg.setPosition(iPos);

        // The position is already set, even when the image is hidden.
        if( TextUtils.isEmpty(iPath) )
        {
        	iImg.setVisibility(View.GONE);
        }
        else
        {
            iImg.setImagePathAndDisplay(iPath, "scale", null);
            iImg.setVisibility(View.VISIBLE);
        }        
    }
}
