/*
 * Lists the user's seven-minute courses. With a network, initEvents queues a task whose background
 * step calls getSeven and whose UI step sets the list adapter. getSeven sends a signed HTTP
 * request through DataService. An empty result makes `mHandler` inflate the no-data stub, and a
 * failure posts a toast. Tapping an item opens PartakeActivity with that course's id.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.MySevenAdapter;
import com.ds.sm.cartogram.PartakeActivity;
import com.ds.sm.entity.Entity;
import com.ds.sm.entity.MySeven;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.SingleLayoutListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的七分钟页面
 */
public class MySevenActivity extends BaseActivity{

	/**列表*/
	private SingleLayoutListView lv_join;
	private RelativeLayout rl_mySeven;
	private List<MySeven> mySevens;
	private static final int UPDATE_BG = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange=(String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_join_b);
		initViews();
		if (Utils.isNetConnected(this)) {
			initEvents();
		} else {
			Toast.makeText(this, getString(R.string.no_network), 1000).show();
		}
	}

	@Override
	protected void initViews() {
		
		/**初始化View*/
		ViewStub viewStub = (ViewStub) findViewById(R.id.vs_join);
		// The stub must be inflated before the title views and `lv_join` are looked up, since they
		// live in its layout.
		viewStub.inflate();
		
		((TextView)findViewById(R.id.title_content)).setText(R.string.my_card);
		ImageView title_left_button = (ImageView) findViewById(R.id.title_left_button);
		title_left_button.setVisibility(View.VISIBLE);
		title_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv_join = (SingleLayoutListView)this.findViewById(R.id.lv_join);
		
	}

	@Override
	protected void initEvents() {
		
		// getSeven runs in doInBackground, off the UI thread; onPostExecute then sets the adapter
		// on the UI thread.
		putAsyncTask(new AsyncTask<Void, Void, List<? extends Entity>>() {

			@Override
			protected void onPostExecute(List<? extends Entity> result) {
				super.onPostExecute(result);
				// The result is null when getSeven failed, because `mySevens` is assigned only on
				// success.
				mySevens = (List<MySeven>) result;
				lv_join.setAdapter(new MySevenAdapter(MySevenActivity.this, result));

			}

			@Override
			protected List<? extends Entity> doInBackground(Void... params) {
				
				return getSeven();
			}
		});
		
		// The listener is attached right after the task is queued, before any data has arrived.
		lv_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The course's monthly statistics; the position counts the list's refresh header.
				startActivity(new Intent(MySevenActivity.this, PartakeActivity.class).putExtra("ptrainer_quest_id",
						((MySeven) parent.getItemAtPosition(position)).ptrainer_quest_id));
			}
		});
		
	}
	
	/**
	 * Created on the UI thread with the activity, so messages sent from the background request are
	 * handled where views can be inflated.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case UPDATE_BG:
				ViewStub viewStub = (ViewStub) findViewById(R.id.no_data);
				viewStub.inflate();
				break;
			}
		};
	};

	
	/**
	 * 七分钟
	 */
	private ArrayList<MySeven> getSeven() {
		// This local hides the field of the same name; only onPostExecute fills the field.
		ArrayList<MySeven> mySevens = null ;
		
		final String url = AppApi.user7MinutePtrainer;
		// The signature input combines the URL and the saved userId, and it is hashed again into
		// "interfacekey".
		final String md5Str =Utils.md5Str(url,SPUtils.get(this,
				"userId", "0"));
		try {
			
			// An anonymous HashMap subclass filled by an instance initializer; it declares
			// serialVersionUID because HashMap is Serializable.
			com.ds.sm.net.Message md = new com.ds.sm.net.Message(url, new HashMap<String, String>() {
				private static final long serialVersionUID = 1L;
				{
					put("interfacekey", Utils.getMD5Str(md5Str));
					// Epoch seconds as a string; for example, 12345678 ms becomes "12345".
					put("temptime", System.currentTimeMillis() / 1000+"");
					put("client_user_id", (String)SPUtils.get(MySevenActivity.this, "userId", "0"));
				}
			});
			md.setType(MessageType.HTTP);
			// The TypeToken gives the generic List<MySeven> type to the JSON parser.
			mySevens = (ArrayList<MySeven>) DataService.getInstance().sendMessage(md,new TypeToken<List<MySeven>>() {}.getType() , true);
			// A missing list (a failed answer) throws here and is shown as a failure below.
			if(mySevens.size() == 0){
				// An empty list shows the no-data placeholder; this goes through the handler
				// because the request runs on a background thread.
				mHandler.sendEmptyMessage(UPDATE_BG);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// The toast is posted to `mHandler` because this code runs off the UI thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MySevenActivity.this, getString(R.string.no_network), 1000).show();
				}
			});
		}
		return mySevens;
	}
}
