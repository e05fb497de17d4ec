package com.braroro.alberi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.CountDownTimer;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.braroro.alberi.listener.GridListener;

/**
 * A class that represents a tree puzzle as a grid. The class allows to back-send a set of instructions to the listener.
 * This is usually made when the user hoovers a cell in the grid.
 * Inside the listener it will be possible to process the data.
 * In this case, data are represented by coordinates and time of execution that can be used to distinguish between DownEvent and UpEvent.
 * Also it maits a gridSize x gridSize array of int that allow to colour the field.
 */

public class Grid extends View {
	private static final String TAG = "GRID";
	protected ShapeDrawable[][] mDrawable; 
	protected int[][] mColor;
	/**
	 * Cell under the finger at ACTION_DOWN as {column, row}. It is null when the press started
	 * outside every cell, and then no selection is reported for that gesture.
	 */
	private int[] startCoord = null;
	/**
	 * Becomes true as soon as the finger reaches a different cell. It stays true until the next
	 * ACTION_DOWN, and while it is true the release selects nothing.
	 */
	private boolean out = false;
	/**
	 * Pending long-press timer. Only one exists at a time, because each new press cancels the
	 * previous one.
	 */
	private cdVibrate tm = null;
	protected ShapeDrawable[][] bvDrawable;
	protected ShapeDrawable[][] bhDrawable;
	protected ShapeDrawable frameTopDrawable;
	protected ShapeDrawable frameBottomDrawable;
	protected ShapeDrawable frameLeftDrawable;
	protected ShapeDrawable frameRightDrawable;
	protected int gridSize = 0;
	protected int alpha = 175; // Used to set the alpha in ARGB representation.
	protected int cellPadding = 1; // distances on the layour (table)
	protected int cellDimension; // the dimension (side) of a single cell. The shape is allways a quare.
	private int cellSide; // the effective dimension (side) used to draw a single square, considered the padding. The shape is allways a quare.
	private GridListener listener = null;
	protected int gridPadding = 10; // The distance between the border  and the cells. This is for a more appealing UI
	/**
	 * Base padding that onMeasure adds the leftover pixels to. Adding them to gridPadding directly
	 * would make the padding grow on every measure pass.
	 */
	protected int startGridPadding = gridPadding; // used to reset the padding dimension (because of the sums made at first loop)
	protected int borders; // how to draw borders
	
	/**
	 * A simple constructor made to assign the borders parameter
	 */
	public Grid(Context context, int bord) {
		// gridSize stays 0 here and init is not called, so the arrays stay null until setGridSize
		// runs.
		super(context);
        borders = bord;
    }
	
	/**
	 * A constructor that allows to set the initial data of the Grid.
	 * @param context
	 * @param dim
	 */
	public Grid(Context context, int dim, int bord) {
		super(context);

		gridSize = dim;
        alpha=175;
        cellPadding=1;
        gridPadding = 10;
        startGridPadding = gridPadding;
        listener = null;
        init();
        borders = bord;
    }
	
	/**
	 * Used to initialise the Grid with the data on size.
	 */
	protected void init()
	{
		// With gridSize 0 no arrays are allocated.
		if (gridSize != 0)
		{
	        mDrawable = new ShapeDrawable[gridSize][gridSize];
	        mColor = new int[gridSize][gridSize];
	        // There are gridSize-1 vertical separators per row and gridSize-1 horizontal
	        // separators per column.
	        bvDrawable = new ShapeDrawable[gridSize][gridSize-1];
	        bhDrawable = new ShapeDrawable[gridSize-1][gridSize];
	        for (int y=0; y<gridSize; y++) {
	            for (int x = 0; x < gridSize; x++) {
	                // 0 is fully transparent in ARGB, so an unset cell shows nothing.
	                mColor[y][x] = 0;
	            }
	        }
		}
 	}
	
