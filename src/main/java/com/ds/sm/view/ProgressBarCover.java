/*
 * Circular score gauge: a black track circle under a coloured arc that starts at the left and
 * sweeps clockwise in proportion to progress out of maxProgress. The score text and a unit
 * character are drawn in the middle. The setProgress variants set the values and request a redraw;
 * setProgressNotInUiThread does so from other threads.
 */
package com.ds.sm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.ds.covestro.R;
import com.ds.sm.util.Utils;

public class ProgressBarCover extends View {
	Context context;

	public ProgressBarCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	String total;
	private int maxProgress = 100;
	private int progress = 0;
	private int progressStrokeWidth = 15;
	private int marxArcStorkeWidth = 16;
	RectF oval = new RectF();
	Paint paint = new Paint();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// Together the two checks set both sides to the smaller one, so a 300 by 400 view draws in
		// a 300 by 300 square.
		if (width > height) {
			width = height;
		}
		if (width <= height) {
			height = width;
		}

		// 绘制圆圈，进度条

		paint.setAntiAlias(true); // 消除锯齿

		paint.setColor(this.getResources().getColor(R.color.black));

		canvas.drawColor(Color.TRANSPARENT); // 设置背景颜色

		paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度
		paint.setStyle(Style.STROKE);
		// Inset by half the 16 px arc stroke, so the wider arc stays inside: 300 gives an oval
		// from 8 to 292.
		oval.left = marxArcStorkeWidth / 2; // 左上角x
		oval.top = marxArcStorkeWidth / 2; // 左上角y
		oval.right = width - marxArcStorkeWidth / 2; // 右下角x
		oval.bottom = height - marxArcStorkeWidth / 2; // 右下角y
		canvas.drawArc(oval, 180, 360, false, paint); // 画底圈

		// 画最外圆弧

		paint.setColor(this.getResources().getColor(R.color.tab_text_selected));

		paint.setStrokeWidth(marxArcStorkeWidth); // 设置圆环的宽度

		// Zero still shows a short arc of 5 units, an 18 degree sweep when maxProgress is 100.
		if (progress == 0) {

			canvas.drawArc(oval, 180, 360 * (5f / maxProgress), false, paint);

		} else {
			// The float cast avoids integer division: 25 of 100 gives 90 degrees, from the left
			// edge up to the top.
			canvas.drawArc(oval, 180, 360 * ((float) progress / maxProgress), false, paint);
		}

		// 画文字

		paint.setStrokeWidth(1);

		// A null total becomes the text null here, but it is drawn only when total is non-null and
		// not 0.
		String tetx = total + "";

		int textHeight = height / 4 + 55;
		paint.setTextSize(textHeight);
		int textWidth = (int) paint.measureText(tetx, 0, tetx.length());

		paint.setStyle(Style.FILL);

		paint.setColor(this.getResources().getColor(R.color.sm_white));

		if (total != null && !total.equals("0")) {
			// Centred horizontally by half the measured width; the baseline sits a quarter of the
			// text size below the middle.
			canvas.drawText(tetx, width / 2 - textWidth / 2, height / 2
					+ textHeight / 4, paint);

			tetx = "分";
			paint.setTextSize(80);
			// The unit follows the number's right edge at a fixed 80 px.
			canvas.drawText(tetx, width / 2 + textWidth / 2, height / 2
					+ textHeight / 4, paint);
		}

		int screenWidth = Utils.getScreenWidth(context);

		float temp = ((float) progress / maxProgress) * 360;

		if (temp >= 0 && temp <= 90) {
			if (temp == 90.0) {
				float x = this.getWidth() / 2;
			} else {
				float x = this.getWidth() / 7 - (int) (100 * Math
						.cos((temp * Math.PI) / 180));
				float y = 130 - (int) (100 * Math
						.sin((temp * Math.PI) / 180));
			}
		} else if (temp > 90 && temp <= 180) {

			if (temp == 180.0) {
				float x = this.getWidth() / 2 + 120;
			} else {
				float x = screenWidth / 2 + (int) (100 * Math
						.cos((temp * Math.PI) / 180));
				float y = 150 - (int) (100 * Math
						.sin((temp * Math.PI) / 180));
			}

		} else if (temp > 180 && temp <= 270) {

			if (temp == 270.0) {
				float x = screenWidth / 2;
			} else {
				float x = screenWidth / 2 + (int) (100 * Math
						.cos((temp * Math.PI) / 180));
				float y = 600 + (int) (100 * Math
						.sin((temp * Math.PI) / 180));
			}

		} else if (temp > 270 && temp <= 360) {

			if (temp == 360.0) {
				float x = this.getWidth() / 7;
			} else {
				float x = this.getWidth() / 7 - (int) (100 * Math
						.cos((temp * Math.PI) / 180));
				float y = 500 + (int) (100 * Math
						.sin((temp * Math.PI) / 180));
			}
		}

	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress, View view) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * Also stores the text onDraw shows; a progress of 0 puts the rotation from pointRotationAnima
	 * on the given view.
	 */
	public void setProgress(int progress, View view, String total) {
		this.progress = progress;
		this.total = total;
		if (progress == 0) {
			view.setAnimation(pointRotationAnima(0, 15));
		}

		invalidate();

	}

	public void setProgressNotInUiThread(int progress, View view) {
		this.progress = progress;
		// postInvalidate queues the redraw on the UI thread, so this works from a worker thread.
		this.postInvalidate();
	}

	/**
	 * The end angle is offset by 216, so (0, 15) turns from 0 to 231 degrees about the view centre
	 * in 1 ms. It plays twice and holds the end angle.
	 */
	private Animation pointRotationAnima(float fromDegrees, float toDegrees) {

		// 创建RotateAnimation对象

		RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, 216 + toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// 设置动画执行一次时间

		rotateAnim.setDuration(1);

		// 设置动画执行次数

		rotateAnim.setRepeatCount(1);

		// 在动画结束后，保持动画状态

		rotateAnim.setFillAfter(true);

		// 返回RotateAnimate对象

		return rotateAnim;

	}

}
