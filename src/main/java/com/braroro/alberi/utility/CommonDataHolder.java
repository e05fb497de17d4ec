package com.braroro.alberi.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.braroro.alberiplus.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class holds the common data shared between multiple Activity instances
 * such as images, often-used computation results like screen size. 
 */
public class CommonDataHolder {
	/**
	 * Divisor for the integer scale resources, so a resource value of 10000 means the full display
	 * height.
	 */
	private static final int multi = 10000; 
	private static final String TAG = "COMMON_DATA_HOLDER";
	private static SoftReference<Bitmap> playGridTree = null;
	private static SoftReference<Bitmap> playGridTreeSupp  = null;
	private static SoftReference<Bitmap> playGridGrass = null;
	private static SoftReference<Bitmap> playGridGrassSupp = null;
	private static int displayHeight = 0, displayWidth = 0, displayDpi = 0;
	
	private static SoftReference<Bitmap> scaledplayGridTree = null;
	private static SoftReference<Bitmap> scaledplayGridTreeSupp = null;
	private static SoftReference<Bitmap> scaledplayGridGrass= null;
	private static SoftReference<Bitmap> scaledplayGridGrassSupp = null;
	
	private static SoftReference<Bitmap> diffTree = null;
	private static SoftReference<Bitmap> lowTree = null;
	private static SoftReference<Bitmap> starDiff = null;
	private static SoftReference<Bitmap> stopWatch = null;
	private static SoftReference<Bitmap> leafWin = null;
	private static SoftReference<Bitmap> bonusPack = null;
	private static SoftReference<Bitmap> insane = null;
	private static SoftReference<Bitmap> lock = null;
	/**
	 * The size used when each scaled grid bitmap was last built. 0 means none has been built yet.
	 */
	private static int tree = 0, treeSupp = 0, grass = 0, grassSupp = 0;   //this is for generation if different size
	
	private static ArrayList<HashMap<String, SoftReference<Level>>> levelArray = null;
	
	private static ArrayList<Integer> levelNumbers = null;
	
	private static ArrayList<Level> importedLev = null;
	/**
	 * One slot per level size 4..11, matching the cases in getImportedNumbers.
	 */
	private static int[] importedNum = new int[8];
	
	private static int newDiaId = 0;
	private static String newDiaTit = "", newDiaCont = "", newDiaBut1 = "", newDiaBut2 = "", newDiaBut3 = "";
	private static String newDiaBut1u = "", newDiaBut2u = "", newDiaBut3u = "";

	public static int getDisplayWidth(Activity act){

		Log.d(TAG,"getDisplayWidth");

		// 0 means not read yet. Once set, the value is kept for the whole process, and later calls
		// ignore act.
		if(displayWidth == 0){

			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			displayWidth = metrics.widthPixels;

		}
		return displayWidth;

	}

	public static int getDisplayHeight(Activity act){

		Log.d(TAG,"getDisplayHeight");

		// 0 means not read yet. Once set, the value is kept for the whole process, and later calls
		// ignore act.
		if(displayHeight == 0){

			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			displayHeight = metrics.heightPixels;

		}
		return displayHeight;

	}

	public static int getDisplayDpi(Activity act){

		Log.d(TAG,"getDisplayDpi");

		// 0 means not read yet. Once set, the value is kept for the whole process, and later calls
		// ignore act.
		if(displayDpi == 0){

			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			displayDpi = metrics.densityDpi;

		}
		return displayDpi;

	}

