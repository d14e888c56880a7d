/*
 * Single-choice list of six exercise purposes. The states map records which row is checked and the
 * adapter draws from it, while purposeIndex holds the 1-based choice sent to the server. Next
 * shows a wait dialog and posts the purpose through DataService on the thread pool. The
 * main-thread handler dismisses the dialog and, on message 10, opens MTabActivity.
 */
package com.ds.sm.activity.wellbeing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.MTabActivity;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.ThreadPool;
import com.ds.sm.util.Utils;
import com.ds.sm.view.HandyTextView;

import java.util.HashMap;

public class WellBeingSelectPurposeActivity extends BaseActivity {
	
	private ListView 			    listView;//锻炼目的列表
	private RelativeLayout          rl_next;//下一步
	private MyAdapter 			    myAdapter;
	/**
	 * Keys 0 to 5; after initEvents exactly one value is true.
	 */
	private HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();//选中项记录
	/**
	 * Starts at 1 to match row 0, which is checked initially.
	 */
	private  int 					    purposeIndex = 1;//锻炼目的下标
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellbeingselectpurpose);
		initViews();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.select_purpose_list);
		rl_next = (RelativeLayout) findViewById(R.id.rl_next);
		myAdapter = new MyAdapter(WellBeingSelectPurposeActivity.this);
		listView.setAdapter(myAdapter);
	}

	@Override
	protected void initEvents() {
		// getView unboxes states.get(position), so all six keys must exist before the list first
		// draws; that happens after onCreate returns, so filling the map here is in time.
		for(int i=0;i<6;i++){
			if(i == 0){
				states.put(i, true);
			}else{
				states.put(i, false);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: tapping the third row (position 2) stores purpose 3 and checks only
				// that row.
				purposeIndex = position+1;
				for(int i=0;i<6;i++){
					states.put(i, false);
				}
				states.put(position, true);
				myAdapter.notifyDataSetChanged();
			}
		});
		
		rl_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showCustomProgressDialog(getString(R.string.please_wait));
				editUserInfo();
			}
		});
	}
	
	
	/**
	 * 编辑用户信息
	 */
	private void editUserInfo(){
		 final String address=AppApi.userChoosePurpose;
		 String md5Str= Utils.md5Str(address, SPUtils.get(WellBeingSelectPurposeActivity.this, "userId", "0"));
		 ThreadPool.getInstance().execute(new Runnable() {			
			@Override
			public void run() {
				try{
					com.ds.sm.net.Message message=new com.ds.sm.net.Message(address, new HashMap<String,String>(){
						private static final long serialVersionUID = 1L;
						{
							put("interfacekey",Utils.getMD5Str(md5Str));//安全验证接口key
							put("purpose",purposeIndex+"");//purpose 锻炼目的
							put("client_user_id",(String)SPUtils.get(WellBeingSelectPurposeActivity.this, "userId", "0"));
							put("temptime",System.currentTimeMillis()/1000+"");
						}
					});
					message.setType(MessageType.HTTP);
					// The reply is discarded; any exception from the send leads to message 11
					// instead of 10.
					DataService.getInstance().sendMessage(message,true).toString();
					handler.sendEmptyMessage(10);
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(11);//失败：只关掉等待框，留在本页可再点下一步
				}
			}
		});
	}
	
	
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for both outcomes, so the dialog closes whether or not the save succeeded.
			dismissCustomProgressDialog();
			switch (msg.what) {
				case 10:
					startActivity(new Intent(WellBeingSelectPurposeActivity.this, MTabActivity.class));
					finish();
					break;
			}
		};
	};

	public class MyAdapter extends BaseAdapter {
		/**
		 * Holds only the row most recently built by getView.
		 */
		private View myView;
		private LayoutInflater inflater;
		public MyAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// Fixed at six; this must match the six keys in states and the six cases below.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, so each radio
			// button starts unchecked and only the checked one needs setting.
			myView = inflater.inflate(R.layout.select_purpose,  null);
			HandyTextView name    = (HandyTextView) myView.findViewById(R.id.purpose_category);
			HandyTextView content = (HandyTextView) myView.findViewById(R.id.purpose_content);
			name.setTextColor(Color.BLACK);
			content.setTextColor(Color.BLACK);
			RadioButton radioButton  = (RadioButton) myView.findViewById(R.id.radio_btn);
			if(states.get(position)){
				radioButton.setChecked(true);
			}
			// Each position maps to one title and description pair; positions beyond 5 keep the
			// layout's default text.
			switch (position) {
			case 0:
				name.setText(WellBeingSelectPurposeActivity.this.getString(R.string.primer));
				content.setText(WellBeingSelectPurposeActivity.this.getString(R.string.primer_info));
				break;
			case 1:
				name.setText(WellBeingSelectPurposeActivity.this.getString(R.string.lose_weight));
				content.setText(WellBeingSelectPurposeActivity.this.getString(R.string.lose_weight_info));
				break;
			case 2:
				name.setText(WellBeingSelectPurposeActivity.this.getString(R.string.shaping));
				content.setText(WellBeingSelectPurposeActivity.this.getString(R.string.shaping_info));
				break;
			case 3:
				name.setText(WellBeingSelectPurposeActivity.this.getString(R.string.health));
				content.setText(WellBeingSelectPurposeActivity.this.getString(R.string.health_info));
				break;
			case 4:
				name.setText(WellBeingSelectPurposeActivity.this.getString(R.string.decompress));
				content.setText(WellBeingSelectPurposeActivity.this.getString(R.string.decompress_info));
				break;
			case 5:
				name.setText(WellBeingSelectPurposeActivity.this.getString(R.string.surpass));
				content.setText(WellBeingSelectPurposeActivity.this.getString(R.string.surpass_info));
				break;
			default:
				break;
			}
			return myView;
		}
	}

}
