/*
 * Shows the first 20 topics from tagList in a list that reuses the fans layout. An empty
 * placeholder adapter is set first and replaced once the reply arrives. Tapping a row returns its
 * tag_name with RESULT_OK and closes the screen. Leaving by the back button sets no result.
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
import com.ds.sm.adapter.HotTopicAdapter;
import com.ds.sm.entity.HotTopic;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a #topic# for a post: the topics of sns1/tagList; a tap returns its name as "tag_name"
 * (the posting screens start this for a result and insert "#name#").
 */
public class HotTopicActivity extends BaseActivity {
	private ListView listView;
	private HotTopicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		// The fans layout is reused, so its ids (tv_title, lv_friend, back_img) serve here too.
		setContentView(R.layout.activity_fansattention);
		initViews();
		initEvents();
		getTagList();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.hot_topic);
		listView = (ListView) findViewById(R.id.lv_friend);
		// The list gets an adapter right away, with null data, and the reply swaps in a new
		// adapter holding the topics.
		adapter = new HotTopicAdapter(this, null);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult is called here, so the caller receives RESULT_CANCELED and no tag.
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter set by the reply, which is the one holding the
				// rows on screen.
				setResult(RESULT_OK, new Intent().putExtra("tag_name",
						adapter.hotTopicData.get(position).tag_name));
				finish();
			}
		});
	}

	private void getTagList() {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(AppApi.tagList, SPUtils.get(this, "userId", "0"))));
		map.put("temptime", Utils.getTempTime());
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		// Offset 0 and limit 20: only the first 20 topics are ever requested, and there is no
		// paging.
		map.put(AppApi.startToken, "0");
		map.put(AppApi.limitToken, "20");
		requestQueue.add(new JsonRequestWithAuth<List<HotTopic>>(AppApi.tagList,
				new TypeToken<List<HotTopic>>() {
				}.getType(), new Response.Listener<List<HotTopic>>() {
					@Override
					public void onResponse(List<HotTopic> response) {
						adapter = new HotTopicAdapter(HotTopicActivity.this, response);
						listView.setAdapter(adapter);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the placeholder list stays, and only a toast reports
						// it.
						showCustomToast(getString(R.string.check_network));
					}
				}, map));
	}
}
