/*
 * Shows a modal dialog built from a DialogBlock, with an optional title, an optional prompt line
 * and a horizontal row of buttons, one per setting. A tap on a button runs that setting's
 * handleEvent with "tap" and then closes the dialog. Whether the back key can dismiss the dialog
 * follows the block's userCanCancel flag. The dialog is kept in a field so the button listeners
 * can cancel it.
 */
package com.ixmeto.android.americantop40.controllers.other;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.models.blocks.DialogBlock;
import com.ixmeto.android.americantop40.models.other.settings.DialogSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Util;

public class DialogController {

	private static final int DIALOG_ACTION_SHEET = 300;
	
	private Dialog dialog;

	private DialogBlock block;
		
	public DialogController(DialogBlock block) {
		this.block = block;
	}
	
	
	public void showDialog(final Activity context) {
		dialog = new Dialog(context);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Dialogs can be cancelled by default, so only the false case needs setting.
		if (!block.userCanCancel()) {
			dialog.setCancelable(false);
		}
		
		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setGravity(Gravity.CENTER);

		int padding = AppResource.getInstance().getScaledDimension(10);
		int padding2 = AppResource.getInstance().getScaledDimension(5);
		
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		container.setPadding(padding, padding, padding, padding2);


		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

		// With no title, the title bar is removed instead; that request has to come before
		// setContentView.
		if (!TextUtils.isEmpty(block.getTitle())) {
			dialog.setTitle(block.getTitle());
		} else {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		if (!TextUtils.isEmpty(block.getPrompt())) {
			TextView promptTextView = new TextView(context);
			promptTextView.setGravity(Gravity.CENTER);
			promptTextView.setTextAppearance(context, R.style.Theme_ActionSheetTextAppearance);
			promptTextView.setText(block.getPrompt());
			promptTextView.setPadding(0, 0, 0, 10);
			container.addView(promptTextView);
		}
		
		// The button row sits under the prompt, or alone when the prompt is empty.
		container.addView(buttonContainer);
		
		int id = 0;
		
		for (Setting setting : block.getSettings()) {
			Button button = new Button(context);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button id, assigned in order below, is the index into the settings list.
					if (v.getId() != -1 && v.getId() < block.getSettings().size()) {
						block.getSettings().get(v.getId()).handleEvent((AppViewControllerActivity) context, "tap", v);
						dialog.cancel();
					}
				}
			});
			button.setTextAppearance(context, R.style.Theme_DialogButtons);
			button.setText(((DialogSetting) setting).getCaption());
			button.setId(id);
			id++;
			// Width 0 with weight 1 gives every button an equal share of the row; three buttons
			// each get a third.
			buttonContainer.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}		
      
		dialog.setContentView(container);
		
		Util.showDialog(context, DIALOG_ACTION_SHEET, dialog);
	}
}
