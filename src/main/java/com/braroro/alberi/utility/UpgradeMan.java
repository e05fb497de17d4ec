package com.braroro.alberi.utility;

import android.content.Context;
import android.util.Log;

import com.braroro.alberiplus.R;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @descr  class for upgrading the user's stored data between versions
 */
public class UpgradeMan {
	
//  CONSTANTS ------------------------------------------------------

	/* Logging */
	public static final String TAG				= "UPGRADE_MAN";

	/* XML Literals */
	public static final String KEY_VERSION		= "version";
	/**
	 * Record keys are prefix + size*100 + index: size 7, level 12 gives "level712".
	 */
	public static final String PREFIX_LEVEL		= "level";
	public static final String PREFIX_TOTAL		= "total";
	public static final String POSFIX_TEMP		= "_temp";
	public static final String POSFIX_XML		= ".xml";

	/* Folder paths */
	public static final String FOLDER_PREFS_FREE		= "/data/data/com.braroro.alberi/shared_prefs/";
	/**
	 * Absolute shared-preferences folders of the two packages. updatePreferencesFile checks,
	 * deletes and renames files here directly.
	 */
	public static final String FOLDER_PREFS_PLUS		= "/data/data/com.braroro.alberiplus/shared_prefs/";
		
//  VARIABLES ----------------------------------------------------

	private static int vNumber;

//  METHOD -------------------------------------------------------

	/**
	 * @descr Get the current version code for the 
	 * settings' shared preferences file
	 * 
	 * @param context The current Android context
	 * @return The actual version code
	 */
	public static int getUpgradeNumber(Context context){
		// This logs the cached value before it is refreshed, so the first call shows 0.
		Log.d(TAG, "getUpgradeNumber: " + vNumber);

		// A missing version key reads as 0, which starts the full upgrade chain.
		vNumber = context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).
				getInt(KEY_VERSION, 0);
		return vNumber;
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Update the user's data before the new update is manipulated by the 
	 * application. Compatibility version ranging between 0 and 5
	 * 
	 * @param context The current Android context
	 * @return true for success or false
	 */
	public static boolean retrocompatibility(Context context){
		Log.d(TAG, "retrocompatibility");

		boolean error = false;

		vNumber = context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).
				getInt(KEY_VERSION, 0);
		// Each case upgrades one step, commits the new version and falls through, so version 0
		// runs 0/1 -> 2 -> 5 -> 6 in order. A break on error skips the later steps and the version
		// write, so the next run starts again from the last committed version.
		switch(vNumber){
			case 0:
			case 1:{
				// Rebuild the number of wins per size and the completed levels
				// from the records file

				// Logging
				Log.d(TAG, "retrocompatibility - 01");

				// Both bounds are inclusive.
				int maxSize = context.getResources().getInteger(R.integer.maxActualLevelSize);
				int minSize = context.getResources().getInteger(R.integer.minLevelSize);

				try{
					for(int i = minSize; i<=maxSize; i++){
						int levelCount = CommonDataHolder.getLevelsNumber(context, i, false);

						// Check each level of this size
						for(int j = 0; j<levelCount; j++){
							// The key assumes fewer than 100 levels per size. A 100th level would
							// collide with the next size's keys.
							int time = context.getSharedPreferences(context.getString(R.string.records), 
									Context.MODE_PRIVATE).
									getInt(PREFIX_LEVEL+(i*100+j), 0);

							// A stored time above 0 means the level was beaten.
							if(time > 0){
								// Each win is committed at once, so rerunning this step after a
								// partial run counts the earlier levels again.
								int prec = context.getSharedPreferences(context.getString(R.string.victory), 
										Context.MODE_PRIVATE).
										getInt(PREFIX_TOTAL+i, 0);

								// Increase the overall number of wins
								context.getSharedPreferences(context.getString(R.string.victory), 
										Context.MODE_PRIVATE).edit().
										putInt(PREFIX_TOTAL+i, prec+1).commit();

								// Mark the level as completed
								context.getSharedPreferences(context.getString(R.string.victory), 
										Context.MODE_PRIVATE).edit().
										putInt(PREFIX_LEVEL+(i*100+j), 1).commit();
							}
						}
					}
				}catch(Exception e){
					// Logging
					Log.d(TAG, "retrocompatibility - 01 - exception");
					
					e.printStackTrace();
					error = true;
					// This break leaves the switch, so steps 2-4 and 5 are skipped and the version
					// stays unchanged.
					break;
				}

				// Reaching this point means updating the version number
				context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).edit().
						putInt(KEY_VERSION, 2).commit();
				vNumber = 2;

				// Logging
				Log.d(TAG, "retrocompatibility - 01 - success");
				
				// No break here
			}
			case 2:
			case 3:
			case 4:{
				// Rewrite the preferences files storing every value as an int
				
				// Logging
				Log.d(TAG, "retrocompatibility - 234");

				// Files are rewritten in the order records, victory, settings. The version is
				// written only after all three succeed.
				error = !updatePreferencesFile(context.getString(R.string.records), context);
				if(error) break;
				error = !updatePreferencesFile(context.getString(R.string.victory), context);
				if(error) break;
				error = !updatePreferencesFile(context.getString(R.string.settings), context);
				if(error) break;

				// Reaching this point means updating the version number
				context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).edit().
						putInt(KEY_VERSION, 5).commit();
				vNumber = 5;

