/*
 * Builds and keeps up to date a title bar for one block. getViewLayout lays out a horizontal row
 * inside a FrameLayout: an optional left control, a middle view that stretches (a title image, a
 * title, or a title stacked over a subtitle), and optional right controls. It then calls
 * updateUiData to fill in button texts and arrow states. When the right style is "nav" and the
 * block's feed resolves to a LocalQueryMgr, two arrow buttons step a cursor that is shared with
 * that QueryResults and fire "tapRight". refreshView reruns updateUiData, so it only affects
 * widgets that an earlier getViewLayout call created.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.datasource.local.LocalQueryMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TitleBarBlock;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.views.ESImageView;

public class TitleBarController extends BlockViewController {

	private static final String LEFT_ARROW = "<";
	private static final String RIGHT_ARROW = ">";

	/**
	 * These IDs are passed to showDialog together with the dialog instance they identify.
	 */
	private static final int DIALOG_ALERT = 600;
	private static final int DIALOG_CHOICES = 601;

	private TitleBarBlock block;
	private QueryResults queryResults;
	/**
	 * Position inside queryResults. getViewLayout copies it from the results, the arrow listeners
	 * write it back, and updateUiData compares it against both ends of the results.
	 */
	private int cursorIndex;

	private AppViewControllerActivity mContext;
	/**
	 * The start of the current one-second touch window, and the number of touches counted in it,
	 * both used by logTouchListener.
	 */
	private long mFirstTouchTime = 0;
	private int mTouches = 0;
	
	private View imageTextView;
	
	private Dialog dialog;
	private Button leftButton;
	private Button rightButton;
	private Button leftSegmentButton;
	private Button rightSegmentButton;
	
	private ImageButton leftImageButton;
	private ImageButton rightImageButton;
	
	private TextView titleText = null;
	private TextView subtitleText = null;
	
	

	public TitleBarController(Block block) {
		super(block);
		this.block = (TitleBarBlock) block;

		// The "nav" style resolves the results here only when the feed's manager is a
		// LocalQueryMgr; otherwise queryResults stays null and no arrows can be built.
		// getViewLayout repeats this lookup and also reads the cursor.
		if ("nav".equalsIgnoreCase(this.block.getRightButtonStyle())) {
			DataSourcePath feed = this.block.getFeed();
			if (feed != null) {
				QueryMgr queryMgr = AppResource
						.getQueryMgrWithDataSourcePath(feed);
				if (queryMgr instanceof LocalQueryMgr) {
					queryResults = queryMgr.getCurrentQueryResults();
				}
			}
		}

	}

	@Override
	public Class getBlockClass() {
		return TitleBarBlock.class;
	}

	@Override
	public void refreshView() {
		updateUiData();
	}

	/**
	 * Each widget field is null unless getViewLayout built it for this block's styles, so every
	 * step here is guarded.
	 */
	private void updateUiData() {
		
		if(titleText != null) {
			String title = block.getTitleText();
			// INVISIBLE rather than GONE keeps the empty title's slot in the row, so the side
			// controls do not shift.
			if(TextUtils.isEmpty(title)) {
				titleText.setVisibility(View.INVISIBLE);
			}
			else {
				titleText.setText(block.getTitleText());
				titleText.setVisibility(View.VISIBLE);
			}
			
		}

		if(subtitleText != null) {
			subtitleText.setText(block.getSubTitleText());
		}
		
		if (leftButton != null) {

			// For "Back", the text is set only while history exists, and falls back to "Back" when
			// the button text is empty. Other styles fall back to the style string itself, so an
			// empty text with style "normal" shows "normal".
			if ("Back".equalsIgnoreCase(block.getLeftButtonStyle())) {
				if (AppResource.getInstance().hasHistory()) {

					leftButton.setText(block.getLeftButtonText().length() > 0 ? block
							.getLeftButtonText() : "Back");

				}
			} else {

				leftButton
						.setText(block.getLeftButtonText().length() > 0 ? block
								.getLeftButtonText() : block
								.getLeftButtonStyle());

			}
		}

		if (rightButton != null) {
			rightButton.setText(block.getRightButtonText());
		}

		if (leftSegmentButton != null) {

			// The arrows are disabled at the ends and their listeners are removed, so the cursor
			// cannot step outside the results. Example: with 5 results, index 0 disables left,
			// index 4 disables right, and index 2 enables both.
			if (cursorIndex == 0) {
				leftSegmentButton.setEnabled(false);
				leftSegmentButton.setOnClickListener(null);
			} else {
				leftSegmentButton.setEnabled(true);
				leftSegmentButton.setOnClickListener(leftSegmentButtonListener);
			}

		}

		if (rightSegmentButton != null) {

			// rightSegmentButton is only created when queryResults is non-null and non-empty, so
			// getCount is always reachable here.
			if (cursorIndex == queryResults.getCount() - 1) {
				rightSegmentButton.setEnabled(false);
				rightSegmentButton.setOnClickListener(null);
			} else {
				rightSegmentButton.setEnabled(true);
				rightSegmentButton
						.setOnClickListener(rightSegmentButtonListener);
			}

		}

	}

	/**
	 * The feed lookup must come before the right side is built, because the "Nav" arrows need
	 * queryResults. The left, middle and right views are created first and only then placed by
	 * setTitleLayout.
	 */
	@Override
	public View getViewLayout(final AppViewControllerActivity context) {

		boolean hasLeftView = false;
		boolean hasRightView = false;
		mContext = context;

		FrameLayout frameLayout = new FrameLayout(context);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER);
		// Scaled padding: 5 units left and right, 1 unit top and bottom.
		int toppaddingRight = AppResource.getInstance().getScaledDimension(5);
		int toppaddingbottom = AppResource.getInstance().getScaledDimension(1);
		linearLayout.setPadding(toppaddingRight, toppaddingbottom,
				toppaddingRight, toppaddingbottom);

		frameLayout.addView(linearLayout);

		setLayoutBackground(context, frameLayout, block);

		DataSourcePath feed = block.getFeed();

		// Re-reading here picks up the cursor position as it is at layout time. If the manager is
		// not a LocalQueryMgr, cursorIndex keeps its previous value.
		if (feed != null
				&& "Nav".equalsIgnoreCase(block.getRightButtonStyle())) {

			if (feed != null) {
				QueryMgr query = AppResource
						.getQueryMgrWithDataSourcePath(feed);
				if (query instanceof LocalQueryMgr) {
					queryResults = query.getCurrentQueryResults();
					cursorIndex = queryResults.getCursorIndex();
				}

			}

		}

		// The "Back" style only registers the block with the activity. No left widget is built, so
		// hasLeftView stays false.
		if ("Back".equalsIgnoreCase(block.getLeftButtonStyle())) {
			context.setBackBlock(block);
		} else if ("normal".equalsIgnoreCase(block.getLeftButtonStyle())) {

			// A left image is clickable only when the block handles "tapLeft". If the bitmap or
			// its state list drawable cannot be obtained, leftImageButton stays null and no left
			// view is shown.
			if (block.getLeftButtonImage().length() > 0) {

				boolean bCanClick = block.handlesEvent("tapLeft");

				Bitmap bitmap = AppImage.getImageWithPath(block
						.getLeftButtonImage());

				if (bitmap != null) {

					if (bCanClick) { // clickable bitmap

						StateListDrawable stateListDrawable = AppImage
								.getStateListDrawable(context, bitmap,
										block.getLeftButtonImage());

						if (stateListDrawable != null) {

							leftImageButton = new ImageButton(context);

							leftImageButton
									.setBackgroundColor(Color.TRANSPARENT);
							leftImageButton
									.setOnClickListener(leftButtonListener);

							leftImageButton
									.setImageDrawable(stateListDrawable);

						}

					} else {

						// The non-clickable image uses an immutable ARGB_8888 copy, which is
						// handed to the activity's recycle list.
						bitmap = bitmap.copy(Config.ARGB_8888, false);
						context.addBitmapToRecycleList(bitmap);

						leftImageButton = new ImageButton(context);

						leftImageButton.setBackgroundColor(Color.TRANSPARENT);
						leftImageButton.setImageDrawable(new BitmapDrawable(
								bitmap));

						// a non-clickable image should not take focus
						leftImageButton.setFocusable(false);

					}

				}

				if (leftImageButton != null) {
					leftImageButton.setPadding(0, 0, 0, 0);
					hasLeftView = true;

				}

			} else {

				// This button is created without text; updateUiData sets its text after layout.
				hasLeftView = true;

				leftButton = new Button(context);
				leftButton.setBackgroundResource(android.R.drawable.btn_default_small);
				leftButton.setOnClickListener(leftButtonListener);

			}

		}

		// A title image takes precedence over text. Otherwise titleText is always created, and a
		// subtitle is added below it only when it is non-empty.
		if (block.getTitleImage().length() > 0) {

			imageTextView = new ESImageView(context, block.getTitleImage(),
					"scale", null);

		} else {
			
			String title = block.getTitleText();
			String subtitle = block.getSubTitleText();
			
			titleText = setTextView(context, block.getTitleFontSpec(), title, R.style.Theme_TitleBarTitleTextAppearance);
			
			if (TextUtils.isEmpty(title)) {
				titleText.setVisibility(View.INVISIBLE);
			}
			
			if(!TextUtils.isEmpty(subtitle)) {
				subtitleText = setTextView(context, block.getSubTitleFontSpec(), subtitle, R.style.Theme_TitleBarSubTitleTextAppearance);
			}
				
			if(titleText != null && subtitleText != null) {
				
				LinearLayout titleTextLayout = new LinearLayout(context);
			
				titleTextLayout.setOrientation(LinearLayout.VERTICAL);
				titleTextLayout.setGravity(Gravity.CENTER);
								
				titleTextLayout.addView(titleText);
				titleTextLayout.addView(subtitleText);
				
				imageTextView = titleTextLayout;
								
			}
			else if(titleText != null){
				imageTextView = titleText;
			}
			else if(subtitleText != null) {
				imageTextView = subtitleText;
			}
		
		}

		// With no right image, the "normal" style gets a text button. With an image, it follows
		// the left side's logic, keyed on "tapRight".
		if ("normal".equalsIgnoreCase(block.getRightButtonStyle())) {

			if (TextUtils.isEmpty(block.getRightButtonImage())) {

				hasRightView = true;

				rightButton = new Button(context);
				rightButton
						.setBackgroundResource(android.R.drawable.btn_default_small);
				rightButton.setOnClickListener(rightButtonListener);

			} else {

				boolean bCanClick = block.handlesEvent("tapRight");

				Bitmap bitmap = AppImage.getImageWithPath(block
						.getRightButtonImage());

				if (bitmap != null) {

					if (bCanClick) {

						StateListDrawable stateListDrawable = AppImage
								.getStateListDrawable(context, bitmap,
										block.getRightButtonImage());

						if (stateListDrawable != null) {

							rightImageButton = new ImageButton(context);

							rightImageButton
									.setBackgroundColor(Color.TRANSPARENT);
							rightImageButton
									.setOnClickListener(rightButtonListener);

							rightImageButton
									.setImageDrawable(stateListDrawable);

						}

					} else {

						if (bitmap != null) {

							bitmap = bitmap.copy(Config.ARGB_8888, false);
							context.addBitmapToRecycleList(bitmap);

							rightImageButton = new ImageButton(context);

							rightImageButton
									.setBackgroundColor(Color.TRANSPARENT);
							rightImageButton.setImageDrawable(new BitmapDrawable(
									bitmap));

							rightImageButton.setFocusable(false);

						}

					}

				}

				if (rightImageButton != null) {
					rightImageButton.setPadding(0, 0, 0, 0);
					hasRightView = true;
				}

			}

		} else if ("Nav".equalsIgnoreCase(block.getRightButtonStyle())) {

			// The arrows are built only for a non-empty result set. Each is 35 scaled units wide,
			// and the right arrow gets ID 100. When the results are empty, hasRightView stays
			// false and only the title shows.
			if (queryResults != null && queryResults.getCount() > 0) {

				int RIGHT_SEGMENT_BUTTON_ID = 100;
				int buttonWidth = AppResource.getInstance().getScaledDimension(
						35);

				leftSegmentButton = new Button(context);
				leftSegmentButton
						.setBackgroundResource(android.R.drawable.btn_default_small);

				leftSegmentButton.setText(LEFT_ARROW);

				leftSegmentButton.setTextAppearance(context,
						R.style.Theme_SegmentedControlTextAppearance);

				LinearLayout.LayoutParams leftSegParams = new LinearLayout.LayoutParams(
						buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				leftSegmentButton.setLayoutParams(leftSegParams);

				rightSegmentButton = new Button(context);
				rightSegmentButton
						.setBackgroundResource(android.R.drawable.btn_default_small);

				rightSegmentButton.setText(RIGHT_ARROW);
				rightSegmentButton.setTextAppearance(context,
						R.style.Theme_SegmentedControlTextAppearance);
				rightSegmentButton.setId(RIGHT_SEGMENT_BUTTON_ID);

				LinearLayout.LayoutParams rightSegParams = new LinearLayout.LayoutParams(
						buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				rightSegmentButton.setLayoutParams(rightSegParams);

				hasRightView = true;

			}
		}

		// When only one side has a control, an invisible twin is placed on the opposite side to
		// keep the weighted middle view centred. The twin reuses the same image, or the same text
		// under the same button background. Example: a lone right button "Edit" gets an invisible
		// "Edit" button on the left.
		if (hasLeftView && hasRightView) {

			View v = null;

			if (leftImageButton != null) {
				v = leftImageButton;
			} else if (leftButton != null) {
				v = leftButton;
			}

			if (rightImageButton != null) {
				setTitleLayout(linearLayout, v, imageTextView, rightImageButton);
			} else if (rightButton != null) {
				setTitleLayout(linearLayout, v, imageTextView, rightButton);
			} else if (leftSegmentButton != null) {
				setTitleLayout(linearLayout, v, imageTextView,
						leftSegmentButton, rightSegmentButton);
			}

		} else if (hasLeftView) {

			if (leftImageButton != null) {

				setTitleLayout(
						linearLayout,
						leftImageButton,
						imageTextView,
						getInvisibleImageButton(AppImage
								.getImageWithPath(block.getLeftButtonImage())));

			} else if (leftButton != null) {

				setTitleLayout(linearLayout, leftButton, imageTextView,
						getInvisibleButton(block.getLeftButtonText()));

			}

		} else if (hasRightView) {

			if (rightImageButton != null) {

				setTitleLayout(
						linearLayout,
						getInvisibleImageButton(AppImage.getImageWithPath(block
								.getRightButtonImage())), imageTextView,
						rightImageButton);

			} else if (rightButton != null) {

				setTitleLayout(linearLayout,
						getInvisibleButton(block.getRightButtonText()),
						imageTextView, rightButton);

			} else if (leftSegmentButton != null) {

				// The arrows alone are balanced by a blank view 70 scaled units wide, matching the
				// two 35-unit arrows (2 × 35 = 70).
				View invisibleView = new View(context);
				LinearLayout.LayoutParams invisibleViewParams = new LinearLayout.LayoutParams(
						AppResource.getInstance().getScaledDimension(70),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				invisibleView.setLayoutParams(invisibleViewParams);
				setTitleLayout(linearLayout, invisibleView, imageTextView,
						leftSegmentButton, rightSegmentButton);

			}
		} else {
			setTitleLayout(linearLayout, null, imageTextView, null);
		}

		// This runs after every widget exists, so button texts and arrow enabled states are
		// applied in a single pass.
		updateUiData();

		linearLayout.setOnTouchListener(logTouchListener);

		return frameLayout;

	}
	
	/**
	 * INVISIBLE still measures the bitmap, so this button takes the same width as the visible one
	 * it mirrors.
	 */
	private View getInvisibleImageButton(Bitmap bitmap) {
		ImageButton invisibleImageButton = new ImageButton(mContext);
		invisibleImageButton.setPadding(0, 0, 0, 0);
		invisibleImageButton.setVisibility(View.INVISIBLE);
		invisibleImageButton.setImageBitmap(bitmap);
		return invisibleImageButton;
	}

	private View getInvisibleButton(String title) {
		Button invisibleButton = new Button(mContext);
		invisibleButton.setVisibility(View.INVISIBLE);
		invisibleButton
				.setBackgroundResource(android.R.drawable.btn_default_small);
		invisibleButton.setText(title);
		return invisibleButton;
	}


	/**
	 * Views are added left to right. The middle view gets weight 1 with MATCH_PARENT, so it
	 * absorbs all the remaining width. When the middle view is null, a blank View takes that slot,
	 * so the right controls are still pushed to the edge.
	 */
	private void setTitleLayout(LinearLayout layout, View leftView,
			View middleView, View rightView) {
		setTitleLayout(layout, leftView, middleView, rightView, null);
	}

	private void setTitleLayout(LinearLayout layout, View leftView,
			View middleView, View rightView, View extraViewOnRight) {

		if (leftView != null) {
			layout.addView(leftView);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);

		if (middleView != null) {
			layout.addView(middleView, params);
		} else {
			layout.addView(new View(mContext), params);
		}

		if (rightView != null) {
			layout.addView(rightView);
		}

		if (extraViewOnRight != null) {
			layout.addView(extraViewOnRight);
		}

	}

	// 15 touches within a second on the title bar open the hidden log menu
	private OnTouchListener logTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch more than 1000 ms after the window start begins a new window with the count
			// reset. Example: touches at 0 ms through 900 ms keep counting, while a touch at 1200
			// ms restarts the count at 1.
			long time = System.currentTimeMillis();

			if (time - mFirstTouchTime > 1000) {
				mFirstTouchTime = System.currentTimeMillis();
				mTouches = 0;
			}
			mTouches++;

			// Only the fifteenth touch consumes the event and builds the dialog. Every other touch
			// returns false.
			if (mTouches == 15) {

				mContext.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

				LinearLayout mainLayout = new LinearLayout(mContext);
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.setGravity(Gravity.CENTER);
				mainLayout.setPadding(10, 10, 10, 5);
				dialog = new Dialog(mContext);

				// Both choice buttons share logDialogOnClickListener, which tells them apart by
				// their text, so these labels must stay in step with its "About" check.
				String[] choices = { "About", "Upload Log" };
				for (String desc : choices) {
					Button button = new Button(mContext);
					button.setOnClickListener(logDialogOnClickListener);
					button.setTextAppearance(mContext,
							R.style.Theme_DialogButtons);
					button.setText(desc);
					mainLayout.addView(button);
				}

				Button cancelBtn = new Button(mContext);
				cancelBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				cancelBtn.setTextAppearance(mContext,
						R.style.Theme_DialogButtons);
				cancelBtn.setText("Cancel");
				mainLayout.addView(cancelBtn);

				// requestFeature has to be called before setContentView, or the window rejects it.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(mainLayout);
				dialog.getWindow().setLayout(getMaxButtonWidth(),
						LayoutParams.WRAP_CONTENT);

				showDialog(mContext, DIALOG_CHOICES, dialog);

				return true;
			}

			return false;
		}
	};

	/**
	 * The block gets the tap first. A back key release is simulated only when the block does not
	 * consume the tap and the style is "Back".
	 */
	private OnClickListener leftButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			boolean eventConsumed = block.handleEvent(mContext,
					"tapLeft", v);

			if (eventConsumed == false) {
				if ("Back"
						.equalsIgnoreCase(block.getLeftButtonStyle())) {
					KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_BACK);
					mContext.dispatchKeyEvent(keyEvent);
				}
			}
		}
	};

	private OnClickListener rightButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			block.handleEvent(mContext, "tapRight", v);
		}
	};

	/**
	 * Both arrows move the cursor, store it in the shared QueryResults, and then fire "tapRight"
	 * so the block reacts to the new position. The arrow enabled states are recomputed only when
	 * refreshView runs.
	 */
	private OnClickListener leftSegmentButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cursorIndex--;
			queryResults.setCursorIndex(cursorIndex);

			block.handleEvent(mContext, "tapRight", v);
		}
	};

	private OnClickListener rightSegmentButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cursorIndex++;
			queryResults.setCursorIndex(cursorIndex);

			block.handleEvent(mContext, "tapRight", v);
		}
	};
	
	
	/**
	 * The text is a single line that scrolls as a marquee, repeating without limit (-1). The view
	 * must be selected for the marquee to move. A FontSpec replaces the style resource entirely,
	 * and a FontSpec color of 0 is treated as unset, so white is used instead.
	 */
	private TextView setTextView(Context context, FontSpec fontSpec, String text, int style) {
		
		int color = Color.WHITE;
		
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setMarqueeRepeatLimit(-1);
		tv.setSelected(true);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 0, 0, 0);

		
		if (fontSpec != null) {
			tv.setTextSize(fontSpec.getPointSize());
			tv.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
			tv.setTextColor(fontSpec.getColor() != 0 ? fontSpec
					.getColor() : color);
		} 
		else {
			tv.setTextAppearance(context, style);
		}
		
		return tv;
	}

	private OnClickListener logDialogOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView button = (TextView) v;

			// "About" builds a message with the version, the build (plus " adhoc" when applicable)
			// and the device ID. Any other choice uploads the log on a new thread, so that work
			// stays off the UI thread.
			if (button.getText().equals("About")) {

				StringBuilder aboutMessage = new StringBuilder();
				aboutMessage.append("Version Name: ");
				AppResource appResource = AppResource.getInstance();
				aboutMessage.append(appResource.getAppVersion());
				aboutMessage.append("\nBuild: ");
				aboutMessage.append(appResource.getAppBuild());
				aboutMessage.append(AppResource.getInstance().isAdHocBuild() ? " adhoc"
						: "");
				aboutMessage.append("\nDevice Id: ");
				aboutMessage.append(AppResource.DEVICE_ID);

				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(aboutMessage.toString())
						.setNegativeButton("OK",
								new DialogInterface.OnClickListener() {

									// The OK button needs no action, because AlertDialog dismisses
									// itself when one of its buttons is pressed.
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();

				showDialog(mContext, DIALOG_ALERT, dialog);

			}

			else {

				new Thread() {
					@Override
					public void run() {
						LogMgr logMgr = new LogMgr();
						logMgr.uploadLogFile();
					}
				}.start();
			}

			// The local AlertDialog is scoped to the "About" branch, so this closes the choices
			// dialog held in the field, whichever button was pressed.
			dialog.cancel();

		}
	};

}
