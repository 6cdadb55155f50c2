package com.ixmeto.android.americantop40;

import static com.ixmeto.android.americantop40.BlockTextImageTest.awaitColour;
import static com.ixmeto.android.americantop40.BlockTextImageTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmeto.android.americantop40.managers.DictMgr;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BlockListTest extends AppTestBase {

	@Before
	public void forgetSplash() {
		DictMgr.getInstance().removeDictValueForKey("_splashScreenStarted");
	}

	/** The texts of the list's shown rows. */
	static List<String> rows(View list) {
		List<String> texts = new ArrayList<String>();
		for (TextView t : find(list, TextView.class)) {
			texts.add(t.getText().toString());
		}
		return texts;
	}

	static String tapped() {
		return DictMgr.getInstance().getDictValueForKey("b1Tap");
	}

	/** Taps the item at position as a finger would, after a layout pass. */
	static void tap(AbsListView list, int position) throws InterruptedException {
		idleFor(100);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idleFor(300);
	}

	@Test
	public void listGridAndFavouritesShowDataAndAnswerTaps() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "2303");

		ListView textList = (ListView) a.findViewById(5320);
		assertEquals("[Photos: 3, Songs: 3]", rows(textList).toString());
		tap(textList, 1);
		assertEquals("row songs", tapped());

		// Grid cells show the feed's images and captions; a tap moves the feed's cursor, then runs
		// the block's tap: it saves the row as a favourite, which the favourites list then shows.
		View favourites = a.findViewById(5322);
		assertEquals("[No favourites yet]", rows(favourites).toString());
		AbsListView grid = find(a.findViewById(5321), AbsListView.class).get(0);
		idleFor(100);
		assertEquals("[Red Square, Green Field, Blue Sea]", rows(grid).toString());
		awaitColour(grid.getChildAt(2), Color.BLUE);
		tap(grid, 1);
		assertEquals("thumb Green Field", tapped());
		tap(grid, 2);
		ListView faveList = find(favourites, ListView.class).get(0);
		idleFor(100);
		assertEquals("[Fave Green Field, Fave Blue Sea]", rows(faveList).toString());

		tap(faveList, 1);
		assertEquals("fave p3", tapped());
		faveList.getOnItemLongClickListener().onItemLongClick(faveList, faveList.getChildAt(0), 0, 0);
		idleFor(300);
		assertEquals("deleted", tapped());
		assertEquals("[Fave Blue Sea]", rows(faveList).toString());
	}
}
