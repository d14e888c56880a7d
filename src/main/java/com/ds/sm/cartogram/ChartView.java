/*
 * Draws a line chart of string values on a grid, with an optional horizontally scrollable window
 * and tap-to-select points. setValue stores the values and calls caculate, which derives the
 * padded value range and the pixels per unit used by every y position. onDraw runs gridDraw and
 * then drawChart; that order matters because gridDraw sets lastLine, which drawChart reads to
 * decide whether the selected point is in view. Touch handling changes offsetX, which moves the
 * points and grid labels, and a tap changes mPosition, the highlighted point. A value v is drawn
 * at y = top + (limitedMaxValue - v) * yScalePX, so larger values sit higher.
 */
package com.ds.sm.cartogram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ds.covestro.R;

import java.math.BigDecimal;

/**
 * 客制化图表View
 * 
 * 
 */
public class ChartView extends View {
	/** 图型类型 */
	public enum CHART_TYPE {
		BILL, EARNING, MULTI_EARNING 
	}

	/** Y轴坐标分节数 */
	private int yScaleCount = 8;

	/** X轴坐标分节数 */
	private int xScaleCount = 8;

	/**
	 * Top margin in pixels; grid row i lies at top + gapY * i.
	 */
	private int top = 30;

	/**
	 * Left margin in pixels; y labels are centred at half of it, and the chart clip starts here.
	 */
	private int left = 60;

	private int right;

	private int bottom;

	/** 坐标间隔宽度 */
	private int gapX = 1;

	/** 坐标间隔高度 */
	private int gapY = 1;

	/** 每个单位y刻度的值 */
	private float yScale = 0;

	/** 最小值 */
	float min;

	/** 最大值 */
	float max;

	/**
	 * Padded range from caculate; limitedMaxValue maps to the top grid line.
	 */
	private float limitedMinValue = 0;
	private float limitedMaxValue = 0;

	/** 坐标轴颜色 */
	private int axisLineColor = getResources().getColor(R.color.chart_bg_color);

	/** 坐标轴文字颜色 */
	private int axisTextColor = Color.BLACK;
	
	/**X轴文字颜色*/
	private int mXCoordsLabelColor = Color.BLACK;
	
	/** Y轴文字颜色 */
	private int mYCoordsLabelColor = Color.BLACK;
	

	/** 坐标轴文字字号 */
	private int axisTextFont = 21;

	/**  横线颜色 */
	private int backgroudLineColor = Color.BLACK;
	
	/** X轴竖线颜色 */
	private int backgroudLineColorX = Color.WHITE;

	/** 值连线颜色 */
	private int lineColor = getResources().getColor(R.color.chart_point);

	/** 提示颜色 */
	private int tipColor = Color.WHITE;

	/** 背景颜色 */
	private int backgroundColor = getResources().getColor(R.color.chart_point);

	/** 路径 */
	private Path path = new Path();

	/** 画笔 */
	private Paint drawPaint = new Paint();

	/** Y轴每单位值对应的像素 */
	private float yScalePX = 0;

	/** 滚动参数 */
	private float mMove;

	/** 触碰滑动系数 */
	private float scrollRatio = 1.0F;

	/** 左右滑动是否生效 */
	private boolean supportScroll = false;

	/** x轴起点 */
	private float offsetX;

	/** X轴刻度值 */
	private String[] xScaleLabels;

	/** 最近X轴刻度 */
	private int lastLine;

	/** 值 */
	private String[] mPointValue;

	/** 是否第一次加载 */
	private boolean mFirstLoadging = false;

	/** 图型类型 */
	private CHART_TYPE chartType = CHART_TYPE.EARNING;

	/** 触摸到的位置 */
	private int mPosition;

	/**
	 * Half-width in pixels of the square around a point that counts as a tap on it.
	 */
	private static final int TOUCH_RANGE = 35;

	/**
	 * X of the previous touch event, updated after every handled event, so each move computes only
	 * the step since the last event.
	 */
	private float mLastX;
	private OnChartViewListener mCallback;
	private Context mContext;

	public ChartView(Context context, AttributeSet atr) {
		super(context, atr);
	}

	public ChartView(Context context) {
		super(context);
		// mContext is assigned only by this constructor.
		mContext = context;
	}

	/** 初始化 */
	public void initChartViewByDefault(int width, int height) {
		/** 调整画布位置 */
		setChartPaddings(40 + 20, 30, width - 12 - 33, (height - 80) >> 4);
		/** 调整坐标间隔 */
		setGap((width - 150) / 6, (height - 700) >> 4);
		/** 图标长 */
		setMinimumWidth(width);
		/** 图标高 */
		setMinimumHeight(height - 200);
	}

