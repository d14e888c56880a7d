package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The row of a comment. Its MyTextView keeps taps on the names and passes the rest up here, so
 * a tap elsewhere on the row reaches this layout's click listener.
 */
public class MyRelativeLayout extends RelativeLayout {

	/**
	 * Adds nothing to RelativeLayout; the passing of taps comes from MyTextView.
	 */
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