	/**
	 * Returns the different image scaled to the display dimensions.
	 * The actual operation scales the playGridTree image.
	 */
	public static Bitmap getDiffTree(Activity act){

		Log.d(TAG,"getDiffTree");

		// The bitmap is rebuilt whenever the soft reference was never set or has been cleared by
		// the collector.
		if(diffTree == null || diffTree.get() == null){

			Bitmap temp;

			// The resource value is a fraction in units of 1/multi. The product is divided as ints
			// before it becomes a float, so the result is truncated. With height 800 and a
			// resource value of 1500, 800 * 1500 / 10000 = 120. With height 801 the result is also
			// 120.
			float max = getDisplayHeight(act) * act.getResources().getInteger(R.integer.ScaleDiffTree) / multi;

			Matrix matrix = new Matrix();
			// The same factor is used on both axes, so the aspect ratio is kept and the new width
			// equals max. A 200x300 source with max 120 gives a factor of 0.6 and a 120x180
			// result.
			matrix.postScale( max / getPlayGridTree(act).getWidth() , max / getPlayGridTree(act).getWidth() );
			temp = Bitmap.createBitmap(getPlayGridTree(act), 0, 0, getPlayGridTree(act).getWidth(), getPlayGridTree(act).getHeight(), matrix, true);

			diffTree = new SoftReference<Bitmap>(temp);

		}

		return diffTree.get();

	}

	public static Bitmap getLowTree(Activity act){

		Log.d(TAG,"getLowTree");

		if(lowTree == null || lowTree.get() == null){

			Bitmap temp;

			float max = getDisplayHeight(act) * act.getResources().getInteger(R.integer.ScaleLowTree) / multi;

			Matrix matrix = new Matrix();
			matrix.postScale( max / getPlayGridTree(act).getWidth() , max / getPlayGridTree(act).getWidth() );
			temp = Bitmap.createBitmap(getPlayGridTree(act), 0, 0, getPlayGridTree(act).getWidth(), getPlayGridTree(act).getHeight(), matrix, true);

			lowTree = new SoftReference<Bitmap>(temp);

		}

		return lowTree.get();

	}

	public static Bitmap getLeafWin(Activity act){

		Log.d(TAG,"getLeafWin");

		if(leafWin == null || leafWin.get() == null){

			Bitmap temp;
			// The decoded source is used only for scaling. Only the scaled copy is cached.
			Bitmap leafTemp = BitmapFactory.decodeResource(act.getResources(), R.drawable.win_level);
			float max = getDisplayHeight(act) * act.getResources().getInteger(R.integer.ScaleLeafWin) / multi;

			Matrix matrix = new Matrix();
			matrix.postScale( max / leafTemp.getWidth() , max / leafTemp.getWidth() );
			temp = Bitmap.createBitmap(leafTemp, 0, 0, leafTemp.getWidth(), leafTemp.getHeight(), matrix, true);

			leafWin = new SoftReference<Bitmap>(temp);


		}
		return leafWin.get();

	}

	public static Bitmap getStarDiff(Activity act){

		Log.d(TAG,"getStarDiff");

		if(starDiff == null || starDiff.get() == null){

			Bitmap temp;
			Bitmap starTemp = BitmapFactory.decodeResource(act.getResources(), R.drawable.star);
			float max = getDisplayHeight(act) * act.getResources().getInteger(R.integer.ScaleStarDiff) / multi;
			Matrix matrix = new Matrix();
			matrix.postScale( max / starTemp.getWidth() , max / starTemp.getWidth() );
			temp = Bitmap.createBitmap(starTemp, 0, 0, starTemp.getWidth(), starTemp.getHeight(), matrix, true);

			starDiff = new SoftReference<Bitmap>(temp);

		}
		return starDiff.get();

	}

	public static Bitmap getBonusPack(Activity act){

		Log.d(TAG,"getBonus");

		if(bonusPack == null || bonusPack.get() == null){

			Bitmap temp;
			Bitmap packTemp = BitmapFactory.decodeResource(act.getResources(), R.drawable.bonus_level);
			float  max = getDisplayHeight(act) * act.getResources().getInteger(R.integer.ScaleBonusPack) / multi;
			Matrix matrix = new Matrix();
			matrix.postScale( max / packTemp.getWidth() , max / packTemp.getWidth() );
			temp = Bitmap.createBitmap(packTemp, 0, 0, packTemp.getWidth(), packTemp.getHeight(), matrix, true);

			bonusPack = new SoftReference<Bitmap>(temp);

		}
		return bonusPack.get();

	}

