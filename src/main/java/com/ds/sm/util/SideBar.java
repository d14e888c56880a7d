/*
 * Draws 27 index labels evenly down the view and maps the y position of a touch to one of them.
 * That label is highlighted and shown in the optional TextView until the finger lifts or the
 * gesture is cancelled.
 */
package com.ds.sm.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ds.covestro.R;

/**
 * A column of the letters A to Z and #. While a finger is on it, the touched letter is
 * highlighted and shown large in the given text view.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private int chosen = -1;
	private TextView dialog;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == chosen ? R.color.tab_text_selected : R.color.gray4));
			// Each label gets a band of height / 27. The baseline is lifted by half the gap
			// between the band and the text size: a 540 px view with 15 px text puts A at 20 - 2.5
			// = 17.5.
			canvas.drawText(LETTERS[i], getWidth() / 2f, step * (i + 1) - (step - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y is scaled to an index: y = 100 on a 540 px view gives 100 / 540 * 27 = 5, which is F.
		// The clamp keeps drags above or below the view on A or #.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (dialog != null) {
				dialog.setVisibility(INVISIBLE);
			}
		} else {
			chosen = index;
			if (dialog != null) {
				dialog.setText(LETTERS[index]);
				dialog.setVisibility(VISIBLE);
			}
		}
		invalidate();
		// Consuming every event keeps the rest of the gesture, moves and up included, coming to
		// this view.
		return true;
	}
}
