/*
 * Lets the user pick a followed friend and returns that friend's nickname. Opening the screen
 * loads page 1 of the list through Volley with signed parameters. Each change to the search box
 * sends another request with the typed text. Every response replaces `friends` and sets a new
 * adapter. A tap returns "fris_name" with RESULT_OK to the caller and finishes.
 */
package com.ds.sm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.FriendAdapter;
import com.ds.sm.entity.CharacterParser;
import com.ds.sm.entity.PinyinComparator;
import com.ds.sm.entity.User;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.SideBar;
import com.ds.sm.util.Utils;
import com.ds.sm.view.HeaderLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**已关注好友列表*/
public class N3MyFriends extends BaseActivity {

	private SideBar sideBar;
	private TextView dialog;
	private FriendAdapter adapter;
	/**
	 * Static, so it is shared across instances. It is replaced by each response and indexed by
	 * item clicks, which keeps it aligned with the adapter's list.
	 */
	private static List<User> friends = new ArrayList<User>();
	private ListView mListView;
	private HeaderLayout mHeaderLayout;
	private ImageView mBack;
	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private static final int LOAD_DATA_FINISH = 1017;
	private static final int REFRESH_DATA_FINISH = 1018;
	private static int page;
	private EditText topic_et_search;
	private RequestQueue requestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange=(String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_friends);
		// Each screen gets its own request queue, which is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		initViews();
		initEvents();
		getATUserList(1);
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers, so no further requests are processed once the
		// screen is gone.
		requestQueue.stop();
		super.onDestroy();
	}
	
	@Override
	protected void initViews() {
		
		topic_et_search = (EditText) findViewById(R.id.topic_et_search);
		mListView = (ListView) findViewById(R.id.lv_friend);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);

		mHeaderLayout = (HeaderLayout) findViewById(R.id.friend);
		mHeaderLayout.setTitleText(getString(R.string.myfriends), 1);
		mBack = (ImageView) mHeaderLayout.findViewByHeaderId(R.id.header_iv_back);
	}

	@Override
	protected void initEvents() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(dialog);
		// 设置Item监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The result carries the tapped friend's nickname under "fris_name" back to the
				// caller, with RESULT_OK.
				Intent it_back=new Intent(N3MyFriends.this,ShareActivity.class);
				it_back.putExtra("fris_name", friends.get(position).nickname);
				setResult(RESULT_OK, it_back);
				N3MyFriends.this.finish();
			}
		});

		//返回监听事件
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				N3MyFriends.this.finish();
			}
		});
		topic_et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke sends a new page-1 request; the list shows whichever response is
				// handled last.
				getSearchATUserList(1,s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	
	//获取好友用户列表(状态)
	private void getSearchATUserList(int pageIndex,String search){
		String md5Str = Utils.md5Str(AppApi.aTUserList,SPUtils.get(this, "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", System.currentTimeMillis()/1000 + "");
		// Paging: page 1 sends start 0 and limit 20; page 2 sends start 20 and limit 40.
		map.put(AppApi.startToken, (pageIndex-1)*20+"");
		map.put(AppApi.limitToken, pageIndex*20+"");
		// An empty search string, as sent by getATUserList, requests the unfiltered list.
		map.put(AppApi.searchToken,search);
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		JsonRequestWithAuth<List<User>> userRequest = new JsonRequestWithAuth<List<User>>(AppApi.aTUserList, new TypeToken<List<User>>(){}.getType(),
				new Response.Listener<List<User>>() {
					public void onResponse(List<User> response) {
						// `friends` and the adapter receive the same response, so click positions
						// match the rows shown.
						friends = response;
						adapter = new FriendAdapter(N3MyFriends.this, response);
						mListView.setAdapter(adapter);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map);
		requestQueue.add(userRequest);
	}
	//获取好友用户列表(状态)
	private void getATUserList(int pageIndex){
		// The initial load is page 1 with an empty search.
		getSearchATUserList(pageIndex,"");
	}
}
