/*
 * An abstract ScrollView base that holds one item click listener; subclasses supply setAdapter and
 * call performItemClick when an item is tapped.
 */
package com.ds.sm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * A scrolling view that shows the items of an adapter and reports taps on them.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

	private OnItemClickListener onItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	protected void performItemClick(View view, int position, long id) {
		// With no listener the tap is silent: the click sound plays only when a listener will
		// handle it.
		if (onItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			onItemClickListener.onItemClick(this, view, position, id);
		}
	}
}
