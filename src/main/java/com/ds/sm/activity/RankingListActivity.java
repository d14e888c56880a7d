/*
 * Shows a list of ranking titles for one "type" and opens PaoLiangActivity for the row the user
 * taps. onCreate reads the type, binds the views, sends the request and then sets the click
 * handler. The list field stays null until the response arrives. The response then stores the list
 * and builds a new RankListAdapter over it, so a row can only be tapped once data exists.
 */
package com.ds.sm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.Fris;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingListActivity extends BaseActivity {

	private ListView myRank_lv;
	private ImageView rank_back;
	private RankListAdapter adapter;
	ArrayList<Fris> list;
	/**
	 * Overwritten in onCreate by the "type" extra, even when that extra is absent.
	 */
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_rankinglist);
		type = getIntent().getStringExtra("type");
		initViews();
		getRankList();
		initEvents();
	}

	@Override
	protected void initViews() {
		rank_back = (ImageView) findViewById(R.id.rank_back);
		myRank_lv = (ListView) findViewById(R.id.myRank_lv);
		rank_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		myRank_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RankingListActivity.this,
						PaoLiangActivity.class);
				intent.putExtra("type", type);
				// Uses the row position directly as the list index; getItemId is never used.
				intent.putExtra("title", list.get(position).title);
				intent.putExtra("id", list.get(position).id);
				startActivity(intent);
			}
		});
	}

	private void getRankList() {
		// The request key is derived by Utils.md5Str from the endpoint and the stored userId, then
		// hashed again with getMD5Str. The same userId is also sent as client_user_id.
		String md5Str = Utils.md5Str(AppApi.rankingList,
				SPUtils.get(RankingListActivity.this, "userId", "0"));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		long time = System.currentTimeMillis();
		// Seconds since the epoch as a decimal string; for example, 1700000000123 ms becomes
		// "1700000000".
		String temptime_str = time / 1000 + "";
		map.put("temptime", temptime_str);
		map.put("client_user_id",
				(String) SPUtils.get(RankingListActivity.this, "userId", "0"));
		map.put("type", type);
        JsonRequestWithAuth<List<Fris>> userRequest = new JsonRequestWithAuth<List<Fris>>(AppApi.rankingList,
                new TypeToken<List<Fris>>(){}.getType(), new Response.Listener<List<Fris>>() {
            @Override
            public void onResponse(List<Fris> response) {
            	// The cast holds because Gson builds an ArrayList for a List target type.
            	list = (ArrayList<Fris>) response;
				adapter = new RankListAdapter(RankingListActivity.this,list);
				myRank_lv.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            // A failed request changes nothing, so the list stays without an adapter and shows no
            // rows.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);
        requestQueue.add(userRequest);
	}

	/**
	 * Binds only each entry's title into the ranklistadapter row layout.
	 */
	public class RankListAdapter extends BaseAdapter {
		private ArrayList<Fris> infoList;
		Context context;

		public RankListAdapter(Context context, ArrayList<Fris> items) {
			this.infoList = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHorder viewHorder;
			// Recycled rows reuse the ViewHorder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ranklistadapter, null);
				viewHorder = new ViewHorder(convertView);
				convertView.setTag(viewHorder);
			} else {
				viewHorder = (ViewHorder) convertView.getTag();
			}

			viewHorder.nickname.setText(infoList.get(position).title);

			return convertView;
		}

		private class ViewHorder {
			private TextView nickname;

			public ViewHorder(View view) {
				nickname = (TextView) view.findViewById(R.id.nickname);
			}
		}
	}
}
