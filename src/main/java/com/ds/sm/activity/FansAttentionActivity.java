/*
 * Lists either the fans or the followed users of the user named by the "userId" extra, which may
 * differ from the signed-in user held in SPUtils. The flag picks both the title and the endpoint,
 * and one request queue serves both the list load and the follow request. Each list reply builds a
 * new adapter, and the click handlers index into that adapter's data. A long press on a user the
 * signed-in user doesn't follow yet asks through a CardDialog and then posts to
 * attendOrDeleteUser. The list reloads after a restart only if a profile opened from it set
 * "enter_bo".
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.FansattentionAdapter;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.entity.FansAttention;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fans (flag "1") or the followed users (flag "2") of a user. A row opens that user's
 * profile; a long press on a user the signed-in user does not follow yet (is_friend not "1")
 * offers to follow back.
 */
public class FansAttentionActivity extends BaseActivity {
	/**
	 * "1" means fans; any other value, including null, gives the followed list for both the title
	 * and the URL.
	 */
	private String flag;
	/**
	 * Sent as to_user_id; this is whose list is shown, not necessarily the signed-in user.
	 */
	private String userId;
	private ListView listView;
	/**
	 * Stays null until the first reply arrives; the list has no rows before then, so the click
	 * handlers never touch it while it is null.
	 */
	private FansattentionAdapter adapter;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_fansattention);
		flag = getIntent().getStringExtra("flag");
		userId = getIntent().getStringExtra("userId");
		requestQueue = Volley.newRequestQueue(this);
		initViews();
		initEvents();
		// Called after initViews because the reply sets its adapter on listView.
		getList();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("1".equals(flag) ? R.string.fans : R.string.attention);
		listView = (ListView) findViewById(R.id.lv_friend);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(FansAttentionActivity.this, UserDetailsAvtivity.class)
						.putExtra("userId", adapter.fansAttentionData.get(position).user_id));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final FansAttention fan = adapter.fansAttentionData.get(position);
				// Rows already followed and the signed-in user's own row get no dialog, and the
				// long press is not consumed for them.
				if ("1".equals(fan.is_friend) || fan.user_id.equals(SPUtils.get(FansAttentionActivity.this, "userId", "0"))) {
					return false;
				}
				final CardDialog dialog = new CardDialog(FansAttentionActivity.this, 8,
						getString(R.string.follow_ask, fan.nickname));
				dialog.setListener(new CardDialog.SelectItemListener() {
					@Override
					public void OnSelectListener(int index) {
						dialog.dismiss();
						// Only index 1 follows; any other choice just closes the dialog.
						if (index == 1) {
							attendUser(fan);
						}
					}
				});
				dialog.show();
				return true;
			}
		});
	}

	/**
	 * A follow changed in a profile opened from this list (UserDetailsAvtivity sets enter_bo)
	 * shows here on return.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if ((Boolean) SPUtils.get(this, "enter_bo", false)) {
			// The flag is cleared before reloading, so a later restart reloads only if a profile
			// sets it again.
			SPUtils.put(this, "enter_bo", false);
			getList();
		}
	}

	private void getList() {
		// The same URL is used both for the request and for computing interfacekey, so the two
		// always match.
		String url = "1".equals(flag) ? AppApi.fansUserList : AppApi.attentionUserList;
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(url, SPUtils.get(this, "userId", "0"))));
		map.put("temptime", Utils.getTempTime());
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		map.put(AppApi.to_user_idToken, userId);
		requestQueue.add(new JsonRequestWithAuth<List<FansAttention>>(url,
				new TypeToken<List<FansAttention>>() {
				}.getType(), new Response.Listener<List<FansAttention>>() {
					@Override
					public void onResponse(List<FansAttention> response) {
						// A reply replaces the whole adapter instead of updating the old one,
						// which also resets any scroll position.
						adapter = new FansattentionAdapter(response, FansAttentionActivity.this);
						listView.setAdapter(adapter);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map));
	}

	private void attendUser(final FansAttention fan) {
		requestQueue.add(new StringRequest(AppApi.attendOrDeleteUser,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (StringUtils.isSuccess(response)) {
							// Only the in-memory row changes and the list isn't redrawn, but a
							// later long press on this row now sees "1" and shows no dialog.
							fan.is_friend = "1";
							showCustomToast(getString(R.string.Successful_operation));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("interfacekey", Utils.getMD5Str(Utils.md5Str(AppApi.attendOrDeleteUser,
						SPUtils.get(FansAttentionActivity.this, "userId", "0"))));
				params.put("temptime", Utils.getTempTime());
				params.put("client_user_id", (String) SPUtils.get(FansAttentionActivity.this, "userId", "0"));
				// The user to follow is the long-pressed row, while client_user_id stays the
				// signed-in user.
				params.put(AppApi.attention_user_idToken, fan.user_id);
				return params;
			}
		});
	}
}