	public static Bitmap getStopWatch(Activity act){

		Log.d(TAG,"getWatch");

		if(stopWatch == null || stopWatch.get() == null){

			Bitmap temp;
			Bitmap timeTemp = BitmapFactory.decodeResource(act.getResources(), R.drawable.time_level);
			float max = getDisplayHeight(act) * act.getResources().getInteger(R.integer.ScaleStopWatch) / multi;
			Matrix matrix = new Matrix();
			matrix.postScale( max / timeTemp.getWidth() , max / timeTemp.getWidth() );
			temp = Bitmap.createBitmap(timeTemp, 0, 0, timeTemp.getWidth(), timeTemp.getHeight(), matrix, true);

			stopWatch = new SoftReference<Bitmap>(temp);

		}
		return stopWatch.get();

	}

	public static Bitmap getLock(Activity act){

		Log.d(TAG,"getLock");

		if(lock == null || lock.get() == null){

			Bitmap temp;
			Bitmap lockTemp = BitmapFactory.decodeResource(act.getResources(), R.drawable.locked_level);
			float max = getDisplayHeight(act) * act.getResources().getInteger(R.integer.ScaleLock) / multi;
			Matrix matrix = new Matrix();
			matrix.postScale( max / lockTemp.getWidth() , max / lockTemp.getWidth() );
			temp = Bitmap.createBitmap(lockTemp, 0, 0, lockTemp.getWidth(), lockTemp.getHeight(), matrix, true);

			lock = new SoftReference<Bitmap>(temp);

		}
		return lock.get();

	}


	public static Bitmap getInsane(Activity act){

		Log.d(TAG,"getInsane");

		if(insane == null || insane.get() == null){

			Bitmap temp;
			Bitmap insaneTemp = BitmapFactory.decodeResource(act.getResources(), R.drawable.skull);
			float max = getDisplayHeight(act) * act.getResources().getInteger(R.integer.ScaleInsane) / multi;
			Matrix matrix = new Matrix();
			matrix.postScale( max / insaneTemp.getWidth() , max / insaneTemp.getWidth() );
			temp = Bitmap.createBitmap(insaneTemp, 0, 0, insaneTemp.getWidth(), insaneTemp.getHeight(), matrix, true);

			insane = new SoftReference<Bitmap>(temp);

		}
		return insane.get();

	}


	public static Bitmap getPlayGridTree(Context cont_a){

		Log.d(TAG,"getPlayGridTree");

		// The unscaled source is shared by the tree icons and the scaled grid bitmaps. It is
		// decoded again if the collector clears it.
		if(playGridTree == null || playGridTree.get() == null){
			Bitmap temp;
			temp = BitmapFactory.decodeResource(cont_a.getResources(), R.drawable.full);
			playGridTree = new SoftReference<Bitmap>(temp);
		}

		return playGridTree.get();

	}

	public static Bitmap getPlayGridTreeSupp(Context cont_a){

		Log.d(TAG,"getPlayGridTreeSupp");

		if(playGridTreeSupp == null || playGridTreeSupp.get() == null){

			Bitmap temp;


			temp = BitmapFactory.decodeResource(cont_a.getResources(), R.drawable.sfull);

			playGridTreeSupp = new SoftReference<Bitmap>(temp);

			

		}

		return playGridTreeSupp.get();

	}

	public static Bitmap getPlayGridGrass(Context cont_a){

		Log.d(TAG,"getPlayGridGrass");

		if(playGridGrass == null || playGridGrass.get() == null){

			Bitmap temp;

			temp = BitmapFactory.decodeResource(cont_a.getResources(), R.drawable.empty);

			playGridGrass = new SoftReference<Bitmap>(temp);

		}

		return playGridGrass.get();

	}

