/*
 * Shows a sample puzzle grid that ignores touches: setSituation colors each cell from one
 * character matrix, then keeps a second matrix that onDraw turns into tree or grass bitmaps, which
 * onMeasure scales to the cell size. clearFieldArray makes the next draw skip those bitmaps.
 */
package com.braroro.alberi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberiplus.R;

public class SampleGrid extends Grid {
	private static final String TAG = "SAMPLE_GRID";
	
	/**
	 * Holds the overlap matrix that onDraw reads, indexed [row][column]; while buildColors runs,
	 * it briefly holds the color matrix instead.
	 */
	private char[][] actual;
	private Bitmap fullScale, sFullScale, emptyScale, sEmptyScale;
	private Context context;
	// when set, the next draw skips the cell contents
	private boolean fakeStart = false;
	
	public SampleGrid(Context context, int grsize, char matrixstart[][], int borderswidth) {
		super(context, grsize, borderswidth);
		Log.d(TAG, "Constructor");

		this.gridPadding = 2;
		setAlpha(195);
		this.context = context.getApplicationContext();
		
		// Every cell is '0', which matches no case in onDraw, so the first draw shows only cell
		// colors; passing false skips createBorders.
		char[][] matrixempty = new char[grsize][grsize];
		for (int x=0; x<gridSize; x++)
			for (int y=0; y<gridSize; y++)
				matrixempty[x][y] = '0';
		
		setSituation(matrixstart, matrixempty, false);		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d(TAG, "onMeasure");

        // Rescaling on each measure pass keeps the bitmaps sized to the current cell side, and
        // onDraw needs all four set before it draws any cell.
        fullScale = CommonDataHolder.getScaledPlayGridTree(context, getGridSize(), getCellSide());
        sFullScale = CommonDataHolder.getScaledPlayGridTreeSupp(context, getGridSize(), getCellSide());
        emptyScale = CommonDataHolder.getScaledPlayGridGrass(context, getGridSize(), getCellSide());
        sEmptyScale = CommonDataHolder.getScaledPlayGridGrassSupp(context, getGridSize(), getCellSide());
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		Log.d(TAG, "onDraw");

		// A set fakeStart fails the outer test before the first row, so no bitmap is drawn at all.
		for (int y=0; y<gridSize && !fakeStart; y++) {
			for (int x=0; x<gridSize; x++) {
                int[] cellCoordinates = getCellPositionInPixel(x, y);

				// Lowercase letters draw grass and uppercase letters draw a tree; '1' and '2' draw
				// the alternate grass and tree bitmaps, and any other character leaves the cell
				// bare.
				if (Character.isLowerCase(actual[y][x])) {
					canvas.drawBitmap(emptyScale, cellCoordinates[0], cellCoordinates[1], null);
				} else if (Character.isUpperCase(actual[y][x])) {
					canvas.drawBitmap(fullScale, cellCoordinates[0], cellCoordinates[1], null);
				} else if (actual[y][x] == '1'){
					canvas.drawBitmap(sEmptyScale, cellCoordinates[0], cellCoordinates[1], null);
				} else if (actual[y][x] == '2'){
					canvas.drawBitmap(sFullScale, cellCoordinates[0], cellCoordinates[1], null);
				}
			}
		}
		// Resetting here means clearFieldArray affects only one draw.
		fakeStart = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent");

		// Returning true consumes every touch without acting on it.
		return true;
	}
	
	public void setSituation(char[][] data, char[][] dataOverlap, boolean firstTime) {
		Log.d(TAG, "setSituation");

		// buildColors reads actual, so the color matrix must be in place before the call; the
		// overlap then replaces it for drawing.
		actual = data;
		buildColors(firstTime);
		actual = dataOverlap;
		if(firstTime)
			createBorders();

		invalidate();
	}
	
	private void buildColors(boolean firstTime) {
		Log.d(TAG, "buildColors");

		for (int x = 0; x < gridSize; x++) {
			for (int y = 0; y < gridSize; y++) {
				// Upper and lower case of one letter share a color, so 'C' and 'c' color a cell
				// the same.
				switch (actual[y][x]) {
				case 'A':
				case 'a':
					setCellColor(y, x, getResources().getColor(R.color.A), firstTime);
					break;
				case 'B':
				case 'b':
					setCellColor(y, x, getResources().getColor(R.color.B), firstTime);
					break;
				case 'C':
				case 'c':
					setCellColor(y, x, getResources().getColor(R.color.C), firstTime);
					break;
				case 'D':
				case 'd':
					setCellColor(y, x, getResources().getColor(R.color.D), firstTime);
					break;
				case 'E':
				case 'e':
					setCellColor(y, x, getResources().getColor(R.color.E), firstTime);
					break;
				case 'F':
				case 'f':
					setCellColor(y, x, getResources().getColor(R.color.F), firstTime);
					break;
				case 'G':
				case 'g':
					setCellColor(y, x, getResources().getColor(R.color.G), firstTime);
					break;
				case 'H':
				case 'h':
					setCellColor(y, x, getResources().getColor(R.color.H), firstTime);
					break;
				case 'I':
				case 'i':
					setCellColor(y, x, getResources().getColor(R.color.I), firstTime);
					break;
				case 'J':
				case 'j':
					setCellColor(y, x, getResources().getColor(R.color.J), firstTime);
					break;
				case 'K':
				case 'k':
					setCellColor(y, x, getResources().getColor(R.color.K), firstTime);
					break;
				case 'L':
				case 'l':
					setCellColor(y, x, getResources().getColor(R.color.L), firstTime);
					break;
				case 'M':
				case 'm':
					setCellColor(y, x, getResources().getColor(R.color.M), firstTime);
					break;
				case 'N':
				case 'n':
					setCellColor(y, x, getResources().getColor(R.color.N), firstTime);
					break;
				default:
					// Digits and any other character fall back to grey.
					setCellColor(y, x, getResources().getColor(R.color.CustomGrey), firstTime);
					break;
				}
			}
		}
	}
	
	/**
	 * No redraw is requested here; the skip takes effect on whatever draw comes next.
	 */
	public void clearFieldArray(){
		fakeStart = true;
	}
}
