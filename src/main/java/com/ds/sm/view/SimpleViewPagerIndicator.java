package com.ds.sm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.covestro.R;

/**
 * A row of tab titles over a ViewPager with a line under the current one; the line follows the
 * pager as it scrolls, and a tap on a title is reported to the SelectTab listener.
 */
public class SimpleViewPagerIndicator extends LinearLayout {

	private TextView[] tabs = new TextView[0];
	private float position;
	private Paint linePaint = new Paint();
	private int lineHeight;
	private SelectTab selectTab;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		linePaint.setColor(getResources().getColor(R.color.tab_text_selected));
		lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	public interface SelectTab {
		void OnSelectTabListener(int index);
	}

	public void setSelectTabListener(SelectTab listener) {
		selectTab = listener;
	}

	public void setTitles(String[] titles) {
		removeAllViews();
		// Replaces all tabs and puts the line back on the first.
		tabs = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			tabs[i] = new TextView(getContext());
			tabs[i].setText(titles[i]);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectTab != null) {
						// The index is reported only when a listener is set.
						selectTab.OnSelectTabListener(index);
					}
				}
			});
			// Zero width with weight 1 gives every tab the same share of the row.
			addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		scroll(0, 0);
	}

	/** Places the line offset of the way from tab position to the next. */
	public void scroll(int position, float offset) {
		this.position = position + offset;
		// The title nearest the line is coloured. E.g. position 1 with offset 0.6 gives 1.6, which
		// highlights tab 2.
		int current = Math.round(this.position);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == current ? R.color.tab_text_selected : R.color.tab_text_default));
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (tabs.length > 0) {
			float tabWidth = getWidth() / (float) tabs.length;
			// E.g. width 900 with three tabs: tabs are 300 wide, and position 1.6 draws the line
			// from 480 to 780.
			float left = position * tabWidth;
			canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
		}
	}
}
