package com.braroro.alberi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.braroro.alberi.listener.GridListener;
import com.braroro.alberi.utility.AssetsLevel;
import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.utility.Engine;
import com.braroro.alberi.utility.ImportedLevel;
import com.braroro.alberi.utility.Level;
import com.braroro.alberi.view.PlayGrid;
import com.braroro.alberiplus.R;

/**
 * This class shows to user the current game status and
 * send user input to the engine.
 * A PlayGrid object is the place where game is shown.
 * @see PlayGrid
 * A level is loaded when this activity is created, it can come from
 * 3 different sources:
 * 	1) bonus
 * 	2) normal
 * 	3) imported
 * Exactly what should we do depends from this value.
 * After the level is loaded a game engine is created.
 * This engine uses input from controls to modify actual game field.
 * A run-through:
 * -) Game start: game starts with the first selected cell (@onSelectedCell).
 * -) Game end: a verification is performed after every move.
 * A win message is shown.
 * If level is not imported, the result is sent back to the caller.
 */

@SuppressWarnings("deprecation")
public class Field extends Activity implements GridListener,OnClickListener,AdListener{
	/** Class name tag */
	private static final String TAG = "FIELD";
	
	/** Level, playable from user */
	private Level levelLoaded;
	/** Flag to know if level is imported or made inside application */
	private boolean imported;
	/** Level name, only if level is imported */
	private String name;
	/** Field graphic */
	private PlayGrid pGrid;
	/** Level size of level */
	private int levelSize;
	/** Level number, useful for orientation change */
	private int levelNumber;
	/** Bonus flag, flag used to differentiate between fixed levels level and bonus levels */
	private boolean bonus;
	/** Actual game status */
	private Engine core;
	/** Completion time */
	private int currentTime;
	/** Flag set when level is solved */
	private boolean win=false;
	/** Flag to know if guess mode is set */
	private boolean flagSupp=false;
	/** Flag used for back keypad check */
	private boolean bkClicked=false;
	/** Flag used to know if game has started, until game hasn't started
	 * back button works without confirmation */
	private boolean start=false;
	/** Flag used to unlock "Clear with no help" achievement */
	private boolean usedGuessed=false;
	/** Flag used to unlock "One step at time achievement"*/
	private boolean usedOnlyGuesses=true;
	/** Flag used to know if this level has beated the record */
	private boolean recordBeated=false;
	/** Total win variable, used to know when a player win the game */
	private int totalWin=0;
	/** Timer that resets the back key confirmation */
	private cdTimer cd=null;
	
	//Id of button and other layout components
	//Id 1xx is trees images
	private static final int IMG_TREE1=100;
	//Id 2xx is stars
	private static final int IMG_STAR1=200;
	private static final int IMG_STAR2=201;
	private static final int IMG_STAR3=202;
	private static final int IMG_STAR4=203;
	//Id 3xx is texts
	private static final int TXT_LEVEL=300;
	private static final int TXT_TIME=301;
	//Id 4xx is buttons
	private static final int BT_TOGGLE_SUPP=401;
	private static final int BT_CLEAR_SUPP=402;
	private static final int BT_CONF_SUPP=403;
	private static final int BT_SAVE=404;
	private static final int BT_LOAD=405;
	private static final int BT_RESTART=406;
	//Grid id
	private static final int GRID=500;
	//TopLayout id
	private static final int TOP_LAYOUT=501;
	//ButtonLayout id
	private static final int BASE_BUTTONS=600;
	
	//Buttons below the grid
	private Button btToggleSupp;
	private Button btClearSupp;
	private Button btConfSupp;
	private Button btSave;
	private Button btLoad;
	private Button btReset;
	
	//Codes for onActivityResult
	/**Code used to show that next level is requested from DialogBox */
	 public static final int CODE_NEXT_LEVEL=1;
	 /**Code used to show that next unsolved level is requested from DialogBox */
	 public static final int CODE_NEXT_UNSOLVED=2;
	 /**Code used from level finished and every level in game is completed*/
	 public static final int CODE_TOTAL_WIN=3;
	
	
	//Dialog box ids
	/**Dialog box id for a first time two trees level*/
	private static final int DIALOG_TWO_TREES=0;
	/**Dialog box id for a generic won level*/
	private static final int DIALOG_LEVEL_COMPLETE=1;
	/**Dialog box id for a Ultimate won*/
	private static final int DIALOG_ULTIMATE_WIN=2;
	
	
	
	/**Next unsolved level*/
	private Level nextLevel;

