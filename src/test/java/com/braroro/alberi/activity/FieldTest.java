/*
 * Drives Field on bundled levels through its real touch handling, menu and buttons, then checks
 * the Engine's mark grid and the toasts, dialogs and preferences the play leaves. play builds the
 * intent LevelSelect would, and focus gives the window focus and waits for the first timer tick.
 * grid and engine reach the PlayGrid and the private Engine that the assertions read. marks joins
 * the grid row by row with a slash after each row, so an empty 4x4 grid reads
 * 0000/0000/0000/0000/. The tests reach Field's buttons by numeric id: 401 toggles guess mode, 403
 * confirms guesses, 404 saves, 405 loads and 406 restarts.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberi.utility.AssetsLevel;
import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.utility.Engine;
import com.braroro.alberi.view.PlayGrid;
import com.braroro.alberiplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Play: marks, guesses, the win and what it stores, the dialogs, back, recreation, saves. */
@RunWith(RobolectricTestRunner.class)
public class FieldTest extends AppTestCase
{
	/** Level 400: trees at (column, row) (2,0), (0,1), (3,2) and (1,3). */
	private static final String[] L400 = solution("normal/400");

	/** Opens a bundled level as LevelSelect does, with the window focused as on a device. */
	static ActivityController<Field> play(int size, int number) throws InterruptedException
	{
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Field.class);
		// The extra keys are written out with the package prefix rather than built from the
		// context.
		in.putExtra("com.braroro.alberiplus.level", number);
		in.putExtra("com.braroro.alberiplus.size", size);
		return focus(Robolectric.buildActivity(Field.class, in).setup());
	}

	static ActivityController<Field> focus(ActivityController<Field> c) throws InterruptedException
	{
		c.windowFocusChanged(true);
		// Polls up to 500 times, 10 ms apart, about 5 seconds, until getTempo leaves 0. It returns
		// the controller even if no tick came.
		for (int wait = 0; wait < 500 && engine(c.get()).getTempo() == 0; wait++)
			Thread.sleep(10); // the timer's first tick
		return c;
	}

	static PlayGrid grid(Field f)
	{
		// The PlayGrid is the first child of the container with id 500.
		return (PlayGrid) ((ViewGroup) f.findViewById(500)).getChildAt(0);
	}

	static Engine engine(Field f)
	{
		// Reads Field's private Engine from the field named core.
		return (Engine) read(f, Field.class, "core");
	}

	static String marks(Field f)
	{
		StringBuilder all = new StringBuilder();
		for (char[] row : engine(f).getAttuale())
			all.append(row).append('/');
		return all.toString();
	}

	private static void back(Field f)
	{
		// Both halves of the key press are sent so that Field's back handling sees a complete
		// press.
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tapsCycleMarksAndLongPressesSetGuesses() throws Exception
	{
		Field f = play(4, 0).get();
		PlayGrid g = grid(f);
		// A tap cycles 0, c, C, 0, and a long press cycles 0, 1, 2, 0.
		tap(g, 0, 0);
		assertEquals('c', engine(f).getAttuale()[0][0]);
		tap(g, 0, 0);
		assertEquals('C', engine(f).getAttuale()[0][0]);
		tap(g, 0, 0);
		assertEquals('0', engine(f).getAttuale()[0][0]);
		longPress(g, 0, 0);
		assertEquals('1', engine(f).getAttuale()[0][0]);
		longPress(g, 0, 0);
		assertEquals('2', engine(f).getAttuale()[0][0]);
		longPress(g, 0, 0);
		assertEquals('0', engine(f).getAttuale()[0][0]);

		// guess mode swaps the two
		shadowOf(f).clickMenuItem(R.id.fmGuessToggle);
		assertEquals(context.getString(R.string.tsToggleOn), ShadowToast.getTextOfLatestToast());
		tap(g, 1, 0);
		assertEquals('1', engine(f).getAttuale()[0][1]);
		longPress(g, 1, 0);
		assertEquals('c', engine(f).getAttuale()[0][1]);
		f.findViewById(401).performClick();
		assertEquals(context.getString(R.string.tsToggleOff), ShadowToast.getTextOfLatestToast());
		tap(g, 1, 0);
		assertEquals('C', engine(f).getAttuale()[0][1]);
	}

	@Test
	public void confirmAndClearActOnGuessesOnly() throws Exception
	{
		Field f = play(4, 0).get();
		PlayGrid g = grid(f);
		// Row 0 becomes 0c21: a tap gives c, one long press gives 1, two give 2. Clear empties
		// only the guesses, giving 0c00. Confirm turns 2 into C and 1 into c, giving 0cCc.
		tap(g, 1, 0);
		longPress(g, 3, 0);
		longPress(g, 2, 0);
		longPress(g, 2, 0);
		assertTrue(marks(f).startsWith("0c21/"));
		shadowOf(f).clickMenuItem(R.id.fmGuessClear);
		assertTrue(marks(f).startsWith("0c00/"));
		longPress(g, 3, 0);
		longPress(g, 2, 0);
		longPress(g, 2, 0);
		f.findViewById(403).performClick();
		assertTrue(marks(f).startsWith("0cCc/"));
		assertEquals(context.getString(R.string.tsConfirmGuess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void winStoresTimeVictoryAndTotalAndEndsPlay() throws Exception
	{
		Field f = play(4, 0).get();
		// plantAll taps each tree twice, turning it into C, which completes level 400.
		plantAll(grid(f), L400);
		AlertDialog won = dialog();
		assertEquals(context.getString(R.string.vicDialogTit), shadowOf(won).getTitle());
		int time = getInt(context, R.string.records, "level400");
		assertTrue(time > 0);
		// The message is vicDialogCon1, the stored time, then vicDialogCon2, joined by spaces, for
		// example "… 12 …".
		assertEquals(context.getString(R.string.vicDialogCon1) + " " + time + " " + context.getString(R.string.vicDialogCon2), message(won));
		assertEquals(1, getInt(context, R.string.victory, "level400"));
		assertEquals(1, getInt(context, R.string.victory, "total4"));
		assertTrue(engine(f).isTimerStopped());
		// After the win the confirm button is disabled and taps no longer change the grid.
		assertFalse(f.findViewById(403).isEnabled());
		String after = marks(f);
		tap(grid(f), 0, 0);
		assertEquals(after, marks(f));

		// The level list shows the stored time and the win icon, and the size list counts one
		// solved level of size 4 in txtPreCompMin.
		View listed = ListsTest.row(ListsTest.levelList(4).getListView(), 0);
		assertEquals(Integer.toString(time), text(listed, R.id.txtTime));
		assertEquals(View.VISIBLE, listed.findViewById(R.id.imgWin).getVisibility());
		PreLevelSelect sizes = Robolectric.buildActivity(PreLevelSelect.class).setup().get();
		assertEquals("1", text(ListsTest.row(sizes.getListView(), 0), R.id.txtPreCompMin));
	}

	@Test
	public void onlyAFasterWinIsANewRecord() throws Exception
	{
		// A preset record of 5000 is beaten by this run's time, so the message starts with
		// vicDialogCon3 and the record is lowered.
		setInt(context, R.string.records, "level400", 5000);
		Field f = play(4, 0).get();
		plantAll(grid(f), L400);
		assertTrue(message(dialog()).startsWith(context.getString(R.string.vicDialogCon3)));
		assertTrue(getInt(context, R.string.records, "level400") < 5000);
	}

	@Test
	public void aWrongTreeOrAGuessedTreeBlocksTheWin() throws Exception
	{
		Field f = play(4, 0).get();
		PlayGrid g = grid(f);
		// (0,0) is not a tree of level 400, so with the whole solution planted as well no win
		// dialog appears.
		tap(g, 0, 0);
		tap(g, 0, 0);
		plantAll(g, L400);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		longPress(g, 0, 0); // the wrong tree becomes a guessed one
		assertEquals('2', engine(f).getAttuale()[0][0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// One more long press takes the guessed tree from 2 to 0, which leaves exactly the
		// solution and brings the win dialog.
		longPress(g, 0, 0);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theFirstTwoTreeLevelExplainsUntilAccepted() throws Exception
	{
		// Level 1 of size 10 shows the two-tree dialog. Negative leaves first2Tree unset, so the
		// dialog comes again; positive stores 1, after which no dialog appears.
		play(10, 1);
		AlertDialog d = dialog();
		assertEquals(context.getString(R.string.dia2TreeTit), shadowOf(d).getTitle());
		press(d, AlertDialog.BUTTON_NEGATIVE);
		// Clearing the recorded dialogs makes each later check see only the dialogs shown by the
		// next play.
		ShadowAlertDialog.reset();
		play(10, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, getInt(context, R.string.settings, "first2Tree"));
		ShadowAlertDialog.reset();
		play(10, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backLeavesAtOnceOnlyBeforeTheFirstMove() throws Exception
	{
		Field f = play(4, 0).get();
		// Before any move, back finishes at once. After a move the first back only shows
		// backToast, and the second finishes.
		back(f);
		assertTrue(f.isFinishing());

		f = play(4, 0).get();
		tap(grid(f), 0, 0);
		back(f);
		assertFalse(f.isFinishing());
		assertEquals(context.getString(R.string.backToast), ShadowToast.getTextOfLatestToast());
		back(f);
		assertTrue(f.isFinishing());
	}

	@Test
	public void theTimerRunsOnlyWithWindowFocus() throws Exception
	{
		ActivityController<Field> c = play(4, 0);
		assertFalse(engine(c.get()).isTimerStopped());
		// Losing window focus stops the timer, and regaining it starts the timer again.
		c.windowFocusChanged(false);
		assertTrue(engine(c.get()).isTimerStopped());
		c.windowFocusChanged(true);
		assertFalse(engine(c.get()).isTimerStopped());
	}

	@Test
	public void recreationKeepsMarksTimeAndGuessMode() throws Exception
	{
		ActivityController<Field> c = play(4, 0);
		tap(grid(c.get()), 1, 1);
		longPress(grid(c.get()), 2, 2);
		shadowOf(c.get()).clickMenuItem(R.id.fmGuessToggle);
		String before = marks(c.get());
		int time = engine(c.get()).getTempo();
		c.recreate();
		// After recreate the window is focused again, so the timer resumes from the saved time
		// rather than from 0.
		Field f = focus(c).get();
		assertEquals(before, marks(f));
		assertTrue(engine(f).getTempo() >= time);
		tap(grid(f), 3, 3);
		// The tap gives the guess 1, which shows that guess mode survived recreation.
		assertEquals('1', engine(f).getAttuale()[3][3]);
	}

	@Test
	public void recreationKeepsWhatTheWinRecordsOfGuesses() throws Exception
	{
		ActivityController<Field> c = play(4, 0);
		for (int press = 0; press < 3; press++)
			longPress(grid(c.get()), 0, 0); // a guess, then the cell is empty again
		c.recreate();
		plantAll(grid(focus(c).get()), L400);
		c.recreate();
		// Reads Field's private levelLoaded after a second recreation, once the win has been
		// recorded. Both guess flags are false.
		AssetsLevel won = (AssetsLevel) read(c.get(), Field.class, "levelLoaded");
		assertFalse(won.isClearNoGuesses());
		assertFalse(won.isClearOnlyGuessies());
	}

	@Test
	public void aParceledLevelHoldsNoFileDescriptorsAndStoresItsWin()
	{
		// Number 0 of size 4, a bundled level. Android refuses to start an activity whose intent
		// extras hold file descriptors, so the level must parcel without any.
		AssetsLevel level = (AssetsLevel) CommonDataHolder.getLevel(context, 0, 4, false);
		Bundle extras = new Bundle();
		extras.putParcelable("level", level);
		assertFalse(extras.hasFileDescriptors());
		Parcel p = Parcel.obtain();
		level.writeToParcel(p, 0);
		p.setDataPosition(0);
		// The parceled copy keeps the grid and the level's identity: its win lands under level400
		// and total4, like the original's.
		AssetsLevel copy = AssetsLevel.CREATOR.createFromParcel(p);
		p.recycle();
		assertArrayEquals(level.getField(), copy.getField());
		copy.setCompletionTime(12, context);
		copy.setVictory(context);
		assertEquals(12, getInt(context, R.string.records, "level400"));
		assertEquals(1, getInt(context, R.string.victory, "level400"));
		assertEquals(1, getInt(context, R.string.victory, "total4"));
	}

	@Test
	public void menuSavesRestartsAndLoads() throws Exception
	{
		Field f = play(4, 0).get();
		Menu menu = new RoboMenu(f);
		f.onCreateOptionsMenu(menu);
		// Field's options menu holds six items.
		assertEquals(6, menu.size());

		shadowOf(f).clickMenuItem(R.id.fmLoad);
		// Loading before any save only shows tsNoSaved.
		assertEquals(context.getString(R.string.tsNoSaved), ShadowToast.getTextOfLatestToast());
		tap(grid(f), 0, 0);
		longPress(grid(f), 1, 1);
		String saved = marks(f);
		shadowOf(f).clickMenuItem(R.id.fmSave);
		assertEquals(context.getString(R.string.tsSave), ShadowToast.getTextOfLatestToast());
		shadowOf(f).clickMenuItem(R.id.fmRestart);
		// Restart empties every cell, and load then brings back exactly the saved marks.
		assertEquals("0000/0000/0000/0000/", marks(f));
		shadowOf(f).clickMenuItem(R.id.fmLoad);
		assertEquals(saved, marks(f));
		assertEquals(context.getString(R.string.tsLoad), ShadowToast.getTextOfLatestToast());
		// At the default screen qualifiers there is no view 404. The next test sets a tall screen,
		// where the layout has the save, restart and load buttons.
		assertNull("short displays have no save button", f.findViewById(404));
	}

	@Test
	@Config(qualifiers = "w600dp-h1000dp")
	public void tallDisplaysHaveSaveRestartAndLoadButtons() throws Exception
	{
		Field f = play(4, 0).get();
		// On the tall layout the buttons do what the menu does: 405 loads, 404 saves and 406
		// restarts.
		f.findViewById(405).performClick();
		assertEquals(context.getString(R.string.tsNoSaved), ShadowToast.getTextOfLatestToast());
		tap(grid(f), 0, 0);
		String saved = marks(f);
		f.findViewById(404).performClick();
		f.findViewById(406).performClick();
		assertEquals("0000/0000/0000/0000/", marks(f));
		f.findViewById(405).performClick();
		assertEquals(saved, marks(f));
	}
}
