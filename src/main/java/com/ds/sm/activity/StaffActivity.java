/*
 * Shows a paged, searchable list of a company's staff fetched from a server, with pull-to-refresh
 * at both ends. onCreate reads the language and company id from preferences, sets up the adapter
 * and a Volley queue, then requests page 1. Pulling down, tapping the search button or clearing
 * the search field reloads from page 1 and replaces the list; pulling up advances currentPage and
 * appends. Each request goes through getemployee, which sends the current search term and a start
 * offset of (page - 1) * 20 with a limit of 20. Pull-up is enabled only while a full page of 20
 * keeps coming back.
 */
package com.ds.sm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.StaffInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.ProgressLayout;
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

public class StaffActivity extends BaseActivity {

	private PullToRefreshListView my_LV;

	/**
	 * One-based page number shared by all listeners and the error callback; page 3 gives a start
	 * offset of 40.
	 */
	private int currentPage = 1;
	/**
	 * Only passed to the first request; getemployee's parameter of the same name shadows it.
	 */
	private int mType = 1;
	private StaffAdapter staffAdapter;
	private String company_id;

	private ImageView rank_back;
	RelativeLayout rl;
	private Button sure;
	private EditText topic_et_search;
	private ProgressLayout progressLayout;

	InputMethodManager inputMethodManager;

	/**
	 * Current search term sent as searchkey; an empty string means no filter. Both the search
	 * button and the text watcher overwrite it.
	 */
	String serch = "";
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored language, or "zh" if none is saved, is handed to Utils.updateActivity before
		// setContentView, so it runs before any view is inflated.
		String lange = (String) SPUtils.get(StaffActivity.this, "language",
				"zh");
		Utils.updateActivity(StaffActivity.this,lange);
		setContentView(R.layout.activity_staff);
		inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Read once, with "0" if absent, and reused for every request.
		company_id = (String) SPUtils.get(StaffActivity.this, "company_id", "0");
		initViews();
		// Tag "0" makes each row show the round avatar view.
		staffAdapter = new StaffAdapter("0");

		my_LV.setAdapter(staffAdapter);
		requestQueue = Volley.newRequestQueue(this);
		// The first load uses mode 1, so its response replaces the adapter's list.
		getemployee(currentPage, mType);
		initEvents();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the activity is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		rl = (RelativeLayout) findViewById(R.id.rl);

		sure = (Button) findViewById(R.id.sure);
		topic_et_search = (EditText) findViewById(R.id.topic_et_search);

		rank_back = (ImageView) findViewById(R.id.rank_back);

		progressLayout = (ProgressLayout) findViewById(R.id.id_stickynavlayout_progressLayout);
		// The spinner stays up until the first response or failure arrives.
		progressLayout.showProgress();