	/**
	 * Restores from saved state when present, otherwise reads the intent. Both paths must set
	 * levelLoaded, levelSize and levelNumber before the engine is built and initGraphics runs,
	 * since both read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		
		
		//Retrieving level from savedInstance or intent
		//Checking level provenience
		if(savedInstanceState!=null){
			// The imported flag decides which level fields were saved; see onSaveInstanceState.
			imported=savedInstanceState.getBoolean("imported");
			if(!imported){
				levelNumber=savedInstanceState.getInt("levelNumber");
				levelSize=savedInstanceState.getInt("levelSize");
				bonus=savedInstanceState.getBoolean("bonus");
				levelLoaded=CommonDataHolder.getLevel(this, levelNumber, levelSize, bonus);
			}else{
				levelLoaded=savedInstanceState.getParcelable("level");
				if(levelLoaded==null)
					finish();
				name=((ImportedLevel)levelLoaded).getName();
				levelSize=levelLoaded.getLevelSize();
				levelNumber=0;
			}
			//Retrieving game status
			win=savedInstanceState.getBoolean("win");
			start=savedInstanceState.getBoolean("start");
			flagSupp=savedInstanceState.getBoolean("supp");
			usedGuessed=savedInstanceState.getBoolean("usedGuessed");
			usedOnlyGuesses=savedInstanceState.getBoolean("usedOnlyGuesses");
			currentTime=savedInstanceState.getInt("time");
			// The restored grid is levelSize by levelSize. Each row is then replaced by the array
			// saved under attuale+i.
			char attuale[][]=new char[levelSize][levelSize];
			for(int i=0;i<levelSize;i++)
				attuale[i]=savedInstanceState.getCharArray("attuale"+i);
			//Creating a new engine with saved status
			core=new Engine(levelNumber, levelSize,levelLoaded.getField(),attuale,currentTime);
		}
		else{
			//First oncreate
			imported=getIntent().getBooleanExtra(getPackageName()+".imported", false);
			if(!imported){
				levelNumber=getIntent().getIntExtra(getPackageName()+".level", -1);
				levelSize=getIntent().getIntExtra(getPackageName()+".size", -1);
				bonus=getIntent().getBooleanExtra(getPackageName()+".bonus",false);
				levelLoaded=CommonDataHolder.getLevel(this, levelNumber, levelSize, bonus);
			}else{
				levelLoaded=getIntent().getParcelableExtra(getPackageName()+".level");
				levelSize=levelLoaded.getLevelSize();
				name=((ImportedLevel)levelLoaded).getName();
				levelNumber=0;
			}
			currentTime=0;
			// The first argument is size*100+number, e.g. 805 for level 5 of size 8. A fresh game
			// starts at time 0.
			core=new Engine(levelSize*100+levelNumber, levelSize, levelLoaded.getField());
		}
		
		//Setting content view
		setContentView(initGraphics());
		
		
		// Must stay after setContentView. setWin uses pGrid and the buttons, which exist only once
		// initGraphics has run. This disables the buttons again when a won game is restored.
		if(win)
			setWin();
		
		//For the first level with two trees checks shared preferences
		if(levelLoaded.getTreeNumber()==2){
			//SharedPreferences created
			int first2Tree=getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE).getInt("first2Tree", 0);
			//Checking if show the dialog
			if(first2Tree!=1)
				showDialog(DIALOG_TWO_TREES);
		}
		
		
		//If level is not imported we must send back result to caller
		if(!imported){
			Intent back=new Intent();
			back.putExtra("number", levelNumber);
			back.putExtra("bonus", bonus);
			// The caller receives this result, with number and bonus, unless a later setResult
			// replaces it with CODE_NEXT_LEVEL, CODE_NEXT_UNSOLVED or CODE_TOTAL_WIN.
			setResult(RESULT_OK,back);
		}
			
	}
	

	
	/**
	 * showDialog builds each dialog id once per activity and then reuses it. So the texts and
	 * buttons chosen here from recordBeated, currentTime, imported, bonus and totalWin are fixed
	 * by the state at the first showDialog call for that id.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Log.d(TAG,"onCreateDialog");
		
		AlertDialog alert = null;
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		switch(id){
		case DIALOG_TWO_TREES:
			Log.d(TAG,"onCreateDialog - DIALOG_TWO_TREES");
			// Not cancelable, so the player must pick a button. Only the positive button stores
			// first2Tree=1. Choosing the negative one shows the dialog again on the next two-tree
			// level.
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.dia2TreeTit));
			builder.setMessage(getString(R.string.dia2TreeCont));
			builder.setPositiveButton(getString(R.string.dia2TreePos), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					//SharedPreferences created
					SharedPreferences preFirst2Tree=getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE);
					preFirst2Tree.edit().putInt("first2Tree", 1).commit();
				}
			});
			builder.setNegativeButton(getString(R.string.dia2TreeNeg), null);
			
			
			break;
		case DIALOG_LEVEL_COMPLETE:
			Log.d(TAG,"onCreateDialog - DIALOG_LEVEL_COMPLETE");
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.vicDialogTit));
			if(recordBeated)
				builder.setMessage(getString(R.string.vicDialogCon3)+" "+currentTime+" "+getString(R.string.vicDialogCon2));
			else
				builder.setMessage(getString(R.string.vicDialogCon1)+" "+currentTime+" "+getString(R.string.vicDialogCon2));
			if(!imported)
				builder.setPositiveButton(getString(R.string.vicDialogPos), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "onCreateDialog - DIALOG_LEVEL_COMPLETE - next level button");
					//Dismiss dialog
					dialog.dismiss();
					
					//Send back level to caller passing size and number
					//for calculate next level
					Intent intNext=new Intent();
					intNext.putExtra("size", levelSize);
					intNext.putExtra("number", levelNumber);
					intNext.putExtra("bonus", bonus);
					setResult(CODE_NEXT_LEVEL,intNext);
					//Done! we can finish
					finish();
				}
			});
			builder.setNeutralButton(getString(R.string.vicDialogNeu), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "onCreateDialog - DIALOG_LEVEL_COMPLETE - level select button");
					dialog.dismiss();
					finish();
				}
			});
			// The unsolved-level button reads nextLevel, so it is offered only while totalWin is
			// 0. In onSelectedCell, the level-complete dialog with totalWin 0 is reached only when
			// nextLevel was found.
			if(!bonus && !imported && totalWin==0)
				builder.setNegativeButton(getString(R.string.vicDialogNeg), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "onCreateDialog - DIALOG_LEVEL_COMPLETE - next unsolved level button");
						dialog.dismiss();
						Intent intUnsolved=new Intent();
						// Sends size, number and locked state of the level found by
						// getNextUnsolvedLevel, so the caller can open it.
						intUnsolved.putExtra("size", nextLevel.getLevelSize());
						intUnsolved.putExtra("number", ((AssetsLevel)nextLevel).getLevelNumber());
						intUnsolved.putExtra("lock", ((AssetsLevel)nextLevel).isLocked());
						setResult(CODE_NEXT_UNSOLVED, intUnsolved);
						finish();
					}
				});
			break;
		case DIALOG_ULTIMATE_WIN:
			Log.d(TAG, "onCreateDialog - DIALOG_ULTIMATE_WIN");
			builder.setTitle(R.string.diaUltVicTit);
			builder.setMessage(R.string.diaUltVicConPlus);
			builder.setPositiveButton(R.string.diaUltVicPos, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "onCreateDialog - DIALOG_ULTIMATE_WIN - facebook button");
					Intent goToFacebook=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UrlFacebook)));
					startActivity(goToFacebook);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.diaUltVicNeg, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "onCreateDialog - DIALOG_ULTIMATE_WIN - twisted mirror button");
					Intent goToTwitter=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UrlTwitter)));
					startActivity(goToTwitter);
					dialog.dismiss();
				}
			});
			builder.setNeutralButton(R.string.diaUltVicNeu, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "onCreateDialog - DIALOG_ULTIMATE_WIN - google plus button");
					Intent goToGooglePlus=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UrlGooglePlus)));
					startActivity(goToGooglePlus);
					dialog.dismiss();
				}
			});
			break;
		}
		
		alert=builder.create();
		return alert;
	}
	
	/**
	 * Restarts the timer when the activity comes back to foreground
	 * and the level is not solved.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		if(levelLoaded==null)
			finish();
		// If timer is stopped and has window focus then restart timer.
		if(!win && hasWindowFocus() && core.isTimerStopped()){
    		core.restartTimer();
    	}
	}
	
	/**
	 * Stops the timer so time spent in the background is not added to the completion time.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		//If timer is active then stop timer.
		if(!core.isTimerStopped()){
			core.stopTimer();
		}
	}
	
	/**
	 * Built-in levels are saved as number, size and bonus and reloaded through CommonDataHolder.
	 * Imported levels have no such key, so they are saved whole as a Parcelable. The grid is saved
	 * one row per key, attuale0 up to attuale(n-1). onCreate reads back exactly levelSize rows, so
	 * getAttuale must return levelSize rows.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putBoolean("imported", imported);
		if(imported){
			outState.putParcelable("level", (ImportedLevel)levelLoaded);
		}else{
			outState.putInt("levelNumber", levelNumber);
			outState.putInt("levelSize", levelSize);
			outState.putBoolean("bonus",bonus);
		}
		outState.putBoolean("win",win);
		outState.putBoolean("start",start);
		outState.putBoolean("supp", flagSupp);
		outState.putBoolean("usedGuessed", usedGuessed);
		outState.putBoolean("usedOnlyGuesses", usedOnlyGuesses);
		outState.putInt("time", core.getTempo());
		//Retrieving player status
		char[][] currentAttuale=core.getAttuale();
		//Adding every line
		for(int i=0;i<currentAttuale.length;i++){
			outState.putCharArray("attuale"+i, currentAttuale[i]);
		}
		
	}
	
	/**
	 * The function used to pause/restart game timer
	 * when window focus changes.
	 */
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged");
        if (hasFocus) {
        	//If game is active and has now window focus then restart timer.
            if(!win && core.isTimerStopped())
            	core.restartTimer();
        } else {
        	//If timer is active and has lost focus then stop timer.
        	if(!core.isTimerStopped())
        		core.stopTimer();
        }
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionMenu");
		getMenuInflater().inflate(R.menu.field_menu, menu);
		return true;
	}
	
	
	/**
	 * <p>This function recognize and manage long click or short click on
	 * playground.</p>
	 * <p>Guess flag swaps the meaning of short and long click.</p>
	 * <p>The first selection marks the game as started.</p>
	 * <p>On every action application refresh content of play ground
	 * and checks if level is solved.</p>
	 */
	@Override
	public void onSelectedCell(View grid, int x, int y, boolean longClick) {
		Log.d(TAG, "onSelectCell");
		// The first touch marks the game as started. From then on, back must be pressed twice to
		// leave.
		start=true;
		// The effective action sets the achievement flags. Any effective long click sets
		// usedGuessed, which loses "clear with no help". Any effective short click clears
		// usedOnlyGuesses.
		if(!longClick){
			if(!flagSupp){
				//Short click without guess flag
				core.shortClick(x, y);
				usedOnlyGuesses=false;
			}
			else{
				//Short click with guess flag set acts as a long click
				core.longClick(x, y);
				usedGuessed=true;
			}
		}else{
			if(!flagSupp){
				//Long click without guess flag
				core.longClick(x, y);
				usedGuessed=true;
			}
			else{
				//Long click with guess flag set acts as a short click
				core.shortClick(x, y);
				usedOnlyGuesses=false;
			}
		}
		//Refreshing play ground
		pGrid.invalidate();
		//A game status verification must be done
		currentTime=core.checkWin();
		//If this variable is >0 user win game
		if(currentTime>0){
			//Show win
			setWin();
			//Verify if this level is fixed one or imported
			if(!imported){
				//Fixed one!
				//Getting next unsolved level from game
				nextLevel=getNextUnsolvedLevel(levelNumber,levelSize);
				//Reading if total win was already reached
				totalWin=getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE).getInt("totalwin", 0);
				//Check if there is an unsolved level or if all 
				//levels are solved
				if(nextLevel==null && totalWin==0){
					//This is total win!
					//Remembering that total win was reached
					getSharedPreferences(getString(R.string.settings),Context.MODE_PRIVATE).edit().putInt("totalwin", 1).commit();
					// Reached only the first time every built-in level is solved, because totalwin
					// is stored as 1 just before. Later full-solve wins show
					// DIALOG_LEVEL_COMPLETE, built without the unsolved-level button since
					// totalWin is then 1.
					setResult(CODE_TOTAL_WIN);
					showDialog(DIALOG_ULTIMATE_WIN);
				}else{
					//This not is a total win!
					if(totalWin==0) //totalWin - no total win - nextLevel
						Log.d(TAG,"onSelectedCell - nextLevel - no total win - number= "+((AssetsLevel)nextLevel).getLevelNumber()+" size= "+nextLevel.getLevelSize()+" locked= "+((AssetsLevel)nextLevel).isLocked()+" ");
					else		//totalWin - yes total win - nextLevel
						Log.d(TAG,"onSelectedCell - nextLevel - yes total win - ");
					//Show dialog with next level choice
					showDialog(DIALOG_LEVEL_COMPLETE);
				}
			}else{
				//Imported level!
				//Show dialog without next level choice
				showDialog(DIALOG_LEVEL_COMPLETE);
			}
		}
		
	}
	
	
	/**
	 * Function used to override default behavior of back, menu and search
	 * buttons.
	 * After game start and before level win back key must be pressed twice
	 * to quit. After level win menu key is ignored.
	 * Search key is always ignored.
	 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		// If back key is pressed with no repeats and level is unsolved and
		// level has already started.
		boolean ret;
		// The two-press rule applies only to the first back event (repeat count 0) of a started,
		// unsolved game.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && !win && start) {
			// If back button was never pressed
			if (!bkClicked) {
				// The second press must come within 5 seconds, because cdTimer clears bkClicked
				// when it finishes.
				bkClicked = true;
				// Invalidate any old timer and show a new toast
				if (cd != null)
					cd.cancel();
				// Duration and interval are equal, so only onFinish matters. An earlier timer is
				// cancelled first, so its countdown cannot clear the flag early.
				cd = new cdTimer(5000, 5000);
				cd.start();
				Toast.makeText(this, getString(R.string.backToast), Toast.LENGTH_LONG).show();
				// return true to block default back action
				ret=true;
			} else {
				// if back key is pressed for the second time
				ret=super.onKeyDown(keyCode, event);
			}
		} else {
			//If menu is pressed and level is solved or search is pressed
			if (keyCode == KeyEvent.KEYCODE_MENU && win || keyCode == KeyEvent.KEYCODE_SEARCH) {
				//Do nothing
				ret=true;
			} else {
			//Default behavior
			ret=super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}
	
	/**
	 * Handles the buttons under the grid, matched by the ids set in initGraphics. Each branch does
	 * the same as the matching item in onOptionsItemSelected.
	 */
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");
		if(v.getId() == BT_CLEAR_SUPP){
			core.clearSupposition();
			pGrid.invalidate();
			Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsClearGuess),
					Toast.LENGTH_SHORT);
			t.show();
		}
		else if(v.getId() == BT_LOAD){
			//Retrieving filename for shared preferences
			String fileName;
			// One preferences file per level. Imported levels use s+id, bonus levels sB+key, and
			// built-in levels s+key, where key is size*100+number. Level 5 of size 8 gives s805,
			// or sB805 as a bonus.
			if(imported)
				fileName="s"+((ImportedLevel)levelLoaded).getId();
			else if(bonus)
				fileName="sB"+(levelNumber+levelSize*100);
			else
				fileName="s"+(levelNumber+levelSize*100);
			//Checking if level is actually saved
			int isSaved=getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt("isSaved", 0);
			//Checking if guessies is on
			int saveSupp=getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt("supp", 0);
			//Actual load
			if(isSaved==1){
				// Guess mode is restored as it was at save time. A missing supp key reads 0, which
				// means off.
				if(saveSupp==1)
					flagSupp=true;
				else
					flagSupp=false;
				//Retriving status
				char[][] status=new char[levelSize][levelSize];
				// Each saved row is a string under status+i. It must hold at least levelSize
				// chars, since charAt(j) reads one per column.
				for(int i=0;i<levelSize;i++){
					for(int j=0;j<levelSize;j++){
						status[i][j]=(getSharedPreferences(fileName, Context.MODE_PRIVATE).getString("status"+i, "")).charAt(j);
					}
				}
				// A missing time reads as 1.
				int saveTime=getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt("time", 1);
				core.restartLevel(status, saveTime);
				pGrid.invalidate();
				Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsLoad),
						Toast.LENGTH_SHORT);
				t.show();
			}else{
				Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsNoSaved),
						Toast.LENGTH_SHORT);
				t.show();
			}
		}
		else if(v.getId() == BT_SAVE){
			//Retrieving filename for shared preferences
			String fileName;
			// Same file name rule as the load branch, so save and load of one level use the same
			// file.
			if(imported)
				fileName="s"+((ImportedLevel)levelLoaded).getId();
			else if(bonus)
				fileName="sB"+(levelNumber+levelSize*100);
			else
				fileName="s"+(levelNumber+levelSize*100);
			//Saving game status
			getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt("isSaved", 1).commit();
			// Rows are stored as strings built from the engine's char rows, one key per row, in
			// the form the load branch reads back.
			for(int i=0;i<levelSize;i++)
				getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString("status"+i, new String(core.getAttuale()[i])).commit();
			getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt("time", core.getTempo()).commit();
			if(flagSupp)
				getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt("supp", 1).commit();
			else
				getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt("supp", 0).commit();
			//Informing user that action was performed
			Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsSave),
					Toast.LENGTH_SHORT);
			t.show();
		}
		else if(v.getId() == BT_RESTART){
			// Restart clears the grid and the timer. The level's saved file is left as it is.
			core.clearAttuale();
			pGrid.invalidate();
			core.clearTimer();
			Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsClearField),
					Toast.LENGTH_SHORT);
			t.show();
		}
		else if(v.getId() == BT_CONF_SUPP){
			// Confirming guesses can complete the grid, so a win check follows.
			core.confirmSupposition();
			pGrid.invalidate();
			currentTime=core.checkWin();
			Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsConfirmGuess),
					Toast.LENGTH_SHORT);
			t.show();
			if(currentTime>0){
				setWin();
				if(!imported){
					nextLevel=getNextUnsolvedLevel(levelNumber,levelSize);
					Log.d(TAG, "onClick - btConfSupp - level win");
					// A null result means no built-in level is left unsolved, so the final dialog
					// is shown.
					if(nextLevel==null){
						setResult(CODE_TOTAL_WIN);
						showDialog(DIALOG_ULTIMATE_WIN);
					}
					else
						showDialog(DIALOG_LEVEL_COMPLETE);
				}else{
					showDialog(DIALOG_LEVEL_COMPLETE);
				}
			}
		}else if(v.getId() == BT_TOGGLE_SUPP){
			//Switch guess flag state
			flagSupp = !flagSupp;
			//And inform user
			if (flagSupp) {
				Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsToggleOn),
						Toast.LENGTH_SHORT);
				t.show();
			} else {
				Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsToggleOff),
						Toast.LENGTH_SHORT);
				t.show();
			}
		}
	}
	
	
	/**
	 * This function is called whenever an application menu item is selected.
	 * Items are:
	 * <ul>
	 * <li>Clear guesses</li>
	 * <li>Confirm guesses</li>
	 * <li>Change guess flag</li>
	 * <li>Restart level</li>
	 * <li>Save level</li>
	 * <li>Load level</li>
	 * </ul>
	 */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled item returns true. Other items go to the default handling.
		Log.d(TAG, "onOptionsItemSelected");
		boolean ret;
		int itemId = item.getItemId();
		if (itemId == R.id.fmGuessClear) {
			core.clearSupposition();
			pGrid.invalidate();
			Toast t = Toast.makeText(getApplicationContext(), getString(R.string.tsClearGuess),
					Toast.LENGTH_SHORT);
			t.show();
			ret = true;
		} else if (itemId == R.id.fmGuessConfirm) {
			core.confirmSupposition();
			pGrid.invalidate();
			currentTime=core.checkWin();
			Toast t2 = Toast.makeText(getApplicationContext(), getString(R.string.tsConfirmGuess),
					Toast.LENGTH_SHORT);
			t2.show();
			if(currentTime>0){
				setWin();
				if(!imported){
					nextLevel=getNextUnsolvedLevel(levelNumber,levelSize);
					Log.d(TAG, "onOptionsItemSelected - fmGuessConfirm - level win");
					if(nextLevel==null){
						setResult(CODE_TOTAL_WIN);
						showDialog(DIALOG_ULTIMATE_WIN);
					}
					else
						showDialog(DIALOG_LEVEL_COMPLETE);
				}else{
					showDialog(DIALOG_LEVEL_COMPLETE);
				}
			}
			ret = true;
		} else if (itemId == R.id.fmGuessToggle) {
			flagSupp = !flagSupp;
			if (flagSupp) {
				Toast t3 = Toast.makeText(getApplicationContext(), getString(R.string.tsToggleOn),
						Toast.LENGTH_SHORT);
				t3.show();
			} else {
				Toast t3 = Toast.makeText(getApplicationContext(), getString(R.string.tsToggleOff),
						Toast.LENGTH_SHORT);
				t3.show();
			}
			ret = true;
		} else if (itemId == R.id.fmRestart) {
			core.clearAttuale();
			pGrid.invalidate();
			core.clearTimer();
			Toast t4 = Toast.makeText(getApplicationContext(), getString(R.string.tsClearField),
					Toast.LENGTH_SHORT);
			t4.show();
			ret = true;
		} else if (itemId == R.id.fmSave) {
			String fileName;
			// Same file name rule as the save button: s+id, sB+key or s+key.
			if(imported)
				fileName="s"+((ImportedLevel)levelLoaded).getId();
			else if(bonus)
				fileName="sB"+(levelNumber+levelSize*100);
			else
				fileName="s"+(levelNumber+levelSize*100);
			getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt("isSaved", 1).commit();
			for(int i=0;i<levelSize;i++)
				getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString("status"+i, new String(core.getAttuale()[i])).commit();
			getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt("time", core.getTempo()).commit();
			if(flagSupp)
				getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt("supp", 1).commit();
			else
				getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt("supp", 0).commit();
			Toast t6 = Toast.makeText(getApplicationContext(), getString(R.string.tsSave),
					Toast.LENGTH_SHORT);
			t6.show();
			ret = true;
		} else if (itemId == R.id.fmLoad) {
			String fileName2;
			if(imported)
				fileName2="s"+((ImportedLevel)levelLoaded).getId();
			else if(bonus)
				fileName2="sB"+(levelNumber+levelSize*100);
			else
				fileName2="s"+(levelNumber+levelSize*100);
			int isSaved=getSharedPreferences(fileName2, Context.MODE_PRIVATE).getInt("isSaved", 0);
			int saveSupp=getSharedPreferences(fileName2, Context.MODE_PRIVATE).getInt("supp", 0);
			if(isSaved==1){
				if(saveSupp==1)
					flagSupp=true;
				else
					flagSupp=false;
				//Retriving status
				char[][] status=new char[levelSize][levelSize];
				for(int i=0;i<levelSize;i++){
					for(int j=0;j<levelSize;j++){
						status[i][j]=(getSharedPreferences(fileName2, Context.MODE_PRIVATE).getString("status"+i, "")).charAt(j);
					}
				}
				int saveTime=getSharedPreferences(fileName2, Context.MODE_PRIVATE).getInt("time", 1);
				core.restartLevel(status, saveTime);
				pGrid.invalidate();
				Toast t5 = Toast.makeText(getApplicationContext(), getString(R.string.tsLoad),
						Toast.LENGTH_SHORT);
				t5.show();
				ret=true;
			}else{
				Toast t5 = Toast.makeText(getApplicationContext(), getString(R.string.tsNoSaved),
						Toast.LENGTH_SHORT);
				t5.show();
				ret = true;
			}
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
	/**
	 * This function is called when game is solved.
	 * It disables game buttons, stores completion time and victory
	 * and, on Plus version, achievement flags.
	 */
	private void setWin(){
		Log.d(TAG, "setWin");
		pGrid.setVic();
		win=true;
		// The buttons exist only on Plus or at 150 dpi and above, and save, load and restart only
		// at a display height of 900 px or more. So each one may be null here.
		if(btClearSupp!=null)
			btClearSupp.setEnabled(false);
		if(btConfSupp!=null)
    		btConfSupp.setEnabled(false);
		if(btToggleSupp!=null)
    		btToggleSupp.setEnabled(false);
		if(btLoad!=null)
    		btLoad.setEnabled(false);
		if(btSave!=null)
    		btSave.setEnabled(false);
		if(btReset!=null)
    		btReset.setEnabled(false);
		
		if(levelLoaded.getCompletionTime()==0)
			levelLoaded.setCompletionTime(currentTime,this);
		if(currentTime<levelLoaded.getCompletionTime()){
			levelLoaded.setCompletionTime(currentTime,this);
			recordBeated=true;
		}
		//Setting player as a level winner
		if(!levelLoaded.isVictory())
			levelLoaded.setVictory(this);
		//If version is Plus and level is not imported store achievement flags
		if(!imported)
			if(getResources().getBoolean(R.bool.PLUS)){
			((AssetsLevel)levelLoaded).setClearNoGuesses(usedGuessed?false:true);
			((AssetsLevel)levelLoaded).setClearOnlyGuessies(usedOnlyGuesses);
		}
	}
	
	
	/**
	 * This function returns the first level without a completion time,
	 * starting from the given level and wrapping around all sizes.
	 * @param currentLevelNumber The actual level number
	 * @param currentSizeNumber The actual level size
	 * @return The next unsolved level, null if every level is solved
	 */
	
	private Level getNextUnsolvedLevel(int currentLevelNumber,int currentSizeNumber){
		Log.d(TAG, "getNextUnsolvedLevel");
		int maxSize=getResources().getInteger(R.integer.maxActualLevelSize);
		int minSize=getResources().getInteger(R.integer.minLevelSize);
		Level candidate=null;
		int actualLevelNumber=currentLevelNumber;
		int actualSizeNumber=currentSizeNumber;
		// Walks the built-in non-bonus levels starting at the given level itself. It moves to the
		// next number, then to level 0 of the next size, and from the last size back to level 0 of
		// minSize. Callers run setWin first, so the level just won already has a completion time
		// and is passed over. The walk stops when it is back at the start, compared as
		// size*100+number; that key is unique only while every size has fewer than 100 levels.
		do{
			candidate=CommonDataHolder.getLevel(this,actualLevelNumber,actualSizeNumber,false);
			if(candidate.getCompletionTime()==0)
				return candidate;
			//Else take next level
			if(actualLevelNumber+1<=(CommonDataHolder.getLevelsNumber(this, actualSizeNumber,false)-1))
				actualLevelNumber+=1;
			else{
				// Wraps after the last level of size maxSize to level 0 of minSize.
				if(actualSizeNumber+1>maxSize){
					actualLevelNumber=0;
					actualSizeNumber=minSize;
				}
				else{
					actualLevelNumber=0;
					actualSizeNumber+=1;
				}
			}
		}while((currentSizeNumber*100+currentLevelNumber)!=(actualSizeNumber*100+actualLevelNumber));
		//If we reach end of do while cycle it means that no unsolved level exist
		candidate=null;
		return candidate;
		
	}
	
	
	/**
	 * <p>This function initialize graphic content.</p>
	 * <p>The layout build by this function goes from top to bottom.</p>
	 * <p>The first element is a RelativeLayout that hold
	 * level number, number of trees, number of stars and 
	 * best time.
	 * Under this layout there is the game grid.
	 * It is created a layout to hold grid and nest it in a linear layout.
	 * Below grid there are LinearLayouts that hold up to 6 buttons for manage game.
	 * Buttons are:</p>
	 * <ul>
	 * <li>Confirm guesses</li>
	 * <li>Toggle guess flag</li>
	 * <li>Clear guesses</li>
	 * <li>Save level</li>
	 * <li>Restart level</li>
	 * <li>Load level</li>
	 * </ul>
	 * @return RelativeLayout Game content
	 */
	
	private RelativeLayout initGraphics() {
		Log.d(TAG, "initGraphics");
		
		
		Typeface tf_butt = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontPathContent));
		
		RelativeLayout fieldLayout=new RelativeLayout(this);
		//Layout for number level, trees and difficulty
		//and time
		RelativeLayout topLayout=new RelativeLayout(this);
		//The layout for simple grid. Every button is below this
		LinearLayout gridLayout=new LinearLayout(this);
		//The layout for the ad
		RelativeLayout relLayout=new RelativeLayout(this);
		//The layout for buttons below grid
		LinearLayout buttonLayout=new LinearLayout(this);
		//The layout for other 3 buttons showed with
		//a minimum 900 px display height
		LinearLayout buttonTabletLayout=new LinearLayout(this);
		
		
		//Building top layout
		//and setting to fill parent
		RelativeLayout.LayoutParams topParams=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Children of fieldLayout are placed with BELOW rules that refer to TOP_LAYOUT, GRID and
		// BASE_BUTTONS. Each of these layouts needs its id set for the rules to resolve.
		topLayout.setLayoutParams(topParams);
		//Registering id
		topLayout.setId(TOP_LAYOUT);
		
		
		//Below top build cell layout
		
		//Creating params
		RelativeLayout.LayoutParams gridLayoutPams=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		//Below top layout
		gridLayoutPams.addRule(RelativeLayout.BELOW, TOP_LAYOUT);
		//Setting params
		gridLayout.setLayoutParams(gridLayoutPams);
		//Registering id
		gridLayout.setId(GRID);
		
		
		//Building layout for buttons
		//Creating params
		RelativeLayout.LayoutParams buttonLayoutPam=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		//Centering horizontally
		buttonLayoutPam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		//Below grid
		buttonLayoutPam.addRule(RelativeLayout.BELOW,GRID);
		buttonLayout.setLayoutParams(buttonLayoutPam);
		
		//Registering id
		buttonLayout.setId(BASE_BUTTONS);
		
		
		//Building layout for tablet buttons
		//Creating params
		RelativeLayout.LayoutParams buttonTabletLayoutPam=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		//Centering horizontally
		buttonTabletLayoutPam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		//Below first buttons
		buttonTabletLayoutPam.addRule(RelativeLayout.BELOW,BASE_BUTTONS);
		buttonTabletLayout.setLayoutParams(buttonTabletLayoutPam);
		
		//Building layout for ad
		RelativeLayout.LayoutParams relLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		relLayout.setLayoutParams(relLayoutParams);
		topLayout.setPadding(0, 2, 0, 0);

		
		//Adding components to topLayout
		//Adding level number
		TextView lvNumb=new TextView(this);
		//Setting level number text
		if(!imported)
			lvNumb.setText(getString(R.string.levelField)+" "+(levelNumber+levelSize*100)+" ");
		else
			if(name==null)
				lvNumb.setText("");
			else
				lvNumb.setText(name);
		// Built-in levels are titled with size*100+number, e.g. level 5 of size 8 shows 805.
		// Imported levels show their name, or nothing if the name is null.
		RelativeLayout.LayoutParams numbParam=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		numbParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lvNumb.setLayoutParams(numbParam);
		lvNumb.setTextColor(Color.BLACK);
		lvNumb.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeField));
		lvNumb.setId(TXT_LEVEL);
		lvNumb.setTypeface(tf_butt);
		topLayout.addView(lvNumb);
		
		//Setting best time
		TextView bsTime=new TextView(this);
		String tTime;
		// 0 means no best time yet and is shown as -.
		if(levelLoaded.getCompletionTime()==0)
			tTime="-";
		else
			tTime=Integer.toString(levelLoaded.getCompletionTime());
		bsTime.setText(" "+getString(R.string.bTime)+" "+tTime);
		bsTime.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams timeParam=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		timeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		bsTime.setLayoutParams(timeParam);
		bsTime.setId(TXT_TIME);
		bsTime.setTextSize(TypedValue.COMPLEX_UNIT_PT,getResources().getInteger(R.integer.FontSizeField));
		bsTime.setTypeface(tf_butt);
		topLayout.addView(bsTime);
		
		ImageView tree1=new ImageView(this);
		tree1.setImageBitmap(CommonDataHolder.getLowTree(this));
		RelativeLayout.LayoutParams tree1Param=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tree1Param.addRule(RelativeLayout.RIGHT_OF,TXT_LEVEL);
		tree1.setId(IMG_TREE1);
		tree1.setLayoutParams(tree1Param);
		topLayout.addView(tree1);
		
		// A second tree icon is placed right of the first only for two-tree levels.
		if(levelLoaded.getTreeNumber()==2){
			ImageView tree2=new ImageView(this);
			tree2.setImageBitmap(CommonDataHolder.getLowTree(this));
			RelativeLayout.LayoutParams tree2Param=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tree2Param.addRule(RelativeLayout.RIGHT_OF,IMG_TREE1);
			tree2.setLayoutParams(tree2Param);
			topLayout.addView(tree2);
		}
		// A difficulty above 5 shows one insane icon instead of stars. Otherwise the stars are
		// chained leftward: star 1 sits left of TXT_TIME and each next star left of the previous
		// id. Difficulty 3 shows three stars.
		if(levelLoaded.getDiffNumber()>5){
			ImageView diff5=new ImageView(this);
			diff5.setImageBitmap(CommonDataHolder.getInsane(this));
			RelativeLayout.LayoutParams diff5Param=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			diff5Param.addRule(RelativeLayout.LEFT_OF,TXT_TIME);
			diff5.setLayoutParams(diff5Param);
			topLayout.addView(diff5);
		}else{
			ImageView diff1=new ImageView(this);
			diff1.setImageBitmap(CommonDataHolder.getStarDiff(this));
			RelativeLayout.LayoutParams diff1Param=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			diff1.setId(IMG_STAR1);
			diff1Param.addRule(RelativeLayout.LEFT_OF,TXT_TIME);
			diff1.setLayoutParams(diff1Param);
			topLayout.addView(diff1);
			
			if(levelLoaded.getDiffNumber()>1){
				ImageView diff2=new ImageView(this);
				diff2.setImageBitmap(CommonDataHolder.getStarDiff(this));
				RelativeLayout.LayoutParams diff2Param=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				diff2Param.addRule(RelativeLayout.LEFT_OF,IMG_STAR1);
				diff2.setId(IMG_STAR2);
				diff2.setLayoutParams(diff2Param);
				topLayout.addView(diff2);
			}
			if(levelLoaded.getDiffNumber()>2){
				ImageView diff3=new ImageView(this);
				diff3.setImageBitmap(CommonDataHolder.getStarDiff(this));
				RelativeLayout.LayoutParams diff3Param=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				diff3Param.addRule(RelativeLayout.LEFT_OF,IMG_STAR2);
				diff3.setId(IMG_STAR3);
				diff3.setLayoutParams(diff3Param);
				topLayout.addView(diff3);
			}
			if(levelLoaded.getDiffNumber()>3){
				ImageView diff4=new ImageView(this);
				diff4.setImageBitmap(CommonDataHolder.getStarDiff(this));
				RelativeLayout.LayoutParams diff4Param=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				diff4Param.addRule(RelativeLayout.LEFT_OF,IMG_STAR3);
				diff4.setId(IMG_STAR4);
				diff4.setLayoutParams(diff4Param);
				topLayout.addView(diff4);
			}
			// The fifth star needs no id, since nothing is placed left of it.
			if(levelLoaded.getDiffNumber()>4){
				ImageView diff5=new ImageView(this);
				diff5.setImageBitmap(CommonDataHolder.getStarDiff(this));
				RelativeLayout.LayoutParams diff5Param=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				diff5Param.addRule(RelativeLayout.LEFT_OF,IMG_STAR4);
				diff5.setLayoutParams(diff5Param);
				topLayout.addView(diff5);
			}
		}
		
		//Adding grid for game
		//Retriving border value from preference
		int borders=getSharedPreferences(getString(R.string.settings), Context.MODE_PRIVATE).getInt("borders", 0);
		// The border style comes from the settings file and is 0 when unset.
		pGrid = new PlayGrid(getApplicationContext(), levelSize, core, borders);
		pGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		pGrid.setOnSelectListener(this);
		gridLayout.addView(pGrid);
		
		//Adding buttons only on Plus version or on displays with at least 150 dpi
		if(getResources().getBoolean(R.bool.PLUS)||CommonDataHolder.getDisplayDpi(this)>=150){
			
			//Setting btConfSupp button
			btConfSupp=new Button(this);
			btConfSupp.setText(getString(R.string.fmGuessConfirmShort));
			btConfSupp.setId(BT_CONF_SUPP);
			
			btConfSupp.setOnClickListener(this);
			//Adding button
			LinearLayout.LayoutParams bt1Params;
			// Above 1024 px of height, buttons get a fixed width of 250 dip, converted to pixels
			// for the display density, e.g. 500 px at density 2.0. Otherwise they wrap their text.
			if(CommonDataHolder.getDisplayDpi(this)>=150&&CommonDataHolder.getDisplayHeight(this)>1024){
				int value=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
				bt1Params=new LinearLayout.LayoutParams(new LayoutParams(value, LayoutParams.WRAP_CONTENT));
			}else	
				bt1Params=new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			btConfSupp.setLayoutParams(bt1Params);
			// Setting the weight after setLayoutParams still takes effect, since the button holds
			// this same params object.
			bt1Params.weight=1;
			btConfSupp.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeSelect));
			btConfSupp.setTypeface(tf_butt);
			
			//Slim background on free version with 150-190 dpi
			if(getResources().getBoolean(R.bool.PLUS)||(CommonDataHolder.getDisplayDpi(this)<150||CommonDataHolder.getDisplayDpi(this)>190))
				btConfSupp.setBackgroundResource(R.drawable.fieldbuttoncenter);
			else
				btConfSupp.setBackgroundResource(R.drawable.fieldbuttoncenterslim);
			buttonLayout.addView(btConfSupp);
			
			

			//Setting btToggleSupp button
			btToggleSupp=new Button(this);
			btToggleSupp.setText(getString(R.string.fmGuessToggleShort));
			btToggleSupp.setId(BT_TOGGLE_SUPP);
			
			
			btToggleSupp.setOnClickListener(this);
			//Adding button
			LinearLayout.LayoutParams bt2Params;
			if(CommonDataHolder.getDisplayDpi(this)>=150&&CommonDataHolder.getDisplayHeight(this)>1024){
				int value=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
				bt2Params=new LinearLayout.LayoutParams(new LayoutParams(value, LayoutParams.WRAP_CONTENT));
			} else 
				bt2Params=new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			btToggleSupp.setLayoutParams(bt2Params);
			bt2Params.weight=1;
			btToggleSupp.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeSelect));
			btToggleSupp.setTypeface(tf_butt);
			
			//Slim background on free version with 150-190 dpi
			if(getResources().getBoolean(R.bool.PLUS)||(CommonDataHolder.getDisplayDpi(this)<150||CommonDataHolder.getDisplayDpi(this)>190))
				btToggleSupp.setBackgroundResource(R.drawable.fieldbuttoncenter);
			else
				btToggleSupp.setBackgroundResource(R.drawable.fieldbuttoncenterslim);
			buttonLayout.addView(btToggleSupp);

			

			//Setting btClearSupp button
			btClearSupp=new Button(this);
			btClearSupp.setText(getString(R.string.fmGuessClearShort));
			btClearSupp.setId(BT_CLEAR_SUPP);
			btClearSupp.setOnClickListener(this);
			LinearLayout.LayoutParams bt3Params;
			if(CommonDataHolder.getDisplayDpi(this)>=150&&CommonDataHolder.getDisplayHeight(this)>1024){
				int value=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
				bt3Params=new LinearLayout.LayoutParams(new LayoutParams(value, LayoutParams.WRAP_CONTENT));
			} else
				bt3Params=new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			bt3Params.weight=1;
			btClearSupp.setLayoutParams(bt3Params);
			btClearSupp.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeSelect));
			//Slim background on free version with 150-190 dpi
			if(getResources().getBoolean(R.bool.PLUS)||(CommonDataHolder.getDisplayDpi(this)<150||CommonDataHolder.getDisplayDpi(this)>190))
				btClearSupp.setBackgroundResource(R.drawable.fieldbuttoncenter);
			else
				btClearSupp.setBackgroundResource(R.drawable.fieldbuttoncenterslim);
			btClearSupp.setTypeface(tf_butt);
			buttonLayout.addView(btClearSupp);
			
			
			//Other 3 buttons are shown below the first 3
			//only with a display height of at least 900 px
			if(CommonDataHolder.getDisplayHeight(this)>=900){
			
				//Setting btSave button
				btSave=new Button(this);
				btSave.setText(getString(R.string.fmSaveShort));
				btSave.setId(BT_SAVE);
				btSave.setOnClickListener(this);
				//Adding button
				int value=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
				LinearLayout.LayoutParams bt4Params=new LinearLayout.LayoutParams(new LayoutParams(value, LayoutParams.WRAP_CONTENT));
				bt4Params.weight=1;
				btSave.setLayoutParams(bt4Params);
				btSave.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeSelect));
				btSave.setBackgroundResource(R.drawable.fieldbuttoncenter);
				btSave.setTypeface(tf_butt);
				buttonTabletLayout.addView(btSave);
				
				//Setting btReset button
				btReset=new Button(this);
				btReset.setText(getString(R.string.fmRestartShort));
				btReset.setId(BT_RESTART);
				btReset.setOnClickListener(this);
				//Adding button
				int value2=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
				LinearLayout.LayoutParams bt5Params=new LinearLayout.LayoutParams(new LayoutParams(value2, LayoutParams.WRAP_CONTENT));
				bt5Params.weight=1;
				btReset.setLayoutParams(bt5Params);
				btReset.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeSelect));
				btReset.setBackgroundResource(R.drawable.fieldbuttoncenter);
				btReset.setTypeface(tf_butt);
				buttonTabletLayout.addView(btReset);

				//Setting btLoad button
				btLoad=new Button(this);
				btLoad.setText(getString(R.string.fmLoadShort));
				btLoad.setId(BT_LOAD);
				btLoad.setOnClickListener(this);
				//Adding button
				int value3=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
				LinearLayout.LayoutParams bt6Params=new LinearLayout.LayoutParams(new LayoutParams(value3, LayoutParams.WRAP_CONTENT));
				bt6Params.weight=1;
				btLoad.setLayoutParams(bt6Params);
				btLoad.setTextSize(TypedValue.COMPLEX_UNIT_PT, getResources().getInteger(R.integer.FontSizeSelect));
				btLoad.setBackgroundResource(R.drawable.fieldbuttoncenter);
				btLoad.setTypeface(tf_butt);
				buttonTabletLayout.addView(btLoad);
			}
		}
		
		
		// Ads are shown only in the free version. The wider IAB banner is used at a display width
		// of 800 px or more, the standard banner below that.
		if(!getResources().getBoolean(R.bool.PLUS)){
			Log.d(TAG, "Alberi free - creating ad");
			AdView ad;
			//Setting size
			if(CommonDataHolder.getDisplayWidth(this)>=800)
				ad=new AdView(this,AdSize.IAB_BANNER,"YOUR_AD_UNIT_ID");
			else
				ad=new AdView(this,AdSize.BANNER, "YOUR_AD_UNIT_ID");
			//Making the ad request
			AdRequest adRequest=new AdRequest();
			ad.loadAd(adRequest);
			ad.setAdListener(this);
			
			RelativeLayout.LayoutParams adParam=new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ad.setLayoutParams(adParam);
			relLayout.addView(ad);
		}
		
		
		fieldLayout.addView(topLayout);
		fieldLayout.addView(gridLayout);
		fieldLayout.addView(buttonLayout);
		fieldLayout.addView(buttonTabletLayout);
		fieldLayout.addView(relLayout);
		fieldLayout.setBackgroundResource(R.drawable.old_paper);
		return fieldLayout;
	}
	
	
	/**
	 * The other ad callbacks only log.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		Log.d(TAG, "onDismissScreen");
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode error) {
		Log.d(TAG, "onFailedToReceiveAd - error: "+error.name());
		// A toast is shown only when the device reports a connection yet the ad request failed
		// with NETWORK_ERROR. Failures while offline stay silent.
		if(AlberiApp.isOnline(this)){
			if(error==ErrorCode.NETWORK_ERROR)
				Toast.makeText(this, getString(R.string.toastAdBlock), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onLeaveApplication(Ad ad) {
		Log.d(TAG, "onLeaveApplication");
	}
	@Override
	public void onPresentScreen(Ad ad) {
		Log.d(TAG, "onPresentScreen");
	}
	@Override
	public void onReceiveAd(Ad ad) {
		Log.d(TAG, "onReceiveAd");
	}
	
	
	/**
	 * One-shot countdown used by onKeyDown. Its only effect is clearing bkClicked when time runs
	 * out, which restores the back confirmation.
	 */
	private class cdTimer extends CountDownTimer {
		public cdTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			bkClicked = false;
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
}
