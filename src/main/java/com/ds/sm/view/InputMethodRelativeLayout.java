package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Reports when the soft keyboard opens or closes: the window shrinks or grows this layout.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	private OnSizeChangedListenner listener;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSizeChangedListenner {
		/** shown is true when the keyboard has opened. */
		void onSizeChange(boolean shown, int w, int h);
	}

	/**
	 * A null listener stops the reports.
	 */
	public void setOnSizeChangedListenner(OnSizeChangedListenner l) {
		listener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the first layout and width changes (rotation) are no keyboard
		if (listener != null && oldh != 0 && w == oldw && h != oldh) {
			// A shorter layout means the keyboard opened. E.g. height 1800 to 1100 gives shown
			// true.
			listener.onSizeChange(h < oldh, w, h);
		}
	}
}
