/*
 * Shows a quest's participation statistics: a title, a total count, a line chart and a list of
 * per-month completion counts. initView starts a plain thread running getChartDate, which fetches
 * the statistics, turns the finish_logs object into two parallel lists of keys and counts, and
 * posts message 0 to mHandler. On the main thread the handler fills the title and total, builds
 * the list adapter from getData and then configures the chart in initData. Tapping a list row
 * opens MonthViewActivity with that row's key as monthsub and its count as counts.
 */
package com.ds.sm.cartogram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.adapter.PartSuggestAdapter;
import com.ds.sm.entity.Joiner;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 参与统计页面：折线图与按月完成次数列表
 */
public class PartakeActivity extends Activity implements OnChartViewListener{
	private ImageView title_left_button;
	private TextView  tv_countX;
	private String counts,title;
	private String ptrainer_quest_id;
	private HashMap<String, String> mHashMap; 
	private ChartView lastest_m;
	private SingleLayoutListView lv_part_suggest;
	private PartSuggestAdapter mAdapter;		 
	 /**
	  * Static, so shared by every instance of this activity; entry i of valuedata (a key) pairs
	  * with entry i of timedata (its count), and both are cleared at the start of each fetch.
	  */
	 private static ArrayList<String> valuedata = new ArrayList<String>();		 
	 private static ArrayList<String> timedata = new ArrayList<String>(); 
	 /**
	  * getData appends to this list rather than replacing it.
	  */
	 private ArrayList<Joiner> joinList = new ArrayList<Joiner>();
	 private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilepartner);		
		ptrainer_quest_id = getIntent().getStringExtra("ptrainer_quest_id");
		initView();	
		initEvent();
	}
	public void initView() {
		tv_title = (TextView) this.findViewById(R.id.title_content);
		tv_countX = (TextView) this.findViewById(R.id.tv_countX);
		  title_left_button = (ImageView) this.findViewById(R.id.title_left_button);		
		  title_left_button.setVisibility(View.VISIBLE);		
		  lastest_m = (ChartView) this.findViewById(R.id.lastest_m);
		  lv_part_suggest = (SingleLayoutListView) this.findViewById(R.id.lv_part_suggest);
		  // The request runs on its own thread; results reach the views only through mHandler.
		  new Thread(new Runnable() {
			@Override
			public void run() {
				getChartDate();
			}
		}).start();
	}
	
	public void initEvent() {
		title_left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		
		lv_part_suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent it_monthview = new Intent(PartakeActivity.this,MonthViewActivity.class);
				// Position p selects entry size - p, so position 1 opens the last joiner. Its key
				// becomes monthsub, which MonthViewActivity cuts into a month from its last two
				// characters.
				it_monthview.putExtra("monthsub",(mAdapter.joinList.get(joinList.size() - position)).getLevelContent());
				it_monthview.putExtra("ptrainer_quest_id", ptrainer_quest_id);
				// A count of "0" makes MonthViewActivity show its empty placeholder and skip
				// loading.
				it_monthview.putExtra("counts",mAdapter.joinList.get(joinList.size() - position).getCounts());
				startActivity(it_monthview);
			  }
		});

	  }
	   	/**
	   	 * Created on the main thread, so message 0 from getChartDate is handled there and view
	   	 * updates happen on the main thread.
	   	 */
	   	Handler mHandler = new Handler() {
   		@Override
   		public void handleMessage(Message msg) {
   			switch (msg.what) {     
   			case 0:	
   				tv_title.setText(title);
   				tv_countX.setText(counts);
   			     // The adapter is built before initData; both read the same static key and count
   			     // lists filled by getChartDate.
   			     mAdapter = new PartSuggestAdapter(PartakeActivity.this, getData());	    			
     			 lv_part_suggest.setAdapter(mAdapter);
     			 initData();
     				break;
   			default:
   				break;
   			}
   		}
   	};
      public ArrayList<Joiner> getData(){
    	// One Joiner per key and count pair, in the sorted key order set by getChartDate.
    	for(int i=0;i<= timedata.size()-1;i++){
			Joiner joiner = new Joiner();
			joiner.setLevelContent(valuedata.get(i));
			joiner.setCounts(timedata.get(i)+"");
			joinList.add(joiner);
    	 }
    	return joinList;
    }

	public void initData(){
		// Chart touches are reported to setChoosePoint below.
		lastest_m.setTouchCallback(this);  
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();  
		int mScreenWidth = displayMetrics.widthPixels;  
		int mScreenHeight = displayMetrics.heightPixels;  
		  
		lastest_m.initChartViewByDefault(mScreenWidth, mScreenHeight);          
		// X labels are the sorted keys and values are the matching counts; the second argument to
		// setValue is the last index of the counts.
		lastest_m.setxScaleLabels(valuedata.toArray(new String[valuedata.size()]));
		lastest_m.setValue(timedata.toArray(new String[timedata.size()]), timedata.size()-1);            
		lastest_m.setXCoordsLabelColor(Color.BLUE);                
		lastest_m.setSupportScroll(true);
		lastest_m.invalidate();
	}

	/**
	 * Touched points are ignored here.
	 */
	@Override
	public void setChoosePoint(String value, int id) {
	}
	public void getChartDate() {// 从服务端获取按月统计的完成次数
		    // Signed the same way as the month view request: endpoint name plus user id through
		    // md5Str, then getMD5Str.
		    String md5Str = Utils.md5Str(AppApi.ptrainerstatistics, (String) SPUtils.get(PartakeActivity.this,"userId", "0"));	
			com.ds.sm.net.Message message = null;
			try {
				message = new com.ds.sm.net.Message(AppApi.ptrainerstatistics,new HashMap<String, String>() {
							private static final long serialVersionUID = 1L;
							{
								put("interfacekey", Utils.getMD5Str(md5Str));			
								put("client_user_id", (String) SPUtils.get(PartakeActivity.this, "userId", "0"));
								put("ptrainer_quest_id", ptrainer_quest_id);
								put("temptime",System.currentTimeMillis() / 1000 + "");		
							}
						});
						message.setType(MessageType.HTTP);
						String code = DataService.getInstance().sendMessage(message, true).toString();
						NHfIncomeratioList = new ArrayList<hfIncomeratioData>();
						// Clearing first keeps a second fetch from appending to entries left by an
						// earlier one.
						valuedata.clear();
						timedata.clear();
						// For a null or empty response nothing is posted, so the title, total,
						// list and chart stay unset.
						if (code != null && !code.equals("")) {									
							JSONObject json = new JSONObject(code);
							title = json.optString("title");
							counts = json.optString("total_num");
							JSONObject finishLogs = json.optJSONObject("finish_logs");	
							// finish_logs is flattened by stripping braces, splitting on commas,
							// then splitting each pair on a colon. For example {"a":"3","b":"1"}
							// gives a=3 and b=1. A key or value containing ",", ":" or a brace
							// would split wrongly. An empty or missing object gives no months.
							String logs = (finishLogs == null ? "" : finishLogs.toString()).replaceAll("\\{", "").replaceAll("\\}", "");			
							String[] pairs = logs.isEmpty() ? new String[0] : logs.split(",");					
							 mHashMap= new HashMap<String, String>();
									for (int n = 0; n < pairs.length; n++) {
										String[] pair = pairs[n].split(":");
										mHashMap.put(pair[0].trim().replaceAll("\"", ""), pair[1].trim().replaceAll("\"", ""));
										valuedata.add(pair[0].trim().replaceAll("\"", ""));
									}
									// Keys are sorted as strings, so "10" comes before "9"; the
									// sort order is the order of both the chart and the list.
									Collections.sort(valuedata);
								// Counts are looked up by sorted key, so timedata lines up with
								// valuedata again after the sort.
								for (int m = 0; m < pairs.length; m++) {
									timedata.add(mHashMap.get(valuedata.get(m)));
								}
								// Hands the parsed title, total and lists to the main thread.
								mHandler.sendEmptyMessage(0);
						}								
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	  ArrayList<hfIncomeratioData> NHfIncomeratioList;
		public class hfIncomeratioData {
			public String mHfIncomeratio;
			public String mHfIncomeratioValdate;
			 String[] finish_logs;
			public String getmHfIncomeratio() {
				return mHfIncomeratio;
			}

			public hfIncomeratioData(String hfincomeratio, String valdate) {				
				mHfIncomeratio = hfincomeratio;
				mHfIncomeratioValdate = valdate;
				
			}
			public void setmHfIncomeratio(String mHfIncomeratio) {
				this.mHfIncomeratio = mHfIncomeratio;
			}
			public String getmHfIncomeratioValdate() {
				return mHfIncomeratioValdate;
			}
			public String[] getFinish_logs() {
				return finish_logs;
			}
			public void setFinish_logs(String[] finish_logs) {
				this.finish_logs = finish_logs;
			}

			public void setmHfIncomeratioValdate(String mHfIncomeratioValdate) {
				this.mHfIncomeratioValdate = mHfIncomeratioValdate;
			}
			public hfIncomeratioData() {				
			}
		}	
}