		rank_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		my_LV = (PullToRefreshListView) findViewById(R.id.my_LV);
	}

	@Override
	protected void initEvents() {

		my_LV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Mode 1 replaces the list, so the page is reset to match offset 0.
				currentPage = 1;
				getemployee(currentPage, 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// The footer labels are reset on each pull-up, and its last-updated label is
				// cleared.
				my_LV.getLoadingLayoutProxy(false, true)
						.setLastUpdatedLabel("");
				my_LV.getLoadingLayoutProxy(false, true).setPullLabel(
						getString(R.string.xlistview_header_hint_ready));
				my_LV.getLoadingLayoutProxy(false, true)
						.setRefreshingLabel(
								getString(R.string.xlistview_header_hint_loading));
				my_LV.getLoadingLayoutProxy(false, true).setReleaseLabel(
						getString(R.string.xlistview_footer_hint_ready));

				// The page counter is advanced before the request is sent (and goes back if it fails), so the request reads
				// the next offset.
				currentPage++;

				getemployee(currentPage, 2);

			}

		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(
						topic_et_search.getWindowToken(), 0);
				// An empty term is ignored here; the text watcher handles reloading when the field
				// is cleared.
				serch = topic_et_search.getText().toString().trim();
				if (!serch.equals("")) {
					currentPage = 1;
					getemployee(currentPage, 1);

				}

			}
		});

		// 对文本框进行监听，判断里面值是否为空
		topic_et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every edit that leaves the trimmed text empty, such as deleting the
				// last character or typing only spaces, and each such edit sends a fresh page-1
				// request.
				serch = topic_et_search.getText().toString().trim();
				if (serch.equals("")) {
					currentPage = 1;
					getemployee(currentPage, 1);

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * page is one-based; mType 1 replaces the list and 2 appends to it. The page size of 20 is
	 * fixed here and in the response checks.
	 */
	private void getemployee(final int page, final int mType) {
		// The interfacekey digest is built from the endpoint and the stored user id (default "0")
		// through Utils.md5Str and then Utils.getMD5Str.
		String md5Str = Utils.md5Str(AppApi.employee,
				SPUtils.get(StaffActivity.this, "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", Utils.getTempTime());
		map.put("client_user_id",
				(String) SPUtils.get(StaffActivity.this, "userId", "0"));
		map.put("company_id", company_id);
		// Offset is computed from the page argument, not from currentPage; page 2 sends "20".
		map.put(AppApi.startToken, ((page - 1) * 20) + "");
		map.put(AppApi.limitToken, 20 + "");
		map.put("searchkey", serch);
		JsonRequestWithAuth<List<StaffInfo>> userRequest = new JsonRequestWithAuth<List<StaffInfo>>(
				AppApi.employee,
				new TypeToken<List<StaffInfo>>() {
				}.getType(), new Response.Listener<List<StaffInfo>>() {

					@Override
					public void onResponse(List<StaffInfo> response) {

						// Any response, even an empty one, swaps the spinner for the content.
						progressLayout.showContent();

						// The not-found toast appears only while a search term is set and nothing
						// matched.
						if(!serch.equals("") && response.size() == 0){
							showCustomToast(getString(R.string.no_seeked));
						}

						if (response.equals("[]")) {
							my_LV.onRefreshComplete();
							if (page == 1) {
								rl.setVisibility(View.GONE);
							} else {
								if (rl.getVisibility() == View.GONE) {
									rl.setVisibility(View.GONE);
								} else {
									rl.setVisibility(View.VISIBLE);
								}
							}

						} else {
							// Mode 1 stamps the pull-down header with the current time as
							// "yyyy-MM-dd HH:mm" and replaces the list.
							if (mType == 1) {
								my_LV.getLoadingLayoutProxy(true, false)
										.setLastUpdatedLabel(
												getResources()
														.getString(
																R.string.p2refresh_refresh_lasttime)
														+ ""
														+ new SimpleDateFormat(
																"yyyy-MM-dd HH:mm",
																Locale.CHINA)
																.format(new Date()));
								my_LV.onRefreshComplete();
								staffAdapter.setItemLast(response);
								staffAdapter.notifyDataSetChanged();
								// A full page of 20 means more may exist, so both directions are
								// enabled; a short page, say 7 rows, leaves only pull-down, which
								// ends paging.
								if (response.size() == 20) {
									my_LV.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}

							} else {
								my_LV.onRefreshComplete();
								// Mode 2 appends the page to the rows already shown.
								staffAdapter.addItemLast(response);
								staffAdapter.notifyDataSetChanged();
								if (response.size() == 20) {
									my_LV.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the spinner and refresh animation are cleared. For an append,
						// the page goes back by one, so if page 3 fails, currentPage returns to 2
						// and the next pull-up asks for offset 40 again.
						progressLayout.showContent();
						my_LV.onRefreshComplete();
						if (mType == 2) {
							currentPage--;
						}
					}
				}, map);
		requestQueue.add(userRequest);

	}

	/**
	 * Backs the list with an in-memory list of StaffInfo. getView inflates a fresh row each time
	 * rather than reusing convertView.
	 */
	public class StaffAdapter extends BaseAdapter {

		private ArrayList<StaffInfo> infoList;
		String tag;

		/**
		 * Tag "0" uses the round avatar and "1" the plain image; any other tag loads neither.
		 */
		public StaffAdapter(String tag) {
			infoList = new ArrayList<StaffInfo>();
			this.tag = tag;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.lvrankadapter, null);

			TextView rank_No = (TextView) view.findViewById(R.id.rank_No);
			CircleImageView rank_circleimage = (CircleImageView) view
					.findViewById(R.id.rank_circleimage);// 显示头像
			ImageView rank_ImageView = (ImageView) view
					.findViewById(R.id.rank_ImageView);
			TextView rank_nikeName = (TextView) view
					.findViewById(R.id.rank_nikeName);

			rank_No.setTextColor(Color.BLACK);
			// The rank number is the one-based list position, not a server value.
			rank_No.setText((position + 1) + "");

			if (tag.equals("0")) {
				rank_circleimage.setVisibility(View.VISIBLE);
				rank_ImageView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						infoList.get(position).picture, rank_circleimage,
						Option.getOptions());

			} else if (tag.equals("1")) {
				rank_circleimage.setVisibility(View.GONE);
				rank_ImageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						infoList.get(position).picture, rank_ImageView,
						Option.getOptions());

			}

			// The row's user id is captured for the click handler; only the round avatar gets a
			// listener that opens UserDetailsAvtivity.
			final String userId = infoList.get(position).user_id;

			rank_circleimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StaffActivity.this,
							UserDetailsAvtivity.class);
					intent.putExtra("userId", userId);
					startActivity(intent);
				}
			});

			// realname must be non-null; when it is non-empty the label reads "n ( r )" for
			// nickname n and realname r, otherwise just the nickname.
			if (infoList.get(position).realname.equals("")) {
				rank_nikeName.setText(infoList.get(position).nickname);
			} else {
				rank_nikeName.setText(infoList.get(position).nickname + " ( "
						+ infoList.get(position).realname + " )");
			}

			return view;
		}

		/**
		 * Appends in place, so the caller must call notifyDataSetChanged afterwards.
		 */
		public void addItemLast(List<StaffInfo> datas) {
			infoList.addAll(datas);
		}

		public void setItemLast(List<StaffInfo> datas) {
			// Replaces the backing list with the response list itself rather than a copy. The cast
			// holds because Gson deserializes a List type into an ArrayList.
			infoList = (ArrayList<StaffInfo>) datas;
		}

		/**
		 * Returns the live backing list, so changes to it show up in the adapter.
		 */
		public ArrayList<StaffInfo> getLVRankInfo() {

			return infoList;
		}

	}

}
