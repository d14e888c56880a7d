/*
 * Shows a paged feed of shared posts loaded over Volley, and lets the user refresh it, load more,
 * or open a post's detail screen. onCreateView sets up the list and requests page 1.
 * Pull-to-refresh, load-more and a handler message from the host activity all call
 * AddItemToContainer. Its type argument decides whether the response replaces the adapter's list
 * (1) or extends it (2). currentPage is shared state: it is reset to 1 on refresh, incremented
 * before a load-more request and decremented when that request fails.
 */
package com.ds.sm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.activity.DynamicDetailsActivity;
import com.ds.sm.activity.SocialContactActivity;
import com.ds.sm.entity.Share;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.PLA_AdapterView;
import com.ds.sm.view.ProgressLayout;
import com.ds.sm.view.ScaleImageView;
import com.ds.sm.view.XListView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuToBuFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mAdapterView = null;
	/**
	 * One-based page number of the most recently requested page; the request offset is derived
	 * from it.
	 */
	private int currentPage = 1;
	/**
	 * Stays 1 here, so the first load replaces the list.
	 */
	private int mType = 1;
	private StaggeredAdapter mAdapter = null;
	private ProgressLayout progressLayout;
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
		View view = inflater.inflate(R.layout.newtryfragment, null);
		mAdapterView = (XListView) view
				.findViewById(R.id.id_stickynavlayout_innerscrollview);
		progressLayout = (ProgressLayout) view
				.findViewById(R.id.id_stickynavlayout_progressLayout);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		// The request is queued before mAdapter exists below; Volley delivers responses on the
		// main thread, so the listener runs only after this method has assigned the adapter.
		AddItemToContainer(currentPage, mType);
		mAdapter = new StaggeredAdapter();
		mAdapterView.setAdapter(mAdapter);
		initEvents();
		return view;
	}

	protected void initEvents() {
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one ahead of the adapter index, so tapping position 3 opens
				// share index 2.
				Share mShare = mAdapter.getShares().get(position - 1);
				startActivity(new Intent(getActivity(),
						DynamicDetailsActivity.class)
						.putExtra("friend_news_id", mShare.user_friend_news_id)
						.putExtra("user_id", mShare.user_id)
						.putExtra("delete_mark", "Social")
						.putExtra("company", mShare.company));
			}
		});
	}

	public void AddItemToContainer(final int page, final int type) {
		// The interface key is built from the endpoint and the stored user id (default "0"), then
		// hashed again with getMD5Str below.
		String key = Utils.md5Str(
				AppApi.shareList201507,
				SPUtils.get(getActivity(), "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(key));
		map.put("temptime", Utils.getTempTime());
		// Offset paging at 20 items per page: page 1 sends start 0, page 3 sends start 40.
		map.put(AppApi.startToken, (page - 1) * 20 + "");
		map.put(AppApi.limitToken, "20");
		map.put("pic_width", "240");
		map.put("client_user_id",
				(String) SPUtils.get(getActivity(), "userId", "0"));
		Type listType = new TypeToken<List<Share>>() {
		}.getType();
		JsonRequestWithAuth<List<Share>> userRequest = new JsonRequestWithAuth<List<Share>>(
				AppApi.shareList201507,
				listType,

				new Response.Listener<List<Share>>() {
					@Override
					public void onResponse(List<Share> response) {
						progressLayout.showContent();
						// Type 1 replaces the whole list and ends the refresh indicator; type 2
						// ends load-more and appends. Any other type only shows the content.
						if (type == 1) {
							mAdapter.setItemLast(response);
							mAdapter.notifyDataSetChanged();
							mAdapterView.stopRefresh();
						} else if (type == 2) {
							mAdapterView.stopLoadMore();
							mAdapter.addItemLast(response);
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (type == 1) {
							mAdapterView.stopRefresh();
						} else if (type == 2) {
							mAdapterView.stopLoadMore();
							// Rolling the page back after a failed load-more makes the next
							// load-more ask for the same page again: if page 2 fails, currentPage
							// returns to 1 and the next pull requests 2.
							currentPage--;
							mAdapter.notifyDataSetChanged();
						}
					}
				}, map);

		requestQueue.add(userRequest);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from page one and replaces the list.
		currentPage = 1;
		AddItemToContainer(currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Pre-increment so the request uses the new page number.
		AddItemToContainer(++currentPage, 2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so queued requests are not sent once the fragment is gone.
		requestQueue.stop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SocialContactActivity or this cast throws; registering mHandler lets
		// that activity trigger a reload.
		SocialContactActivity mActivity = (SocialContactActivity) activity;
		mActivity.setHandler(mHandler);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Message code 1 reloads from page one, the same as a pull-to-refresh; other codes are
			// ignored.
			case 1:
				currentPage = 1;
				AddItemToContainer(currentPage, 1);
				break;
			}
		};
	};

	private class StaggeredAdapter extends BaseAdapter {
		private ArrayList<Share> mInfos = new ArrayList<Share>();

		class ViewHolder {
			ScaleImageView imageView;
			TextView contentView;
			EmojiconTextView mTvComment;
			TextView mTvZan;
			HandyTextView mTvNickName;
			HandyTextView soncial_time;
			CircleImageView mCircleImageView;

		}

		public StaggeredAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and holder instead of reusing convertView; the holder
			// is stored as the row's tag.
			Share share = mInfos.get(position);
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.infos_list, parent, false);
			ViewHolder _holder = new ViewHolder();
			_holder.imageView = (ScaleImageView) view
					.findViewById(R.id.social_pic);
			_holder.contentView = (TextView) view.findViewById(R.id.social_content);
			_holder.mTvNickName = (HandyTextView) view
					.findViewById(R.id.social_name);
			_holder.soncial_time = (HandyTextView) view
					.findViewById(R.id.soncial_time);
			_holder.mTvComment = (EmojiconTextView) view
					.findViewById(R.id.social_comment);
			_holder.mTvZan = (TextView) view.findViewById(R.id.social_zan);
			_holder.mCircleImageView = (CircleImageView) view
					.findViewById(R.id.social_picture);
			view.setTag(_holder);
			// The image view is given the post's width and its pic_height converted with
			// StringUtils.toInt.
			_holder.imageView.setImageWidth(share.getWidth());
			_holder.imageView.setImageHeight(StringUtils
					.toInt(share.pic_height));
			_holder.mTvNickName.setText(share.nickname);// 昵称
			// The origin line appears only when company is neither empty nor "0"; otherwise it is
			// cleared.
			if (!share.company.equals("") && !share.company.equals("0")) {
				_holder.soncial_time
						.setText(getString(R.string.come_from) + share.company);
			} else {
				_holder.soncial_time.setText("");
			}
			String content = Utils.decodeContent(share.content);
			_holder.contentView.setText(content );// 内容

			_holder.mTvZan.setText(share.praise_num);
			_holder.mTvComment.setText(share.reply_num);
			ImageLoader.getInstance().displayImage(share.image_url,
					_holder.imageView);
			ImageLoader.getInstance().displayImage(share.picture,
					_holder.mCircleImageView, Option.getOptions());
			return view;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		// 在末尾追加一批数据
		public void addItemLast(List<Share> datas) {
			mInfos.addAll(datas);
		}

		// 用新数据替换全部数据
		public void setItemLast(List<Share> datas) {
			// Adopts the response list object itself instead of copying it, so later addItemLast
			// calls append into that same list; the cast requires the parsed list to be an
			// ArrayList.
			mInfos = (ArrayList<Share>) datas;
		}

		/**
		 * Returns the live backing list, which the click handler indexes directly.
		 */
		public ArrayList<Share> getShares() {
			return mInfos;
		}

	}
}