	public static Bitmap getPlayGridGrassSupp(Context cont_a){

		Log.d(TAG,"getPlayGridGrassSupp");

		if(playGridGrassSupp == null || playGridGrassSupp.get() == null ){

			Bitmap temp;

			temp = BitmapFactory.decodeResource(cont_a.getResources(), R.drawable.sempty);

			playGridGrassSupp = new SoftReference<Bitmap>(temp);

		}

		return playGridGrassSupp.get();

	}

	/**
	 * size is the cache key and length is the pixel side of the square result. The bitmap is
	 * rebuilt only when size differs from the last size used or the soft reference was cleared. A
	 * call with the same size but a different length gets the old bitmap.
	 */
	public static Bitmap getScaledPlayGridTree(Context cont_a, int size, int length){

		Log.d(TAG,"getScaledPlayGridTree");

		if(scaledplayGridTree == null || scaledplayGridTree.get() == null){

			Bitmap temp;
			tree=size;

			temp = Bitmap.createScaledBitmap(getPlayGridTree(cont_a), length, length, true);

			scaledplayGridTree = new SoftReference<Bitmap>(temp);

		} else {

			// Storing size before scaling makes the next call with this size reuse the bitmap.
			if(tree != size){   //this change if the size of the image change

				Bitmap temp;
				tree=size;

				temp = Bitmap.createScaledBitmap(getPlayGridTree(cont_a), length, length, true);

				scaledplayGridTree = new SoftReference<Bitmap>(temp);
			}
		}

		return scaledplayGridTree.get();

	}

	/**
	 * size is the cache key and length is the pixel side. A new length with an unchanged size
	 * returns the cached bitmap.
	 */
	public static Bitmap getScaledPlayGridTreeSupp(Context cont_a, int size, int length){

		Log.d(TAG,"getScaledPlayGridTreeSupp");

		if(scaledplayGridTreeSupp == null || scaledplayGridTreeSupp.get() == null){

			Bitmap temp;
			treeSupp=size;

			temp = Bitmap.createScaledBitmap(getPlayGridTreeSupp(cont_a), length, length, true);

			scaledplayGridTreeSupp = new SoftReference<Bitmap>(temp);

		} else{

			if(treeSupp != size){
				Bitmap temp;
				treeSupp=size;

				temp = Bitmap.createScaledBitmap(getPlayGridTreeSupp(cont_a), length, length, true);

				scaledplayGridTreeSupp = new SoftReference<Bitmap>(temp);
			}
		}

		return scaledplayGridTreeSupp.get();

	}

	/**
	 * size is the cache key and length is the pixel side. A new length with an unchanged size
	 * returns the cached bitmap.
	 */
	public static Bitmap getScaledPlayGridGrass(Context cont_a, int size, int length){

		Log.d(TAG,"getScaledPlayGridGrass");

		if(scaledplayGridGrass == null || scaledplayGridGrass.get() == null){

			Bitmap temp;
			grass=size;

			temp = Bitmap.createScaledBitmap(getPlayGridGrass(cont_a), length, length, true);

			scaledplayGridGrass = new SoftReference<Bitmap>(temp);

		} else{

			if(grass != size){
				Bitmap temp;
				grass=size;

				temp = Bitmap.createScaledBitmap(getPlayGridGrass(cont_a), length, length, true);

				scaledplayGridGrass = new SoftReference<Bitmap>(temp);
			}
		}

		return scaledplayGridGrass.get();

	}

	/**
	 * size is the cache key and length is the pixel side. A new length with an unchanged size
	 * returns the cached bitmap.
	 */
	public static Bitmap getScaledPlayGridGrassSupp(Context cont_a, int size, int length){

		Log.d(TAG,"getScaledPlayGridGrassSupp");

		if(scaledplayGridGrassSupp == null || scaledplayGridGrassSupp.get() == null){

			Bitmap temp;
			grassSupp=size;

			temp = Bitmap.createScaledBitmap(getPlayGridGrassSupp(cont_a), length, length, true);

			scaledplayGridGrassSupp = new SoftReference<Bitmap>(temp);

		} else{

			if(grassSupp != size){
				Bitmap temp;
				grassSupp=size;

				temp = Bitmap.createScaledBitmap(getPlayGridGrassSupp(cont_a), length, length, true);

				scaledplayGridGrassSupp = new SoftReference<Bitmap>(temp);
			}
		}

		return scaledplayGridGrassSupp.get();

	}
	
