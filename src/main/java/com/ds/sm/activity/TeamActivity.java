/*
 * Shows a server-fetched, paged team list with pull-to-refresh, and lets the user open a team or
 * join and leave one. onCreate builds the Volley queue, requests page 1 and attaches the adapter.
 * Pulling down reloads page 1 and replaces the rows (ntype 1), while pulling up requests the next
 * page and appends it (ntype 2). Each list request also calls getUserTeam, whose reply sets count,
 * and getView reads count to choose which join buttons appear. Every request posts an md5-derived
 * interfacekey, a Unix-seconds timestamp and the stored user id.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.MyCompanyInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamActivity extends BaseActivity {
	ImageView discover_back;
	/**
	 * Pages are 1-based; getDataList turns a page into the start offset (cpage - 1) * 20, so page
	 * 3 asks for items from 40.
	 */
	public int currentPage = 1;
	/**
	 * Selects replace (1) or append (2) in getDataList; only the first load passes this field, and
	 * the refresh listeners pass literals.
	 */
	public int mType = 1;
	private PullToRefreshListView my_tuanList;
	LvMyAdapter lvMyAdapter;
	MyCompanyInfo myInfo;
	ArrayList<MyCompanyInfo> my_LVList;
	/**
	 * 0 when the user-team reply is "[]", otherwise 1; join and leave also flip it. getView uses
	 * it to choose between showing join on every row and per-row state.
	 */
	int count = 0;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);

		setContentView(R.layout.activity_team);
		discover_back = (ImageView) findViewById(R.id.discover_back);
		my_tuanList = (PullToRefreshListView) findViewById(R.id.my_tuanList);
		requestQueue = Volley.newRequestQueue(this);
		// The request goes out before the adapter exists; Volley delivers replies on the main
		// thread after onCreate returns, so lvMyAdapter is already set when a callback uses it.
		getDataList(currentPage, mType);
		lvMyAdapter = new LvMyAdapter();
		my_tuanList.setAdapter(lvMyAdapter);
		initEvents();

	}

	@Override
	protected void onDestroy() {
		// Stopping the queue keeps its dispatchers from sending further requests once the activity
		// is being destroyed.
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {

		discover_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		my_tuanList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				// A pull-down always restarts from page 1 with ntype 1, so the whole list is
				// replaced.
				currentPage = 1;
				getDataList(currentPage, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				// Proxy (false, true) targets the end (footer) loading layout, so these labels
				// only affect the pull-up indicator.
				my_tuanList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
				my_tuanList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.xlistview_header_hint_ready));
				my_tuanList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
				my_tuanList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.xlistview_footer_hint_ready));

				// The page is advanced before the request; the error listener steps it back for
				// ntype 2 so the same page is asked for again next time.
				currentPage++;
				getDataList(currentPage, 2);

			}
		});

		my_tuanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the list has a header row, so item positions start at 1
				MyCompanyInfo myInfo = lvMyAdapter.getLVMyCompanyInfo().get(position - 1);
				// The chosen tag id is saved under the AppApi.rankingList key and also passed as
				// the "tag_id" extra.
				SPUtils.put(TeamActivity.this, AppApi.rankingList, myInfo.getTag_id());
				startActivity(new Intent(TeamActivity.this, PerDiscoverActivity.class).putExtra("tag_id", myInfo.getTag_id())
						.putExtra("tag_come", "qiye").putExtra("type", "1"));
			}
		});

	}

	public void getDataList(final int cpage, final int ntype) {

		// Every list load also refreshes count, so join buttons track the user's membership after
		// each refresh.
		getUserTeam();

		StringRequest stringRequest = new StringRequest(AppApi.discoveryList, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// An empty reply only stops the spinner; the adapter's rows stay as they were.
				if (response.equals("[]")) {
					my_tuanList.onRefreshComplete();
				} else {

					try {
						my_LVList = new ArrayList<MyCompanyInfo>();

						// company_id comes from the top-level object and is copied into every
						// parsed item.
						String company_id = new JSONObject(response).getString("company_id");

						JSONArray jsonArray = new JSONObject(response).getJSONArray("items1");
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

							String tag_id = jsonObject.getString("tag_id");
							String tag_name = jsonObject.getString("tag_name");
							String tag_img = jsonObject.getString("tag_img");
							String ren_num = jsonObject.getString("ren_num");
							String team_vigor = jsonObject.getString("team_vigor");
							String is_join = jsonObject.getString("is_join");

							// The myInfo field is overwritten for each item, so after the loop it
							// holds the last parsed entry.
							myInfo = new MyCompanyInfo();
							myInfo.setCompany_id(company_id);
							myInfo.setTag_id(tag_id);
							myInfo.setTag_name(tag_name);
							myInfo.setTag_img(tag_img);
							myInfo.setRen_num(ren_num);
							myInfo.setTeam_vigor(team_vigor);
							myInfo.setIs_join(is_join);
							my_LVList.add(myInfo);

						}

						// ntype 1 hands the freshly built list to setItemLast and stamps the
						// header with the current time in "yyyy-MM-dd HH:mm".
						if (ntype == 1) {
							my_tuanList.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
									getResources().getString(R.string.p2refresh_refresh_lasttime)
											+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
							my_tuanList.onRefreshComplete();
							lvMyAdapter.setItemLast(my_LVList);
							lvMyAdapter.notifyDataSetChanged();

							// A full page of 20 suggests more data and enables pull-up (BOTH); a
							// shorter page, say 13 items, leaves pull-down only.
							if (my_LVList.size() == 20) {
								my_tuanList.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								my_tuanList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

						} else {
							my_tuanList.onRefreshComplete();
							lvMyAdapter.addItemLast(my_LVList);
							lvMyAdapter.notifyDataSetChanged();

							if (my_LVList.size() == 20) {
								my_tuanList.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								my_tuanList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				my_tuanList.onRefreshComplete();
				// Undoes the pull-up increment so a failed page is not skipped; a failed reload
				// leaves currentPage at 1.
				if (ntype == 2) {
					currentPage--;
				}
			}
		}) {

			protected Map<String, String> getParams() throws AuthFailureError {

				// The key is Utils.getMD5Str applied to Utils.md5Str(endpoint, userId); with no
				// stored user id, "0" is used.
				String md5Str = Utils.md5Str(AppApi.discoveryList, (String) SPUtils.get(TeamActivity.this, "userId", "0"));

				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime", String.valueOf(System.currentTimeMillis() / 1000));
				map.put("client_user_id", (String) SPUtils.get(TeamActivity.this, "userId", "0"));
				// Start offset for the page: page 1 gives 0 and page 2 gives 20, paired with a
				// fixed limit of 20.
				map.put(AppApi.startToken, String.valueOf((cpage - 1) * 20));
				map.put(AppApi.limitToken, "20");
				map.put("event_id", "0");

				return map;
			};

		};
		requestQueue.add(stringRequest);

	}

	/**
	 * Posts to the user-team endpoint, sets count from whether the reply is "[]", then redraws
	 * rows so buttons match. Errors are ignored and count keeps its previous value.
	 */
	private void getUserTeam() {
		StringRequest stringRequest = new StringRequest(AppApi.userTeam, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				if (response.equals("[]")) {
					count = 0;
				} else {
					count = 1;
				}
				lvMyAdapter.notifyDataSetChanged();

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {

			protected Map<String, String> getParams() throws AuthFailureError {

				String md5Str = Utils.md5Str(AppApi.userTeam, (String) SPUtils.get(TeamActivity.this, "userId", "0"));

				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime", String.valueOf(System.currentTimeMillis() / 1000));
				map.put("client_user_id", (String) SPUtils.get(TeamActivity.this, "userId", "0"));
				map.put("event_id", "0");

				return map;
			};

		};
		requestQueue.add(stringRequest);

	}

	/**
	 * Backs the list with infoList. setItemLast swaps in a new list, addItemLast appends a page,
	 * and getView reads the outer count and each item's is_join.
	 */
	public class LvMyAdapter extends BaseAdapter {

		private ArrayList<MyCompanyInfo> infoList = new ArrayList<MyCompanyInfo>();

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
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh listeners bound to its own position.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mclvviewadapter, null);
			ImageView tuandui_IMG = (ImageView) view.findViewById(R.id.tuandui_IMG);
			TextView nickName = (TextView) view.findViewById(R.id.nickName);
			TextView jionerNum = (TextView) view.findViewById(R.id.jionerNum);
			TextView huoliNum = (TextView) view.findViewById(R.id.huoliNum);
			final ImageView jion_back_img = (ImageView) view.findViewById(R.id.jion_back_img);
			final RelativeLayout jion_rl = (RelativeLayout) view.findViewById(R.id.jion_rl);

			String photoUrl = infoList.get(position).getTag_img();
			ImageLoader.getInstance().displayImage(photoUrl, tuandui_IMG, Option.getOptions());

			nickName.setText(infoList.get(position).getTag_name());
			jionerNum.setText(getString(R.string.member) + infoList.get(position).getRen_num());
			huoliNum.setText(getString(R.string.vit) + infoList.get(position).getTeam_vigor());

			// With count 0, every row shows the join_in button; otherwise only rows whose is_join
			// is "1" show join_back, and the rest hide the button.
			if (count == 0) {
				jion_rl.setVisibility(View.VISIBLE);
				jion_back_img.setImageDrawable(getResources().getDrawable(R.drawable.join_in));
			} else {

				// 1 是 已加入 0 否
				if (infoList.get(position).getIs_join().equals("1")) {
					jion_rl.setVisibility(View.VISIBLE);
					jion_back_img.setImageDrawable(getResources().getDrawable(R.drawable.join_back));
				} else {
					jion_rl.setVisibility(View.GONE);
				}

			}

			// The tap passes the row's current is_join, which decides whether the reply handler
			// treats it as a join or a leave.
			jion_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showCustomProgressDialog(getString(R.string.please_wait), false);
					joinOrSignOutUser(jion_back_img, infoList.get(position).getIs_join(), infoList.get(position).getTag_id(), position);
				}
			});

			return view;
		}

		public void addItemLast(List<MyCompanyInfo> datas) {
			infoList.addAll(datas);
		}

		public void setItemLast(List<MyCompanyInfo> datas) {
			// The passed list itself becomes the backing list, and the cast requires an ArrayList;
			// getDataList builds a new list per reply, so pages do not share one.
			infoList = (ArrayList<MyCompanyInfo>) datas;
		}

		public ArrayList<MyCompanyInfo> getLVMyCompanyInfo() {
			return infoList;
		}

		/**
		 * The server signals success with "1". The handler then flips is_join, moves ren_num by
		 * one (for example "5" to "6" on join), updates count and the button image, and redraws.
		 * Any other reply or an error only closes the dialog. ren_num must parse as an integer.
		 */
		private void joinOrSignOutUser(final ImageView jion_back_img, final String is_join, final String team_id, final int position) {

			StringRequest stringRequest = new StringRequest(AppApi.joinOrSignOutUser, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {

					if (response.equals("1")) {

						if (is_join.equals("0")) {

							// Joining sets count to 1, so other rows switch to per-row mode and
							// rows not joined hide their button after the redraw.
							count = 1;
							infoList.get(position).setIs_join("1");
							infoList.get(position).setRen_num(String.valueOf(Integer.parseInt(infoList.get(position).getRen_num()) + 1));
							jion_back_img.setImageDrawable(getResources().getDrawable(R.drawable.join_back));
						} else if (is_join.equals("1")) {

							// Leaving sets count back to 0, so every row shows join_in again after
							// the redraw.
							count = 0;
							infoList.get(position).setIs_join("0");
							infoList.get(position).setRen_num(String.valueOf(Integer.parseInt(infoList.get(position).getRen_num()) - 1));
							jion_back_img.setImageDrawable(getResources().getDrawable(R.drawable.join_in));
						}
						dismissCustomProgressDialog();
						LvMyAdapter.this.notifyDataSetChanged();
					} else {
						dismissCustomProgressDialog();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissCustomProgressDialog();
				}
			}) {

				protected Map<String, String> getParams() throws AuthFailureError {

					String md5Str = Utils.md5Str(AppApi.joinOrSignOutUser, (String) SPUtils.get(TeamActivity.this, "userId", "0"));

					Map<String, String> map = new HashMap<String, String>();
					map.put("interfacekey", Utils.getMD5Str(md5Str));
					map.put("temptime", String.valueOf(System.currentTimeMillis() / 1000));
					map.put("client_user_id", (String) SPUtils.get(TeamActivity.this, "userId", "0"));
					// The team sent is the row's tag_id, captured when the row's click listener
					// was bound.
					map.put("team_id", team_id);
					map.put("event_id", "0");

					return map;
				};

			};
			requestQueue.add(stringRequest);

		}

	}
}
