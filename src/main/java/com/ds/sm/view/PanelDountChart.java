/*
 * Radar-style chart of five percentages on axes at 54, 126, 198, 270 and 342 degrees around the
 * view centre. fillCircle stores the values and requests a redraw. onDraw paints the background
 * bitmap and derives centre and radius from the size saved in layout. It then draws the five-point
 * polygon twice through setKuang and puts a dot with the integer value at each vertex. Each
 * CalcArcEndPointXY call replaces the point that getPosX and getPosY return, so every read must
 * follow its own calculation.
 */
package com.ds.sm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ds.covestro.R;
import com.ds.sm.util.Utils;

@SuppressLint("NewApi")
public class PanelDountChart extends View {

	private int ScrHeight, ScrWidth;
	private float cirX, cirY, radius;
	/**
	 * Percentages of radius: 50 puts a vertex halfway out, 0 at the centre, and anything above 100
	 * beyond the radius.
	 */
	private float value1 = 0, value2 = 0, value3 = 0, value4 = 0, value5 = 0; // 各项数值（百分比）
	private Paint PaintDcred, PaintDcLine;
	private XChartCalc xcalc;
	private Context mContext;

	public PanelDountChart(Context cont) {
		super(cont);
		mContext = cont;
	}

	final int DuCount = 5; // 多少段

	public PanelDountChart(Context cont, AttributeSet att) {
		super(cont, att);
		// 采用软件方式去描绘自定义view
		setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
		mContext = cont;
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		ScrHeight = getHeight();
		ScrWidth = getWidth();

	}

	@Override
	public void onDraw(Canvas canvas) {
		/**** 绘制背景图片 *******/
		PaintDcred = new Paint();
		PaintDcred.setStyle(Style.FILL);
		PaintDcred.setColor(android.graphics.Color.WHITE);
		PaintDcred.setAntiAlias(true);
		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.iv_circle);
		canvas.drawBitmap(bitmap1, 0, 0, PaintDcred);
		/******** 构造圆点 ******/
		cirX = ScrWidth / 2;
		cirY = ScrHeight / 2;
		radius = ScrHeight / 2 - Utils.dip2px(mContext, 22.5f);
		/** 坐标计算对象 **/
		xcalc = new XChartCalc();
		/************** 构造画笔 ********/
		PaintDcLine = new Paint();
		PaintDcLine.setStyle(Style.FILL);
		PaintDcLine.setColor(Color.WHITE);
		// Alpha 100 of 255 keeps the fill see-through over the background image.
		PaintDcLine.setAlpha(100);
		PaintDcLine.setTypeface(Typeface.DEFAULT_BOLD);

		Paint PaintDcLabe2 = new Paint();
		PaintDcLabe2.setStyle(Style.STROKE);
		PaintDcLabe2.setColor(Color.parseColor("#36B3DF"));
		PaintDcLabe2.setStrokeWidth(Utils.dip2px(mContext, 1));
		PaintDcLabe2.setTypeface(Typeface.DEFAULT_BOLD);
		PaintDcLabe2.setAntiAlias(true);

		// The same path is drawn twice: first filled with the translucent white paint, then
		// stroked with the second paint so the outline sits on top.
		setKuang(canvas, PaintDcLine);
		setKuang(canvas, PaintDcLabe2);

