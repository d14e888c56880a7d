/*
 * Builder fills the fields of a fresh ActionSheet, and show() adds it as a fragment tagged
 * "actionSheet". When its view is created, it builds the dim frame and the button panel in code
 * and attaches them to the activity's decor view instead of returning them. Every way to close it
 * goes through dismiss, which removes the views and the fragment and tells the listener at most
 * once.
 */
package com.ds.sm.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ds.covestro.R;

/**
 * A sheet of buttons that rises over the screen from the bottom: the other buttons, then the
 * cancel button. A tap on a button, or outside when allowed, closes it and tells the listener.
 */
public class ActionSheet extends Fragment {

	private String cancelTitle;
	private String[] otherTitles;
	private boolean cancelableOnTouchOutside;
	private ActionSheetListener listener;
	private View sheetView;
	/**
	 * Set by the first dismiss, so a second tap or a close during removal never detaches the views
	 * or calls onDismiss a second time.
	 */
	private boolean dismissed;

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/**
	 * Only the fragment manager reaches the builder, and each builder makes exactly one sheet.
	 */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	public static class Builder {
		private FragmentManager fragmentManager;
		private ActionSheet sheet = new ActionSheet();

		Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			sheet.cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			sheet.otherTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			sheet.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			sheet.listener = listener;
			return this;
		}

		public ActionSheet show() {
			// The sheet is added without a container, so the fragment's lifecycle starts and
			// onCreateView runs.
			fragmentManager.beginTransaction().add(sheet, "actionSheet").commit();
			return sheet;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (listener == null) {
			// recreated by the system without its builder: nothing to show
			dismiss(true);
			return null;
		}
		Context context = getActivity();
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(getResources().getColor(R.color.sheet_dim));
		// Taps on the dim area close the sheet as a cancel only when cancelableOnTouchOutside was
		// set; otherwise the frame consumes them and nothing happens.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelableOnTouchOutside) {
					dismiss(true);
				}
			}
		});
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(getResources().getColor(R.color.sheet_panel));
		// Clickable, so taps on the panel's gaps stop here and never reach the dim frame's
		// close-on-tap listener.
		panel.setClickable(true);
		for (int i = 0; otherTitles != null && i < otherTitles.length; i++) {
			// Copied into a final local so each listener reports its own position, e.g. 0 for the
			// first title.
			final int index = i;
			addButton(panel, otherTitles[i], R.color.blue).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener hears the index before dismiss, which then sends onDismiss with
					// isCancel false.
					listener.onOtherButtonClick(ActionSheet.this, index);
					dismiss(false);
				}
			});
		}
		// The cancel button is added after all other buttons, so it sits at the bottom of the
		// panel.
		addButton(panel, cancelTitle, R.color.sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(true);
			}
		});
		// Gravity.BOTTOM pins the panel to the foot of the full-window frame.
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// Kept so dismiss can detach it. The frame goes on the decor view to cover the whole
		// window, and null is returned, so the fragment itself places no view.
		sheetView = root;
		((ViewGroup) getActivity().getWindow().getDecorView()).addView(root);
		return null;
	}

	private Button addButton(LinearLayout panel, String title, int color) {
		Button button = new Button(getActivity());
		button.setText(title);
		button.setTextColor(getResources().getColor(color));
		panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	private void dismiss(boolean isCancel) {
		if (dismissed) {
			return;
		}
		dismissed = true;
		// Null when onCreateView never built the views, as on the recreated path.
		if (sheetView != null) {
			((ViewGroup) sheetView.getParent()).removeView(sheetView);
		}
		// Allowing state loss lets the removal go through even after the activity has saved its
		// state.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		// A sheet recreated without its builder has no listener, so nobody is told.
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
	}
}
