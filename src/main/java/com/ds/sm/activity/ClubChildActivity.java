/*
 * Fetches a page of clubs from the server, shows them as rows and sends membership changes for one
 * club at a time. onCreate reads the sport_id and my_club extras and makes this screen's own
 * request queue; each onResume fetches the list again, and the answer replaces the adapter's list.
 * Each row binds its clicks to the club it currently shows. A successful join or leave request
 * triggers a new fetch, so the button redraws from the club's new is_join value.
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
import com.ds.sm.entity.ClubInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The clubs of a category (my_club "0"; sport_id "0" for all of them) or the user's own clubs
 * (my_club "1"), from event/club. A row opens the club's description page (WebViewActivity); its
 * notices count opens the club's notices (ClubAnnunciateActivity, come_from "jlb"), its members count
 * the members and applicants (ClubApplyerActivity). The button applies to the club (is_join "0"),
 * takes the application back ("1") or leaves the club ("2") through event/joinOrSignOutClub; the club's
 * admin has none. The list reloads whenever the screen shows again.
 */
public class ClubChildActivity extends BaseActivity {
	private ListView club_lv;
	private ClubAdapter adapter;
	/**
	 * Sent unchanged as sport_id in every list request; getStringExtra yields null if the
	 * launching intent lacks it, and the same holds for my_club.
	 */
	private String sport_id;
	private String my_club;
	/**
	 * This screen's own queue, separate from the one AppContext hands out.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved language, "zh" if none is stored, is passed to Utils.updateActivity before
		// setContentView inflates the layout.
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_clubchild);
		sport_id = getIntent().getStringExtra("sport_id");
		my_club = getIntent().getStringExtra("my_club");
		requestQueue = Volley.newRequestQueue(this);
		// initViews must run first: initEvents attaches listeners to club_lv and reads the
		// adapter, both of which initViews assigns.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));
		club_lv = (ListView) findViewById(R.id.club_lv);
		adapter = new ClubAdapter(this);
		club_lv.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.discover_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		club_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes straight into the adapter's current list, which the last
				// response replaced.
				ClubInfo club = adapter.clubs.get(position);
				startActivity(new Intent(ClubChildActivity.this, WebViewActivity.class)
						.putExtra("club_name", club.club_name).putExtra("des_url", club.des_url));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is the first load as well as every
		// reload on return from a screen opened from here.
		getClubList();
	}

	private void getClubList() {
		Map<String, String> map = new HashMap<String, String>();
		// interfacekey is Utils.getMD5Str applied to what Utils.md5Str builds from the club URL
		// and the stored user id ("0" when none is stored); temptime comes from Utils.getTempTime.
		map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(AppApi.club, SPUtils.get(this, "userId", "0"))));
		map.put("temptime", Utils.getTempTime());
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		map.put("sport_id", sport_id);
		map.put("my_club", my_club);
		// Always the page starting at 0 with limit 20; this screen never asks for a later page.
		map.put(AppApi.startToken, "0");
		map.put(AppApi.limitToken, "20");
		requestQueue.add(new JsonRequestWithAuth<List<ClubInfo>>(AppApi.club,
				new TypeToken<List<ClubInfo>>() {
				}.getType(), new Response.Listener<List<ClubInfo>>() {
					@Override
					public void onResponse(List<ClubInfo> response) {
						// Replacing the list rather than appending keeps repeated onResume fetches
						// from duplicating rows.
						adapter.clubs = response;
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map));
	}

	private void joinOrSignOutClub(final ClubInfo club) {
		// Only club_id identifies the target and no action is sent, so the one request serves all
		// three button states: apply, withdraw and leave.
		requestQueue.add(new StringRequest(AppApi.joinOrSignOutClub,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only a success answer refetches the list; on any other answer or a
						// network error the button keeps its old label.
						if (StringUtils.isSuccess(response)) {
							getClubList();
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
				params.put("interfacekey", Utils.getMD5Str(Utils.md5Str(AppApi.joinOrSignOutClub,
						SPUtils.get(ClubChildActivity.this, "userId", "0"))));
				params.put("temptime", Utils.getTempTime());
				params.put("client_user_id", (String) SPUtils.get(ClubChildActivity.this, "userId", "0"));
				params.put("club_id", club.id);
				return params;
			}
		});
	}

	/**
	 * Starts with an empty list, so getCount is 0 until the first answer replaces clubs.
	 */
	private class ClubAdapter extends BaseAdapter {
		private Context context;
		List<ClubInfo> clubs = new ArrayList<ClubInfo>();

		ClubAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return clubs.size();
		}

		@Override
		public Object getItem(int position) {
			return clubs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its views looked up once into a ViewHolder kept in the
			// row's tag; a recycled row reuses that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.clubchildadapter, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ClubInfo club = clubs.get(position);
			ImageLoader.getInstance().displayImage(club.club_logo, holder.club_logo, Option.getOptions());
			holder.club_name.setText(club.club_name);
			holder.admin_tv.setText(getString(R.string.club_admin, club.admin_realname));
			holder.member_tv.setText(getString(R.string.club_member_count, club.ren_num));
			holder.notice_tv.setText(getString(R.string.club_notices, club.tonggao_num));
			// Listeners are set again on every bind, so a recycled row opens the club it now
			// shows, not the one it was first built for.
			holder.member_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ClubChildActivity.this, ClubApplyerActivity.class)
							.putExtra("club_id", club.id).putExtra("is_club_admin", club.is_club_admin));
				}
			});
			holder.notice_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ClubChildActivity.this, ClubAnnunciateActivity.class).putExtra("come_from", "jlb")
							.putExtra("club_id", club.id).putExtra("is_club_admin", club.is_club_admin));
				}
			});
			// Visibility is set in both branches because rows are recycled: a row hidden for an
			// admin club would otherwise stay hidden when reused for another club.
			if ("1".equals(club.is_club_admin)) {
				holder.join_tv.setVisibility(View.GONE);
			} else {
				holder.join_tv.setVisibility(View.VISIBLE);
				// is_join "2" (member) shows leave, "1" (applied) shows the applied label in gray,
				// and anything else, including null or "0", falls through to join in blue.
				if ("2".equals(club.is_join)) {
					holder.join_tv.setText(R.string.club_leave);
					holder.join_tv.setBackgroundResource(R.color.sheet_cancel);
				} else if ("1".equals(club.is_join)) {
					holder.join_tv.setText(R.string.club_applied);
					holder.join_tv.setBackgroundResource(R.color.gray4);
				} else {
					holder.join_tv.setText(R.string.club_join);
					holder.join_tv.setBackgroundResource(R.color.blue);
				}
				// Set only on non-admin rows; on an admin row the button is GONE, so any listener
				// left from an earlier bind cannot be tapped.
				holder.join_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						joinOrSignOutClub(club);
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView club_logo;
			TextView club_name;
			TextView admin_tv;
			TextView member_tv;
			TextView notice_tv;
			TextView join_tv;

			ViewHolder(View view) {
				club_logo = (ImageView) view.findViewById(R.id.club_logo);
				club_name = (TextView) view.findViewById(R.id.club_name);
				admin_tv = (TextView) view.findViewById(R.id.admin_tv);
				member_tv = (TextView) view.findViewById(R.id.member_tv);
				notice_tv = (TextView) view.findViewById(R.id.notice_tv);
				join_tv = (TextView) view.findViewById(R.id.join_tv);
			}
		}
	}
}
