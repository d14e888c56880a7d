/*
 * Shows a paged list of notices for the stored user in a pull-to-refresh list. getDataList sends a
 * signed request for one page of 20 notices through the fragment's own Volley queue. Its callback
 * either replaces the adapter's rows (type 1, from the first load, pull-down or onResume) or
 * appends to them (type 2, from pull-up), then sets the pull mode from the page size. currentPage
 * is shared by the pull handlers and the error callback, which rolls it back when a pull-up load
 * fails. Tapping a row opens a user page or a post page, depending on the notice's type.
 */
package com.ds.sm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.activity.DynamicDetailsActivity;
import com.ds.sm.activity.UserDetailsAvtivity;
import com.ds.sm.entity.NewsInfo;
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

/**
 * 系统消息
 */
public class NewsFragment extends Fragment {

    private PullToRefreshListView my_news;
    
    /**
     * The 1-based page last requested; pull-up increments it before loading, and pull-down and
     * onResume reset it to 1.
     */
    public int currentPage = 1;
	/**
	 * Load type for the first load: 1 replaces the rows, 2 appends.
	 */
	public int mType = 1;
	
	private ProgressLayout progressLayout;
	/**
	 * Created in onCreate and stopped in onDestroy, so requests can only be queued between those
	 * two calls.
	 */
	private RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Applies the stored language setting, "zh" by default, to the activity before inflating,
		// so strings resolved afterwards use it.
		String lange = (String) SPUtils.get(getActivity(), "language", "zh");
        Utils.updateActivity(getActivity(), lange);
		View view = inflater.inflate(R.layout.fragment_news, null);
		progressLayout =(ProgressLayout) view.findViewById(R.id.id_stickynavlayout_progressLayout);
		// The progress view stays until the first response or error calls showContent.
		progressLayout.showProgress();
		my_news = (PullToRefreshListView) view.findViewById(R.id.my_news);
		// The request is asynchronous, so the adapter created just below exists before any
		// callback reads it.
		getDataList(currentPage, mType);
		adapter = new NewsAdapter();
		my_news.setAdapter(adapter);
		initEvents();
		return view;
	}

	private void initEvents() {
		my_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				currentPage = 1;
				getDataList(currentPage, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				my_news.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        		my_news.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.xlistview_header_hint_ready));
        		my_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
        		my_news.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.xlistview_footer_hint_ready));
				// Pre-increments so the next page is requested: from page 2 this asks for page 3,
				// offset 40.
				getDataList(++currentPage, 2);
			}
		});
		
		my_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The list reports positions one higher than the adapter index, so one is
				// subtracted to reach the tapped notice.
				NewsInfo mShare = adapter.getNewsInfo().get(position - 1);
				Intent intent;
				// Notice type "3" opens the user's page; every other type opens the post view with
				// its id, its owner and a "News" delete mark.
				if (mShare.notice_type.equals("3")) {
					intent = new Intent(getActivity(),UserDetailsAvtivity.class);
					intent.putExtra("userId", mShare.user_id);
				} else {
					intent = new Intent(getActivity(),DynamicDetailsActivity.class);
					intent.putExtra("friend_news_id", mShare.friend_news_id)
					.putExtra("user_id", mShare.user_id).putExtra("delete_mark", "News");
				}
				startActivity(intent);
			}
		});
		
	}
	
	NewsAdapter adapter;
	
	private void getDataList(final int page,final int type) {
		// interfacekey is the MD5 of Utils.md5Str over the endpoint and the stored user id, which
		// is "0" when none is stored.
		String md5Str = Utils.md5Str(AppApi.myNotice, SPUtils.get(getActivity(),"userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", Utils.getTempTime());
		// Offset of the page's first row: page 1 gives 0, page 3 gives 40, with 20 rows per page.
		map.put(AppApi.startToken,(page - 1) * 20 + "");
		map.put(AppApi.limitToken,"20");
		map.put("pic_width","240");
		map.put("client_user_id",(String) SPUtils.get(getActivity(),"userId", "0"));
		JsonRequestWithAuth<List<NewsInfo>> userRequest = new JsonRequestWithAuth<List<NewsInfo>>(AppApi.myNotice,
                        new TypeToken<List<NewsInfo>>() {}.getType(),
            new Response.Listener<List<NewsInfo>>() {
				@Override
				public void onResponse(List<NewsInfo> response) {
					progressLayout.showContent();
					// Type 1 replaces the rows and stamps the pull-down header with the current
					// time.
					if(type == 1){
						my_news.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getResources().getString(R.string.p2refresh_refresh_lasttime) + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
						my_news.onRefreshComplete();
						adapter.setItemLast(response);
						adapter.notifyDataSetChanged();
						// A full page of 20 may mean more rows, so pull-up stays enabled; fewer
						// marks the end and leaves only pull-down.
						if(response.size() == 20){
							my_news.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							my_news.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}else if(type == 2){
						adapter.addItemLast(response);
						adapter.notifyDataSetChanged();
						my_news.onRefreshComplete();
						if(response.size() == 20){
							my_news.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							my_news.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failure still clears the progress view and the spinner, so the list can be
					// pulled again.
					progressLayout.showContent();
					my_news.onRefreshComplete();
					if (type == 2) {
						// Undoes the pull-up increment so the next pull retries the same page.
						currentPage--;
					}
				}
			}, map);
		// cancelled in onDestroy, so no answer reaches a detached fragment
		userRequest.setTag(this);
		requestQueue.add(userRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestQueue.cancelAll(this);
		// Stops the queue after cancelling, so nothing more is dispatched from it.
		requestQueue.stop();
	}
	
	/**
	 * Holds the rows shown in the list; the fragment's callbacks fill it, and the item click reads
	 * it back through getNewsInfo.
	 */
	public class NewsAdapter extends BaseAdapter {
		private ArrayList<NewsInfo> infoList = new ArrayList<NewsInfo>();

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

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myreplyadapter, null);
			CircleImageView head_image = (CircleImageView) view.findViewById(R.id.head_image);
			TextView nickname = (TextView) view.findViewById(R.id.nickname);
			TextView add_date = (TextView) view.findViewById(R.id.add_date);
			ImageView zan_img = (ImageView) view.findViewById(R.id.zan_img);
			TextView share_tv = (TextView) view.findViewById(R.id.share_tv);
			ImageView pl_img = (ImageView) view.findViewById(R.id.pl_img);

			NewsInfo info = infoList.get(position);
			ImageLoader.getInstance().displayImage(info.picture, head_image, Option.getOptions());
			nickname.setText(info.nickname);
			add_date.setText(info.add_date);
			// The row layout depends on notice_type: "1" shows both images and no text, "2" shows
			// the decoded content with the right image, and "3" shows a fixed follow text with no
			// images; any other value keeps the layout's defaults.
			if (info.notice_type.equals("1")) {
				share_tv.setVisibility(view.GONE);
				zan_img.setVisibility(view.VISIBLE);
				pl_img.setVisibility(view.VISIBLE);
			} else if (info.notice_type.equals("2")) {
				share_tv.setVisibility(view.VISIBLE);
				share_tv.setText(Utils.decodeContent(info.content));
				zan_img.setVisibility(view.GONE);
				pl_img.setVisibility(view.VISIBLE);
			} else if (info.notice_type.equals("3")) {
				share_tv.setVisibility(view.VISIBLE);
				share_tv.setText(R.string.Pay_attention_to_you);
				zan_img.setVisibility(view.GONE);
				pl_img.setVisibility(view.GONE);
			}
			// The right image is loaded from image_url for every type, even when it is hidden.
			ImageLoader.getInstance().displayImage(info.image_url, pl_img,Option.getOptions());
			return view;
		}

		public void addItemLast(List<NewsInfo> datas) {
			infoList.addAll(datas);
		}

		public void setItemLast(List<NewsInfo> datas) {
			// Adopts the response list itself rather than a copy, so later appends go into that
			// same list.
			infoList = (ArrayList<NewsInfo>) datas;
		}

		public ArrayList<NewsInfo> getNewsInfo() {
			return infoList;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground resets to page 1 and reloads, replacing the rows.
		currentPage = 1;
		getDataList(currentPage, 1);
	}
}
