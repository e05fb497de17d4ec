/*
 * Plays levels end to end through PreLevelSelect, LevelSelect and Field, and checks where each
 * button of the level-complete dialog leads. Robolectric does not carry results between activities
 * by itself. winFrom therefore hands Field's result code and intent back to the list through
 * receiveResult, and the tests do the same from LevelSelect to PreLevelSelect. Progress is seeded
 * through the records and victory preferences. newProcess is called midway through a test to drop
 * the app's static caches after a preference has been changed by hand.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberiplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The level-complete dialog's buttons, through Field's result and the two lists. */
@RunWith(RobolectricTestRunner.class)
public class ChainingTest extends AppTestCase
{
	private String pkg(String extra)
	{
		// Extra keys are the package name plus a suffix, which is the form of the level and size
		// extras that the lists put on the Field intent.
		return context.getPackageName() + "." + extra;
	}

	/** Every normal level is solved but the given ones (size*100+number). */
	private void solvedAllBut(int... unsolved)
	{
		// The key steps by 1 from a multiple of 100 and by 99 otherwise, so it visits 400, 401,
		// 500, 501 and so on up to 1100, 1101: numbers 0 and 1 of each size from 4 to 11.
		levels: for (int key = 400; key <= 1101; key += key % 100 == 0 ? 1 : 99)
		{
			for (int u : unsolved)
				if (u == key)
					continue levels;
			// A record of 30 and a victory flag of 1 under the same key that Field writes on a
			// win, for example level400.
			setInt(context, R.string.records, "level" + key, 30);
			setInt(context, R.string.victory, "level" + key, 1);
		}
	}

