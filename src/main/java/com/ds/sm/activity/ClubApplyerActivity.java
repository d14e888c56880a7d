/*
 * Shows a club's applicants and members as a list paged 20 at a time from the server, and lets a
 * club admin approve, reject or remove them. Pulling down reloads page 1 and replaces the
 * adapter's list. Pulling up asks for the next page and appends it. The adapter draws each row by
 * comparing is_club_admin and the row's status, and hands admin clicks to updateClubStatus, which
 * posts the new status and then edits its own list. The activity and its inner adapter share
 * club_id, is_club_admin, currentPage and one Volley requestQueue, which must exist before any
 * request is added.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.ClubApplyerInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.google.gson.reflect.TypeToken;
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

public class ClubApplyerActivity extends BaseActivity {

	ImageView clubap_back;

	private PullToRefreshListView applyer_List;
	LvMyAdapter lvMyAdapter;
	String is_club_admin;
	String club_id;
	/**
	 * Highest page shown so far: pull-down sets it back to 1, and it only grows when an appended
	 * page arrives.
	 */
	public int currentPage = 1;
	/**
	 * Load type passed to getDataList: 1 replaces the list, 2 appends to it.
	 */
	public int mType = 1;
	ArrayList<ClubApplyerInfo> applyerList;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language falls back to "zh" and is applied before the layout is set.
		String lange = (String) SPUtils.get(ClubApplyerActivity.this,
				"language", "zh");
		Utils.updateActivity(ClubApplyerActivity.this, lange);
		setContentView(R.layout.activity_clubapplyer);

		club_id = getIntent().getStringExtra("club_id");
		// The adapter later compares this with "1" to choose between the admin row controls and
		// the read-only status icon.
		is_club_admin = getIntent().getStringExtra("is_club_admin");
		initViews();
		lvMyAdapter = new LvMyAdapter();
		applyer_List.setAdapter(lvMyAdapter);
		// Created before the first getDataList call, because that call adds its request to this
		// queue.
		requestQueue = Volley.newRequestQueue(this);
		getDataList(currentPage, mType);
		initEvents();

	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so no further queued list or status requests run after the
		// activity is gone.
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		clubap_back = (ImageView) findViewById(R.id.clubap_back);
		applyer_List = (PullToRefreshListView) findViewById(R.id.applyer_List);
		clubap_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		applyer_List.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Page 1 with type 1 makes the success handler replace the whole list instead of
				// appending.
				currentPage = 1;
				getDataList(currentPage, 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// getLoadingLayoutProxy(false, true) addresses the bottom (pull-up) loading
				// layout, so these labels only change the footer.
				applyer_List.getLoadingLayoutProxy(false, true)
						.setLastUpdatedLabel("");
				applyer_List
						.getLoadingLayoutProxy(false, true)
						.setPullLabel(
								getString(R.string.xlistview_header_hint_ready));
				applyer_List
						.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel(
								getString(R.string.xlistview_header_hint_loading));
				applyer_List
						.getLoadingLayoutProxy(false, true)
						.setReleaseLabel(
								getString(R.string.xlistview_footer_hint_ready));

				// currentPage is not advanced here; the success handler sets it to this page, so
				// after a failure the next pull-up asks for the same page again.
				getDataList(currentPage + 1, 2);
			}
		});
	}

	public void getDataList(final int page, final int type) {
		String the_url = AppApi.clubUser;
		// The interfacekey is the MD5 of Utils.md5Str over the URL and the stored user id, which
		// falls back to "0".
		String online_str = Utils.md5Str(the_url,
				SPUtils.get(this, "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(online_str));
		// Current time in whole seconds since the epoch.
		map.put("temptime",
				String.valueOf((System.currentTimeMillis()) / 1000));
		map.put("client_user_id",
				(String) SPUtils.get(ClubApplyerActivity.this, "userId", "0"));
		// Row offset for the page: page 1 gives 0 and page 3 gives 40, with 20 rows per page.
		map.put(AppApi.startToken, String.valueOf((page - 1) * 20));
		map.put(AppApi.limitToken, String.valueOf(20));
		map.put("club_id", club_id);

		final JsonRequestWithAuth<List<ClubApplyerInfo>> userRequest = new JsonRequestWithAuth<List<ClubApplyerInfo>>(
				the_url,

				new TypeToken<List<ClubApplyerInfo>>() {
				}.getType(),

				new Response.Listener<List<ClubApplyerInfo>>() {
					@Override
					public void onResponse(List<ClubApplyerInfo> response) {
						if (response.equals("[]")) {
							applyer_List.onRefreshComplete();
						} else {
							// On a reload the header's last-updated label is set to the current
							// time in "yyyy-MM-dd HH:mm" form.
							if (type == 1) {
								applyer_List
										.getLoadingLayoutProxy(true, false)
										.setLastUpdatedLabel(
												getResources()
														.getString(
																R.string.p2refresh_refresh_lasttime)
														+ new SimpleDateFormat(
																"yyyy-MM-dd HH:mm",
																Locale.CHINA)
																.format(new Date()));
								applyer_List.onRefreshComplete();
								// The adapter now holds the response list itself, so later appends
								// go into that same list.
								lvMyAdapter.setItemLast(response);
								lvMyAdapter.notifyDataSetChanged();
								// A full page of 20 may mean more rows exist, so pull-up is
								// enabled; a short page, say 7 rows, leaves pull-down only.
								if (response.size() == 20) {
									applyer_List.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									applyer_List.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								applyer_List.onRefreshComplete();
								// This is the only place currentPage moves forward, and only once
								// the appended page has arrived.
								currentPage = page;
								lvMyAdapter.addItemLast(response);
								lvMyAdapter.notifyDataSetChanged();
								if (response.size() == 20) {
									applyer_List.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									applyer_List.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}

						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On failure only the refresh spinner stops; the list and currentPage stay
						// as they were.
						applyer_List.onRefreshComplete();
					}
				}, map);

		requestQueue.add(userRequest);
	}

	/**
	 * Backs the list with infoList, which fetched pages replace or extend and which
	 * updateClubStatus edits after a status change.
	 */
	public class LvMyAdapter extends BaseAdapter {
		private ArrayList<ClubApplyerInfo> infoList = new ArrayList<ClubApplyerInfo>();

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int postion, View view, ViewGroup parent) {

			// A new row is inflated on each call and the passed view is ignored, so every row
			// starts from the layout's default visibilities.
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.clubapplyeradapter, null);
			CircleImageView applyer_user_IMG = (CircleImageView) view
					.findViewById(R.id.applyer_user_IMG);
			TextView nickName = (TextView) view.findViewById(R.id.nickName);
			TextView realname = (TextView) view.findViewById(R.id.realname);
			TextView temp1 = (TextView) view.findViewById(R.id.temp1);
			TextView temp2 = (TextView) view.findViewById(R.id.temp2);
			ImageView single_img = (ImageView) view
					.findViewById(R.id.single_img);
			ImageView yes_img = (ImageView) view.findViewById(R.id.yes_img);
			ImageView no_img = (ImageView) view.findViewById(R.id.no_img);
			final ClubApplyerInfo info = infoList.get(postion);
			final String userId = info.user_id;
			final String status = info.status;
			ImageLoader.getInstance().displayImage(info.picture,
					applyer_user_IMG, Option.getOptions());
			nickName.setText(info.nickname);
			// The real name appears in brackets after the nickname only when it is non-empty;
			// temp1 and temp2 hold the brackets.
			if (!info.realname.equals("")) {
				temp1.setText(" ( ");
				realname.setText(info.realname);
				temp2.setText(" )");
			}
			applyer_user_IMG.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(ClubApplyerActivity.this,
							UserDetailsAvtivity.class).putExtra("userId", userId));

				}
			});

			// Non-admins get a read-only icon: status "1" shows waiting and "2" shows joined,
			// while any other status keeps the layout's default image.
			if (!is_club_admin.equals("1")) {

				single_img.setVisibility(View.VISIBLE);
				if (status.equals("1")) {
					single_img.setImageResource(R.drawable.wait_icon);

				} else if (status.equals("2")) {
					single_img.setImageResource(R.drawable.club_joined);

				}
			} else {
				if (status.equals("1")) {// 1 待加入；2已加入

					single_img.setVisibility(View.GONE);
					yes_img.setVisibility(View.VISIBLE);
					no_img.setVisibility(View.VISIBLE);
					yes_img.setImageResource(R.drawable.club_yes);
					// Approving sends status "2"; the progress dialog stays up until
					// updateClubStatus gets a response or an error.
					yes_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showCustomProgressDialog(
									getString(R.string.please_wait), false);
							updateClubStatus(info, postion, userId, "2");
						}
					});
					no_img.setImageResource(R.drawable.club_no);
					no_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showCustomProgressDialog(
									getString(R.string.please_wait), false);
							// Rejecting a pending applicant sends status "0", which removes the
							// row once the server confirms.
							updateClubStatus(info, postion, userId, "0");
						}
					});

				} else if (status.equals("2")) {
					// For a joined member the admin sees a single remove icon, which also sends
					// status "0".
					single_img.setVisibility(View.VISIBLE);
					yes_img.setVisibility(View.GONE);
					no_img.setVisibility(View.GONE);
					single_img.setImageResource(R.drawable.club_out);

					single_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showCustomProgressDialog(
									getString(R.string.please_wait), false);
							updateClubStatus(info, postion, userId, "0");

						}
					});

				}

			}

			return view;
		}

		/**
		 * Appends a fetched page after the rows already shown.
		 */
		public void addItemLast(List<ClubApplyerInfo> datas) {
			infoList.addAll(datas);
		}

		public void setItemLast(List<ClubApplyerInfo> datas) {
			// Replaces the list reference instead of copying, so the adapter and the response list
			// are the same object.
			infoList = (ArrayList<ClubApplyerInfo>) datas;
		}

		public ArrayList<ClubApplyerInfo> getLVMyCompanyInfo() {
			return infoList;
		}

		/**
		 * Posts a status change for one club user: "2" approves and "0" rejects or removes. Only a
		 * response body of "1" changes local data: "2" marks the row joined, so the next redraw
		 * shows the remove icon, and "0" drops the row at postion. Any other body leaves the list
		 * untouched, but the dialog is still dismissed and the list redrawn.
		 */
		private void updateClubStatus(
				final ClubApplyerInfo info, final int postion,
				final String club_user_id, final String status) {
			final String the_url = AppApi.updateClubStatus;
			StringRequest stringRequest = new StringRequest(the_url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response.equals("1")) {
								if (status.equals("2")) {
									info.status = "2";
								} else if (status.equals("0")) {
									info.status = "0";
									// Removes by the position captured when the row was drawn.
									infoList.remove(postion);
								}
							}
							dismissCustomProgressDialog();
							notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Closes the dialog opened by the click handler, so a failed request
							// does not leave it showing.
							dismissCustomProgressDialog();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley calls getParams when it builds the request body, so temptime and the
					// key are computed then, not when the row was clicked.
					String online_str = Utils.md5Str(the_url,
                            SPUtils.get(ClubApplyerActivity.this, "userId", "0"));
					Map<String, String> params = new HashMap<String, String>();
					params.put("interfacekey", Utils.getMD5Str(online_str));
					params.put("temptime", String.valueOf((System.currentTimeMillis()) / 1000));
					params.put("client_user_id",
                            (String) SPUtils.get(ClubApplyerActivity.this, "userId", "0"));
					// Same signing fields as the list request, plus the target user and the
					// requested status.
					params.put("club_id", club_id);
					params.put("club_user_id", club_user_id);
					params.put("status", status);

					return params;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

}