	public static Level getLevel(Context cont_a, int level, int dim, boolean bonus){

        Log.d(TAG,"getLevel");

        try{

            //levelArray organization:
            //levelArray is an array list indexed by dimension
            //the list is initialized when the first level get called
            //each list contains an hashmap of soft reference. I use the soft reference to avoid
            //running out of memories. The hash map is used to contain both normal and
            //bonus levels with same number (just add 'b' before the bonus level number and 'n' before
            //normal level number). When a level will be requested, it will be retrieved by hash map
            //index (if present).

            if(levelArray==null){
                //initialize the level array
                int maxSize = cont_a.getResources().getInteger(R.integer.maxActualLevelSize);
                int minSize = cont_a.getResources().getInteger(R.integer.minLevelSize);
                levelArray = new ArrayList<HashMap<String, SoftReference<Level>>>(maxSize - minSize + 1);

                for(int count=0; count < maxSize - minSize + 1; count++){
                    HashMap<String, SoftReference<Level>> temp = new HashMap<String, SoftReference<Level>>();
                    levelArray.add(count, temp);
                }
            }

            SoftReference<Level> temp_level = null;

            //now we get the level

            if(bonus){
                //first retrieve it from the array, indexed by the dimension
                temp_level = levelArray.get(dim - 4).get("b" + level);

                if(temp_level==null || temp_level.get()==null){
                    //level not in memory so build up a new one
                    temp_level = new SoftReference<Level>(new AssetsLevel(cont_a, 100*dim+level, true)); //get the string for a bonus level
                    //save to array
                    levelArray.get(dim - 4).put("b" +level, temp_level);
                }

            }
            else{
                //first retrieve it from the array, indexed by the dimension
                temp_level = levelArray.get(dim - 4).get("n" + level);

                if(temp_level==null || temp_level.get()==null){
                    //level not in memory so build up a new one
                    temp_level = new SoftReference<Level>(new AssetsLevel(cont_a, 100*dim+level, false)); //get the string for a normal level
                    //save to array
                    levelArray.get(dim - 4).put("n" + level, temp_level);
                }

            }

            // Null comes back when an exception was caught, including a failure while building the
            // AssetsLevel.
            return temp_level.get();

        } 
        catch(Exception e){
            e.printStackTrace();
        }

        return null;

    }
	
