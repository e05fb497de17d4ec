package com.braroro.alberi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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

import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.utility.Level;
import com.braroro.alberi.utility.PreLevelSelectAdapter;
import com.braroro.alberiplus.R;

/**
 * Lists one row per level size. Choosing a row opens LevelSelect for that size, either for the
 * bundled levels or for the imported ones.
 */
public class PreLevelSelect extends ListActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "PRE_LEVEL_SELECT";
	
	private static final int DIALOG_FIRST_IMPORT = 1;
	private static final int ACTIVITY_LEVEL_SELECT = 0;
	/**
	 * Static, so a position saved in onActivityResult is still there when onResume rebuilds the
	 * list. It is reset to 0 after each use.
	 */
	private static int initialPosition = 0;
	
	private boolean imported = false;
	/**
	 * Filled only in import mode, by createImportAdapter. onItemClick indexes it by list position,
	 * which must line up with size minus 4.
	 */
	private int[] importedNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		getListView().setBackgroundResource(R.drawable.old_paper);
		getListView().setDividerHeight(2);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setSelector(getResources().getDrawable(R.drawable.listviewselector));
		getListView().setOnItemClickListener(this);
        
        //Get "Imported" status from Main Menu.
        imported = getIntent().getBooleanExtra(this.getPackageName() + ".import", false);
        Log.d(TAG, "onCreate - imported= " + imported);
        
        // In import mode no adapter is set here. onResume always follows onCreate and builds it
        // there.
        if(imported == false){
        	setListAdapter(createAssetsAdapter());
        } else {
        	// A missing "firstImport" reads as 0, so the dialog shows. Only the neutral button
        	// stores 1, so dismissing it any other way brings it back next time.
        	if(getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).getInt("firstImport", 0) == 0) {
        		//Create the Dialog for the first Import.
        		showDialog(DIALOG_FIRST_IMPORT);
        	}
        }
	}
	
	/*
	 * In onResume rebuild the Adapter of the imported levels
	 * or refresh the Adapter of the assets levels.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		
		if(imported) {
			createImportAdapter();
        } else {
        	updateAdapter();
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "onCreateDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
	    switch(id) {
	    
	    case DIALOG_FIRST_IMPORT:
	    	Log.d(TAG, "onCreateDialog - DIALOG_FIRST_IMPORT ");
			builder.setTitle(R.string.diaFirstImpTit);
			builder.setMessage(R.string.diaFirstImpMsg);
			
			builder.setNegativeButton(R.string.diaFirstImpNeg, null);
			builder.setNeutralButton(R.string.diaFirstImpNeu, 
		    		new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		/*
					 * Never show it again.
					 */
					getSharedPreferences(getString(R.string.settings), MODE_PRIVATE).edit().putInt("firstImport", 1).commit();
		    	}
		    });
			builder.setPositiveButton(R.string.diaFirstImpPos, 
		    		new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		Intent downlaodLevelEditor = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.UrlEditor)));
					startActivity(downlaodLevelEditor);
		    	}
		    });
			
		break;
	    }
	   
	    return builder.create();
	}
	
	
	/*
	 * Creates the Adapter with the levels of the assets, one entry for each size.
	 */
	private PreLevelSelectAdapter createAssetsAdapter(){
		Log.d(TAG, "createAdapter");
		
		int maxSize = getResources().getInteger(R.integer.maxActualLevelSize);
		int minSize = getResources().getInteger(R.integer.minLevelSize);
		
		// One slot per size from minSize to maxSize inclusive. For example, sizes 4 to 9 give 6
		// slots.
		Level list[] = new Level[(maxSize-minSize)+1];

		for(int i=minSize; i<=(maxSize); i++){
			// The i-4 index assumes minLevelSize is 4. Row p then holds size p+4, which
			// onItemClick and onActivityResult also assume.
			list[i-4] = CommonDataHolder.getLevel(PreLevelSelect.this, 0, i, true);
		}
		
		return new PreLevelSelectAdapter(PreLevelSelect.this, list.length, list);
	}
	
	private void createImportAdapter(){
		Log.d(TAG, "createImportAdapter");
		
		int maxSize = getResources().getInteger(R.integer.maxActualLevelSize);
		int minSize = getResources().getInteger(R.integer.minLevelSize);
		
		Level list[] = new Level[(maxSize-minSize)+1];

		for(int i=minSize; i<=(maxSize); i++){
			list[i-4] = CommonDataHolder.getLevel(PreLevelSelect.this, 0, i, true);
		}
		
		//Reset the imported data before reading the numbers of imported levels again.
		CommonDataHolder.resetImported();
		importedNumber = CommonDataHolder.getImportedNumbers(PreLevelSelect.this);
		
		int totalLevels = 0;
		
		// Adds up the per-size counts for the toast. For example, counts {3, 0, 5} give 8.
		for(int i=0; i<(importedNumber.length); i++) {
			totalLevels = totalLevels + importedNumber[i];
		}
		
		setListAdapter(new PreLevelSelectAdapter(PreLevelSelect.this, list.length, list, CommonDataHolder.getImportedNumbers(PreLevelSelect.this)));
		//Restore the correct position after "Result","Reset Board" or "Editing".
		getListView().setSelection(initialPosition);
		// Reset so that a later resume with no new result does not jump back to the old row.
		initialPosition = 0;
		
		//Show how many levels were imported.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toastImported) + " " + totalLevels
						+ " " + getResources().getString(R.string.toastLevels), Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * Update the Adapter for modified/new levels or reset status.
	 * Set the position of the ListView to the last grid which the user edit or reset.
	 */
	private void updateAdapter(){
		Log.d(TAG, "updateAdapter");
		
		// Redraws the existing rows from current data, for example after a level was edited or
		// reset, without making a new adapter.
		getListView().invalidateViews();
		//Restore the correct position after "Result","Reset Board" or "Editing".
		getListView().setSelection(initialPosition);
		initialPosition = 0;
	}
	
	/*
	 * When a Level Size is selected, start the LevelSelect.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick");
		if(imported == true) {
			//If no levels were imported for this size generate a Toast.
			if(importedNumber[position] == 0) {
				Toast.makeText(PreLevelSelect.this, 
				getResources().getString(R.string.toastNoLevels), Toast.LENGTH_SHORT).show();
			} else {
				//Start LevelSelect.
              	Intent startLv = new Intent(getApplicationContext(), LevelSelect.class);
              	// Row position maps back to grid size. Position 0 is size 4.
              	startLv.putExtra(PreLevelSelect.this.getPackageName() + ".LevelSize", position + 4);
              	startLv.putExtra(PreLevelSelect.this.getPackageName() + ".Imported", imported);
              	startActivityForResult(startLv, ACTIVITY_LEVEL_SELECT);
			}
			
		} else {
			//Start LevelSelect.
          	Intent startLv = new Intent(getApplicationContext(), LevelSelect.class);
          	startLv.putExtra(PreLevelSelect.this.getPackageName() + ".LevelSize", position + 4);
          	startActivityForResult(startLv, ACTIVITY_LEVEL_SELECT);
		}	
      }
	
	/*
	 * Handle return from LevelSelect. Restore the list position, or start LevelSelect again
	 * with the requested Size and Level.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		Log.d(TAG, "onActivityResult");
		
		switch (requestCode) 
		{
		case ACTIVITY_LEVEL_SELECT:
			
			switch (resultCode) 
			{
			// The default 4 maps to row 0 when no "size" extra was returned.
			case RESULT_OK:
				//Subtract 4 from the size to get the initial position
				//of the ListView.
				Log.d(TAG, "onActivityResult - RESULT OK");
				initialPosition = data.getIntExtra("size", 4) - 4;
				break;
			case RESULT_CANCELED:
				Log.d(TAG, "onActivityResult - RESULT CANCELLED");
				break;
			// Custom results from LevelSelect. CODE_REQUEST_ANOTHER_SIZE starts LevelSelect again
			// with the size, level and lock flag it sent back, all under the same request code.
			case LevelSelect.CODE_REQUEST_ANOTHER_SIZE:
				//User is requesting another Size. So start LevelSelect again.
				Log.d(TAG, "onActivityResult - RESULT REQUEST ANOTHER SIZE");
				// These extras default to 0, 0 and false when LevelSelect does not send them.
				int temp_size = data.getIntExtra("size", 0);
				int temp_number = data.getIntExtra("level", 0);
				boolean temp_lock = data.getBooleanExtra("lock", false);
				
				//Start LevelSelect.
		      	Intent startLv = new Intent(getApplicationContext(), LevelSelect.class);
		      	// The import flag is not passed on this restart, unlike the import path in
		      	// onItemClick.
		      	startLv.putExtra(PreLevelSelect.this.getPackageName() + ".LevelSize", temp_size);
		      	startLv.putExtra(PreLevelSelect.this.getPackageName() + ".LevelNumber", temp_number);
		      	startLv.putExtra(PreLevelSelect.this.getPackageName() + ".Lock", temp_lock);
		      	startActivityForResult(startLv, ACTIVITY_LEVEL_SELECT);
				
				break;
			case LevelSelect.CODE_SET_ANOTHER_SIZE:
				//User has set another Size. Subtract 4 from the size to get
				//the initial position of the ListView.
				Log.d(TAG, "onActivityResult - RESULT SET ANOTHER SIZE");
				initialPosition = data.getIntExtra("size", 4) - 4;
				break;
			}
			
			break;
		}
	}
	
	/*
	 * Prevent the search button to be pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
