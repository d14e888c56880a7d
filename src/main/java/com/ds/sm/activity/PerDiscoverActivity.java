/*
 * Shows a paged feed of shared posts taken from one of five server endpoints, picked once from the
 * "tag_come" intent extra and used again for every later refresh and load-more. Each loader method
 * sends a form request with a hashed interface key, a 20-item window and the ids for its source.
 * It parses the JSON reply into Share objects and then either replaces the adapter's list (type 1)
 * or appends to it (type 2). currentPage is shared by all loaders: onRefresh resets it to 1,
 * onLoadMore increments it before the call, and a failed load-more decrements it again. Tapping a
 * row opens that post's detail screen, and a broadcast receiver registered in initEvents triggers
 * a refresh until onDestroy unregisters it.
 */
package com.ds.sm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.Share;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.PLA_AdapterView;
import com.ds.sm.view.ProgressLayout;
import com.ds.sm.view.ScaleImageView;
import com.ds.sm.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IXListViewListener lets the XListView call onRefresh on pull-down and onLoadMore
 * when the user reaches the bottom, since initViews enables pull-load.
 */
public class PerDiscoverActivity extends BaseActivity implements XListView.IXListViewListener {	
    private XListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    /**
     * One-based number of the last page requested. Every loader turns it into a start offset of
     * (page - 1) * 20.
     */
    private int currentPage = 1;
    /**
     * Scratch reference to the Share being built. Each loader overwrites it once per parsed item.
     */
    Share share;
    /**
     * Holds the page parsed most recently. After a refresh the adapter keeps this same list object
     * as its data.
     */
    ArrayList<Share> sharelist;
    /**
     * Selects the data source. It is compared with equals in initViews, onRefresh, onLoadMore, the
     * loaders' header handling and the adapter's row binding.
     */
    String tag_come;
	private TextView head_tv;
	private ImageView null_img;
	private ImageView discover_back;
	private CircleImageView per_head_image;
	private TextView per_nickname;	
	private TextView per_coord_name;	
    private LinearLayout head_Rl;
    /**
     * Stays 1, so the first load started from initViews takes the replace path, just like a
     * refresh.
     */
    private int mType = 1;
    private ImageView phb_IMG;
	/**
	 * Read from SharedPreferences with "0" as the default. The day-record loader and the tag
	 * loader send these values.
	 */
	String company_id,company_name;
	/**
	 * Comes from the intent. It is sent as tag_id, sport_id or team_id, depending on which loader
	 * runs.
	 */
	String tag_id;
	String type;
	String club_name;
	/**
	 * Only read for the "tuanduihuodong" source, and only used by that source's loader.
	 */
	String event_id;
	private ProgressLayout progressLayout;
	/**
	 * One queue per activity. It is created in onCreate before any loader can run and stopped in
	 * onDestroy.
	 */
	private RequestQueue requestQueue;
	/** A post deleted in DynamicDetailsActivity opened from here (it announces "Topicdelete") leaves this feed. */
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads page 1 of the current source and replaces the whole list, so the feed
			// matches the server again.
			onRefresh();
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language, defaulting to "zh", is applied before setContentView, so the layout
        // inflated next is built after that change.
        String lange = (String) SPUtils.get(this, "language", "zh");
        Utils.updateActivity(this, lange);
        setContentView(R.layout.activity_perdiscover);
        // The queue must exist before initViews runs, because initViews already starts the first
        // request.
        requestQueue = Volley.newRequestQueue(this);
        initViews();
        initEvents();
    }
    @Override
    protected void initViews() {
    	// tag_come only takes the extra when it is present, so an absent extra leaves the field
    	// unset.
    	if (getIntent().getStringExtra("tag_come") != null) {
    		 tag_come = getIntent().getStringExtra("tag_come");
		}
    	type = getIntent().getStringExtra("type");
    	tag_id = getIntent().getStringExtra("tag_id");
    	company_id = (String) SPUtils.get(this, "company_id", "0");
    	company_name = (String) SPUtils.get(this, "company_name", "0");
    	head_Rl = (LinearLayout) findViewById(R.id.head_Rl);
    	null_img = (ImageView) findViewById(R.id.null_img);
    	per_head_image = (CircleImageView)findViewById(R.id.per_head_image);
    	per_nickname = (TextView) findViewById(R.id.per_nickname);
    	per_coord_name = (TextView) findViewById(R.id.per_coord_name);
    	head_tv = (TextView) findViewById(R.id.head_tv);
    	phb_IMG = (ImageView) findViewById(R.id.phb_IMG);
    	progressLayout = (ProgressLayout) findViewById(R.id.id_stickynavlayout_progressLayout);
    	// The spinner stays up until the first response or error calls showContent in a loader.
    	progressLayout.showProgress();
        mAdapterView = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Without this the list would never call onLoadMore, so only page 1 could ever be shown.
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);
        // Six values are handled, but "geren" and "qiye" share one loader, so five endpoints are
        // used. The header block is shown for "qiye", "qiyejian" and "qiyequan" and hidden for the
        // others. The two event-style sources use null_bg2 as their empty picture. If tag_come
        // matches none of these values, no request starts and the progress view stays up.
        if (tag_come.equals("geren")) {
        	null_img.setBackgroundResource(R.drawable.null_bg);
            AddItemToContainer(currentPage, mType);
            head_Rl.setVisibility(View.GONE);
		}else if (tag_come.equals("qiye")) {
        	null_img.setBackgroundResource(R.drawable.null_bg);
            AddItemToContainer(currentPage, mType);
            head_Rl.setVisibility(View.VISIBLE);
		}else if(tag_come.equals("qiyejian")){
        	null_img.setBackgroundResource(R.drawable.null_bg);
			qy_AddItemToContainer(currentPage, mType);
            head_Rl.setVisibility(View.VISIBLE);
		}else if(tag_come.equals("qiyequan")){
        	null_img.setBackgroundResource(R.drawable.null_bg);
			qyq_AddItemToContainer(currentPage, mType);
            head_Rl.setVisibility(View.VISIBLE);
		}else if(tag_come.equals("dayRecord")){
        	null_img.setBackgroundResource(R.drawable.null_bg2);
			day_AddItemToContainer(currentPage, mType);
            head_Rl.setVisibility(View.GONE);
			// The title for the day-record view comes straight from the "head" extra.
			String headName =getIntent().getStringExtra("head");
			head_tv.setText(	headName);
		}else if(tag_come.equals("tuanduihuodong")){
	       	null_img.setBackgroundResource(R.drawable.null_bg2);
	       	// Read before the loader call, because that request's parameters include event_id.
	       	event_id = getIntent().getStringExtra("event_id");
	       	cam__AddItemToContainer(currentPage, mType);
	        head_Rl.setVisibility(View.GONE);
		}
        // The adapter is created after the first loader call. This works because the response
        // callback runs later on the main thread, after initViews has finished and mAdapter is
        // set.
        mAdapter = new StaggeredAdapter();
        mAdapterView.setAdapter(mAdapter);
        discover_back = (ImageView) findViewById(R.id.discover_back);
        discover_back.setOnClickListener( new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    @Override
    protected void initEvents() {
    	// Registered here and unregistered in onDestroy. The two calls must stay paired.
    	registerReceiver(deleteReceiver, new IntentFilter(AppApi.actionTopicdelete));
    	phb_IMG.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The ranking screen receives only the "type" intent extra that this activity was
				// opened with.
				Intent  intent = new Intent(PerDiscoverActivity.this,RankingListActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list's click positions are one ahead of the adapter's indices, so position 1
                // maps to the first Share in getShares().
                Share mShare = mAdapter.getShares().get(position - 1);
	 			// The detail screen receives the post and author ids, the company, the fixed
	 			// delete_mark "PerDis" and the current tag_come.
	 			Intent  intent = new Intent(PerDiscoverActivity.this,DynamicDetailsActivity.class).putExtra("friend_news_id", mShare.user_friend_news_id).putExtra("user_id", mShare.user_id).putExtra("delete_mark", "PerDis").putExtra("company", mShare.company).putExtra("tag_come", tag_come);
	 			startActivity(intent);
            }
        });
    }	   
    /**
     * 团队活动
     */
	private void  cam__AddItemToContainer(final int page,final int type){
		 StringRequest stringRequest = new StringRequest(AppApi.eventTeamShareList, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressLayout.showContent();
						// An empty page is recognised only by a reply that is exactly the text
						// "[]".
						if(response.equals("[]")){
							// An empty first page swaps the list for the empty picture. An empty
							// later page keeps the list visible, because the earlier pages are
							// still in it.
							if (type==1) {
								null_img.setVisibility(View.VISIBLE);
								mAdapterView.setVisibility(View.GONE);
							}else {
								null_img.setVisibility(View.GONE);
								mAdapterView.setVisibility(View.VISIBLE);
							}
					          // Whichever indicator is running is stopped. On load-more the
					          // adapter is also notified, though its data has not changed.
					          if (page == 1) {
					        	  mAdapterView.stopRefresh();
					        	  head_Rl.setVisibility(View.GONE);
					          }else{
					        	        head_Rl.setVisibility(View.GONE);
					 					mAdapter.notifyDataSetChanged();
					 					mAdapterView.stopLoadMore();
					          }
						}else {
							head_Rl.setVisibility(View.GONE);
							null_img.setVisibility(View.GONE);
							mAdapterView.setVisibility(View.VISIBLE);
							try {
								// A new list is made for each reply, so this page's items stay
								// apart from the list the adapter already holds.
								sharelist = new ArrayList<Share>();
								JSONArray jsonArray = new JSONArray(response);
								// getString throws JSONException when any of the twelve keys is
								// missing, so one incomplete item ends parsing, and the catch
								// below drops the whole page.
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonObject = (JSONObject) jsonArray.opt(j);
									String share_id = jsonObject.getString("share_id");
									String content = jsonObject.getString("content");
									String image_url = jsonObject.getString("image_url");
									String picture = jsonObject.getString("picture");
									String nickname = jsonObject.getString("nickname");
									String pic_height = jsonObject.getString("pic_height");
									String praise_num = jsonObject.getString("praise_num");
									String reply_num = jsonObject.getString("reply_num");
									String is_praise = jsonObject.getString("is_praise");
									String user_friend_news_id = jsonObject.getString("user_friend_news_id");
									String user_id = jsonObject.getString("user_id");
									String company = jsonObject.getString("company");
									share = new Share();
									share.share_id =  share_id;
									share.content =  content;
									share.image_url =  image_url;
									share.picture =   picture;
									share.nickname =nickname;
									share.pic_height =   pic_height;
									share.praise_num =   praise_num;
									share.reply_num = reply_num;
									share.is_praise =  is_praise;
									share.user_friend_news_id =  user_friend_news_id;
									share.user_id =  user_id;
									share.company =  company;
									sharelist.add(share);	
								}
								// Refresh replaces the data, then stops the pull indicator.
								// Load-more stops its footer first, then appends.
								if (type == 1) {
									mAdapter.setItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
									mAdapterView.stopRefresh();
								}else if (type == 2){									
									mAdapterView.stopLoadMore();
									mAdapter.addItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) 

							{
								// Only the stack trace is printed, and nothing from this reply
								// reaches the adapter.
								e.printStackTrace();
							}
						}
						
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressLayout.showContent();
						  // A failed refresh only stops the indicator. A failed load-more also
						  // decrements currentPage. For example, if page 3 fails, currentPage
						  // drops back to 2 and the next onLoadMore asks for page 3 again.
						  if (type == 1) {
							  mAdapterView.stopRefresh();
				          }else if (type == 2){
				        	  mAdapter.notifyDataSetChanged();
				        	  mAdapterView.stopLoadMore();
				        	  currentPage--;
				          }
					}
				}
		) 
		{
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				// The interface key is built from the endpoint and the stored user id (default
				// "0") by Utils.md5Str, then hashed again by getMD5Str.
				String tocken=Utils.md5Str(AppApi.eventTeamShareList, 
  						(String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
				 Map<String, String> map = new HashMap<String, String>();
				 map.put("interfacekey",Utils.getMD5Str(tocken));
				 map.put("temptime",Utils.getTempTime());
				 // Turns the page into a start offset with a fixed window of 20. Page 1 gives
				 // start 0, and page 3 gives start 40.
				 map.put(AppApi.startToken, (page - 1) * 20 + "");
				 map.put(AppApi.limitToken, "20");
				 // Every loader asks for pictures at a fixed width of 240.
				 map.put("pic_width", "240");
				 map.put("event_id", event_id);
				 map.put("team_id", tag_id);
				 map.put("client_user_id", (String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
		            return map;
			}
		};
		requestQueue.add(stringRequest);
	}	
	/**
	 * 当日记录
	 */
	private void  day_AddItemToContainer(final int page,final int type){
		 StringRequest stringRequest = new StringRequest(AppApi.dayRecord, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressLayout.showContent();
						// "[]" on page 1 shows the empty picture. On later pages it just ends
						// loading.
						if(response.equals("[]")){
							if (type==1) {
								null_img.setVisibility(View.VISIBLE);
								mAdapterView.setVisibility(View.GONE);
							}else {
								null_img.setVisibility(View.GONE);
								mAdapterView.setVisibility(View.VISIBLE);
							}
					          if (page == 1) {
					        	  mAdapterView.stopRefresh();
					        	  head_Rl.setVisibility(View.GONE);
					          }else{
					        	        head_Rl.setVisibility(View.GONE);
					 					mAdapter.notifyDataSetChanged();
					 					mAdapterView.stopLoadMore();
					          }
						}else {
							head_Rl.setVisibility(View.GONE);
							null_img.setVisibility(View.GONE);
							mAdapterView.setVisibility(View.VISIBLE);
							try {
								sharelist = new ArrayList<Share>();
								JSONArray jsonArray = new JSONArray(response);
								// Each element is read with opt and cast to JSONObject before its
								// fields are read with getString.
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonObject = (JSONObject) jsonArray.opt(j);
									String share_id = jsonObject.getString("share_id");
									String content = jsonObject.getString("content");
									String image_url = jsonObject.getString("image_url");
									String picture = jsonObject.getString("picture");
									String nickname = jsonObject.getString("nickname");
									String pic_height = jsonObject.getString("pic_height");
									String praise_num = jsonObject.getString("praise_num");
									String reply_num = jsonObject.getString("reply_num");
									String is_praise = jsonObject.getString("is_praise");
									String user_friend_news_id = jsonObject.getString("user_friend_news_id");
									String user_id = jsonObject.getString("user_id");
									String company = jsonObject.getString("company");
									share = new Share();
									share.share_id =  share_id;
									share.content =  content;
									share.image_url =  image_url;
									share.picture =   picture;
									share.nickname =nickname;
									share.pic_height =   pic_height;
									share.praise_num =   praise_num;
									share.reply_num = reply_num;
									share.is_praise =  is_praise;
									share.user_friend_news_id =  user_friend_news_id;
									share.user_id =  user_id;
									share.company =  company;
									sharelist.add(share);	
								}
								if (type == 1) {
									mAdapter.setItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
									mAdapterView.stopRefresh();
								}else if (type == 2){									
									mAdapterView.stopLoadMore();
									mAdapter.addItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) 

							{
								e.printStackTrace();
							}
						}
						
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressLayout.showContent();
						  if (type == 1) {
							  mAdapterView.stopRefresh();
				          }else if (type == 2){
				        	  mAdapter.notifyDataSetChanged();
				        	  mAdapterView.stopLoadMore();
				        	  // Rolling currentPage back keeps the page counter in step with the
				        	  // pages actually shown.
				        	  currentPage--;
				          }
					}
				}
		) 
		{
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				String tocken=Utils.md5Str(AppApi.dayRecord, 
  						(String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
				 Map<String, String> map = new HashMap<String, String>();
				 map.put("interfacekey",Utils.getMD5Str(tocken));
				 map.put("temptime",Utils.getTempTime());
				 // Same offset rule as the other loaders. Page 2 starts at 20, with a limit of 20.
				 map.put(AppApi.startToken, (page - 1) * 20 + "");
				 map.put(AppApi.limitToken, "20");
				 map.put("pic_width", "240");
				 map.put("company_id", company_id);
				 map.put("company_name", company_name);
				 map.put("client_user_id", (String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
		            return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	/**
	 * 企业圈
	 */
	private void qyq_AddItemToContainer(final int page,final int type){
		 StringRequest stringRequest = new StringRequest(AppApi.discoveryListCircle, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressLayout.showContent();
						if(response.equals("[]")){
							if (type==1) {
								null_img.setVisibility(View.VISIBLE);
								mAdapterView.setVisibility(View.GONE);
							}else {
								null_img.setVisibility(View.GONE);
								mAdapterView.setVisibility(View.VISIBLE);
							}
					          if (page == 1) {
					        	  mAdapterView.stopRefresh();
					        	  // For "geren" the header is left alone. Other sources hide it
					        	  // when page 1 comes back empty.
					        	  if (!tag_come.equals("geren")) {
									 head_Rl.setVisibility(View.GONE);
								}
					          }else{
					        	        // On an empty later page the header keeps whatever
					        	        // visibility it already had.
					        	        if (!tag_come.equals("geren")) {
					        				 if (head_Rl.getVisibility() == View.GONE) {
					        					 head_Rl.setVisibility(View.GONE);
											}else {
												 head_Rl.setVisibility(View.VISIBLE);
											}
										}
					 					mAdapter.notifyDataSetChanged();
					 					mAdapterView.stopLoadMore();
					          }
						}else {
							try {
								// For sources other than "geren", the header is filled on every
								// non-empty reply, including load-more pages. The participant
								// count is appended to a localized label.
								if (!tag_come.equals("geren")) {
				 					String tag_mane = (String) SPUtils.get(PerDiscoverActivity.this, "circleItemsTilte", "0");
				 					String pictures = (String) SPUtils.get(PerDiscoverActivity.this, "circleItemsIMG", "0");
				 					JSONObject jsonO = new JSONObject(response);
				 					String tag_join_num = jsonO.getString("join_num");
				 					per_nickname.setText(tag_mane);
				 					ImageLoader.getInstance().displayImage(pictures,
				 							PerDiscoverActivity.this.per_head_image, Option.getOptions());
									per_coord_name.setText(getString(R.string.Number_of_participants)+tag_join_num);	
								}
								// A refresh reply without "items" shows the empty picture and
								// returns early, so the adapter keeps its earlier data. A
								// load-more reply only hides the empty picture.
								if (type == 1) {
									JSONObject jsonO = new JSONObject(response);
									if (!jsonO.has("items")) {
										null_img.setVisibility(View.VISIBLE);
										mAdapterView.setVisibility(View.GONE);
										   return;
									}else {
										null_img.setVisibility(View.GONE);
										mAdapterView.setVisibility(View.VISIBLE);
									}
								}else {
									null_img.setVisibility(View.GONE);
								}
								sharelist = new ArrayList<Share>();
								// The reply text is parsed again here, separately from the header
								// and "items" checks above.
								JSONObject  jsonO = new JSONObject(response);
								JSONArray jsonArray = jsonO.getJSONArray("items");
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonObject = (JSONObject) jsonArray.opt(j);
									String share_id = jsonObject.getString("share_id");
									String content = jsonObject.getString("content");
									String image_url = jsonObject.getString("image_url");
									String picture = jsonObject.getString("picture");
									String nickname = jsonObject.getString("nickname");
									String pic_height = jsonObject.getString("pic_height");
									String praise_num = jsonObject.getString("praise_num");
									String reply_num = jsonObject.getString("reply_num");
									String is_praise = jsonObject.getString("is_praise");
									String user_friend_news_id = jsonObject.getString("user_friend_news_id");
									String user_id = jsonObject.getString("user_id");
									String company = jsonObject.getString("company");
									share = new Share();
									share.share_id =  share_id;
									share.content =  content;
									share.image_url =  image_url;
									share.picture =   picture;
									share.nickname =nickname;
									share.pic_height =   pic_height;
									share.praise_num =   praise_num;
									share.reply_num = reply_num;
									share.is_praise =  is_praise;
									share.user_friend_news_id =  user_friend_news_id;
									share.user_id =  user_id;
									share.company =  company;
									sharelist.add(share);	
								}
								if (type == 1) {
									mAdapter.setItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
									mAdapterView.stopRefresh();
								}else if (type == 2){
									mAdapterView.stopLoadMore();
									mAdapter.addItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
									}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressLayout.showContent();
						if (type == 1) {
							mAdapterView.stopRefresh();
						} else if (type == 2) {
							mAdapter.notifyDataSetChanged();
							mAdapterView.stopLoadMore();
							// Same rollback as the other loaders, so the next load-more asks again
							// for the page that failed.
							currentPage--;
						}
					}
				}
		) 
		{
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				String tocken=Utils.md5Str(AppApi.discoveryListCircle, 
  						(String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
				 Map<String, String> map = new HashMap<String, String>();
				 map.put("interfacekey",Utils.getMD5Str(tocken));
				 map.put("temptime",Utils.getTempTime());
				 map.put(AppApi.startToken, (page - 1) * 20 + "");
				 map.put(AppApi.limitToken, "20");
				 map.put("pic_width", "240");
				 // Here tag_id is sent as sport_id.
				 map.put("sport_id", tag_id);
				 map.put("client_user_id", (String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
		            return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	/**
	 * 企业标签
	 */
	private void qy_AddItemToContainer(final int page,final int type){
		 StringRequest stringRequest = new StringRequest(AppApi.discoveryCompanyTagList, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressLayout.showContent();
						if(response.equals("[]")){
							if (type==1) {
								null_img.setVisibility(View.VISIBLE);
								mAdapterView.setVisibility(View.GONE);
							}else {
								null_img.setVisibility(View.GONE);
								mAdapterView.setVisibility(View.VISIBLE);
							}
					          if (page == 1) {
					        	  mAdapterView.stopRefresh();
					        	  // An empty first page hides the header for every source other
					        	  // than "geren", because nothing is left to show under it.
					        	  if (!tag_come.equals("geren")) {
									 head_Rl.setVisibility(View.GONE);
								}
					          }else{
					        	        if (!tag_come.equals("geren")) {
					        				 if (head_Rl.getVisibility() == View.GONE) {
					        					 head_Rl.setVisibility(View.GONE);
											}else {
												 head_Rl.setVisibility(View.VISIBLE);
											}
										}
					 					mAdapter.notifyDataSetChanged();
					 					mAdapterView.stopLoadMore();
					          }
						}else {
							try {
								// The header is built from the reply itself. A missing header key
								// throws JSONException, and the catch then drops the whole page.
								if (!tag_come.equals("geren")) {
									JSONObject jsonO = new JSONObject(response);
									String tag_mane = jsonO.getString("tag_name");
									String pictures = jsonO.getString("picture");
									String tag_join_num = jsonO.getString("tag_join_num");
									per_nickname.setText(tag_mane);
									ImageLoader.getInstance().displayImage(pictures,
											PerDiscoverActivity.this.per_head_image, Option.getOptions());
									per_coord_name.setText(getString(R.string.Number_of_participants)+tag_join_num);
								}
								if (type == 1) {
									JSONObject jsonO = new JSONObject(response);
									// Only refreshes check for "items". On load-more, getJSONArray
									// below throws when the key is missing, and the catch handles
									// it.
									if (!jsonO.has("items")) {
										null_img.setVisibility(View.VISIBLE);
										mAdapterView.setVisibility(View.GONE);
										   return;
									}else {
										null_img.setVisibility(View.GONE);
										mAdapterView.setVisibility(View.VISIBLE);
									}
								}else {
									null_img.setVisibility(View.GONE);
								}
								sharelist = new ArrayList<Share>();
								JSONObject  jsonO = new JSONObject(response);
								// The posts are read from the "items" array inside the reply
								// object.
								JSONArray jsonArray = jsonO.getJSONArray("items");
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonObject = (JSONObject) jsonArray.opt(j);
									String share_id = jsonObject.getString("share_id");
									String content = jsonObject.getString("content");
									String image_url = jsonObject.getString("image_url");
									String picture = jsonObject.getString("picture");
									String nickname = jsonObject.getString("nickname");
									String pic_height = jsonObject.getString("pic_height");
									String praise_num = jsonObject.getString("praise_num");
									String reply_num = jsonObject.getString("reply_num");
									String is_praise = jsonObject.getString("is_praise");
									String user_friend_news_id = jsonObject.getString("user_friend_news_id");
									String user_id = jsonObject.getString("user_id");
									String company = jsonObject.getString("company");
									share = new Share();
									share.share_id =  share_id;
									share.content =  content;
									share.image_url =  image_url;
									share.picture =   picture;
									share.nickname =nickname;
									share.pic_height =   pic_height;
									share.praise_num =   praise_num;
									share.reply_num = reply_num;
									share.is_praise =  is_praise;
									share.user_friend_news_id =  user_friend_news_id;
									share.user_id =  user_id;
									share.company =  company;
									sharelist.add(share);	
								}
								if (type == 1) {
									mAdapter.setItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
									mAdapterView.stopRefresh();
								}else if (type == 2){
									// The new page is appended below the posts already shown.
									mAdapterView.stopLoadMore();
									mAdapter.addItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
									}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressLayout.showContent();
						if (type == 1) {
							mAdapterView.stopRefresh();
						} else if (type == 2) {
							mAdapter.notifyDataSetChanged();
							mAdapterView.stopLoadMore();
							// A failed page is not counted, so currentPage stays at the last page
							// that succeeded or was returned empty.
							currentPage--;
						}
					}
				}
		) 
		{
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				String tocken=Utils.md5Str(AppApi.discoveryCompanyTagList, 
  						(String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
				 Map<String, String> map = new HashMap<String, String>();
				 map.put("interfacekey",Utils.getMD5Str(tocken));
				 map.put("temptime",Utils.getTempTime());
				 map.put(AppApi.startToken, (page - 1) * 20 + "");
				 map.put(AppApi.limitToken, "20");
				 map.put("pic_width", "240");
				 // This endpoint is scoped by tag_id alone, with no company id.
				 map.put("tag_id", tag_id);
				 map.put("client_user_id", (String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
		            return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	/**
	 * 标签动态列表
	 */
	private void AddItemToContainer(final int page,final int type){
		 StringRequest stringRequest = new StringRequest(AppApi.discoveryTagList201507, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressLayout.showContent();
						if(response.equals("[]")){
							if (type==1) {
								null_img.setVisibility(View.VISIBLE);
								mAdapterView.setVisibility(View.GONE);
							}else {
								null_img.setVisibility(View.GONE);
								mAdapterView.setVisibility(View.VISIBLE);
							}
					          if (page == 1) {
					        	  mAdapterView.stopRefresh();
					        	  // "geren" starts with the header hidden in initViews, so it is
					        	  // not touched here.
					        	  if (!tag_come.equals("geren")) {
									 head_Rl.setVisibility(View.GONE);
								}
					          }else{
					        	        if (!tag_come.equals("geren")) {
					        				 if (head_Rl.getVisibility() == View.GONE) {
					        					 head_Rl.setVisibility(View.GONE);
											}else {
												 head_Rl.setVisibility(View.VISIBLE);
											}
										}
					 					mAdapter.notifyDataSetChanged();
					 					mAdapterView.stopLoadMore();
					          }
						}else {
							try {
								// For "qiye", the header is refreshed with each non-empty page.
								if (!tag_come.equals("geren")) {
									JSONObject jsonO = new JSONObject(response);
									String tag_mane = jsonO.getString("tag_name");
									String pictures = jsonO.getString("picture");
									String tag_join_num = jsonO.getString("tag_join_num");
									per_nickname.setText(tag_mane);
									ImageLoader.getInstance().displayImage(pictures,
											PerDiscoverActivity.this.per_head_image, Option.getOptions());
									per_coord_name.setText(getString(R.string.Number_of_participants) + tag_join_num);
								}
								if (type == 1) {
									JSONObject jsonO = new JSONObject(response);
									// A refresh that returns an object without "items" counts as
									// an empty feed.
									if (!jsonO.has("items")) {
										null_img.setVisibility(View.VISIBLE);
										mAdapterView.setVisibility(View.GONE);
										   return;
									}else {
										null_img.setVisibility(View.GONE);
										mAdapterView.setVisibility(View.VISIBLE);
									}
								}else {
									null_img.setVisibility(View.GONE);
								}
								sharelist = new ArrayList<Share>();
								JSONObject  jsonO = new JSONObject(response);
								JSONArray jsonArray = jsonO.getJSONArray("items");
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsonObject = (JSONObject) jsonArray.opt(j);
									String share_id = jsonObject.getString("share_id");
									String content = jsonObject.getString("content");
									String image_url = jsonObject.getString("image_url");
									String picture = jsonObject.getString("picture");
									String nickname = jsonObject.getString("nickname");
									String pic_height = jsonObject.getString("pic_height");
									String praise_num = jsonObject.getString("praise_num");
									String reply_num = jsonObject.getString("reply_num");
									String is_praise = jsonObject.getString("is_praise");
									String user_friend_news_id = jsonObject.getString("user_friend_news_id");
									String user_id = jsonObject.getString("user_id");
									String company = jsonObject.getString("company");
									share = new Share();
									share.share_id =  share_id;
									share.content =  content;
									share.image_url =  image_url;
									share.picture =   picture;
									share.nickname =nickname;
									share.pic_height =   pic_height;
									share.praise_num =   praise_num;
									share.reply_num = reply_num;
									share.is_praise =  is_praise;
									share.user_friend_news_id =  user_friend_news_id;
									share.user_id =  user_id;
									share.company =  company;
									sharelist.add(share);	
								}
								if (type == 1) {
									mAdapter.setItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
									mAdapterView.stopRefresh();
								}else if (type == 2){
									mAdapterView.stopLoadMore();
									mAdapter.addItemLast(sharelist);
									mAdapter.notifyDataSetChanged();
									}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressLayout.showContent();
						if (type == 1) {
							mAdapterView.stopRefresh();
						} else if (type == 2) {
							mAdapter.notifyDataSetChanged();
							mAdapterView.stopLoadMore();
							// Decrementing undoes the pre-increment in onLoadMore, so the next
							// attempt asks for the same page again.
							currentPage--;
						}
					}
				}
		) 
		{
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				String tocken=Utils.md5Str(AppApi.discoveryTagList201507, 
  						(String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
				 Map<String, String> map = new HashMap<String, String>();
				 map.put("interfacekey",Utils.getMD5Str(tocken));
				 map.put("temptime",Utils.getTempTime());
				 map.put(AppApi.startToken, (page - 1) * 20 + "");
				 map.put(AppApi.limitToken, "20");
				 map.put("pic_width", "240");
				 // This is the only loader that sends both company_id and tag_id.
				 map.put("company_id", company_id);
				 map.put("tag_id", tag_id);
				 map.put("client_user_id", (String) SPUtils.get(PerDiscoverActivity.this, "userId", "0"));
		            return map;
			}
		};
		requestQueue.add(stringRequest);
	}
    /**
     * List adapter backed by an ArrayList of Share. The loaders fill it through setItemLast and
     * addItemLast, and the item click handler reads it through getShares.
     */
    private class StaggeredAdapter extends BaseAdapter {
        /**
         * This list is swapped for the caller's list by setItemLast, so its identity changes on
         * each refresh.
         */
        private ArrayList<Share> mInfos = new ArrayList<Share>();
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view and holder are inflated for each call, and the row is filled from
                // the Share at this position.
                Share share = mInfos.get(position);
                View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, parent, false); 
                ViewHolder holder = new ViewHolder();
                holder.imageView = (ScaleImageView) view.findViewById(R.id.social_pic);
                holder.contentView = (TextView) view.findViewById(R.id.social_content);
                holder.mTvNickName = (HandyTextView) view.findViewById(R.id.social_name);
                holder.soncial_time = (HandyTextView) view.findViewById(R.id.soncial_time);
                holder.mTvComment = (EmojiconTextView) view.findViewById(R.id.social_comment);
                holder.mTvZan = (TextView) view.findViewById(R.id.social_zan);
                holder.mCircleImageView = (CircleImageView) view.findViewById(R.id.social_picture);
                view.setTag(holder);
                // The row picture gets its width from Share.getWidth() and its height from
                // pic_height, converted with StringUtils.toInt, before the image is loaded into
                // it.
                holder.imageView.setImageWidth(share.getWidth());
                holder.imageView.setImageHeight(StringUtils.toInt(share.pic_height));
                holder.mTvNickName.setText(share.nickname);
                // Only the "qiyejian" source writes the "come from" label plus the post's company
                // into this view.
                if (tag_come.equals("qiyejian")) {
                    holder.soncial_time.setText(getString(R.string.come_from)+share.company);
				}
	            // The post text goes through Utils.decodeContent before it is shown.
	            String content = Utils.decodeContent(share.content);
	            holder.contentView.setText(content);
                holder.mTvZan.setText(share.praise_num);
                holder.mTvComment.setText(share.reply_num);
                // The post picture loads with the default loader options. The author avatar uses
                // the shared Option settings.
                ImageLoader.getInstance().displayImage(share.image_url, holder.imageView);
                ImageLoader.getInstance().displayImage(share.picture, holder.mCircleImageView, Option.getOptions());
            return view;
        }
        
	    /**
	     * Holds the row's child views. It is attached to the row as its tag.
	     */
	    class ViewHolder{
	    	ScaleImageView imageView;
	    	TextView contentView;
	        HandyTextView soncial_time;
	        HandyTextView mTvNickName;
	        EmojiconTextView mTvComment;
	        TextView mTvZan;
	        CircleImageView mCircleImageView;
	    }
        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handler uses the position, not this id.
            return 0;
        }

        /**
         * 追加下一页数据
         * @param datas
         */
        public void addItemLast(List<Share> datas) {
        	mInfos.addAll(datas);
        }

        /**
         * 替换为第一页数据
         * @param datas
         */
        public void setItemLast(List<Share> datas) {
        	mInfos = (ArrayList<Share>) datas;
        }

        /**
         * Returns the adapter's live list, so the click handler sees exactly the rows on screen.
         */
        public ArrayList<Share> getShares() {
            return mInfos;
        }
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        if (tag_come.equals("geren")) {
        	AddItemToContainer(currentPage, 1);
        }else if (tag_come.equals("qiye")) {
        	AddItemToContainer(currentPage, 1);
        }else if (tag_come.equals("qiyejian")){
        	qy_AddItemToContainer(currentPage, 1);
        }else if (tag_come.equals("qiyequan")){
        	qyq_AddItemToContainer(currentPage, 1);
        }else if (tag_come.equals("dayRecord")){
        	day_AddItemToContainer(currentPage, 1);
		}else if(tag_come.equals("tuanduihuodong")){
			cam__AddItemToContainer(currentPage, 1);
		}
    }

    @Override
    public void onLoadMore() {
        if (tag_come.equals("geren")) {
        	AddItemToContainer(++currentPage,2);
        }else if (tag_come.equals("qiye")) {
        	AddItemToContainer(++currentPage,2);
        }else if (tag_come.equals("qiyejian")){
        	qy_AddItemToContainer(++currentPage,2);
        }else if (tag_come.equals("qiyequan")){
        	qyq_AddItemToContainer(++currentPage, 2);
        }else if (tag_come.equals("dayRecord")){
        	day_AddItemToContainer(++currentPage, 2);
		}else if(tag_come.equals("tuanduihuodong")){
			cam__AddItemToContainer(++currentPage, 2);
		}
    }
	@Override
	protected void onDestroy() {
		// Stopping the queue keeps the loaders' waiting requests from being sent after the screen
		// closes.
		requestQueue.stop();
		super.onDestroy();
		// Matches the registerReceiver call in initEvents, so no refresh broadcast reaches this
		// activity after it is destroyed.
		unregisterReceiver(deleteReceiver);
		head_Rl.setVisibility(View.GONE);
	}
	
}
