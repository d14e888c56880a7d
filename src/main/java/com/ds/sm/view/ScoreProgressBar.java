/*
 * Draws the track, the filled part and the score number in onDraw from the clamped progress;
 * setProgress stores the value and invalidates.
 */
package com.ds.sm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ds.covestro.R;

/**
 * Horizontal bar of a 0 to 100 score, with the score written at the end of the filled part.
 */
public class ScoreProgressBar extends View {

	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScoreProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		// Kept within 0 to 100, so 130 draws as 100 and -5 as 0.
		this.progress = Math.max(0, Math.min(progress, 100));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = String.valueOf(progress);
		// Room at the right for the number plus half the height, taken from the bar's width.
		float textWidth = paint.measureText(text) + getHeight() / 2f;
		float barWidth = getWidth() - textWidth;
		float radius = getHeight() / 4f;
		float top = getHeight() / 4f, bottom = getHeight() * 3 / 4f;
		paint.setColor(getResources().getColor(R.color.ring_track));
		canvas.drawRoundRect(0, top, barWidth, bottom, radius, radius, paint);
		// E.g. a 200 px bar at score 40 fills to 80 px.
		float end = barWidth * progress / 100f;
		paint.setColor(getResources().getColor(R.color.tab_text_selected));
		canvas.drawRoundRect(0, top, end, bottom, radius, radius, paint);
		paint.setColor(getResources().getColor(R.color.gray4));
		// The number starts a quarter of the height past the fill's end and is centred on the
		// middle line.
		canvas.drawText(text, end + getHeight() / 4f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
