/*
 * Checks the import of custom level XML files from a folder on Robolectric's external storage, and
 * how imported levels pass through PreLevelSelect, LevelSelect and Field. JUnit runs AppTestCase's
 * newProcess before mountStorage, so the static caches are already cleared when the storage is
 * mounted and the folder made. The level helper writes the XML form the import reads, one row
 * element per grid row. customSizes reaches the size list the way a player would, from Title.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberiplus.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Custom levels from external storage, reached from Title's custom-levels button. */
@RunWith(RobolectricTestRunner.class)
public class CustomLevelsTest extends AppTestCase
{
	/** A 5x5 level; trees at (column, row) (0,0), (2,1), (4,2), (1,3), (3,4). */
	private static final String[] ROWS = { "Aabbb", "aaBbb", "cccdD", "cCddd", "eeeEd" };

	/**
	 * The import folder, at the path in customLevelPath under the external storage root.
	 */
	private File folder;

	@Before
	public void mountStorage()
	{
		// The state is set to mounted before the folder is made, so the app sees external storage
		// as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.customLevelPath));
		folder.mkdirs();
	}

	private void write(String file, String text) throws Exception
	{
		Files.write(new File(folder, file).toPath(), text.getBytes("UTF-8"));
	}

	private void level(String file, String id, String name, String[] rows) throws Exception
	{
		// The size attribute is the row count, so the 5-row ROWS gives size 5. The rows go in as
		// given, with uppercase letters where trees stand.
		StringBuilder xml = new StringBuilder("<level id=\"" + id + "\" name=\"" + name + "\" size=\"" + rows.length + "\" tree=\"1\" diff=\"2\">");
		for (int r = 0; r < rows.length; r++)
			xml.append("<row number=\"").append(r).append("\">").append(rows[r]).append("</row>");
		write(file, xml.append("</level>").toString());
	}

	/** Title's custom-levels button, with the first-import dialog answered "never again". */
	private PreLevelSelect customSizes()
	{
		Title title = Robolectric.buildActivity(Title.class).setup().get();
		title.findViewById(R.id.btCustomLv).performClick();
		PreLevelSelect sizes = open(started(title));
		// The latest dialog may be missing or already dismissed, so it is pressed only while
		// showing. Neutral is the never-again answer.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		if (first != null && first.isShowing())
			press(first, AlertDialog.BUTTON_NEUTRAL);
		return sizes;
	}

