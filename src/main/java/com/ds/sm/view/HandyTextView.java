/*
 * A plain TextView subclass whose three constructors pass straight to TextView, so it can be built
 * in code or from layout XML, with or without a default style.
 */
package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view for labels and values. */
public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
