/*
 * Shows a paged feed of friends' shared posts in a pull-to-refresh list, loaded 20 at a time from
 * the friendShareList endpoint. getListData sends a POST whose parameters carry the page offset,
 * screen width and client id. Its listener parses each post, along with its nested reply and
 * praise arrays, into ShareFrDy objects and hands the page to FDLVAdapter. The page counter is
 * shared state: pull-down resets it to 1, pull-up increments it before requesting, and a failed
 * load-more rolls it back. Two popup windows are built once in onCreateView and passed to the
 * adapter.
 */
package com.ds.sm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.adapter.FDLVAdapter;
import com.ds.sm.entity.Comment;
import com.ds.sm.entity.Praise;
import com.ds.sm.entity.ShareFrDy;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.ProgressLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendDynamicsFragment extends
		Fragment {
	private FDLVAdapter mAdapter;
	private PullToRefreshListView my_friendfynamics;
	private ProgressLayout progressLayout;

	/**
	 * One-based page number. Page n asks the server for offset (n-1)*20.
	 */
	public int currentPage = 1;
	/**
	 * Only the first request in onCreateView reads this; the refresh listeners pass 1 or 2
	 * directly.
	 */
	public int mType = 1;// 1是下拉刷新，2是加载更多。

	/**
	 * Scratch fields that are overwritten for every parsed post, reply and praise; the lists are
	 * rebuilt for each post.
	 */
	Praise praise;
	ArrayList<Praise> list_Praises;
	Comment comment;
	ArrayList<Comment> list_Comments;
	/**
	 * Rebuilt on every successful response, so it holds only the page just received.
	 */
	private ArrayList<ShareFrDy> listInfo;
	private ShareFrDy share;
	private PopupWindow window;
	private PopupWindow editWindow;
	/**
	 * Created in onCreate; requests are tagged with this fragment so onDestroy can cancel them.
	 */
	private RequestQueue requestQueue;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		String lange = (String) SPUtils.get(getActivity(), "language", "zh");
		Utils.updateActivity(getActivity(), lange);
		View view = inflater
				.inflate(R.layout.fragmennt_frienddynamics, null);
		progressLayout = (ProgressLayout) view
				.findViewById(R.id.id_stickynavlayout_progressLayout);
		// The spinner stays until either listener calls showContent.
		progressLayout.showProgress();
		my_friendfynamics = (PullToRefreshListView) view
				.findViewById(R.id.my_friendfynamics);


		// The popups must exist before the adapter is built, because its constructor receives
		// them.
		initPopWindow();
		// mAdapter is assigned only after this call, which works because Volley delivers listener
		// callbacks on the main thread, after onCreateView has returned.
		getListData(currentPage, mType);
		mAdapter = new FDLVAdapter(getActivity(), window, editWindow);
		my_friendfynamics.setAdapter(mAdapter);

		initEvents();
		return view;
	}

	protected void initEvents() {
		my_friendfynamics
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down uses type 1, so the first page goes to setItemLast rather than
						// being appended.
						currentPage = 1;
						getListData(currentPage, 1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The end (footer) loading labels are set again on every pull-up.
						my_friendfynamics.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
								"");
						my_friendfynamics
								.getLoadingLayoutProxy(false, true)
								.setPullLabel(
										getString(R.string.xlistview_header_hint_ready));
						my_friendfynamics
								.getLoadingLayoutProxy(false, true)
								.setRefreshingLabel(
										getString(R.string.xlistview_header_hint_loading));
						my_friendfynamics
								.getLoadingLayoutProxy(false, true)
								.setReleaseLabel(
										getString(R.string.xlistview_footer_hint_ready));
						// Incremented before the request; the error listener undoes this for type
						// 2.
						currentPage++;
						getListData(currentPage, 2);
					}
				});
	}

	private void getListData(final int page, final int type) {
		StringRequest stringRequest = new StringRequest(AppApi.friendShareList,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressLayout.showContent();
						// An empty array only ends the refresh; the adapter, the pull mode and
						// currentPage stay as they are.
						if (response.equals("[]")) {
							my_friendfynamics.onRefreshComplete();

						} else {
							try {
								listInfo = new ArrayList<ShareFrDy>();
								JSONArray jsonArray = new JSONArray(response);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObj = (JSONObject) jsonArray
											.opt(i);
									// Every getString throws JSONException if its key is missing.
									// The catch below only prints the trace, so that page reaches
									// no adapter.
									String share_id = jsonObj
											.getString("share_id");
									String content = jsonObj
											.getString("content");
									String nickname = jsonObj
											.getString("nickname");
									String user_friend_news_id = jsonObj
											.getString("user_friend_news_id");
									String imageurl = jsonObj
											.getString("image_url");
									String orginal_url = jsonObj
											.getString("orginal_url");
									String picture = jsonObj
											.getString("picture");
									String user_id = jsonObj
											.getString("user_id");
									String add_date = jsonObj
											.getString("add_date");
									String praise_num = jsonObj
											.getString("praise_num");
									String is_praise = jsonObj
											.getString("is_praise");
									String reply_num = jsonObj
											.getString("reply_num");
									// getString returns the nested arrays as JSON text; they are
									// parsed again below unless the text is "[]".
									String reply_list = jsonObj
											.getString("reply_list");
									String praise_users = jsonObj
											.getString("praise_users");

									share = new ShareFrDy();
									share.share_id = share_id;
									share.nickname = nickname;
									share.content = content;
									share.user_friend_news_id = user_friend_news_id;
									share.picture = picture;
									share.image_url = imageurl;
									share.orginal_url = orginal_url;
									share.user_id = user_id;
									share.add_date = add_date;
									share.praise_num = praise_num;
									share.is_praise = is_praise;
									share.reply_num = reply_num;

									// A fresh list for each post, so posts never share reply or
									// praise lists.
									list_Comments = new ArrayList<Comment>();
									// //回复列表
									if (!reply_list.equals("[]")) {
										JSONArray jsonArrayChild1 = new JSONArray(
												reply_list);
										for (int j = 0; j < jsonArrayChild1
												.length(); j++) {
											JSONObject jsonObjchild = (JSONObject) jsonArrayChild1
													.opt(j);
											String user_id_comment = jsonObjchild
													.getString("user_id");
											String content_comment = jsonObjchild
													.getString("content");
											String nickname_comment = jsonObjchild
													.getString("nickname");
											String to_reply_id_comment = jsonObjchild
													.getString("to_reply_id");
											String reply_name_comment = jsonObjchild
													.getString("reply_name");

											comment = new Comment();
											comment.user_id = user_id_comment;
											comment.content = content_comment;
											comment.nickname = nickname_comment;
											comment.to_reply_id = to_reply_id_comment;
											comment.reply_name = reply_name_comment;
											list_Comments.add(comment);
										}
									}
									share.list_Comments = list_Comments;

									list_Praises = new ArrayList<Praise>();
									// //点赞列表
									if (!praise_users.equals("[]")) {
										JSONArray jsonArrayChild2 = new JSONArray(
												praise_users);
										for (int j = 0; j < jsonArrayChild2
												.length(); j++) {
											JSONObject jsonObjchild = (JSONObject) jsonArrayChild2
													.opt(j);
											String user_id_praise = jsonObjchild
													.getString("user_id");
											String nickname_praise = jsonObjchild
													.getString("nickname");
											praise = new Praise();
											praise.setUser_id(user_id_praise);
											praise.setNickname(nickname_praise);
											list_Praises.add(praise);
										}
									}
									share.list_Praises = list_Praises;
									listInfo.add(share);
								}
								if (type == 1) {
									// The "last updated" label gets the current time in yyyy-MM-dd
									// HH:mm form, and only on a type 1 refresh.
									my_friendfynamics
											.getLoadingLayoutProxy(true, false)
											.setLastUpdatedLabel(
													getResources()
															.getString(
																	R.string.p2refresh_refresh_lasttime)
															+ new SimpleDateFormat(
															"yyyy-MM-dd HH:mm",
															Locale.CHINA)
															.format(new Date()));
									my_friendfynamics.onRefreshComplete();
									mAdapter.setItemLast(listInfo);
									mAdapter.notifyDataSetChanged();
									// Only a full page of 20 enables pull-up, because more may
									// follow. For example, 20 posts give BOTH, while 12 give
									// PULL_FROM_START, which turns pull-up loading off.
									if (listInfo.size() == 20) {
										my_friendfynamics
												.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										my_friendfynamics
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								} else if (type == 2) {
									mAdapter.addItemLast(listInfo);
									mAdapter.notifyDataSetChanged();
									my_friendfynamics.onRefreshComplete();
									if (listInfo.size() == 20) {
										my_friendfynamics
												.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										my_friendfynamics
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
				progressLayout.showContent();
				my_friendfynamics.onRefreshComplete();
				// A failed load-more steps the page back, e.g. a failed page 3 leaves currentPage
				// at 2, so the next pull-up asks for page 3 again.
				if (type == 2) {
					currentPage--;
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The interfacekey is an MD5 of a string built from the endpoint and the stored
				// userId ("0" if none).
				String md5Str = Utils.md5Str(AppApi.friendShareList,
						SPUtils.get(getActivity(), "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime", Utils.getTempTime());
				// The offset comes from the page number: page 1 gives 0 and page 3 gives 40. The
				// limit of 20 matches the full-page check above.
				map.put(AppApi.startToken, (page - 1) * 20 + "");
				map.put(AppApi.limitToken, "20");
				// Screen width in pixels, from getWidth.
				map.put("pic_width", getWidth() + "");
				map.put("client_user_id",
						(String) SPUtils.get(getActivity(), "userId", "0"));
				return map;
			}
		};
		// cancelled in onDestroy, so no answer reaches a detached fragment
		stringRequest.setTag(this);
		requestQueue.add(stringRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancelAll matches the tag set on each request, and stop then halts the queue's
		// dispatchers.
		requestQueue.cancelAll(this);
		requestQueue.stop();
	}

	@SuppressWarnings("deprecation")
	private int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}


	private void initPopWindow() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.friend_reply, null);
		// The reply popup wraps its content; the last argument makes it focusable.
		window = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 设置popwindow出现和消失动画
		window.setAnimationStyle(R.style.reply_window_anim);
		// 设置popwindow如果点击外面区域，便关闭。
		window.setBackgroundDrawable(getResources().getDrawable(R.color.black));
		window.setOutsideTouchable(true);

		View editView = getActivity().getLayoutInflater().inflate(
				R.layout.friend__replay_input, null);
		// The input popup spans the full width and is also focusable.
		editWindow = new PopupWindow(editView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		editWindow.setOutsideTouchable(true);
	}

}
