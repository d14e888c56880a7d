package com.ds.sm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ds.covestro.R;

/**
 * The hint row of the pull-to-refresh lists: a text for each state and a spinner while loading.
 * As a list header it is shown only as far as it is pulled out.
 */
class RefreshBar {

	/**
	 * These also index texts, so a state must be 0, 1 or 2.
	 */
	static final int NORMAL = 0, READY = 1, LOADING = 2;

	final View view;
	final int height;
	int visible;
	int state;
	private View progress;
	private TextView hint, time;
	private int[] texts;

	RefreshBar(Context context, int normalText, int readyText, int loadingText) {
		// Inflated without a parent; the owner adds the view.
		view = LayoutInflater.from(context).inflate(R.layout.refresh_bar, null);
		progress = view.findViewById(R.id.refresh_progress);
		hint = (TextView) view.findViewById(R.id.refresh_hint);
		time = (TextView) view.findViewById(R.id.refresh_time);
		height = context.getResources().getDimensionPixelSize(R.dimen.refresh_bar_height);
		texts = new int[] { normalText, readyText, loadingText };
		setState(NORMAL);
	}

	/** Shows the lowest h pixels of the bar (as a header). */
	void setVisible(int h) {
		visible = Math.max(0, h);
		// A negative top padding hides the top. E.g. height 60 and h 20 give padding -40, so the
		// lowest 20 pixels show.
		view.setPadding(0, visible - height, 0, 0);
	}

	/** Follows a pull of dy pixels at half speed; pulled out in full it is ready to refresh. */
	void pull(float dy) {
		// A negative dy pushes the bar back, never below 0.
		setVisible(visible + (int) (dy / 2));
		setState(visible >= height ? READY : NORMAL);
	}

	void setState(int s) {
		state = s;
		hint.setText(texts[s]);
		progress.setVisibility(s == LOADING ? View.VISIBLE : View.GONE);
	}

	void setTime(String text) {
		time.setText(text);
		time.setVisibility(View.VISIBLE);
	}
}
