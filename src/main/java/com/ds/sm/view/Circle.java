/*
 * Draws a centred graphic: a filled disc, four concentric coloured rings, five thin white tick
 * wedges and a small red outlined region. onLayout must run before onDraw, because it sets the
 * centre and base radius that each drawing step reads. SetTestValue draws on a canvas the caller
 * supplies, with the paint as onDraw last left it.
 */
package com.ds.sm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ds.sm.util.Utils;

public class Circle extends View {

	public Circle(Context context) {
		super(context);
		this.context = context;
	}

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	int startCx, startCy, r, powerValue, cardiopulmonaryValue;
	private Path path1 = new Path();
	Paint paint = new Paint();
	Paint paint1 = new Paint();
	private Context context;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		startCx = getWidth() / 2;
		startCy = getHeight() / 2;
		r = Utils.dip2px(context, 17);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#79C6CE"));
		paint.setStyle(Paint.Style.FILL);
		// The first ring's radius, dip2px of 17 added to dip2px of 17, minus half its 16.4 stroke,
		// leaves its inner edge at about 25.8, just outside this disc of 25.
		canvas.drawCircle(startCx, startCy, Utils.dip2px(context, 25), paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Utils.dip2px(context, 3.3f));
		// 绘制圆环
		int radius = r;
		int i = 0;
		while (i < 4) {
			// Grows the radius by 17dp before each ring, so the first ring is drawn at base plus
			// 17dp; r itself stays at the base, so each draw gives the same rings.
			radius += Utils.dip2px(context, 17);
			paint.setAntiAlias(true);
			switch (i) {
			case 0:
				paint.setColor(Color.parseColor("#80CEDB"));
				break;
			case 1:
				paint.setColor(Color.parseColor("#92D0DB"));
				break;
			case 2:
				paint.setColor(Color.parseColor("#A6D8DF"));
				break;
			case 3:
				paint.setColor(Color.parseColor("#C0DEE0"));
				break;

			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Utils.dip2px(context, 16.4f));

			canvas.drawCircle(startCx, startCy, radius, paint);
			i++;
		}
		// 绘制刻度
		paint1.setColor(Color.WHITE);
		// Each call sweeps 1 degree with useCenter true and paint1's default fill, so it gives a
		// thin wedge. The wedge starts at (startCx, startCx), the centre of a square of side
		// 2*startCx at the top-left corner. That point is the view centre only when the view is
		// square.
		canvas.drawArc(new RectF(0, 0, startCx * 2, startCx * 2), 343,
				1, true, paint1);
		canvas.drawArc(new RectF(0, 0, startCx * 2, startCx * 2), 55, 1,
				true, paint1);
		canvas.drawArc(new RectF(0, 0, startCx * 2, startCx * 2), 128,
				1, true, paint1);
		canvas.drawArc(new RectF(0, 0, startCx * 2, startCx * 2), 198,
				1, true, paint1);
		canvas.drawArc(new RectF(0, 0, startCx * 2, startCx * 2), 271,
				1, true, paint1);

		// 绘制指示区域，以 startCx 为圆心
		paint.setColor(Color.RED);
		paint.setStrokeWidth(1);
		// Math.cos and Math.sin take radians, so the angles 40, 45 and so on are converted from
		// degrees; path1 is emptied first so each draw gives one region.
		path1.reset();
		// The first vertex is startCx - 160 pixels from the centre: a 400 px wide view puts it 40
		// px out at 40 degrees, about (230.6, 225.7). Below 320 px width the distance turns
		// negative and the point flips to the opposite side.
		path1.moveTo((float) (startCx + (startCx - 160) * Math.cos(Math.toRadians(40))),
				(float) (startCx + (startCx - 160) * Math.sin(Math.toRadians(40))));
		path1.lineTo((float) (startCx + startCx / 2f * Math.cos(Math.toRadians(45))),
				(float) (startCx + startCx / 2f * Math.sin(Math.toRadians(45))));
		path1.lineTo((float) (startCx + startCx / 2f * Math.cos(Math.toRadians(50))),
				(float) (startCx + startCx / 2f * Math.sin(Math.toRadians(50))));
		path1.lineTo((float) (startCx + startCx / 2f * Math.cos(Math.toRadians(55))),
				(float) (startCx + startCx / 2f * Math.sin(Math.toRadians(55))));
		path1.lineTo((float) (startCx + startCx / 2f * Math.cos(Math.toRadians(60))),
				(float) (startCx + startCx / 2f * Math.sin(Math.toRadians(60))));
		path1.close();
		canvas.drawPath(path1, paint);
	}

	/**
	 * Both y values use integer division by the passed values, so zero for either throws
	 * ArithmeticException. After onDraw, paint is red with a 1 px stroke.
	 */
	public void SetTestValue(Canvas canvas, int powerValue,
			int cardiopulmonaryValue) {
		Path path = new Path();
		path.moveTo(Utils.dip2px(context, 13),
				(startCx - Utils.dip2px(context, 13)) / powerValue);
		path.lineTo(Utils.dip2px(context, 25),
				(startCx - Utils.dip2px(context, 25)) / cardiopulmonaryValue);
		path.close();
		canvas.drawPath(path, paint);
	}
}
