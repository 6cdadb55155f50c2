/*
 * Builds a single-line text field for a text input block and stores what the user types in DictMgr
 * under the block's result key. getViewLayout creates the EditText, styles it from the block's
 * font and background images, and wires key, editor-action, focus and optional text-change
 * listeners. refreshView must run after it, since it uses the field, and copies the block's text
 * into it. Enter, D-pad center and the IME Done action all go to handleEvent, which saves
 * non-empty text and fires "done", or shows an alert when the field is empty.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TextInputBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.Util;

public class TextInputController extends BlockViewController {

	/**
	 * Dialog identifier passed to showDialog for the empty-input alert raised by handleEvent.
	 */
	private static final int DIALOG_ALERT = 500;
    protected TextInputBlock mBlock;
    protected EditText textBox;

	public TextInputController(Block block) {
		super(block);
        mBlock = (TextInputBlock) block;
	}
	
	@Override
	public Class getBlockClass() {
		return TextInputBlock.class;
	}

    @SuppressWarnings("deprecation")
        @Override
        public View getViewLayout(final AppViewControllerActivity context) {
            mContext = context;
            textBox = new EditText(context);
            textBox.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
            textBox.setSingleLine();
            // The field's height is pinned to one line of text: the measured height of the block's
            // font, or a default height when the block has no font spec.
            int textHeight;
            FontSpec fontSpec = mBlock.getFontSpec();
            if (fontSpec != null) {
                textBox.setTextSize(fontSpec.getPointSize());
                textBox.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
                // A font color of 0 is treated as unset and falls back to black.
                textBox.setTextColor(fontSpec.getColor() == 0 ? Color.BLACK : fontSpec.getColor());
                textHeight = Util.calculateFontHeight(textBox);
            } else {
                textHeight = getDefaultTextBoxTextHeight();
            }
            textBox.getLayoutParams().height = textHeight;
            textBox.setMaxHeight(textHeight);

            String promptBkgrdImg = mBlock.getPromptBackgroundImage();
            if (promptBkgrdImg != null) {
                String promptBkgrdImgSelected = mBlock.getPromptBackgroundImageSelected();
                StateListDrawable stateDrawable;

                // With only a normal image, the state list is built from that one image; otherwise
                // the selected image is supplied for both of the last two states.
                if (promptBkgrdImgSelected == null) {
                    stateDrawable = AppImage.getStateListDrawable(
                            context,
                            AppImage.getImageWithPath(promptBkgrdImg),
                            promptBkgrdImg);
                } else {
                    stateDrawable = AppImage.getStateListDrawable(context,
                            new BitmapDrawable(AppImage.getImageWithPath(promptBkgrdImg)),
                            new BitmapDrawable(AppImage.getImageWithPath(promptBkgrdImgSelected)),
                            new BitmapDrawable(AppImage.getImageWithPath(promptBkgrdImgSelected)));
                }
                textBox.setBackgroundDrawable(stateDrawable);
            }

            textBox.setHint(mBlock.getPlaceHolder());
        if (mBlock.hasNumericKeyboard()) {
				textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // This runs after the numeric check, so a block that is both numeric and a password field
        // ends up with the password input type.
        if (mBlock.isPasswordField()) {
            textBox.setTransformationMethod(new PasswordTransformationMethod());
            textBox.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        // A LengthFilter caps typed and pasted input, e.g. a maximum of 10 stops the field at 10
        // characters; zero or a negative value leaves it unlimited. setFilters replaces the filter
        // array rather than adding to it.
        final int maxLength = ((TextInputBlock) block).getMaximumLength();
        if (maxLength > 0) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            textBox.setFilters(filterArray);
    	}
			
        textBox.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View textBox, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one press calls handleEvent once;
                // returning its result leaves the key unconsumed when the field is empty.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
                    return handleEvent((TextView)textBox);
                } else {
                    return false;
                }
            }
        });

        textBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View textBox, boolean hasFocus) {
                // Losing focus saves the current text, so it is kept even when the user never
                // pressed Done.
                if (!hasFocus) {
                    Util.dismissKeyboard(textBox);
                    DictMgr.getInstance().setDictValue(mBlock.getResultKey(), ((TextView) textBox).getText().toString());
                } else {
                    Util.showKeyboard(textBox);
                }
            }
        });

        textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textBox, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return handleEvent(textBox);
                } else {
                    return false;
                }
            }
        });

		// The watcher is attached only when per-edit updates are needed; it then saves the text
		// and/or fires "change" on every edit, including edits made by setText in refreshView.
		if (mBlock.handlesEvent("change") || mBlock.saveOnChange()) {
			textBox.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					if (mBlock.saveOnChange()) {
						DictMgr.getInstance().setDictValue(mBlock.getResultKey(), textBox.getText().toString());
					}
					if (mBlock.handlesEvent("change")) {
						block.handleEvent(mContext, "change", textBox);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
		
				}
				
			});
			
		}

		// A non-empty prompt replaces the placeholder set as the hint above.
		if (mBlock.getPrompt().length() > 0) {
			textBox.setHint(mBlock.getPrompt());
		}

        FrameLayout layout = new FrameLayout(context);
        setLayoutBackground(context, layout, mBlock);
        // add to container to catch focus on start when keyboard is not shown
        if (!mBlock.showsKeyboard()) {
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
        }
		layout.addView(textBox);
        return layout;
	}
	

	@Override
	public void refreshView() {	
		// Requesting focus triggers the focus listener, which shows the keyboard.
		if (mBlock.showsKeyboard()) {
            textBox.requestFocus();
            textBox.requestFocusFromTouch();
        }

		String text = mBlock.getText();
		Editable editable = textBox.getText();

		String curText = "";
		if (editable == null) {
			curText = "";
		} else {
			curText = editable.toString();
		}
		// Text is written only when it differs, which avoids firing the text watcher and moving
		// the cursor on every refresh; the cursor then goes to the end, e.g. "abc" puts it at
		// position 3.
		if (!curText.equals(text)) {
			textBox.setText(text);
			if (text.length() > 0) {
				textBox.setSelection(text.length());
			}
		}
	}
	
	/**
	 * Returns true only for non-empty text, after saving it under the result key, firing the
	 * block's "done" event and hiding the keyboard; empty text shows an OK alert that also hides
	 * the keyboard, and returns false so the key or action is not consumed.
	 */
	private boolean handleEvent(TextView textBox) {

		if (textBox.getText().length() > 0) {

				DictMgr.getInstance().setDictValue(mBlock.getResultKey(), textBox.getText().toString());
                mBlock.handleEvent(mContext, "done", textBox);
				
                Util.dismissKeyboard(textBox);
	

				return true;
		} else {
			AlertDialog alert =  new AlertDialog.Builder(mContext).
                    setMessage("Please input some text.").
                    setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Util.dismissKeyboard(textBox);
                        }
                    }).create();

            showDialog(mContext, DIALOG_ALERT, alert);

            return false;
		}
	}
	
}
