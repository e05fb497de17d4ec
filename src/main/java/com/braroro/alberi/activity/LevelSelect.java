/*
 * Lists the levels of one grid size and launches Field to play them. Intent extras choose between
 * built-in asset levels, read through CommonDataHolder, and imported levels filtered by size.
 * onResume rebuilds or refreshes the adapter every time the screen comes back. Field reports back
 * through onActivityResult, which either parks the list on a row, chains straight into another
 * level, or finishes with a result code telling the caller to switch grid size. Locked rows depend
 * on the PLUS boolean resource, and the bonus row depends on counters kept in two
 * SharedPreferences files.
 */
package com.braroro.alberi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braroro.alberi.utility.AssetsLevel;
import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.utility.ImportedLevel;
import com.braroro.alberi.utility.Level;
import com.braroro.alberi.utility.LevelSelectAdapter;
import com.braroro.alberiplus.R;

import java.util.ArrayList;

public class LevelSelect extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	
	private int normalLevels;					// numero livelli normali
	private int bonusLevels;					// numero livelli bonus
	private int levelSize;						// dimensione griglia
	private LevelSelectAdapter levelAdapter;	// level select adapter
	/**
	 * Stays -1 when the launching intent carried no level number. It is read only in the
	 * asset-level mode.
	 */
	private int nextUnsolvedNumber;				// prossimo livello da risolvere
	
	private static final String TAG = "LEVEL_SELECT";			// TAG per debugging
	/**
	 * Request code used for every Field launch; onActivityResult ignores results that carry any
	 * other request code.
	 */
	private static final int ACTIVITY_FIELD = 0;				// 0 per startactivityforresult
	private static final int DIALOG_CLEAR_TIME = 0;				// mostra conferma reset tempo livello
	private static final int DIALOG_LEVEL_LOCKED  = 1;			// mostra livello lock
	/**
	 * Result code 1 returns the size, level and lock flag of an unsolved game that belongs to
	 * another grid size. Result code 2 returns only the size to switch to: levelSize + 1 after the
	 * last normal level, or minLevelSize after a total win.
	 */
	public static final int CODE_REQUEST_ANOTHER_SIZE = 1;		// codice risposta per richiesta partita unsolved di dimensione diversa
	public static final int CODE_SET_ANOTHER_SIZE = 2;			// codice risposta per passaggio automatico a partita di dimensione maggiore
	
	/**
	 * Static, so a row parked here is still seen by the next onResume, even on a new instance.
	 * Each resume scrolls to it with setSelection and then resets it to 0.
	 */
	private static int initialPosition =0 ;		// initial position del level select
	private boolean imported = false;			// true se si mostrano i livelli importati
	/**
	 * Row chosen by a long press. The clear-time dialog reads it when its positive button is
	 * pressed.
	 */
	private int selPos;							// livello selezionato

	/** Called when the activity is first created. */
	@Override
	public void onCreate(
			Bundle savedInstanceState) {
		Log.d( TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		getListView().setBackgroundResource( R.drawable.old_paper);
		getListView().setDividerHeight(2);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);
		getListView().setSelector(getResources().getDrawable( R.drawable.listviewselector));
		getListView().setCacheColorHint(Color.TRANSPARENT);

		// Every extra key is prefixed with the package name. A missing size gives -1.
		levelSize = getIntent().getIntExtra(
				getPackageName() + ".LevelSize", -1
				);
		
		imported = getIntent().getBooleanExtra( getPackageName() + ".Imported", false);

		// For imported levels no adapter is built here; onResume, which always follows onCreate,
		// creates it.
		if( imported == false)	// risolvo le partite in asset
		{
			nextUnsolvedNumber = getIntent().getIntExtra(
					getPackageName() + ".LevelNumber", -1
					);
			
			normalLevels = CommonDataHolder.getLevelsNumber( this, levelSize, false);
			bonusLevels = CommonDataHolder.getLevelsNumber( this, levelSize, true);
		
			levelAdapter = createAssetsAdapter();
			
			this.setListAdapter( levelAdapter);
		}
		
		// per aggiornare la prima schermata
		Intent back = new Intent();
		// Sets a default result that carries the current size right away, so even a plain back
		// press reports it to the caller. Later setResult calls in onActivityResult replace it.
		back.putExtra("size", levelSize);
		this.setResult(RESULT_OK, back);
		
		
		// se c'è un livello settato faccio scattare l'onactivityresult
		if (imported == false)
			if (nextUnsolvedNumber > -1)
			{
				// A requested level that is locked, when PLUS is false, is not started; the list
				// is only parked on its row. Otherwise Field opens at once, and the LevelNumber
				// extra is removed from this activity's intent so later getIntent() reads no
				// longer find it.
				if( getIntent().getBooleanExtra( getPackageName() + ".Lock", false) == true && getResources().getBoolean( R.bool.PLUS) != true)
					initialPosition = nextUnsolvedNumber; // parco cosi' il listview dove si liberera' il nuovo livello
				else
				{
					Intent in = new Intent( this.getApplicationContext(), Field.class);
					final String pkg = this.getPackageName();
					in.putExtra(pkg + ".level", nextUnsolvedNumber);
					in.putExtra(pkg + ".size", levelSize);
					getIntent().removeExtra( getPackageName() + ".LevelNumber");
					
					this.startActivityForResult(in,ACTIVITY_FIELD);
				}
			}
		
	}

	/**
	 * Builds the dialogs requested through showDialog. The managed-dialog mechanism keeps each
	 * dialog by id after it is first created. An id matching no case returns a dialog built from
	 * an empty builder.
	 */
	@Override
	protected Dialog onCreateDialog( int id) 
	{
		Log.d( TAG, "onCreateDialog");
		
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (id) 
		{
		// dialogo di conferma reset completion time
		case DIALOG_CLEAR_TIME:
			builder.setTitle(R.string.diaDelTit);
			builder.setCancelable(false);
			builder.setMessage(R.string.diaDelCon);
			builder.setPositiveButton(
					R.string.diaDelPos, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(
								DialogInterface dialog, 
								int which) 
						{
							Level selLevel = (Level)levelAdapter.getItem(selPos);
							// Passes 0 to setCompletionTime for the long-pressed row, then redraws
							// every visible row so the change appears at once.
							selLevel.setCompletionTime( 0, LevelSelect.this);
							getListView().invalidateViews();
							
							dialog.dismiss();
						}
			});
			builder.setNegativeButton( R.string.diaDelNeg, null);
			break;
			
		case DIALOG_LEVEL_LOCKED:
			builder.setTitle( R.string.diaLockTit);
			builder.setMessage(R.string.diaLockCon);
			builder.setPositiveButton(
					R.string.diaLockPos,
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(
							DialogInterface dialog,
							int which)
					{
						// Opens the UrlPlus address with an ACTION_VIEW intent, letting the system
						// pick the app.
						LevelSelect.this.startActivity(new Intent( 
								Intent.ACTION_VIEW, Uri.parse(LevelSelect.this.getString(R.string.UrlPlus))
								));
						
						dialog.dismiss();
					}
			});
			builder.setNegativeButton(
					R.string.diaLockNeg, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which)
						{
							dialog.dismiss();
						}
					});
			break;
		}
		
		dialog = builder.create();
		
		return dialog;
	}
	
	@Override
	protected void onResume()
	{
		Log.d( TAG, "onResume");
		
		super.onResume();
		
		// Imported levels are reloaded from scratch on every resume. Asset levels keep their
		// adapter and only get the bonus check and a redraw.
		if ( imported == true)
		{
			this.levelAdapter = this.createImportAdapter();
			this.setListAdapter(levelAdapter);
			this.getListView().setSelection(initialPosition);
			initialPosition = 0;
		}
			
		else	// risolvo le partite in asset
		{
			// aggiorno l'adapter
			updateAssetsAdapter();
		}
	}
	
	/**
	 * Adds normal levels 0 to normalLevels-1 at matching positions, so row i holds the level
	 * fetched with number i. Bonus level 0 is appended only when this size's unlocked flag is 1.
	 * The capacity normalLevels + bonusLevels is only a sizing hint.
	 */
	private LevelSelectAdapter createAssetsAdapter()
	{
		Log.d( TAG, "createAssetsAdapter");
		
		int bonusComplete;
		
		// creo il levelselectadapter
		ArrayList<Level> levelList;
		// lista iniziale che vuol dire solo i livelli normali, il parametro bonus mi dice se mostrare anche il bonus
		levelList = new ArrayList<Level>( normalLevels + bonusLevels);
		
		// creo la lista di livelli di livelli normali
		for( int i = 0; i < normalLevels; i++)
		{
			levelList.add(
					i,
					CommonDataHolder.getLevel( 
							this, 
							i, 
							levelSize,
							false
							)
					);			
		}
		
		// The key is the size times 100 written as text; for size 6 the key is "600". The value 1
		// means the bonus is unlocked, and the default 0 means it is not.
		bonusComplete = this.getSharedPreferences(getString(R.string.unlocked), Context.MODE_PRIVATE)
				.getInt( Integer.toString( levelSize * 100), 0);
		
		// se i preferences mi dice che hanno completato normali allora mostro bonus dal precarica
		if (bonusComplete == 1)
			levelList.add( CommonDataHolder.getLevel( this, 0, levelSize, true));
		
		return new LevelSelectAdapter( this, levelList.size(), levelList, false);
	}
	
	/**
	 * Calls resetImported before getImportedLevels, then keeps only the levels whose size equals
	 * levelSize. With loaded sizes 5, 6 and 6 and levelSize 6, the adapter gets two rows. A null
	 * load gives an empty adapter instead of an error.
	 */
	private LevelSelectAdapter createImportAdapter()
	{
		Log.d( TAG, "createImportAdapter");
		CommonDataHolder.resetImported();
		
		ArrayList<Level> loaded = CommonDataHolder.getImportedLevels( this);
		
		if ( loaded != null)
		{
			ArrayList<Level> levelList = new ArrayList<Level>( loaded.size());
			for ( int i = 0; i < loaded.size(); i++)
				if ( loaded.get( i).getLevelSize() == levelSize)
					levelList.add( loaded.get( i));
			
			return new LevelSelectAdapter(this, levelList.size(), levelList, true);
		}
		else
		{
			ArrayList<Level> levelList = new ArrayList<Level>();
			return new LevelSelectAdapter(this, levelList.size(), levelList, true);
		}
	}

	/**
	 * Unlocks the bonus row the first time every normal level of this size has been won, then
	 * redraws the list and applies any parked position.
	 */
	private void updateAssetsAdapter()
	{
		Log.d( TAG, "updateAssetsAdapter");
		
		int tot;
		int bonusComplete;
		
		// recupero il numero di livelli completati dai preferences
		tot =  this.getSharedPreferences(getString(R.string.victory), Context.MODE_PRIVATE)
				.getInt( "total" + levelSize, 0);
		
		bonusComplete = this.getSharedPreferences(getString(R.string.unlocked), Context.MODE_PRIVATE)
				.getInt( Integer.toString( levelSize * 100), 0);
		
		// se ho raggiunto una vice totale e precarico solo se non ho mai rilevato la vitoria totale
		if (tot == normalLevels && bonusComplete == 0)
		{
			// aggiungo il livello bonus
			levelAdapter.addLevel( CommonDataHolder.getLevel( this, 0, levelSize, true));
			
			// commit writes synchronously, so the flag is already stored when the list is redrawn.
			this.getSharedPreferences(getString(R.string.unlocked), Context.MODE_PRIVATE)
			.edit()
			.putInt( Integer.toString( levelSize * 100), 1)	// metti 1 ==> unlocked
			.commit();
		}
		// aggiorno l'adapter
		this.getListView().invalidateViews();
		// Scrolls to the row parked by onCreate or onActivityResult, then resets the position so a
		// later resume starts at the top.
		this.getListView().setSelection(initialPosition);
		initialPosition = 0;
	}
	
	/**
	 * Starts Field for the tapped row. Asset rows use startActivityForResult so that
	 * onActivityResult can chain into further levels; imported rows use a plain startActivity.
	 */
	@Override
	public void onItemClick(
			AdapterView<?> parent,
			View view,
			int position,
			long id) {
		Log.d( TAG, "onItemClick");
		
		Intent in = new Intent( this, Field.class);
		final String pkg = getPackageName();	// questo mi da il package per poi mettere l'extra
		
		if ( imported == true)
		{
			ImportedLevel sel = (ImportedLevel)parent.getItemAtPosition(position);
			// A null imported row shows the reload toast instead of starting Field.
			if (sel == null)
				Toast.makeText( this,
						getString( R.string.toastReload),
						Toast.LENGTH_LONG
						).show();
			else
			{
				// The whole level object travels as an extra, so ImportedLevel has to be
				// Serializable or Parcelable for putExtra to accept it.
				in.putExtra( pkg + ".level", sel);
				
				in.putExtra(pkg + ".imported", true);
				startActivity(in);
			}
		}
		else
		{
			AssetsLevel sel = (AssetsLevel)parent.getItemAtPosition(position);
			// A locked row shows the lock dialog unless PLUS is true. Otherwise Field receives the
			// row's bonus flag, number and size.
			if( getResources().getBoolean(R.bool.PLUS) != true && sel.isLocked() == true)
			{
				showDialog( DIALOG_LEVEL_LOCKED);
			}
			else
			{
				in.putExtra(pkg + ".bonus", sel.isBonus());
				in.putExtra(pkg + ".level", sel.getLevelNumber());
				in.putExtra(pkg + ".size", sel.getLevelSize());
				
				startActivityForResult( in, ACTIVITY_FIELD);
			}
		}
	}
	
	/**
	 * Questa funzione serve per aprire la partita successiva quando si finisce
	 * @requestCode codice "partenza"
	 * @resultCode codice che dice se ho vinto, se terminato facile, medio , complesso,  oppure cancel
	 * @data intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d( TAG, "onActivityResult");
		
		if( requestCode == ACTIVITY_FIELD)
		{
			switch( resultCode)
			{
			case RESULT_CANCELED:
				Log.d( TAG, "onActivityResult - RESULT CANCELLED");
				break;
			case RESULT_OK:
				Log.d( TAG, "onActivityResult - RESULT OK");
				// Only parks the list on the level just played. Bonus rows come after the normal
				// ones, so bonus number 0 with 20 normal levels maps to position 20.
				if (data.getBooleanExtra( "bonus", false) )
					initialPosition = normalLevels + data.getIntExtra( "number", 0);
				else
					initialPosition = data.getIntExtra( "number", 0);
				break;
			case Field.CODE_NEXT_LEVEL:
				Log.d( TAG, "onActivityResult - RESULT NEXT LEVEL");
				
				// Chains into the next normal level while one exists. With 20 levels, number 18
				// opens level 19. Number 19, or any bonus level, instead finishes with
				// CODE_SET_ANOTHER_SIZE and size + 1.
				int temp_level = data.getIntExtra("number", 0);
				boolean temp_bonus = data.getBooleanExtra("bonus", false);
				
				
				if ( ( temp_level + 1) < CommonDataHolder.getLevelsNumber(this, levelSize, false) && temp_bonus == false)
				{
					Intent in = new Intent( this.getApplicationContext(), Field.class);
					final String pkg = this.getPackageName();
					try
					{
						Level sel = (Level)levelAdapter.getItem( temp_level + 1);
						// Without PLUS, a locked next level is not opened: the break leaves the
						// switch, and the list is parked on that row for the next resume.
						if ( ((AssetsLevel)sel).isLocked()==true && this.getResources().getBoolean( R.bool.PLUS) != true)
						{
							initialPosition = temp_level + 1;
							break;
						}
						in.putExtra(pkg + ".level", ((AssetsLevel)sel).getLevelNumber());
						in.putExtra(pkg + ".size", ((AssetsLevel)sel).getLevelSize());
					}
					catch( Exception e)
					{
						e.printStackTrace();
					}
					
					this.startActivityForResult(in, ACTIVITY_FIELD);
				}
				else
				{
					Intent back = new Intent();
					back.putExtra( "size", levelSize + 1);
					setResult( CODE_SET_ANOTHER_SIZE, back);
					finish();
				}
				
				break;
			// The next unsolved level may belong to another size, which this list cannot show. In
			// that case the activity finishes and hands the size, number and lock flag to the
			// caller with CODE_REQUEST_ANOTHER_SIZE.
			case Field.CODE_NEXT_UNSOLVED:
				Log.d( TAG, "onActivityResult - RESULT NEXT UNSOLVED");
				
				// ottengo il livello
				int temp_size = data.getIntExtra( "size", 0);
				int temp_number = data.getIntExtra( "number", 0);
				boolean is_lock = data.getBooleanExtra("lock", false);
				
				// verifico che sia la stessa
				if (temp_size != levelSize)
				{
					// rimando il controllo al field
					Intent back = new Intent();
					back.putExtra( "size", temp_size);
					back.putExtra( "level", temp_number);
					back.putExtra( "lock", is_lock);
					setResult( CODE_REQUEST_ANOTHER_SIZE, back);
					finish();
				}
				else
				{
					// For the same size, a locked level without PLUS is only parked on. Otherwise
					// the number and size for Field come from the adapter row at position
					// temp_number.
					if( is_lock == true && getResources().getBoolean( R.bool.PLUS) != true)
						initialPosition = temp_number;
					else
					{
						Intent in = new Intent( this.getApplicationContext(), Field.class);
						final String pkg = this.getPackageName();
						try
						{
							Level sel = (Level)levelAdapter.getItem( temp_number);
							in.putExtra(pkg + ".level", ((AssetsLevel)sel).getLevelNumber());
							in.putExtra(pkg + ".size", ((AssetsLevel)sel).getLevelSize());
						}
						catch( Exception e)
						{
							e.printStackTrace();
						}
						
						this.startActivityForResult(in, ACTIVITY_FIELD);
					}
					
				}
				
				break;
			// After a total win the caller is told to switch to the smallest size, taken from the
			// minLevelSize resource.
			case Field.CODE_TOTAL_WIN: // vincita totale, mando direttamente alla dimensione piccola
				Log.d( TAG, "onActivityResult - RESULT TOTAL WIN");
				
				Intent back = new Intent();
				back.putExtra( "size", getResources().getInteger( R.integer.minLevelSize));
				setResult( CODE_SET_ANOTHER_SIZE, back);
				finish();
				break;
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(
			AdapterView<?> parent, 
			View view,
			int position, 
			long id) 
	{
		Log.d( TAG, "onItemLongClick");
		
		// Any row except a locked asset row (when PLUS is false) stores its position and opens the
		// clear-time confirmation. Returning true in every case consumes the long press, so
		// onItemClick does not also fire.
		Level sel = (Level)parent.getItemAtPosition(position);
		if (sel instanceof AssetsLevel == true && ((AssetsLevel)sel).isLocked()==true && this.getResources().getBoolean(R.bool.PLUS) != true)
		{
			// livello bloccato: nessuna azione
		}
		else
		{
			selPos = position;
			showDialog( DIALOG_CLEAR_TIME);
		}
			
		return true;
	}
	
	@Override
	public boolean onKeyDown(
			int code,
			KeyEvent msg)
	{
		boolean handled = false;
		
		Log.d( TAG, "onKeyDown");
		
		// Consumes the search key so it has no effect on this screen. Every other key, back
		// included, gets default handling.
		if (code == KeyEvent.KEYCODE_SEARCH)
			handled = true; 
		else
			handled = super.onKeyDown(code, msg);
		
		return handled;
	}
}
