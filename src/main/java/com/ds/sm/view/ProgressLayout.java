package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ds.covestro.R;

/**
 * Holds a screen's content; showProgress covers it with a spinner until showContent. The
 * children keep their own visibility.
 */
public class ProgressLayout extends RelativeLayout {

	private FrameLayout cover;

	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showProgress() {
		// The cover is built on first use and kept; later calls only show it again.
		if (cover == null) {
			cover = new FrameLayout(getContext());
			cover.setBackgroundColor(getResources().getColor(R.color.progress_cover));
			// swallows touches meant for the hidden content
			cover.setClickable(true);
			cover.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		cover.setVisibility(VISIBLE);
		// Moved to the front each time, since children added after the cover would draw over it.
		cover.bringToFront();
	}

	public void showContent() {
		if (cover != null) {
			// The content children are never touched, so they show again as they were.
			cover.setVisibility(GONE);
		}
	}
}