				// Logging
				Log.d(TAG, "retrocompatibility - 234 - success");

				// No break here
			}
			case 5:{
				// Transition from 5 to 6
				//	- rename the old bonus levels in the "records" preferences files and "victory"
				//	- iterate the save files

				// Logging
				Log.d(TAG, "retrocompatibility - 5");

				Map<String, ?> content;
				Set<String> keys;
				Iterator<String> iterator;
				String key;
				int size;

				// Records
				content = context.getSharedPreferences(context.getString(R.string.records), Context.MODE_PRIVATE).getAll();
				keys = content.keySet();

				// Logging
				Log.d(TAG, "retrocompatibility - 5 - start fixing the records");

				iterator = keys.iterator();
				while (iterator.hasNext()) {
					key = iterator.next();
					// Bonus levels used index 99. "level799" takes the digits after the last 'l',
					// 799, divides by 100 to get size 7, and moves the value to "levelB700". The
					// cast needs the ints written by step 2-4.
					if(key.endsWith("99")){
						size = Integer.parseInt(key.substring(key.lastIndexOf("l")+1, key.length()))/100;
						
						context.getSharedPreferences(context.getString(R.string.records), Context.MODE_PRIVATE).edit().
								putInt("levelB"+size+"00", (Integer) content.get(key)).commit();
						context.getSharedPreferences(context.getString(R.string.records), Context.MODE_PRIVATE).edit().
								remove(key).commit();
					}
				}

				// Victory
				content = context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).getAll();
				keys = content.keySet();

				// Logging
				Log.d(TAG, "retrocompatibility - 5 - start fixing the victory");

				iterator = keys.iterator();
				while (iterator.hasNext()) {
					key = iterator.next();
					if(key.endsWith("99")){
						size = Integer.parseInt(key.substring(key.lastIndexOf("l")+1, key.length()))/100;
						
						context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).edit().
								putInt("levelB"+size+"00", (Integer) content.get(key)).commit();
						
						// The same value is also copied to the unlocked file under the key
						// size+"00", e.g. "700".
						context.getSharedPreferences(context.getString(R.string.unlocked), Context.MODE_PRIVATE).edit().
						putInt(size+"00", (Integer) content.get(key)).commit();

						context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).edit().
								remove(key).commit();
					}
				}
				
				// Easy read/write based on the market version
				File spRoot;
				if(context.getResources().getBoolean(R.bool.PLUS)){
					spRoot = new File(context.getString(R.string.prefsPathPLUS));
				}else{
					spRoot = new File(context.getString(R.string.prefsPath));
				}
				// A missing directory is only logged. listFiles() then returns null, the save
				// files are skipped, and the version still moves to 6.
				if(!spRoot.isDirectory()){
					Log.d(TAG, "retrocompatibility - 5 - error getting the shared preferences directory");
				}
				File[] sps = spRoot.listFiles();
				String fileName;
				
				if(sps != null){
					// Logging
					Log.d(TAG, "retrocompatibility - 5 - start fixing the bonus levels");

					for(int i = 0; i<sps.length; i++){
						fileName = sps[i].getName();
						// Save "s799.xml" takes the digits between 's' and the last "99", gives
						// size 7 and becomes "sB700.xml". A name with no digits there makes
						// parseInt throw, and nothing in this method catches it.
						if(fileName.startsWith("s") && fileName.endsWith("99.xml")){
							size = Integer.parseInt(
									fileName.substring(1, fileName.lastIndexOf("99")));
							
							// Replace the character "99" with double zeros "00"
							sps[i].renameTo(new File(spRoot.getAbsolutePath()+"/sB"+size+"00.xml"));
							
							Log.d(TAG, "updated save [" + fileName + "] to: [sB"+size+"00.xml]");
						}
					}
				}
				
				// Reaching this point means updating the version number
				context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).edit().
						putInt(KEY_VERSION, 6).commit();
				vNumber = 6;
				
				// Logging
				Log.d(TAG, "retrocompatibility - 5 - success");
			}
		}

		// Success
		return !error;
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Helper method for updating complex preferences
	 * 
	 * @param filename The name of the shared preferences file
	 * @param context The current Android context
	 * @return true for success or false
	 */
	private static boolean updatePreferencesFile(String filename, Context context){
		// Logging
		Log.d(TAG, "updatePreferencesFile - filename= " + filename + " ");

		// A file that does not exist counts as success with nothing changed.
		File checkExistence;
		if(context.getResources().getBoolean(R.bool.PLUS))
			checkExistence = new File(FOLDER_PREFS_PLUS+filename+POSFIX_XML);
		else
			checkExistence = new File(FOLDER_PREFS_FREE+filename+POSFIX_XML);
		if(checkExistence.exists()){
			// Get all the file
			Map<String, ?> content = context.getSharedPreferences(filename, Context.MODE_PRIVATE).getAll();
			Set<String> keys = content.keySet();

			// Logging
			Log.d(TAG, "updatePreferencesFile - start iterating the file");

			Iterator<String> iterator = keys.iterator();

			// Iterate and save in a temporary file
			while (iterator.hasNext()) {
				String key = iterator.next();
				try{
					// Int values are copied as they are into filename_temp. Booleans become 1 or
					// 0. Any other type returns false, leaving the original file in place and a
					// partly written temp file.
					context.getSharedPreferences(filename+POSFIX_TEMP, Context.MODE_PRIVATE).edit().
					putInt(key, (Integer) content.get(key)).commit();
				}catch(ClassCastException cce){
					// Logging
					cce.printStackTrace();
					
					if(content.get(key) instanceof Boolean){
						// CAST IT FROM BOOLEAN
						context.getSharedPreferences(filename+POSFIX_TEMP, Context.MODE_PRIVATE).edit().
								putInt(key, (Boolean) content.get(key)?1:0).commit();
					}else{
						return false;
					}
				}
			}

			// Logging
			Log.d(TAG, "updatePreferencesFile - finish iterating the file");

			// Copy the data from the temp file to the level file
			File oldF, newF;
			if(context.getResources().getBoolean(R.bool.PLUS)){
				oldF = new File(FOLDER_PREFS_PLUS + 
						filename + POSFIX_XML);
				newF = new File(FOLDER_PREFS_PLUS + 
						filename + POSFIX_TEMP + POSFIX_XML);
				// The delete runs first and the rename runs only if it succeeds. Either failing
				// gives false.
				if(!oldF.delete() || !newF.renameTo(new File(FOLDER_PREFS_PLUS + 
						filename + POSFIX_XML))){
					Log.d(TAG, "delete or rename failed");
					return false;
				}
			}else{
				oldF = new File(FOLDER_PREFS_FREE + 
						filename + POSFIX_XML);
				newF = new File(FOLDER_PREFS_FREE + 
						filename + POSFIX_TEMP + POSFIX_XML);
				if(!oldF.delete() || !newF.renameTo(new File(FOLDER_PREFS_FREE + 
						filename + POSFIX_XML))){
					Log.d(TAG, "delete or rename failed");
					return false;
				}
			}
			
			// Success
			return true;
		}else{
			// No file to update
			return true;
		}
	}
	
//  -----------------------------------------------------------------
}