	/**
	 * 设置X轴刻度文字
	 * 
	 * @param xScaleLabels
	 *            X轴刻度文字
	 * 
	 */
	public void setxScaleLabels(String[] xScaleLabels) {
		this.xScaleLabels = xScaleLabels;
	}

	/** 设置图表边距 */
	public void setChartPaddings(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** 设置间隔 */
	public void setGap(int gapX, int gapY) {
		this.gapX = gapX;
		this.gapY = gapY;
	}

	/** 设置Y轴刻度条数 */
	public void setYScaleCount(int yScaleCount) {
		this.yScaleCount = yScaleCount;
	}

	/** 设置X轴刻度条数 */
	public void setXScaleCount(int xScaleCount) {
		this.xScaleCount = xScaleCount;
	}

	/** 设置直线颜色 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	/** 设置坐标轴颜色 */
	public void setAxisLineColor(int axisLineColor) {
		this.axisLineColor = axisLineColor;
	}

	/**
	 * 设置图型类型
	 */
	public void setChartType(CHART_TYPE chartType) {
		this.chartType = chartType;
	}

	/**
	 * 设置折线下方填充颜色
	 *
	 */
	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	/**
	 * 设置是否支援左右滑动
	 * 
	 * @param supportScroll
	 *            是否支援左右滑动
	 */
	public void setSupportScroll(boolean supportScroll) {
		this.supportScroll = supportScroll;
	}

	/**
	 * 设置滑动幅度和滑动宽度影响系数
	 * 
	 * @param scrollRatio
	 *            滑动系数
	 */
	public void setScrollRatio(float scrollRatio) {
		this.scrollRatio = scrollRatio;
	}

	/**
	 * 计算Max Min值并调整 放大显示效果
	 */
	private void caculate() {
		// Without values the previous range stays in place.
		if (null == mPointValue) {
			return;
		}
		if (mPointValue.length <= 0) {
			return;
		}
		// Each value string is read through StringUtil.getFloat with 0 as the fallback argument.
		max = StringUtil.getFloat(mPointValue[0], 0);
		min = StringUtil.getFloat(mPointValue[0], 0);
		int i = 0;
		for (; i < mPointValue.length; i++) {
			if (max < StringUtil.getFloat(mPointValue[i], 0)) {
				max = StringUtil.getFloat(mPointValue[i], 0);
			}
			if (min > StringUtil.getFloat(mPointValue[i], 0)) {
				min = StringUtil.getFloat(mPointValue[i], 0);
			}
		}
		// All values equal: one unit per pixel, and every point lands on the top line because
		// limitedMaxValue equals each value.
		if (max == min) {
			yScale = 1;
			limitedMinValue = min;
			limitedMaxValue = max;
			yScalePX = 1;
			return;
		}

		// Pads the range by 40%, and min uses the already padded max; values 10 and 20 give max
		// 24, then min 10 - 14 * 0.4 = 4.4.
		max = (float) (max + ((max - min) * 0.4));
		min = (float) (min - ((max - min) * 0.4));
		/**
		 * 最小值抵顶0
		 */
		if (min < 0) {
			min = 0;
		}
		// With 8 rows the range spans 7 gaps: (24 - 4.4) / 7 = 2.8 per row, and with gapY 56 that
		// gives yScalePX 20.
		yScale = (max - min) / (yScaleCount - 1);
		limitedMinValue = min;
		limitedMaxValue = max;
		yScalePX = gapY / yScale;
	}

	/**
	 * 主绘制入口
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		gridDraw(canvas);
		// The chart needs both labels and at least one value; the grid is drawn regardless.
		if (null != xScaleLabels && mPointValue != null && mPointValue.length > 0) {
			drawChart(canvas);
			// On the first draw after setValue, scrolls so the selected point is visible, then
			// redraws with the new offset.
			if (mFirstLoadging && supportScroll) {
				setMoveToLastValue();
				mFirstLoadging = false;
				invalidate();
			}
		}
	}

	/**
	 * 设置各点的值及选中位置
	 */
	public void setValue(String[] pointValue, int pos) {
		// pos must be a valid index into pointValue because drawChart reads that entry.
		mPointValue = pointValue;
		mPosition = pos;
		mFirstLoadging = true;
		caculate();
	}
	
	/**
	 * 设置X轴刻度文字颜色
	 */
	public void setXCoordsLabelColor(int xCoordsLabelColor) {
		this.mXCoordsLabelColor = xCoordsLabelColor;
	}

	/**
	 * 设置Y轴刻度文字颜色
	 */
	public void setYCoordsLabelColor(int yCoordsLabelColor) {
		this.mYCoordsLabelColor = yCoordsLabelColor;
	}

	public void setMoveToLastValue() {
		int i = 0;
		// Shifts the window so mPosition becomes the last visible column: with 8 columns and
		// position 10, the shift is 3 gaps.
		if (xScaleCount <= mPosition) {
			i = mPosition - xScaleCount + 1;
		}

		offsetX = -i * gapX;
	}

	public void setTouchCallback(OnChartViewListener callBack) {
		mCallback = callBack;
	}

	/**
	 * 画布初始化绘制
	 * 
	 * @param canvas
	 *            画布
	 * 
	 */
	protected void gridDraw(Canvas canvas) {
		// A fresh paint per draw; its colour and alpha are reset for each line below.
		Paint mbackLinePaint = new Paint();
		mbackLinePaint.setAntiAlias(true);
		mbackLinePaint.setStrokeWidth(2);
		mbackLinePaint.setStyle(Paint.Style.FILL);
		mbackLinePaint.setAlpha(500);

		/** 刻度文字画笔 */
		Paint mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(axisTextColor);
		mTextPaint.setTextSize(axisTextFont);
		/** X轴刻度总长度 */
		float xRight = left + gapX * (xScaleCount - 1);

		/** Y轴线条 */
		for (int i = 0; i < yScaleCount; i++) {
			int move = 0;
			if (i == yScaleCount - 1) {
				mbackLinePaint.setColor(backgroudLineColor);
				mbackLinePaint.setAlpha(50);
				// Horizontal lines run half a left margin past the last x column.
				move = left >> 1;
			} else {
				/** 灰色背景色 */
				move = left >> 1; // canvas x轴向右移动
				mbackLinePaint.setColor(backgroudLineColor);
				mbackLinePaint.setAlpha(50);
			}
			/** 画Y轴坐标刻度 */
			canvas.drawLine(left, (top + gapY * i), xRight + move, (top + gapY
					* i), mbackLinePaint);

			/** 绘制Y轴刻度值 */
			if (mPointValue != null && mPointValue.length > 0
					&& i != yScaleCount - 1) {
				// Row i shows limitedMinValue + yScale * (rows - i - 1), rounded half-up to 4
				// decimals; with 4.4 and 2.8, row 0 reads 24.0 and row 6 reads 7.2.
				if (chartType == CHART_TYPE.EARNING) {
					String key = "0";
					float value = (min == max) ? min
							: (limitedMinValue + yScale * (yScaleCount - i - 1));
					BigDecimal b = new BigDecimal(value);
					value = b.setScale(4, BigDecimal.ROUND_HALF_UP)
							.floatValue();
					mTextPaint.setTextAlign(Paint.Align.CENTER);
					mTextPaint.setColor(mYCoordsLabelColor);
					key = value + "";
					canvas.drawText(key, left >> 1, top + gapY * i, mTextPaint);
				} else {
					canvas.drawText("0", left >> 1, top + gapY * i, mTextPaint);
				}
			} else {
				// The bottom row, and every row for non-EARNING charts, is labelled "0".
				canvas.drawText("0", left >> 1, top + gapY * i, mTextPaint);
			}
		}

		/** X轴线条 */
		float yBottom = top + gapY * (yScaleCount - 1);
		// Every vertical line except the first EARNING axis is painted with alpha 0 in the
		// unscrolled branch, so only its label shows.
		for (int i = 0; i < xScaleCount; i++) {
			int y = 0;
			/** 第一条竖线 */
			if (i == 0) {
				if (chartType == CHART_TYPE.EARNING) {
					mbackLinePaint.setColor(axisLineColor);
					y = top >> 1;// 坐标轴向上延伸
				} else {
					mbackLinePaint.setColor(backgroudLineColorX);
					mbackLinePaint.setAlpha(0);
				}
			} else {
				mbackLinePaint.setColor(backgroudLineColorX);
				mbackLinePaint.setAlpha(0);
			}
			// Columns use the same 80-pixel shift as the plotted points.
			float x = left + gapX * i + 80;
			/** 滑动画布背景纬度线 */
			if (supportScroll && offsetX != 0) {
				/** 多一个第一条灰线背景 */
				if (i == 0) {
					canvas.drawLine(x, top - y, x, yBottom, mbackLinePaint);
				}
				mbackLinePaint.setColor(backgroudLineColorX);
				mbackLinePaint.setAlpha(50);

				// Rounds the scroll up to whole columns: with gapX 155 and offsetX -200, 2 columns
				// are skipped and the line moves 310 - 200 = 110 pixels right of its base.
				float number = -offsetX / gapX;
				int numberInt = (int) Math.ceil(number);
				x = x + gapX * numberInt + offsetX;
				// Lines pushed past the last grid column are not drawn and do not update lastLine.
				if (x > xRight)
					continue;

				// lastLine records the label index of the last drawn column, which limits where
				// drawChart shows the selection.
				lastLine = i + numberInt;
				mTextPaint.setColor(backgroudLineColor);
				canvas.drawLine(x, top, x, yBottom, mbackLinePaint);
				if (null != xScaleLabels && xScaleLabels.length > i) {
					canvas.drawText(xScaleLabels[i + numberInt], x, yBottom
							+ 30, mTextPaint);
				}
			} else {
				lastLine = i;
				canvas.drawLine(x, top - y, x, yBottom, mbackLinePaint);
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				if (null != xScaleLabels && xScaleLabels.length > i) {
					// Drops the first five characters of the label and appends the month sign; a
					// remainder of "03" becomes "03月" and then "3月".
					String value = xScaleLabels[i].substring(5) + "月";
					if (value.startsWith("0")) {
						value = value.substring(1);
					}
					canvas.drawText(value, x, yBottom + 30, mTextPaint);
				}
			}
		}
	}

	/**
	 * 触碰滑动监听，获取手滑动时的X坐标最后更新图型重绘
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float mTouchX = event.getX();
		float mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = mTouchX;
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (supportScroll) {
				if (null != xScaleLabels && xScaleLabels.length > xScaleCount) {
					// Positive when the finger moves left; only scrolls when there are more labels
					// than visible columns.
					mMove = mLastX - mTouchX;
					changeMoveAndValue();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Distance since the last move event; within 2 pixels the release counts as a tap.
			mMove = mLastX - mTouchX;

			/** 单击点击坐标点 */
			if (mMove <= 2 && mMove >= -2) {
				checkIsClickCircule(mTouchX, mTouchY);
			} else {
				/** 滑动 */
				if (supportScroll) {
					if (null != xScaleLabels
							&& xScaleLabels.length > xScaleCount) {
						changeMoveAndValue();
					}
				}
			}
			break;
		// Cancel returns without updating mLastX.
		case MotionEvent.ACTION_CANCEL:
			return false;

		default:
			break;
		}
		mLastX = mTouchX;
		return true;
	}

	/**
	 * 触碰以取x轴y轴值并移动
	 * 
	 * @param mTouchX
	 *            x轴触碰位置
	 * @param mTouchY
	 *            y轴触碰位置
	 * 
	 */
	private void checkIsClickCircule(float mTouchX, float mTouchY) {
		if (null != mPointValue) {
			for (int j = 0; j < mPointValue.length; j++) {
				// The same 80-pixel offset as the points drawn in drawChart.
				float x = offsetX + left + 80 + gapX * j;

				// Rebuilds each point's screen position exactly as drawChart does, including the
				// scroll offset.
				int relY = (int) Math.abs(top + (limitedMaxValue - StringUtil.getFloat(
						mPointValue[j], 0))
						* yScalePX - mTouchY);
				int relRX = (int) Math.abs(x - mTouchX);

				/** 检查点击 */
				if (relY >= 0 && relY <= TOUCH_RANGE && relRX >= 0
						&& relRX <= TOUCH_RANGE) {
					if (null != mCallback) {
						mCallback.setChoosePoint(mPointValue[j] + "",
								getId());
					}
					// Every point within range fires the callback; when several match, the last
					// one becomes selected.
					mPosition = j;
					invalidate();
				}
			}
		}
	}

	/**
	 * 滚动移动动画
	 */
	private void changeMoveAndValue() {
		// Clamps the offset between 0 and -gapX times the hidden columns; 12 labels, 8 columns and
		// gapX 155 allow down to -620.
		offsetX = offsetX - mMove * scrollRatio;
		if (offsetX >= 0) {
			offsetX = 0;
		}

		if (offsetX + gapX * (xScaleLabels.length - xScaleCount) <= 0) {
			offsetX = -gapX * (xScaleLabels.length - xScaleCount);
		}
		postInvalidate();
	}

	/**
	 * 图型绘画
	 * @param canvas { Canvas }
	 */
	void drawChart(Canvas canvas) {
		// 点坐标和单位长度对应值
		if (null != mPointValue) {
			/** 防止曲线画到外面去 */
			canvas.save();
			// Clips to the grid rectangle so lines and fill scrolled past its edges are cut off.
			Rect rect = new Rect();
			/** 禁止画布 超过坐标 */
			rect.left = left;
			rect.right = left + gapX * (xScaleCount - 1);
			rect.top = top;
			rect.bottom = top + gapY * (yScaleCount - 1);
			canvas.clipRect(rect);

			Paint linePaint = new Paint();
			linePaint.setColor(lineColor);
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(5);
			linePaint.setStyle(Paint.Style.FILL);

			float dx = 0;
			/** 填充到底部颜色 */
			path.reset();
			// Points start 80 pixels right of the margin and move with offsetX.
			float start = left + offsetX + 80;
			// The fill outline rises from the bottom at the first point, follows each segment,
			// then drops to the bottom at the last point.
			path.moveTo(start, rect.bottom);
			path.lineTo(
					start,
					top
							+ ((limitedMaxValue - StringUtil.getFloat(
									mPointValue[0], 0)) * yScalePX));
			/** 逐点连线 */
			for (int j = 0; j < mPointValue.length - 1; j++) {
				float cx = start + gapX * j;
				float cy = (top + ((limitedMaxValue - StringUtil
						.getFloat(mPointValue[j], 0)) * yScalePX));
				dx = start + gapX * (j + 1);
				float dy = (top + ((limitedMaxValue - StringUtil
						.getFloat(mPointValue[j + 1], 0)) * yScalePX));
				/** 两点画线 */
				canvas.drawLine(cx, cy, dx, dy, linePaint);
				/** 点 */
				canvas.drawCircle(cx, cy, 8, linePaint);
				path.lineTo(dx, dy);
			}
			path.lineTo(dx, rect.bottom);
			drawPaint.setColor(backgroundColor);
			// The fill uses backgroundColor at low alpha over the area under the line.
			drawPaint.setAlpha(20);
			canvas.drawPath(path, drawPaint);
			canvas.restore();
			/** 选中点的位置 */
			float tipsX = start + gapX * mPosition;
			// The highlight is skipped when the selected point lies left of the margin or beyond
			// the last drawn column.
			float tipsY = (top + ((limitedMaxValue - StringUtil
					.getFloat(mPointValue[mPosition], 0)) * yScalePX));

			if (tipsX > start + gapX * lastLine) {
				return;
			}
			if (tipsX < left) {
				return;
			}
			/** 点坐标选中值提示 */
			if (chartType == CHART_TYPE.BILL
					|| chartType == CHART_TYPE.MULTI_EARNING) {
				// BILL and MULTI_EARNING ring every point, filling red all except the selected
				// one.
				for (int i = 0; i < mPointValue.length; i++) {
					float pointX = start + gapX * i;
					float pointY = (top + ((limitedMaxValue - StringUtil
							.getFloat(mPointValue[i], 0)) * yScalePX));
					drawPaint.setAntiAlias(true);
					drawPaint.setColor(lineColor);
					drawPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(pointX, pointY, 12, drawPaint);
					if (i != mPosition) {
						drawPaint.setColor(Color.RED);
						canvas.drawCircle(pointX, pointY, 8, drawPaint);
					}
				}
			} else if (chartType == CHART_TYPE.MULTI_EARNING) {
				for (int i = 0; i < mPointValue.length; i++) {
					float pointX = start + gapX * (i + 1);
					float pointY = (top + ((limitedMaxValue - StringUtil
							.getFloat(mPointValue[i], 0)) * yScalePX));
					drawPaint.setAntiAlias(true);
					drawPaint.setColor(lineColor);
					drawPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(pointX, pointY, 12, drawPaint);
					drawPaint.setColor(Color.RED);
					canvas.drawCircle(pointX, pointY, 8, drawPaint);
				}
			} else {
				// EARNING charts mark only the selected point.
				drawPaint.setAntiAlias(true);
				drawPaint.setColor(lineColor);
				drawPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(tipsX, tipsY, 8, drawPaint);
			}

			drawPaint.setColor(tipColor);
			drawPaint.setTextSize(30);

			// Measures the selected value in the tip paint's 30-pixel text size.
			int textWidth = getStringWidth(drawPaint,
					String.valueOf(mPointValue[mPosition]));
			int textHeigh = getStringHeight(drawPaint);
		}
	}

	/**
	 * 获取文字宽度
	 */
	private int getStringWidth(Paint paint, String str) {
		return (int) paint.measureText(str);
	}

	/**
	 * 获取文字高度
	 */
	private int getStringHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

}
