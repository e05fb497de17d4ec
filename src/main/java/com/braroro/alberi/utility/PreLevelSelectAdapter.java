/*
 * Feeds a ListView with one row per board size, each built from the Level at that position. A row
 * is a horizontal LinearLayout holding a ListGrid preview of the level's field (left out when the
 * "lowProfile" setting is above 0) and an inflated layout showing the size as "NxN" plus counters.
 * Normal rows show wins read from the victory preferences against the level count for that size;
 * imported rows show the count from sizeCount instead. New rows are built in full, and recycled
 * rows reach their views through a ViewHolder kept as the row's tag, updating only text and grid.
 */
package com.braroro.alberi.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroro.alberi.view.ListGrid;
import com.braroro.alberiplus.R;

/**
 * @descr  A custom adapter loading the ListView filled with
 * the option for each board size  
 */
public class PreLevelSelectAdapter extends BaseAdapter{
	
//  CONSTANTS ------------------------------------------------------
	
	// LOGGING
	private static final String TAG		= "PRE_LEVEL_SELECT_ADAPTER";
	
//  VARIABLES ------------------------------------------------------
	
	private Context context;
	/**
	 * getView reads data[position] for every row up to getCount, which is size, so the array needs
	 * at least size entries.
	 */
	private Level[] data;
	/**
	 * size is the row count; dim is the mini-grid's side in pixels.
	 */
	private int size, dim;
	/**
	 * Picks which counters a row shows; sizeCount is read only when this is true.
	 */
	private boolean imported;
	/**
	 * Indexed by board size minus 4, so a 4x4 count sits at index 0.
	 */
	private int[] sizeCount;
	
//  CONSTRUCTOR ----------------------------------------------------
	
	public PreLevelSelectAdapter(Activity activity, int size, Level[] data){
		this.size = size;
		this.data = data;
		imported = false;
		sizeCount = null;
		// The application context is used for inflation, preferences, assets and resources.
		context = activity.getApplicationContext();

		// The mini-grid takes 62% of the display width
		dim = CommonDataHolder.getDisplayWidth(activity) * 62/100;
	}
	
	/**
	 * Constructor for imported levels, whose per-size counts come from importedCount.
	 */
	public PreLevelSelectAdapter(Activity activity, int size, Level[] data, int[] importedCount){
		this.size = size;
		this.data = data;
		imported = true;
		sizeCount = importedCount;
		context = activity.getApplicationContext();

		// The mini-grid takes 62% of the display width
		dim = CommonDataHolder.getDisplayWidth(activity) * 62/100;
	}
	
//  METHOD ---------------------------------------------------------

