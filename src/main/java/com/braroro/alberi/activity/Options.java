/*
 * Shows a settings screen of nine styled buttons and sends each click either to an AlertDialog or
 * to another activity. onClick reads the "lowProfile" or "borders" value from the settings
 * preferences into a field before calling showDialog. onCreateDialog builds each dialog once, and
 * onPrepareDialog sets the message for the border and profile dialogs on every showing from those
 * fields. The positive buttons write to, or clear, SharedPreferences files. When Tutorial or
 * ProTips returns its finish code, onActivityResult closes this screen as well.
 */
package com.braroro.alberi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberiplus.R;

public class Options extends Activity implements View.OnClickListener {
	
	private static final String TAG = "OPTIONS";
	
	/*
	 * Dialogs
	 */
	private static final int DIALOG_CLEAR_TIME	= 0;
	/**
	 * Dialog ids passed to showDialog; the same value picks the branch in both onCreateDialog and
	 * onPrepareDialog, so each id must stay unique.
	 */
	private static final int DIALOG_RULES = 1;
	private static final int DIALOG_BORDERS = 2;
	private static final int DIALOG_PROFILE = 3;
	private static final int DIALOG_CLEAR_SETS = 4;
	private static final int DIALOG_CHANGELOG = 5;
	
	/*
	 * Activities Request Code.
	 */
	private static final int ACTIVITY_TUTORIAL = 0;
	/**
	 * Request codes let onActivityResult tell a returning Tutorial apart from a returning ProTips.
	 */
	private static final int ACTIVITY_PRO_TIPS = 1;
	