	/**
	 * This method is used to initialised the field with new data.
	 * Becareful!!! it also replace the old data!
	 */
	protected void createCells() {
		// Example: cellDimension 40 and cellPadding 1 give cellSide 38.
		cellSide = cellDimension - cellPadding*2;
        for (int y=0; y<gridSize; y++) {
        	
            for (int x = 0; x < gridSize; x++) {
                mDrawable[y][x] = new ShapeDrawable(new RectShape());
                mDrawable[y][x].getPaint().setColor(mColor[x][y]);
                // setColor also replaces the alpha, so the alpha must be set after it.
                mDrawable[y][x].getPaint().setAlpha(alpha);
                
                // Example with gridPadding 10, cellPadding 1 and cellSide 38. Cell x=1 spans
                // 51..89 and cell x=2 spans 91..129, leaving a 2*cellPadding gap between them.
                int left = gridPadding + (x*2+1)*cellPadding + cellSide * x;
				int top = gridPadding + (y*2+1)*cellPadding + cellSide * y;
				int right = gridPadding + (x*2+1)*cellPadding + (x+1) * cellSide ;
				int bottom = gridPadding + (y*2+1)*cellPadding + (y+1) * cellSide;
				
                mDrawable[y][x].setBounds(left, top, right, bottom);
            }
        }
        // Separator and frame drawables exist only when borders is 0, and onDraw checks the same
        // flag.
        if(borders==0)createBorders();
	}
	
	/**
	 * This method is the same of the previos one. It will spaw all the borders of the grid.
	 * It also paint them with necessary border on the edge of the canvas.
	 */
	protected void createBorders()
	{
		frameTopDrawable = new ShapeDrawable(new RectShape());
		frameBottomDrawable = new ShapeDrawable(new RectShape());
		frameLeftDrawable = new ShapeDrawable(new RectShape());
		frameRightDrawable = new ShapeDrawable(new RectShape());
		// The frame uses the measured size, so this must run after setMeasuredDimension.
		// createCells in onMeasure guarantees that.
		frameTopDrawable.setBounds(gridPadding - cellPadding, gridPadding - cellPadding,
				this.getMeasuredWidth() - gridPadding + cellPadding, gridPadding + cellPadding);
		frameLeftDrawable.setBounds(gridPadding - cellPadding, gridPadding - cellPadding,
				gridPadding + cellPadding,	this.getMeasuredHeight() - gridPadding + cellPadding);
		frameRightDrawable.setBounds(this.getMeasuredWidth() - (gridPadding + cellPadding),
				gridPadding - cellPadding, this.getMeasuredWidth() - gridPadding + cellPadding,
				this.getMeasuredHeight() - gridPadding + cellPadding);
		frameBottomDrawable.setBounds(gridPadding - cellPadding,
				this.getMeasuredHeight() - (gridPadding + cellPadding),
				this.getMeasuredWidth() - gridPadding + cellPadding,
				this.getMeasuredHeight() - gridPadding + cellPadding);
		frameTopDrawable.getPaint().setColor(Color.BLACK);
		frameLeftDrawable.getPaint().setColor(Color.BLACK);
		frameRightDrawable.getPaint().setColor(Color.BLACK);
		frameBottomDrawable.getPaint().setColor(Color.BLACK);
		for (int y=0; y<gridSize; y++) {
        	
            for (int x = 0; x < gridSize-1; x++) {
            	int left, right, top, bottom;
            	bvDrawable[y][x] = new ShapeDrawable(new RectShape());
            	// The separator fills exactly the gap between two cells. Inner ends reach into the
            	// gaps between rows so crossing lines meet, and outer ends stop at the grid edge,
            	// gridPadding + gridSize*cellDimension.
            	if(y==0)
            		top = gridPadding;
            	else
            		top = gridPadding + cellSide * y + (y*2-1)*cellPadding;
            	if(y==gridSize-1)
            		bottom = gridPadding + (y*2+2)*cellPadding + (y+1)*cellSide;
            	else
            		bottom = gridPadding + (y*2+3)*cellPadding + (y+1)*cellSide;
            	left = gridPadding + (x+1)*cellSide + (2*x+1)*cellPadding;
            	right = gridPadding + (x+1)*cellSide + (2*x+3)*cellPadding;
            	bvDrawable[y][x].setBounds(left, top, right, bottom);
            	// The separator is black only when the two compared colours differ. Otherwise
            	// alpha 0 hides it, but the drawable still exists so onDraw can draw it.
            	if(mColor[x][y] != mColor[x+1][y])
            		bvDrawable[y][x].getPaint().setColor(Color.BLACK);
            	else
            		bvDrawable[y][x].getPaint().setAlpha(0);
            }
        }
        for (int y=0; y<gridSize-1; y++) {
        	
            for (int x = 0; x < gridSize; x++) {
            	int left, right, top, bottom;
            	bhDrawable[y][x] = new ShapeDrawable(new RectShape());
            	if(x==0)
            		left = gridPadding;
            	else
            		left = gridPadding + cellSide * x + (x*2-1)*cellPadding;
            	if(x==gridSize-1)
            		right = gridPadding + (x*2+2)*cellPadding + (x+1)*cellSide;
            	else
            		right = gridPadding + (x*2+3)*cellPadding + (x+1)*cellSide;
            	top = gridPadding + (y+1)*cellSide + (2*y+1)*cellPadding;
            	bottom = gridPadding + (y+1)*cellSide + (2*y+3)*cellPadding;
            	bhDrawable[y][x].setBounds(left, top, right, bottom);
            	if(mColor[x][y] != mColor[x][y+1])
            		bhDrawable[y][x].getPaint().setColor(Color.BLACK);
            	else
            		bhDrawable[y][x].getPaint().setAlpha(0);
            }
        }
	}
	
