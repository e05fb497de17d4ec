/*
 * Represents a level loaded from a file, whose best time and win flag are kept in their own
 * preference files keyed by the level's string id rather than by a number. The file constructor
 * reads both values; setVictory and setCompletionTime write them back. writeToParcel writes a
 * leading marker, then the id, name, counts, time and field rows, and CREATOR rebuilds the object
 * through Level's Parcel constructor.
 */
package com.braroro.alberi.utility;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.braroro.alberiplus.R;

import java.io.File;

public class ImportedLevel extends Level implements Parcelable
{
	//need it to call member function like getString
	  private Context context;
	  
	  private static final String TAG = "IMPORTED_LEVEL";
	  
	  public static final Parcelable.Creator<ImportedLevel> CREATOR = new Parcelable.Creator<ImportedLevel>() 
	  {
          @Override
          public ImportedLevel createFromParcel(Parcel p)
          {
                  return new ImportedLevel(p);
          }

          @Override
          public ImportedLevel[] newArray(int size)
          {
                  return new ImportedLevel[size];
          }
          
      };
	
	
	public ImportedLevel(Context context, File file) throws LevelNotLoadedException
	{
		super(context, file);
		
		this.context = context.getApplicationContext();
		
		// A level never finished reads as time 0 and not won.
		completionTime = this.context.getSharedPreferences(this.context.getString(R.string.impRecords), Context.MODE_PRIVATE).getInt(id, 0);
		int appWon = this.context.getSharedPreferences(this.context.getString(R.string.impVictory), Context.MODE_PRIVATE).getInt(id, 0);
		if(appWon > 0)
		{
			win = true;
		}
		
		Log.d(TAG, "Builded level " + file.getName());
	}
	
	/**
	 * Used by CREATOR for Intent's extraction
	 * @param p Parcel used to read level's data
	 */
	private ImportedLevel(Parcel p)
	{
		// Context stays null on this path; the save methods use the context passed to them.
		super(p);
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}

	@Override
	public void setVictory(Context c)
	{
		// Only the first win is written; later calls do nothing while win is true.
		if(!win)
		{
			c.getSharedPreferences(c.getString(R.string.impVictory), Context.MODE_PRIVATE).edit().putInt(id, 1).commit();
			win = true;
		}
	}

	@Override
	public void setCompletionTime(int time, Context c)
	{
		// The given time is saved without comparing it to the stored one, so the caller decides
		// whether it is a record.
		c.getSharedPreferences(c.getString(R.string.impRecords), Context.MODE_PRIVATE).edit().putInt(id, time).commit();
		completionTime = time;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The leading int is the value describeContents returns, the marker Level reads first.
		out.writeInt(describeContents());
		out.writeString(id);
		out.writeString(name);
		out.writeInt(levelSize);
		out.writeInt(treeNumber);
		out.writeInt(diffNumber);
		out.writeInt(completionTime);
		// One char array is written per row, so field needs at least levelSize rows.
		for(int i = 0; i < levelSize; i++)
		{
			out.writeCharArray(field[i]);
		}
	}

	@Override
	public int describeContents()
	{
		// The leading int is IMPORT_PARCELABLE_DESCRIBE_CONTENT here but
		// ASSETS_PARCELABLE_DESCRIBE_CONTENT in AssetsLevel, so the two parcel layouts start with
		// different values.
		return IMPORT_PARCELABLE_DESCRIBE_CONTENT;
	}
}