	/**
     * This method updates the number of level available. It should be called at the game start.
     * It is called also by getLevelsNumber() if it is called
     * before levelNumbers is inited
     */
    public static void readLevelsNumber(Context cont_a){

        Log.d(TAG,"readLevelsNumber");
        
        //if levels are not inited before, do it
        if(levelNumbers==null){

            // The list holds counts for normal and bonus levels together. Normal counts sit at
            // size - minSize and bonus counts at size + minSize. With minSize 4 and
            // maxActualLevelSize 11 there are 16 slots: normal sizes 4..11 use 0..7 and bonus
            // sizes 4..11 use 8..15. levelNumbers is assigned before the assets are listed, so
            // after an IOException it stays non-null, and later calls do not read the assets
            // again.
            levelNumbers = new ArrayList<Integer>( ( cont_a.getResources().getInteger(R.integer.maxActualLevelSize) - cont_a.getResources().getInteger(R.integer.minLevelSize) + 1) * 2);
            try{

                int maxSize = cont_a.getResources().getInteger(R.integer.maxActualLevelSize);
                int minSize = cont_a.getResources().getInteger(R.integer.minLevelSize);

                String[] bonusLevelNames = cont_a.getAssets().list(cont_a.getString(R.string.levelBonus));
                String[] levelNames = cont_a.getAssets().list(cont_a.getString(R.string.levelNormal));

                int temp_size,  count;

                for(count = 0; count < (maxSize - minSize + 1) * 2; count++){
                    levelNumbers.add(count, Integer.valueOf(0)); //init the ArrayList
                }

                //first count normal
                for(count=0; count < levelNames.length; count++){
                    //calculate the grid size (file name without extension, divided by 100)
                    temp_size = Integer.parseInt(levelNames[count].substring(0, levelNames[count].length()-4))/100;

                    int value = levelNumbers.get(temp_size - minSize).intValue();
                    levelNumbers.set(temp_size -  minSize, value + 1);
                    Log.d(TAG,"NORMAL dim :" + temp_size + "value:" + (value+1));
                }

                for(count=0; count < bonusLevelNames.length; count++){
                    // Bonus names carry one leading character before the number, so substring
                    // starts at 1. For example, "b612" plus extension gives size 6, which lands in
                    // slot 6 + 4 = 10 when minSize is 4.
                    temp_size = Integer.parseInt(bonusLevelNames[count].substring(1, bonusLevelNames[count].length()-4))/100 ;//the bonus naming method is different

                    int value = levelNumbers.get(temp_size + minSize).intValue();
                    levelNumbers.set(temp_size + minSize, value + 1); //override with a proper value
                   Log.d(TAG,"BONUS dim :" + temp_size + "value:" + (value+1));
                }

            } catch(IOException ioe){
                ioe.printStackTrace();
            }

        }

    }

	public static int getLevelsNumber(Context cont_a, int dim, boolean bonus){

        Log.d(TAG,"getLevelsNumber");

        if(levelNumbers==null){
            //levels not inited
            readLevelsNumber(cont_a);
        }

        if(!bonus){
            // The index must follow the same layout as readLevelsNumber: size - minSize for normal
            // levels and size + minSize for bonus levels.
            return levelNumbers.get(dim - cont_a.getResources().getInteger(R.integer.minLevelSize)).intValue();
        } 

        return levelNumbers.get(dim + cont_a.getResources().getInteger(R.integer.minLevelSize)).intValue();

    }
	
	//newDia* functions return a field of the string representing which text and button must be shown
	//when showing some kind of popup; they are alse used as a bridge to pass extra id to the activity
	//for some notification management.
	//if you try to get an uninited field, you activate  a lazy init, leaving a mines field
	public static String getNewDiaTit(){
	    // A null set through setNewDiaTit is turned into "" here, so callers never get null.
	    if(newDiaTit == null)
	        newDiaTit = "";
	    return newDiaTit;
	}
	
	public static void setNewDiaTit(String new_text){
        newDiaTit = new_text;
    }
	
	public static String getNewDiaCont(){
        if(newDiaCont == null)
            newDiaCont = "";
        return newDiaCont;
    }
	
	public static void setNewDiaCont(String new_text){
        newDiaCont = new_text;
    }
	
	public static int getNewDiaId(){
        return newDiaId;
    }
	
	public static void setNewDiaId(int id){
        newDiaId = id;
    }
	
	/**
	 * A null set through the setter is turned into "" here, so callers never get null.
	 */
	public static String getNewDiaBut1(){
        if(newDiaBut1 == null)
            newDiaBut1 = "";
        return newDiaBut1;
    }
	
	public static void setNewDiaBut1(String new_text){
        newDiaBut1 = new_text;
    }
	
	public static String getNewDiaBut2(){
        if(newDiaBut2 == null)
            newDiaBut2 = "";
        return newDiaBut2;
    }

    public static void setNewDiaBut2(String new_text){
        newDiaBut2 = new_text;
    }

    public static String getNewDiaBut3(){
        if(newDiaBut3 == null)
            newDiaBut3 = "";
        return newDiaBut3;
    }

    public static void setNewDiaBut3(String new_text){
        newDiaBut3 = new_text;
    }
    