	/**
	 * Draws the cells and, if enabled, the borders and the frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// mDrawable entries are created in onMeasure. Drawing before the first measure would find
		// them null.
		super.onDraw(canvas);
		for (int y=0; y<gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {	
                mDrawable[y][x].draw(canvas);
            }
        }
		if(borders==0){
		for (int y=0; y<gridSize; y++) {
            for (int x = 0; x < gridSize-1; x++) {	 
                bvDrawable[y][x].draw(canvas);
            }
        }
        for (int y=0; y<gridSize-1; y++) {
            for (int x = 0; x < gridSize; x++) {	
                bhDrawable[y][x].draw(canvas);
            }
        }
        frameTopDrawable.draw(canvas);
		frameBottomDrawable.draw(canvas);
		frameLeftDrawable.draw(canvas);
		frameRightDrawable.draw(canvas);}
	}
	
	/**
	 * This is used to force the canvas to be a quare.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	     int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	     int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	     // Only an EXACTLY width recomputes the sizes. Otherwise the previous cellDimension is
	     // kept, which is 0 on a first pass and gives a zero-sized view.
	     if (widthMode == MeasureSpec.EXACTLY) {
        	 // Must be this size
        	 this.cellDimension = ((widthSize - startGridPadding*2) / gridSize);
        	 // Spreads the remainder over both sides. From the example, 400 - (378 + 20) = 2, so
        	 // gridPadding becomes 11 and 378 + 22 = 400.
        	 gridPadding = startGridPadding + (widthSize - (this.cellDimension*this.gridSize + startGridPadding*2))/2;
         }
	     // Height is set equal to width, so the view is always square.
	     this.setMeasuredDimension((this.cellDimension) * this.gridSize + (gridPadding*2), 
         (this.cellDimension) * this.gridSize + (gridPadding*2));
	     // Every measure rebuilds all cell paints from mColor.
	     createCells();
	 }
	
	/**
	 * Used to set the Listener of the grid.
	 * Also it enables the haptic feedback used when a long press is detected.
	 * @param ls
	 */
	public void setOnSelectListener(GridListener ls){
		this.listener = ls;
		// Needed for the long-press vibration in cdVibrate.
		this.setHapticFeedbackEnabled(true);
	}
	
	/**
	 * Used to read the values of cellPadding.
	 * @return An integer that represent the padding between two consecutive cells.
	 */
	public int getCellPadding()
	{
		return cellPadding;
	}
	
	/**
	 * Used to read the values of alpha.
	 * @return An integer that represent the value of the alpha.
	 */
	public int getAlphaValue()
	{
		return alpha;
	}
	
