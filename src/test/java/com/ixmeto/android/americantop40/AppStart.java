package com.ixmeto.android.americantop40;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.ESView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start: runs the app in its host (Robolectric) as the launcher would, with the local server for what is remote,
 * up to the first view; prints the view and each block's type and text, and writes target/screen.png.
 * Run with: mvn test -Dtest=AppStart (not part of the test suite).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestBase {
	@Test
	public void start() throws Exception {
		AppViewControllerActivity activity = launchHome();
		ESView view = activity.getCurrentESView();
		System.out.println("VIEW " + view.getViewID() + " \"" + view.getName() + "\"");
		Field layout = field(BlockViewController.class, "mLayout");
		for (String anchor : new String[] { "top", "middle", "bottom" }) {
			if (view.getSegmentByAnchor(anchor) == null) {
				continue;
			}
			for (Block block : view.getSegmentByAnchor(anchor).getBlocks()) {
				BlockViewController controller = activity.getControllerForBlock(block.getBlockID());
				View v = controller == null ? null : (View) layout.get(controller);
				StringBuilder text = new StringBuilder();
				if (v != null) {
					collectText(v, text);
				}
				System.out.println("  " + anchor + " block " + block.getBlockID() + " " + block.getType() + ": "
						+ text.toString().trim().replace('\n', '|'));
			}
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREEN " + png.getAbsolutePath());
	}
}
