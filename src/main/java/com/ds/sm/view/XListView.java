/*
 * Holds a vertical body of a header bar, a row of two column layouts and a footer bar. fill()
 * rebuilds the columns from the adapter whenever the adapter is set or reports a change, and gives
 * each item view a click handler. A downward drag at the top is intercepted and fed to
 * header.pull; on release, a header in READY state starts a refresh. Loading more starts from a
 * footer tap or from scrolling to the bottom, both through startLoadMore. refreshing and loading
 * stay set until the caller calls stopRefresh or stopLoadMore.
 */
package com.ds.sm.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ds.covestro.R;

/**
 * Two-column list: each item goes into the shorter column. Pulling down at the top shows a
 * header that refreshes when released far enough; reaching the end, or tapping the footer,
 * loads more. The header counts as position 0, so item i is reported as position i + 1.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	private static final int COLUMNS = 2;

	private ListAdapter adapter;
	private IXListViewListener listener;
	private LinearLayout[] columns = new LinearLayout[COLUMNS];
	private RefreshBar header, footer;
	/**
	 * While either flag is set, startLoadMore does nothing; while refreshing, atTop() is false, so
	 * the header cannot be pulled.
	 */
	private boolean refreshing, loading, pullLoadEnable;
	/**
	 * downY is where the gesture began, used for the slop test; lastY is the previous event, used
	 * for per-move deltas.
	 */
	private float downY, lastY;
	private int touchSlop;

	/**
	 * Any data change rebuilds both columns from scratch.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setFillViewport(true);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		header = new RefreshBar(context, R.string.xlistview_header_hint_normal,
				R.string.xlistview_header_hint_ready, R.string.xlistview_header_hint_loading);
		// The header starts collapsed.
		header.setVisible(0);
		body.addView(header.view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < COLUMNS; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Height 0 with weight 1 gives the columns the height that the header and footer leave.
		body.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new RefreshBar(context, R.string.xlistview_footer_hint_normal,
				R.string.xlistview_footer_hint_ready, R.string.xlistview_header_hint_loading);
		footer.view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true).
		footer.view.setVisibility(GONE);
		body.addView(footer.view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(body);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** Shows the footer and lets the end of the list load more. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.view.setVisibility(enable ? VISIBLE : GONE);
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// Unregistering stops the old adapter's changes from rebuilding this list.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	/** Rebuilds the columns from the adapter, each item going to the shorter column. */
	private void fill() {
		int[] heights = new int[COLUMNS];
		// Before the first layout the width is 0, so items are not measured here.
		int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Ties go to column 0; e.g. heights 300 and 200 put the next item in column 1.
			int c = heights[1] < heights[0] ? 1 : 0;
			// No view is passed for reuse, so every fill makes new item views.
			View item = adapter.getView(i, null, columns[c]);
			// Shifted by one, since the header is position 0.
			final int position = i + 1;
			final long id = adapter.getItemId(i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, id);
				}
			});
			columns[c].addView(item);
			// Without a width, every item counts as 1, so items alternate between column 0 and
			// column 1.
			if (columnWidth > 0) {
				item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				heights[c] += item.getMeasuredHeight();
			} else {
				heights[c] += 1;
			}
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setState(RefreshBar.NORMAL);
		header.setVisible(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setState(RefreshBar.NORMAL);
	}

	private void startLoadMore() {
		// All four conditions must hold, so repeated scroll events during a load do not call
		// onLoadMore again.
		if (pullLoadEnable && !loading && !refreshing && listener != null) {
			loading = true;
			footer.setState(RefreshBar.LOADING);
			listener.onLoadMore();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// the end of the list came into view
		if (t > oldt && adapter != null && adapter.getCount() > 0 && !canScrollVertically(1)) {
			startLoadMore();
		}
	}

	private boolean atTop() {
		// While refreshing, pulls are ignored.
		return getScrollY() == 0 && !refreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture only for a downward move past the slop, measured from the down
			// point, at the top; taps and other moves stay with the items.
			if (atTop() && ev.getY() - downY > touchSlop) {
				lastY = ev.getY();
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// dy > 0 is needed only to start a pull; once the header shows, upward moves go to
			// pull as well and can push it back.
			if (atTop() && (header.visible > 0 || dy > 0)) {
				header.pull(dy);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A READY header with a listener stays open at full height while refreshing; any other
			// release collapses it, READY included when no listener is set.
			if (header.visible > 0 && !refreshing) {
				if (header.state == RefreshBar.READY && listener != null) {
					refreshing = true;
					header.setVisible(header.height);
					header.setState(RefreshBar.LOADING);
					listener.onRefresh();
				} else {
					header.setVisible(0);
					header.setState(RefreshBar.NORMAL);
				}
			}
			break;
		}
		// Events are still passed on to the superclass when the header does not take them.
		return super.onTouchEvent(ev);
	}
}
