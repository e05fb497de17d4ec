package com.braroro.alberi.utility;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.braroro.alberiplus.R;

/**
 * Progress is kept under "level" or "levelB" plus getCompleteNumber() in the records and victory
 * preferences. A stored 0 means no record or no win.
 */
public class AssetsLevel extends Level implements Parcelable
{
	  
	  //need it to call member function like getString
	  private Context context;
	  
	  /**
	   * These flags are not written to the Parcel, so a rebuilt instance starts with both false.
	   */
	  private Boolean clearNoGuesses = false;
	  private Boolean clearOnlyGuesses = false;
	  
	  private static final String TAG = "ASSETS_LEVEL";
	  
	  public static final Parcelable.Creator<AssetsLevel> CREATOR = new Parcelable.Creator<AssetsLevel>() 
	  {
          @Override
          public AssetsLevel createFromParcel(Parcel p)
          {
                  return new AssetsLevel(p);
          }

          @Override
          public AssetsLevel[] newArray(int size)
          {
                  return new AssetsLevel[size];
          }
          
      };
	  
	
	public AssetsLevel(Context context, int levelNumber, boolean isBonus) throws LevelNotLoadedException
	{
		super(context, levelNumber, isBonus);
		
		Log.d(TAG, "Builded level " + levelNumber + " Bonus : " + isBonus);
		
		// Only this constructor sets context; an instance rebuilt from a Parcel has it null, so
		// setCompletionTime and setVictory save through the context they are given.
		this.context = context.getApplicationContext();
		
		if(bonus)
		{			
   			completionTime = context.getSharedPreferences(context.getString(R.string.records), Context.MODE_PRIVATE).getInt("levelB" + getCompleteNumber(), 0);
   			int appWon = context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).getInt("levelB" + getCompleteNumber(), 0);
			if(appWon > 0)
			{
				win = true;
			}
		}
		
		else
		{
   			completionTime = context.getSharedPreferences(context.getString(R.string.records), Context.MODE_PRIVATE).getInt("level" + getCompleteNumber(), 0);
   			int appWon = context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).getInt("level" + getCompleteNumber(), 0);
			if(appWon > 0)
			{
				win = true;
			}
		}		
	}
	
	/**
	 * Used by CREATOR for Intent's extraction
	 * @param p Parcel used to read level's data
	 */
	public AssetsLevel(Parcel p)
	{
		super(p);				
	}
		
	@Override
	public void setCompletionTime(int completionTime, Context c)
	{
		//recupero i records salvati come shared preference "records" e salvo quello uscito fuori come migliore
		//del livello corrente
		if(bonus)
		{
			c.getSharedPreferences(c.getString(R.string.records), Context.MODE_PRIVATE).edit().putInt("levelB" + getCompleteNumber(), completionTime).commit();
		}
		else
		{
			c.getSharedPreferences(c.getString(R.string.records), Context.MODE_PRIVATE).edit().putInt("level" + getCompleteNumber(), completionTime).commit();
    	}
		this.completionTime = completionTime;
	}
		
	/**
	 * This function set the victory for leves of assets.
	 * 
	 * Is needed that every time it is called check if the user
	 * already won current level.
	 * DON'T BRING AWAY THIS CHECK!
	 * 
	 * @param c The context that saves the preferences
	 */
	@Override
	public void setVictory(Context c)
	{	
		// The win flag keeps the per-size "total" counter from being incremented twice for the
		// same level; totalCompletedLevel sums those counters.
		if(!win)
		{				
				//recupero i vincitori salvati come shared preference "victory" e salvo quello uscito fuori
				//sommandoci il completamento del livello corrente
				int tot = c.getSharedPreferences(c.getString(R.string.victory), Context.MODE_PRIVATE).getInt("total"+levelSize, 0);
				tot++;
				c.getSharedPreferences(c.getString(R.string.victory), Context.MODE_PRIVATE).edit().putInt("total"+levelSize, tot).commit();
				
				if(bonus)
				{
					c.getSharedPreferences(c.getString(R.string.victory), Context.MODE_PRIVATE).edit().putInt("levelB" + getCompleteNumber(), 1).commit();
				}else
				{
					c.getSharedPreferences(c.getString(R.string.victory), Context.MODE_PRIVATE).edit().putInt("level" + getCompleteNumber(), 1).commit();
				}
			
			win = true;
		}
		
	}
		
	public void setClearNoGuesses(boolean clear)
	{
		this.clearNoGuesses = clear;
	}
	
	public boolean isClearNoGuesses()
	{
		return clearNoGuesses;
	}
	
	public void setClearOnlyGuessies(boolean clear)
	{
		this.clearOnlyGuesses = clear;
	}
	
	public boolean isClearOnlyGuessies()
	{
		return clearOnlyGuesses;
	}
	
	public int getLevelNumber()
	{
		return levelNumber;
	}
	
	/**
	 * @return Return the level number + 100 * level size.
	 */
	public int getCompleteNumber()
	{
		// Example: size 6, level 12 gives 612. A level number of 100 or more would collide with
		// another size, since size 5, level 112 is also 612.
		return levelSize * 100 + levelNumber; //manteniamo numeri di coppie fino a 99
	}
	
	public boolean isLocked()
	{
		return locked;
	}
	
	public boolean isBonus()
	{
		return bonus;
	}
	
	public boolean isNew()
	{
		return newLevel;
	}
	
	/**
	 * Only sizes from minLevelSize to maxActualLevelSize inclusive are counted.
	 */
	public static int totalCompletedLevel(Context context)
	{
		int tot = 0;
		
		for(int i = context.getResources().getInteger(R.integer.minLevelSize); i <= context.getResources().getInteger(R.integer.maxActualLevelSize); i++)
		{
			tot = tot + context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).getInt("total"+i, 0);
		}
		return tot;
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are held. The parcel starts with ASSETS_PARCELABLE_DESCRIBE_CONTENT
		// instead, which Level's Parcel constructor reads before levelNumber.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(ASSETS_PARCELABLE_DESCRIBE_CONTENT);
		out.writeInt(levelNumber);
		out.writeInt(levelSize);
		out.writeInt(treeNumber);
		out.writeInt(diffNumber);
		out.writeInt(completionTime);
		// Writes exactly levelSize rows, so field must hold at least that many.
		for(int i = 0; i < levelSize; i++)
		{
			out.writeCharArray(field[i]);
		}
		out.writeByte((byte) (locked ? 1 : 0));
		out.writeByte((byte) (bonus ? 1 : 0));
		out.writeByte((byte) (newLevel ? 1 : 0));
	}
}
