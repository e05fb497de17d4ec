/*
 * Shows a playable tree puzzle on top of the coloured Grid. The constructor colours each cell from
 * the engine's solution letters, and onMeasure scales four bitmaps to the cell side that Grid has
 * just computed. onDraw then paints one bitmap per cell, chosen from the engine's current board.
 * The board is read again from the Engine on every draw, so the view reflects engine state rather
 * than keeping its own. Touches go through Grid's selection handling until setVic is called, after
 * which they are consumed and ignored.
 */
package com.braroro.alberi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.braroro.alberi.utility.CommonDataHolder;
import com.braroro.alberi.utility.Engine;
import com.braroro.alberiplus.R;

/**
 * A class that represents a tree puzzle as a grid.
 * It will extend the Grid class.
 */

public class PlayGrid extends Grid {
	private static final String TAG = "PLAY_GRID";
	private char[][] solution;
	private char[][] actual;
	/**
	 * These four bitmaps stay null until onMeasure fills them, which Android does before the first
	 * onDraw.
	 */
	private Bitmap fullScale;
	private Bitmap emptyScale;
	private Bitmap sFullScale;
	private Bitmap sEmptyScale;
	private Engine core;
	/**
	 * Set only by setVic and never cleared; while true, onTouchEvent stops forwarding to Grid.
	 */
	private boolean victory=false;
	private Context context;


	public PlayGrid(Context context, int dim, Engine core, int bord) {
		super(context, dim, bord);
		this.context = context.getApplicationContext();
		// When the measured width is exact, Grid.onMeasure recomputes gridPadding from
		// startGridPadding, still 10 here, so this value only stays in effect otherwise.
		gridPadding = 2;
		setAlpha(175);
		this.core = core;
		solution = core.getSoluzione();
		actual = core.getAttuale();
		// Must follow super(), whose init() allocates mColor as dim x dim.
		buildColors();
	}

	/**
	 * This will assign all the bit maps to their variables
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Grid.onMeasure calls createCells, which sets cellSide, so the scaling below depends on
		// this call coming first.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		fullScale = CommonDataHolder.getScaledPlayGridTree(context, getGridSize(), getCellSide());
		sFullScale = CommonDataHolder.getScaledPlayGridTreeSupp(context, getGridSize(), getCellSide());
		emptyScale = CommonDataHolder.getScaledPlayGridGrass(context, getGridSize(), getCellSide());
		sEmptyScale = CommonDataHolder.getScaledPlayGridGrassSupp(context, getGridSize(), getCellSide());
		}
	
	/**
	 * It spaw the required bit map in the correct position on the canvas. 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read again on each draw so changes made through the engine show on the next redraw.
		actual = core.getAttuale();
		for (int x=0; x<gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {	
            	// getCellPositionInPixel takes column then row, so y is the column and x the row:
            	// actual is indexed [row][column].
            	int[] cellPos = getCellPositionInPixel(y, x);
            	// Lower case draws grass, upper case a tree, '1' and '2' the alternate grass and
            	// tree images; any other character leaves only the coloured cell.
            	if(Character.isLowerCase(actual[x][y]))
            		canvas.drawBitmap(emptyScale, cellPos[0], cellPos[1], null);
            	else if(Character.isUpperCase(actual[x][y]))
            		canvas.drawBitmap(fullScale, cellPos[0], cellPos[1], null);
            	else if(actual[x][y]=='1')
            		canvas.drawBitmap(sEmptyScale, cellPos[0], cellPos[1], null);
            	else if(actual[x][y]=='2')
            		canvas.drawBitmap(sFullScale, cellPos[0], cellPos[1], null);
            }
		}
    }
	
	
	/**
	 * Not permit interactions after the victory
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// The event is consumed whether or not Grid handled it.
		if(!victory)super.onTouchEvent(me);
		return true;
	}
	
	/**
	 * Set various colors depending on the solution vector.
	 */
	private void buildColors(){
		for (int y = 0; y<gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {	
            	// solution[x][y] goes to mColor[y][x], and createCells reads mColor[x][y] for
            	// drawable [y][x], so solution is [row][column]. Both cases of a letter share one
            	// colour; anything outside A to N is grey.
            	switch (solution[x][y]) {
            	case 'A':
            	case 'a':
            		mColor[y][x] = getResources().getColor(R.color.A);
            		break;
            	case 'B':
            	case 'b':
            		mColor[y][x] = getResources().getColor(R.color.B);
            		break;
            	case 'C':
            	case 'c':
            		mColor[y][x] = getResources().getColor(R.color.C);
            		break;
            	case 'D':
            	case 'd':
            		mColor[y][x] = getResources().getColor(R.color.D);
            		break;
            	case 'E':
            	case 'e':
            		mColor[y][x] = getResources().getColor(R.color.E);
            		break;
            	case 'F':
            	case 'f':
            		mColor[y][x] = getResources().getColor(R.color.F);
            		break;
            	case 'G':
            	case 'g':
            		mColor[y][x] = getResources().getColor(R.color.G);
            		break;
            	case 'H':
            	case 'h':
            		mColor[y][x] = getResources().getColor(R.color.H);
            		break;
            	case 'I':
            	case 'i':
            		mColor[y][x] = getResources().getColor(R.color.I);
            		break;
            	case 'J':
            	case 'j':
            		mColor[y][x] = getResources().getColor(R.color.J);
            		break;
            	case 'K':
            	case 'k':
            		mColor[y][x] = getResources().getColor(R.color.K);
            		break;
            	case 'L':
            	case 'l':
            		mColor[y][x] = getResources().getColor(R.color.L);
            		break;
            	case 'M':
            	case 'm':
            		mColor[y][x] = getResources().getColor(R.color.M);
            		break;
            	case 'N':
            	case 'n':
            		mColor[y][x] = getResources().getColor(R.color.N);
            		break;
            	default :
            		mColor[y][x] = getResources().getColor(R.color.CustomGrey);
            		break;
            	}
            }
		}
	}
	public void setVic(){
		victory=true;
	}
}
