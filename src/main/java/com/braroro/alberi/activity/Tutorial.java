/*
 * Steps through a tutorial level read from an asset text file, showing each stored pair of grid
 * arrays on a SampleGrid together with a dialog holding that step's message. onCreate loads the
 * map with getLevelData, builds the grid above a Back and a Forward button, and sets the result to
 * CODE_BACK. Each button press moves step and redraws the grid from the pair at that index.
 * onPrepareDialog reads step to pick the message, so step must be updated before showDialog is
 * called.
 */
package com.braroro.alberi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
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

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Tutorial extends Activity implements View.OnClickListener
{
	/**
	 * Grid view redrawn from the loaded map on each step change.
	 */
	private SampleGrid sp;
	
	/**
	 * Index of the pair on screen: -1 before the first Forward press, otherwise 0 up to Coppie -
	 * 1.
	 */
	private int step;
	/**
	 * Map built by getLevelData: "Coppie" and "Size" as Integer, "FieldN" and "SituationN" as
	 * char[][] for each pair N.
	 */
	private HashMap<String, Object> data;
	
	/**
	 * Result codes for the caller; onCreate sets CODE_BACK and the last Forward press replaces it
	 * with CODE_FINISH.
	 */
	public static final int CODE_BACK = -1;
	public static final int CODE_FINISH = 0;
	
	private static final String TAG = "TUTORIAL";
	
	//DIALOGS ID
	private static final int DIALOG_NEXT_STEP = 0;
	private static final int DIALOG_END_TUTORIAL = 1;
		
	//BUTTONS 
	private static final int BUTTON_BACK = 500;
	/**
	 * Both ids are set on the buttons so onClick can tell them apart and findViewById can reach
	 * Back from the Forward branch.
	 */
	private static final int BUTTON_FORWARD = 600;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);		
		
		// The asset name is a string resource plus ".txt"; the same loader is public and static,
		// so other callers can use it with their own file name.
		data = getLevelData(this, getResources().getString(R.string.tutorialLevel) +".txt");
			
		step = -1; //initialization
		
		LinearLayout l = new LinearLayout(this);
		l.setBackgroundResource(R.drawable.old_paper);
		l.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout r = new LinearLayout(this);
		
		//getting typeface for button
		Typeface tf_butt = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontPathContent));
		
		Button	back = new Button(this);
		back.setText(getString(R.string.btBack));
		back.setId(BUTTON_BACK);		
		back.setOnClickListener(this);
		back.setBackgroundResource(R.drawable.tutorialbuttonreverse);
		back.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));	
		back.setTypeface(tf_butt);
		// Back stays disabled while step is -1, since there is no earlier pair to go to.
		back.setEnabled(false);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeTutorial));
		r.addView(back);
		
		Button	forward = new Button(this);
		forward.setText(getString(R.string.btForward));
		forward.setId(BUTTON_FORWARD);
		forward.setOnClickListener(this);
		forward.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));	
		forward.setTypeface(tf_butt);
		forward.setBackgroundResource(R.drawable.optionbutton);
		forward.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeTutorial));
		r.addView(forward);
		
		// Border setting from the settings preferences, 0 when never saved, passed straight to the
		// grid.
		int borders = getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE).getInt("borders", 0);
				
		// The grid opens on Field0 even though step is -1, so the first board shows before any
		// message.
		sp = new SampleGrid(this, (Integer)data.get("Size"), (char[][])data.get("Field0"), borders);
		
		sp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0));
		
		l.addView(sp);
		l.addView(r);
		
		setContentView(l);
		
		// Leaving by the system back key keeps this result, unless the last step was reached
		// first.
		setResult(CODE_BACK);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Log.d(TAG, "onCreateDialog");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(id)
		{
		case DIALOG_NEXT_STEP:
			builder.setCancelable(false);
			// Messages are left empty here because the activity keeps created dialogs, and
			// onPrepareDialog sets the text again each time one is shown.
			builder.setMessage("");
			builder.setPositiveButton(getString(R.string.tutConfButt), new DialogInterface.OnClickListener() 
			{				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			break;
		case DIALOG_END_TUTORIAL:
			builder.setCancelable(false);
			builder.setMessage("");
			builder.setPositiveButton(getString(R.string.tutBtAdvanced), new DialogInterface.OnClickListener() 
			{				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Either end-dialog button opens the next screen from the application context
					// and then dismisses the dialog.
					Intent startLv = new Intent(getApplicationContext(), ProTips.class);
					startActivity(startLv);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getString(R.string.tutBtLevel), new DialogInterface.OnClickListener() 
			{				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent startLv = new Intent(getApplicationContext(), PreLevelSelect.class);
					startActivity(startLv);
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
		
		return builder.create();		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		Log.d(TAG, "onPrepareDialog");
		AlertDialog alertDialog;
		switch(id)
    	{
		case DIALOG_NEXT_STEP:
    		try{
            	// A failed cast is caught and logged, so the dialog is shown without a new
            	// message.
            	alertDialog = (AlertDialog) dialog;
            	alertDialog.setMessage(getCommentString(step));	
            }catch (Exception e) {
            	Log.d(TAG, "onPrepareDialog - CLASS CAST EXCEPTION");
            	e.printStackTrace();
            }
			break;
		case DIALOG_END_TUTORIAL:
    		try{
            	alertDialog = (AlertDialog) dialog;
            	// When the end dialog is prepared, step still equals Coppie, because onClick
            	// lowers it only after showDialog.
            	alertDialog.setMessage(getCommentString(step));
            }catch (Exception e) {
            	Log.d(TAG, "onPrepareDialog - CLASS CAST EXCEPTION");
            	e.printStackTrace();
            }
			break;
    	} 
		
	}

	@Override
	public void onClick(View v)
	{
		Log.d(TAG, "onClick");
		
		if(v.getId() == BUTTON_BACK)
		{
			// From step 0 this reaches -1, which disables Back and clears the grid instead of
			// reading a "Field-1" key.
			step--;
			
			if(step == -1)
			{
				v.setEnabled(false);
				sp.clearFieldArray();
				sp.invalidate();	
			}
			
			else sp.setSituation((char[][])data.get("Field"+step), (char[][])data.get("Situation"+ step), true);
		}
		else if(v.getId() == BUTTON_FORWARD)
		{
			step++;
			
			if(step >= 0)
			{//questo se viene premuto il back iniziale e si deve abilistare
				//il back, che si era disabilitato nello step -1
				findViewById(BUTTON_BACK).setEnabled(true);
			}
			
			// With Coppie 3, Forward shows pairs 0, 1 and 2; the fourth press makes step 3, which
			// has no pair, so the end dialog opens instead.
			if(step == ((Integer) data.get("Coppie")).intValue())
			{
				setResult(CODE_FINISH); // replaces onCreate's CODE_BACK, so Options closes once the tutorial is done
				showDialog(DIALOG_END_TUTORIAL);
				step--; // back on the last pair shown, so Forward ends again and Back walks back from it
			}
			else
			{
				showDialog(DIALOG_NEXT_STEP);
				// The dialog is requested before the grid changes, but both use the already
				// increased step.
				sp.setSituation((char[][])data.get("Field"+step), (char[][])data.get("Situation"+ step), true);
			}
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "onKeyDown");
		
		// The search key is consumed so it does nothing here.
		if(keyCode == KeyEvent.KEYCODE_SEARCH) return true;
		else return super.onKeyDown(keyCode, event);
	}

	public static HashMap<String, Object> getLevelData(Context context, String filename)
    {
		Log.d(TAG, "getLevelData");
		
		// Expected file layout: a line with the pair count, a line with the size, then for each
		// pair size grid lines, one separator line, size situation lines and one more separator
		// line.
		AssetManager assetManager = context.getApplicationContext().getAssets();
		int nCoppie = 0, nLetti = 0, sz = 0;
		char[][] datiGrafici, datiMossa;
		HashMap<String, Object> map = new HashMap<String, Object>();

		try
		{
			InputStream in = assetManager.open(filename);
			DataInputStream ds = new DataInputStream(in);
			// Lines are parsed with Integer.parseInt, so a non-numeric first or second line throws
			// NumberFormatException, which the IOException catch does not handle.
			nCoppie = Integer.parseInt(ds.readLine());
			map.put("Coppie", Integer.valueOf(nCoppie));
			sz = Integer.parseInt(ds.readLine());
			map.put("Size", Integer.valueOf(sz));
			
	        do 
	        {    	
		        // Each row is replaced by the line's own characters, so a row is as long as its
		        // line, not necessarily sz.
		        datiGrafici = new char[sz][sz];
		        datiMossa = new char[sz][sz];
		        for(int i = 0; i < sz; i++) datiGrafici[i] = ds.readLine().toCharArray();
		        map.put("Field"+nLetti, datiGrafici);
		        ds.readLine(); //leggo il \n
		        for (int i = 0; i < sz; i++)
		        	//dallo stream in input leggo una stringa di caratteri finche' non incontro il carattere di newline
		        	datiMossa[i] = ds.readLine().toCharArray(); //questo e' il per con stesse condizioni di prima
		        map.put("Situation"+nLetti, datiMossa);	        
		        //dallo stream leggo la stringa finche' non incontro il carattere \n che invece butto
		        //usando readLine() non bisogna controllare se la linea letta e' un o no e' un \n!!
		        ds.readLine();
		        // The do-while reads at least one pair even when the count is 0.
		        nLetti++;
	        }while (nCoppie > nLetti);
         
	        if(in!= null)
	        {
	            in.close();
	        	ds.close();	        	
	        }	        
				
		}catch(IOException e){e.printStackTrace(); return null;}
			    return map;    
	}
		
	private String getCommentString(int passo)
	{
		Log.d(TAG, "getCommentString");
		String string;
		// Steps 0 to 12 each have their own message resource; any other step gives null.
		switch(passo)
		{
			case 0:
				string = getString(R.string.tutDia0);
				break;
			case 1:
				string = getString(R.string.tutDia1);
				break;
			case 2:
				string = getString(R.string.tutDia2);
				break;
			case 3:
				string = getString(R.string.tutDia3);
				break;
			case 4:
				string = getString(R.string.tutDia4);
				break;
			case 5:
				string = getString(R.string.tutDia5);
				break;
			case 6:
				string = getString(R.string.tutDia6);
				break;
			case 7:
				string = getString(R.string.tutDia7);
				break;
			case 8:
				string = getString(R.string.tutDia8);
				break;
			case 9:
				string = getString(R.string.tutDia9);
				break;
			case 10:
				string = getString(R.string.tutDia10);
				break;
			case 11:				 
				string = getString(R.string.tutDia11);				 
				break;
			case 12:
				string = getString(R.string.tutDia12);
				break;
	
			default:
				string = null;
				break;
		}
		return string;
	}
}
