/*
 * Feeds a level-select list: each row shows a level's grid thumbnail or tree icons, difficulty
 * stars, win, bonus, lock and new markers, its number or name, and its best time. The constructor
 * fetches the shared bitmaps once from CommonDataHolder and works out the thumbnail size. getView
 * builds a row the first time, wrapping an inflated layout in a LinearLayout and storing a
 * ViewHolder as its tag. When a row is recycled, it updates that holder's views instead. The
 * "lowProfile" setting chooses between the two layouts, and the imported flag chooses name or
 * number text and whether bonus, lock and new markers appear.
 */
package com.braroro.alberi.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroro.alberi.view.ListGrid;
import com.braroro.alberiplus.R;

import java.util.ArrayList;

public class LevelSelectAdapter extends BaseAdapter {

	/**
	 * Read by position in getView and appended to by addLevel.
	 */
	private ArrayList<Level> data;
	private Context context;
	/**
	 * getCount returns this rather than data.size(), so it must stay in step with the list.
	 */
	private int size; //number of levels
	/**
	 * Side length in pixels of the square ListGrid thumbnail.
	 */
	private int dim; //dimension of the field thumbnail
	/**
	 * Fixed for the adapter's life; decides which holder views getView fills and uses.
	 */
	private boolean imported;
	
	private static final String TAG = "LEVEL_SELECT_ADAPTER";
	
	private Bitmap leafWin;
	private Bitmap starDiff;
	private Bitmap diffTree;
	private Bitmap lowTree;
	private Bitmap insane;
	private Bitmap bonusPack;
	private Bitmap lock;
	private Bitmap stopWatch;
	
	/**
	 * Holds a row's child views so recycled rows skip findViewById. lg is set only for
	 * high-profile rows, bon, lock and l1 only when not imported, and the rest always.
	 */
	private class ViewHolder {
		ImageView                           	t1, t2, win, bon, lock;
		ImageView								s1, s2, s3, s4, s5;
		ListGrid                            	lg;
		TextView								l1, l2, l3;
	}

	/**
	 * Keeps the application context instead of the activity; the activity is used only here to
	 * measure the display and load bitmaps.
	 */
	public LevelSelectAdapter(Activity activity, int dataSize, ArrayList<Level> dataL, boolean importL) {
		size = dataSize;
		data = dataL;
		
		context = activity.getApplicationContext();
		
		// Thumbnail side is 62% of display width in integer math: 1080 * 62 / 100 = 669 pixels.
		dim = CommonDataHolder.getDisplayWidth(activity)*62/100;

		leafWin = CommonDataHolder.getLeafWin(activity);
		starDiff = CommonDataHolder.getStarDiff(activity);
		diffTree = CommonDataHolder.getDiffTree(activity);
		lowTree = CommonDataHolder.getLowTree(activity);
		insane = CommonDataHolder.getInsane(activity);
		bonusPack = CommonDataHolder.getBonusPack(activity);
		lock = CommonDataHolder.getLock(activity);
		stopWatch = CommonDataHolder.getStopWatch(activity);
		
		imported = importL;
	}

	@Override
	public int getCount() { return size; }

