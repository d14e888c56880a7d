/*
 * The footer is a RefreshBar added as the last child and laid out past the bottom edge; pulling
 * scrolls the whole layout up to show it. onInterceptTouchEvent takes over a drag once the content
 * is at its end, and onTouchEvent turns the drag into a scroll and a footer state. loading blocks
 * new pulls until the caller calls onFooterRefreshComplete.
 */
package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ds.covestro.R;

/**
 * Vertical layout around a scrolling view. When that view is at its end, pulling up reveals a
 * footer below it; releasing once the whole footer shows asks the listener for more, and the
 * footer stays until onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	private RefreshBar footer;
	private OnPullFooterRefreshListener listener;
	private boolean loading;
	private float downY;
	/**
	 * The minimum upward drag before the gesture is taken from the content.
	 */
	private int touchSlop;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		footer = new RefreshBar(context, R.string.xlistview_footer_hint_normal,
				R.string.xlistview_footer_hint_ready, R.string.xlistview_header_hint_loading);
	}

	public interface OnPullFooterRefreshListener {
		void onPullFooterRefresh(PullToRefreshView view);
	}

	public void setOnPullFooterRefreshListener(OnPullFooterRefreshListener l) {
		listener = l;
	}

	public void onFooterRefreshComplete() {
		loading = false;
		footer.setState(RefreshBar.NORMAL);
		scrollTo(0, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation, so the content from XML stays the first child, which atEnd reads.
		addView(footer.view, new LayoutParams(LayoutParams.MATCH_PARENT, footer.height));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super runs first, so the footer's placement below the edge replaces the one LinearLayout
		// gave it.
		super.onLayout(changed, l, t, r, b);
		// the footer waits just below the bottom edge
		footer.view.layout(0, b - t, r - l, b - t + footer.height);
	}

	/** Whether the content (the first child) cannot scroll any further down. */
	private boolean atEnd() {
		View content = getChildAt(0);
		// If the footer is the only child, there is no content and no pull starts.
		return content != footer.view && !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Only an upward drag (downY above the current y) beyond the slop is taken, while not
			// loading and at the end. E.g. a slop of 16 needs the finger 17 px above where it went
			// down.
			return !loading && downY - ev.getY() > touchSlop && atEnd();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Claims the gesture only when the content is already at its end.
			return atEnd();
		case MotionEvent.ACTION_MOVE:
			if (!loading) {
				// Half the drag, kept within 0 and twice the footer height. With a height of 60, a
				// 150 px drag scrolls 75 and marks READY, while a 300 px drag stops at 120.
				int pull = Math.max(0, Math.min((int) (downY - ev.getY()) / 2, 2 * footer.height));
				scrollTo(0, pull);
				footer.setState(pull >= footer.height ? RefreshBar.READY : RefreshBar.NORMAL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!loading) {
				// With no listener, a READY release just snaps back.
				if (footer.state == RefreshBar.READY && listener != null) {
					loading = true;
					// Holds exactly one footer height of scroll, so the loading footer stays in
					// view until completion.
					scrollTo(0, footer.height);
					footer.setState(RefreshBar.LOADING);
					listener.onPullFooterRefresh(this);
				} else {
					scrollTo(0, 0);
					footer.setState(RefreshBar.NORMAL);
				}
			}
			return true;
		}
		return false;
	}
}
