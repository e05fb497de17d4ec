/*
 * Sets up the main menu and decides, once per onCreate, which startup dialog to show. It reads the
 * upgrade number and runs UpgradeMan.retrocompatibility. When that number is below 6, it shows a
 * broken-update dialog or, on the first recorded boot, a welcome dialog. Otherwise, if the device
 * is online, it compares the news id in CommonDataHolder with the saved "latestNews" value and may
 * show a news dialog built from CommonDataHolder's fields. The menu buttons open level selection,
 * its import variant, the tutorial or the options.
 */
package com.braroro.alberi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.utility.UpgradeMan;
import com.braroro.alberiplus.R;

public class Title extends Activity implements View.OnClickListener
{
	private static final String TAG						 = "TITLE";
	
	/**
	 * Ids for showDialog; each dialog is built once per activity instance in onCreateDialog.
	 */
	private static final int DIALOG_NEWS				 = 0;
	private static final int DIALOG_BROKEN_UPDATE		 = 2;
	private static final int DIALOG_NO_CUSTOM			 = 3;
	private static final int DIALOG_FIRST_BOOT			 = 4;
	
	/**
	 * Upgrade number as read before retrocompatibility runs; below 6 selects the upgrade path in
	 * onCreate.
	 */
	private int startingVersion;
	/**
	 * Stored "bootcount" setting, 0 when absent; set to 1 the first time the upgrade path
	 * succeeds.
	 */
	private int bootCount;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title);
		
		// Content font for the four menu buttons; the title gets its own font below.
		Typeface byoT = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontPathContent));
		
		// -- set title--
		
		TextView tVT = (TextView)findViewById(R.id.tvTitle);
		tVT.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontPathTitle)));
		tVT.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeTitle));
		// Keeps the large title on one line instead of wrapping.
		tVT.setSingleLine(true);
	
		// -- set buttons --

		Button lsButt = (Button) findViewById(R.id.btLevSel);
		lsButt.setOnClickListener(this);			
		lsButt.setTypeface(byoT);
		lsButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
		
		Button clButt = (Button) findViewById(R.id.btCustomLv);
		clButt.setOnClickListener(this);
		clButt.setTypeface(byoT);
		clButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
		
		Button tuButt = (Button) findViewById(R.id.btTitleTutorial);
		tuButt.setOnClickListener(this);			
		tuButt.setTypeface(byoT);
		tuButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
				
		Button opButt = (Button) findViewById(R.id.btOptions);
		opButt.setOnClickListener(this);			
		opButt.setTypeface(byoT);
		opButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
		
		// --DO UPDATES IF NEEDED--
		
		Log.d(TAG, "updating");
		
		// The upgrade number is taken before retrocompatibility runs, so startingVersion reflects
		// the earlier state; success is only consulted when startingVersion is below 6.
		startingVersion = UpgradeMan.getUpgradeNumber(getApplicationContext());
		boolean success = UpgradeMan.retrocompatibility(getApplicationContext());
		
		bootCount = getApplicationContext().getSharedPreferences(getString(R.string.settings), Activity.MODE_PRIVATE).getInt("bootcount", 0);
				
		if (startingVersion < 6) // an upgrade was performed
		{
			Log.d(TAG, "update performed");
			
			if (!success)
			{
				Log.d(TAG, "update performed - shit gone wrong");
				// On this launch the failure dialog takes the place of both the welcome and the
				// news check.
				showDialog(DIALOG_BROKEN_UPDATE);
			}
			else //Everything went fine
			{
				Log.d(TAG, "update performed - all fine and well");
				
				// Only the first successful upgrade boot shows the welcome; bootcount is committed
				// as 1 before the dialog, so later launches skip it.
				if (bootCount < 1) //first boot ever
				{	
					Log.d(TAG, "setting bootcount");
					bootCount = 1;
					getApplicationContext().getSharedPreferences(getString(R.string.settings), Activity.MODE_PRIVATE).edit().putInt("bootcount", bootCount).commit();
					showDialog(DIALOG_FIRST_BOOT);
				}
			}
		}
		else
		if (AlberiApp.isOnline(getApplicationContext()))
		{
			Log.d(TAG, "update not performed - checking news");
			// Reached only when no upgrade was performed and the device is online; the saved id
			// defaults to 0 here, while Start copied it into CommonDataHolder with a default of 1.
			int latestNewsId = getApplicationContext().getSharedPreferences(getString(R.string.settings), Activity.MODE_PRIVATE).getInt("latestNews", 0);
			
			// A nonzero id equal to the saved one means the news was already seen: saved 4 with id
			// 4 skips, while id 5 falls through. Id 0 never matches, so such news is shown
			// whenever its title and content are set.
			if ((CommonDataHolder.getNewDiaId() != 0) && (CommonDataHolder.getNewDiaId() == latestNewsId))
			{
				Log.d(TAG, "news not found, proceding to title screen");
			}
			else
			if (!CommonDataHolder.getNewDiaTit().equals("") && !CommonDataHolder.getNewDiaCont().equals(""))
			{
				Log.d(TAG, "news found, creating dialog");
				// Shown only when both title and content are non-empty; the button fields are
				// checked separately while the dialog is built.
				showDialog(DIALOG_NEWS);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int idDia)
	{
		Log.d(TAG, "onCreateDialog");
		
		AlertDialog.Builder builder;
		Dialog dialog;
		DialogInterface.OnClickListener nothingListener = null;

		builder = new AlertDialog.Builder(this);
		
		switch(idDia)
		{
			case DIALOG_NEWS:
				Log.d(TAG, "onCreateDialog - DIALOG_NEWS ");

				// the news id is saved only if the dialog wasn't forced
				if (CommonDataHolder.getNewDiaId() != 0)
				{
					Log.d(TAG, "onCreateDialog - DIALOG_NEWS - saving news number (not forced dialog)");
					// Stored when the dialog is built, so the news counts as seen from then on,
					// even if it is closed without pressing a button.
					getApplicationContext().getSharedPreferences(getString(R.string.settings), Activity.MODE_PRIVATE).edit().putInt("latestNews", CommonDataHolder.getNewDiaId()).commit();
				}
				
				builder.setTitle(CommonDataHolder.getNewDiaTit());
				builder.setMessage(CommonDataHolder.getNewDiaCont()); 
				
				// Each of the three buttons appears only when its label is non-empty; an empty URL
				// gives a null listener, so the button just closes the dialog, while a set URL is
				// opened in a viewer.
				if (!CommonDataHolder.getNewDiaBut1().equals(""))
				{
					if (CommonDataHolder.getNewDiaBut1u().equals(""))
					{
						builder.setPositiveButton(CommonDataHolder.getNewDiaBut1(), nothingListener);
					}
					else
					{
						builder.setPositiveButton(CommonDataHolder.getNewDiaBut1(), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								Log.d(TAG, "onCreateDialog - DIALOG_NEWS - url1 pressed ");

								// Parses the stored URL string as it is and hands it to any app
								// that can view it.
								Title.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonDataHolder.getNewDiaBut1u())));
								dialog.dismiss();
							}
						});							
					}
				}
				
				if (!CommonDataHolder.getNewDiaBut2().equals(""))
				{
					if (CommonDataHolder.getNewDiaBut2u().equals(""))
					{
						builder.setNeutralButton(CommonDataHolder.getNewDiaBut2(), nothingListener);
					}
					else
					{
						builder.setNeutralButton(CommonDataHolder.getNewDiaBut2(), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								Log.d(TAG, "onCreateDialog - DIALOG_NEWS - url2 pressed");
								Title.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonDataHolder.getNewDiaBut2u())));
								dialog.dismiss();
							}
						});							
					}
				}

				// The third label maps to the negative button, the second to neutral and the first
				// to positive.
				if (!CommonDataHolder.getNewDiaBut3().equals(""))									
				{
					if (CommonDataHolder.getNewDiaBut3u().equals(""))
					{
						builder.setNegativeButton(CommonDataHolder.getNewDiaBut3(), nothingListener);
					}
					else
					{
						builder.setNegativeButton(CommonDataHolder.getNewDiaBut3(), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								Log.d(TAG, "onCreateDialog - DIALOG_NEWS - url3 pressed");
								Title.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonDataHolder.getNewDiaBut3u())));
								dialog.dismiss();
							}
						});							
					}
				}
				break;
			
			case DIALOG_BROKEN_UPDATE:
				Log.d(TAG, "onCreateDialog - DIALOG_BROKEN_UPDATE ");
				builder.setTitle(R.string.diaBrokenTit);
				builder.setMessage(R.string.diaBrokenCont);
				
				// Positive just closes; negative opens a chooser with a prefilled mail about the
				// failed update.
				builder.setPositiveButton(R.string.diaBrokenPos, nothingListener);					
				builder.setNegativeButton(R.string.diaBrokenNeg, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						Log.d(TAG, "onCreateDialog - DIALOG_BROKEN_UPDATE - open mail client pressed");
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.twimiMail) });
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.brokenUpdateSubj));
						emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.brokenUpdateBody));
						startActivity(Intent.createChooser(emailIntent, getString(R.string.diaBrokenMail)));
					}
				});
				break;

			case DIALOG_NO_CUSTOM:
				Log.d(TAG, "onCreateDialog - DIALOG_NO_CUSTOM ");
				builder.setTitle(R.string.diaNoCustTit);
				builder.setMessage(R.string.diaNoCustCont); 
				
				builder.setNegativeButton(R.string.diaNoCustNeg, nothingListener);
				// Positive opens the UrlPlus address in a viewer; negative just closes.
				builder.setPositiveButton(R.string.diaNoCustPos, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						Log.d(TAG, "onCreateDialog - DIALOG_NO_CUSTOM - url market pressed");
						Title.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UrlPlus))));
						dialog.dismiss();
					}
				});
				break;
				
			case DIALOG_FIRST_BOOT:
				Log.d(TAG, "onCreateDialog - DIALOG_FIRST_BOOT ");
				builder.setTitle(R.string.diaWelcTit);
				builder.setMessage(R.string.diaWelcCont); 
				
				builder.setNegativeButton(R.string.diaWelcNeg, nothingListener);
				// Welcome positive opens Options; negative just closes.
				builder.setPositiveButton(R.string.diaWelcPos, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						Log.d(TAG, "onCreateDialog - DIALOG_FIRST_BOOT - options");
						Intent startOp = new Intent(getApplicationContext(), Options.class);
						startActivity(startOp);
						dialog.dismiss();
					}
				});
				break;
		}
		
		// An id outside the four cases still returns a bare AlertDialog from the untouched
		// builder.
		dialog = builder.create();
		return dialog;		
	}
	
	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume");
		
		super.onResume();
		// Runs each time the menu comes back to the foreground, not only on creation, before the
		// user can start another level selection.
		CommonDataHolder.resetImported();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) 
	{
		Log.d(TAG, "onSaveInstanceState");
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) 
	{
		Log.d(TAG, "onclick");
		if (v.getId() == R.id.btLevSel)
		{
			Log.d(TAG, "onclick - lev sel");
			Intent startLv = new Intent(getApplicationContext(), PreLevelSelect.class);
			startActivity(startLv);
		}
		else if (v.getId() == R.id.btCustomLv)
		{
			Log.d(TAG, "onclick - custom level sel");
			
			// PLUS builds open PreLevelSelect with the boolean extra named by the package name
			// plus ".import"; other builds show the dialog pointing to UrlPlus.
			if (getResources().getBoolean(R.bool.PLUS))
			{
				Intent startLv = new Intent(getApplicationContext(), PreLevelSelect.class);
				startLv.putExtra(getPackageName()+".import", true);
				startActivity(startLv);				
			}
			else
			{
				Log.d(TAG, "onclick - custom - i'm free, dialog");										
				showDialog(DIALOG_NO_CUSTOM);
			}
		}
		else if (v.getId() == R.id.btTitleTutorial)
		{
			Log.d(TAG, "onclick - tutorial");
			Intent startOp = new Intent(getApplicationContext(), Tutorial.class);
			startActivity(startOp);
		}
		else if (v.getId() == R.id.btOptions)
		{
			Log.d(TAG, "onclick - options");
			Intent startOp = new Intent(getApplicationContext(), Options.class);
			startActivity(startOp);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Search is swallowed; other keys, back included, keep their normal handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