		/*********** 显示 value 值 ************/
		Paint PaintDcLabe = new Paint();
		PaintDcLabe.setStyle(Style.FILL);
		PaintDcLabe.setColor(Color.parseColor("#36B3DF"));
		PaintDcLabe.setStrokeWidth(Utils.dip2px(mContext, 1));
		PaintDcLabe.setTypeface(Typeface.DEFAULT_BOLD);
		PaintDcLabe.setAntiAlias(true);
		// The labels are drawn with PaintDcred, which also drew the bitmap, so its text size is
		// set here.
		PaintDcred.setTextSize(Utils.sp2px(mContext, 5));

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value5 / 100.0f), 342f); // 圆心
																				// 半径
																				// 弧度（角度）
		canvas.drawCircle(xcalc.getPosX(), xcalc.getPosY(),
				Utils.dip2px(mContext, 6), PaintDcLabe);
		// The text is the truncated value, shifted left 2.5 and down 1.5 to sit inside the dot.
		canvas.drawText((int) value5 + "", xcalc.getPosX()
				- Utils.dip2px(mContext, 2.5f),
				xcalc.getPosY() + Utils.dip2px(mContext, 1.5f), PaintDcred);

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value1 / 100.0f), 54f); // 圆心
																				// 半径
																				// 弧度（角度）
		canvas.drawCircle(xcalc.getPosX(), xcalc.getPosY(),
				Utils.dip2px(mContext, 6), PaintDcLabe);
		canvas.drawText((int) value1 + "", xcalc.getPosX()
				- Utils.dip2px(mContext, 2.5f),
				xcalc.getPosY() + Utils.dip2px(mContext, 1.5f), PaintDcred);

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value2 / 100.0f), 126f); // 圆心
																				// 半径
																				// 弧度（角度）
		canvas.drawCircle(xcalc.getPosX(), xcalc.getPosY(),
				Utils.dip2px(mContext, 6), PaintDcLabe);
		canvas.drawText((int) value2 + "", xcalc.getPosX()
				- Utils.dip2px(mContext, 2.5f),
				xcalc.getPosY() + Utils.dip2px(mContext, 1.5f), PaintDcred);

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value4 / 100.0f), 270f); // 圆心
																				// 半径
																				// 弧度（角度）
		canvas.drawCircle(xcalc.getPosX(), xcalc.getPosY(),
				Utils.dip2px(mContext, 6), PaintDcLabe);
		canvas.drawText((int) value4 + "", xcalc.getPosX()
				- Utils.dip2px(mContext, 2.5f),
				xcalc.getPosY() + Utils.dip2px(mContext, 1.5f), PaintDcred);

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value3 / 100.0f), 198f); // 圆心
																				// 半径
																				// 弧度（角度）
		canvas.drawCircle(xcalc.getPosX(), xcalc.getPosY(),
				Utils.dip2px(mContext, 6), PaintDcLabe);
		canvas.drawText((int) value3 + "", xcalc.getPosX()
				- Utils.dip2px(mContext, 2.5f),
				xcalc.getPosY() + Utils.dip2px(mContext, 1.5f), PaintDcred);

	}

	/**** 构造框 ***/
	private void setKuang(Canvas canvas, Paint paint) {
		// Vertices follow angle order, value1 at 54 through value5 at 342, then close back to the
		// first.
		Path path1 = new Path();
		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value1 / 100.0f), 54f); // 圆心
																				// 半径
																				// 弧度（角度）
		path1.moveTo(xcalc.getPosX(), xcalc.getPosY());

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value2 / 100.0f), 126f); // 圆心
																				// 半径
																				// 弧度（角度）
		path1.lineTo(xcalc.getPosX(), xcalc.getPosY());

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value3 / 100.0f), 198f); // 圆心
																				// 半径
																				// 弧度（角度）

		path1.lineTo(xcalc.getPosX(), xcalc.getPosY());

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value4 / 100.0f), 270f); // 圆心
																				// 半径
																				// 弧度（角度）
		path1.lineTo(xcalc.getPosX(), xcalc.getPosY());

		xcalc.CalcArcEndPointXY(cirX, cirY, radius * (value5 / 100.0f), 342f); // 圆心
																				// 半径
																				// 弧度（角度）
		path1.lineTo(xcalc.getPosX(), xcalc.getPosY());

		path1.close();
		canvas.drawPath(path1, paint);
	}

	/** 调用去填充value 值 ***/
	public void fillCircle(int v1, int v2, int v3, int v4, int v5) {
		value1 = v1;
		value2 = v2;
		value3 = v3;
		value4 = v4;
		value5 = v5;

		invalidate();

	}
}