	/**
	 * Used to read the amount of distance between the cells and the border of the grid.
	 * The OnMeasure method recalculates it when the width is exact.
	 * @return An integer that represent the padding of the grid.
	 */
	public int getGridPadding()
	{
		return gridPadding;
	}
	
	/**
	 * Used to read the dimension of the grid (gridSize x gridSize) in which the cells are drawn. 
	 * @return An integer that represent the dimension of the grid.
	 */
	public int getGridSize()
	{
		return gridSize;
	}
	
	/**
	 * @return An integeri (square) that represent the full dimension of a single cell considering the padding.
	 */
	public int getCellDimension()
	{
		return cellDimension;
	}
	
	/**
	 * @return An integer that represent the effective side of the square in which is drawn a cell.
	 */
	public int getCellSide()
	{
		return cellSide;
	}
	
	/**
	 * Used to read the hexadecimal value of a cell.
	 * @param sqx  Identifier of the cell on the row.
	 * @param sqy  Identifier of the cell on the column.
	 * @return An integer that represent the cell color in ARGB. 
	 * 		You can use the Color.aplha() | Color.red ecc.. to subtly break the color.
	 */
	public int getCellColor(int sqx, int sqy)
	{
		// mColor is indexed [column][row], and sqx is the row, as in setCellColor.
		return mColor[sqy][sqx];
	}
	
	/**
	 * Set the value of the space (in pixel) between two consecutive cell.
	 * @param dimension  An integer that represent the distance.
	 */
	public void setCellPadding(int dimension)
	{
		// Negative values become 0. The new padding applies at the next createCells.
		if(dimension > 0)
			cellPadding = dimension;
		else
			cellPadding = 0;
	}
	
	/**
	 * Set the space between the border of the grid and the cells.
	 * @param dimension
	 */
	public void setGridPadding(int dimension)
	{
		if(dimension > 0)
			gridPadding = dimension;
		else
			gridPadding = 0;	
		startGridPadding = gridPadding; // onMeasure starts again from this base
	}
	
	/**
	 * Set the dimension of the grid. 
	 * @param dimension 
	 */
	public void setGridSize(int dimension)
	{
		// Non-positive sizes become 1. init reallocates the arrays and resets every colour to 0,
		// and drawables stay null until the next measure.
		if(dimension > 0)
		{
			gridSize = dimension;
			init();
		}
		else
		{
			gridSize = 1;
			init();
		}
	}
	
	/**
	 * Set the alpha component of the cell hexadecimal color.
	 * @param a Must be between 0 to 255, zero or negative values set the default value to 175.
	 */
	public void setAlpha(int a)
	{
		if(a > 0)
			alpha = a;
		else
			alpha = 175;
	}
	
	/**
	 * Set the color of a single cell.
	 * It also can call the update. 
	 * Note: Doesn't update the borders. IF the borders are build and the update will be false, they will be not visible, otherwise they will be colled using the old color. 
	 * @param sqx Identifier of the row.
	 * @param sqy Identifier of the column.
	 * @param mColor The hexadecimal definition of the new cell color. Use hard Codes for RGB, soft code for ARGB
	 * @param update True for update the color, false otherwise.
	 */
	public void setCellColor(int sqx, int sqy, int mColor, boolean update) {
		// With update false only mColor changes. The paint picks it up at the next createCells,
		// which runs on measure.
		this.mColor[sqy][sqx] = mColor;
		if(update)
		{
			mDrawable[sqx][sqy].getPaint().setColor(this.mColor[sqy][sqx]);
            mDrawable[sqx][sqy].getPaint().setAlpha(alpha);
		}
	}
	
