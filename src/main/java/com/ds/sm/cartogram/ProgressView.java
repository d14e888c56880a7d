/*
 * Draws a rounded track over the whole view, then a rounded bar over its left part, filled with a
 * gradient. The bar's width follows currentCount / maxCount. Each setter stores its value and
 * invalidates, so the next frame redraws the bar.
 */
package com.ds.sm.cartogram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ds.covestro.R;

/**
 * Horizontal bar filled with a gradient in proportion currentCount / maxCount.
 */
public class ProgressView extends View {

	/**
	 * Defaults to 100, so if only setCurrentCount is called its value reads as a percentage.
	 */
	private float maxCount = 100;
	private float currentCount;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A corner radius of half the height gives fully round ends.
		float radius = getHeight() / 2f;
		// The one paint serves both shapes, so the gradient left from the previous bar must be
		// removed before the plain track colour takes effect.
		paint.setShader(null);
		paint.setColor(getResources().getColor(R.color.ring_track));
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
		// Clamped to 0..1, and 0 when maxCount isn't positive, which avoids dividing by zero. For
		// example, 30 of 120 on a 200-pixel view gives 0.25 and an end of 50.
		float fraction = maxCount > 0 ? Math.max(0, Math.min(1, currentCount / maxCount)) : 0;
		float end = getWidth() * fraction;
		// At zero progress only the track is drawn.
		if (end <= 0) {
			return;
		}
		// The gradient spans only the filled width, so even a short bar shows both end colours.
		paint.setShader(new LinearGradient(0, 0, end, 0, getResources().getColor(R.color.progress_start),
				getResources().getColor(R.color.tab_text_selected), Shader.TileMode.CLAMP));
		canvas.drawRoundRect(0, 0, end, getHeight(), radius, radius, paint);
	}
}
