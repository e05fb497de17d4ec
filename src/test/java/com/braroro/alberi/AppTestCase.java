package com.braroro.alberi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braroro.alberi.activity.LevelSelect;
import com.braroro.alberi.activity.PreLevelSelect;
import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.view.Grid;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared steps of the tests. The app keeps its caches in static fields, which outlive a test in
 * Robolectric's class loader, so each test starts as a new process would.
 */
public abstract class AppTestCase
{
	protected Context context;

	@Before
	public void newProcess() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		for (Class<?> c : new Class<?>[] { CommonDataHolder.class, LevelSelect.class, PreLevelSelect.class })
		{
			for (Field f : c.getDeclaredFields())
			{
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m))
					continue;
				f.setAccessible(true);
				Class<?> t = f.getType();
				f.set(null, t == int.class ? (Object) 0 : t == String.class ? "" : t == int[].class ? new int[8] : null);
			}
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity as the intent asks and brings it to the front. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent)
	{
		try
		{
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The activity that the given one started last. */
	public static Intent started(Activity from)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		return next;
	}

	/**
	 * Waits, as the player would, until the launcher activity's splash has opened the next
	 * screen, and returns that screen's intent.
	 */
	public static Intent afterSplash(Activity splash) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash opened nothing", next);
		return next;
	}

	public static AlertDialog dialog()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	public static String message(AlertDialog d)
	{
		return shadowOf(d).getMessage().toString();
	}

	public static void press(AlertDialog d, int which)
	{
		d.getButton(which).performClick();
		idle();
	}

	public static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger down on a cell and up again after the given time. */
	public static void touch(Grid grid, int column, int row, long millis)
	{
		int[] cell = grid.getCellPositionInPixel(column, row);
		float x = (cell[0] + cell[2]) / 2f, y = (cell[1] + cell[3]) / 2f;
		long down = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		grid.onTouchEvent(e);
		e.recycle();
		e = MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0);
		grid.onTouchEvent(e);
		e.recycle();
	}

	public static void tap(Grid grid, int column, int row)
	{
		touch(grid, column, row, 50);
	}

	public static void longPress(Grid grid, int column, int row)
	{
		touch(grid, column, row, 600);
	}

	/** The rows of a bundled level as its asset file holds them, uppercase where a tree stands. */
	public static String[] solution(String asset)
	{
		try
		{
			String xml = new String(Files.readAllBytes(Paths.get("src/main/assets/levels", asset + ".xml")), "UTF-8");
			Matcher m = Pattern.compile(">([A-Za-z]+)</row>").matcher(xml);
			List<String> rows = new ArrayList<String>();
			while (m.find())
				rows.add(m.group(1));
			return rows.toArray(new String[0]);
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Taps every tree of the solution twice, as a player solving it would. */
	public static void plantAll(Grid grid, String[] solution)
	{
		for (int row = 0; row < solution.length; row++)
			for (int column = 0; column < solution.length; column++)
				if (Character.isUpperCase(solution[row].charAt(column)))
				{
					tap(grid, column, row);
					tap(grid, column, row);
				}
	}

	public static void setInt(Context context, int file, String key, int value)
	{
		context.getSharedPreferences(context.getString(file), Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, int file, String key)
	{
		return context.getSharedPreferences(context.getString(file), Context.MODE_PRIVATE).getInt(key, -1);
	}

	/** A private field of the app's own code, read for a check. */
	public static Object read(Object owner, Class<?> declaring, String name)
	{
		try
		{
			Field f = declaring.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
