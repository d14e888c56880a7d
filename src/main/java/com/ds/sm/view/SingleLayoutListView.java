/*
 * The header is a RefreshBar added as a non-selectable first row and hidden by negative top
 * padding. onTouchEvent feeds drags at the top of the list into header.pull and, on release,
 * either starts a refresh or hides the header again. refreshing blocks further pulls until
 * onRefreshComplete, which also stamps the time.
 */
package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ds.covestro.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-down refresh header. The header is the list's first row, so the items
 * start at position 1.
 */
public class SingleLayoutListView extends ListView {

	private RefreshBar header;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean moveToFirstItemAfterRefresh;
	private boolean doRefreshOnUIChanged;
	/**
	 * -1 means no finger is tracked; a move event then starts tracking from its own position.
	 */
	private float lastY = -1;

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshBar(context, R.string.xlistview_header_hint_normal,
				R.string.xlistview_header_hint_ready, R.string.xlistview_header_hint_loading);
		header.setVisible(0);
		// The false flag keeps the header row from being selectable.
		addHeaderView(header.view, null, false);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	/** Whether the list goes back to its first item when a refresh completes. */
	public void setMoveToFirstItemAfterRefresh(boolean move) {
		moveToFirstItemAfterRefresh = move;
	}

	/** Whether the list refreshes by itself as soon as it is shown. */
	public void setDoRefreshOnUIChanged(boolean refresh) {
		doRefreshOnUIChanged = refresh;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setState(RefreshBar.NORMAL);
		header.setVisible(0);
		header.setTime(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		if (moveToFirstItemAfterRefresh) {
			// Position 0 is the header row.
			setSelection(0);
		}
	}

	private void startRefresh() {
		// This guard stops the size trigger and a pull from starting two refreshes at once.
		if (!refreshing && listener != null) {
			refreshing = true;
			header.setVisible(header.height);
			header.setState(RefreshBar.LOADING);
			listener.onRefresh();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh of 0 marks the list getting a height after having none, which is when the automatic
		// refresh fires.
		if (doRefreshOnUIChanged && oldh == 0) {
			// Posted, so the refresh starts after the current layout pass rather than inside it.
			post(new Runnable() {
				@Override
				public void run() {
					startRefresh();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getY();
			}
			// dy is the move since the previous event, so a 20 px move down pulls the header out
			// by 10.
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// This runs only with the list at its top and no refresh running. A downward drag
			// opens the header, and once it shows, an upward drag shrinks it; the event is
			// consumed, so the list does not scroll as well.
			if (!refreshing && getFirstVisiblePosition() == 0 && header.view.getTop() >= 0
					&& (header.visible > 0 || dy > 0)) {
				header.pull(dy);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (header.visible > 0 && !refreshing) {
				if (header.state == RefreshBar.READY && listener != null) {
					// The header is READY only when it was pulled out to its full height.
					startRefresh();
				} else {
					header.setVisible(0);
					header.setState(RefreshBar.NORMAL);
				}
				// the finger pulled the header, so it taps no item
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
