/*
 * Starts a NewsServer on its fixed port from a local XML file, then launches the app twice in one
 * Robolectric process and prints, for each launch, the screen it lands on. launchOnce opens the
 * launcher activity, waits for its splash to start the next screen and opens that. show and print
 * then walk that screen's content view and any alert dialog on it. The app's static fields and
 * preferences are not reset between the two launches, so the second run sees what the first left
 * behind.
 */
package com.braroro.alberi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braroro.alberiplus.R;

import java.io.File;
import java.net.BindException;

import newsfeed.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: starts the news stand-in, then the app as a device would, twice
 * (the first run and a later one), and prints what Title shows each time.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends AppTestCase
{
	@Test
	public void launch() throws Exception
	{
		NewsServer news = null;
		try
		{
			// A BindException means the port is already taken, and that is read as a server
			// already running: news stays null and the launches go ahead.
			news = NewsServer.start(new File("stubs/news.xml"), NewsServer.PORT);
		}
		catch (BindException alreadyRunning)
		{
			System.out.println("news stand-in already running on port " + NewsServer.PORT);
		}
		try
		{
			show("first run", launchOnce());
			show("next run", launchOnce());
		}
		finally
		{
			// Only a server this test started is stopped, so one that was already running is left
			// alone.
			if (news != null)
				news.stop();
		}
	}

	private Activity launchOnce() throws Exception
	{
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = open(launcher);
		// Prints whether the splash layout holds the logo view, judged only by findViewById
		// returning non-null.
		System.out.println("launcher " + splash.getLocalClassName() + " shows the splash " + (splash.findViewById(R.id.imgViewLogo) != null));
		// afterSplash polls for up to 20 seconds. The intent it returns is opened as a fresh
		// activity, which is the screen reported.
		return open(afterSplash(splash));
	}

	private void show(String run, Activity screen)
	{
		System.out.println("== " + run + ": " + screen.getLocalClassName());
		print((ViewGroup) screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		// The latest dialog may belong to the first run's screen, so isShowing keeps a dismissed
		// one from being printed again.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing())
		{
			AlertDialog a = (AlertDialog) d;
			System.out.println("  dialog: " + shadowOf(a).getTitle());
			System.out.println("    " + message(a));
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE })
			{
				Button b = a.getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE)
					System.out.println("    [" + b.getText() + "]");
			}
		}
	}

	private void print(ViewGroup group, String indent)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View v = group.getChildAt(i);
			// Button is tested before TextView because Button extends it. Nested groups keep the
			// same indent, and other views, such as images, are skipped.
			if (v instanceof Button)
				System.out.println(indent + "[" + ((Button) v).getText() + "]");
			else if (v instanceof TextView)
				System.out.println(indent + ((TextView) v).getText());
			else if (v instanceof ViewGroup)
				print((ViewGroup) v, indent);
		}
	}
}
