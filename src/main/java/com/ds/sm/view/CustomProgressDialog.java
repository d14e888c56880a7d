package com.ds.sm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ds.covestro.R;

/**
 * A small dialog with a spinner and a message, shown while the app waits for the server.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context);
		// Must come before setContentView; asking for a window feature once content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * Works only because the constructor has already set the content view.
	 */
	public void setMessage(String msg) {
		((TextView) findViewById(R.id.progress_message)).setText(msg);
	}
}
