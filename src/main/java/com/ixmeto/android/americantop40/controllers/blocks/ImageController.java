/*
 * Shows one image block, with an optional overlay image, caption and badge, and forwards taps to
 * the block. getViewLayout must run first: it stores the activity, builds the FrameLayout, and
 * creates imageView and, when the block has captions, mCaption. refreshView later loads the image
 * and caption for the position reported by the event listener. blankDataOnScroll resets the image
 * level and clears the caption without loading anything. getCurrentImage reads the bitmap back out
 * of imageView.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ImageBlock;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.views.BadgeView;
import com.ixmeto.android.americantop40.views.ESImageView;
import com.ixmeto.android.americantop40.views.TextComponent;

public class ImageController extends BlockViewController
{
    /**
     * Created only by getViewLayout, and refreshView and getCurrentImage use it without a null
     * check, so they must not run first.
     */
    protected ESImageView imageView;
    /**
     * Stays null when the block has no captions, so every use checks for null.
     */
    protected TextComponent mCaption;

    public ImageController( Block block )
    {
        super( block );
    }

    @Override
    public Class getBlockClass()
    {
        return ImageBlock.class;
    }

    @Override
    public Bitmap getCurrentImage()
    {
        return getBitmapFromLayout( imageView );
    }

    @Override
    public void blankDataOnScroll()
    {
        refreshView( true );
    }

    @Override
    public void refreshView()
    {
        refreshView( false );
    }

    public void refreshView( boolean blankDataOnScroll )
    {
        // The image level is reset to 0 on both the blanking path and the loading path.
        imageView.setLevel( 0 );

        // Blanking leaves the image source as it is and only empties the caption text.
        if( blankDataOnScroll )
        {
            if ( mCaption != null){
                mCaption.setText( "" );
            }
        }
        else
        {

            ImageBlock block = (ImageBlock) this.block;
            // The listener's current position picks both the image and the caption, so in a
            // repeating container each item shows its own entry.
            String imagePath = block.getImageSource( getCurrentPositionFromEventListener() );

            imageView.setImagePathAndDisplay( imagePath
                , block.getImageSourceCrop(), block.getImageSourceGravity());

            if ( mCaption != null){
                mCaption.setText( block.getCaption( getCurrentPositionFromEventListener()) );
            }


        }
    }

    /**
     * Attached only outside list containers and only when the block handles "tap". eventTriggered
     * runs before the block handles the event, and the activity comes from the context field as it
     * stands at click time.
     */
    private View.OnClickListener onClickededListener = new View.OnClickListener()
    {

        @Override
        public void onClick( View v )
        {

            eventTriggered();

            block.handleEvent( context, "tap", v );
        }
    };
    /**
     * Set by getViewLayout and read by onClickededListener when it dispatches the tap.
     */
    protected AppViewControllerActivity context;

    @Override
    public View getViewLayout( AppViewControllerActivity context )
    {
        return getViewLayout( context, false );
    }

    /**
     * When usedInListContainer is true, no tap listener is attached, and both the overlay resource
     * and the plain ESImageView use the non-recycling variant.
     */
    protected View getViewLayout( AppViewControllerActivity context, boolean usedInListContainer )
    {

        ImageBlock block = (ImageBlock) this.block;
        this.context = context;


        String loadingImage = block.getLoadingImage();
        String placeHolderImage = block.getPlaceHolderImage();
        String overlayImage = block.getOverlayImage();

        //to not recycle Bitmap in ImageView if it is used inside List
        boolean recycleImg = !usedInListContainer;
        ImageView mOverlayImg;
        FrameLayout layout;
        // With an overlay, an inflated layout supplies imageView and the overlay view, and the
        // resource is chosen by the list flag. Without one, a plain FrameLayout gets an
        // ESImageView built with the recycle flag directly.
        if (!TextUtils.isEmpty(overlayImage)){
            layout = (FrameLayout) LayoutInflater.from( mContext ).inflate(usedInListContainer ?  R.layout.image_overlay_layout_norecycle : R.layout.image_overlay_layout,null );
            imageView = (ESImageView) layout.findViewById( R.id.img );
            mOverlayImg = (ImageView) layout.findViewById( R.id.img_overlay);

            // The overlay uses its own crop and gravity, separate from the main image's.
            AppImage.setCropGravity( mOverlayImg, overlayImage, block.getOverlayImageCrop(), block.getOverlayImageGravity());


            mOverlayImg.setVisibility( View.VISIBLE );
        }else{
            layout = new FrameLayout( context );
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
            layout.setLayoutParams( params );
            imageView = new ESImageView( context, recycleImg );
            layout.addView( imageView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        }

        // Both calls set the loading image path. When both are present the placeholder call runs
        // second and passes the main image's crop and gravity, while the loading image is set with
        // none.
        if( loadingImage != null )
        {
            imageView.setLoadingImagePath( loadingImage ,null, null);
        }
        if( placeHolderImage != null )
        {
            imageView.setLoadingImagePath( placeHolderImage, block.getImageSourceCrop(), block.getImageSourceGravity() );
        }

        if (block.hasCaptions()){
            // The inflated view holds both a top and a bottom caption view; isCaptionBottom
            // decides which one becomes mCaption, and only that one is made visible here.
            View vw = LayoutInflater.from( mContext ).inflate( R.layout.captions_top_or_bottom, null );
            layout.addView( vw );
            mCaption = (TextComponent) vw.findViewById( block.isCaptionBottom() ? R.id.caption_bottom : R.id.caption_top );
            mCaption.setVisibility( View.VISIBLE );
            mCaption.setFontSpec( block.getCaptionFontSpec() );
            mCaption.setBorder( block.getCaptionBorderWidth(), block.getCaptionBorderColor(), block.getCaptionCornerRadius(), block.getCaptionHorizontalInset() );
            mCaption.setLines( block.getCaptionNumberOfLines() );
            mCaption.setBackgroundColor( block.getCaptionBackgroundColor() );
        }

        // A badge is added only when the block has a data source path. It is added after the
        // caption, so the FrameLayout draws it on top.
        DataSourcePath path = block.getBadgeDataSourcePath();
        if ( path != null){
            BadgeView badgeView = new BadgeView( context
                , path
                , block.getBadgeFormatExpression()
                , block.getBadgeFontSpec()
                , block.getBadgeBackgroundImage()  );
            badgeView.setBadgeMargin(block.getBadgePositionLeft()
                , block.getBadgePositionTop()
                , block.getBadgePositionRight()
                , block.getBadgePositionBottom() );
            layout.addView( badgeView );
        }


        // Taps are not wired up inside list containers, even when the block handles "tap".
        if( !usedInListContainer )
        {
            if( block.handlesEvent( "tap" ) )
            {
                imageView.setOnClickListener( onClickededListener );
            }
        }

        // The background is applied to the whole FrameLayout, after all child views are in place.
        setLayoutBackground( context, layout, block );

        return layout;

    }

}
