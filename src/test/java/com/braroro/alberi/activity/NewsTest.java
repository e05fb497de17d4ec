/*
 * Checks the news dialog that a launch fetches from a local NewsServer and that Title shows, plus
 * the form encoding of NewDialogHandler.postToUrl. Each test writes the feed XML to a temporary
 * file and starts the server at most once; the server is stopped afterwards. Version 6 is stored
 * first, so the launch is not a first run and shows no welcome dialog. The id of a shown news item
 * is saved in the settings, and that saved id decides whether the same news appears again.
 */
package com.braroro.alberi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.braroro.alberi.AppTestCase;
import com.braroro.alberi.utility.NewDialogHandler;
import com.braroro.alberiplus.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

import newsfeed.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The news feed, read by the splash from the stand-in server and shown by Title. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestCase
{
	/**
	 * A new temporary file is created before each test and deleted after it.
	 */
	private File feed;
	/**
	 * Stays null in tests that never call serve, so the server-down test runs with no server
	 * started.
	 */
	private NewsServer server;

	@Before
	public void aRunAfterTheFirst() throws Exception
	{
		setInt(context, R.string.settings, "version", 6);
		feed = File.createTempFile("news", ".xml");
	}

	@After
	public void stopServer()
	{
		if (server != null)
			server.stop();
		feed.delete();
	}

	/**
	 * Writes the XML as UTF-8 bytes, then starts the server on its fixed port only if none is
	 * running yet.
	 */
	private void serve(String xml) throws Exception
	{
		Files.write(feed.toPath(), xml.getBytes("UTF-8"));
		if (server == null)
			server = NewsServer.start(feed, NewsServer.PORT);
	}

	/** Starts the app from its launcher and returns Title once the splash is over. */
	private Title run() throws Exception
	{
		// Clears the recorded dialogs so that a later null check sees only what this run showed.
		ShadowAlertDialog.reset();
		// Goes from the launcher intent through the splash to Title, opening each activity in
		// turn.
		return open(afterSplash(open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))));
	}

	@Test
	public void newsShowsOnceWithItsButtons() throws Exception
	{
		// The three buttons map in order to positive, neutral and negative; the middle one has no
		// url.
		serve("<dialog id=\"7\" title=\"Big news\" content=\"Forty new levels\">"
				+ "<btn1 url=\"https://news.invalid/more\">Read</btn1><btn2>Later</btn2><btn3 url=\"https://news.invalid/shop\">Shop</btn3></dialog>");
		Title title = run();
		AlertDialog news = dialog();
		assertEquals("Big news", shadowOf(news).getTitle());
		assertEquals("Forty new levels", message(news));
		assertEquals("Read", news.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Later", news.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("Shop", news.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The shown id 7 is saved as latestNews, which is why the second run shows nothing.
		assertEquals(7, getInt(context, R.string.settings, "latestNews"));
		// The positive button opens its url with ACTION_VIEW, started from Title.
		press(news, AlertDialog.BUTTON_POSITIVE);
		Intent view = started(title);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://news.invalid/more", view.getDataString());

		run();
		assertNull("a shown news is not shown again", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newsWithIdZeroShowsEveryTime() throws Exception
	{
		// Id 0 is never saved (latestNews stays absent, reading -1), so the news shows on every
		// start. Because only btn2 is given, the positive button is hidden.
		serve("<dialog id=\"0\" title=\"Always\" content=\"Every start\"><btn2>OK</btn2></dialog>");
		run();
		AlertDialog first = dialog();
		assertEquals("Always", shadowOf(first).getTitle());
		assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		run();
		assertEquals("Always", shadowOf(dialog()).getTitle());
		assertEquals(-1, getInt(context, R.string.settings, "latestNews"));
	}

	@Test
	public void postedValuesReachTheServerFormEncoded() throws Exception
	{
		final String[] body = new String[1];
		// Port 0 lets the system pick a free loopback port, and the handler keeps the raw request
		// body for the assertion.
		HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.createContext("/", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		echo.start();
		try
		{
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("q", "a b&c=\u00e8");
			// The returned value is closed at once; only the body the server received is checked.
			NewDialogHandler.postToUrl("http://localhost:" + echo.getAddress().getPort() + "/", data).close();
		}
		finally
		{
			echo.stop(0);
		}
		// A space becomes +, & and = are percent-escaped, è is sent as its two UTF-8 bytes, and
		// every pair ends with &, including the last one.
		assertEquals("q=a+b%26c%3D%C3%A8&", body[0]);
	}

	@Test
	public void withTheServerDownTheAppStartsWithoutNews() throws Exception
	{
		// With no server running, fetching fails quietly: Title opens and stays open, and no
		// dialog appears.
		Title title = run();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(title.isFinishing());
	}
}