	/**
	 * This method is usually called inside the OnDraw method implementation.
	 * @param 	sqx		Cell column.
	 * @param 	sqy		Cell row.
	 * @return int[4] 	An array of all the four grid-distances (from the top-left) needed to draw in the specific cell. Used to spaw images on the grid. 
	 */
	public int[] getCellPositionInPixel(int sqx, int sqy) {
		int[] result = new int[4];
		
		// This formula must stay identical to those in createCells and getHoovered, or images and
		// touches stop lining up with the cells.
		int left = gridPadding + (sqx*2+1)*cellPadding + cellSide * sqx;
		int top = gridPadding + (sqy*2+1)*cellPadding + cellSide * sqy;
		int right = gridPadding + (sqx*2+1)*cellPadding + (sqx+1) * cellSide ;
		int bottom = gridPadding + (sqy*2+1)*cellPadding + (sqy+1) * cellSide;
		
		result[0] = left;
		result[1] = top;
		result[2] = right;
		result[3] = bottom;
		
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
	        
	        if (me.getAction() == MotionEvent.ACTION_DOWN)
	        {
	        	out=false;
	            startCoord = getHoovered((int)me.getX(), (int)me.getY());
	            // A press in the padding or a gap is ignored, but still consumed, so later MOVE
	            // and UP events keep arriving.
	            if (startCoord == null) return true;
	            if (tm != null) tm.cancel();
	            // 450 ms matches the long-press threshold checked on ACTION_UP, so the vibration
	            // and the long selection agree.
	            tm = new cdVibrate(450,450);
	            tm.start();
	        }
	        if (me.getAction() == MotionEvent.ACTION_MOVE)
	        {
	            int[] currentCoord = getHoovered((int)me.getX(), (int)me.getY());
	            // Moving over padding or gaps does not count as leaving the cell.
	            if (currentCoord == null || startCoord == null) return true;
	            if(startCoord[0] != currentCoord[0] || startCoord[1] != currentCoord[1])
	            {
	            	out = true;
	            	if (tm != null) tm.cancel();
	            }
	        }
	        if (me.getAction() == MotionEvent.ACTION_UP) {

	            	if (tm != null) tm.cancel();

	            	int[] currentCoord = getHoovered((int)me.getX(), (int)me.getY());
	            	// A selection fires only if the finger was released in the starting cell and
	            	// never left it.
	            	if((currentCoord != null && startCoord != null) && (startCoord[0] == currentCoord[0] && startCoord[1] == currentCoord[1]) && out==false)
	            	{
	            		// This is the press duration. Example: down at 1000 and up at 1500 gives
	            		// 500 >= 450, so it is reported as long (true).
	            		if ((me.getEventTime() - me.getDownTime())>=450)
	            		{
	            			if (listener != null) listener.onSelectedCell(this, currentCoord[0], currentCoord[1], true);
	            		}
	            		else
	            		{
	            			if (listener != null) listener.onSelectedCell(this, currentCoord[0], currentCoord[1], false);
	            		} 
	            	}
	        }
	        // Always consumed, even when nothing is selected, so the gesture's later events are
	        // delivered here.
	        return true;
	    }

	    private int[] getHoovered(int x, int y) {
	    	int[] coord = new int[2];
	        for (int i = 0; i < gridSize; i++) {
	            for (int j = 0; j < gridSize; j++) {
	            	int left = gridPadding + (j*2+1)*cellPadding + cellSide * j;
	    			int top = gridPadding + (i*2+1)*cellPadding + cellSide * i;
	    			int right = gridPadding + (j*2+1)*cellPadding + (j+1) * cellSide ;
	    			int bottom = gridPadding + (i*2+1)*cellPadding + (i+1) * cellSide;
	                // The comparisons are strict, so points on a cell edge or in a gap return
	                // null. The result is {column, row}.
	                if (left < x && right > x && top < y && bottom > y) {
	                	// column and row
	                	coord[0] = j;
	                	coord[1] = i;
	    				return coord;	 
	                }
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * onFinish vibrates 450 ms after the press unless a move out of the cell or the release
	     * cancels it first. It is created from onTouchEvent, so its callbacks run on the UI
	     * thread.
	     */
	    private class cdVibrate extends CountDownTimer {

	        public cdVibrate(long millisInFuture, long countDownInterval) {
	             super(millisInFuture, countDownInterval);
	        }

	        @Override
	        public void onFinish() {
	            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	        }

	        @Override
	        public void onTick(long millisUntilFinished) {
	        }

	    }

}
