/*
 * Shows one user's posts in a pull-to-refresh list. It reads the user id from the arguments, loads
 * page 1 when the view is created and appends later pages on load-more. Each page is fetched with
 * Volley and parsed by Gson into Share objects. currentPage and shares are shared by refresh,
 * load-more and the response callbacks. A broadcast of AppApi.actionsocialdelete reloads from page
 * 1. The receiver is registered in onCreateView and unregistered in onDestroyView, so the two
 * calls stay paired.
 */
package com.ds.sm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.activity.DynamicDetailsActivity;
import com.ds.sm.entity.Share;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.PLA_AdapterView;
import com.ds.sm.view.ScaleImageView;
import com.ds.sm.view.XListView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The posts of one user (argument "userId"), newest first, 20 a page, from sns1/shareImageList:
 * every post carries a picture, so that list holds all of them.
 */
public class UserDynamicFragment extends Fragment implements XListView.IXListViewListener {
	private XListView mAdapterView;
	/**
	 * 1-based; page n asks for items from offset (n - 1) * 20, so page 3 starts at 40.
	 */
	private int currentPage = 1;
	private String userId;
	/**
	 * The adapter wraps this same list, so each change here is followed by notifyDataSetChanged.
	 */
	private final ArrayList<Share> shares = new ArrayList<Share>();
	/**
	 * Relies on shares being initialized first; Java runs field initializers in declaration order.
	 */
	private final ShareAdapter mAdapter = new ShareAdapter(shares);

	/** A post deleted in DynamicDetailsActivity leaves this list. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments holding a "userId" string; getArguments is null without them and this
		// line would throw.
		userId = getArguments().getString("userId");
		View view = inflater.inflate(R.layout.newtryfragment, container, false);
		mAdapterView = (XListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// Turns on the footer that calls onLoadMore.
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Row positions are one past the shares index, because row 0 isn't a post; a click
				// on row 1 opens shares.get(0).
				Share share = shares.get(position - 1);
				// user_id is the profile owner being viewed, not the signed-in user.
				startActivity(new Intent(getActivity(), DynamicDetailsActivity.class)
						.putExtra("friend_news_id", share.user_friend_news_id)
						.putExtra("user_id", userId)
						.putExtra("delete_mark", "sharemark")
						.putExtra("company", share.company));
			}
		});
		// Registered on the activity, so onDestroyView must unregister from the same activity.
		getActivity().registerReceiver(receiver, new IntentFilter(AppApi.actionsocialdelete));
		// First load; page 1 also clears the list when the response arrives.
		getShareList(currentPage);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; unregistering a receiver that isn't
		// registered throws IllegalArgumentException, so the two calls must keep the same
		// lifecycle.
		getActivity().unregisterReceiver(receiver);
	}

	private void getShareList(final int page) {
		Map<String, String> map = new HashMap<String, String>();
		// A key hashed by Utils from the endpoint and the signed-in user id, which is "0" when
		// none is stored.
		map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(AppApi.shareImageList,
				SPUtils.get(getActivity(), "userId", "0"))));
		map.put("temptime", Utils.getTempTime());
		// Sends an offset, not a page number: page 2 sends start 20 with limit 20.
		map.put(AppApi.startToken, (page - 1) * 20 + "");
		map.put(AppApi.limitToken, "20");
		// Asks for pictures 240 pixels wide, the same width Share.getWidth gives each card's
		// image.
		map.put("pic_width", Share.PIC_WIDTH + "");
		// The user whose posts are listed; client_user_id below is the viewer.
		map.put(AppApi.to_user_idToken, userId);
		map.put("client_user_id", (String) SPUtils.get(getActivity(), "userId", "0"));
		// Adds a request whose JSON body is parsed into List<Share>; the TypeToken keeps the
		// generic element type that erasure would drop.
		Volley.newRequestQueue(getActivity()).add(new JsonRequestWithAuth<List<Share>>(
				AppApi.shareImageList, new TypeToken<List<Share>>() {
				}.getType(), new Response.Listener<List<Share>>() {
					@Override
					public void onResponse(List<Share> response) {
						// Page 1 replaces the list, but only once the response arrives, so old
						// posts stay visible during a refresh.
						if (page == 1) {
							shares.clear();
							mAdapterView.stopRefresh();
						} else {
							mAdapterView.stopLoadMore();
						}
						// Appends in the server's order, newest first.
						shares.addAll(response);
						mAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Stops both indicators, because the failed call may have been either a
						// refresh or a load-more.
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
					}
				}, map));
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the next load-more ask for page 2.
		currentPage = 1;
		getShareList(currentPage);
	}

	@Override
	public void onLoadMore() {
		// Pre-increment: from page 1 this requests page 2.
		getShareList(++currentPage);
	}

	/** Posts as feed cards (layout infos_list); HotTopicDetailActivity shows a topic's posts with it too. */
	public static class ShareAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list, not a copy, so it sees every change made there.
		 */
		private final List<Share> shares;

		public ShareAdapter(List<Share> shares) {
			this.shares = shares;
		}

		@Override
		public int getCount() {
			return shares.size();
		}

		@Override
		public Object getItem(int position) {
			return shares.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Share share = shares.get(position);
			// Inflates a new view for every row and ignores convertView, so row views are never
			// reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, parent, false);
			ScaleImageView imageView = (ScaleImageView) view.findViewById(R.id.social_pic);
			// Gives the ScaleImageView the picture's size at PIC_WIDTH wide before the image
			// loads; pic_height is converted from text by StringUtils.toInt.
			imageView.setImageWidth(share.getWidth());
			imageView.setImageHeight(StringUtils.toInt(share.pic_height));
			((TextView) view.findViewById(R.id.social_content)).setText(Utils.decodeContent(share.content));
			((TextView) view.findViewById(R.id.social_name)).setText(share.nickname);
			((TextView) view.findViewById(R.id.social_comment)).setText(share.reply_num);
			((TextView) view.findViewById(R.id.social_zan)).setText(share.praise_num);
			// The post picture loads with default options.
			ImageLoader.getInstance().displayImage(share.image_url, imageView);
			// The avatar uses the display options from Option.getOptions.
			ImageLoader.getInstance().displayImage(share.picture,
					(CircleImageView) view.findViewById(R.id.social_picture), Option.getOptions());
			return view;
		}
	}
}
