/*
 * Gathers a feedback message and hands it to another app to send. A tap on send checks that a
 * suggestion was typed, builds a plain-text ACTION_SEND intent whose subject joins the app name
 * and the feedback label, starts the chooser and closes the form.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

/**
 * 意见反馈: the menu's feedback form. The app names no address for feedback, so the contact and the
 * suggestion, under the AppApi field names, go to the system's send choice (mail or another app).
 */
public class CustomActivity extends BaseActivity {

	private ImageView back_img;
	private EditText custom_contact, custom_content;
	private Button custom_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_custom);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		back_img = (ImageView) findViewById(R.id.back_img);
		custom_contact = (EditText) findViewById(R.id.custom_contact);
		custom_content = (EditText) findViewById(R.id.custom_content);
		custom_send = (Button) findViewById(R.id.custom_send);
	}

	@Override
	protected void initEvents() {
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		custom_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the suggestion is required; whitespace-only input trims to "" and is
				// rejected with a toast, while a blank contact is still sent as an empty value
				// after its label.
				String content = custom_content.getText().toString().trim();
				if (content.equals("")) {
					showCustomToast(getString(R.string.feedback_empty));
					return;
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// With an app name "A" and a feedback label "F", the subject reads "A F".
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.menu_feedback));
				send.putExtra(Intent.EXTRA_TEXT, AppApi.cContact + ": " + custom_contact.getText().toString().trim() + "\n"
						+ AppApi.cContent + ": " + content);
				// createChooser asks for the target app each time; finish follows at once, so the
				// form closes whether or not the user completes the send.
				startActivity(Intent.createChooser(send, getString(R.string.menu_feedback)));
				finish();
			}
		});
	}
}
