/*
 * Walks the Tutorial and ProTips step by step through the buttons with ids 500 and 600. The sample
 * grid's private marks are read by reflection. Each forward click shows a dialog whose text is
 * compared with the expected string. forward closes the dialog only when its button has the
 * confirm label, so the end dialogs stay open for the test to press. Marks are the grid's rows
 * joined by slashes, with letters matching the region colours.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberi.view.SampleGrid;
import com.braroro.alberiplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tutorial and the pro tips, walked from start to end. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends AppTestCase
{
	/**
	 * These are the ids the activities give their back and forward buttons, looked up with
	 * findViewById.
	 */
	private static final int BACK = 500, FORWARD = 600;

	/**
	 * The sample grid is the first child of the first child of the content view.
	 */
	static SampleGrid grid(Activity a)
	{
		ViewGroup content = a.findViewById(android.R.id.content);
		return (SampleGrid) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** The marks the grid draws, row by row. */
	static String marks(SampleGrid g)
	{
		StringBuilder all = new StringBuilder();
		// Appends each row's chars followed by a slash, so a 5 by 5 grid gives five groups of
		// five.
		for (char[] row : (char[][]) read(g, SampleGrid.class, "actual"))
			all.append(row).append('/');
		return all.toString();
	}

	/** Forward: the step's text in a dialog, which OK closes. */
	private String forward(Activity a)
	{
		a.findViewById(FORWARD).performClick();
		idle();
		AlertDialog d = dialog();
		String text = message(d);
		// Only a dialog whose positive button has the confirm label is closed here.
		if (d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(context.getString(R.string.tutConfButt)))
			press(d, AlertDialog.BUTTON_POSITIVE);
		return text;
	}

	private int color(int id)
	{
		// Uses the form without a theme, giving colour ints to compare with getCellColor.
		return context.getResources().getColor(id);
	}

	@Test
	public void tutorialTeachesStepByStepUpToItsEndDialog() throws Exception
	{
		Title title = Robolectric.buildActivity(Title.class).setup().get();
		title.findViewById(R.id.btTitleTutorial).performClick();
		Tutorial t = open(started(title));
		// Back is disabled at the first step.
		assertFalse(t.findViewById(BACK).isEnabled());
		SampleGrid g = grid(t);
		assertEquals(5, g.getGridSize());

		int[] texts = { R.string.tutDia0, R.string.tutDia1, R.string.tutDia2, R.string.tutDia3, R.string.tutDia4, R.string.tutDia5,
				R.string.tutDia6, R.string.tutDia7, R.string.tutDia8, R.string.tutDia9, R.string.tutDia10, R.string.tutDia11 };
		for (int step = 0; step < texts.length; step++)
		{
			assertEquals(context.getString(texts[step]), forward(t));
			// After the fourth forward (step index 3), only cell 4,4 is marked, with its region's
			// colour, and back becomes enabled.
			if (step == 3) // the one-cell purple region gets its tree
			{
				assertEquals("00000/00000/00000/00000/0000E/", marks(g));
				assertEquals(color(R.color.E), g.getCellColor(4, 4));
				assertEquals(color(R.color.A), g.getCellColor(0, 0));
				assertTrue(t.findViewById(BACK).isEnabled());
			}
			if (step == 4)
			{
				// Back from the fifth step returns to the grid after the fourth, and forward then
				// shows the fifth text again.
				t.findViewById(BACK).performClick();
				assertEquals("00000/00000/00000/00000/0000E/", marks(g));
				assertEquals(context.getString(R.string.tutDia4), forward(t));
			}
		}
		// After the twelve steps the grid holds the full solution.
		assertEquals("aAbbb/aabBb/Cddbb/cdDdb/cdddE/", marks(g));

		// The thirteenth forward shows the end dialog and sets the result to CODE_FINISH.
		assertEquals(context.getString(R.string.tutDia12), forward(t));
		assertEquals(Tutorial.CODE_FINISH, shadowOf(t).getResultCode());
		AlertDialog end = dialog();
		press(end, AlertDialog.BUTTON_POSITIVE);
		assertEquals(ProTips.class.getName(), started(t).getComponent().getClassName());
		// The end dialog is shown again to try its other button. Positive opens ProTips and
		// negative opens PreLevelSelect; neither finishes the tutorial.
		end.show();
		press(end, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(PreLevelSelect.class.getName(), started(t).getComponent().getClassName());
		assertEquals("Forward again ends again", context.getString(R.string.tutDia12), forward(t));
		assertTrue(end.isShowing());
		assertFalse(t.isFinishing());

		// Twelve back clicks reach the first step again, where back is disabled.
		for (int step = 11; step >= 0; step--)
			t.findViewById(BACK).performClick();
		assertFalse(t.findViewById(BACK).isEnabled());
	}

	@Test
	public void proTipsShowEachTipUpToTheirEndDialog() throws Exception
	{
		ProTips p = Robolectric.buildActivity(ProTips.class).setup().get();
		SampleGrid g = grid(p);
		// A six by six grid with eleven tip texts before the end.
		assertEquals(6, g.getGridSize());
		int[] texts = { R.string.proDia0, R.string.proDia1, R.string.proDia2, R.string.proDia3, R.string.proDia4, R.string.proDia5,
				R.string.proDia6, R.string.proDia7, R.string.proDia8, R.string.proDia9, R.string.proDia10 };
		for (int step = 0; step < texts.length; step++)
		{
			assertEquals(context.getString(texts[step]), forward(p));
			if (step == 1) // a region in a single row: the rest of the row is grass
			{
				assertEquals("000000/a000bb/000000/000000/000000/000000/", marks(g));
				assertEquals(color(R.color.C), g.getCellColor(1, 1));
			}
		}
		// One back from the last tip restores the grid of the step before, and forward then shows
		// proDia10 again.
		p.findViewById(BACK).performClick();
		assertEquals("aAa000/aaa000/d0000f/d0000f/000000/000000/", marks(g));
		assertEquals(context.getString(R.string.proDia10), forward(p));

		// The twelfth forward shows the end dialog; its positive button opens PreLevelSelect.
		assertEquals(context.getString(R.string.proDia11), forward(p));
		assertEquals(ProTips.CODE_FINISH, shadowOf(p).getResultCode());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(PreLevelSelect.class.getName(), started(p).getComponent().getClassName());
		assertEquals("Forward again ends again", context.getString(R.string.proDia11), forward(p));
	}
}
