/*
 * Wraps a plain EditText in a FrameLayout drawn with the block's background; the field gets no
 * font, input type, length limit or listeners here, and refreshView leaves it untouched, so the
 * view does not change after it is built.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TextInputKeypadBlock;

public class TextInputKeypadController extends BlockViewController {

    private TextInputKeypadBlock mBlock;
    private String EVENT_LAUNCH_PLAY = "launchPlay";
    private EditText textBox;
	
	public TextInputKeypadController(Block block) {
		super(block);
		mBlock = (TextInputKeypadBlock) block;
	}
	
	@Override
    public View getViewLayout(final AppViewControllerActivity context) {
		textBox = new EditText(context);
        FrameLayout layout = new FrameLayout(context);
        setLayoutBackground(context, layout, mBlock);
        layout.addView(textBox);
		return layout;
	}
	

	@Override
	public void refreshView() {

	}

}
