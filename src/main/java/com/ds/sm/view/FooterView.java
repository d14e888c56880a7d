package com.ds.sm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ds.covestro.R;

/**
 * The last cell of a paged grid: status 1 offers a "load more" button, status 2 shows that the
 * next page is loading. Its click listener also serves the button.
 */
public class FooterView extends LinearLayout {

	private int status;
	private View button, loading;

	public FooterView(Context context) {
		super(context);
		// A fixed id, so callers can tell this cell from the grid's items.
		setId(R.id.foot_view_layout);
		LayoutInflater.from(context).inflate(R.layout.footer_view, this, true);
		button = findViewById(R.id.footview_button);
		loading = findViewById(R.id.footview_loading);
		setStatus(1);
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any status other than 1 or 2 hides both the button and the spinner.
	 */
	public void setStatus(int status) {
		this.status = status;
		button.setVisibility(status == 1 ? VISIBLE : GONE);
		loading.setVisibility(status == 2 ? VISIBLE : GONE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		button.setOnClickListener(l);
	}
}
