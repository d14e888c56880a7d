/*
 * Shows a paged ranking for one event, whose event_id, reward and reward_type come from the
 * fragment arguments. getteamRankingList sends a form request for 20 rows through the fragment's
 * own Volley queue and parses the JSON "list" array into RankInfo rows. It then either replaces
 * the adapter's rows (type 1) or appends them (type 2). Only loading more from the end is offered,
 * and pulling is switched off once a page comes back short. currentPage is advanced by the pull-up
 * handler and rolled back by the error callback when that load fails.
 */
package com.ds.sm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.activity.UserDetailsAvtivity;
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

/** 排名
 */
public class RankListFragment extends Fragment{

	private PullToRefreshListView my_LV;
	
	/**
	 * The 1-based page last requested; the start offset sent is (page-1)*20.
	 */
	private int currentPage = 1;
	/**
	 * Type used for the first load and for pull-down: replace rather than append.
	 */
	private int mType = 1;
	private RankInfo info;
	/**
	 * Rebuilt on each parsed response and handed to the adapter, which keeps that list.
	 */
	private ArrayList<RankInfo> ranklist;
	/**
	 * These three fields are set from the arguments in onCreateView and sent as request
	 * parameters; reward also gates the avatar click.
	 */
	private String reward;
	private String reward_type;
	private String event_id;
	private RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 String lange=(String) SPUtils.get(getActivity(), "language", "zh");
		 Utils.updateActivity(getActivity(),lange);
		 View convertView = inflater.inflate(R.layout.ranklistfragment, null);
		 // getArguments() returns null when no Bundle was set, so this fragment must be created
		 // with arguments.
		 event_id = getArguments().getString("event_id");
		 reward= getArguments().getString("reward");
		 reward_type = getArguments().getString("reward_type");
		 my_LV=(PullToRefreshListView) convertView.findViewById(R.id.id_stickynavlayout_pullToRefreshListView);
		 // Starts with pull-up only; no mode set in this class enables pull-down.
		 my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		 // Tag "0" makes rows show the round avatar.
		 lvRankAdapter = new LvRankAdapter("0");
		 my_LV.setAdapter(lvRankAdapter);
		 getteamRankingList(currentPage, mType);
		 initEvents();
		return convertView;
	}
	
	protected void initEvents() {
		my_LV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				currentPage = 1;
				getteamRankingList(currentPage, mType);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				my_LV.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        		my_LV.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.xlistview_header_hint_ready));
        		my_LV.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
        		my_LV.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.xlistview_footer_hint_ready));
				// Advances before loading: from page 1 this loads page 2 at offset 20, and the
				// error callback undoes it.
				currentPage ++;
				getteamRankingList(currentPage, 2);
			}
		});
	}
	
	private void getteamRankingList(final int page,final int type){
		 StringRequest stringRequest = new StringRequest(AppApi.eventRankingList, 
				 new Response.Listener<String>() {
					public void onResponse(String response) {
							// An empty-array reply only ends the spinner and leaves the rows and
							// the mode as they were.
							if(response.equals("[]")){
								my_LV.onRefreshComplete();
							}else{
								try {
									ranklist = new ArrayList<RankInfo>();
									JSONObject json = new JSONObject(response);
									// Every entry needs user_id, nickname, picture and val;
									// otherwise getString throws, the catch takes over and the
									// page is not shown.
									JSONArray jsonArray = json.getJSONArray("list"); 
									for (int i = 0; i < jsonArray.length(); i++){
										JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
										String user_id = jsonObj.getString("user_id");
										String nickname  = jsonObj.getString("nickname");
										String picture  = jsonObj.getString("picture");
										String val  = jsonObj.getString("val");
										info = new RankInfo();
										info.setUser_id(user_id);
										info.setPicture(picture);
										info.setNickname(nickname);
										// val is stored as the score text that the row displays.
										info.setKilo(val);
										ranklist.add(info);
									}
									// Type 1 replaces the rows and stamps the header time; any
									// other type appends the page.
									if(type==1){
										my_LV.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getResources().getString(R.string.p2refresh_refresh_lasttime) + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
										my_LV.onRefreshComplete();
										lvRankAdapter.setItemLast(ranklist);
										lvRankAdapter.notifyDataSetChanged();
										// A full page of 20 keeps pull-up enabled; a shorter one
										// means there are no more pages, so pulling is disabled.
										if(ranklist.size() == 20){
											my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
										}else{
											my_LV.setMode(PullToRefreshBase.Mode.DISABLED); 
										}
									}else{
										my_LV.onRefreshComplete();
										lvRankAdapter.addItemLast(ranklist);
										lvRankAdapter.notifyDataSetChanged();
										if(ranklist.size() == 20){
											my_LV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
										}
										else{
											my_LV.setMode(PullToRefreshBase.Mode.DISABLED); 
										}
									}
								} catch (JSONException e) {
									// On malformed JSON only the trace is printed, and the list
									// keeps its current rows.
									e.printStackTrace();
								}
							}
					}
				},new com.android.volley.Response.ErrorListener() {
					@SuppressWarnings("static-access") 
					public void onErrorResponse(VolleyError error) {
						my_LV.onRefreshComplete();
						if (type == 2) {
							// Undoes the pull-up increment so the next pull retries the same page.
							currentPage--;
						}
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						String md5Str = Utils.md5Str(AppApi.eventRankingList, SPUtils.get(getActivity(), "userId", "0"));
						Map<String, String> map = new HashMap<String, String>();
						map.put("interfacekey", Utils.getMD5Str(md5Str));
						// Seconds since the epoch.
						map.put("temptime",System.currentTimeMillis()/1000+"");
						map.put("client_user_id", (String)SPUtils.get(getActivity(), "userId", "0") );
						// rank_id takes the reward_type argument.
						map.put("rank_id", reward_type);
						map.put("reward", reward);
						map.put("event_id", event_id);
						// Page 3 gives offset 40, with 20 rows per page.
						map.put(AppApi.startToken, (page-1)*20+"");
						map.put(AppApi.limitToken, "20");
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
		requestQueue.cancelAll(this);
		// Stops the queue after cancelling, so it dispatches nothing more.
		requestQueue.stop();
	}
	
	LvRankAdapter lvRankAdapter;
	/**
	 * Rows for the ranking list; the rank shown is the row's position plus one, so the order of
	 * the server's rows is the ranking.
	 */
	public class LvRankAdapter extends BaseAdapter{
		private ArrayList<RankInfo> infoList = new ArrayList<RankInfo>();
		/**
		 * Chooses the picture view: "0" shows the round avatar, "1" the square image, and any
		 * other value loads no picture.
		 */
		String tag;

		public LvRankAdapter(String tag) {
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

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lvrankadapter, null);
			TextView rank_No = (TextView) view.findViewById(R.id.rank_No);
			CircleImageView rank_circleimage = (CircleImageView) view.findViewById(R.id.rank_circleimage);
			ImageView rank_ImageView = (ImageView) view.findViewById(R.id.rank_ImageView);
			TextView rank_nikeName = (TextView) view.findViewById(R.id.rank_nikeName);
			TextView rank_kilo = (TextView) view.findViewById(R.id.rank_kilo);
			// The first three rows get a highlight color: position 2 shows "3" highlighted,
			// position 3 shows "4" in black.
			if(position<3){
				rank_No.setTextColor(0xFF1AACE0);
				rank_No.setText( (position+1)+"");
			}else{
				rank_No.setTextColor(Color.BLACK);
				rank_No.setText( (position+1)+"");
			}
			if(tag.equals("0")){
				rank_circleimage.setVisibility(view.VISIBLE);
				rank_ImageView.setVisibility(view.GONE);
				ImageLoader.getInstance().displayImage(infoList.get(position).getPicture(), rank_circleimage,Option.getOptions());
			}else if(tag.equals("1")){
				rank_circleimage.setVisibility(view.GONE);
				rank_ImageView.setVisibility(view.VISIBLE);
				ImageLoader.getInstance().displayImage(infoList.get(position).getPicture(), rank_ImageView,Option.getOptions());
			}
			
			final String userId = infoList.get(position).getUser_id();
				// Opens the user's page only when the reward argument is "1"; reward must be
				// non-null here, since equals is called on it.
				rank_circleimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(reward.equals("1")){
							startActivity(new Intent(getActivity(),UserDetailsAvtivity.class).putExtra("userId", userId));
						}
					}
				});
				
			rank_nikeName.setText(infoList.get(position).getNickname());
			// The val string from the response, shown as received.
			rank_kilo.setText(infoList.get(position).getKilo());
			return view;
		}
		
		public void addItemLast(List<RankInfo> datas) {
			infoList.addAll(datas);
		}

		public void setItemLast(List<RankInfo> datas) {
			// Adopts the given list itself, so a following addItemLast appends into it.
			infoList = (ArrayList<RankInfo>) datas;
		}
		
		public ArrayList<RankInfo> getLVRankInfo(){
			return infoList;
		}
	}
	
	
}