  //newDia*u functions return a field of the string representing the action perform after some click
    //if these fields are not inited, a lazy init is performed, leaving a mines field
    public static String getNewDiaBut1u(){
        // A null set through the setter is turned into "" here, so callers never get null.
        if(newDiaBut1u == null)
            newDiaBut1u = "";
        return newDiaBut1u;
    }
    
    public static void setNewDiaBut1u(String new_text){
        newDiaBut1u = new_text;
    }
    
    public static String getNewDiaBut2u(){
        if(newDiaBut2u == null)
            newDiaBut2u = "";
        return newDiaBut2u;
    }
    
    public static void setNewDiaBut2u(String new_text){
        newDiaBut2u = new_text;
    }
    
    public static String getNewDiaBut3u(){
        if(newDiaBut3u == null)
            newDiaBut3u = "";
        return newDiaBut3u;
    }
    
    public static void setNewDiaBut3u(String new_text){
        newDiaBut3u = new_text;
    }
    
    /**
     * Returns an int array where every index represent the number of imported level for
     * a certain size. Sizes are calculated starting from min size value, so the [0] represent
     * min size levels. Does not load again levels (it checks if they were loaded with
     * a call to getImportedLevels).
     * NB: the int array is cached in a field. When imported levels change (for example
     * after a delete operation) resetImported must be called to recalculate numbers.
     * 
     * @param cont_a
     *          the Context.
     * @return
     *          the int array representing the level number, where the standard 0 index is the min size
     *          (at the moment 4).
     */
    public static int[] getImportedNumbers(Context cont_a){
        
        // Levels are counted while every count is 0, so also when getImportedLevels loaded them
        // first. resetImported zeros the counts and the list together, so a reload does not add
        // to the old totals.
        if(importedLev==null || Arrays.equals(importedNum, new int[importedNum.length])){
            //first load levels
            getImportedLevels(cont_a);
            // When loading fails, the current array is returned. After resetImported it holds all
            // zeros.
            if(importedLev==null) //could be null because levels cannot be loaded
                return importedNum;
            
            for(int i=0; i< importedLev.size(); i++){
                if(importedLev.get(i)==null){
                    //just log the error and forget about it
                    Log.d(TAG, "countImportedLevelsNumber - level i= " + i + " is null");
                    continue;
                }
                // Sizes outside 4..11 fall through to default and are not counted.
                switch(importedLev.get(i).getLevelSize()){
                
                case(4):
                    importedNum[0]++;
                    Log.d(TAG, "countImportedLevelsNumber - size 4= " + importedNum[0]);
                    break;
                case(5):
                    importedNum[1]++;
                    Log.d(TAG, "countImportedLevelsNumber - size 5= " + importedNum[1]);
                    break;
                case(6):
                    importedNum[2]++;
                    Log.d(TAG, "countImportedLevelsNumber - size 6= " + importedNum[2]);
                    break;
                case(7):
                    importedNum[3]++;
                    Log.d(TAG, "countImportedLevelsNumber - size 7= " + importedNum[3]);
                    break;
                case(8):
                    importedNum[4]++;
                    Log.d(TAG, "countImportedLevelsNumber - size 8= " + importedNum[4]);
                    break;
                case(9):
                    importedNum[5]++;
                    Log.d(TAG, "countImportedLevelsNumber - size 9= " + importedNum[5]);
                    break;
                case(10):
                    importedNum[6]++;
                    Log.d(TAG, "countImportedLevelsNumber - size 10= " + importedNum[6]);
                    break;
                case(11):
                    importedNum[7]++;
                    Log.d(TAG, "countImportedLevelsNumber - size 11= " + importedNum[7]);
                    break;
                default:
                    break;
                }
                
            }

        }
        
        // The cached array itself is returned, so a later resetImported also changes what callers
        // hold.
        return importedNum;
    }
    
    
	/**
	 * If necessary, creates and initialize the ArrayList containing
	 * all the levels imported from SD card. The ArrayList is then
	 * cached in this class and is returned directly if methods
	 * were called again.
	 * 
	 * @return
	 *          an arraylist with the level imported from SD card or null
	 *          if errors occurred.
	 */
	public static ArrayList<Level> getImportedLevels(Context cont_a){
	    

        if(importedLev==null){
            
            // A read-only mount is accepted because levels are only read here.
            if(!(Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED_READ_ONLY)))
            {
                Log.d(TAG, "getImportedLevels - pl_import - no external memory found");
                // Nothing is cached on failure, so the next call checks the storage again.
                return null;
            } else {
                File root_folder;
                
                root_folder = Environment.getExternalStorageDirectory();
                
                if(root_folder != null){
                    
                    Log.d(TAG, "getImportedLevels - pl_import - external memory root: " + root_folder.getAbsolutePath());
                    File level_folder = new File(root_folder.getAbsolutePath() + cont_a.getString(R.string.customLevelPath));

                    if(level_folder.exists() && level_folder.isDirectory()){
                        
                        Log.d(TAG, "getImportedLevels - pl_import - level directory found");
                        //ok, the level directory is in the place
                        File[] levels_list = level_folder.listFiles();
                        
                        if(levels_list!=null){
                            Log.d(TAG, "getImportedLevels - pl_import - creating level list");
                            //now create ArrayList to copy in cache
                            ArrayList<Level> arr_temp_lev = new ArrayList<Level>(levels_list.length);
                            
                            for(int i = 0; i<levels_list.length; i++){
                                try{
                                    // A file that throws LevelNotLoadedException is left out, so
                                    // the list can be shorter than the directory listing. An empty
                                    // directory caches an empty list, not null.
                                    Level temp_lev = new ImportedLevel(cont_a, levels_list[i]);
                                    arr_temp_lev.add(temp_lev);
                                }catch(Level.LevelNotLoadedException lnle){
                                    Log.d(TAG, "failed to load one imported level");
                                }
                            } 
                            
                            //cache them
                            importedLev = arr_temp_lev;
                            return importedLev;
                        }else{
                            Log.d(TAG, "getImportedLevels - pl_import - no levels found");
                        }
                    }else{
                        Log.d(TAG, "getImportedLevels - pl_import - level directory not found");
                    }
                    
                }else{
                    Log.d(TAG, "getImportedLevels - pl_import - shit happens");
                }
                
            }
            
            
        } else{
            return importedLev;
        }
        
