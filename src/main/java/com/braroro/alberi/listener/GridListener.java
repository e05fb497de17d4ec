package com.braroro.alberi.listener;

import android.view.View;

/**
 * Called when a grid cell is touched; longClick distinguishes a long press.
 */
public interface GridListener
{
	/**
	 * Action managed if a cell of the field is selected
	 * @param source
	 * @param x
	 * @param y
	 * @param longClick
	 */
	void onSelectedCell(View source, int x, int y, boolean longClick);
}