	/** Opens the Field that the list started for result, solves it and presses a dialog button. */
	private Field winFrom(Activity list, String level, int button) throws Exception
	{
		// getNext removes the queued start, so a later nextForResult sees only what the dialog
		// button started.
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertNotNull("no level was started", started);
		Field f = FieldTest.focus(Robolectric.buildActivity(Field.class, started.intent).setup()).get();
		plantAll(FieldTest.grid(f), solution(level));
		press(dialog(), button);
		// Every dialog button exercised here finishes the Field, which is why its result can be
		// forwarded at once.
		assertTrue(f.isFinishing());
		shadowOf(list).receiveResult(started.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		idle();
		return f;
	}

	private Intent nextForResult(Activity from)
	{
		// peek leaves the start queued, so the same intent can be read twice in a row.
		IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertNotNull("nothing was started", next);
		return next.intent;
	}

	@Test
	public void nextLevelPlaysOnAndThenMovesToTheNextSize() throws Exception
	{
		PreLevelSelect sizes = Robolectric.buildActivity(PreLevelSelect.class).setup().get();
		ListView list = sizes.getListView();
		// The first row of the size list is size 4, as the size extra checked after the first win
		// shows.
		list.performItemClick(ListsTest.row(list, 0), 0, 0);
		IntentForResult toLevels = shadowOf(sizes).getNextStartedActivityForResult();
		LevelSelect levels = open(toLevels.intent);
		levels.getListView().performItemClick(ListsTest.row(levels.getListView(), 0), 0, 0);

		winFrom(levels, "normal/400", AlertDialog.BUTTON_POSITIVE);
		// The positive button after level 400 starts number 1 of the same size, 4.
		assertEquals(1, nextForResult(levels).getIntExtra(pkg("level"), -1));
		assertEquals(4, nextForResult(levels).getIntExtra(pkg("size"), -1));

		winFrom(levels, "normal/401", AlertDialog.BUTTON_POSITIVE);
		// After 401 the same button makes LevelSelect finish with CODE_SET_ANOTHER_SIZE naming
		// size 5, instead of starting a level.
		assertTrue(levels.isFinishing());
		assertEquals(LevelSelect.CODE_SET_ANOTHER_SIZE, shadowOf(levels).getResultCode());
		assertEquals(5, shadowOf(levels).getResultIntent().getIntExtra("size", 0));
	}

	@Test
	public void nextUnsolvedStaysInTheSizeOrHandsOverToAnother() throws Exception
	{
		PreLevelSelect sizes = Robolectric.buildActivity(PreLevelSelect.class).setup().get();
		sizes.getListView().performItemClick(ListsTest.row(sizes.getListView(), 0), 0, 0);
		IntentForResult toFours = shadowOf(sizes).getNextStartedActivityForResult();
		LevelSelect fours = open(toFours.intent);
		fours.getListView().performItemClick(ListsTest.row(fours.getListView(), 0), 0, 0);
		// With fresh preferences the negative button, the next unsolved level, picks number 1 of
		// size 4.
		winFrom(fours, "normal/400", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, nextForResult(fours).getIntExtra(pkg("level"), -1));

		winFrom(fours, "normal/401", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(LevelSelect.CODE_REQUEST_ANOTHER_SIZE, shadowOf(fours).getResultCode());
		// Forwarding the result makes PreLevelSelect open size 5. That list starts its first level
		// without a click, since nextForResult finds a queued start on it.
		shadowOf(sizes).receiveResult(toFours.intent, shadowOf(fours).getResultCode(), shadowOf(fours).getResultIntent());
		LevelSelect fives = open(shadowOf(sizes).getNextStartedActivityForResult().intent);
		Intent play = nextForResult(fives);
		assertEquals(5, play.getIntExtra(pkg("size"), -1));
		assertEquals(0, play.getIntExtra(pkg("level"), -1));
	}

	@Test
	public void nextUnsolvedReachesTheLargestSizeAndWrapsAround() throws Exception
	{
		// Only 400 and 1100 are left unsolved, so solving 400 hands over to size 11, skipping
		// every size in between.
		solvedAllBut(400, 1100);
		LevelSelect fours = ListsTest.levelList(4);
		fours.getListView().performItemClick(ListsTest.row(fours.getListView(), 0), 0, 0);
		winFrom(fours, "normal/400", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(LevelSelect.CODE_REQUEST_ANOTHER_SIZE, shadowOf(fours).getResultCode());
		assertEquals(11, shadowOf(fours).getResultIntent().getIntExtra("size", 0));

		// Zeroing level 400's record and dropping the static caches makes it count as unsolved
		// again. Solving 1100 then wraps around to size 4.
		setInt(context, R.string.records, "level400", 0);
		newProcess();
		LevelSelect elevens = ListsTest.levelList(11);
		elevens.getListView().performItemClick(ListsTest.row(elevens.getListView(), 0), 0, 0);
		winFrom(elevens, "normal/1100", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(LevelSelect.CODE_REQUEST_ANOTHER_SIZE, shadowOf(elevens).getResultCode());
		assertEquals(4, shadowOf(elevens).getResultIntent().getIntExtra("size", 0));
	}

	@Test
	public void levelListButtonReturnsToTheLevelsRow() throws Exception
	{
		LevelSelect fours = ListsTest.levelList(4);
		fours.getListView().performItemClick(ListsTest.row(fours.getListView(), 1), 1, 1);
		// The neutral button finishes Field with RESULT_OK and the level number, 1 here. The list
		// neither starts another level nor finishes.
		Field f = winFrom(fours, "normal/401", AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals(1, shadowOf(f).getResultIntent().getIntExtra("number", -1));
		assertNull(shadowOf(fours).peekNextStartedActivityForResult());
		assertFalse(fours.isFinishing());
	}

	@Test
	public void solvingTheLastLevelShowsTheFinalDialogOnce() throws Exception
	{
		// With every other seeded level solved, solving 400 completes the set, so the dialog is
		// the final one and totalwin becomes 1.
		solvedAllBut(400);
		LevelSelect fours = ListsTest.levelList(4);
		fours.getListView().performItemClick(ListsTest.row(fours.getListView(), 0), 0, 0);
		IntentForResult started = shadowOf(fours).getNextStartedActivityForResult();
		Field f = FieldTest.focus(Robolectric.buildActivity(Field.class, started.intent).setup()).get();
		plantAll(FieldTest.grid(f), solution("normal/400"));
		AlertDialog last = dialog();
		assertEquals(context.getString(R.string.diaUltVicTit), shadowOf(last).getTitle());
		assertEquals(1, getInt(context, R.string.settings, "totalwin"));
		press(last, AlertDialog.BUTTON_POSITIVE);
		// The positive button starts a view of a URL from the app's string resources and finishes
		// with CODE_TOTAL_WIN.
		assertEquals(context.getString(R.string.UrlFacebook), started(f).getDataString());
		assertEquals(Field.CODE_TOTAL_WIN, shadowOf(f).getResultCode());

		// The result intent is null here, so LevelSelect acts on the code alone and finishes
		// asking for size 4.
		shadowOf(fours).receiveResult(started.intent, Field.CODE_TOTAL_WIN, null);
		assertEquals(LevelSelect.CODE_SET_ANOTHER_SIZE, shadowOf(fours).getResultCode());
		assertEquals(4, shadowOf(fours).getResultIntent().getIntExtra("size", 0));

		// the next full solve is an ordinary level complete, without a next-unsolved button
		setInt(context, R.string.records, "level400", 0);
		// totalwin stays 1 across the reset, so solving again shows the ordinary victory dialog
		// with its negative button hidden.
		newProcess();
		f = FieldTest.play(4, 0).get();
		plantAll(FieldTest.grid(f), solution("normal/400"));
		AlertDialog again = dialog();
		assertEquals(context.getString(R.string.vicDialogTit), shadowOf(again).getTitle());
		assertFalse(again.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
	}
}
