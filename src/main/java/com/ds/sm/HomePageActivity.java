/*
 * Builds the user's profile screen: a head image, three counters and a list of saved trainer
 * entries. onCreate inflates the views and then loads the data. When the device is online it calls
 * getActivityList, which sends one signed request. The response fills the views, including static
 * views of MTabActivity, and stores values in SharedPreferences. It also caches an ObjectList
 * under "SevenListMine", which is what the offline branch restores. The body test tap first
 * fetches a test list and then opens CervixHistoryActivity, and onRestart fetches the data again.
 */
package com.ds.sm;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.activity.CervixHistoryActivity;
import com.ds.sm.activity.MySevenActivity;
import com.ds.sm.adapter.MinesAdapter;
import com.ds.sm.entity.MyMines;
import com.ds.sm.entity.ObjectList;
import com.ds.sm.entity.Test;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.register.RegisterActivity;
import com.ds.sm.util.ACache;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.video.VideoDetailsActivity;
import com.ds.sm.view.ProgressLayout;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends BaseActivity implements View.OnClickListener{
	private TextView setting_img;
	private TextView body_socre,punchcard_Num,Liked_Num;
	private MinesAdapter minesAdapter;
	private ListView my_seven;
	private ArrayList<MyMines> myList = new ArrayList<MyMines>();
	private MyMines myMines;
    /**
     * Static field; both the network path and the offline path load the profile picture into it
     * and into MTabActivity.sm_head_image.
     */
    public static ImageView head_image;
	/**
	 * Keeps the last non-empty, non-zero score received and stays "0" until then; onClick uses "0"
	 * to decide whether sex and age must be registered first.
	 */
	private String body_test_total="0";
	private ProgressLayout mProgressLayout;
	public ACache mCache;
	private ObjectList mMinesList;
	int temp;
	Typeface tf;
	private RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// The stored language, defaulting to "zh", is applied through Utils.updateActivity before
		// setContentView, so the layout is inflated after that call.
		String lange=(String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_mines);
		// A single queue is shared by both requests of this screen and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		// The typeface must exist before initViews runs, because initViews applies it to the three
		// counters; loading it later would hand them null.
		tf = Typeface.createFromAsset(getAssets(), "AkzidenzGrotesk-BoldCondAlt.ttf");
		initViews();
		if(mCache == null){
			mCache = ACache.get(this);
		}
		// Online, the screen starts from an empty ObjectList and waits for the response. Offline,
		// it hides the spinner at once and shows the cached snapshot.
		if(Utils.isNetConnected(this)){
			mMinesList = new ObjectList();
			getActivityList();
		}else{
			mProgressLayout.showContent();
			// Holds what the last fully parsed response stored. It is null when nothing has been
			// cached yet, and then the list and counters stay empty.
			mMinesList = (ObjectList) mCache.getAsObject("SevenListMine");
			if(mMinesList != null){
				myList = mMinesList.mines;
				minesAdapter = new MinesAdapter(this, myList);
				my_seven.setAdapter(minesAdapter);
				ImageLoader.getInstance().displayImage(mMinesList.picture,HomePageActivity.head_image,Option.getOptions());
				ImageLoader.getInstance().displayImage(mMinesList.picture,MTabActivity.sm_head_image,Option.getOptions());
				body_socre.setText(mMinesList.body_test_total);
				punchcard_Num.setText(mMinesList.finish_times);
				Liked_Num.setText(mMinesList.vigor_value);
			}
		}

		initEvents();
	}
	
	@Override
	protected void initViews() {
		head_image=(ImageView) findViewById(R.id.head_image);
	    setting_img=(TextView) findViewById(R.id.setting_img);
	    body_socre=(TextView) findViewById(R.id.body_socre);
	    punchcard_Num=(TextView) findViewById(R.id.punchcard_Num);
	    Liked_Num=(TextView) findViewById(R.id.Liked_Num);
	    body_socre.setTypeface(tf);
	    punchcard_Num.setTypeface(tf);
	    Liked_Num.setTypeface(tf);
	    my_seven=(ListView) findViewById(R.id.my_seven);
		mProgressLayout = (ProgressLayout) findViewById(R.id.mines_progress_layout);
		// The spinner stays until the response or error handler, or the offline branch, calls
		// showContent.
		mProgressLayout.showProgress();
	}
	
	@Override
	protected void initEvents() {
		my_seven.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes myList directly, which is the same list the adapter was
				// built from.
				MyMines groupQuest = myList.get(position);
				startActivity(new Intent(mApplication,VideoDetailsActivity.class)
				.putExtra("child_quest_id", groupQuest.getPtrainer_quest_id())
				.putExtra("title", groupQuest.getTitle())
				.putExtra("position", temp )
				.putExtra("index", temp)
				.putExtra("bg_voideo_picture", groupQuest.getImage_url()));
			}
		});
		
		setting_img.setOnClickListener(this);
		findViewById(R.id.body_test).setOnClickListener(this);
		findViewById(R.id.punchcard_rl).setOnClickListener(this);
	}
	
	protected void getActivityList() {
		// the list may be missing when the screen was first opened offline without a cache
		if (mMinesList == null) {
			mMinesList = new ObjectList();
		}
		StringRequest stringRequest = new StringRequest(AppApi.newMines,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The spinner is hidden before parsing, so it also goes away when the JSON
						// turns out to be malformed.
						mProgressLayout.showContent();
						try {
							// The response is a JSON array. Each element overwrites the counters
							// and picture, so when there are several elements the last one wins.
							JSONArray jsonArray = new JSONArray(response);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
								String  picture = jsonObj.getString("picture");
								String body_test = jsonObj.getString("body_test_total");
								// For example, "87.5" becomes "87" and "90" stays "90". "" or "0"
								// leaves the previous value, so an empty result never wipes an
								// earlier score.
								if(!body_test.equals("")&&!body_test.equals("0")){
									String body_test_total ;
									if(body_test.contains(".")){
										body_test_total = body_test.substring(0,body_test.indexOf("."));
									}else{
										body_test_total = body_test;
									}
									HomePageActivity.this.body_test_total=body_test_total;
									SPUtils.put(HomePageActivity.this, "total", body_test_total);
								}
								
								String paoliang = jsonObj.getString("paoliang");
								
								// Writes into a static TextView of MTabActivity, wrapping the
								// value in the my_pl prefix and unit strings.
								MTabActivity.paoling_tv.setText(getString(R.string.my_pl)+paoliang+getString(R.string.my_pl_unit));
								
								String finish_times = jsonObj.getString("finish_times");
								String vigor_value = jsonObj.getString("vigor_value");
								ImageLoader.getInstance().displayImage(picture,HomePageActivity.head_image,Option.getOptions());
								ImageLoader.getInstance().displayImage(picture,MTabActivity.sm_head_image,Option.getOptions());
								Log.d("", "totalIdToken"+jsonObj.getString("body_test_id"));
								// The body test id is saved under "totalid", next to "total", for
								// other screens to read.
								SPUtils.put(HomePageActivity.this, "totalid", jsonObj.getString("body_test_id"));
								// This refers to the activity field, not to the block-local
								// variable declared above. It shows the latest accepted score, or
								// "0" if none has been accepted.
								body_socre.setText(body_test_total);
								punchcard_Num.setText(finish_times);
								Liked_Num.setText(vigor_value);
								
								mMinesList.picture = picture;
								mMinesList.body_test_total = body_test_total;
								mMinesList.finish_times = finish_times;
								mMinesList.vigor_value = vigor_value;
								// The list is replaced only when the key is present and not null;
								// otherwise the earlier entries stay. Clearing first keeps a
								// refetch from onRestart from duplicating rows.
								if(!jsonObj.isNull("my7minutePtrainer")){
									myList.clear();
									JSONArray chilJsonArray = jsonObj.getJSONArray("my7minutePtrainer");
									for(int j = 0;j < chilJsonArray.length();j ++){
										JSONObject chiJsonObject = (JSONObject) chilJsonArray.opt(j);
										String ptrainer_quest_id = chiJsonObject.getString("ptrainer_quest_id");
										String title = chiJsonObject.getString("title");
										String collect_quest_id = chiJsonObject.getString("collect_quest_id");
										String video_delete_prefix = chiJsonObject.getString("video_delete_prefix");
										String image_url = chiJsonObject.getString("image_url");
										myMines = new MyMines();
										myMines.setPtrainer_quest_id(ptrainer_quest_id);
										myMines.setTitle(title);
										myMines.setCollect_quest_id(collect_quest_id);
										myMines.setVideo_delete_prefix(video_delete_prefix);
										myMines.setImage_url(image_url);
										
										myList.add(myMines);
		
									}
								}
							}
							// The adapter and cache are rebuilt after the loop, even when the
							// array is empty. The cached snapshot is what onCreate restores when
							// offline.
							minesAdapter = new MinesAdapter(HomePageActivity.this, myList);
							mMinesList.mines = myList;
							mCache.put("SevenListMine", mMinesList);
							my_seven.setAdapter(minesAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the spinner is hidden; the views keep whatever
						// they showed before.
						mProgressLayout.showContent();
					}
				}) {
			@Override
			protected  Map<String, String> getParams()throws AuthFailureError{    
				//传递md5的话参数(键)应该是：interfacekey ,对应的参数（值）是：md5(url1+ client_user_id)str
				String str = Utils.md5Str(AppApi.newMines,
						SPUtils.get(HomePageActivity.this, "userId", "0"));
				Map<String,String> map = new HashMap<String,String>(); 
				map.put("interfacekey", Utils.getMD5Str(str)); 
				// The timestamp is in whole seconds; for example, 1700000000123 ms is sent as
				// "1700000000".
				map.put("temptime", System.currentTimeMillis() / 1000 + ""); 
				// The user id falls back to "0" when none is stored, matching the value used to
				// build the key above.
				map.put("client_user_id", (String) SPUtils.get(HomePageActivity.this, "userId", "0")); 
				return map;    
			}      
		};  
		requestQueue.add(stringRequest);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_img:
			// All three targets need a connection; without one, only the no_network toast appears.
			if (mApplication.isNetworkConnected()) {
				Intent intent = new Intent(this,SevenActivity.class);
				startActivity(intent);
			} else {
				showCustomToast(getString(R.string.no_network));
			}
			break;
		case R.id.body_test:
			if (mApplication.isNetworkConnected()) {
				// A score of "0" means no test result has been received. In that case sex and age
				// must both be stored; the default "x" marks a missing value.
				if(body_test_total.equals("0")){

					if(SPUtils.get(this, "sex", "x").equals("x")||SPUtils.get(this, "age", "x").equals("x")){
						startActivity(new Intent(this,RegisterActivity.class));
						showCustomToast(getString(R.string.hint_friendly));
					}else{
						sendPersonageInfo();
					}
				}else{
					sendPersonageInfo();
				}

			} else {
				showCustomToast(getString(R.string.no_network));
			}
			
			break;
		case R.id.punchcard_rl:
			if (mApplication.isNetworkConnected()) {
				startActivity(new Intent(this,MySevenActivity.class));
			} else {
				showCustomToast(getString(R.string.no_network));
			}
			break;
		}
		
	}
	/**
	 * Shows a loading dialog and posts the stored age, gender and user id. On success it stores
	 * the parsed test list in mApplication.tests and opens CervixHistoryActivity. The dialog is
	 * dismissed on both success and error.
	 */
	private void sendPersonageInfo(){
		showCustomProgressDialog(getString(R.string.xlistview_header_hint_loading));

		String str = Utils.md5Str(AppApi.bodyTest,
				SPUtils.get(this, "userId", "0"));
		Map<String,String> params = new HashMap<String, String>(); 
		params.put("interfacekey", Utils.getMD5Str(str)); 
		params.put("age",(String) SPUtils.get(this, "age", ""));  
		params.put("temptime", System.currentTimeMillis() / 1000 + ""); 
		params.put("gender", (String) SPUtils.get(this, "sex", "")); 
		params.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		JsonRequestWithAuth<List<Test>> userRequest = new JsonRequestWithAuth<List<Test>>(AppApi.bodyTest,
				new TypeToken<List<Test>>() {}.getType(),new  Response.Listener<List<Test>>() {
			@Override
			public void onResponse(List<Test> response) {
				mApplication.tests = (ArrayList<Test>) response;
				dismissCustomProgressDialog();
				HomePageActivity.this.startActivity(new Intent(HomePageActivity.this,CervixHistoryActivity.class));
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissCustomProgressDialog();
			}
		}, params);
		requestQueue.add(userRequest);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		if (mApplication.isNetworkConnected()) {
			getActivityList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate.
		requestQueue.stop();
	}
}
