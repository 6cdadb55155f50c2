/*
 * Builds a pick-one menu from an ActionSheetBlock's settings, shown either as a list popup
 * anchored to a view or as a modal dialog of stacked buttons. Both paths use each setting's
 * caption as the row or button text. On a tap, both call that setting's handleEvent with "tap" and
 * then close the menu. An optional Cancel entry after the settings only closes the menu. The popup
 * path hands showing and dismissal to the hosting activity, while the dialog path keeps the Dialog
 * in a field so its click listeners can cancel it.
 */
package com.ixmeto.android.americantop40.controllers.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.Settings;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.models.blocks.ActionSheetBlock;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.models.other.settings.ActionSheetSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetController {

	private static final int DIALOG_ACTION_SHEET = 300;
	
	/**
	 * Replaced on each showActionSheet call; the button listeners cancel whichever dialog is
	 * stored here.
	 */
	private Dialog dialog;

	private ActionSheetBlock block;
	
	public ActionSheetController(ActionSheetBlock block) {
		this.block = block;
	}
	
	public void showActionSheetAnchor(final Activity context, View anchor) {
		ListView listView = null;
		List<String> list = null;
		
		// The list is created lazily, so with no settings it stays null, no ListView is built and
		// a null view is passed on to showPopup.
		for (Setting setting : block.getSettings()) {
			if (list == null) {
				list = new ArrayList<String>();
			}
			list.add(((ActionSheetSetting) setting).getCaption());
		}
		
		if (list != null) {
			if (block.hasCancelButton()) {
				list.add("Cancel");
			}
			
			listView = new ListView(context);
            listView.setLayoutParams(new LayoutParams(AppResource.getInstance().getScaledDimension(200), LayoutParams.WRAP_CONTENT));
            if (AppResource.getInstance().getApp().getDeviceClass() == App.DEVICE_CLASS.GTV) {
            	listView.setAdapter(new ArrayGTVAdapter(context, R.layout.popup_list_item_medium, list));
            } else {
            	listView.setAdapter(new ArrayAdapter<String>(context, R.layout.popup_list_item_medium, list));
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					List<Setting> settings = block.getSettings();
					// Row positions match setting indices, so an appended Cancel row sits at the
					// settings count and only dismisses; for example three settings give rows 0 to
					// 3, and a tap on row 3 handles nothing.
					if (!block.hasCancelButton() || position < settings.size()) {
						settings.get(position).handleEvent(context, "tap", v);
					}
					if (context instanceof AppViewControllerActivity) {
						((AppViewControllerActivity) context).dismissPopup();
					} else {
						((Settings) context).dismissPopup();
					}
				}
			});
		}

		
		if (context instanceof AppViewControllerActivity) {
			((AppViewControllerActivity) context).showPopup(anchor, listView, true);
		} else {
			((Settings) context).showPopup(anchor, listView, true);
		}
	}
	
	public void showActionSheet(final Activity context) {
		dialog = new Dialog(context);
		// The back key cannot close the dialog unless a Cancel button is added below, which turns
		// this to true.
		dialog.setCancelable(false);

		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setGravity(Gravity.CENTER);

		int padding = AppResource.getInstance().getScaledDimension(10);
		int padding2 = AppResource.getInstance().getScaledDimension(5);
		
		// Window features have to be requested before setContentView, which runs further down.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		buttonContainer.setPadding(padding, padding, padding, padding2);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
		
		int id = 0;

		for (Setting setting : block.getSettings()) {
			Button button = new Button(context);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each button's id is its index in the settings, assigned below, so the id
					// picks the setting to handle.
					if (v.getId() != -1 && v.getId() < block.getSettings().size()) {
						block.getSettings().get(v.getId()).handleEvent(context, "tap", v);
						dialog.cancel();
					}
				}
			});
			button.setTextAppearance(context, android.R.style.Theme_Dialog);
			button.setTextSize(Util.getScaledFontSize(18));
			button.setText(((ActionSheetSetting) setting).getCaption());
			// Ids run 0, 1, 2 in settings order, matching the lookup in the click listener.
			button.setId(id);
			id++;
			buttonContainer.addView(button, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}		

		if (block.hasCancelButton()) {
			dialog.setCancelable(true);
			
			Button button = new Button(context);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});
			button.setTextAppearance(context, android.R.style.Theme_Dialog);
			button.setTextSize(Util.getScaledFontSize(18));
			button.setText("Cancel");
			buttonContainer.addView(button, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		}
      
		// Width comes from BlockViewController.getMaxButtonWidth, while the height wraps the
		// buttons.
		dialog.setContentView(buttonContainer, new ViewGroup.LayoutParams(BlockViewController.getMaxButtonWidth(), LayoutParams.WRAP_CONTENT));
		
		Util.showDialog(context, DIALOG_ACTION_SHEET, dialog);
	}
	
	/**
	 * Rescales each row's text size, height and left padding for the GTV device class.
	 */
	protected class ArrayGTVAdapter extends ArrayAdapter<String> {

	      public ArrayGTVAdapter(Context context, int textViewResourceId,
	                      List<String> objects) {
	              super(context, textViewResourceId, objects);
	      }

	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	              TextView text  = (TextView) super.getView(position, convertView, parent);
	              // The tag marks a row that is already rescaled, so a recycled view passed back
	              // as convertView is not scaled a second time.
	              if (text.getTag() == null) {
	            	float density = AppResource.getInstance().getResources().getDisplayMetrics().density;
	            	int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	            	text.measure(unspecified, unspecified);
	            	// Measured with no constraints, so this is the row's natural height before
	            	// rescaling.
	            	int rowHeight = text.getMeasuredHeight();
		        	// Pixel sizes are turned back into density-independent units before scaling;
		        	// for example, a 36 px text at density 2 becomes 18, which is passed to
		        	// Util.getScaledFontSize.
		        	text.setTextSize(Util.getScaledFontSize((int) (text.getTextSize() / density)));
		        	text.setHeight(Util.getScaledFontSize((int) (rowHeight / density)));
		        	text.setPadding(Util.getScaledFontSize((int) (text.getPaddingLeft() / density)), 0, 0, 0);
		        	text.setTag(true);
	              }
	              return text;
	      }
	}
	
	
}
