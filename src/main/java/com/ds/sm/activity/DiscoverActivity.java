/*
 * Loads the event list once on creation and opens an event only after fetching its details. params
 * builds the three fields every request shares; getEventList fills TaskAdapter.joinList, and a
 * tapped row's id goes to getEventHome, whose answer becomes DetailsActivity's extras. A receiver
 * registered in initEvents for two push actions shows the red dots, which the matching entries
 * hide when tapped; it is unregistered in onDestroy.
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

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.TaskAdapter;
import com.ds.sm.entity.EventInfo;
import com.ds.sm.entity.Sport;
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
 * The events tab (活动): entries to the company's teams, the colleagues, the clubs and the company
 * notices, and the events of event/eventList, one cover each (TaskAdapter). An event opens its page,
 * DetailsActivity, with the EventInfo fields that event/eventHome answers for it as extras. A notice
 * push (gettongGaoPush from MessageReceiver) marks the notices entry until it is opened, a club
 * notice push (gettongGaoPushClub) the clubs entry likewise.
 */
public class DiscoverActivity extends BaseActivity {
	private ListView event_lv;
	private View notice_dot;
	private View club_dot;
	private TaskAdapter adapter;
	private RequestQueue requestQueue;
	/**
	 * Only two actions are registered, so gettongGaoPushClub lights the club dot and the other,
	 * gettongGaoPush, lights the notice dot.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			(AppApi.gettongGaoPushClub.equals(intent.getAction()) ? club_dot : notice_dot).setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_discover);
		requestQueue = Volley.newRequestQueue(this);
		initViews();
		initEvents();
		getEventList();
	}

	@Override
	protected void initViews() {
		event_lv = (ListView) findViewById(R.id.event_lv);
		notice_dot = findViewById(R.id.notice_dot);
		club_dot = findViewById(R.id.club_dot);
		adapter = new TaskAdapter(this, null);
		event_lv.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.team_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DiscoverActivity.this, TeamActivity.class));
			}
		});
		findViewById(R.id.staff_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DiscoverActivity.this, StaffActivity.class));
			}
		});
		findViewById(R.id.club_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dot is hidden before the screen opens, so it stays off on return until
				// another push arrives.
				club_dot.setVisibility(View.GONE);
				startActivity(new Intent(DiscoverActivity.this, ClubActivity.class));
			}
		});
		findViewById(R.id.notice_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notice_dot.setVisibility(View.GONE);
				startActivity(new Intent(DiscoverActivity.this, ClubAnnunciateActivity.class).putExtra("come_from", "tg"));
			}
		});
		event_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tap sends a new request instead of using the row's data, so the details page
				// opens only when the answer arrives, and not at all if the request fails.
				getEventHome(adapter.joinList.get(position).id);
			}
		});
		IntentFilter filter = new IntentFilter(AppApi.gettongGaoPush);
		filter.addAction(AppApi.gettongGaoPushClub);
		// Registered at runtime, so dots change only while this screen exists.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initEvents, which onCreate always runs.
		unregisterReceiver(receiver);
	}

	/**
	 * The key is built from the given endpoint's URL and the stored user id; callers add their own
	 * fields, e.g. getEventList adds the page offset and limit.
	 */
	private Map<String, String> params(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(url, SPUtils.get(this, "userId", "0"))));
		map.put("temptime", Utils.getTempTime());
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		return map;
	}

	private void getEventList() {
		Map<String, String> map = params(AppApi.eventList);
		// Always the first page: offset 0, limit 20; no later page is requested.
		map.put(AppApi.startToken, "0");
		map.put(AppApi.limitToken, "20");
		requestQueue.add(new JsonRequestWithAuth<List<Sport>>(AppApi.eventList,
				new TypeToken<List<Sport>>() {
				}.getType(), new Response.Listener<List<Sport>>() {
					@Override
					public void onResponse(List<Sport> response) {
						// The parsed list replaces joinList wholesale; a failed request leaves the
						// list as it was.
						adapter.joinList = response;
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map));
	}

	private void getEventHome(String event_id) {
		Map<String, String> map = params(AppApi.eventHome);
		map.put("event_id", event_id);
		requestQueue.add(new JsonRequestWithAuth<EventInfo>(AppApi.eventHome,
				new TypeToken<EventInfo>() {
				}.getType(), new Response.Listener<EventInfo>() {
					@Override
					public void onResponse(EventInfo info) {
						// Each EventInfo field goes under its own name, which are the keys
						// DetailsActivity reads.
						startActivity(new Intent(DiscoverActivity.this, DetailsActivity.class)
								.putExtra("id", info.id)
								.putExtra("title", info.title)
								.putExtra("content", info.content)
								.putExtra("event_img", info.event_img)
								.putExtra("start_date", info.start_date)
								.putExtra("end_date", info.end_date)
								.putExtra("reward", info.reward)
								.putExtra("reward_type", info.reward_type));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map));
	}
}