	/**
	 * @descr Method used to populate each row in the ListView
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return The row view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=null;
		ViewHolder vwh=null;
		// Field and size come from the row's own level, so rows may differ in size.
		char[][] field = data[position].getField();
		int fsize = data[position].getLevelSize();

		// A full row is built only when the ListView has no view to recycle.
		if(convertView==null){
			vwh=new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = new LinearLayout(context);
			
			((LinearLayout) v).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout) v).setBackgroundResource(R.drawable.linearselector);
			
			// Font for TextViews
			Typeface tf_butt = Typeface.createFromAsset(context.getAssets(),
					context.getResources().getString(R.string.FontPathContent));

			// Take the info whether to grant a low_profile UI and load the right layout
			View prLevel;
			// In low profile no ListGrid is made, so vwh.lg stays null; the reuse branch checks
			// the same setting before touching it.
			if(context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).
					getInt("lowProfile", 0) > 0){
				prLevel = inflater.inflate(R.layout.prelevelselect_low, null);
				
			}else{
				// The grid also takes the "borders" setting, default 0.
				ListGrid listG= new ListGrid(context, fsize, field, 
						context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).
							getInt("borders", 0));
				listG.setLayoutParams(new LinearLayout.LayoutParams(dim, dim));
				vwh.lg = listG;
				((LinearLayout) v).addView(listG);	
				
				prLevel = inflater.inflate(R.layout.prelevelselect_high, null);
				
				TextView info1=(TextView) prLevel.findViewById(R.id.txtPreLevel);
				info1.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources().getInteger(R.integer.FontSizeSelect));
				info1.setTypeface(tf_butt);

				TextView info2=(TextView) prLevel.findViewById(R.id.txtPreTotal);
				info2.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources().getInteger(R.integer.FontSizeSelect));
				info2.setTypeface(tf_butt);
			}

			// Present in both layouts; a level of size 6 shows "6x6".
			TextView t1=(TextView) prLevel.findViewById(R.id.txtPreSize);
			t1.setText(fsize+"x"+fsize);
			t1.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources().getInteger(R.integer.FontSizeSelect));
			t1.setTypeface(tf_butt);
			
			vwh.t1 = t1;

			// Differentiate between imported games and normal games
			if(!imported){
				TextView info3=(TextView) prLevel.findViewById(R.id.txtPreCleared);
				info3.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources().getInteger(R.integer.FontSizeSelect));
				info3.setTypeface(tf_butt);

				info3=(TextView) prLevel.findViewById(R.id.txtPreCompMin);
				info3.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources().getInteger(R.integer.FontSizeSelect));
				info3.setTypeface(tf_butt);
				
				// Wins are stored per size under "total" plus the size, e.g. "total6", with 0 when
				// missing.
				int tot = context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).
						getInt("total"+fsize, 0);
				if(context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).
						getInt("lowProfile", 0) > 0){
					// In low profile the count carries a trailing slash, so 3 wins shows "3/".
					info3.setText(tot+"/");
				}else{
					info3.setText(Integer.toString(tot));
				}
				vwh.t2 = info3;

				TextView info4=(TextView) prLevel.findViewById(R.id.txtPreCompMax);
				info4.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources().getInteger(R.integer.FontSizeSelect));
				info4.setTypeface(tf_butt);
				// The level total for this size, asked with false as the last argument.
				info4.setText(Integer.toString(CommonDataHolder.getLevelsNumber(context, fsize, false)));
				vwh.t3 = info4;
	
			}else{
				// Imported rows hide the win count and show only the per-size total.
				TextView info3=(TextView) prLevel.findViewById(R.id.txtPreCompMin);
				info3.setVisibility(View.INVISIBLE);
				
				info3=(TextView) prLevel.findViewById(R.id.txtPreCompMax);
				info3.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources().getInteger(R.integer.FontSizeSelect));
				info3.setTypeface(tf_butt);
				// A 5x5 level reads sizeCount[1]; a size below 4 would give a negative index.
				info3.setText(String.valueOf(sizeCount[fsize-4]));
				vwh.t3 = info3;
				
				// In low profile the cleared field shows the txtPreTotal label; otherwise it is
				// hidden.
				if(context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).
						getInt("lowProfile", 0) > 0){
					TextView info2=(TextView) prLevel.findViewById(R.id.txtPreCleared);
					info2.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources().getInteger(R.integer.FontSizeSelect));
					info2.setTypeface(tf_butt);
					info2.setText(context.getString(R.string.txtPreTotal));
					
				}else{
					((TextView) prLevel.findViewById(R.id.txtPreCleared)).setVisibility(View.INVISIBLE);
				}
				
			}

			((LinearLayout) v).addView(prLevel);

			// Stores the holder so a recycled row can reach its views without findViewById.
			v.setTag(vwh);
		}else{
			// Fonts, sizes and visibility were set when the row was built, so only texts and the
			// grid are refreshed here.
			v=convertView;
			vwh=(ViewHolder) v.getTag();
			
			// Update the mini-grid
			if(context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).
					getInt("lowProfile", 0) == 0){
				vwh.lg.setGridSize(fsize);
				vwh.lg.setField(field);
				// Resets the grid's square size after its field changes.
				vwh.lg.setLayoutParams(new LinearLayout.LayoutParams(dim, dim));
			}
			
			vwh.t1.setText(fsize+"x"+fsize);
			
			// Differentiate between imported games and normal games
			if(!imported){
				int tot = context.getSharedPreferences(context.getString(R.string.victory), Context.MODE_PRIVATE).
						getInt("total"+fsize, 0);
				if(context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE).
						getInt("lowProfile", 0) > 0){
					// Same counter rules as when the row was built, so a recycled row matches a
					// new one.
					vwh.t2.setText(tot+"/");
				}else{
					vwh.t2.setText(Integer.toString(tot));
				}
				
				vwh.t3.setText(Integer.toString(
						CommonDataHolder.getLevelsNumber(context, fsize, false)));

			}else{
				// Reads sizeCount at the time of the call, so a replaced array shows here.
				vwh.t3.setText(String.valueOf(sizeCount[fsize-4]));
			}
		}
		return v;
	}
	
//  -----------------------------------------------------------------

	/**
	 * @descr Standard method
	 * 
	 * @return The number of rows
	 */
	public int getCount() {
		// Uses the size given to the constructor rather than data.length.
		return size;
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Standard method
	 * 
	 * @param position
	 * @return The level at the given position
	 */
	public Object getItem(int position) {
		return data[position];
	}

//  -----------------------------------------------------------------

	/**
	 * @descr Standard method
	 * 
	 * @param position
	 * @return The position itself
	 */
	public long getItemId(int position) {
		// Ids are the positions themselves.
		return position;
	}
	
//  -----------------------------------------------------------------
	
	/**
	 * @descr Method used to feed the adapter with the sizes of imported levels
	 * 
	 * @param impLevNumber
	 */
	public void setImportedNumberArray(int[] impLevNumber) {
		// The new counts appear only as rows are redrawn by getView; nothing here refreshes the
		// list.
		sizeCount = impLevNumber;
	}
	
//  HELPER CLASS ---------------------------------------------------
	
	private class ViewHolder{
		/**
		 * t2 is set only for normal levels and lg only outside low profile, so either may be null.
		 */
		TextView t1,t2,t3;
		ListGrid lg;
	}
	
//  -----------------------------------------------------------------
}
