/*
 * Builds a vertical panel with a black background holding two single-line text boxes, one for an
 * item's name and one for its category. Callers read and set their text through paired getters and
 * setters, or take the EditText widgets directly. One helper builds both boxes, so they share the
 * Done action and height cap.
 */
package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;

public class ToDoItemEditView extends LinearLayout{

	private EditText nameField;
	private EditText tagField;

	public ToDoItemEditView(Context context) {
		super(context);
		this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(5,5,5,5); 
		this.setBackgroundColor(0xff000000);

		// The order of the addView calls sets the on-screen order, with the name box above the
		// category box.
		nameField = getEditText(context, "Item");
		this.addView(nameField);

		tagField = getEditText(context, "Category");
		this.addView(tagField);
	}

	public String getItemName(){
		return nameField.getText().toString();
	}

	public void setItemName(String name){
		nameField.setText(name);
	}

	public String getItemTag(){
		return tagField.getText().toString();
	}

	public void setItemTag(String tag){
		tagField.setText(tag);
	}

	public EditText getItemNameEditText(){
		return nameField;
	}

	public EditText getItemTagEditText(){
		return tagField;
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles rather than shows the soft keyboard, so calling it while the keyboard is
		// open hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
	}

	private EditText getEditText(Context context, String hintText){
		EditText et = new EditText(context);
		et.setHint(hintText);
		et.setSingleLine();
		et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Caps each box's height at the block controller's default text height.
		et.setMaxHeight(BlockViewController.getDefaultTextBoxTextHeight());
		return et;
	}
}
