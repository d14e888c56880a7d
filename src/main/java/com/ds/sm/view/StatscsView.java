/*
 * Draws a simple bar chart: a grey baseline 25dp above the bottom, evenly spaced labels from a
 * string-array resource, and one bar with its number for each value string, scaled so 0 sits on
 * the baseline and 100 reaches the top. Sizes and paints are set up in layout, which must run
 * before onDraw; fillRect swaps in new values and redraws.
 */
package com.ds.sm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ds.covestro.R;
import com.ds.sm.util.Utils;

public class StatscsView extends View{
	private Paint axisLinePaint;//画轴线
	private Paint titlePaint;//画标题
	private Paint recPaint;//画矩形
	private int ScrHeight;//控件高度
	private int ScrWidth;//控件宽度
	private String[] xTitles = getResources().getStringArray(R.array.StatscsView_item);
	/**
	 * Holds five zeros until fillRect is called; every entry must parse as an integer or onDraw
	 * throws NumberFormatException.
	 */
	private String[] yValues = new String[] {"0","0","0","0","0"};
	private Context mContext;
	@SuppressLint("NewApi") public StatscsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mContext = context;
	}
	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		ScrHeight = getHeight();
		ScrWidth = getWidth();
		axisLinePaint = new Paint();
		titlePaint = new Paint();
		recPaint = new Paint();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		axisLinePaint.setStyle(Paint.Style.FILL);
		axisLinePaint.setColor(getResources().getColor(R.color.gray3));
		axisLinePaint.setAntiAlias(true);
		//绘制X轴
		canvas.drawLine(0, ScrHeight-Utils.dip2px(getContext(), 25), ScrWidth, ScrHeight-Utils.dip2px(getContext(), 25), axisLinePaint);
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setColor(getResources().getColor(R.color.gray4));
		titlePaint.setTextSize(Utils.sp2px(getContext(), 10));
		titlePaint.setAntiAlias(true);
		int xAxisLength = ScrWidth;
		// The extra column leaves a margin at both ends: with a 600px width and five labels, step
		// is 100 and labels sit at x = 100 through 500.
		int columCount = xTitles.length + 1;
		int step = xAxisLength/columCount;
		for(int i=0;i<columCount-1;i++){
			//绘制X轴上的标题
			canvas.drawText(xTitles[i], (i+1)*step , ScrHeight-Utils.dip2px(getContext(), 10), titlePaint);
		}
		recPaint.setColor(Color.parseColor("#1aace0"));
		//绘制矩形
		for(int i=0 ;i<yValues.length; i++){
			int value = Integer.parseInt(yValues[i]);
			// Heights go in tens from the top: a value of 55 gives 55/10 = 5, so num is 5 and the
			// bar top sits halfway up the plotting area; values under 10 give a bar of no height.
			int num = 10 - value/10;
			Rect rect = new Rect();
			rect.left = (i+1)*step-Utils.dip2px(getContext(), 10)+Utils.dip2px(getContext(), 10);
			rect.right = (i+1)*step+Utils.dip2px(getContext(), 10)+Utils.dip2px(getContext(), 10);
			int rh = (ScrHeight-Utils.dip2px(getContext(), 25))*num/10 ;
			// Bars for values over 30 are lowered by 20sp and their number is drawn inside the bar
			// below its top; smaller values get the number 5dp above the bar.
			if (value <= 30) {
				rect.top = rh;
			}else {
				rect.top =rh + Utils.sp2px(getContext(), 20);
			}
			rect.bottom = ScrHeight-Utils.dip2px(getContext(), 25);
			canvas.drawRect(rect, recPaint);
			//加上标题
			if(value <= 30){
				canvas.drawText(yValues[i], (i+1)*step+8, rh-Utils.dip2px(getContext(), 5), titlePaint);
			}else {
				canvas.drawText(yValues[i], (i+1)*step+8, rh + Utils.dip2px(getContext(), 15), titlePaint);	
			}
		}
	}
	
	/**
	 * The array reference itself is kept, so later changes to it show on the next redraw.
	 */
	public void fillRect(String[] values){
		this.yValues = values;
		invalidate();
	}
}
