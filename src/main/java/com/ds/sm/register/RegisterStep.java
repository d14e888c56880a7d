package com.ds.sm.register;

import android.view.View;

/**
 * One page of the registration wizard (and of the body-test questions): it owns the views of its
 * ViewFlipper child, checks and saves its value, and tells the host activity when to move on.
 * The views are found in the constructor, so subclasses can use them right after super().
 */
public abstract class RegisterStep {

	protected RegisterActivity mActivity;
	protected View mContentRootView;
	protected onNextActionListener mOnNextActionListener;

	public RegisterStep(RegisterActivity activity, View contentRootView) {
		mActivity = activity;
		mContentRootView = contentRootView;
		// These run before the subclass's own field initializers, so initViews and initEvents
		// cannot rely on fields the subclass assigns.
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract boolean validate();

	public abstract boolean isChange();

	/** Saving and moving on are the steps' own; the base has nothing to do. */
	public void doNext() {
	}

	/**
	 * Searches only this step's page, so equal ids on other pages do not clash.
	 */
	public View findViewById(int id) {
		return mContentRootView.findViewById(id);
	}

	public void setOnNextActionListener(onNextActionListener listener) {
		mOnNextActionListener = listener;
	}

	protected void showCustomToast(String text) {
		mActivity.showCustomToast(text);
	}

	/** The host: shows the next page. */
	public interface onNextActionListener {
		void next();
	}
}