	@Test
	public void firstImportDialogShowsUntilNeverAgain()
	{
		customSizes();
		assertEquals(1, getInt(context, R.string.settings, "firstImport"));
		// Resetting the recorded dialogs means the null check below sees only what the second
		// visit showed.
		ShadowAlertDialog.reset();
		customSizes();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		setInt(context, R.string.settings, "firstImport", 0);
		// With firstImport back to 0, opening PreLevelSelect with the import extra shows the
		// dialog again. Its positive button opens the editor URL and leaves the setting at 0.
		Intent in = new Intent(context, PreLevelSelect.class).putExtra(context.getPackageName() + ".import", true);
		PreLevelSelect sizes = Robolectric.buildActivity(PreLevelSelect.class, in).setup().get();
		AlertDialog first = dialog();
		assertEquals(context.getString(R.string.diaFirstImpMsg), message(first));
		press(first, AlertDialog.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.UrlEditor), started(sizes).getDataString());
		assertEquals(0, getInt(context, R.string.settings, "firstImport"));
	}

	@Test
	public void anImportedLevelIsListedPlayedAndItsWinStored() throws Exception
	{
		level("first.xml", "c1", "First", ROWS);
		level("second.xml", "c2", "Second", ROWS);
		level("six.xml", "c3", "Six", new String[] { "aAaaaa", "aaaBbb", "Ccbbbb", "cccdDd", "eEeeff", "eeeefF" });
		PreLevelSelect sizes = customSizes();
		// Three files make the toast read imported, 3, levels, with the three strings joined by
		// spaces.
		assertEquals(context.getString(R.string.toastImported) + " 3 " + context.getString(R.string.toastLevels), ShadowToast.getTextOfLatestToast());
		ListView list = sizes.getListView();
		// The counts 0, 2 and 1 match no 4x4 file, the two 5x5 files and the one 6x6 file.
		assertEquals("0", text(ListsTest.row(list, 0), R.id.txtPreCompMax));
		assertEquals("2", text(ListsTest.row(list, 1), R.id.txtPreCompMax));
		assertEquals("1", text(ListsTest.row(list, 2), R.id.txtPreCompMax));

		list.performItemClick(ListsTest.row(list, 0), 0, 0);
		// A size with no levels gives a toast and starts nothing, so the next click's start is the
		// only one queued.
		assertEquals(context.getString(R.string.toastNoLevels), ShadowToast.getTextOfLatestToast());
		list.performItemClick(ListsTest.row(list, 1), 1, 1);
		Intent toLevels = shadowOf(sizes).getNextStartedActivityForResult().intent;
		// The key here ends in ".Imported" and the play intent's key below ends in ".imported".
		// Each is checked as written.
		assertTrue(toLevels.getBooleanExtra(context.getPackageName() + ".Imported", false));

		ActivityController<LevelSelect> levelsController = Robolectric.buildActivity(LevelSelect.class, toLevels).setup();
		LevelSelect levels = levelsController.get();
		ListView rows = levels.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		// The listing order is not fixed by the test, so it looks for the row named First, whose
		// id c1 is where the win is stored.
		int first = text(ListsTest.row(rows, 0), R.id.txtLevelName).equals("First") ? 0 : 1;
		assertEquals("--", text(ListsTest.row(rows, first), R.id.txtTime));

		rows.performItemClick(ListsTest.row(rows, first), first, first);
		Intent play = started(levels);
		assertTrue(play.getBooleanExtra(context.getPackageName() + ".imported", false));
		Field f = FieldTest.focus(Robolectric.buildActivity(Field.class, play).setup()).get();
		plantAll(FieldTest.grid(f), ROWS);
		AlertDialog won = dialog();
		assertEquals(context.getString(R.string.vicDialogTit), shadowOf(won).getTitle());
		// The next-level button is hidden for custom levels.
		assertFalse("no next level for custom levels", won.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
		// Imported wins go to impRecords and impVictory under the level's id, not under a
		// size-and-number key.
		int time = getInt(context, R.string.impRecords, "c1");
		assertTrue(time > 0);
		assertEquals(1, getInt(context, R.string.impVictory, "c1"));

		// Pausing and resuming the list makes it show the new time and the win icon.
		levelsController.pause().resume();
		View row = ListsTest.row(levels.getListView(), first);
		assertEquals(Integer.toString(time), text(row, R.id.txtTime));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgWin).getVisibility());
	}

	@Test
	public void levelsLoadedBeforeTheCountAreCounted() throws Exception
	{
		level("first.xml", "c1", "First", ROWS);
		CommonDataHolder.resetImported();
		// Loading the levels first, then asking for the counts twice, checks that the earlier load
		// is counted and that a second call still gives 1 for size 5, at index 1.
		assertEquals(1, CommonDataHolder.getImportedLevels(context).size());
		assertEquals(1, CommonDataHolder.getImportedNumbers(context)[1]);
		assertEquals(1, CommonDataHolder.getImportedNumbers(context)[1]);
	}

	@Test
	public void aFileThatIsNotALevelIsLeftOut() throws Exception
	{
		// A file that is not valid XML is skipped, and only the good file is counted in the toast.
		write("broken.xml", "this is no level <");
		level("good.xml", "g1", "Good", ROWS);
		customSizes();
		assertEquals(context.getString(R.string.toastImported) + " 1 " + context.getString(R.string.toastLevels), ShadowToast.getTextOfLatestToast());
	}
}
