/*
 * Steps through a fixed sequence of tips drawn on a SampleGrid, one board situation per tip.
 * onCreate loads the level data once and shows its Field0 board above a Back/Forward row. Each
 * Forward press advances pSit, draws the Field and Situation stored for that index and pops a
 * dialog whose text onPrepareDialog picks from pSit through getCommentString. When pSit reaches
 * the "Coppie" count the result becomes CODE_FINISH and the end dialog offers level selection.
 * Back walks the index down to -1, where the grid is cleared and Back is disabled.
 */
package com.braroro.alberi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.braroro.alberi.view.SampleGrid;
import com.braroro.alberiplus.R;

import java.util.HashMap;

public class ProTips extends Activity implements View.OnClickListener
{
	private static final String TAG = "PRO_TIPS";
	
	public static final int CODE_BACK = -1;
	public static final int CODE_FINISH = 0;
	
	/**
	 * Keys read from this map are "Size", "Coppie", and "Field" or "Situation" followed by a tip
	 * index; values are cast to Integer or char[][] where they are used.
	 */
	private HashMap<String, Object> levData;
	private SampleGrid sampleGrid;
	private int pSit;
	
	/**
	 * View ids given to the two buttons built in code, so onClick can tell them apart and
	 * findViewById can reach Back again later.
	 */
	private static final int BUTTON_BACK = 500;
	private static final int BUTTON_FORW = 600;
	
	
	/**
	 * Ids for showDialog; the Activity builds each dialog once in onCreateDialog and calls
	 * onPrepareDialog before every show.
	 */
	private static final int DIALOG_NEXT_TIPS = 0;
	private static final int DIALOG_END_TIPS = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);		
		
		// The file name is the proTipsLevel string plus ".txt"; Tutorial.getLevelData turns it
		// into the key/value map that every later step reads.
		levData = Tutorial.getLevelData(this, getResources().getString(R.string.proTipsLevel) + ".txt");
		pSit = -1; // current tip index, -1 before the first one
		
		LinearLayout mainL = new LinearLayout(this);
		mainL.setBackgroundResource(R.drawable.old_paper);
		mainL.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout nButt1 = new LinearLayout(this);
		
		// -- set buttons --
		
		Typeface tT = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontPathContent));

		Button backButt = new Button(this);
		backButt.setText(getString(R.string.btBack));
		backButt.setId(BUTTON_BACK);
		backButt.setOnClickListener(this);
		backButt.setBackgroundResource(R.drawable.tutorialbuttonreverse);
		backButt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		backButt.setTypeface(tT);
		// Starts disabled because pSit is -1 and there is no earlier tip to go back to.
		backButt.setEnabled(false);
		backButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeTutorial));
		nButt1.addView(backButt);
		
		Button forwardButt = new Button(this);
		forwardButt.setText(getString(R.string.btForward));
		forwardButt.setId(BUTTON_FORW);
		forwardButt.setOnClickListener(this);
		forwardButt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));			
		forwardButt.setTypeface(tT);
		forwardButt.setBackgroundResource(R.drawable.optionbutton);
		forwardButt.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeTutorial));
		nButt1.addView(forwardButt);
		
		//--end buttons--
		
		//--read preferences--
		
		SharedPreferences settings = getSharedPreferences(getString(R.string.settings), Activity.MODE_PRIVATE);
		int borders = settings.getInt("borders", 0);
		
		// The grid starts on Field0, with the size from the level data and the saved "borders"
		// setting (0 if it was never stored).
		sampleGrid = new SampleGrid(this, (Integer)levData.get("Size"), (char[][])levData.get("Field0"), borders);
		sampleGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.0f));

		mainL.addView(sampleGrid);
		mainL.addView(nButt1);

		setContentView(mainL);
		// Default result, kept unless the user presses Forward past the last tip.
		setResult(CODE_BACK);
	}
   
	@Override
	protected Dialog onCreateDialog(int idDia)
	{
		Log.d(TAG, "onCreateDialog");
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (idDia)
		{
			case DIALOG_NEXT_TIPS:
				builder.setCancelable(false);
				// Placeholder text only; onPrepareDialog replaces it with the tip for pSit each
				// time the dialog is shown.
				builder.setMessage("");
				
				builder.setPositiveButton(getString(R.string.tutConfButt), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					    switch (which)
					    {
					    	case DialogInterface.BUTTON_POSITIVE:
					    		dialog.dismiss();
						    break;
					    }
						
					}
				});	
			break;						
				
			case DIALOG_END_TIPS:
				builder.setCancelable(false);
				builder.setMessage("");
				
				builder.setPositiveButton(getString(R.string.tutBtLevel), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					    switch (which)
					    {
					    case DialogInterface.BUTTON_POSITIVE:
					    	

							// Opens level selection from the end dialog.
							Intent startLv = new Intent(getApplicationContext(), PreLevelSelect.class);
							startActivity(startLv);			    	
					    	
					    	dialog.dismiss();
						break;
					    }
						
					}
				});	
			break;
		}
		dialog = builder.create();
		return dialog;
	}
   
	@Override
	protected void onPrepareDialog(int idDia, Dialog dialog)
	{
		Log.d(TAG, "onPrepareDialog");
		// Both cases set the same text; onPrepareDialog runs inside showDialog, so it sees the
		// pSit value onClick holds at that moment.
		AlertDialog bT;
		switch(idDia)
		{
			case DIALOG_NEXT_TIPS:
				
				try
				{
					bT = (AlertDialog) dialog;
					bT.setMessage(getCommentString(pSit));
				}
				catch (Exception e)
				{
					Log.d(TAG, "onPrepareDialog - CLASS CAST EXCEPTION");
					e.printStackTrace();
				}
			break;
			case DIALOG_END_TIPS:
				
				try
				{
					bT = (AlertDialog) dialog;
					// For the end dialog pSit still equals the "Coppie" count here, because
					// onClick lowers it only after showDialog returns; with "Coppie" at 3 the end
					// text is proDia3.
					bT.setMessage(getCommentString(pSit));
				}
				catch (Exception e)
				{
					Log.d(TAG, "onPrepareDialog - CLASS CAST EXCEPTION");
					e.printStackTrace();
				}
			break;
		}
	}
	   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		
		// Swallows the search key; every other key keeps its normal handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
		
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == BUTTON_BACK)
		{
			pSit--;
			
			// Leaving tip 0 returns to the starting state: the grid is cleared rather than given a
			// situation, and Back disables itself because it is the clicked view.
			if (pSit == -1)
			{
				v.setEnabled(false);
				sampleGrid.clearFieldArray();
				sampleGrid.invalidate();
			}
			else
			{
				// Redraws the earlier tip's board without showing its dialog again.
				sampleGrid.setSituation((char[][])levData.get("Field" + pSit), (char[][])levData.get("Situation" + pSit), true);
			}
		}
		else if (v.getId() == BUTTON_FORW)
		{
			pSit++;
			
			// After any Forward press pSit is at least 0, so Back becomes usable.
			if (pSit >= 0)
			{
				findViewById(BUTTON_BACK).setEnabled(true);
			}
			
			// Tips run from 0 to "Coppie" minus 1; with "Coppie" 3, presses one to three show tips
			// 0, 1 and 2, and the fourth press ends.
			if (pSit == (Integer)levData.get("Coppie")) //it's finished
			{
				setResult(CODE_FINISH); // replaces onCreate's CODE_BACK, so Options closes once the tips are done
				showDialog(DIALOG_END_TIPS);
				pSit--; // back on the last tip shown, so Forward ends again and Back walks back from it
				
			} 
			else
			{
				// The dialog is shown before the grid changes; both use the pSit value just
				// incremented.
				showDialog(DIALOG_NEXT_TIPS);
				sampleGrid.setSituation((char[][])levData.get("Field" + pSit), (char[][])levData.get("Situation" + pSit), true);
			}
		}
	}

	/**
	 * Maps a tip index to its dialog text: 0 to 11 give proDia0 to proDia11, and any other index,
	 * including -1, gives null.
	 */
	private String getCommentString(int id)
	{
		String comment;
		
		switch (id)
		{
			case 0:
				comment = getString(R.string.proDia0);
			break;
			case 1:
				comment = getString(R.string.proDia1);
			break;
			case 2:
				comment = getString(R.string.proDia2);
			break;
			case 3:
				comment = getString(R.string.proDia3);
			break;
			case 4:
				comment = getString(R.string.proDia4);
			break;
			case 5:
				comment = getString(R.string.proDia5);
			break;
			case 6:
				comment = getString(R.string.proDia6);
			break;
			case 7:
				comment = getString(R.string.proDia7);
			break;
			case 8:
				comment = getString(R.string.proDia8);
			break;
			case 9:
				comment = getString(R.string.proDia9);
			break;
			case 10:
				comment = getString(R.string.proDia10);
			break;
			case 11:
				comment = getString(R.string.proDia11);
			break;	
			
			default:
				comment = null;			
		}	
		return comment;	
	}	

}