        // Reached when the directory is missing or cannot be listed. importedLev stays null, so
        // the next call tries again.
        return null;
        
	}
	
	/**
	 * Reset the imported levels field so its lazy init can load
	 * levels again maybe after some user action (e.g., delete level
	 * or import new levels).
	 */
	public static void resetImported(){

        // Both the list and the counts must be cleared together, or getImportedNumbers would add
        // new counts onto the old ones.
        importedLev = null;
        for(int temp=0; temp < importedNum.length; temp++){
            importedNum[temp] = 0;
        }
    }
	
	/**
	 * This method simply clear every possible
	 * recorded time.
	 */
	public static void clearCacheTimes(){
	    
	    Level temp_lev;
	    
	    // Only level objects still reachable through their soft references are reset. A cleared
	    // entry is built again the next time getLevel is called.
	    if(levelArray!=null){
	        for(HashMap<String, SoftReference<Level>> hash : levelArray){
	            //every hash may contain any level, bonus or not
	            for(SoftReference<Level> sref : hash.values()){
	               
	                temp_lev = sref.get();
	                if(temp_lev!=null){
	                    temp_lev.completionTime = 0;
	                }
	            }
	        }
	    }
	    
	    // Entries in importedLev are strong references, so every loaded imported level is reset.
	    if(importedLev!=null){
	        for(Level short_level : importedLev){
	            if(short_level!=null){
	                short_level.completionTime = 0;
	            }
	        }
	    }
	}

}