	/**
	 * Both flags are set in onClick just before showDialog. The dialog listeners and
	 * onPrepareDialog read them later, so they always hold the value loaded by the most recent
	 * button press.
	 */
	private boolean lowPro = false;
	/**
	 * Note that borders is true when the stored "borders" value is 0 or the key is missing.
	 */
	private boolean borders = true;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.options);
        
        // The typeface is loaded once from the asset path held in a string resource and shared by
        // every button below.
        Typeface tf_butt = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontPathContent));
	    
	    // Each button gets the same point-based text size, the shared typeface and this activity
	    // as click listener; onClick tells them apart by view id, so a new button needs a matching
	    // branch there.
	    Button rulesButt = (Button) (findViewById(R.id.btShowRules));
	    //Resize text of Buttons.
	    rulesButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    rulesButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    rulesButt.setOnClickListener(this);
	    
	    Button tutButt = (Button) (findViewById(R.id.btTutorial));
	    //Resize text of Buttons.
	    tutButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    tutButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    tutButt.setOnClickListener(this);
	    
	    Button tpButt = (Button) (findViewById(R.id.btTipsTricks));
	    //Resize text of Buttons.
	    tpButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    tpButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    tpButt.setOnClickListener(this);
	    
	    Button lpButt = (Button) (findViewById(R.id.btLowProfile));
	    //Resize text of Buttons.
	    lpButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    lpButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    lpButt.setOnClickListener(this);
	    
	    Button tbButt = (Button) (findViewById(R.id.btToggleBorders));
	    //Resize text of Buttons.
	    tbButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    tbButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    tbButt.setOnClickListener(this);
	    
	    Button csButt = (Button) (findViewById(R.id.btClearSets));
	    //Resize text of Buttons.
	    csButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    csButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    csButt.setOnClickListener(this);
	    
	    Button ctButt = (Button) (findViewById(R.id.btClearTimes));
	    //Resize text of Buttons.
	    ctButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    ctButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    ctButt.setOnClickListener(this);
	    
	    Button chButt = (Button) (findViewById(R.id.btChangeLog));
	    //Resize text of Buttons.
	    chButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    chButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    chButt.setOnClickListener(this);
        
	    // Credits is the only button that starts an activity without a request code, so it can
	    // never finish this screen.
	    Button cButt = (Button) (findViewById(R.id.btCredits));
	    //Resize text of Buttons.
	    cButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeContent));
	    //Apply the custom Typeface to Buttons.
	    cButt.setTypeface(tf_butt);
	    //Put the OnClickListener() to the button.
	    cButt.setOnClickListener(this);
	    
       
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "onCreateDialog");
		// A fresh builder serves every id; an id with no case still returns an empty dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    switch(id) {
	    
	    case DIALOG_CLEAR_TIME:
	    	Log.d(TAG, "onCreateDialog - DIALOG_CLEAR_TIME ");
	    	builder.setTitle(getString(R.string.cleDiaTit));
			builder.setMessage(getString(R.string.cleDiaCont));
			
			// Clearing empties both the records and impRecords preference files and then calls
			// CommonDataHolder.clearCacheTimes(), so times are dropped from storage and from that
			// holder together.
			builder.setPositiveButton(getString(R.string.cleDiaPos), 
		    		new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		getSharedPreferences(getString(R.string.records), MODE_PRIVATE).edit().clear().commit();
		    		getSharedPreferences(getString(R.string.impRecords), MODE_PRIVATE).edit().clear().commit();
		    		
		    		CommonDataHolder.clearCacheTimes();
		    		
		    		dialog.dismiss();
		    		Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.cleSucc), Toast.LENGTH_SHORT);
		    		t.show();
		    	}
		    });
			// A null listener on the negative button just closes the dialog without changing
			// anything.
			builder.setNegativeButton(getString(R.string.cleDiaNeg), null);
		break;
		
		case DIALOG_RULES:
			Log.d(TAG, "onCreateDialog - DIALOG_RULES ");
	    	builder.setTitle(getString(R.string.rulDiaTit));
			
			builder.setMessage(getString(R.string.rulDiaCont));
		break;
		
		case DIALOG_BORDERS:
			Log.d(TAG, "onCreateDialog - DIALOG_BORDERS ");
	    	builder.setTitle(getString(R.string.cleDiaTit));
			// The empty message is set here so the dialog has a message area for onPrepareDialog
			// to fill in each time it is shown.
			builder.setMessage("");
			
			builder.setPositiveButton(getString(R.string.borderDiaPos), 
		    		new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		// The positive button stores the opposite of the loaded state: borders on
		    		// (stored 0) writes 1, borders off writes 0, so each confirmation toggles the
		    		// setting.
		    		if(!borders){
		    			getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).edit().putInt("borders", 0).commit();
			    	} else {
			    		getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).edit().putInt("borders", 1).commit();
			    	}
		    	}
		    });
			builder.setNegativeButton(getString(R.string.borderDiaNeg), null);
		break;
		
		case DIALOG_PROFILE:
			Log.d(TAG, "onCreateDialog - DIALOG_PROFILE ");
	    	builder.setTitle(getString(R.string.cleDiaTit));
			// The message stays empty here because onPrepareDialog picks proDiaCont1 or
			// proDiaCont2 from lowPro.
			builder.setMessage("");
			
			builder.setPositiveButton(getString(R.string.proDiaPos), 
		    		new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		// A toggle like the border one: when lowPro is true (stored value above 0) it
		    		// writes 0, otherwise it writes 1.
		    		if(lowPro){
			    		getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).edit().putInt("lowProfile", 0).commit();
			    	} else {
			    		getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).edit().putInt("lowProfile", 1).commit();
			    	}
		    	}
		    });
			builder.setNegativeButton(getString(R.string.proDiaNeg), null);
			
		break;
		
		case DIALOG_CLEAR_SETS:
			Log.d(TAG, "onCreateDialog - DIALOG_CLEAR_SETS");
	    	builder.setTitle(getString(R.string.cleSetsDiaTit));
			builder.setMessage(getString(R.string.cleSetsDiaCont));
			
			builder.setPositiveButton(getString(R.string.cleSetsDiaPos), 
		    		new DialogInterface.OnClickListener() {
		    	// The version is read before the whole settings file is cleared and then written
		    	// back, so clearing settings keeps it. If "version" was missing, 0 is written.
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		//Save the version number.
		    		int ver = getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).getInt("version", 0);
		    		
		    		getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).edit().clear().commit();
		    		//Restore the version number.
		    		getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).edit().putInt("version", ver).commit();
		    		
		    		dialog.dismiss();
		    		Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.cleSetsSucc), Toast.LENGTH_SHORT);
		    		t.show();
		    	}
		    });
			builder.setNegativeButton(getString(R.string.cleSetsDiaNeg), null);
		break;
		
		case DIALOG_CHANGELOG:
			Log.d(TAG, "onCreateDialog - DIALOG_CHANGELOG ");
	    	builder.setTitle(getString(R.string.chDiaTitle));
	    	
	    	//Check if use Plus or not and show correct version of the Change Log.
	    	if(getResources().getBoolean(R.bool.PLUS)) {
	    		// The PLUS boolean resource picks which changelog text this build shows.
	    		builder.setMessage(getString(R.string.changeLogPlus));
	    	} else {
	    		builder.setMessage(getString(R.string.changeLogFree));
	    	}
	    	
		break;
	    }
	   
	    return  builder.create();
	}
	
	/*
	 * Display/change messages of Dialogs.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showDialog call, while onCreateDialog runs only once per id, so messages
		// that depend on current state are set here.
		Log.d(TAG, "onPrepareDialog");
		AlertDialog ad;
		
		switch(id) {
		
		case DIALOG_BORDERS:
			if(borders) {
				try{
					// The cast is guarded because onCreateDialog returns builder.create(); if it
					// fails, the exception is logged and the dialog keeps its empty message.
					ad = (AlertDialog) dialog;
					ad.setMessage(getString(R.string.borderDiaCont1));
				} catch(Exception e) {
					Log.d(TAG, "onPrepareDialog - CLASS CAST EXCEPTION");
					e.printStackTrace();
				}
			} else {
				try{
					ad = (AlertDialog) dialog;
					ad.setMessage(getString(R.string.borderDiaCont2));
				} catch(Exception e) {
					Log.d(TAG, "onPrepareDialog - CLASS CAST EXCEPTION");
				e.printStackTrace();
				}
			}
		break;
		
		case DIALOG_PROFILE:
			if(lowPro){
				try{
					ad = (AlertDialog) dialog;
					ad.setMessage(getString(R.string.proDiaCont2));
				} catch(Exception e) {
					Log.d(TAG, "onPrepareDialog - CLASS CAST EXCEPTION");
					e.printStackTrace();
				}
			} else {
				try{
					ad = (AlertDialog) dialog;
					ad.setMessage(getString(R.string.proDiaCont1));
				} catch(Exception e) {
					Log.d(TAG, "onPrepareDialog - CLASS CAST EXCEPTION");
					e.printStackTrace();
				}
			}
		break;
		
		}
	
	}
	
	/*
	 * Prevent the search button to be pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming KEYCODE_SEARCH by returning true stops any search action; every other key goes
		// to the default handling.
		Log.d(TAG, "onKeyDown");
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/*
	 * Finish() the activity when Tutorial or ProTips returns with CODE_FINISH.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		Log.d(TAG, "onActivityResult");
		Log.d(TAG, "request= " + requestCode + " result= " + resultCode );
		// Any result code other than CODE_FINISH, such as the user pressing back, leaves this
		// screen open.
		if(requestCode == ACTIVITY_TUTORIAL) {
			if(resultCode == Tutorial.CODE_FINISH) {
				Log.d(TAG, "onActivityResult - Finish");
				finish();
			}
		} else
		if(requestCode == ACTIVITY_PRO_TIPS) {
			if(resultCode == ProTips.CODE_FINISH) {
				Log.d(TAG, "onActivityResult - Finish");
				finish();
			}
		} 
		
		
	}

	public void onClick(View v) {
		Log.d(TAG, "onClick");
		// Dialog buttons only call showDialog; the Tutorial and ProTips buttons use
		// startActivityForResult so that their results reach onActivityResult.
		if(v.getId() == R.id.btShowRules) {
			showDialog(DIALOG_RULES);
		} else if(v.getId() == R.id.btTutorial) {
			//Begin Tutorial.
	        Intent startLv = new Intent(getApplicationContext(), Tutorial.class);
	        startActivityForResult(startLv, ACTIVITY_TUTORIAL);
		} else if(v.getId() == R.id.btTipsTricks) {
			//Begin ProTips.
	        Intent startLv = new Intent(getApplicationContext(), ProTips.class);
	        startActivityForResult(startLv, ACTIVITY_PRO_TIPS);
		} else if(v.getId() == R.id.btLowProfile) {
			//Get the function from Shared Preferences.
			int profile = getSharedPreferences(getString(R.string.settings), MODE_PRIVATE)
			.getInt("lowProfile", 0);
			 
			// Any positive stored value counts as low profile, so 1 or 2 both set lowPro to true
			// and a missing key gives false.
			if(profile > 0) {
				lowPro = true;
			} else {
				lowPro = false;
			}
			
			showDialog(DIALOG_PROFILE);
		} else if(v.getId() == R.id.btToggleBorders) {
			//Get the function from Shared Preferences.
			int loadBorders = getSharedPreferences(getString(R.string.settings), MODE_PRIVATE)
			.getInt("borders", 0);
			
			// Only a stored 0 or a missing key means borders are shown; for example, a stored 1
			// sets borders to false, and the dialog would then offer to write 0.
			if(loadBorders == 0){
		    	borders = true;
		    } else {
		    	borders = false;
		    }
			
			showDialog(DIALOG_BORDERS);
		} else if(v.getId() == R.id.btClearSets) {
			showDialog(DIALOG_CLEAR_SETS);
			
		} else if(v.getId() == R.id.btClearTimes) {
			showDialog(DIALOG_CLEAR_TIME);
			
		} else if(v.getId() == R.id.btChangeLog) {
			showDialog(DIALOG_CHANGELOG);
			
		} else if(v.getId() == R.id.btCredits) {
			Intent startCr = new Intent(getApplicationContext(), Credits.class);
			startActivity(startCr);
		}
		
	}
}
