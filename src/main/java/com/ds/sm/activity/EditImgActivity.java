/*
 * Shows one picture from the "url" extra full size and, when the caller passes MARK_ID "Change",
 * also lets the user delete it on the server. The exit button only finishes. The delete button
 * sends a signed POST to delNoticeImage carrying the notice_image_id extra. The reply is checked
 * with StringUtils.isSuccess; on success the caller's "position" extra is broadcast as
 * ChangeSucceed and the screen closes, and on failure a toast appears and the screen stays open.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one picture ("url") full size. Opened with MARK_ID "Change" (editing a notice) it can
 * also delete that notice image on the server and tell ChangeNoticeActivity which tile to drop.
 */
public class EditImgActivity extends BaseActivity {
	private ImageView img;
	private Button photo_bt_exit;
	private Button photo_bt_del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored "language" (default "zh") is handed to Utils.updateActivity before
		// setContentView, so any locale change it makes is already in place when the layout and
		// its strings are inflated.
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_editimg);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		img = (ImageView) findViewById(R.id.img);
		photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
		photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
		// Only a "Change" caller gets the delete button; any other caller leaves it at the
		// visibility the layout gives it.
		if ("Change".equals(getIntent().getStringExtra("MARK_ID"))) {
			photo_bt_del.setVisibility(View.VISIBLE);
		}
		// Universal Image Loader fetches and sets the picture asynchronously, so the view can be
		// empty for a moment after the screen opens.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), img);
	}

	@Override
	protected void initEvents() {
		photo_bt_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		photo_bt_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delNoticeImage();
			}
		});
	}

	private void delNoticeImage() {
		// Each delete builds its own Volley queue; the body comes from getParams below, which runs
		// when the request is sent.
		Volley.newRequestQueue(this).add(new StringRequest(AppApi.delNoticeImage,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (StringUtils.isSuccess(response)) {
							// The position defaults to -1 when the caller sent none, and the
							// receiver decides which tile that removes.
							sendBroadcast(new Intent(AppApi.ChangeSucceed)
									.putExtra("position", getIntent().getIntExtra("position", -1)));
							finish();
						} else {
							showShortToast(getString(R.string.delete_failed));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// interfacekey is Utils' hash of the endpoint together with the stored userId
				// (default "0"); temptime and client_user_id go along with it in the same request.
				map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(AppApi.delNoticeImage,
						SPUtils.get(EditImgActivity.this, "userId", "0"))));
				map.put("temptime", Utils.getTempTime());
				map.put("client_user_id", (String) SPUtils.get(EditImgActivity.this, "userId", "0"));
				map.put("notice_image_id", getIntent().getStringExtra("notice_image_id"));
				return map;
			}
		});
	}
}
