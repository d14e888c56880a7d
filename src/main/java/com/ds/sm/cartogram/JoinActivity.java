/*
 * Shows a full-screen list of placeholder participants and fetches trainer information over HTTP
 * on a background thread. onCreate starts the request thread before building the views, so the
 * fetch runs while initViews fills the list from getData and wires the back button and row clicks.
 * Tapping any row opens PartakeActivity, and the back button finishes the activity.
 */
package com.ds.sm.cartogram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.JoinAdapter;
import com.ds.sm.entity.Joiner;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.Utils;
import com.ds.sm.view.SingleLayoutListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParserException;

public class JoinActivity extends BaseActivity {

	private ImageView title_left_button;
	private JoinAdapter joinAdapter;
	private SingleLayoutListView lv_join;
	private ArrayList<Joiner> joinList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_join);
		// sendMessage returns its result synchronously, so the request runs on this thread rather
		// than the UI thread; the result is discarded.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getPtrainerInfo();
			}
		}).start();
		initViews();
		initEvents();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title_content)).setText("参与");
		title_left_button = (ImageView) findViewById(R.id.title_left_button);
		title_left_button.setVisibility(View.VISIBLE);
		lv_join = (SingleLayoutListView) findViewById(R.id.lv_join);
		// getData appends to the field joinList, so each call adds six more rows.
		joinAdapter = new JoinAdapter(this, getData());
		lv_join.setAdapter(joinAdapter);
		initEvents();
		lv_join.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row opens the same screen; neither position nor id is passed on.
				Intent it_partake = new Intent(JoinActivity.this,PartakeActivity.class);
				startActivity(it_partake);
			}

		});
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public ArrayList<Joiner> getData() {
		// Six entries for i from 0 to 5: names "xiaoo0" to "xiaoo5", values "500" to "505", and
		// types "0" to "5".
		for (int i = 0; i <= 5; i++) {
			Joiner joiner = new Joiner();
			joiner.setName("xiaoo" + i);
			joiner.setValue("50" + i);
			joiner.setType(i + "");
			joinList.add(joiner);
		}
		return joinList;
	}

	/**
	 * 设置事件侦听器
	 */
	@Override
	protected void initEvents() {
		ClickEvent clickEvent = new ClickEvent();
		title_left_button.setOnClickListener(clickEvent);
	}

	/**
	 * 返回按钮点击事件
	 */
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_button:
				finish();
				break;
			default:
				break;
			}
		}
	}

	public void getPtrainerInfo() {
		// A timeout is swallowed, while IO and XML parse errors only print a stack trace; in every
		// case the method returns normally.
		try {
			// Double-brace map: an anonymous HashMap subclass whose initializer fills the
			// parameters, with serialVersionUID declared because HashMap is Serializable.
			// interfacekey hashes the API name together with the fixed user id "66", and temptime
			// is the current Unix time in seconds.
			Message message = new Message(AppApi.seven_minute,
					new HashMap<String, String>() {
						private static final long serialVersionUID = 2L;
						{
							put("interfacekey", Utils.getMD5Str(Utils.md5Str(
									AppApi.seven_minute, "66")));
							put("client_user_id", "66");
							put("temptime", System.currentTimeMillis() / 1000
									+ "");
						}
					});
			message.setType(MessageType.HTTP);
			String str = DataService.getInstance().sendMessage(message, true)
					.toString();
		} catch (ConnectTimeoutException e) {

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
