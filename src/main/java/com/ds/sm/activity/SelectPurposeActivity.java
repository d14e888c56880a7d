/*
 * Shows a single-choice list of six training purposes and submits the chosen one for the stored
 * user. initEvents seeds states with row 0 checked; a row tap rewrites states and purposeIndex,
 * and the adapter reads states to check that row's radio button. The OK button runs editUserInfo,
 * which sends the choice from a pooled thread and, if no exception is thrown, posts message 10 so
 * the handler opens MTabActivity and finishes this screen.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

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

public class SelectPurposeActivity extends BaseActivity {
	private Button purposeOk;
	private ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Maps each row position 0 to 5 to whether its radio is checked; getView unboxes the value, so
	 * every position needs an entry before the list is drawn.
	 */
	private HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	/**
	 * Holds the 1-based row position sent as "purpose", so the default "1" matches row 0 being
	 * checked at start.
	 */
	private String purposeIndex = "1";// 默认初级

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissCustomProgressDialog();
			switch (msg.what) {
			// Posted by editUserInfo's worker; the handler is built on the main thread, so
			// starting the next screen runs there.
			case 10:
				startActivity(new Intent(SelectPurposeActivity.this,
						MTabActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language preference falls back to "zh"; it is applied before setContentView so any
		// locale change is in place before inflation.
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_select_purpose);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		purposeOk = (Button) findViewById(R.id.select_purpose_ok);
		listView = (ListView) findViewById(R.id.select_purpose_list);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
	}

	@Override
	protected void initEvents() {
		// Seeds all six entries with only row 0 selected, matching purposeIndex's default.
		for (int i = 0; i < 6; i++) {
			if (i == 0) {
				states.put(i, true);
			} else {
				states.put(i, false);
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Tapping the third row (position 2) sets purposeIndex to "3".
				purposeIndex = (position + 1) + "";
				// Clears every row before marking the tapped one, so only one radio is checked
				// when notifyDataSetChanged redraws the list.
				for (int i = 0; i < 6; i++) {
					states.put(i, false);
				}
				states.put(position, true);
				myAdapter.notifyDataSetChanged();
			}
		});
		purposeOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editUserInfo();
			}
		});
	}

	// 提交目的
	private void editUserInfo() {
		// Built from the endpoint and the stored userId ("0" if unset), then hashed again with
		// getMD5Str to give interfacekey.
		final String md5Str = Utils.md5Str(
				AppApi.userChoosePurpose, SPUtils
						.get(this, "userId", "0"));
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					com.ds.sm.net.Message request = new com.ds.sm.net.Message(AppApi.userChoosePurpose,
							new HashMap<String, String>() {
								private static final long serialVersionUID = 1L;
								{
									put("interfacekey", Utils.getMD5Str(md5Str));
									put("purpose", purposeIndex);
									put("client_user_id", (String) SPUtils.get(SelectPurposeActivity.this, "userId", "0"));
									// Seconds since the epoch: 1500000000123 ms becomes
									// "1500000000".
									put("temptime", (System.currentTimeMillis() / 1000) + "");
								}
							});
					request.setType(MessageType.HTTP);
					// Blocks this pool thread until the call returns; the reply is discarded and
					// only reaching the next line matters.
					DataService.getInstance().sendMessage(request, true)
							.toString();
					handler.sendEmptyMessage(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public class MyAdapter extends BaseAdapter {
		private View myView;
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Fixed at six, matching the states entries and the cases in getView.
			return 6;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A fresh row is inflated on every call, so no checked radio carries over from an
			// earlier row.
			myView = inflater.inflate(R.layout.select_purpose, null);
			HandyTextView name = (HandyTextView) myView
					.findViewById(R.id.purpose_category);
			HandyTextView content = (HandyTextView) myView
					.findViewById(R.id.purpose_content);
			RadioButton radioButton = (RadioButton) myView
					.findViewById(R.id.radio_btn);
			if (states.get(position)) {
				radioButton.setChecked(true);
			}
			// The position picks the title and description strings, in the same order that
			// purposeIndex numbers from 1.
			switch (position) {
			case 0:
				name.setText(getString(R.string.primer));
				content.setText(getString(R.string.primer_info));
				break;
			case 1:
				name.setText(getString(R.string.lose_weight));
				content.setText(getString(R.string.lose_weight_info));
				break;
			case 2:
				name.setText(getString(R.string.shaping));
				content.setText(getString(R.string.shaping_info));
				break;
			case 3:
				name.setText(getString(R.string.health));
				content.setText(getString(R.string.health_info));
				break;
			case 4:
				name.setText(getString(R.string.decompress));
				content.setText(getString(R.string.decompress_info));
				break;
			case 5:
				name.setText(getString(R.string.surpass));
				content.setText(getString(R.string.surpass_info));
				break;
			default:
				break;
			}
			return myView;
		}
	}
}
