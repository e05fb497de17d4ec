package com.braroro.alberi.view;

import android.content.Context;
import android.view.MotionEvent;

import com.braroro.alberiplus.R;

/**
 * A class that represents a soltion puzzle in a grid.
 * It will inherits from a Grid class, but will not permit any interaction (Listner not used).
 */

public class ListGrid extends Grid {
	private static final String TAG = "LIST_GRID";
	private char[][] solution;
	
	/**
	 * The constructor where is initialise a Grid with the given size and borders
	 */
	public ListGrid(Context context, int dim, char[][] matrix, int bord) {
		// The super constructor allocates mColor with size dim before buildColors fills it.
		super(context, dim, bord);

		this.solution = matrix;
		buildColors();
	}

	
	/**
	 * Disable thouching in the Grid
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Returns false, so touches pass to the parent and no listener is ever called.
		return false;
	}
	
	/**
	 * Set the solution vector
	 * @param field
	 */
	public void setField(char[][] field)
	{
		// The new colours reach the cell paints only when createCells runs again at the next
		// measure.
		solution = field;
		buildColors();
	}
	
	/**
	 * Set various colors depending on the solution vector.
	 */
	private void buildColors(){
		// The matrix must be at least gridSize x gridSize. Letters A-N map to region colours
		// regardless of case, and any other character is grey.
		for (int y = 0; y<gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {	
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
}
