/*
 * Builds and refreshes the view for an image block that can carry a loader, placeholder, overlay,
 * caption and badge. getViewLayout configures Universal Image Loader display options once,
 * inflates a pinch-zoom or plain layout, stacks the optional overlay, caption and badge over the
 * image, and wires taps. refreshView(boolean) then fills the caption and image for the current
 * position, picking a bundled resource, a database image, a content URI or the image loader
 * depending on the path. blankDataOnScroll clears only the caption. getViewLayout must run before
 * any refresh, because refreshView uses imageView, mDisplayOptions and the loading listener it
 * sets up.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ImageV4_01Block;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.BitmapUtil;
import com.ixmeto.android.americantop40.views.AnimatedImageView;
import com.ixmeto.android.americantop40.views.BadgeView;
import com.ixmeto.android.americantop40.views.ImageView2;
import com.ixmeto.android.americantop40.views.TextComponent;

public class ImageV4_01Controller extends BlockViewController {
	private static final String TAG = ImageV4_01Controller.class.getSimpleName();
	
	protected ImageView2 imageView;

	protected AnimatedImageView mLoader;
	/**
	 * Built once in getViewLayout and reused for every displayImage call.
	 */
	protected DisplayImageOptions mDisplayOptions;
	/**
	 * Created only when the block names a loading image; otherwise null is passed to displayImage.
	 */
	protected SimpleImageLoadingListener mSimpleImgLoadingListener;
	protected TextComponent mCaption;
	
	public ImageV4_01Controller(Block block) {
		super(block);
	}
	
	@Override
	public Bitmap getCurrentImage() {
		return getBitmapFromLayout(imageView);
	}
	
	@Override
	public void blankDataOnScroll() {
		refreshView(true);
	}
	
	@Override
	public void refreshView() {
		refreshView(false);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected View getViewLayout(AppViewControllerActivity context, boolean forListContainer) {
		ImageV4_01Block block = (ImageV4_01Block) getBlock();
		
		DisplayImageOptions.Builder dispalyImgBuilder = new DisplayImageOptions.Builder();
		
		dispalyImgBuilder.cacheInMemory(true)
						 .cacheOnDisc(true)
						 .resetViewBeforeLoading(!block.keepLastImageBeforeLoading());
						 
		// Only the presence of an appearance animation is checked; any value gives the same 700 ms
		// fade from getBitmapDisplayer.
		if(block.getAppearanceAnimation() != null) {
			dispalyImgBuilder.displayer(getBitmapDisplayer());		 
		}
		
		FrameLayout layout;
		
		int imageLayout;
		if(block.enablePinchToZoom()) {
			imageLayout = R.layout.image_touch_w_loader;
		}
		else {
			imageLayout = R.layout.image_w_loader;
		}
		
		layout = (FrameLayout) context.getLayoutInflater().inflate(imageLayout, null);
		imageView = (ImageView2) layout.findViewById(R.id.image);
		// Crop and gravity come from the block; getVersion is protected, so a subclass can change
		// the value passed here.
		imageView.setCropGravity(getVersion(), block.getImageSourceCrop(), block.getImageSourceGravity());
				
		String loaderImgUrl = block.getLoadingImage();
		String placeholderImgUrl = block.getPlaceHolderImage();
		
		if(loaderImgUrl != null || placeholderImgUrl != null) { 
			
			if(loaderImgUrl != null) {
				mLoader = (AnimatedImageView) layout.findViewById(R.id.loading);
				mLoader.setImageResource(AppImage.getResourceId(loaderImgUrl));
				
				mSimpleImgLoadingListener = new SimpleImageLoadingListener() {
				    @Override
				    public void onLoadingStarted(String imageUri, View view) {
				    	mLoader.setVisibility(View.VISIBLE);
				    }
				    @Override
				    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				    	String message = null;
				        // Maps the failure type to a debug message; an unmatched type leaves the
				        // message null.
				        switch (failReason.getType()) {
				            case IO_ERROR:
				                message = "Input/Output error";
				                break;
				            case DECODING_ERROR:
				                message = "Image can't be decoded";
				                break;
				            case NETWORK_DENIED:
				                message = "Downloads are denied";
				                break;
				            case OUT_OF_MEMORY:
				                message = "Out Of Memory error";
				                break;
				            case UNKNOWN:
				                message = "Unknown error";
				                break;
				            default:
				                break;
				        }
				        if(LogMgr.isLoggable(Log.DEBUG)) {
				        	LogMgr.debug(TAG, message);
				        }
				        // The loader is hidden on failure as well as on completion, so the spinner
				        // never stays over a failed image.
				        mLoader.setVisibility(View.GONE);
				    }
				    @Override
				    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    	mLoader.setVisibility(View.GONE);
				    }
				};
			}
			
			if(placeholderImgUrl != null) {
				int placeholderResId = AppImage.getResourceId(placeholderImgUrl);
				// One placeholder serves both an empty URI and a failed load.
				dispalyImgBuilder.showImageForEmptyUri(placeholderResId);
				dispalyImgBuilder.showImageOnFail(placeholderResId);
			}
		}
		
		mDisplayOptions = dispalyImgBuilder.build();
		
		String overlayImgUrl = block.getOverlayImage();
		
		// FrameLayout draws later children on top, so the overlay sits over the image and the
		// caption and badge added next sit over both.
		if(!TextUtils.isEmpty(overlayImgUrl)) {
			ImageView2 mOverlayImg = new ImageView2(context);
			mOverlayImg.setCropGravity(getVersion(), block.getOverlayImageCrop(), block.getOverlayImageGravity());
			mOverlayImg.setImageResource(AppImage.getResourceId(overlayImgUrl));
			
			layout.addView(mOverlayImg);
		}
		
		if(block.hasCaptions()) {
			View captionLayout = LayoutInflater.from(mContext).inflate(R.layout.captions_top_or_bottom, null);
			layout.addView(captionLayout);
			
			// Only the text view for the chosen edge is made visible and styled; the other stays
			// as inflated.
			mCaption = (TextComponent) captionLayout.findViewById(block.isCaptionBottom() ? R.id.caption_bottom : R.id.caption_top);
			mCaption.setVisibility(View.VISIBLE);
			mCaption.setFontSpec(block.getCaptionFontSpec());
			mCaption.setBorder(block.getCaptionBorderWidth(), block.getCaptionBorderColor()
					, block.getCaptionCornerRadius(), block.getCaptionHorizontalInset());
			mCaption.setLines(block.getCaptionNumberOfLines());
			mCaption.setBackgroundColor(block.getCaptionBackgroundColor());
		}
		
		DataSourcePath badgeDSP = block.getBadgeDataSourcePath();
		
		if(badgeDSP != null) {
			BadgeView badgeView = new BadgeView(context, badgeDSP, 
												block.getBadgeFormatExpression(), 
												block.getBadgeFontSpec(), 
												block.getBadgeBackgroundImage()
												);
			badgeView.setBadgeMargin(block.getBadgePositionLeft(),
									 block.getBadgePositionTop(), 
									 block.getBadgePositionRight(), 
									 block.getBadgePositionBottom());
			layout.addView(badgeView);
		}
		
		// Tap handling is wired only outside a list container.
		if(!forListContainer) {
			if(block.handlesEvent("tap")) {
				imageView.setOnClickListener(onClickededListener);
			}
		}
		
		setLayoutBackground(context, layout, block);
		
		return layout;
	}
	
	private View.OnClickListener onClickededListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tap is reported through eventTriggered before the block handles its "tap" event.
			eventTriggered();
			
			block.handleEvent(mContext, "tap", v);
		}
	};
	
	protected int getVersion() {
		return 410;
	}

	public BitmapDisplayer getBitmapDisplayer() {
		return new FadeInBitmapDisplayer(700);
	}
	
	public void refreshView(boolean removeData) {
		// Clearing during a scroll blanks only the caption; the image keeps its last content.
		if(removeData) {
			if(mCaption != null) {
				mCaption.setText("");
			}
		}
		else {
			
			ImageV4_01Block block = (ImageV4_01Block) getBlock();
			
			if(mCaption != null) {
				// Caption and image read the same position from
				// getCurrentPositionFromEventListener.
				mCaption.setText(block.getCaption(getCurrentPositionFromEventListener()));
			}
			
			String imagePath = block.getImageSource(getCurrentPositionFromEventListener());
			
			// A null or empty path clears the image rather than leaving the previous one.
			if(TextUtils.isEmpty(imagePath)) {
				imageView.setImageDrawable(null);
			}
			else {
				int fileId = AppImage.getResourceId(imagePath);
				// -1 means the path names no bundled resource.
				if(fileId != -1) {
					imageView.setImageResource(fileId);
				}
				// long paths are images stored in the database
				else if(imagePath.length() >= 2000) {
					imageView.setImageBitmap(AppImage.getDBImage(imagePath));
				}
				else {
					// Shorter paths may be rewritten for the loader; a null result keeps the
					// original path.
					String imgPathToLoad = BitmapUtil.getImagePathForImageLoader(mContext, imagePath);
					
					if(imgPathToLoad != null) {
						imagePath = imgPathToLoad;
					}
					
					// Content URIs are set directly, skipping the loader options and listener, so
					// no loader, placeholder or fade applies to them.
					if(imagePath.startsWith("content://")) {
						imageView.setImageURI(Uri.parse(imagePath));
					}
					else {
						ImageLoader.getInstance().displayImage(imagePath, imageView, mDisplayOptions, mSimpleImgLoadingListener);
					}
				}
			}
		}
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// The plain overload builds the view as not being in a list container, so taps are wired
		// when the block handles them.
		return getViewLayout(context, false);
	}
}
