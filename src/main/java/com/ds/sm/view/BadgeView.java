/*
 * Builds a rounded count label in code. In its constructor it moves the target into a new
 * FrameLayout, which takes the target's index and layout params in the parent, with the badge
 * stacked above the target. setBadgePosition casts the badge's params to FrameLayout params, so it
 * works only once the badge is in the frame. show and hide only toggle visibility.
 */
package com.ds.sm.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ds.covestro.R;

/**
 * A small count shown over a corner of a target view. The target is put into a frame together
 * with the badge, in the target's place in its parent. Hidden until show().
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	public BadgeView(Context context, View target) {
		super(context);
		// Sizes are dp turned into pixels: with density 2, the corner radius is 16 px, the minimum
		// width 32 px and the side padding 8 px.
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(getResources().getColor(R.color.badge));
		background.setCornerRadius(8 * density);
		setBackground(background);
		setTextColor(getResources().getColor(R.color.white));
		setTextSize(11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		setVisibility(GONE);

		// The target must already have a parent and layout params. The frame is inserted at the
		// same index, so the order of the siblings is unchanged.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		// Inside the frame the target keeps only its width and height, while the frame takes over
		// the target's full params in the parent.
		frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		parent.addView(frame, index, params);
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	public void setBadgePosition(int position) {
		// Only top-right is handled; any other value leaves the gravity as it was.
		if (position == POSITION_TOP_RIGHT) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			setLayoutParams(lp);
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
