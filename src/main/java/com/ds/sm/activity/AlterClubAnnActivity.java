/*
 * Shows one club announcement handed over in the launching intent and lets the user delete it or,
 * if the server reports admin rights, open it for editing. onCreate reads the announcement, fills
 * the header, text and image grid, wires the listeners, then calls getadmin. The edit row stays
 * hidden until that request returns something other than "0", which fills adminInfo. A confirmed
 * delete posts to the server, and the handler turns the reply into a broadcast and closes the
 * screen.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.entity.AdminInfo;
import com.ds.sm.entity.AnnunciateInfo;
import com.ds.sm.entity.NoticeImageInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterClubAnnActivity extends BaseActivity{

	private TextView date;// 时间
	private CircleImageView head_IMG;// 头像
	private TextView nickName;// 昵称
	private TextView delet_tv;// 删除
	private TextView share_txt;// 内容
	private GridView noScrollgridview;// 图片
	ImageView discover_back;//返回
	/**
	 * Copied from the announcement in onCreate and sent as notice_id by deleteNotice.
	 */
	String notice_id;//id
	private CardDialog cardDialog;//删除dialog
	AnnunciateInfo data;//传递过来的信息
	private ArrayList<NoticeImageInfo> NoticeImageInfoList = new ArrayList<NoticeImageInfo>();	//图片集合
	private RelativeLayout rl_next;//更改
	AdminInfo adminInfo;//返回的数据实体类
	/**
	 * Set to "1" by any getadmin reply other than "0"; the edit row's click does nothing while it
	 * is still "0".
	 */
	String isAdmin="0";//判断是否返回东西
	private GridAdapter adapter;
	/**
	 * Passed through unchanged to ChangeNoticeActivity so the edit screen knows which page opened
	 * this one.
	 */
	String come_from;//来源页面
	/**
	 * initViews must run before the fields are filled, because the view fields are null until
	 * then; getadmin runs last, so the edit row can appear only after the screen is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	// 读取XML国际化语言
		String language = (String) SPUtils.get(this, "language", "zh");
		// Applies the stored language, "zh" by default, before the layout is inflated so its
		// strings use that locale.
		Utils.updateActivity(AlterClubAnnActivity.this, language);
		setContentView(R.layout.activity_alterclubann);
		come_from=getIntent().getStringExtra("come_from");
		data = (AnnunciateInfo) getIntent().getSerializableExtra("detail");
		initViews();
		notice_id = data.getId();
		ImageLoader.getInstance().displayImage(data.getNtype_img(), head_IMG , Option.getOptions());
		nickName.setText(data.getNtype());
		date.setText(data.getAdd_date());
		String contents= Utils.decodeContent(data.getBase64_content());
		share_txt.setText(contents);
		// The adapter keeps a reference to this same list, not a copy.
		NoticeImageInfoList = data.getNoticeImageInfoList();
		adapter = new GridAdapter(this, NoticeImageInfoList);
		noScrollgridview.setAdapter(adapter);
		initEvents();
		getadmin();
	}

	
	@Override
	protected void initViews() {
		date = (TextView) findViewById(R.id.date);// 时间
		head_IMG = (CircleImageView) findViewById(R.id.head_IMG);// 发表人头像
		nickName = (TextView) findViewById(R.id.nickName);// 发表人
		delet_tv = (TextView) findViewById(R.id.delet_tv);// 删除
		share_txt = (TextView) findViewById(R.id.share_txt);// 发表
		noScrollgridview = (GridView) findViewById(R.id.gridview);
		discover_back= (ImageView) findViewById(R.id.discover_back);
		rl_next=(RelativeLayout) findViewById(R.id.rl_next);
		// Hidden here and shown only in getadmin's response callback.
		rl_next.setVisibility(View.GONE);
		discover_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void initEvents() {
		
  //点击删除
		 delet_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirmation dialog; the listener below treats choice 1 as confirm and
					// choice 2 as cancel.
					cardDialog = new CardDialog(AlterClubAnnActivity.this, 8,getString(R.string.canel_infom));
					cardDialog.setListener(new CardDialog.SelectItemListener() {
						
						@Override
						public void OnSelectListener(int pos) {
							switch (pos) {
							case 1:
								deleteNotice();
								break;
							case 2:
								cardDialog.dismiss();
								break;
							default:
								break;
							}
						}
					});
					cardDialog.show();
				}
			});
		 
		 //跳转更改
		 rl_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only "0" blocks navigation; any reply other than "0" from getadmin sets "1".
					if(!isAdmin.equals("0")){
					Intent intent = new Intent(AlterClubAnnActivity.this,
							ChangeNoticeActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("Annunciate", data);
					intent.putExtra("detail",data);
					intent.putExtra("Is_club_admin",adminInfo.getIs_club_admin());
					intent.putExtra("Is_app_admin",adminInfo.getIs_app_admin());
					intent.putExtra("Club_id",adminInfo.getClub_id());
					intent.putExtra("come_from",come_from);
					startActivity(intent);
					// Closes this screen so returning from the edit screen does not show the old
					// content.
					finish();
					}
				}

			
			});
	}
	
	
	//Handler处理器
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			// Runs on the main thread; 1 means the server confirmed the delete, 2 means it
			// answered anything else. Both send a broadcast with their own action and close the
			// screen.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Intent intent = new Intent();
					intent.setAction("AlterSucceed");
					sendBroadcast(intent);
					finish();
					break;
				case 2:
					Intent intent1 = new Intent();
					intent1.setAction("AlterFailure");
					sendBroadcast(intent1);
					finish();
					break;
				}
			}
		};


	// 删除公告
	private void deleteNotice() {
		// A new request queue is created for each call.
		RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
		StringRequest stringRequest = new StringRequest(AppApi.delNotice,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only the exact body "1" counts as success; any other body, including an
						// empty one, is treated as failure.
						if (response.equals("1")) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The interface key is built from the endpoint and the stored user id (default
				// "0"), then hashed again with getMD5Str before sending.
				String key=Utils.md5Str(AppApi.delNotice,SPUtils.get(AlterClubAnnActivity.this, "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey",Utils.getMD5Str(key));
				map.put("temptime",Utils.getTempTime());
				map.put("client_user_id", (String)SPUtils.get(AlterClubAnnActivity.this, "userId", "0"));
				map.put("notice_id", notice_id);
				return map;
			};
		};
		mQueue.add(stringRequest);
	}
	
	//获取管理员信息
		private void getadmin() {
			RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
			// Same signing scheme as deleteNotice, plus the stored company id.
			StringRequest stringRequest = new StringRequest(AppApi.adminInfo,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The server answers "0" for a user without admin rights; any other
							// body is read as a JSON object.
							if (!response.equals("0")) {
								isAdmin="1";
								rl_next.setVisibility(View.VISIBLE);// editing opens once the admin info is in
								try {
									// getString throws JSONException if any of the four keys is
									// missing, which leaves adminInfo unset.
									JSONObject jsonObject = new JSONObject(response);
									String company_id=jsonObject.getString("company_id");
									String is_club_admin=jsonObject.getString("is_club_admin");
									String is_app_admin=jsonObject.getString("is_app_admin");
									String club_id=jsonObject.getString("club_id");
										adminInfo=new AdminInfo();
										adminInfo.setCompany_id(company_id);
										adminInfo.setIs_app_admin(is_app_admin);
										adminInfo.setIs_club_admin(is_club_admin);
										adminInfo.setClub_id(club_id);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
	
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					String key = Utils.md5Str(AppApi.adminInfo, SPUtils.get(AlterClubAnnActivity.this, "userId", "0"));
					Map<String, String> map = new HashMap<String, String>();
					map.put("interfacekey",Utils.getMD5Str(key));
					map.put("temptime",Utils.getTempTime());
					map.put("client_user_id", (String)SPUtils.get(AlterClubAnnActivity.this, "userId", "0"));
					map.put("company_id", (String)SPUtils.get(AlterClubAnnActivity.this, "company_id", "0"));
					return map;
				};
			};
			mQueue.add(stringRequest);
		}
		
		
		
	/**
	 * Fills the grid with the announcement's images; each cell opens that image in the editor.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<NoticeImageInfo> noticeImageInfoList;

		public GridAdapter(Context mContext, ArrayList<NoticeImageInfo> noticeImageInfos) {
			context = mContext;
			noticeImageInfoList = noticeImageInfos;
		}

		public int getCount() {
			// The count follows the list passed in, so adding to it changes the grid after
			// notifyDataSetChanged.
			return noticeImageInfoList.size();
		}

		public Object getItem(int position) {
			return noticeImageInfoList.get(position);
		}

		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell cells apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a cell only when none is recycled; a recycled cell reuses the holder stored
			// in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.noticeimagegridviewadapter, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The click listener is set again on every bind so a recycled cell opens the image for
			// its current position, not an earlier one.
			ImageLoader.getInstance().displayImage(noticeImageInfoList.get(position).getNotice_image(), holder.ItemImage);
			//点击图片
			holder.ItemImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// "Alter" as MARK_ID tells EditImgActivity which screen opened it; the image
					// id and URL come from the same list entry.
					Intent intent=new Intent(AlterClubAnnActivity.this,EditImgActivity.class);
					intent.putExtra("MARK_ID","Alter");
					intent.putExtra("notice_image_id",noticeImageInfoList.get(position).getId());
					intent.putExtra("url",noticeImageInfoList.get(position).getNotice_image());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the cell's image view so recycled cells skip the findViewById lookup.
		 */
		class ViewHolder {
			ImageView ItemImage;

			public ViewHolder(View view) {
				ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
			}
		}
	}

	

}
