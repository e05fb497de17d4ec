/*
 * Follows the launch from the splash to Title and checks where each title button leads. It also
 * checks that the bundled levels of every size form valid puzzles. The splash consumes the back
 * and search keys and starts nothing until afterSplash moves it on. The level check reruns the
 * application's onCreate and then reads levels through CommonDataHolder.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.utility.Level;
import com.braroro.alberiplus.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, and the title menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase
{
	@Test
	public void launcherShowsTheSplashThenOpensTitle() throws Exception
	{
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Start splash = open(launcher);
		assertNotNull(splash.findViewById(R.id.imgViewLogo));
		// Both keys return true, so they are consumed and the splash neither finishes nor moves
		// on.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(splash.isFinishing());
		assertNull("Title waits for the splash", shadowOf(splash).getNextStartedActivity());

		Intent next = afterSplash(splash);
		assertEquals(Title.class.getName(), next.getComponent().getClassName());
		Title title = open(next);
		// The splash is declared with noHistory, which is checked through its ActivityInfo flags.
		assertTrue("the splash leaves the back stack", (context.getPackageManager().getActivityInfo(splash.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
		assertEquals(context.getString(R.string.tvTitle), text(title, R.id.tvTitle));
		assertEquals(context.getString(R.string.btLevSel), text(title, R.id.btLevSel));
		assertEquals(context.getString(R.string.btCustomLv), text(title, R.id.btCustomLv));
		assertEquals(context.getString(R.string.btTutorial), text(title, R.id.btTitleTutorial));
		assertEquals(context.getString(R.string.btOptions), text(title, R.id.btOptions));
		// Nothing is stored, so this is a first run and Title shows the welcome dialog.
		assertEquals("a first run is welcomed", context.getString(R.string.diaWelcTit), shadowOf(dialog()).getTitle());
	}

	@Test
	public void bundledLevelsAreCountedLoadedAndKeepTheRules()
	{
		((AlberiApp) context).onCreate(); // as at the start of a process
		// Each size from 4 to 11 has two normal levels and one bonus level. Normal indexes 0 and 1
		// and bonus index 0 are each checked.
		for (int size = 4; size <= 11; size++)
		{
			assertEquals(2, CommonDataHolder.getLevelsNumber(context, size, false));
			assertEquals(1, CommonDataHolder.getLevelsNumber(context, size, true));
			for (Level level : new Level[] { CommonDataHolder.getLevel(context, 0, size, false), CommonDataHolder.getLevel(context, 1, size, false),
					CommonDataHolder.getLevel(context, 0, size, true) })
			{
				assertEquals(size, level.getLevelSize());
				keepsTheRules(level.getField(), level.getTreeNumber());
			}
		}
	}

	/** Trees per row, column and region, one region a row, no two trees touching. */
	private static void keepsTheRules(char[][] field, int trees)
	{
		// A lowercase letter is a plain cell of a region and the uppercase letter is a tree in
		// that region, so toLowerCase gives the region of either.
		int n = field.length;
		int[] rows = new int[n], columns = new int[n];
		Map<Character, Integer> regions = new HashMap<Character, Integer>();
		for (int r = 0; r < n; r++)
			for (int c = 0; c < n; c++)
			{
				char cell = field[r][c];
				Character region = Character.toLowerCase(cell);
				// Each region is entered with count 0 the first time it is seen. A region with no
				// tree still counts toward the n regions and then fails the per-region count.
				regions.put(region, regions.containsKey(region) ? regions.get(region) : 0);
				if (!Character.isUpperCase(cell))
					continue;
				rows[r]++;
				columns[c]++;
				regions.put(region, regions.get(region) + 1);
				// Checks all eight neighbours, diagonals included, but only those inside the grid.
				for (int dr = -1; dr <= 1; dr++)
					for (int dc = -1; dc <= 1; dc++)
						if ((dr != 0 || dc != 0) && r + dr >= 0 && r + dr < n && c + dc >= 0 && c + dc < n)
							assertFalse("touching trees", Character.isUpperCase(field[r + dr][c + dc]));
			}
		for (int i = 0; i < n; i++)
		{
			assertEquals(trees, rows[i]);
			assertEquals(trees, columns[i]);
		}
		// There must be exactly n distinct regions, each with as many trees as every row and
		// column. For example, a 5 by 5 field with 1 tree each needs 5 regions of 1 tree.
		assertEquals(n, regions.size());
		for (int count : regions.values())
			assertEquals(trees, count);
	}

	@Test
	public void titleMenuOpensEachScreen()
	{
		// Each click records a started intent, and started reads them back in order.
		Title title = Robolectric.buildActivity(Title.class).setup().get();
		title.findViewById(R.id.btLevSel).performClick();
		Intent sizes = started(title);
		assertEquals(PreLevelSelect.class.getName(), sizes.getComponent().getClassName());
		// Level select and custom levels both open PreLevelSelect; only the import extra tells
		// them apart.
		assertFalse(sizes.getBooleanExtra(context.getPackageName() + ".import", false));

		title.findViewById(R.id.btCustomLv).performClick();
		Intent custom = started(title);
		assertEquals(PreLevelSelect.class.getName(), custom.getComponent().getClassName());
		assertTrue(custom.getBooleanExtra(context.getPackageName() + ".import", false));

		title.findViewById(R.id.btTitleTutorial).performClick();
		assertEquals(Tutorial.class.getName(), started(title).getComponent().getClassName());
		title.findViewById(R.id.btOptions).performClick();
		assertEquals(Options.class.getName(), started(title).getComponent().getClassName());
	}
}
