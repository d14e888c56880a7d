package com.ds.sm.view.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu on the left, behind the activity's content. Opening it slides the content to the right
 * until only the behind offset of it shows. A drag from the left margin of the content opens the
 * menu; a tap or drag on the uncovered content closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout behind;
	private View above;
	private int touchModeAbove = -1;
	private int shadowWidth;
	private Drawable shadow;
	private int behindOffset;
	private float fadeDegree;
	private int margin, touchSlop;
	private float downX, lastX;
	private boolean dragging;
	private ValueAnimator animator;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		margin = (int) (24 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** Only LEFT is offered. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** How much of the content stays in view while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark the closed menu is as the content slides off it, 0 to 1. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Moves the activity's content into this menu and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		above = content.getChildAt(0);
		content.removeView(above);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	public void showMenu(boolean animate) {
		slideTo(openX(), animate);
	}

	private int openX() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private float position() {
		return above == null ? 0 : above.getTranslationX();
	}

	private void slideTo(float x, boolean animate) {
		if (above == null) {
			return;
		}
		if (animator != null) {
			animator.cancel();
		}
		if (!animate) {
			setPosition(x);
			return;
		}
		animator = ValueAnimator.ofFloat(position(), x);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setPosition((Float) a.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setPosition(float x) {
		above.setTranslationX(Math.max(0, Math.min(x, openX())));
		behind.setVisibility(position() > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - behindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		behind.layout(0, 0, openX(), b - t);
		if (above != null) {
			setPosition(position());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (above == null) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			dragging = false;
			// the uncovered content of an open menu takes the touch
			return position() > 0 && x >= position();
		case MotionEvent.ACTION_MOVE:
			boolean fromMargin = touchModeAbove == TOUCHMODE_MARGIN && position() == 0 && downX <= margin;
			if (fromMargin && x - downX > touchSlop) {
				dragging = true;
				lastX = x;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			return position() > 0 && x >= position();
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				setPosition(position() + x - lastX);
			}
			lastX = x;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// a tap closes; a drag settles on the nearer side
			boolean open = dragging && position() > openX() / 2;
			slideTo(open ? openX() : 0, true);
			dragging = false;
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = position();
		if (above == null || x <= 0) {
			return;
		}
		// darken the menu while it is still mostly covered
		int alpha = (int) (255 * fadeDegree * (1 - x / Math.max(1, openX())));
		canvas.save();
		canvas.clipRect(0, 0, x, getHeight());
		canvas.drawColor(Color.argb(alpha, 0, 0, 0));
		canvas.restore();
		if (shadow != null) {
			shadow.setBounds((int) x - shadowWidth, 0, (int) x, getHeight());
			shadow.draw(canvas);
		}
	}
}
