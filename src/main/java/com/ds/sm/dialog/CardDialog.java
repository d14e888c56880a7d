package com.ds.sm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ds.covestro.R;

/**
 * A question with two answers. The type names the question's kind and so the answers' words:
 * 6 "continue" (1) or "quit" (2); 8 "OK" (1) or "cancel" (2); 17, an update offer, "later" (1)
 * or "download" (2). The listener hears the answer's number.
 */
public class CardDialog extends Dialog implements View.OnClickListener {

	public interface SelectItemListener {
		void OnSelectListener(int index);
	}

	private SelectItemListener listener;

	public CardDialog(Context context, int type, String content) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_card);
		((TextView) findViewById(R.id.card_content)).setText(content);
		Button first = (Button) findViewById(R.id.card_button1);
		Button second = (Button) findViewById(R.id.card_button2);
		// Only 6 and 17 have their own words; every other type, 8 included, gets OK and cancel.
		switch (type) {
		case 6:
			first.setText(R.string.card_continue);
			second.setText(R.string.card_quit);
			break;
		case 17:
			first.setText(R.string.card_later);
			second.setText(R.string.card_download);
			break;
		default:
			first.setText(R.string.card_ok);
			second.setText(R.string.cancel);
			break;
		}
		first.setOnClickListener(this);
		second.setOnClickListener(this);
	}

	public void setListener(SelectItemListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener a tap does nothing, and neither button closes the dialog here.
		if (listener != null) {
			// The first button answers 1, any other view 2.
			listener.OnSelectListener(v.getId() == R.id.card_button1 ? 1 : 2);
		}
	}
}
