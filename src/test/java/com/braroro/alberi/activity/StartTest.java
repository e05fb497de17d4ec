package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberiplus.R;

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
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(splash.isFinishing());
		assertNull("Title waits for the splash", shadowOf(splash).getNextStartedActivity());

		Intent next = afterSplash(splash);
		assertEquals(Title.class.getName(), next.getComponent().getClassName());
		Title title = open(next);
		assertEquals(context.getString(R.string.tvTitle), text(title, R.id.tvTitle));
	}

	@Test
	public void theAppCountsTheBundledLevelsOfEachSize()
	{
		((AlberiApp) context).onCreate(); // as at the start of a process
		for (int size = 4; size <= 11; size++)
		{
			assertEquals(2, CommonDataHolder.getLevelsNumber(context, size, false));
			assertEquals(1, CommonDataHolder.getLevelsNumber(context, size, true));
		}
	}

	@Test
	public void titleMenuOpensEachScreen()
	{
		Title title = Robolectric.buildActivity(Title.class).setup().get();
		title.findViewById(R.id.btLevSel).performClick();
		Intent sizes = started(title);
		assertEquals(PreLevelSelect.class.getName(), sizes.getComponent().getClassName());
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
