/*
 * Exercises the Options screen and Credits. Each option button opens a dialog whose positive
 * button writes to the settings, records or imported-records preference files. The tests then open
 * lists or a play screen to see the effect. Toggles are checked both ways: a second press of the
 * same button shows the second text and stores 0 again. Rows and play screens are built with
 * helpers from ListsTest and FieldTest, and Grid's private borders field is read by reflection.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberi.view.Grid;
import com.braroro.alberi.view.ListGrid;
import com.braroro.alberiplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Options and credits. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends AppTestCase
{
	/**
	 * Builds the activity through create, start and resume, so the button listeners are in place.
	 */
	private Options options()
	{
		return Robolectric.buildActivity(Options.class).setup().get();
	}

	/**
	 * Runs pending main-looper work after the click so the dialog is showing before it is fetched.
	 */
	private AlertDialog click(Options o, int button)
	{
		o.findViewById(button).performClick();
		idle();
		return dialog();
	}

	/**
	 * Reads the private field by reflection; the test expects it to match the stored borders
	 * setting.
	 */
	private static int borders(Grid g)
	{
		return (Integer) read(g, Grid.class, "borders");
	}

	@Test
	public void rulesAndChangeLogShowTheirTexts()
	{
		Options o = options();
		assertEquals(context.getString(R.string.rulDiaCont), message(click(o, R.id.btShowRules)));
		assertEquals(context.getString(R.string.changeLogPlus), message(click(o, R.id.btChangeLog)));
	}

	@Test
	public void lowProfileSwitchesTheListsToShortRows()
	{
		Options o = options();
		// Confirming the first dialog sets lowProfile to 1, and lists built afterwards follow it.
		AlertDialog d = click(o, R.id.btLowProfile);
		assertEquals(context.getString(R.string.proDiaCont1), message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, getInt(context, R.string.settings, "lowProfile"));

		// In low profile the size row has no ListGrid first child and its counter reads 0/. Level
		// rows show a bare name, such as 400 for size 4, index 0.
		View size = ListsTest.row(Robolectric.buildActivity(PreLevelSelect.class).setup().get().getListView(), 0);
		assertFalse(((ViewGroup) size).getChildAt(0) instanceof ListGrid);
		assertEquals("0/", text(size, R.id.txtPreCompMin));
		View level = ListsTest.row(ListsTest.levelList(4).getListView(), 0);
		assertFalse(((ViewGroup) level).getChildAt(0) instanceof ListGrid);
		assertEquals("400", text(level, R.id.txtLevelName));

		// The same button now shows the second text, and confirming stores 0 again.
		d = click(o, R.id.btLowProfile);
		assertEquals(context.getString(R.string.proDiaCont2), message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, getInt(context, R.string.settings, "lowProfile"));
	}

	@Test
	public void bordersSwitchOffAndOnInListsAndPlay() throws Exception
	{
		Options o = options();
		AlertDialog d = click(o, R.id.btToggleBorders);
		assertEquals(context.getString(R.string.borderDiaCont1), message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, getInt(context, R.string.settings, "borders"));
		// Newly built list rows and play grids both pick up the stored value, with no restart.
		View size = ListsTest.row(Robolectric.buildActivity(PreLevelSelect.class).setup().get().getListView(), 0);
		assertEquals(1, borders((ListGrid) ((ViewGroup) size).getChildAt(0)));
		assertEquals(1, borders(FieldTest.grid(FieldTest.play(4, 0).get())));

		d = click(o, R.id.btToggleBorders);
		assertEquals(context.getString(R.string.borderDiaCont2), message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, getInt(context, R.string.settings, "borders"));
		// After switching back, only the play grid is checked.
		assertEquals(0, borders(FieldTest.grid(FieldTest.play(4, 0).get())));
	}

	@Test
	public void clearSettingsKeepsOnlyTheVersion()
	{
		// Three keys are stored; after clearing, only version remains, still 6, as the file's
		// single entry.
		setInt(context, R.string.settings, "version", 6);
		setInt(context, R.string.settings, "borders", 1);
		setInt(context, R.string.settings, "firstImport", 1);
		Options o = options();
		press(click(o, R.id.btClearSets), AlertDialog.BUTTON_POSITIVE);
		assertEquals(6, getInt(context, R.string.settings, "version"));
		assertEquals(1, context.getSharedPreferences(context.getString(R.string.settings), 0).getAll().size());
		assertEquals(context.getString(R.string.cleSetsSucc), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearTimesEmptiesBothRecordFilesAndTheCachedLevels()
	{
		// Puts one entry in each record file; the level list shows 30 before clearing, so the
		// later dash shows the time is gone.
		setInt(context, R.string.records, "level400", 30);
		setInt(context, R.string.impRecords, "custom", 12);
		assertEquals("30", text(ListsTest.row(ListsTest.levelList(4).getListView(), 0), R.id.txtTime));
		Options o = options();
		press(click(o, R.id.btClearTimes), AlertDialog.BUTTON_POSITIVE);
		assertTrue(context.getSharedPreferences(context.getString(R.string.records), 0).getAll().isEmpty());
		assertTrue(context.getSharedPreferences(context.getString(R.string.impRecords), 0).getAll().isEmpty());
		assertEquals(context.getString(R.string.cleSucc), ShadowToast.getTextOfLatestToast());
		// A newly opened list shows the dash.
		assertEquals("--", text(ListsTest.row(ListsTest.levelList(4).getListView(), 0), R.id.txtTime));
	}

	@Test
	public void optionsCloseWhenTutorialOrTipsAreDone()
	{
		Options o = options();
		o.findViewById(R.id.btTutorial).performClick();
		IntentForResult tutorial = shadowOf(o).getNextStartedActivityForResult();
		assertEquals(Tutorial.class.getName(), tutorial.intent.getComponent().getClassName());
		// Coming back from the tutorial with CODE_BACK leaves Options open.
		shadowOf(o).receiveResult(tutorial.intent, Tutorial.CODE_BACK, null);
		assertFalse(o.isFinishing());

		o.findViewById(R.id.btTipsTricks).performClick();
		IntentForResult tips = shadowOf(o).getNextStartedActivityForResult();
		assertEquals(ProTips.class.getName(), tips.intent.getComponent().getClassName());
		// CODE_FINISH coming back from ProTips makes Options finish.
		shadowOf(o).receiveResult(tips.intent, ProTips.CODE_FINISH, null);
		assertTrue(o.isFinishing());
	}

	@Test
	public void creditsUseBothFontsAndOpenThePageOnClick()
	{
		Options o = options();
		// The credits button starts Credits, which is then opened from the recorded intent.
		o.findViewById(R.id.btCredits).performClick();
		Intent in = started(o);
		Credits c = open(in);
		int[] titles = { R.id.txtGameConcept, R.id.txtGameDevelopment, R.id.txtLevelDesign, R.id.txtTrans, R.id.txtThanks };
		int[] lines = { R.id.txtGiorgioDendi, R.id.txtBraroRo, R.id.txtFre, R.id.txtbase3, R.id.txtde, R.id.txtfr, R.id.txtStanco, R.id.txtLeda, R.id.txtPreti };
		// The sizes come from integer resources in sp and are converted with the display metrics,
		// so they can be compared with getTextSize in pixels.
		float titleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.FontSizeCreditTitle), context.getResources().getDisplayMetrics());
		float lineSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.FontSizeCreditContent), context.getResources().getDisplayMetrics());
		TextView first = c.findViewById(titles[0]), name = c.findViewById(lines[0]);
		// All titles share one typeface and all name lines share another; the two must differ.
		assertNotSame(first.getTypeface(), name.getTypeface());
		for (int id : titles)
		{
			TextView t = c.findViewById(id);
			assertEquals(titleSize, t.getTextSize(), 0.01);
			assertSame(first.getTypeface(), t.getTypeface());
		}
		for (int id : lines)
		{
			TextView t = c.findViewById(id);
			assertEquals(lineSize, t.getTextSize(), 0.01);
			assertSame(name.getTypeface(), t.getTypeface());
			// Every name line must have text.
			assertFalse(t.getText().toString().isEmpty());
		}
		((View) first.getParent()).performClick();
		Intent page = started(c);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(context.getString(R.string.UrlFacebook), page.getDataString());
	}
}
