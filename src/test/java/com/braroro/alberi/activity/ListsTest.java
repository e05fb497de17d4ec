/*
 * Drives the size list and the level list under Robolectric and checks the rows their adapters
 * build. Each row comes from calling the adapter's getView directly, so every check works on a
 * freshly built row. The tests first seed the preference files with setInt, because row counts,
 * counters, best times and bonus unlocking all come from stored wins, records and unlock flags.
 * They then follow clicks through to the intent that the next activity would be started with.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.view.ListGrid;
import com.braroro.alberiplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The size list and the level list. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestCase
{
	/**
	 * Passes no view to recycle, so the adapter builds and fills a new row on each call.
	 * OptionsTest also uses this helper.
	 */
	static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Builds LevelSelect through create, start and resume for one grid size. The extra name is
	 * written out in full, so it must equal the package name plus .LevelSize that the size list
	 * test builds.
	 */
	static LevelSelect levelList(int size)
	{
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LevelSelect.class);
		in.putExtra("com.braroro.alberiplus.LevelSize", size);
		return Robolectric.buildActivity(LevelSelect.class, in).setup().get();
	}

	/**
	 * Throws if the row has no view with that id, so a wrong id fails the test instead of reading
	 * as hidden.
	 */
	static boolean shown(View row, int id)
	{
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void sizeListHasARowPerSizeWithItsGridAndCounts()
	{
		// One stored win for size 6 makes that row's counter read 1 while every other size reads
		// 0. Every size shows a maximum of 2, the number of bundled levels per size.
		setInt(context, R.string.victory, "total6", 1);
		Title title = Robolectric.buildActivity(Title.class).setup().get();
		title.findViewById(R.id.btLevSel).performClick();
		PreLevelSelect sizes = open(started(title));
		ListView list = sizes.getListView();
		assertEquals(8, list.getAdapter().getCount());
		// Sizes 4 to 11 sit at positions 0 to 7, so the position is the size minus 4.
		for (int size = 4; size <= 11; size++)
		{
			View row = row(list, size - 4);
			assertEquals(size + "x" + size, text(row, R.id.txtPreSize));
			assertEquals(size == 6 ? "1" : "0", text(row, R.id.txtPreCompMin));
			assertEquals("2", text(row, R.id.txtPreCompMax));
			assertEquals(size, ((ListGrid) ((ViewGroup) row).getChildAt(0)).getGridSize());
		}
		// Position 3 is size 7 (3 + 4), which is the size the started LevelSelect intent must
		// carry.
		list.performItemClick(row(list, 3), 3, 3);
		Intent levels = shadowOf(sizes).getNextStartedActivityForResult().intent;
		assertEquals(LevelSelect.class.getName(), levels.getComponent().getClassName());
		assertEquals(7, levels.getIntExtra(context.getPackageName() + ".LevelSize", 0));
	}

	@Test
	public void aGridKeepsTheChosenPaddingWhenMeasured()
	{
		// The exact 400 pixels, less padding 4 on each side, leave 392, and 392 split over 4 cells
		// gives the expected 98. Measuring must keep the padding that was set.
		ListGrid grid = new ListGrid(context, 4, CommonDataHolder.getLevel(context, 0, 4, false).getField(), 0);
		grid.setGridPadding(4);
		int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		grid.measure(exactly, exactly);
		assertEquals(4, grid.getGridPadding());
		assertEquals(98, grid.getCellDimension());
	}

	@Test
	public void levelListShowsStarsTreesNewMarkAndTimes()
	{
		// Size 11, index 0 is stored under level1100, so the first row gets a best time of 77 and
		// the second row has none.
		setInt(context, R.string.records, "level1100", 77);
		LevelSelect levels = levelList(11);
		ListView list = levels.getListView();
		// With no wins stored for size 11, only the two normal levels are listed.
		assertEquals(2, list.getAdapter().getCount());

		View first = row(list, 0); // diff 5, one tree, time 77
		assertEquals("1100", text(first, R.id.txtLevelName));
		assertEquals("77", text(first, R.id.txtTime));
		// A difficulty of 5 shows all five star views.
		for (int star : new int[] { R.id.imgDiff1, R.id.imgDiff2, R.id.imgDiff3, R.id.imgDiff4, R.id.imgDiff5 })
			assertTrue(shown(first, star));
		assertTrue(shown(first, R.id.imgTree1));
		assertFalse(shown(first, R.id.imgTree2));
		assertFalse(shown(first, R.id.txtNew));

		View second = row(list, 1); // diff 6, two trees, no time
		assertEquals("--", text(second, R.id.txtTime));
		assertTrue(shown(second, R.id.imgTree2));
		// A difficulty of 6 shows only the first star slot. assertSame checks it holds the very
		// bitmap that CommonDataHolder.getInsane returns.
		assertTrue(shown(second, R.id.imgDiff1));
		assertFalse(shown(second, R.id.imgDiff2));
		assertSame(CommonDataHolder.getInsane(levels), ((BitmapDrawable) ((ImageView) second.findViewById(R.id.imgDiff1)).getDrawable()).getBitmap());

		// Index 1 of size 10 (level 1001) carries the new mark and index 0 does not. Each call
		// opens a separate LevelSelect.
		View fresh = row(levelList(10).getListView(), 1); // level 1001 is new
		assertTrue(shown(fresh, R.id.txtNew));
		assertEquals("!", text(fresh, R.id.txtNew));
		assertFalse(shown(row(levelList(10).getListView(), 0), R.id.txtNew));
	}

	@Test
	public void longPressAndConfirmClearABestTime()
	{
		// Stores a best time of 42 for size 4, index 1, which the second row must show before the
		// delete.
		setInt(context, R.string.records, "level401", 42);
		LevelSelect levels = levelList(4);
		ListView list = levels.getListView();
		assertEquals("42", text(row(list, 1), R.id.txtTime));
		// The long press only asks for confirmation; the record is removed when the dialog's
		// positive button is pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		AlertDialog d = dialog();
		assertEquals(context.getString(R.string.diaDelCon), message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		// After confirming, the stored record reads 0, and the row rebuilt by the same adapter
		// shows the dash without reopening the activity.
		assertEquals(0, getInt(context, R.string.records, "level401"));
		assertEquals("--", text(row(list, 1), R.id.txtTime));
	}

	@Test
	public void winningEveryLevelOfASizeUnlocksItsBonus()
	{
		// With one of the two size-5 levels won, no bonus row appears and the unlock flag is still
		// absent, which reads as -1.
		setInt(context, R.string.victory, "total5", 1);
		assertEquals(2, levelList(5).getListView().getAdapter().getCount());
		assertEquals(-1, getInt(context, R.string.unlocked, "500"));

		// Winning both levels makes opening the list set the unlock flag to 1 and adds a third,
		// bonus row.
		setInt(context, R.string.victory, "total5", 2);
		LevelSelect levels = levelList(5);
		ListView list = levels.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(1, getInt(context, R.string.unlocked, "500"));
		View bonus = row(list, 2);
		assertTrue(shown(bonus, R.id.imgBonus));
		assertFalse(shown(row(list, 0), R.id.imgBonus));
		// Clicking the bonus row starts play with the bonus flag set and size 5.
		list.performItemClick(bonus, 2, 2);
		Intent play = shadowOf(levels).getNextStartedActivityForResult().intent;
		assertTrue(play.getBooleanExtra(context.getPackageName() + ".bonus", false));
		assertEquals(5, play.getIntExtra(context.getPackageName() + ".size", 0));

		// once unlocked it stays in the list
		assertEquals(3, levelList(5).getListView().getAdapter().getCount());
	}
}
