/*
 * Contract for a footer that paints within given bounds and reports its height.
 */
package com.ds.sm.view;

import android.graphics.Canvas;

public interface Footable {
	
	boolean draw(Canvas canvas,int l, int t, int r, int b);
	
	int getHeight();

}
