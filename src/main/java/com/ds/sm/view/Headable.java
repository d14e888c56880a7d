/*
 * Contract for a pull header that paints itself, takes state changes with text, and reports its
 * height and state.
 */
package com.ds.sm.view;

import android.content.Context;
import android.graphics.Canvas;

public interface Headable {

	/**
	 * Codes passed to stateChange and returned by getState.
	 */
	int STATE_REST = 0;
	int STATE_PULL = 4;
	int STATE_RELEASE = 5;
	int STATE_LOADING = 1;
	int STATE_SUCCESS = 2;
	int STATE_FAIL = 3;

	boolean draw(Canvas canvas, int l, int t, int r, int b);

	void stateChange(int state, String text);

	void toastResultInOtherWay(Context content, int state);

	int getHeight();

	int getState();
}
