/*
 * Lists trainer group quests fetched with a signed request that asks for tag_id "0" and t "my".
 * The result is cached under "SevenListAll" so the list can still be shown offline. onCreate
 * chooses between the network and the cache, pull-to-refresh runs initData again, and tapping a
 * row opens VideoDetailsActivity for that quest.
 */
package com.ds.sm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.adapter.SevenAdapter;
import com.ds.sm.entity.ObjectList;
import com.ds.sm.entity.PtrainerGroupQuest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.ACache;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.video.VideoDetailsActivity;
import com.ds.sm.view.ProgressLayout;
import com.ds.sm.view.SingleLayoutListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SevenActivity extends BaseActivity {

	private ImageView back_img;

	private SingleLayoutListView vfitness_list;
	private SevenAdapter fitnessAdapter;
	private List<PtrainerGroupQuest> mpQuests = new ArrayList<PtrainerGroupQuest>();

	private ProgressLayout mProgressLayout;

	/**
	 * Static field holding the most recently created instance, set in onCreate and reachable from
	 * other classes.
	 */
	public static Activity activity;
	
	public ACache mCache;
	private ObjectList mSevenList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange=(String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_seven);
		
		initViews();
		activity = this;
		if(mCache == null){
			mCache = ACache.get(this);
		}
		// Online, the screen starts from an empty ObjectList and waits for initData. Offline, it
		// shows the cached snapshot, or nothing if none was saved.
		if(Utils.isNetConnected(this)){
			mSevenList = new ObjectList();
			initData();
		}else{
			mProgressLayout.showContent();
			mSevenList = (ObjectList) mCache.getAsObject("SevenListAll");
			if(mSevenList != null){
				mpQuests = mSevenList.quests;
				fitnessAdapter = new SevenAdapter(this, mpQuests);
				vfitness_list.setAdapter(fitnessAdapter);
			}
		}
		initEvents();
	}

	private void initData(){
		// the list may be missing when the screen was first opened offline without a cache
		if(mSevenList == null){
			mSevenList = new ObjectList();
		}
		String str = Utils.md5Str(AppApi.newSevenMinutePtrainer,
				SPUtils.get(this, "userId", "0"));
		// Each call, including each pull-to-refresh, creates its own request queue.
		RequestQueue queue = Volley.newRequestQueue(this);
		Map<String,String> params = new HashMap<String, String>(); 
		params.put("interfacekey", Utils.getMD5Str(str)); 
		params.put("temptime", System.currentTimeMillis() / 1000 + ""); 
		params.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		params.put("tag_id", "0");
		params.put("t", "my");
		JsonRequestWithAuth<List<PtrainerGroupQuest>> userRequest = new JsonRequestWithAuth<List<PtrainerGroupQuest>>(AppApi.newSevenMinutePtrainer,
				new TypeToken<List<PtrainerGroupQuest>>() {}.getType(),new  Response.Listener<List<PtrainerGroupQuest>>() {
			@Override
			public void onResponse(List<PtrainerGroupQuest> response) {

				mProgressLayout.showContent();
				// The response replaces the list as a whole, and item clicks index into this
				// replacement list.
				mpQuests= response;

				
				fitnessAdapter = new SevenAdapter(SevenActivity.this, mpQuests);
				mSevenList.quests = mpQuests;
				// The cached snapshot is overwritten only on success, so the offline branch always
				// gets the last good list.
				mCache.put("SevenListAll", mSevenList);
				vfitness_list.setAdapter(fitnessAdapter);
				fitnessAdapter.notifyDataSetInvalidated();
				// Ends the pull-to-refresh state so the refresh header closes after new data
				// arrives.
				vfitness_list.onRefreshComplete();
			
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the refresh is ended and a data_exception toast appears; the old list
				// stays on screen.
				if(vfitness_list!=null){
					vfitness_list.onRefreshComplete();
				}
				showCustomToast(getString(R.string.data_exception));
			}
		}, params);
		queue.add(userRequest);
	}
	
	@Override
	protected void initViews() {
		back_img = (ImageView)findViewById(R.id.back_img);
		vfitness_list = (SingleLayoutListView) findViewById(R.id.sll_fitness_video);
		vfitness_list.setMoveToFirstItemAfterRefresh(false);
		vfitness_list.setDoRefreshOnUIChanged(false);

		mProgressLayout = (ProgressLayout) findViewById(R.id.seven_progress_layout);
		mProgressLayout.showProgress();
		
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {

		vfitness_list.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline, the refresh is ended at once so the header does not stay open.
				if(Utils.isNetConnected(SevenActivity.this)){
					initData();
				}else{
					vfitness_list.onRefreshComplete();
				}
			}
		});
		vfitness_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are shifted by one relative to mpQuests, so row 1 maps to quest 0, and that
				// same index is sent as position and index.
				PtrainerGroupQuest groupQuest = mpQuests.get(position -1);
				startActivity(new Intent(mApplication,VideoDetailsActivity.class)
				.putExtra("child_quest_id", groupQuest.id)
				.putExtra("title", groupQuest.title)
				.putExtra("position", position - 1 )
				.putExtra("index", position - 1)
				.putExtra("bg_voideo_picture", groupQuest.image_url));
				// Stores "7" under a key equal to the endpoint string each time a quest is opened.
				SPUtils.put(SevenActivity.this,AppApi.newSevenMinutePtrainer, "7");
			}
		});
	}

}
