/*
 * Turns on static transformations, so the Gallery asks for each child's scale and alpha whenever
 * it draws.
 */
package com.ds.sm.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose items shrink and fade the farther they are from the middle.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float center = getWidth() / 2f;
		float childCenter = child.getLeft() + child.getWidth() / 2f;
		// This is the distance from the middle as a fraction of the width, capped at 1; max(1,
		// width) avoids a division by zero. With width 1000 and a child centred at 750, it gives
		// 0.25, so the scale is 0.9 and the alpha 0.875.
		float distance = Math.min(1f, Math.abs(childCenter - center) / Math.max(1f, getWidth()));
		float scale = 1 - 0.4f * distance;
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1 - 0.5f * distance);
		Matrix m = t.getMatrix();
		m.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