	@Override
	public Object getItem(int position) { return data.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Every value the row shows is read up front, so the fresh-view and recycled-view paths
		// share them.
		final char[][] field = data.get(position).getField(); //it's the matrix of the level
		final int fsize = data.get(position).getLevelSize();
		final int diff = data.get(position).getDiffNumber();
		final int trees = data.get(position).getTreeNumber();
		boolean bonus=false, newL=false, isLock=false; //extending classes related levels have this parameters
		int level = 0; //standard levels have this parameter
		String name = ""; //imported levels have this parameter
		final int prevTime = data.get(position).getCompletionTime();
		final boolean isWin = data.get(position).isVictory();
		
		// Number, bonus, new and lock come only from AssetsLevel; anything else is read as an
		// ImportedLevel for its name and keeps the defaults above.
		if (data.get(position) instanceof AssetsLevel){
			level = ((AssetsLevel)(data.get(position))).getCompleteNumber();
			bonus = ((AssetsLevel)(data.get(position))).isBonus();
			newL = ((AssetsLevel)(data.get(position))).isNew();
			isLock = ((AssetsLevel)(data.get(position))).isLocked();
		}else
			name =  ((ImportedLevel)(data.get(position))).getName();
		
		// No view to recycle: build the whole row, fill it, and save its views in a new holder.
		if (v == null){
			ViewHolder holder = new ViewHolder();
			
			/*  Typeface */
			Typeface tf_butt = Typeface.createFromAsset(context.getAssets(), 
					context.getResources().getString(R.string.FontPathContent));
			
			// The outer LinearLayout is the view returned and tagged; in high profile the grid is
			// added to it before the inflated info layout, so the grid comes first.
			LinearLayout col = new LinearLayout(context);
			col.setBackgroundResource(R.drawable.linearselector);
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			final SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE);
			// A positive "lowProfile" setting selects the layout without a grid thumbnail, showing
			// only tree icons.
			if (settings.getInt("lowProfile",0)>0){
				/*  LOW PROFILE :)  */
				view = vi.inflate(R.layout.levelselect_low, null);
				ImageView t1 = (ImageView) view.findViewById(R.id.imgTree1);
				ImageView t2 = (ImageView) view.findViewById(R.id.imgTree2);
				t1.setImageBitmap(lowTree);
				t2.setImageBitmap(lowTree);
				// More than one tree shows both icons; 1 or fewer shows only the first.
				if (trees>1){
					t1.setVisibility(ViewGroup.VISIBLE);
					t2.setVisibility(ViewGroup.VISIBLE);
				}else{
					t1.setVisibility(ViewGroup.VISIBLE);
					t2.setVisibility(ViewGroup.INVISIBLE);
				}
				holder.t1 = t1;
				holder.t2 = t2;
			}else{
				/*  HIGH PROFILE :D  */
				ListGrid lg = new ListGrid(context, fsize, field, 
											settings.getInt("borders", 0));
				// Fixes the thumbnail at dim by dim whatever the grid size, so 5x5 and 10x10
				// levels take the same space.
				lg.setLayoutParams(new LinearLayout.LayoutParams(dim,dim));
				holder.lg = lg;
				col.addView(lg);
				
				view = vi.inflate(R.layout.levelselect_high, null);
				ImageView t1 = (ImageView) view.findViewById(R.id.imgTree1);
				ImageView t2 = (ImageView) view.findViewById(R.id.imgTree2);
				t1.setImageBitmap(diffTree);
				t2.setImageBitmap(diffTree);
				if (trees>1){
					t1.setVisibility(ViewGroup.VISIBLE);
					t2.setVisibility(ViewGroup.VISIBLE);
				}else{
					t1.setVisibility(ViewGroup.VISIBLE);
					t2.setVisibility(ViewGroup.INVISIBLE);
				}
				holder.t1 = t1;
				holder.t2 = t2;
			}
			
			/* Difficulty star[s] */ 
			ImageView s1 = (ImageView) view.findViewById(R.id.imgDiff1);
			ImageView s2 = (ImageView) view.findViewById(R.id.imgDiff2);
			ImageView s3 = (ImageView) view.findViewById(R.id.imgDiff3);
			ImageView s4 = (ImageView) view.findViewById(R.id.imgDiff4);
			ImageView s5 = (ImageView) view.findViewById(R.id.imgDiff5);
			s2.setImageBitmap(starDiff);
			s3.setImageBitmap(starDiff);
			s4.setImageBitmap(starDiff);
			s5.setImageBitmap(starDiff);
			// Difficulty above 5 shows one "insane" icon in place of stars; otherwise it shows
			// that many stars, counting 0 or less as one. For example, diff 3 fails the >5, >4 and
			// >3 tests, passes >2, and shows s1 to s3.
			if (diff>5){
				s1.setImageBitmap(insane);
				s1.setVisibility(ViewGroup.VISIBLE);
				s2.setVisibility(ViewGroup.INVISIBLE);
				s3.setVisibility(ViewGroup.INVISIBLE);
				s4.setVisibility(ViewGroup.INVISIBLE);
				s5.setVisibility(ViewGroup.INVISIBLE);
			}else if (diff>4){
				s1.setImageBitmap(starDiff);
				s1.setVisibility(ViewGroup.VISIBLE);
				s2.setVisibility(ViewGroup.VISIBLE);
				s3.setVisibility(ViewGroup.VISIBLE);
				s4.setVisibility(ViewGroup.VISIBLE);
				s5.setVisibility(ViewGroup.VISIBLE);
			}else if (diff>3){
				s1.setImageBitmap(starDiff);
				s1.setVisibility(ViewGroup.VISIBLE);
				s2.setVisibility(ViewGroup.VISIBLE);
				s3.setVisibility(ViewGroup.VISIBLE);
				s4.setVisibility(ViewGroup.VISIBLE);
				s5.setVisibility(ViewGroup.INVISIBLE);
			}else if (diff>2){
				s1.setImageBitmap(starDiff);
				s1.setVisibility(ViewGroup.VISIBLE);
				s2.setVisibility(ViewGroup.VISIBLE);
				s3.setVisibility(ViewGroup.VISIBLE);
				s4.setVisibility(ViewGroup.INVISIBLE);
				s5.setVisibility(ViewGroup.INVISIBLE);
			}else if (diff>1){
				s1.setImageBitmap(starDiff);
				s1.setVisibility(ViewGroup.VISIBLE);
				s2.setVisibility(ViewGroup.VISIBLE);
				s3.setVisibility(ViewGroup.INVISIBLE);
				s4.setVisibility(ViewGroup.INVISIBLE);
				s5.setVisibility(ViewGroup.INVISIBLE);
			}else{
				s1.setImageBitmap(starDiff);
				s1.setVisibility(ViewGroup.VISIBLE);
				s2.setVisibility(ViewGroup.INVISIBLE);
				s3.setVisibility(ViewGroup.INVISIBLE);
				s4.setVisibility(ViewGroup.INVISIBLE);
				s5.setVisibility(ViewGroup.INVISIBLE);
			}
			holder.s1 = s1;
			holder.s2 = s2;
			holder.s3 = s3;
			holder.s4 = s4;
			holder.s5 = s5;
			
			/*  Win, Lock, Bonus, New  */
			ImageView win = (ImageView) view.findViewById(R.id.imgWin);
			ImageView bon = (ImageView) view.findViewById(R.id.imgBonus);
			ImageView lock = (ImageView) view.findViewById(R.id.imgLock);
			win.setVisibility(ViewGroup.INVISIBLE);
			bon.setVisibility(ViewGroup.INVISIBLE);
			lock.setVisibility(ViewGroup.INVISIBLE);
			win.setImageBitmap(leafWin);
			bon.setImageBitmap(bonusPack);
			lock.setImageBitmap(this.lock);
			// Imported levels never show bonus or lock; the lock shows only when the PLUS boolean
			// resource is false.
			if (!imported){
				if (bonus) bon.setVisibility(ViewGroup.VISIBLE);
				if (isLock && !(context.getResources().getBoolean(R.bool.PLUS)))
					lock.setVisibility(ViewGroup.VISIBLE);
				holder.bon = bon;
				holder.lock = lock;
			}
			// Win starts hidden above, so it shows only for a conquered level.
			if (isWin) win.setVisibility(ViewGroup.VISIBLE);
			holder.win = win;
			
			ImageView tm = (ImageView) view.findViewById(R.id.imgTime);
			tm.setImageBitmap(stopWatch);
			
			// The "!" marker flags a new level; it is always hidden for imported lists and is
			// stored in the holder only when not imported.
			TextView txtNew = (TextView) view.findViewById(R.id.txtNew);
			txtNew.setText("!");
			txtNew.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources()
					.getInteger(R.integer.FontSizeLevel));
			txtNew.setTypeface(tf_butt);
			if (imported){
				txtNew.setVisibility(ViewGroup.INVISIBLE);
			}else{
				if (newL)
					txtNew.setVisibility(ViewGroup.VISIBLE);
				else
					txtNew.setVisibility(ViewGroup.INVISIBLE);
				holder.l1 = txtNew;
			}
			
