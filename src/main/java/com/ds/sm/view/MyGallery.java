/*
 * Gallery that takes the touch stream from its children once a drag has moved more than 50 px
 * horizontally, either way, from where it went down.
 */
package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {
	/**
	 * Raw pixels, not scaled by density.
	 */
	private static final int OFFSETX = 50;

	public MyGallery(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

	float startX;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			break;
		default:
			// 横向移动超过阈值时拦截事件
			if (Math.abs(startX - ev.getX()) > OFFSETX) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
