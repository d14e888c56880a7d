/*
 * Computes each wheel label on demand as minValue plus the index, so no list of values is stored.
 */
package com.ds.sm.adapter;

/**
 * Wheel adapter over the whole numbers minValue..maxValue; index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1..12 gives 12 items, and minValue 5 with maxValue 4 gives 0.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Only the two ends are measured, since they have the largest magnitudes; for -15..3 the
		// result is 3, from "-15".
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