			/*  Level Names  */
			TextView txtName = (TextView) view.findViewById(R.id.txtLevelName);
			// Imported rows show the level name, with null shown as empty text; other rows show
			// the level number.
			if (imported){
				if (name!=null)
					txtName.setText(name);
				else
					txtName.setText("");
			}else
				txtName.setText(Integer.toString(level));
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources()
					.getInteger(R.integer.FontSizeLevel));
			txtName.setTypeface(tf_butt);
			holder.l2 = txtName;
			
			/*  Time  */
			TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PT, context.getResources()
					.getInteger(R.integer.FontSizeTime));
			txtTime.setTypeface(tf_butt);
			// A time of 0 is shown as "--"; any other value is shown as a plain number.
			if (prevTime==0)
				txtTime.setText("--"); /* never played */
			else
				txtTime.setText(Integer.toString(prevTime)); /* played and completed */
			holder.l3 = txtTime;
			
			// The holder is tagged on col, the same view returned below, so convertView.getTag()
			// finds it when this row is recycled.
			col.setTag(holder);
			col.addView(view);
			v = col;
		} else {
			/*
			 * I AM HERE ONLY & ONLY if convertView != null
			 */
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Re-reads the setting to decide whether a grid exists to update; holder.lg is set
			// only if the row was built in high profile.
			if (context.getSharedPreferences(context.getString(R.string.settings), Context.MODE_PRIVATE)
					.getInt("lowProfile",0)==0){
				holder.lg.setGridSize(fsize);
				holder.lg.setField(field);
				holder.lg.setLayoutParams(new LinearLayout.LayoutParams(dim,dim));
			}/* low profile -> nothing to set! */
			
			// Hide bonus and lock first, because a recycled row may still show them from the level
			// it showed before.
			if (!imported){
				/*  default visibility of the Bonus and Lock images!  */
				holder.lock.setVisibility(ViewGroup.INVISIBLE);
				holder.bon.setVisibility(ViewGroup.INVISIBLE);
				if (bonus) holder.bon.setVisibility(ViewGroup.VISIBLE);
				if (isLock && !(context.getResources().getBoolean(R.bool.PLUS))) 
					holder.lock.setVisibility(ViewGroup.VISIBLE);
			}
			
			/* Handling Win image visibility */
			holder.win.setVisibility(ViewGroup.INVISIBLE);
			// Reset first and then show, for the same reason as the bonus and lock markers.
			if (isWin) holder.win.setVisibility(ViewGroup.VISIBLE);
			
			/* Handling stars images  depending on difficulty */
			if (diff>5){
				// Same difficulty mapping as for new rows; s1's bitmap is set again because a
				// recycled row may still hold the insane icon.
				holder.s1.setImageBitmap(insane);
				holder.s1.setVisibility(ViewGroup.VISIBLE);
				holder.s2.setVisibility(ViewGroup.INVISIBLE);
				holder.s3.setVisibility(ViewGroup.INVISIBLE);
				holder.s4.setVisibility(ViewGroup.INVISIBLE);
				holder.s5.setVisibility(ViewGroup.INVISIBLE);
			} else if (diff>4){
				holder.s1.setImageBitmap(starDiff);
				holder.s1.setVisibility(ViewGroup.VISIBLE);
				holder.s2.setVisibility(ViewGroup.VISIBLE);
				holder.s3.setVisibility(ViewGroup.VISIBLE);
				holder.s4.setVisibility(ViewGroup.VISIBLE);
				holder.s5.setVisibility(ViewGroup.VISIBLE);
			} else if (diff>3){
				holder.s1.setImageBitmap(starDiff);
				holder.s1.setVisibility(ViewGroup.VISIBLE);
				holder.s2.setVisibility(ViewGroup.VISIBLE);
				holder.s3.setVisibility(ViewGroup.VISIBLE);
				holder.s4.setVisibility(ViewGroup.VISIBLE);
				holder.s5.setVisibility(ViewGroup.INVISIBLE);
			} else if (diff>2){
				holder.s1.setImageBitmap(starDiff);
				holder.s1.setVisibility(ViewGroup.VISIBLE);
				holder.s2.setVisibility(ViewGroup.VISIBLE);
				holder.s3.setVisibility(ViewGroup.VISIBLE);
				holder.s4.setVisibility(ViewGroup.INVISIBLE);
				holder.s5.setVisibility(ViewGroup.INVISIBLE);
			} else if (diff>1){
				holder.s1.setImageBitmap(starDiff);
				holder.s1.setVisibility(ViewGroup.VISIBLE);
				holder.s2.setVisibility(ViewGroup.VISIBLE);
				holder.s3.setVisibility(ViewGroup.INVISIBLE);
				holder.s4.setVisibility(ViewGroup.INVISIBLE);
				holder.s5.setVisibility(ViewGroup.INVISIBLE);
			} else {
				holder.s1.setImageBitmap(starDiff);
				holder.s1.setVisibility(ViewGroup.VISIBLE);
				holder.s2.setVisibility(ViewGroup.INVISIBLE);
				holder.s3.setVisibility(ViewGroup.INVISIBLE);
				holder.s4.setVisibility(ViewGroup.INVISIBLE);
				holder.s5.setVisibility(ViewGroup.INVISIBLE);
			}
			
			/* Handling Trees image visibility */
			if (trees>1){ /* double tree */
				// Tree bitmaps are not set again here; the existing ones in the recycled row are
				// kept.
				holder.t1.setVisibility(ViewGroup.VISIBLE);
				holder.t2.setVisibility(ViewGroup.VISIBLE);
			}else{ /* only a tree */
				holder.t1.setVisibility(ViewGroup.VISIBLE);
				holder.t2.setVisibility(ViewGroup.INVISIBLE);
			}
			
			/* Handling New image visibility */
			if (!imported){
				// l1 exists only in rows built while imported was false, which is the same
				// condition checked here.
				if (newL)
					holder.l1.setVisibility(ViewGroup.VISIBLE);
				else
					holder.l1.setVisibility(ViewGroup.INVISIBLE);
			}
			
			/* Handling Times  */
			if (prevTime==0)
				holder.l3.setText("--"); /* never completed */
			else
				holder.l3.setText(Integer.toString(prevTime)); /* level completed */
			
			/* Handling Level Names numbers */
			if (imported){
				// Time and name are written again on every reuse, since the recycled row shows the
				// values of the level it held before.
				if (name!=null)
					holder.l2.setText(name);
				else
					holder.l2.setText("");
			}else
				holder.l2.setText(Integer.toString(level));
			
			v = convertView;
		}
		
		return v;
	}
	
	/**
	 * Appends and bumps size so getCount counts the new level.
	 */
	public void addLevel(Level pos){
		data.add(pos);
		size++;
	}
}
