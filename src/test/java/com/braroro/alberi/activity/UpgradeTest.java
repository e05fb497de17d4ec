/*
 * Checks how Title upgrades stored preferences from older data versions to version 6, and checks
 * the first-run welcome. Each test writes old data, builds Title once and then reads the
 * preference files. Version 1 times turn into wins and per-size totals, and version 3 booleans
 * become ints. Version 5 bonus records and save files move to B names. A failing upgrade keeps the
 * old version and offers a mail report. Two tests create the device preferences folder on the host
 * and remove only the folders they made.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberiplus.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** First run and the upgrade of stored data, as Title runs them. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppTestCase
{
	private Title title()
	{
		return Robolectric.buildActivity(Title.class).setup().get();
	}

	@Test
	public void firstRunWelcomesOnceAndItsButtonOpensOptions()
	{
		Title title = title();
		// A first run stores version 6 and a boot count of 1 and shows the welcome; its positive
		// button opens Options.
		assertEquals(6, getInt(context, R.string.settings, "version"));
		assertEquals(1, getInt(context, R.string.settings, "bootcount"));
		AlertDialog welcome = dialog();
		assertEquals(context.getString(R.string.diaWelcTit), shadowOf(welcome).getTitle());
		press(welcome, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Options.class.getName(), started(title).getComponent().getClassName());

		// The second build must show no dialog, so earlier dialogs are cleared first.
		ShadowAlertDialog.reset();
		title();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void version1TimesBecomeWinsAndTotals()
	{
		// Version 1 with a boot count of 1 is an upgrade, not a first run, so no welcome appears.
		setInt(context, R.string.settings, "version", 1);
		setInt(context, R.string.settings, "bootcount", 1);
		setInt(context, R.string.records, "level400", 30);
		// A time of 0 does not count as a win, so level401 stays absent (-1). The times 30 and 12
		// become wins and add 1 each to the totals of sizes 4 and 5.
		setInt(context, R.string.records, "level401", 0);
		setInt(context, R.string.records, "level501", 12);
		title();
		assertEquals(1, getInt(context, R.string.victory, "level400"));
		assertEquals(-1, getInt(context, R.string.victory, "level401"));
		assertEquals(1, getInt(context, R.string.victory, "level501"));
		assertEquals(1, getInt(context, R.string.victory, "total4"));
		assertEquals(1, getInt(context, R.string.victory, "total5"));
		assertEquals(6, getInt(context, R.string.settings, "version"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void version5BonusRecordsWinsAndSavesMove() throws Exception
	{
		setInt(context, R.string.settings, "version", 5);
		setInt(context, R.string.settings, "bootcount", 1);
		// Index 99 of size 7 moves its record and win to levelB700 and marks size 7 unlocked; the
		// level700 record is left as it is.
		setInt(context, R.string.records, "level799", 40);
		setInt(context, R.string.records, "level700", 25);
		setInt(context, R.string.victory, "level799", 1);
		// the save files live in the device's preferences folder, which the host leaves to us
		File prefs = new File(context.getString(R.string.prefsPathPLUS));
		// made is true only if this test created the folder, so cleanup deletes folders only in
		// that case.
		boolean made = !prefs.isDirectory() && prefs.mkdirs();
		// The upgrade must rename the old save s799.xml to sB700.xml.
		File oldSave = new File(prefs, "s799.xml"), newSave = new File(prefs, "sB700.xml");
		try
		{
			assertTrue(oldSave.createNewFile());
			title();
			assertEquals(40, getInt(context, R.string.records, "levelB700"));
			assertEquals(25, getInt(context, R.string.records, "level700"));
			assertEquals(-1, getInt(context, R.string.records, "level799"));
			assertEquals(1, getInt(context, R.string.victory, "levelB700"));
			assertEquals(-1, getInt(context, R.string.victory, "level799"));
			assertEquals(1, getInt(context, R.string.unlocked, "700"));
			assertFalse(oldSave.exists());
			assertTrue(newSave.exists());
			assertEquals(6, getInt(context, R.string.settings, "version"));
		}
		finally
		{
			oldSave.delete();
			newSave.delete();
			// Deletes the folder and then each parent while deletion succeeds, so it stops at the
			// first folder that is not empty.
			for (File dir = prefs; made && dir != null && dir.delete(); dir = dir.getParentFile())
				;
		}
	}

	@Test
	public void version3BooleansBecomeIntsOnDiskAndInMemory() throws Exception
	{
		// Writes booleans directly, as data from version 3 would hold them.
		context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).edit().putInt("version", 3)
				.putInt("bootcount", 1).putBoolean("lowProfile", true).putBoolean("borders", false).commit();
		context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).edit().putBoolean("level500", true)
				.putBoolean("level799", true).commit();
		// UpgradeMan rewrites the files in the device's preferences folder: join it to the host's
		File host = context.getSharedPreferencesPath(context.getString(R.string.settings)).getParentFile();
		Path device = Paths.get(context.getString(R.string.prefsPathPLUS));
		File parent = device.getParent().toFile();
		boolean made = !parent.isDirectory() && parent.mkdirs();
		// The symbolic link makes the device path point at the host folder, so the files rewritten
		// there are the ones getSharedPreferences reads.
		Files.createSymbolicLink(device, host.toPath());
		try
		{
			title();
		}
		finally
		{
			// Removes only the link, leaving the host folder and its files.
			Files.delete(device);
			for (File dir = parent; made && dir != null && dir.delete(); dir = dir.getParentFile())
				;
		}
		assertEquals(1, getInt(context, R.string.settings, "lowProfile"));
		assertEquals(0, getInt(context, R.string.settings, "borders"));
		assertEquals(1, getInt(context, R.string.victory, "level500"));
		// level799, stored as a boolean, is read in the bonus step as the int it was rewritten to
		// and moves to levelB700.
		assertEquals(1, getInt(context, R.string.victory, "levelB700")); // step 5 reads the rewritten file
		assertEquals(6, getInt(context, R.string.settings, "version"));
		// The raw XML on disk must hold int entries and no boolean entries.
		String settings = onDisk(R.string.settings), victory = onDisk(R.string.victory);
		assertTrue(settings, settings.contains("<int name=\"lowProfile\" value=\"1\"") && !settings.contains("<boolean"));
		assertTrue(victory, victory.contains("<int name=\"level500\" value=\"1\"") && !victory.contains("<boolean"));
	}

	private String onDisk(int file) throws Exception
	{
		return new String(Files.readAllBytes(context.getSharedPreferencesPath(context.getString(file)).toPath()), "UTF-8");
	}

	@Test
	public void aFailedUpgradeOffersAMailReport()
	{
		setInt(context, R.string.settings, "version", 1);
		// A string stored where a time is expected makes the version 1 step fail.
		context.getSharedPreferences(context.getString(R.string.records), Context.MODE_PRIVATE).edit().putString("level400", "12").commit();
		Title title = title();
		AlertDialog broken = dialog();
		assertEquals(context.getString(R.string.diaBrokenTit), shadowOf(broken).getTitle());
		// The version stays 1 after the failure. The negative button starts a chooser wrapping a
		// send intent to the mail address resource.
		assertEquals(1, getInt(context, R.string.settings, "version"));
		press(broken, AlertDialog.BUTTON_NEGATIVE);
		Intent chooser = started(title);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { context.getString(R.string.twimiMail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void currentDataNeedsNoUpgradeAndNoWelcome()
	{
		setInt(context, R.string.settings, "version", 6);
		setInt(context, R.string.records, "level799", 40);
		title();
		assertEquals(40, getInt(context, R.string.records, "level799"));
		// With version 6 already stored, Title leaves bootcount untouched, so it stays absent.
		assertEquals(-1, getInt(context, R.string.settings, "bootcount"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
