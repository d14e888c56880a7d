/*
 * Loads the posts of one tag (tag_id from "tagid", first 20, scoped to the stored company_id) and
 * shows the participant count above them. The list object is created once and shared with the
 * adapter; each reply clears and refills it in place, then notifies the adapter. A receiver
 * registered in initEvents and unregistered in onDestroy reloads on either the topic-posted or the
 * topic-deleted broadcast. A row opens DynamicDetailsActivity for that post, and "Post" opens
 * ShareActivity with the tag name preset.
 */
package com.ds.sm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.Share;
import com.ds.sm.fragment.UserDynamicFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The posts of one #topic# (extras "tagid", "tagname"; the name is the "#topic#" text that was
 * tapped), from the tag feed event/discoveryTagList201507. "Post" opens ShareActivity with the
 * topic filled in; the list reloads when that post is uploaded or a post of it is deleted.
 */
public class HotTopicDetailActivity extends BaseActivity {
	private String tagid;
	private String tagname;
	private ListView listView;
	private TextView joinNum;
	/**
	 * The adapter keeps a reference to this same list, so the list is refilled in place rather
	 * than replaced; a new list would leave the adapter showing stale rows.
	 */
	private final List<Share> topicShares = new ArrayList<Share>();
	private UserDynamicFragment.ShareAdapter adapter;
	private RequestQueue requestQueue;

	/**
	 * Both actions trigger the same full reload; the broadcast's extras are ignored.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getTopicList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_hottopicdetail);
		tagid = getIntent().getStringExtra("tagid");
		tagname = getIntent().getStringExtra("tagname");
		requestQueue = Volley.newRequestQueue(this);
		initViews();
		initEvents();
		getTopicList();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(tagname);
		joinNum = (TextView) findViewById(R.id.topic_join_num);
		listView = (ListView) findViewById(R.id.lv_topic);
		// The empty view also shows before the first reply and after any failed parse, since the
		// list is empty then.
		listView.setEmptyView(findViewById(R.id.topic_empty));
		adapter = new UserDynamicFragment.ShareAdapter(topicShares);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.topic_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HotTopicDetailActivity.this, ShareActivity.class)
						.putExtra("camera", "Topiccamera").putExtra("HotTopic", tagname));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Share share = topicShares.get(position);
				// "PerDis": a delete there is announced as Topicdelete, which reloads this list.
				startActivity(new Intent(HotTopicDetailActivity.this, DynamicDetailsActivity.class)
						.putExtra("friend_news_id", share.user_friend_news_id)
						.putExtra("user_id", share.user_id)
						.putExtra("delete_mark", "PerDis")
						.putExtra("company", share.company));
			}
		});
		// Registered once here and paired with the unregister in onDestroy; initEvents runs only
		// from onCreate, so it isn't registered twice.
		IntentFilter filter = new IntentFilter(AppApi.actionTopicSucceed);
		filter.addAction(AppApi.actionTopicdelete);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void getTopicList() {
		requestQueue.add(new StringRequest(AppApi.discoveryTagList201507, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<Share> shares = new ArrayList<Share>();
				try {
					// A bare "[]" reply skips parsing: the list is emptied and the count text
					// keeps its previous value.
					if (!response.equals("[]")) {
						JSONObject jsonO = new JSONObject(response);
						// optString gives "" when tag_join_num is missing, so the label then shows
						// with no number.
						joinNum.setText(getString(R.string.Number_of_participants) + jsonO.optString("tag_join_num"));
						if (jsonO.has("items")) {
							// Without "items" the posts stay empty and the list is cleared.
							shares = new Gson().fromJson(jsonO.getJSONArray("items").toString(),
									new TypeToken<List<Share>>() {
									}.getType());
						}
					}
				} catch (Exception e) {
					// Any parse error leaves shares as the empty list, so the screen shows the
					// empty view instead of old posts.
					e.printStackTrace();
				}
				// This clear-and-refill runs after every reply, whether it parsed or not.
				topicShares.clear();
				topicShares.addAll(shares);
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showCustomToast(getString(R.string.check_network));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(AppApi.discoveryTagList201507,
						SPUtils.get(HotTopicDetailActivity.this, "userId", "0"))));
				map.put("temptime", Utils.getTempTime());
				map.put("client_user_id", (String) SPUtils.get(HotTopicDetailActivity.this, "userId", "0"));
				map.put(AppApi.startToken, "0");
				map.put(AppApi.limitToken, "20");
				map.put("pic_width", Share.PIC_WIDTH + "");
				// company_id defaults to "0" when none is stored.
				map.put("company_id", (String) SPUtils.get(HotTopicDetailActivity.this, "company_id", "0"));
				// tagid comes straight from the extra and is sent as is, even if it is null.
				map.put("tag_id", tagid);
				return map;
			}
		});
	}
}
