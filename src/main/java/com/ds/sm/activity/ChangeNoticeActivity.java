/*
 * Edits an existing notice. The "detail" extra supplies the notice id, the Base64 content decoded
 * into the text box, and the server images shown in a grid. The grid is driven by the static Bimp
 * state: Bimp.max counts server images plus new bitmaps in Bimp.bmp, and the tile at position
 * Bimp.max is the add button. Child screens report changes by broadcast, and UploadStatusReceiver
 * updates the lists and the count, then redraws the grid. Publishing hands the text, club id, type
 * and notice id to the AnnunciateContent service; leaving through the confirm dialog resets the
 * Bimp state instead.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.BaseActivity;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.entity.AnnunciateInfo;
import com.ds.sm.entity.Bimp;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.entity.NoticeImageInfo;
import com.ds.sm.serve.AnnunciateContent;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("CutPasteId")
public class ChangeNoticeActivity extends BaseActivity{

	RelativeLayout tp_rl;
	private GridView noScrollgridview;
	ImageView discover_back;
	private GridAdapter adapter; //适配器
	private EditText share_txt;//编辑内容
	private CardDialog cardDialog;
	private TextView fb_tv;
	private RelativeLayout fw_Rl;//当为公告时底部没有这些选项
	private RadioGroup radioGroup1;
	private RadioButton radioGroupButton1;
	private RadioButton radioGroupButton2;
	Drawable club_gou;
	Drawable club_hui;
	private IntentFilter filter; 
	AnnunciateInfo data;
	String notice_id;//公告的id
	/**
	 * Starts empty and is replaced in onCreate by the notice's own image list, which the adapter
	 * and the receiver then share by reference.
	 */
	private ArrayList<NoticeImageInfo> NoticeImageInfoList = new ArrayList<NoticeImageInfo>();
	String Is_club_admin = "0";//传过来的是否是管理员
	String Is_app_admin = "0";//传过来的是否是超级管理员
	String Club_id = "0";//传过来的俱乐部或者组织id
	/**
	 * Set to "1" when the first radio option is checked or come_from is "jlb", and to "0" for the
	 * second option or "tg"; it is sent to AnnunciateContent on publish.
	 */
	String type; //判断俱乐部或者团购类型
	private UploadStatusReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = ((String) SPUtils.get( ChangeNoticeActivity.this, "language", "zh"));
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_sharemore);
	
		// The extras are read before initViews because initViews branches on Is_club_admin.
		Is_club_admin = getIntent().getStringExtra("Is_club_admin");
		Club_id = getIntent().getStringExtra("Club_id");
		Is_app_admin = getIntent().getStringExtra("Is_app_admin");
		data = (AnnunciateInfo) getIntent().getSerializableExtra("detail");
		
		// initViews also loads the two drawables, so it must run before the come_from branch
		// below, which sets them on the radio buttons.
		initViews();
		
		notice_id = data.getId();
	
		String come_from =getIntent().getStringExtra("come_from");

		// come_from overrides the admin-based type set in initViews; any other value keeps that
		// type and leaves the radio drawables unset.
		if(come_from.equals("jlb")){
			type = "1";
			radioGroupButton1.setCompoundDrawables(null, null, club_gou, null);
			radioGroupButton2.setCompoundDrawables(null, null, club_hui, null);
		}else if(come_from.equals("tg")){
			type = "0";
			radioGroupButton1.setCompoundDrawables(null, null, club_hui, null);
			radioGroupButton2.setCompoundDrawables(null, null, club_gou, null);
		}
		String contents = Utils.decodeContent(data.getBase64_content());
		share_txt.setText(contents);
		// Places the cursor at the end of the loaded text.
		share_txt.setSelection(contents.length());

		NoticeImageInfoList = data.getNoticeImageInfoList();
		
		// Only server images are counted at first, so the add tile sits right after them: 3 images
		// give tiles 0 to 2 and the add tile at 3.
		Bimp.max = NoticeImageInfoList.size();
		adapter = new GridAdapter(this,NoticeImageInfoList);
		noScrollgridview.setAdapter(adapter);
		
	
		
		initEvents();
	}
	@Override
	protected void initViews() {

		fw_Rl = ((RelativeLayout)findViewById(R.id.fw_Rl));
		
		//当为管理员时，显示会员可见和团购
		if(Is_club_admin.equals("1"))	//当为管理员时显示
		{
			// Admins start with type "1" and see the options; everyone else starts with "0" and
			// the options hidden.
			type = "1";
			fw_Rl.setVisibility(View.VISIBLE);
		}else{
			type = "0";
			fw_Rl.setVisibility(View.GONE);//不显示
		}
		
		radioGroup1 = ((RadioGroup)findViewById(R.id.radioGroup1));
		radioGroupButton1 = (RadioButton)findViewById(R.id.radioGroupButton1);
		radioGroupButton2 = (RadioButton)findViewById(R.id.radioGroupButton2);
		club_gou = getResources().getDrawable(R.drawable.club_gou);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here
		// once, to the drawable's minimum size.
		club_gou.setBounds(0, 0, club_gou.getMinimumWidth(), club_gou.getMinimumHeight());
		club_hui = getResources().getDrawable(R.drawable.club_hui);
		club_hui.setBounds(0, 0, club_hui.getMinimumWidth(), club_hui.getMinimumHeight());
		
		noScrollgridview = (GridView) findViewById(R.id.gridview);
		share_txt = (EditText)findViewById(R.id.share_txt);
		fb_tv =  (TextView)findViewById(R.id.fb_tv);
		discover_back =  (ImageView)findViewById(R.id.discover_back);
		discover_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBack();
			}
		});
	}
	@Override
	protected void initEvents() {

		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	    {
	        public void onCheckedChanged(RadioGroup group, int checkedId)
	        {
	          // The checked option gets club_gou and the other gets club_hui, matching the pairs
	          // set in onCreate.
	          if (checkedId == radioGroupButton1.getId())
	          {
	        	  type = "1";
	        	  radioGroupButton1.setCompoundDrawables(null, null, club_gou, null);
	        	  radioGroupButton2.setCompoundDrawables(null, null, club_hui, null);
	          }
	          else if (checkedId == radioGroupButton2.getId())
	          {
	        	  type = "0";
	        	  radioGroupButton1.setCompoundDrawables(null, null, club_hui, null);
	        	  radioGroupButton2.setCompoundDrawables(null, null, club_gou, null);
      		}
	        }
	      });
		
		fb_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Blank or whitespace-only text is refused with a toast. Otherwise the trimmed
				// text goes to the service and the screen closes without waiting for it.
				if(!share_txt.getText().toString().trim().equals("")){
					
					Intent startIntent=new Intent( ChangeNoticeActivity.this,AnnunciateContent.class);
					startIntent.putExtra("content", share_txt.getText().toString().trim());
					startIntent.putExtra("Club_id", Club_id);
					startIntent.putExtra("type", type);
					startIntent.putExtra("notice_id", notice_id);
					startService(startIntent);
					finish();
				}else{
				showCustomToast(getString(R.string.enter_main_body));
				}
			}
		});
		//过滤
		filter = new IntentFilter(); 
		filter.addAction("ChangeSucceed");
		filter.addAction("ChangePhoto");
		filter.addAction("addpic");
		receiver = new UploadStatusReceiver();
		// Registered here and unregistered in onDestroy; it must be registered before the child
		// screens send their broadcasts.
		registerReceiver(receiver, filter); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{
			onBack();
			// Consuming the key stops the default finish, so leaving always goes through the
			// confirm dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
		private void onBack() {
		
		cardDialog = new CardDialog(this, 8, "是否放弃修改此条通告?");
		cardDialog.setListener(new CardDialog.SelectItemListener() {

			@Override
			public void OnSelectListener(int id) {
				switch (id) {
				// Choice 1 discards the edit: the static Bimp lists and count are reset so the
				// next editor starts empty, and "ClubResh" is broadcast before finishing.
				case 1:
					
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
					//将返回的键值传递给intent对象
					Intent intent = new Intent();
					intent.setAction("ClubResh");
					sendBroadcast(intent);
					
					finish();
					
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

		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(receiver);
		}
		
		@SuppressLint("HandlerLeak")
		public class GridAdapter extends BaseAdapter {// 适配器
			
			private ArrayList<NoticeImageInfo> noticeImageInfoList;
			
			/**
			 * Last Bimp.bmp index computed by getView; update resets it to -1 before each redraw.
			 */
			int bmpIndex = -1;
			private Context context;
			public GridAdapter(Context context,ArrayList<NoticeImageInfo> arg)
			{
				this.context = context;
				this.noticeImageInfoList = arg;
			}

			@Override
			public int getCount() {
				int s;
				// There is one tile per Bimp.max image plus an add tile, capped at 9. For example,
				// max 5 gives 6 tiles with the add tile at 5, while max 9 gives 9 tiles and no add
				// tile.
				if(Bimp.max == 9){
					s = 9;
				}else{
					s = Bimp.max + 1;
				}
				return s;
				
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			public void update() {
				bmpIndex = -1;
				// Redraws through the activity's adapter field, which holds this instance.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder h = null;
				if (convertView == null)
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.noticeimagegridviewadapter,null);
					h = new ViewHolder(convertView);
					convertView.setTag(h);
				}else
				{
					h = (ViewHolder) convertView.getTag();
				}
		
			ImageLoader.getInstance().cancelDisplayTask(h.ItemImage);// a recycled tile drops its server picture still loading
			// The tile at position Bimp.max is the add button.
			if(position == Bimp.max ){
				if(position == 9){
					h.ItemImage.setVisibility(View.GONE);
				}else{
					h.ItemImage.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				}
			}else if(position < noticeImageInfoList.size() && noticeImageInfoList.size() != 0){
				
				// Positions below the server image count show the remote image through
				// ImageLoader.
				ImageLoader.getInstance().displayImage(noticeImageInfoList.get(position).getNotice_image(), h.ItemImage);
			}else{

				// Tiles after the server images take consecutive bitmaps from Bimp.bmp. With 3
				// server images, position 3 shows bmp 0 and position 4 shows bmp 1.
				bmpIndex = position - noticeImageInfoList.size();
				
				if(bmpIndex < Bimp.bmp.size()){
					h.ItemImage.setImageBitmap(Bimp.bmp.get(bmpIndex));
				}
				
			}
			
			h.ItemImage.setOnClickListener(new View.OnClickListener() {//点击图片

				@Override
				public void onClick(View v) {
					
					// Tapping a server image opens EditImgActivity with its grid position, image
					// id and url.
					if(position != Bimp.max && position < noticeImageInfoList.size())
					{//允许编辑
						
						Intent intent = new Intent(ChangeNoticeActivity.this,EditImgActivity.class);
						intent.putExtra("MARK_ID", "Change");
						intent.putExtra("position", position);
						intent.putExtra("notice_image_id", noticeImageInfoList.get(position).getId());
						intent.putExtra("url", noticeImageInfoList.get(position).getNotice_image());
						startActivity(intent);
						
					}else if( position == Bimp.max && position != 9 ){//点击加号添加图片
						
						// The add tile opens SelectPicActivity with come_mak "Change"; new
						// pictures reach this grid only through the receiver's "addpic" branch.
						Intent intent = new Intent(ChangeNoticeActivity.this,SelectPicActivity.class);
						intent.putExtra("come_mak", "Change");
						startActivity(intent);
						
					}else if((position != Bimp.max && position > noticeImageInfoList.size() || position == noticeImageInfoList.size()) && bmpIndex < Bimp.bmp.size()){
						
						int clickedBmpIndex;
						// Converts the grid position into a Bimp.bmp index, as getView does;
						// ChangePhotoActivity uses it to show and delete that bitmap.
						clickedBmpIndex = position - noticeImageInfoList.size();	//此时点击的position
						
						// A negative clickedBmpIndex would mean the tile is not a new bitmap, so nothing is
						// opened.
						if(clickedBmpIndex >=0){//防止俩个监听同时出现
							Intent intent = new Intent(ChangeNoticeActivity.this,ChangePhotoActivity.class);
							intent.putExtra("position", clickedBmpIndex);
							startActivity(intent);
						}
						
					}
						
				}
			});
			
			return convertView;
			}
			class ViewHolder{//数据承载层---与HeadView中一一对应关系
				ImageView ItemImage;
				
				public ViewHolder(View view){
					// The holder caches the tile's ImageView so recycled views skip the lookup.
					ItemImage = (ImageView) view.findViewById(R.id.ItemImage);
				}
			}
	}
		
		/**  
		 * 接受如发更换相片与编辑相片成功返回更新设配器 
		 */ 
		class UploadStatusReceiver extends BroadcastReceiver{ 

		    public void onReceive(Context context, Intent intent) {

		        String action = intent.getAction();
		        // ChangeSucceed removes the server image at the given position and shrinks the
		        // count. Out-of-range positions are ignored, including the default 0 when the list
		        // is empty.
		        if(action.equalsIgnoreCase("ChangeSucceed")){
		           		
		        	int i =  intent.getIntExtra("position",0);
		           	
		        	if(i >= 0 && i < NoticeImageInfoList.size()){
		        		NoticeImageInfoList.remove(i);
		        		Bimp.max -=1;
		               	adapter.update();
		        	}
		            
		        }
		        else if(action.equalsIgnoreCase("addpic")){
		        	// addpic decodes the file at BimpVideo.imagePath, appends it to Bimp.bmp and
		        	// raises the count, so the add tile moves one place right.
		        	if(BimpVideo.imagePath != null){
		        		Bitmap mybtmap = BimpVideo.decodePhoto(BimpVideo.imagePath);
		        		
		        		Bimp.bmp.add(mybtmap);
		        		Bimp.max += 1;
		        		adapter.update();
		        	}
		        }
		        else if(action.equalsIgnoreCase("ChangePhoto")){
		          		
		        	// ChangePhoto removes a new bitmap by its Bimp.bmp index, which is the index
		        	// ChangePhotoActivity received from the grid.
		        	int pi =  intent.getIntExtra("position",0);
		               	
		        	if(pi >= 0 && pi < Bimp.bmp.size()){
		        		Bimp.bmp.remove(pi);
		        		Bimp.max -=1;
		               	adapter.update();
		        	}
		           
		        }
		    } 
		} 
}
