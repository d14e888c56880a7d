/*
 * Draws the adapter's items stacked round a band in the middle of the view, with the current item
 * on the band. Touch moves go to doScroll. doScroll adds each move to offset and turns every whole
 * item of movement into a change of currentItem, which change() reports to the listeners. On
 * release, either the Scroller is flung or snap() starts. computeScroll then feeds the scroller's
 * frame-to-frame deltas through the same doScroll and snaps when a fling ends. offset, currentItem
 * and lastScrollY are shared by the touch, scroller and drawing paths.
 */
package com.ds.sm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ds.covestro.R;
import com.ds.sm.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the items scroll under a highlighted middle row, which holds the current item.
 * Dragging or flinging moves the items; they settle with one item in the middle. Each change of
 * the current item is reported to the changing listeners.
 */
public class WheelView extends View {

	/**
	 * Length in milliseconds of the settle scroll that snap() starts.
	 */
	private static final int SNAP_DURATION = 200;

	private WheelAdapter adapter;
	/**
	 * Can hold an out-of-range index when no adapter is set, because setCurrentItem stores it
	 * unchanged then.
	 */
	private int currentItem;
	/**
	 * onMeasure reserves this many rows of height.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private String label;
	private List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

	/**
	 * currentPaint copies itemPaint's size and centring, then takes its own colour and bold type;
	 * onDraw changes the alpha of both for each row.
	 */
	private Paint itemPaint, currentPaint, bandPaint;
	/**
	 * 2.2 times the text size; e.g. 18sp at a scaled density of 2 is 36px of text, so (int) 79.2
	 * gives a row of 79.
	 */
	private int itemHeight;
	/** How far the items are moved from their resting place, within half an item. */
	private int offset;
	/**
	 * Moves only by the whole pixels already applied, so fractions of a pixel carry over to the
	 * next move.
	 */
	private float lastY;
	/**
	 * The scroller's y already applied; reset to 0 before every startScroll or fling, since both
	 * start at 0.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFling, maxFling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 18sp in pixels.
		float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(getResources().getColor(R.color.wheel_item));
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(getResources().getColor(R.color.wheel_current));
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint = new Paint();
		bandPaint.setColor(getResources().getColor(R.color.wheel_band));
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
	}

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	/** A new adapter keeps the current index when it still fits, else the nearest item is taken. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// An empty adapter gives min(current, -1) = -1, which max raises to 0; listeners are not
		// told, since change() is not called.
		currentItem = Math.max(0, Math.min(currentItem, count() - 1));
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Drawn right of the current item, e.g. a unit. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out of range indexes wrap round on a cyclic wheel and are clamped on others. Before an
	 * adapter is set the index is only kept.
	 */
	public void setCurrentItem(int index) {
		// Stops a running fling or snap, so computeScroll cannot move the wheel off the chosen
		// item.
		scroller.forceFinished(true);
		offset = 0;
		int count = count();
		if (count == 0) {
			currentItem = index;
			return;
		}
		if (cyclic) {
			// Java's % keeps the sign, hence the added count; e.g. count 12: -1 gives 11 and 25
			// gives 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		change(index);
		invalidate();
	}

	/**
	 * Listeners run only when the index really differs, with the old and new index.
	 */
	private void change(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : listeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Moves the items by dy pixels (down is positive) and steps the current item on the way. */
	private void doScroll(int dy) {
		int count = count();
		if (count == 0) {
			return;
		}
		offset += dy;
		// Integer division truncates toward zero, so a remainder over half a row counts as one
		// more step, which keeps offset within half a row. Example: itemHeight 80, offset 0, dy
		// 130: steps 1, rest 50 > 40, steps 2, offset 130 - 160 = -30.
		int steps = offset / itemHeight;
		int rest = offset % itemHeight;
		if (rest > itemHeight / 2) {
			steps++;
		} else if (rest < -itemHeight / 2) {
			steps--;
		}
		offset -= steps * itemHeight;
		// A positive offset means the items moved down, which brings earlier indexes onto the
		// band.
		int target = currentItem - steps;
		if (cyclic) {
			target = ((target % count) + count) % count;
		} else {
			// At the first item the items cannot be pulled further down, and at the last item they
			// cannot be pushed further up. With a single item both clamps apply and offset becomes
			// 0. The <= also catches targets below 0 after a large step.
			if (target <= 0) {
				target = 0;
				offset = Math.min(offset, 0);
			}
			if (target >= count - 1) {
				target = count - 1;
				offset = Math.max(offset, 0);
			}
		}
		change(target);
		invalidate();
	}

	private void snap() {
		// Scrolling by -offset brings the current item back to the centre of the band.
		if (offset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -offset, SNAP_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// The last frame still returns true with isFinished set, which is where a finished fling
		// hands over to snap().
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only differences of the scroller's position are used, because doScroll re-centres
			// offset as it goes.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				snap();
			} else {
				// Asks for the next frame while the scroll is still running.
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture to the parent when the wheel is disabled or empty.
		if (!isEnabled() || count() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops the fling, so the finger takes over at once.
			scroller.forceFinished(true);
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: lastY 100 and y 103.7 give dy 3 and lastY 103; a next y of 104.2 then gives
			// dy 1.
			int dy = (int) (event.getY() - lastY);
			lastY += dy;
			doScroll(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pixels per second, capped at maxFling.
			velocityTracker.computeCurrentVelocity(1000, maxFling);
			int velocity = (int) velocityTracker.getYVelocity();
			// Recycled at the end of every gesture; the next event obtains a new tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFling) {
				lastScrollY = 0;
				// Bounds of one full turn of the list in either direction; on a wheel that is not
				// cyclic, doScroll's clamping holds the ends.
				scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * count(), itemHeight * count());
				invalidate();
			} else {
				// A slow release only re-centres the wheel.
				snap();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		// Measured with the bold paint, since any item can become the current row.
		for (int i = 0; i < count(); i++) {
			widest = Math.max(widest, currentPaint.measureText(adapter.getItem(i)));
		}
		if (label != null) {
			// The label sits right of the centred current text, a quarter row away. Reserving its
			// width and gap on both sides keeps the centred content within the view.
			widest += 2 * (currentPaint.measureText(label) + itemHeight / 4);
		}
		// One row height is added as side room.
		int width = (int) widest + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The band is drawn even when there are no items.
		canvas.drawRect(0, cy - itemHeight / 2f, getWidth(), cy + itemHeight / 2f, bandPaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Ascent is negative and descent positive, so this shift puts the middle of the glyphs on
		// y.
		float toBaseline = -(fm.ascent + fm.descent) / 2;
		// E.g. 5 visible rows give half 3, so rows -3..3 are drawn: one extra at each edge to fill
		// the gaps while scrolling.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = cy + i * itemHeight + offset;
			Paint paint = i == 0 ? currentPaint : itemPaint;
			// rows fade towards the edges
			int alpha = 255 - (int) (155 * Math.min(1f, Math.abs(y - cy) / cy));
			paint.setAlpha(alpha);
			canvas.drawText(adapter.getItem(index), cx, y + toBaseline, paint);
		}
		// The loop left currentPaint faded; the label is drawn with it next.
		currentPaint.setAlpha(255);
		if (label != null) {
			// Starts at the right edge of the centred current text, plus a quarter row.
			float x = cx + currentPaint.measureText(adapter.getItem(currentItem)) / 2 + itemHeight / 4;
			currentPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, x, cy + toBaseline, currentPaint);
			// Rows are drawn centred, so the alignment is restored.
			currentPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
