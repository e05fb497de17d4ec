/*
 * Shows the splash screen and, outside debug builds, runs a background task that copies the saved
 * news id into CommonDataHolder. When the device is online, the task also reads the remote news
 * feed through NewDialogHandler, then waits until SPLASH_DURATION has passed since the task began.
 * Its onPostExecute then opens Title on the UI thread, while debug builds open Title at once. Back
 * and search are swallowed, so the splash can't be left early.
 */
package com.braroro.alberi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.utility.NewDialogHandler;
import com.braroro.alberiplus.R;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Start extends Activity
{
	private static final String TAG 	 = "START";	
	private static final String TAG_BOOT = "BOOT_THREAD";
	/**
	 * Minimum splash time in milliseconds, passed to the task as duration[0].
	 */
	private static final long SPLASH_DURATION = 3000;

	private bootThread bootTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate");

		setContentView(R.layout.splashscreen);
		
		// Keeps the screen on while the logo view is shown.
		findViewById(R.id.imgViewLogo).setKeepScreenOn(true);
		
		// in debug builds the splash screen and the news feed are skipped
		if (getResources().getBoolean(R.bool.DEBUG))
		{
			Intent startTl = new Intent(getApplicationContext(), Title.class);
			startActivity(startTl);				
		}
		else
		{
			bootTask = new bootThread();
			bootTask.execute(SPLASH_DURATION);
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		Log.d(TAG, "onKeyDown");
		// Back is ignored too, so the splash only ends when Title is started.
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	
	// --------------------------------------------  AsyncTask Section --------------------------------------------
	
		private class bootThread extends AsyncTask<Long, Void, Boolean> 
		{
			@Override
			protected void onPreExecute()
			{
		        Log.d(TAG_BOOT, "onPreExecute");
			}

			@Override
			protected Boolean doInBackground(Long... duration)
			{
				Log.d(TAG_BOOT, "doInBackground - duration: " + duration[0]);
				
				long startTime, costTime;
				startTime = System.currentTimeMillis();
			    // Close to zero here; the wait below measures from startTime, so time spent on the
			    // feed counts toward the splash duration.
			    costTime = System.currentTimeMillis() - startTime;
				
				//grab news 
				CommonDataHolder.setNewDiaId( getApplicationContext().getSharedPreferences(getString(R.string.settings), Activity.MODE_PRIVATE).getInt("latestNews", 1));
				
				//connect to url, check for file, grab data. all inside...				
				if (AlberiApp.isOnline(getApplicationContext()) == true) //NOTE: check for connectivity
				{                                   							
			        Log.d(TAG_BOOT, "device online - reading news feed");

					try
					{
						XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						xr.setFeature("http://xml.org/sax/features/namespaces", true); // NewDialogHandler matches localName
						// don't resolve external entities of the remote feed
						for (String feature : new String[] { "http://xml.org/sax/features/external-general-entities", "http://xml.org/sax/features/external-parameter-entities" })
						{
							try
							{
								// Each feature is set on its own, so a parser that rejects one
								// still gets the other; an unsupported feature is only logged.
								xr.setFeature(feature, false);
							}
							catch (Exception fe)
							{
								Log.d(TAG_BOOT, "feature not supported - " + feature);
							}
						}
						NewDialogHandler newDiaHand = new NewDialogHandler();
						xr.setContentHandler(newDiaHand);
						Log.d(TAG_BOOT, "device online - reading news feed - setup completed");
						Log.d(TAG_BOOT, "device online - reading news feed from - " + getResources().getString(R.string.UrlNews));
						// Parses what postToUrl returns for the news URL with no extra data; any
						// failure in setup, download or parsing lands in the catch below, and the
						// boot goes on without news.
						xr.parse(new InputSource(NewDialogHandler.postToUrl(getResources().getString(R.string.UrlNews), null))); 
					}
					catch (Exception e)
					{
						Log.d(TAG_BOOT, "device online - reading news feed something gone wrong");
						e.printStackTrace();
					}
				}
				
			    // Spins until duration[0] milliseconds have passed since startTime; with 3000 and
			    // a feed read taking 1200, it loops for about 1800 more.
			    while (costTime < duration[0]) 
			    {
					costTime = System.currentTimeMillis() - startTime;
				}

				Log.d(TAG_BOOT, "doInBackground - end");
				// Always true; onPostExecute only logs it.
				return true;
			}
		
			@Override
			protected void onProgressUpdate(Void... nothingAtAll)
			{
		        Log.d(TAG_BOOT, "onProgressUpdate");
			}

			@Override
			protected void	onPostExecute(Boolean result)
			{
				Log.d(TAG_BOOT, "onPostExecute - result: " + result);
				
				// Runs on the UI thread after the wait, so Title opens no sooner than the splash
				// duration.
				Intent startTl = new Intent(getApplicationContext(), Title.class);
				startActivity(startTl);				
			}
		}		
}
