package com.ds.sm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.Bimp;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

/**
 * Shows one of the pictures picked for a post (extra "ID", its index in Bimp.bmp) and can take
 * it out again. ShareActivity redraws its grid from Bimp when it comes back.
 */
public class PhotoActivity extends BaseActivity {
	private ImageView img;
	private Button photo_bt_exit;
	private Button photo_bt_del;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_editimg);
		// Without an "ID" extra the first picture is shown.
		id = getIntent().getIntExtra("ID", 0);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		img = (ImageView) findViewById(R.id.img);
		photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
		photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
		photo_bt_del.setVisibility(View.VISIBLE);
		// An index at or beyond the end of Bimp.bmp leaves the image blank.
		if (id < Bimp.bmp.size()) {
			img.setImageBitmap(Bimp.bmp.get(id));
		}
	}

	@Override
	protected void initEvents() {
		photo_bt_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		photo_bt_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bmp[i] is decoded from drr[i] and max counts the decoded ones, so all three
				// move together; the grid may still show the bitmap, so it is not recycled here.
				if (id < Bimp.bmp.size()) {
					Bimp.bmp.remove(id);
					Bimp.drr.remove(id);
					Bimp.max -= 1;
				}
				finish();
			}
		});
	}
}
