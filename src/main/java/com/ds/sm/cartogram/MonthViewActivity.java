/*
 * Shows one month's completion records for a quest in a pull-to-refresh list. onCreate reads the
 * quest id, a month string and a record count from the intent and sets the title; initViews then
 * inflates either an empty placeholder (count "0") or the list with its refresh listener. Each
 * refresh runs getMonthDate off the main thread through an AsyncTask, which posts a message to
 * mHandler, after which onPostExecute installs a new MonthAdapter over the returned list.
 * finishList is replaced on the worker thread and read by both the handler and onPostExecute.
 */
package com.ds.sm.cartogram;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.MonthAdapter;
import com.ds.sm.entity.Entity;
import com.ds.sm.entity.FinishLog;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthViewActivity extends  BaseActivity {
	/**
	 * month is the display month without a leading zero, month_d is the monthsub extra with dashes
	 * removed and sent as "date", and counts decides which layout is inflated.
	 */
	private String id,month,counts,month_d;
	private SingleLayoutListView lv_sys_month;
	private MonthAdapter mAdapter;
	private int mCount2 = 10;
	 private ArrayList<FinishLog> finishList = new ArrayList<FinishLog>();
	 private static final int LOAD_DATA_FINISH1 = 101;
	 private static final int REFRESH_DATA_FINISH1 = 111;
	 public static final int UODATE_LAYOUT = 1000;
	 private String monthsub;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_view);	
		id = getIntent().getStringExtra("ptrainer_quest_id");
		// Dashes are dropped for the request parameter, so a monthsub ending in "-05" loses every
		// "-".
		month_d = getIntent().getStringExtra("monthsub").replace("-", "");
		Log.i("month_d", month_d);
		// The last two characters are the month; a monthsub ending in "-05" gives "05", which the
		// next step trims to "5".
		month = getIntent().getStringExtra("monthsub").substring(getIntent().getStringExtra("monthsub").length()-2, getIntent().getStringExtra("monthsub").length());
		if(month.startsWith("0")){
			month = month.substring(1);
		}
		counts = getIntent().getStringExtra("counts");
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(month+"月份");
	    ImageView title_left_button = (ImageView) findViewById(R.id.title_left_button);
		title_left_button.setVisibility(View.VISIBLE);
		title_left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
								finish();				
			}
		});
		initViews();
	}
	@Override
	protected void initViews() {
		  // With a count of "0" only the placeholder is inflated; lv_sys_month stays null and
		  // initEvents is never called, so no request is made.
		  if(counts.equals("0")){
				ViewStub viewStub=(ViewStub) findViewById(R.id.no_data);  
				viewStub.inflate();
		 }else{
		  ViewStub viewStub=(ViewStub) findViewById(R.id.vs_month);  
			viewStub.inflate();   
	    lv_sys_month = (SingleLayoutListView) findViewById(R.id.lv_sys_notifaction);
	   
        lv_sys_month.setMoveToFirstItemAfterRefresh(true);
		lv_sys_month.setDoRefreshOnUIChanged(true);
		initEvents();
	    }
	}

	@Override
	protected void initEvents() {
		lv_sys_month.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {				
				// Data is loaded only from this listener; when offline, onRefreshComplete is still
				// called because no task is started.
				if (mApplication.isNetworkConnected()) {
					initData();					
				} else {
					showCustomToast("网络不可用");
					lv_sys_month.onRefreshComplete();
				}
			}
		});			
	}

		private void initData() {
			// doInBackground calls getMonthDate away from the main thread; onPostExecute runs on
			// the main thread, closes the progress dialog and rebinds the list.
			putAsyncTask(new AsyncTask<Void, Void, List<? extends Entity>>() {

				@Override
				protected void onPostExecute(List<? extends Entity> result) {
					super.onPostExecute(result);
					dismissCustomProgressDialog();
					finishList = (ArrayList<FinishLog>) result;
					// A new adapter is built on every refresh over the list just returned.
					mAdapter = new MonthAdapter(MonthViewActivity.this, finishList, month);
					lv_sys_month.setAdapter(mAdapter);
					lv_sys_month.onRefreshComplete();

				}

				@Override
				protected List<? extends Entity> doInBackground(Void... params) {
					return getMonthDate();
				}
			});
		}

		@SuppressLint("HandlerLeak")
		public Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted by getMonthDate when at least one record was parsed.
				case 0:
					mAdapter = new MonthAdapter(MonthViewActivity.this, finishList,month);
					lv_sys_month.setAdapter(mAdapter);
					break;

				case UODATE_LAYOUT:
					// The stub is gone once inflated, so a later empty refresh keeps its view.
					ViewStub viewStub = (ViewStub) findViewById(R.id.no_data);
					if (viewStub != null) {
						viewStub.inflate();
					}

				default:
					break;
				}
			}
		};

		/**
		 * This runs on a worker thread. It fills a new finishList and returns it. If
		 * an exception is thrown, whatever was parsed before it is returned.
		 */
		public List<FinishLog> getMonthDate() {// 从服务端获取当月的完成记录
			// The endpoint name and user id (default "0") are combined by md5Str, and the result
			// is hashed again by getMD5Str into interfacekey.
			String md5Str = Utils.md5Str(AppApi.ptrainerfinishLog,
					(String) SPUtils.get(MonthViewActivity.this, "userId", "0"));
			com.ds.sm.net.Message message = null;
			try {
				message = new com.ds.sm.net.Message(AppApi.ptrainerfinishLog,
						new HashMap<String, String>() {
							private static final long serialVersionUID = 1L;
							{
								put("interfacekey", Utils.getMD5Str(md5Str));
								put("temptime",
										System.currentTimeMillis() / 1000 + "");
								put("client_user_id", (String) SPUtils.get(
										MonthViewActivity.this, "userId", "0"));
								put("ptrainer_quest_id", id);
								// Start 0 and limit 20 ask for the first page of up to 20 records;
								// this class never asks for a later page.
								put(AppApi.startToken, 0+"");
								put(AppApi.limitToken, 20+"");
								put("date", month_d);
							}
						});

				message.setType(MessageType.HTTP);
				String code = DataService.getInstance()
						.sendMessage(message, true).toString();
				// A new list is filled so a refresh replaces the old entries instead of appending to
				// them, and the list the shown adapter holds is not changed on this thread.
				finishList = new ArrayList<FinishLog>();
				// A null or empty response leaves the new list empty, which leads to UODATE_LAYOUT
				// below.
				if (code != null && !code.equals("")) {
					JSONArray json = new JSONArray(code);
					for (int i = 0; i < json.length(); i++) {
						JSONObject jobj = json.getJSONObject(i);
						FinishLog finishLog = new FinishLog();
						finishLog.setMonth("month");
						finishLog.setContent(jobj.optString("content"));
						finishLog.setDay(jobj.optString("day"));
						finishLog.setTime(jobj.optString("time"));
						finishLog.setFinish_status(jobj.optString("finish_status"));
						finishLog.setTarget(jobj.optString("target"));
						finishList.add(finishLog);
					}
				}
				// Runs on the worker thread, so the view change is handed to mHandler instead of
				// being made here.
				if (finishList.size() == 0) {// 发送消息刷新view层无数据
					mHandler.sendEmptyMessage(UODATE_LAYOUT);
				} else {
					mHandler.sendEmptyMessage(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return finishList;
		}
	
}
