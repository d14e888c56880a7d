/*
 * Shows the signed-in user's test-result history as a list and loads more records when the footer
 * is pulled. onCreate builds the views and adapter, sends the first request for records 0 to 19,
 * then wires the click handlers. The first response replaces cervixHistoryList, and each load-more
 * response is appended to it, after which adapter.updateListView redraws. Every request is a
 * Volley call to AppApi.bodyTestResultLog, carrying a key hashed from that endpoint and the stored
 * user id. Tapping a row stores its total and id and opens AnthropometerActivity; the check-up row
 * opens StaminaConclusionStep and closes this screen.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.CervixHistoryAdapter;
import com.ds.sm.entity.CervixHistoryInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.register.StaminaConclusionStep;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.MyListView;
import com.ds.sm.view.PullToRefreshView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Footer pull-to-refresh pages the history list 20 records per request. Pagination state lives in
 * nextOffset and cervixHistoryList, which both request paths mutate.
 */
public class CervixHistoryActivity extends BaseActivity implements PullToRefreshView.OnPullFooterRefreshListener {
	//获取当前Activity对象
	public static CervixHistoryActivity activity;
	
	private CervixHistoryAdapter adapter;
	private MyListView myCervixHistory;
	
	/**
	 * Backing list for the adapter. It starts as the empty list built in initViews, is replaced by
	 * the first response, and is then grown in place by LoadMore, so item clicks index into
	 * whichever list is current.
	 */
	List<CervixHistoryInfo> cervixHistoryList;
	/**
	 * Holds the last record appended by LoadMore; it is only used as a loop temporary.
	 */
	CervixHistoryInfo info;
	
