/*
 * Builds a tab bar from a TabBarBlock, where each setting becomes one TabHost tab whose indicator
 * shows an image, a text label or both, optionally with a badge on top. getViewLayout must run
 * first because it sets mContext and tabHost, which refreshView, the listeners and handleSelect
 * all use. The widths of the images and labels set the size of the host and the spacing between
 * buttons. refreshView selects the configured tab and raises mInitialTabChange so that this
 * selection is not treated as a tap. Later tab changes, and taps on an already selected tab, go to
 * handleSelect, which logs the tab and fires the setting's "select" event.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TabBarBlock;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.models.other.settings.TabBarSetting;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.Util;
import com.ixmeto.android.americantop40.views.BadgeView;
import com.ixmeto.android.americantop40.views.ESHorizontalScrollView;

import java.math.BigDecimal;
import java.util.LinkedList;

public class TabBarController extends BlockViewController {

    /**
     * Created lazily by getOnClickListener and shared by every tab view that gets a reselect click
     * handler.
     */
    protected OnClickListener onClickListener;
	protected OnTabChangeListener tabChangeListener;
	protected TabHost tabHost;
	private TabBarBlock mBlock;
	protected AppViewControllerActivity mContext;
	/**
	 * Every tab gets an empty View as its content, so only the indicators in the TabWidget are
	 * ever shown.
	 */
	private TabContentFactory tabContentFactory = new TabContentFactory() {
		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	};
	/**
	 * While true, the next onTabChanged call only clears this flag, so a selection made in code
	 * does not fire handleSelect.
	 */
	protected boolean mInitialTabChange = true;
	/**
	 * Zero-based index of the selected tab, matched against view tags in the click listener.
	 */
	protected int mCurrentSelectedTab;
	/**
	 * Set by the subclass; when the app is a lite app it switches tabs to the fixed-width
	 * image-over-label layout and the nav bar background.
	 */
	protected boolean isTabsController = false;
	private FontSpec mFont;

	public TabBarController(Block block) {
		super(block);
		mBlock = (TabBarBlock) block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		tabHost  = new TabHost(context);
		tabHost.setId(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(getTabChangeListener());

		TabWidget tabWidget = new TabWidget(context);
		tabWidget.setId(android.R.id.tabs);

		// The widget is centered horizontally only when alignment is 1 and spacing is -1, which
		// means the spacing is spread evenly; otherwise tabs are centered vertically.
		if (mBlock.getAlignment() == 1 && mBlock.getButtonSpacing() == -1) {
			tabWidget.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			tabWidget.setGravity(Gravity.CENTER_VERTICAL);
		}
		tabWidget.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

		tabHost.addView(tabWidget);
		tabWidget.setOrientation(mBlock.getOrientation());

		final FrameLayout contentLayout = new FrameLayout(mContext);
		contentLayout.setId(android.R.id.tabcontent);
		tabHost.addView(contentLayout);
		// TabHost.setup looks up its children by the ids android.R.id.tabs and
		// android.R.id.tabcontent, so both views must be added with those ids before this call.
		tabHost.setup();

		int totalWidth = 0;
		int totalTextWidth=0;
		int currentWidth;
		Bitmap bitmap;

		LinkedList<View> imageViewList = new LinkedList<View>();
		Drawable image;

		int count=0;
		// each setting is a button, so create each button
		for (Setting setting : mBlock.getSettings()) {
			count++;
			TabBarSetting tabBarSetting = (TabBarSetting) setting;
			bitmap = AppImage.getImageWithPath(tabBarSetting.getImage());

			// button may not have an image. This allows text only buttons
			if (bitmap == null) {
				image = new ColorDrawable(Color.TRANSPARENT);

			} else {
				// totalWidth adds the scaled width of each image, not its original width.
				bitmap = getBitmapScaled(bitmap);
				currentWidth = bitmap.getWidth();
				totalWidth += currentWidth;

				Bitmap selectedImageBitmap = AppImage.getImageWithPath(tabBarSetting.getSelectedImage());
				// With no selected image, the state list is built from the scaled bitmap and its
				// path, and the scaled copy is then recycled.
				if (selectedImageBitmap == null) {
					image = AppImage.getStateListDrawable(context, bitmap, tabBarSetting.getImage());
					bitmap.recycle();

				} else {
					selectedImageBitmap = getBitmapScaled(selectedImageBitmap);
					BitmapDrawable selectedImageDrawable = new BitmapDrawable(context.getResources(), selectedImageBitmap);
					BitmapDrawable imageDrawable = new BitmapDrawable(context.getResources(), bitmap);

					// The selected drawable is passed for two of the states, so both show the same
					// image.
					image = AppImage.getStateListDrawable(context, imageDrawable, selectedImageDrawable, selectedImageDrawable);
				}
			}

			ImageView tabImageView = new ImageView(context);
			tabImageView.setImageDrawable(image);
			tabImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			tabImageView.setScaleType(ScaleType.CENTER);
			View tabViewContainer = null;

			// a tab with a text label gets a container holding the label
			boolean hasImageTitle = false;
			RelativeLayout layout = null;
			// Lite navigation tabs split the screen evenly. For example, a width of 480 with 4
			// settings gives each labelled tab 120. totalWidth is reset to the full screen width
			// on every pass.
			if(isTabsController && AppResource.getInstance().getApp().isLiteApp()) {

				int presetWidth = AppResource.getWidth();
                totalWidth = presetWidth;
				int paddingDivInt = AppResource.getWidth() /  mBlock.getSettings().size();

				String titleStr = tabBarSetting.getTextLabel();
				if(!TextUtils.isEmpty(titleStr)) {
					layout = new RelativeLayout(mContext);
					hasImageTitle = true;
					tabViewContainer = layout;
					layout.setLayoutParams(new LayoutParams(paddingDivInt, LayoutParams.FILL_PARENT));

					TextView textView = new TextView(mContext);
					textView.setGravity(Gravity.CENTER);
					textView.setText(titleStr);
					textView.setId(123456);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

					// text at the bottom, image above it
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					textView.setLayoutParams(layoutParams);
					layout.addView(textView);

					RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

					imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// The image is placed above the label through the shared id 123456, so the
					// label sits at the bottom and the image fills the space above it.
					imageLayoutParams.addRule(RelativeLayout.ABOVE, 123456);
					tabImageView.setScaleType(ScaleType.FIT_CENTER);

					tabImageView.setLayoutParams(imageLayoutParams);
					layout.addView(tabImageView);
				}
			}

			// Any other labelled tab gets a centered label in the block font. Its color switches
			// to the highlighted text color while the tab is selected.
			if (!hasImageTitle && !TextUtils.isEmpty(tabBarSetting.getTextLabel())) {
				String titleStr = tabBarSetting.getTextLabel();
				layout  = new RelativeLayout(mContext);
				hasImageTitle = true;
				tabViewContainer = layout;
				layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

				mFont = mBlock.getFont();
				TextView textView = new TextView(mContext);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(mFont.getPointSize());
				textView.setTypeface(mFont.getTypeface());
				int[][] textColorStates = new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} };
				int[] textColors = new int[] { mBlock.getHighlightedTextColor(), mFont.getColor() };
				ColorStateList textColorSelector = new ColorStateList(textColorStates, textColors);
				textView.setTextColor(textColorSelector);
				textView.setText(titleStr);
				textView.setId(123456);

                // The measured float width is rounded up. For example, 57.3 becomes 58 and is
                // added to totalTextWidth.
                BigDecimal bdWidth = new BigDecimal(textView.getPaint().measureText(titleStr));
                bdWidth = bdWidth.setScale(0, BigDecimal.ROUND_UP);
                int iIntWidth = bdWidth.toBigInteger().intValue();
				totalTextWidth += iIntWidth;

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				textView.setLayoutParams(layoutParams);
				layout.addView(textView);
			}

			// create {@link BadgeView} if dataSourcePath was provided
			DataSourcePath dataSourcePath = tabBarSetting.getBadgeDataSourcePath();
			View mainView = null;
			if (dataSourcePath != null) {
				BadgeView badgeView = new BadgeView(context, dataSourcePath, tabBarSetting.getBadgeFormatExpression(),
								tabBarSetting.getBadgeFontSpec(), tabBarSetting.getBadgeBackgroundImage());
				badgeView.setBadgeMargin(tabBarSetting.getBadgePositionLeft(), tabBarSetting.getBadgePositionTop(),
								tabBarSetting.getBadgePositionRight(), tabBarSetting.getBadgePositionBottom());

				// nest the tab view and the badge in a FrameLayout
				FrameLayout frameLayout = new FrameLayout(context);
				// The badge frame takes the image width when there is an image, and wraps its
				// content otherwise.
				frameLayout.setLayoutParams(new LayoutParams(bitmap == null ? LayoutParams.WRAP_CONTENT : bitmap.getWidth(), LayoutParams.FILL_PARENT));
				frameLayout.addView((hasImageTitle) ? tabViewContainer : tabImageView);
				frameLayout.addView(badgeView);
				mainView = frameLayout;
			} else {
				mainView = hasImageTitle ? tabViewContainer : tabImageView;
			}

			imageViewList.add(mainView);
		}

        // The width used is the larger of the image total and the label total, not their sum. For
        // example, images of 200 and labels of 260 give 260.
        if(totalWidth < totalTextWidth) {
            totalWidth = totalTextWidth;
        }

		int dividerWidth = mBlock.getButtonSpacing();
		ViewGroup tabs = null;

		TabBarBlock tabBarBlock = (TabBarBlock) block;
		// A scrolling container is used only when there is at least one edge image and the spacing
		// is not negative.
		if ((tabBarBlock.getLeftImage() != null || tabBarBlock.getRightImage() != null) && dividerWidth >= 0) {
			tabs = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tabbar_scrollview_layout, null);
			initScrollView(tabs, totalWidth);

		} else {
			// Alignment 3 stacks the host in a FrameLayout. Any other value is passed as the
			// gravity of a LinearLayout.
			if (tabBarBlock.getAlignment() == 3) {
				tabs = new FrameLayout(context);

			} else {
				tabs = new LinearLayout(context);
				((LinearLayout) tabs).setGravity(tabBarBlock.getAlignment());
			}
			tabs.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// With fixed spacing, the host is as wide as the spacing on both sides of every tab
			// plus the content. For example, spacing 10 with 4 tabs and 300 of content gives
			// 10*5+300 = 350.
			tabs.addView(tabHost, new LayoutParams(dividerWidth < 0 ? LayoutParams.FILL_PARENT : ((dividerWidth * (count + 1)) + totalWidth), LayoutParams.FILL_PARENT));

			if (dividerWidth < 0) {
                // The host has not been laid out yet, so a width of 0 falls back to the app width.
                // For example, width 480, margin 10, content 300 and 4 tabs give max((460-300)/5,
                // 0) = 32.
                int currentScreenWidth = (tabHost.getWidth() == 0) ? AppResource.getWidth() : tabHost.getWidth();
				dividerWidth = currentScreenWidth - (mBlock.getHorizontalMargin() * 2);
				dividerWidth = Math.max((dividerWidth - totalWidth) / (count + 1), 0);
				tabHost.getTabWidget().getLayoutParams().width = LayoutParams.FILL_PARENT;
			}
		}

		tabHost.clearAllTabs();

		// setup the divider width
		if (Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT) {
			ShapeDrawable divider = new ShapeDrawable(new RectShape());
			divider.setIntrinsicWidth(dividerWidth);
			divider.setAlpha(0);
			tabHost.getTabWidget().setDividerDrawable(divider);
		}

		count = 0;

		mInitialTabChange = true;
		for (View imageView : imageViewList) {
			if(isTabsController && AppResource.getInstance().getApp().isLiteApp()) {
				imageView.setBackgroundDrawable(AppImage.getStateListDrawableNavBar());
			}

			if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
				// On Honeycomb and later, each tab gets half the spacing on each side, so
				// neighbouring tabs end up one full spacing apart.
				imageView.setPadding(dividerWidth/2, 0, dividerWidth/2, 0);
				// Tab tags are "0", "1" and so on. The listeners parse them back into setting
				// indexes.
				tabHost.addTab(tabHost.newTabSpec(Integer.toString(count++)).setIndicator(imageView).setContent(tabContentFactory));
			} else {
				tabHost.addTab(tabHost.newTabSpec(Integer.toString(count++)).setIndicator(imageView).setContent(tabContentFactory));
			}
		}

		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			// The host padding adds the remaining half spacing at the outer edges on Honeycomb and
			// later. Older versions add the full spacing because the dividers only sit between
			// tabs.
			tabHost.setPadding(mBlock.getHorizontalMargin() + dividerWidth/2, mBlock.getVerticalMargin(), mBlock.getHorizontalMargin() + dividerWidth/2, mBlock.getVerticalMargin());

		} else {
			tabHost.setPadding(mBlock.getHorizontalMargin() + dividerWidth, mBlock.getVerticalMargin(), mBlock.getHorizontalMargin() + dividerWidth, mBlock.getVerticalMargin());
		}

		setLayoutBackground(context, tabs, mBlock);
		return tabs;
	}

	/**
	 * Puts the tab host inside the inflated ESHorizontalScrollView, pads it by the edge image
	 * margins and gives it the content width. Each edge image view is registered with the scroll
	 * view only when its path is set.
	 */
	private void initScrollView(ViewGroup layout, int totalWidth) {
		TabBarBlock tabBarBlock = (TabBarBlock) block;
		final ESHorizontalScrollView esHorizontalScrollView = (ESHorizontalScrollView) layout.findViewById(R.id.tabbar_scrollview);
		esHorizontalScrollView.addView(tabHost);
		esHorizontalScrollView.setPadding(tabBarBlock.getLeftImageMargin(), 0, tabBarBlock.getRightImageMargin(), 0);
		esHorizontalScrollView.setTotalWidth(totalWidth);

        String leftImagePath = tabBarBlock.getLeftImage();
        if (leftImagePath != null) {
			ImageView leftImageView = (ImageView) layout.findViewById(R.id.tabbar_left_image);
			esHorizontalScrollView.setLeftImageView(leftImageView);
			setEdgeImage(layout, leftImagePath, leftImageView);
        }

        String rightImagePath = tabBarBlock.getRightImage();
        if (rightImagePath != null) {
			ImageView rightImageView = (ImageView) layout.findViewById(R.id.tabbar_right_image);
			esHorizontalScrollView.setRightImageView(rightImageView);
			setEdgeImage(layout, rightImagePath, rightImageView);
        }
	}

	/**
	 * If the image cannot be loaded, the view keeps whatever the layout gave it.
	 */
	private void setEdgeImage(ViewGroup layout, String path, ImageView imageView) {
		Bitmap b = AppImage.getImageWithPath(path);
		if(b != null) {
			imageView.setImageBitmap(b);
		}
	}

	/**
	 * Scales an image down to the block height, or to the default height when the block height is
	 * 0, keeping the aspect ratio. For example, height 50 and a 100x80 bitmap give a factor of
	 * 0.625 and a width of 62 after truncation. Otherwise it returns an immutable ARGB_8888 copy.
	 */
	private Bitmap getBitmapScaled(Bitmap bitmap) {
		Bitmap scaledBitmap;
		if (mBlock.getHeight() < bitmap.getHeight()) {
			int height = (mBlock.getHeight() == 0) ? mBlock.getDefaultHeight() : mBlock.getHeight();
			float scaleFactor = (float) height / (float) bitmap.getHeight();
			int width = (int) (bitmap.getWidth() * scaleFactor);
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

		} else {
			scaledBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		return scaledBitmap;
	}

	@Override
	public void refreshView() {
		TrackingMgr.getInstance().logTab((TabBarBlock) block, mContext.getReportingName(), mBlock.getSelectedButton() - 1);

		// set the current selected state for the button
		// otherwise set the first setting as the selected button
		if (mBlock.getSelectedButton() != 0) {
			mInitialTabChange = true;
			mCurrentSelectedTab = mBlock.getSelectedButton() - 1;
			tabHost.setCurrentTab(mCurrentSelectedTab);

		} else {
			mInitialTabChange = true;
			mCurrentSelectedTab = 0;
			tabHost.setCurrentTab(mCurrentSelectedTab);
		}

		if (mBlock.selectedButtonReselects()) {
			View v = tabHost.getCurrentTabView();
			v.setTag(mCurrentSelectedTab);
			setOnClickListener(v, mCurrentSelectedTab);
		}
		// Cleared here because setCurrentTab does not call the listener when the tab is already
		// current, which would otherwise leave the flag set.
		mInitialTabChange = false;
	}

	// logs tab and handles its selection
	protected OnTabChangeListener getTabChangeListener() {
		if (tabChangeListener == null) {
			tabChangeListener = new OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					if (mInitialTabChange){
						mInitialTabChange = false;
					} else {
                        if (mBlock.selectedButtonReselects()) {
							View tempView = tabHost.getCurrentTabView();
							mCurrentSelectedTab = Integer.parseInt(tabId);
							if (tempView.getTag() == null) {
								tempView.setTag(mCurrentSelectedTab);
								setOnClickListener(tempView, mCurrentSelectedTab);
							}
						}
						handleSelect(Integer.parseInt(tabId));
					}
				}
			};
		}
		return tabChangeListener;
	}

	// includes behavior for when selected tab is tapped
	protected OnClickListener getOnClickListener() {
		if (onClickListener == null) {
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int tabTag = (Integer) v.getTag();
					if (mCurrentSelectedTab == tabTag) {
						handleSelect(tabTag);
					} else {
						tabHost.setCurrentTab(tabTag);
					}
				}
			};
		}
		return onClickListener;
	}

	// logs the tab and fires the setting's select event
	protected void handleSelect(int tabNumber) {
		TrackingMgr.getInstance().logTab(mBlock, mContext.getReportingName(), tabNumber);
		@SuppressWarnings("unchecked")
		TabBarSetting tabBarSetting = (TabBarSetting) mBlock.getSettings().get(tabNumber);

		if (mBlock.vibrateOnSelect()) {
			Util.vibrate(mContext);
		}
		tabBarSetting.handleEvent(mContext, "select", tabHost.getCurrentTabView());
	}

	/**
	 * The click handler is attached only when the setting handles "select"; otherwise the view
	 * keeps its default tab click behavior.
	 */
	protected void setOnClickListener(View v, int tabNumber) {
		TabBarSetting tabBarSetting = (TabBarSetting) mBlock.getSettings().get(tabNumber);
		if (tabBarSetting.handlesEvent("select")) {
			v.setOnClickListener(getOnClickListener());
		}
	}

}
