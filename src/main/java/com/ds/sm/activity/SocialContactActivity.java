/*
 * Shows a social share feed in one of two layouts, chosen by the stored company_id preference.
 * With "0", it fills a pull-to-refresh XListView with pages of 20 Share items fetched through
 * Volley. Otherwise it hides that list and shows a two-tab ViewPager of fragments with a sliding
 * underline bitmap. currentPage is shared by the refresh and load-more callbacks, the network
 * callbacks and the broadcast receiver, and each reload resets it to 1. The receiver registered in
 * initEvents reloads the list or sends message 1 to the Handler given through setHandler, which
 * needs to be set before those broadcasts reach the tab layout.
 */
package com.ds.sm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.Share;
import com.ds.sm.fragment.BuToBuFragment;
import com.ds.sm.fragment.MyCompanyFragment;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.serve.DeleteContent;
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
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialContactActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Only used in the company_id "0" layout; item click positions are one past the adapter index
	 * (see initEvents).
	 */
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private ProgressLayout progressLayout;
	/**
	 * 1-based page number; the request offset is (currentPage - 1) * 20, so page 3 starts at item
	 * 40.
	 */
	private int currentPage = 1;
	/**
	 * Type 1 replaces the adapter's list and type 2 appends to it; init always starts with 1.
	 */
	private int mType = 1;
	private UploadStatusReceiver receiver;
	private IntentFilter filter;
	/**
	 * Supplied from outside through setHandler; this class only ever sends it message 1, and only
	 * when company_id is not "0".
	 */
	Handler mHandler;
	
	// 关注信息动态
	private TextView tv_tab1,tv_tab2;
	public ImageView tabLine;
	/**
	 * Half the screen width in pixels; the underline bitmap has this width and moves one tabWidth
	 * per page.
	 */
	private int tabWidth;
	private ViewPager mViewPager;
	/**
	 * Filled by initViews2 with the two tab pages; TabNavigationAdapter serves them by index.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private RelativeLayout perxmltwo;
	private RelativeLayout social_rl_titleBar;
	private RequestQueue requestQueue;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//修改语言种类
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_social);
		requestQueue = Volley.newRequestQueue(this);
		mAdapterView = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		perxmltwo = (RelativeLayout) findViewById(R.id.perxmltwo);
		social_rl_titleBar = (RelativeLayout) findViewById(R.id.social_rl_titleBar);
		// init picks the layout first; initEvents then registers the receiver that both layouts
		// depend on.
		init();
		initEvents();
	}
	
	/**
	 * Runs again whenever the addTag broadcast arrives, so the layout follows the current
	 * company_id each time.
	 */
	private void init(){
		if(((String) SPUtils.get(this, "company_id", "0")).equals("0")){					//未关注商家
			initViews();
			progressLayout.showProgress();
			// The request is only queued here; Volley delivers its reply later on the main thread,
			// after mAdapter below has been created.
			AddItemToContainer(currentPage, mType);
			mAdapter = new StaggeredAdapter();
			mAdapterView.setAdapter(mAdapter);
		}else{																			//已关注商家
			initViews2();
			social_rl_titleBar.setVisibility(View.GONE);
			mAdapterView.setVisibility(View.GONE);
			perxmltwo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews() {
		progressLayout = (ProgressLayout) findViewById(R.id.id_stickynavlayout_progressLayout);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
	}
	
	private void initViews2(){
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
		tabLine = (ImageView) findViewById(R.id.tabLine);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		tv_tab1.setOnClickListener(this);
		tv_tab2.setOnClickListener(this);
		
		fragments.add(new BuToBuFragment());
		fragments.add(new MyCompanyFragment());
		
		// mScreenWidth comes from BaseActivity; a 1080-pixel screen gives a 540-pixel wide, 4dp
		// tall bar filled with the selected-tab colour.
		tabWidth = mScreenWidth/2;
		Bitmap mbp = Bitmap.createBitmap(
				tabWidth
				, Utils.dip2px(this, 4)
		, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(mbp);
		canvasTemp.drawColor(getResources().getColor(R.color.tab_text_selected ));
		tabLine.setImageBitmap(mbp);
		
		TabNavigationAdapter adapter = new TabNavigationAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// This activity handles page changes, which move the underline and recolour the tab
		// labels.
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void initEvents() {

		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one to map the list's click position to the adapter index, so position
				// 1 opens the first share.
				Share mShare = mAdapter.getShares().get(position - 1);
				startActivity(new Intent(SocialContactActivity.this,
						DynamicDetailsActivity.class).putExtra("friend_news_id",
						mShare.user_friend_news_id).putExtra("user_id", mShare.user_id)
						.putExtra("delete_mark", "Social"));
			}
		});
		// Each action added here is matched by one branch of UploadStatusReceiver.onReceive.
		filter = new IntentFilter();
		// Nothing sends the refresh branch's action, so it is the one left unregistered.
		filter.addAction(AppApi.addTag);
		filter.addAction("ON_OFF");
		filter.addAction("com.ds.sm.uploadVideoSucceed");
		filter.addAction("com.ds.sm.uploadVideoFailure");
		filter.addAction("com.ds.sm.socialdelete");
		receiver = new UploadStatusReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * 加载分享列表
	 * 
	 * @param pageIndex
	 */
	public void AddItemToContainer(int pageIndex, final int type) {

		// interfacekey is built by passing the endpoint and the stored userId through
		// Utils.md5Str, then through Utils.getMD5Str.
		String apiStr = AppApi.shareList201507;
		apiStr = Utils.md5Str(apiStr, SPUtils.get(this, "userId", "0"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(apiStr));
		map.put("temptime", Utils.getTempTime());
		// Offset of the first item: page 1 gives 0, page 2 gives 20.
		map.put(AppApi.startToken, (pageIndex - 1) * 20 + "");
		map.put(AppApi.limitToken, "20");
		map.put("pic_width", "240");
		map.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		JsonRequestWithAuth<List<Share>> userRequest = new JsonRequestWithAuth<List<Share>>(
				AppApi.shareList201507, new TypeToken<List<Share>>() {
				}.getType(), new Response.Listener<List<Share>>() {

					@Override
					public void onResponse(List<Share> response) {

						// Any successful reply switches the screen to the list layout and hides
						// perxmltwo.
						progressLayout.showContent();
						social_rl_titleBar.setVisibility(View.VISIBLE);
						mAdapterView.setVisibility(View.VISIBLE);
						perxmltwo.setVisibility(View.GONE);
						// Any type other than 1 or 2 changes only the visibility above.
						if (type == 1) {
							mAdapter.setItemLast(response);
							mAdapter.notifyDataSetChanged();
							mAdapterView.stopRefresh();
						} else if (type == 2) {
							mAdapterView.stopLoadMore();
							mAdapter.addItemLast(response);
							mAdapter.notifyDataSetChanged();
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
							// Undoes the increment from onLoadMore, so the next load-more asks for
							// the same page again.
							currentPage--;
						}
					}
				}, map);
		// This queue is stopped in onDestroy.
		requestQueue.add(userRequest);
	}

	/**
	 * ListView adapter
	 */
	private class StaggeredAdapter extends BaseAdapter {

		/**
		 * Replaced as a whole by setItemLast and extended by addItemLast; getShares hands out this
		 * same list for click lookups.
		 */
		private ArrayList<Share> mInfos;
		
		public StaggeredAdapter() {
			mInfos = new ArrayList<Share>();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not use convertView, so the holder tag is
			// written but never read here.
			final Share share = mInfos.get(position);
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list,parent,false);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ScaleImageView) view.findViewById(R.id.social_pic);
			holder.contentView = (TextView) view.findViewById(R.id.social_content);
			holder.mTvNickName = (HandyTextView) view.findViewById(R.id.social_name);
			holder.soncial_time = (HandyTextView) view.findViewById(R.id.soncial_time);
			holder.mTvComment = (EmojiconTextView) view.findViewById(R.id.social_comment);
			holder.mTvZan = (TextView) view.findViewById(R.id.social_zan);
			holder.mCircleImageView = (CircleImageView) view.findViewById(R.id.social_picture);
			view.setTag(holder);
			// Sizes the ScaleImageView from the share's width and its pic_height parsed with
			// StringUtils.toInt.
			holder.imageView.setImageWidth(share.getWidth());
			holder.imageView.setImageHeight(StringUtils.toInt(share.pic_height));
			holder.mTvNickName.setText(share.nickname);
			// A company of "" or "0" leaves the line blank; otherwise it shows the come_from text
			// followed by the company.
			if(!share.company.equals("") && !share.company.equals("0")){
				holder.soncial_time.setText(getString(R.string.come_from)+share.company);
			}else{
				holder.soncial_time.setText("");
			}
			String content = Utils.decodeContent(share.content);
			holder.contentView.setText(content);
			holder.mTvZan.setText(share.praise_num);
			holder.mTvComment.setText(share.reply_num);
			ImageLoader.getInstance().displayImage(share.image_url,
					holder.imageView);
			ImageLoader.getInstance().displayImage(share.picture,
					holder.mCircleImageView, Option.getOptions());

			return view;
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
			// Every row reports id 0; the click handler looks items up by position instead.
			return 0;
		}

		public void addItemLast(List<Share> datas) {
			mInfos.addAll(datas);
		}

		public void setItemLast(List<Share> datas) {
			// Keeps the response list itself rather than a copy, so later addItemLast calls append
			// to it; the cast works because Gson builds a List as an ArrayList.
			mInfos = (ArrayList<Share>) datas;
		}

		public ArrayList<Share> getShares() {
			return mInfos;
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView contentView;
			HandyTextView mTvNickName;
			HandyTextView soncial_time;
			EmojiconTextView mTvComment;
			TextView mTvZan;
			CircleImageView mCircleImageView;
		}
	}

	@Override
	public void onRefresh() {

		// A pull-to-refresh always refetches page 1 and replaces the list.
		currentPage = 1;
		AddItemToContainer(currentPage, 1);
	}

	@Override
	public void onLoadMore() {

		// Advances to the next page before requesting it (a failed load takes it back); a refresh resets it to 1.
		currentPage = ++currentPage;
		AddItemToContainer(currentPage, 2);
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;

	}

	/**
	 * Registered in initEvents and unregistered in onDestroy; it matches actions without regard to
	 * case.
	 */
	class UploadStatusReceiver extends BroadcastReceiver {

		/** From page 1: the share list without a company; with one, the first tab's fragment, as for uploadVideoSucceed. */
		private void reloadFeed() {
			currentPage = 1;
			if(((String) SPUtils.get(SocialContactActivity.this, "company_id", "0")).equals("0")){
				AddItemToContainer(currentPage, 1);
			}else{
				mHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Reloads the feed, reports success, then stops the DeleteContent service.
			if (action.equalsIgnoreCase("com.ds.sm.socialdelete")) {
				reloadFeed();
				Toast.makeText(SocialContactActivity.this,
						getString(R.string.success_delete), Toast.LENGTH_LONG).show();
				Intent stopIntent = new Intent(SocialContactActivity.this,
						DeleteContent.class);
				stopService(stopIntent);

			} else if (action.equalsIgnoreCase("com.ds.sm.socialRefresh")) {
				
				// The list branch of reloadFeed, but without the company_id check.
				currentPage = 1;
				AddItemToContainer(currentPage, 1);

			} else if (action.equalsIgnoreCase("com.ds.sm.uploadVideoSucceed")) {
				currentPage = 1;
				if(((String) SPUtils.get(SocialContactActivity.this, "company_id", "0")).equals("0")){
					AddItemToContainer(currentPage, 1);
				}else{
					// Unlike reloadFeed, this also returns the pager to the first tab before
					// sending the message.
					mViewPager.setCurrentItem(0);
					mHandler.sendEmptyMessage(1);
				}
				Toast.makeText(SocialContactActivity.this,
						getString(R.string.success_card), Toast.LENGTH_LONG).show();
				Intent stopIntent = new Intent(SocialContactActivity.this,
						DeleteContent.class);
				stopService(stopIntent);
			} else if (action.equalsIgnoreCase("ON_OFF")) {
				// In the list layout only currentPage is reset and no request is sent.
				currentPage = 1;
				if(!((String) SPUtils.get(SocialContactActivity.this, "company_id", "0")).equals("0")){
					mViewPager.setCurrentItem(0);
					mHandler.sendEmptyMessage(1);
					
				}
				
			}else if (action.equalsIgnoreCase("com.ds.sm.uploadVideoFailure")) {
				// Reloads the feed even on failure, shows the failure text with showCustomToast
				// and stops the DeleteContent service.
				reloadFeed();
				showCustomToast(getString(R.string.fail_card));
				Intent stopIntent = new Intent(SocialContactActivity.this,
						DeleteContent.class);
				stopService(stopIntent);
			}
			else if(action.equalsIgnoreCase(AppApi.addTag)){
				// Re-runs layout selection, so a company_id change while the screen is open swaps
				// the layouts.
				init();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers before teardown, then removes the receiver registered in
		// initEvents.
		requestQueue.stop();
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Starts from the page's tab slot, then slides by positionOffset toward the next slot:
		// page 0 at offset 0.5 with tabWidth 540 puts the bar at 270.
		Matrix matrix = new Matrix();
		switch (position) {
		case 0:
			matrix.setTranslate(0, 0);
			break;
		case 1:
			matrix.setTranslate(tabWidth, 0);
			break;
		}
		float t = tabWidth*positionOffset;
		matrix.postTranslate(t, 0);
		tabLine.setImageMatrix(matrix);
	}

	@Override
	public void onPageSelected(int position) {
		// Resets both labels, then highlights only the selected one.
		tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_default));

		switch (position) {
		case 0:
			tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_selected));
			break;
		case 1:
			tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_selected));
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Moves the bar straight to the tapped tab's slot; onPageScrolled then repositions it
		// while the pager animates.
		Matrix matrix = new Matrix();

		tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_default));
		switch (v.getId()) {
		case R.id.tv_tab1:
			matrix.setTranslate(0, 0);
			mViewPager.setCurrentItem(0);
			tv_tab1.setTextColor(getResources().getColor(R.color.tab_text_selected));
			break;
		case R.id.tv_tab2:
			matrix.setTranslate(tabWidth, 0);
			mViewPager.setCurrentItem(1);
			tv_tab2.setTextColor(getResources().getColor(R.color.tab_text_selected));
			break;
		}
		tabLine.setImageMatrix(matrix);
	}
	
	private class TabNavigationAdapter extends FragmentPagerAdapter{

		public TabNavigationAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Index 0 is BuToBuFragment and index 1 is MyCompanyFragment, in the order initViews2
			// adds them.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at two, matching the two tab labels and the two underline slots.
			return 2;
		}
		
	}
}