	private RelativeLayout checkUp_RL;
	private PullToRefreshView pull_refresh_view;
	/**
	 * nextOffset is the offset sent as the start token for the next load-more request. It stays 1
	 * until the first page arrives, then becomes 20 and grows by 20 per load-more.
	 */
	private int nextOffset = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The saved language, defaulting to "zh", is applied before setContentView, so the layout
		// is inflated after the update.
		String lange = (String) SPUtils.get(CervixHistoryActivity.this,"language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_cervixhistory);
		
		//获取当前Activity对象
		activity = CervixHistoryActivity.this;
		
		 // initViews must run before the request is sent, because the response callback calls
		 // adapter.updateListView and the adapter is created there.
		 initViews();
		//获取检测记录列表
		getCervixHistoryList();
		 initEvents();
	}
	@Override
	protected void initViews() {
		
		// Created before the adapter, so the adapter starts on an empty list while the first
		// request is in flight.
		cervixHistoryList = new ArrayList<CervixHistoryInfo>();
		
		pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		// Registers this activity so a footer pull reaches onPullFooterRefresh and so LoadMore.
		pull_refresh_view.setOnPullFooterRefreshListener(this);
		
		checkUp_RL = (RelativeLayout) findViewById(R.id.checkUp_RL);
		
		myCervixHistory = (MyListView) findViewById(R.id.myCervixHistory);
		adapter = new CervixHistoryAdapter(CervixHistoryActivity.this, cervixHistoryList);
		myCervixHistory.setAdapter(adapter);
		
		((TextView)findViewById(R.id.title_content)).setText(R.string.my_test_history);
		ImageView title_left_button = ((ImageView)findViewById(R.id.title_left_button));
		title_left_button.setVisibility(View.VISIBLE);	
		title_left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		
		//检测历史列表点击事件
		myCervixHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				//保存点击项的total和id，供AnthropometerActivity使用
				SPUtils.put(CervixHistoryActivity.this, "total", cervixHistoryList.get(arg2).total);
				SPUtils.put(CervixHistoryActivity.this, "totalid", cervixHistoryList.get(arg2).id);
				
				startActivity(new Intent(CervixHistoryActivity.this,AnthropometerActivity.class));	
			}
		});
		
		checkUp_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Finishing after the launch removes this screen from the back stack, so returning
				// from StaminaConclusionStep does not land here.
				startActivity(new Intent(CervixHistoryActivity.this,StaminaConclusionStep.class));
				
				finish();
			}
		});
	}
	
	//list去服务器拿数据
	private void getCervixHistoryList() {
		
		// The interface key is the endpoint constant and the stored user id (default "0") passed
		// through Utils.md5Str and then Utils.getMD5Str; LoadMore builds it the same way.
		String md5Str = Utils.md5Str(AppApi.bodyTestResultLog, SPUtils.get(CervixHistoryActivity.this, "userId", "0"));
		String interface_key = Utils.getMD5Str(md5Str);
		
		// A new Volley queue is created for each call.
		RequestQueue mQueue = Volley.newRequestQueue(CervixHistoryActivity.this);
		Map<String, String> mParams = new HashMap<String, String>();
		//接口校验码
		mParams.put("interfacekey", interface_key);
		//客户端当前时间戳，过期废弃
		mParams.put("temptime", System.currentTimeMillis()/1000 + "");
		//客户ID
		mParams.put("client_user_id", (String) SPUtils.get(CervixHistoryActivity.this, "userId", "0"));
		//从哪一条数据开始显示
		mParams.put(AppApi.startToken, "0");
		//需要显示多少数据
		mParams.put(AppApi.limitToken, "20");
		JsonRequestWithAuth<List<CervixHistoryInfo>> mRequest;
		
		mRequest = new JsonRequestWithAuth<List<CervixHistoryInfo>>(AppApi.bodyTestResultLog,
				new TypeToken<List<CervixHistoryInfo>>() {
		}.getType(), new Response.Listener<List<CervixHistoryInfo>>() {

			@Override
			public void onResponse(List<CervixHistoryInfo> response) {
		
				// The response list replaces the field outright instead of being copied into the
				// initial list, so LoadMore later appends to this response list.
				cervixHistoryList = response;
				
				adapter.updateListView(cervixHistoryList);
				
				// Records 0 to 19 are now shown, so the next load-more starts at offset 20.
				nextOffset = 20;		
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}, mParams);
		mQueue.add(mRequest);
	}
	
		@Override
		public void onPullFooterRefresh(PullToRefreshView view) {
		 // Called by PullToRefreshView when the footer is pulled; each pull sends one request.
		 LoadMore();				
		}
		
		private void LoadMore() {
			

			String md5Str = Utils.md5Str(AppApi.bodyTestResultLog, SPUtils.get(CervixHistoryActivity.this, "userId", "0"));
			String interface_key = Utils.getMD5Str(md5Str);
			
			RequestQueue mQueue = Volley.newRequestQueue(CervixHistoryActivity.this);
			Map<String, String> mParams = new HashMap<String, String>();
			//接口校验码
			mParams.put("interfacekey", interface_key);
			//客户端当前时间戳，过期废弃
			mParams.put("temptime", System.currentTimeMillis()/1000 + "");
			//客户ID
			mParams.put("client_user_id", (String) SPUtils.get(CervixHistoryActivity.this, "userId", "0"));
			//从哪一条数据开始显示
			mParams.put(AppApi.startToken, nextOffset + "");
			//需要显示多少数据
			mParams.put(AppApi.limitToken, 20 + "");
			// The offset advances before the response arrives; a failed request takes it back, so
			// the next pull asks for the same 20 records again.
			nextOffset += 20;			

			// Worked example: after the first page nextOffset is 20. A pull sends start 20, limit
			// 20 and moves nextOffset to 40; the next pull sends start 40 and moves it to 60.
			JsonRequestWithAuth<List<CervixHistoryInfo>> mRequest;
			
			mRequest = new JsonRequestWithAuth<List<CervixHistoryInfo>>(AppApi.bodyTestResultLog,
					new TypeToken<List<CervixHistoryInfo>>() {
			}.getType(), new Response.Listener<List<CervixHistoryInfo>>() {

				@Override
				public void onResponse(List<CervixHistoryInfo> response) {
				
					// Appends in response order, so the list keeps the server's order across
					// pages. An empty response adds nothing but still ends the footer refresh.
					for(int i = 0;i < response.size();i++){
						info = response.get(i);
						cervixHistoryList.add(info);
					}
					adapter.updateListView(cervixHistoryList);

					// Ends the footer loading state; the error path does the same, so the footer
					// does not stay in its loading state after either result.
					pull_refresh_view.onFooterRefreshComplete();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					nextOffset -= 20;
					pull_refresh_view.onFooterRefreshComplete();
				}
			}, mParams);
			mQueue.add(mRequest);
		
		}	
		
	}
