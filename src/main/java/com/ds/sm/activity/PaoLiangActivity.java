/*
 * Shows one ranking list, chosen by the "type" intent extra, in a pull-to-refresh list that loads
 * 20 rows per page. initViews reads the extras, builds the adapter and sends the first request.
 * initEvents then maps pull-down to reloading page 1 and pull-up to fetching the next page. Each
 * of the three fetch methods posts a signed form request through the activity's Volley queue. It
 * parses a "title" and a "list" of rows, then replaces or appends the adapter's rows depending on
 * its mode argument. The callbacks share the fields currentPage, type, id and ranklist, and Volley
 * runs them on the main thread.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.RankInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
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

public class PaoLiangActivity extends BaseActivity {
	private ImageView rank_back;
	/** 页面顶部标题 */
	private TextView my_head;
	/** 总体说明 */
	private TextView total_data_tv;
	/**
	 * Created in initViews only for types "1" to "3" and left null for any other type; every fetch
	 * method writes its parsed rows into it.
	 */
	LvRankAdapter lvRankAdapter;
	/** 自定义Lv */
	private PullToRefreshListView my_LV;
	/** 当前页 */
	private int currentPage = 1;
	/** 刷新类型 */
	private int mType = 1;
	/** 接收传递过来的ID */
	String id;
	// 每一条信息内容
	private RankInfo info;

	/**
	 * Rows parsed from the latest response. After a refresh the adapter holds this same list
	 * object.
	 */
	private ArrayList<RankInfo> ranklist;
	String title;
	/**
	 * Holds "1", "2" or "3" and routes the first load and every pull to one of the three fetch
	 * methods.
	 */
	String type;
	/**
	 * One queue per activity instance, created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue mQueue;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取保存的语言
		String language = (String) SPUtils.get(this, "language", "zh");
		// 设置语言
		Utils.updateActivity(this, language);
		this.setContentView(R.layout.activity_paoliang);
		// The queue must exist before initViews runs, because initViews sends the first request.
		mQueue = Volley.newRequestQueue(this);
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the screen closes, before the base class tears down.
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		// 获取上一个界面传递过来的ID
		id = getIntent().getStringExtra("id");
		// 跑量排名的标题
		title = getIntent().getStringExtra("title");
		// 排行类型
		type = getIntent().getStringExtra("type");

		rank_back = (ImageView) this.findViewById(R.id.rank_back);
		rank_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		my_head = (TextView) this.findViewById(R.id.my_head);
		my_head.setText(title);
		total_data_tv = (TextView) this.findViewById(R.id.total_data_tv);
		// 初始化自定义Lv
		my_LV = (PullToRefreshListView) this.findViewById(R.id.my_LV);

		// The caller must supply the type extra. Any value other than "1", "2" or "3" shows an
		// empty list and sends no request.
		if (type.equals("1")) {
			// Every branch passes tag "0", so rows always show the round avatar. mType is still 1
			// here, so the first load goes down the replace path, like a pull-down.
			lvRankAdapter = new LvRankAdapter("0");
			my_LV.setAdapter(lvRankAdapter);
			getteamRankingList(currentPage, mType);
		} else if (type.equals("2")) {
			lvRankAdapter = new LvRankAdapter("0");
			my_LV.setAdapter(lvRankAdapter);
			getcompanySelfRankingList(currentPage, mType);
		} else if (type.equals("3")) {
			lvRankAdapter = new LvRankAdapter("0");
			my_LV.setAdapter(lvRankAdapter);
			getcompanyRankingList(currentPage, mType);
		}

		this.initEvents();
	}

	@Override
	protected void initEvents() {
		// 下拉刷新与上拉加载
		my_LV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			// Resetting currentPage to 1 and passing mode 1 makes the response replace the
			// adapter's rows instead of appending to them.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 从第一页开始刷新数据
				currentPage = 1;

				if (type.equals("1")) {
					getteamRankingList(currentPage, 1);
				} else if (type.equals("2")) {
					getcompanySelfRankingList(currentPage, 1);
				} else if (type.equals("3")) {
					getcompanyRankingList(currentPage, 1);
				}
			}

			// Pre-increments the shared page counter before the request, so from page 2 it asks
			// for page 3. The fetch error handler steps the counter back if the request fails.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 初始化提示文字
				my_LV.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
				my_LV.getLoadingLayoutProxy(false, true).setPullLabel(
						PaoLiangActivity.this
								.getString(R.string.xlistview_header_hint_ready));
				my_LV.getLoadingLayoutProxy(false, true).setRefreshingLabel(
						PaoLiangActivity.this
								.getString(R.string.xlistview_header_hint_loading));
				my_LV.getLoadingLayoutProxy(false, true).setReleaseLabel(
						PaoLiangActivity.this
								.getString(R.string.xlistview_footer_hint_ready));

				if (type.equals("1")) {
					getteamRankingList(++currentPage, 2);
				} else if (type.equals("2")) {
					getcompanySelfRankingList(++currentPage, 2);
				} else if (type.equals("3")) {
					getcompanyRankingList(++currentPage, 2);
				}
			}
		});
	}

	// 自定义Lv的适配器
	public class LvRankAdapter extends BaseAdapter {
		// 自定义Lv展示信息的集合
		private ArrayList<RankInfo> infoList = new ArrayList<RankInfo>();
		/**
		 * "0" shows the picture in the CircleImageView and "1" in the plain ImageView. Any other
		 * value leaves both views as the layout declares and loads no image.
		 */
		String tag;

		public LvRankAdapter(String tagType) {
			tag = tagType;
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.lvrankadapter, null);
			TextView rank_No = (TextView) view.findViewById(R.id.rank_No);
			CircleImageView rank_circleimage = (CircleImageView) view
					.findViewById(R.id.rank_circleimage);
			ImageView rank_ImageView = (ImageView) view
					.findViewById(R.id.rank_ImageView);
			TextView rank_nikeName = (TextView) view
					.findViewById(R.id.rank_nikeName);
			TextView rank_kilo = (TextView) view.findViewById(R.id.rank_kilo);
			// The rank label is the 1-based position, so position 0 shows "1". The first three
			// rows get the ARGB accent colour and the rest are black.
			if (position < 3) {
				rank_No.setTextColor(0xFF1AACE0);
				rank_No.setText(position + 1 + "");
			} else {
				rank_No.setTextColor(Color.BLACK);
				rank_No.setText(position + 1 + "");
			}
			if (tag.equals("0")) {
				rank_circleimage.setVisibility(View.VISIBLE);
				rank_ImageView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						infoList.get(position).getPicture(), rank_circleimage,
						Option.getOptions());
			} else if (tag.equals("1")) {
				rank_circleimage.setVisibility(View.GONE);
				rank_ImageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						infoList.get(position).getPicture(), rank_ImageView,
						Option.getOptions());
			}
			// Captured per row so a click opens the user shown in that row.
			final String userId = infoList.get(position).getUser_id();
			// Only the avatar is clickable. For the rank ids listed below the tap is ignored;
			// otherwise it opens UserDetailsAvtivity with the row's user id. The check reads the
			// activity's id field, so that extra must be present.
			rank_circleimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 这些排行榜不打开用户详情
					if (!id.equals("28") && !id.equals("26") && !id.equals("24")
							&& !id.equals("23") && !id.equals("22")
							&& !id.equals("18") && !id.equals("17")
							&& !id.equals("16") && !id.equals("13")
							&& !id.equals("12") && !id.equals("11")
							&& !id.equals("10") && !id.equals("9")) {
						startActivity(new Intent(PaoLiangActivity.this,
								UserDetailsAvtivity.class).putExtra("userId",
								userId));
					}
				}
			});
			// The response's "val" is shown as it arrives, with no formatting.
			rank_nikeName.setText(infoList.get(position).getNickname());
			rank_kilo.setText(infoList.get(position).getKilo());
			return view;
		}

		/**
		 * Appends one page after a pull-up. The caller must call notifyDataSetChanged afterwards.
		 */
		public void addItemLast(List<RankInfo> datas) {
			infoList.addAll(datas);
		}

		/**
		 * Swaps in the given list itself, not a copy, so later appends go into that same list. The
		 * argument must be an ArrayList or the cast fails.
		 */
		public void setItemLast(List<RankInfo> datas) {
			infoList = (ArrayList<RankInfo>) datas;
		}

		/**
		 * Returns the live backing list, not a copy.
		 */
		public ArrayList<RankInfo> getLVRankInfo() {
			return infoList;
		}

	}

	// 我的团队排行
	private void getteamRankingList(final int currentPage,
			final int downOrUpdate) {
		// Fetches a page of rows from AppApi.teamRankingList. downOrUpdate 1 replaces the rows
		// (refresh) and 2 appends them (next page). The currentPage parameter shadows the field,
		// so getParams uses the page fixed at call time.
		StringRequest stringRequest = new StringRequest(AppApi.teamRankingList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A bare "[]" body only stops the spinner; the rows, the title and the
						// list mode stay as they were.
						if (response.equals("[]")) {
							my_LV.onRefreshComplete();
						} else {
							try {
								// A JSONException from a missing key is printed and the adapter
								// keeps its rows. The title view may already have been updated by
								// then.
								ranklist = new ArrayList<RankInfo>();
								JSONObject jsonObject = new JSONObject(response);
								String title = jsonObject.getString("title");
								// 总体描述指数
								total_data_tv.setText(title);
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								// Each element must be an object with user_id, nickname, picture
								// and val, all read as strings.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObj = (JSONObject) jsonArray
											.opt(i);
									// 用户ID
									String user_id = jsonObj
											.getString("user_id");
									// 用户昵称
									String nickname = jsonObj
											.getString("nickname");
									// 用户头像
									String picture = jsonObj
											.getString("picture");
									// 跑里程数
									String val = jsonObj.getString("val");
									info = new RankInfo();
									info.setUser_id(user_id);
									info.setPicture(picture);
									info.setNickname(nickname);
									info.setKilo(val);
									ranklist.add(info);
								}
								// The replace path stamps the pull-down header with the current
								// time, formatted "yyyy-MM-dd HH:mm", after the last-updated
								// string resource.
								if (downOrUpdate == 1) {
									my_LV.getLoadingLayoutProxy(true, false)
											.setLastUpdatedLabel(
													new StringBuilder()
															.append(getResources()
																	.getString(
																			R.string.p2refresh_refresh_lasttime))
															.append(new SimpleDateFormat(
																	"yyyy-MM-dd HH:mm",
																	Locale.CHINA)
																	.format(new Date()))
															.toString());
									my_LV.onRefreshComplete();
									// 设置数据
									lvRankAdapter.setItemLast(ranklist);
									// 更新数据
									lvRankAdapter.notifyDataSetChanged();
									// A page of exactly 20 rows, the limit sent, enables pull-up
									// for more. A shorter page, such as 7 rows, leaves only
									// pull-down.
									if (ranklist.size() == 20) {
										my_LV.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								} else {
									// The append path keeps earlier pages and adds this page at
									// the end.
									my_LV.onRefreshComplete();
									lvRankAdapter.addItemLast(ranklist);
									lvRankAdapter.notifyDataSetChanged();
									if (ranklist.size() == 20) {
										my_LV.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network error stops the spinner. Only a failed pull-up rolls the
						// shared page counter back, so the next pull-up asks for the same page
						// again.
						my_LV.onRefreshComplete();
						if (downOrUpdate == 2) {
							PaoLiangActivity.this.currentPage--;
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// interfacekey is Utils.getMD5Str applied to Utils.md5Str of this endpoint and the
				// stored userId (default "0"). The endpoint constant here must match the one the
				// request is sent to.
				String str = Utils.md5Str(
						AppApi.teamRankingList,
						SPUtils.get(PaoLiangActivity.this,
								"userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(str));
				// temptime is the current Unix time in whole seconds.
				map.put("temptime",
						System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id", (String) SPUtils.get(
						PaoLiangActivity.this, "userId", "0"));
				map.put("rank_id", id);
				// Only the team request sends team_id, read from preferences under the key
				// AppApi.rankingList with default "0".
				map.put("team_id", (String) SPUtils.get(PaoLiangActivity.this,
						AppApi.rankingList, "0"));
				// The offset is (page − 1) × 20, so page 3 sends 40 with a limit of 20.
				map.put(AppApi.startToken,
						(currentPage - 1) * 20 + "");
				map.put(AppApi.limitToken, "20");
				return map;
			}
		};
		// Queuing sends the request; the result comes back through the listeners above.
		mQueue.add(stringRequest);
	}

	// 公司的排行
	private void getcompanyRankingList(final int currentPage,
			final int upOrRefresh) {
		// Same flow as the team request, against AppApi.companyRankingList and used when type is
		// "3". upOrRefresh plays the role of downOrUpdate, and no team_id is sent.
		StringRequest stringRequest = new StringRequest(
				AppApi.companyRankingList, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty "[]" result leaves the list untouched and only ends the
						// refresh.
						if (response.equals("[]")) {
							my_LV.onRefreshComplete();
						} else {
							try {
								ranklist = new ArrayList<RankInfo>();
								JSONObject jsonObject = new JSONObject(response);
								String title = jsonObject.getString("title");
								// 总体描述指数
								total_data_tv.setText(title);
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObj = (JSONObject) jsonArray
											.opt(i);
									// 用户ID
									String user_id = jsonObj
											.getString("user_id");
									// 用户昵称
									String nickname = jsonObj
											.getString("nickname");
									// 用户头像
									String picture = jsonObj
											.getString("picture");
									// 跑里程数
									String val = jsonObj.getString("val");
									info = new RankInfo();
									info.setUser_id(user_id);
									info.setPicture(picture);
									info.setNickname(nickname);
									info.setKilo(val);
									ranklist.add(info);
								}
								// Mode 1 comes from the initial load or a pull-down and replaces
								// all rows.
								if (upOrRefresh == 1) {
									my_LV.getLoadingLayoutProxy(true, false)
											.setLastUpdatedLabel(
													new StringBuilder()
															.append(getResources()
																	.getString(
																			R.string.p2refresh_refresh_lasttime))
															.append(new SimpleDateFormat(
																	"yyyy-MM-dd HH:mm",
																	Locale.CHINA)
																	.format(new Date()))
															.toString());
									my_LV.onRefreshComplete();
									// 设置数据
									lvRankAdapter.setItemLast(ranklist);
									// 更新数据
									lvRankAdapter.notifyDataSetChanged();
									if (ranklist.size() == 20) {
										my_LV.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								} else {
									my_LV.onRefreshComplete();
									lvRankAdapter.addItemLast(ranklist);
									lvRankAdapter.notifyDataSetChanged();
									if (ranklist.size() == 20) {
										my_LV.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						my_LV.onRefreshComplete();
						// A failed next-page load steps the field back, not the shadowing
						// parameter.
						if (upOrRefresh == 2) {
							PaoLiangActivity.this.currentPage--;
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String str = Utils.md5Str(
						AppApi.companyRankingList,
						SPUtils.get(PaoLiangActivity.this,
								"userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(str));
				map.put("temptime",
						System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id", (String) SPUtils.get(
						PaoLiangActivity.this, "userId", "0"));
				// rank_id is the id extra passed in, and all three requests send it.
				map.put("rank_id", id);
				map.put(AppApi.startToken,
						(currentPage - 1) * 20 + "");
				map.put(AppApi.limitToken, "20");
				return map;
			}
		};
		// Same queue as the other requests, so stopping it in onDestroy covers this one too.
		mQueue.add(stringRequest);
	}

	// 公司内排行
	private void getcompanySelfRankingList(final int currentPage,
			final int upOrRefresh) {
		// Same flow against AppApi.companySelfRankingList, used when type is "2".
		StringRequest stringRequest = new StringRequest(
				AppApi.companySelfRankingList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response.equals("[]")) {
							my_LV.onRefreshComplete();
						} else {
							try {
								// A new list is made per response. The adapter may hold the
								// previous one after a refresh, and clearing that list would wipe
								// the rows on screen.
								ranklist = new ArrayList<RankInfo>();
								JSONObject jsonObject = new JSONObject(response);
								String title = jsonObject.getString("title");
								// 总体描述指数
								total_data_tv.setText(title);
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObj = (JSONObject) jsonArray
											.opt(i);
									// 用户ID
									String user_id = jsonObj
											.getString("user_id");
									// 用户昵称
									String nickname = jsonObj
											.getString("nickname");
									// 用户头像
									String picture = jsonObj
											.getString("picture");
									// 跑里程数
									String val = jsonObj.getString("val");
									info = new RankInfo();
									info.setUser_id(user_id);
									info.setPicture(picture);
									info.setNickname(nickname);
									info.setKilo(val);
									ranklist.add(info);
								}
								if (upOrRefresh == 1) {
									my_LV.getLoadingLayoutProxy(true, false)
											.setLastUpdatedLabel(
													new StringBuilder()
															.append(getResources()
																	.getString(
																			R.string.p2refresh_refresh_lasttime))
															.append(new SimpleDateFormat(
																	"yyyy-MM-dd HH:mm",
																	Locale.CHINA)
																	.format(new Date()))
															.toString());
									my_LV.onRefreshComplete();
									// 设置数据
									lvRankAdapter.setItemLast(ranklist);
									// 更新数据
									lvRankAdapter.notifyDataSetChanged();
									// A full page of 20 rows keeps pull-up enabled; fewer rows
									// turn it off until the next refresh.
									if (ranklist.size() == 20) {
										my_LV.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								} else {
									my_LV.onRefreshComplete();
									lvRankAdapter.addItemLast(ranklist);
									lvRankAdapter.notifyDataSetChanged();
									if (ranklist.size() == 20) {
										my_LV.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						my_LV.onRefreshComplete();
						// Rolling back keeps the page counter in step with the pages actually
						// shown.
						if (upOrRefresh == 2) {
							PaoLiangActivity.this.currentPage--;
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The key is built from this endpoint's own constant, so it differs from the other
				// two requests even for the same user.
				String str = Utils.md5Str(
						AppApi.companySelfRankingList,
						SPUtils.get(PaoLiangActivity.this,
								"userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(str));
				map.put("temptime",
						System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id", (String) SPUtils.get(
						PaoLiangActivity.this, "userId", "0"));
				map.put("rank_id", id);
				map.put(AppApi.startToken,
						(currentPage - 1) * 20 + "");
				map.put(AppApi.limitToken, "20");
				return map;
			}
		};
		// Responses from the three requests are handled independently; whichever arrives last sets
		// the title and rows.
		mQueue.add(stringRequest);
	}
}
