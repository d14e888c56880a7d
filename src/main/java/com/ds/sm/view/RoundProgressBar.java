/*
 * Draws in onDraw from max and progress: the full track ring, then an arc in the selected-tab
 * colour, then the percentage text. Each setter stores its value and invalidates, so the next draw
 * shows the change.
 */
package com.ds.sm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ds.covestro.R;

/**
 * A ring that fills clockwise from the top with the progress, with the percentage in the middle
 * when the text is displayable.
 */
public class RoundProgressBar extends View {

	private int max = 100;
	private int progress;
	private boolean textIsDisplayable = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The stroke width of both rings, 6 dp in pixels.
	 */
	private float ringWidth;

	public RoundProgressBar(Context context) {
		super(context);
		ringWidth = 6 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setTextIsDisplayable(boolean displayable) {
		textIsDisplayable = displayable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius leaves a full ring width inside the smaller side, so the stroke, centred on
		// the oval, stays within the view.
		float r = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(getResources().getColor(R.color.ring_track));
		canvas.drawOval(oval, paint);
		paint.setColor(getResources().getColor(R.color.tab_text_selected));
		// A max of zero or less draws no arc, and progress above max is capped. E.g. 30 of 120
		// gives 0.25, a 90 degree sweep and "25%".
		float fraction = max > 0 ? Math.min(1f, progress / (float) max) : 0;
		// A start angle of -90 begins the sweep at the top, and the positive sweep runs clockwise.
		canvas.drawArc(oval, -90, 360 * fraction, false, paint);
		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			// Shifting the baseline by half of ascent plus descent centres the text vertically on
			// cy.
			canvas.drawText((int) (fraction * 100) + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
