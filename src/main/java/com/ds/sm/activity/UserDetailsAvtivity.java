/*
 * Shows a user's profile page. onCreate applies the saved language and reads the "userId" extra,
 * then binds views and requests the profile through its own Volley queue. The response fills the
 * header and only then builds the two tab fragments and links the pager with the indicator in both
 * directions. The follow button posts a toggle request; a "1" reply flips the local follow state
 * and icon. Each reply also writes the "enter_bo" and "is_attention" preference flags. The queue
 * is created in initViews and stopped in onDestroy.
 */
package com.ds.sm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.TabNavigationAdapter;
import com.ds.sm.entity.UserInfo;
import com.ds.sm.fragment.GridFragment;
import com.ds.sm.fragment.UserDynamicFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.SimpleViewPagerIndicator;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看用户信息
 * 
 */
public class UserDetailsAvtivity extends BaseActivity implements SimpleViewPagerIndicator.SelectTab,
		View.OnClickListener {
	private ViewPager mViewPager;
	/**
	 * Filled only in initDatas, so the pager has no adapter and no pages until a profile response
	 * with at least one entry arrives.
	 */
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private SimpleViewPagerIndicator mIndicator;
	private String[] mTitles;
	private RequestQueue requestQueue;
	private CircleImageView mUserPicture;
	private TextView fansNum, attentionNum, huoliNum;
	private HandyTextView mName;
	private String userId;
	private ImageView attentionView;
	/**
	 * True means the button currently offers to follow and shows the add icon; a successful toggle
	 * flips it.
	 */
	private boolean isAttention;
	Context context;
	/**
	 * Raw follow state from the server; "1" and "2" pick the followed and mutual icons, and a
	 * toggle reply rewrites it to "0" or "1".
	 */
	String is_attention;
	/**
	 * Set in onCreate to the newest instance of this screen.
	 */
	public static UserDetailsAvtivity activity ;
	private ImageView privateLetterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The language preference defaults to "zh" and is applied before the layout is set.
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_user_details);
		context = this;
		mTitles = this.getResources().getStringArray(R.array.UserDetails_items);
		activity = this ;
		// Must be non-null, because initViews calls equals on it.
		userId = getIntent().getStringExtra("userId");
		// Reset to false on every open; only a follow-toggle reply sets it to true.
		SPUtils.put(this, "enter_bo", false);
		// Order matters: mTitles must be loaded before initViews passes it to the indicator, and
		// views must be bound before getUserInfo's callback writes to them.
		initViews();
		getUserInfo();
		initEvents();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas(UserInfo snsUserInfo) {
		is_attention = snsUserInfo.is_attention;
		fansNum.setText(snsUserInfo.fans_num);
		huoliNum.setText(snsUserInfo.vigor_value);
		String real_name = snsUserInfo.realname;
		// A non-empty real name is appended in brackets, e.g. nickname "Tom" and realname "Li"
		// give "Tom (Li)"; null or "" shows the nickname alone.
		if (real_name == null || real_name.equals("")) {
			mName.setText(snsUserInfo.nickname);
		} else {
			mName.setText(snsUserInfo.nickname + " (" + real_name + ")");
		}
		attentionNum.setText(snsUserInfo.attention_num);
		ImageLoader.getInstance().displayImage(snsUserInfo.picture,
				mUserPicture, Option.getOptions());
		// is_attention must be non-null here; any value other than "1" or "2" shows the add icon
		// and sets isAttention so the next tap follows.
		if (snsUserInfo.is_attention.equals("1")) {
			attentionView.setImageResource(R.drawable.iv_attentioned);
			isAttention = false;
		} else if (snsUserInfo.is_attention.equals("2")) {
			attentionView.setImageResource(R.drawable.iv_mutual_attention);
			isAttention = false;
		} else {
			isAttention = true;
			attentionView.setImageResource(R.drawable.iv_add_attention);
		}

		// Both tabs take user_id from the response, not from the intent extra.
		UserDynamicFragment userDynamic = new UserDynamicFragment();
		Bundle bundl = new Bundle();
		bundl.putString("userId", snsUserInfo.user_id);
		userDynamic.setArguments(bundl);
		GridFragment mGridFragment = new GridFragment();
		Bundle bundl1 = new Bundle();
		bundl1.putString("userId", snsUserInfo.user_id);
		mGridFragment.setArguments(bundl1);
		fragments.add(userDynamic);
		fragments.add(mGridFragment);
		mViewPager.setAdapter(new TabNavigationAdapter(
				getSupportFragmentManager(), fragments));
		mViewPager.setCurrentItem(0);
		mIndicator.setSelectTabListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Forwards drag offsets so the indicator follows the finger; tab taps go the other
				// way through OnSelectTabListener.
				mIndicator.scroll(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	protected void initViews() {
		// One queue per screen, stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		mUserPicture = (CircleImageView) this
				.findViewById(R.id.user_head_view);
		mIndicator = (SimpleViewPagerIndicator) this
				.findViewById(R.id.id_stickynavlayout_indicator);
		mIndicator.setTitles(mTitles);
		mback = (ImageView) findViewById(R.id.user_iv_back);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		fansNum = (TextView) findViewById(R.id.user_fen_num);
		attentionNum = (TextView) findViewById(R.id.user_attention_num);
		huoliNum = (TextView) findViewById(R.id.user_huoli_value);
		mName = (HandyTextView) findViewById(R.id.user_name);
		privateLetterView = (ImageView) findViewById(R.id.user_private_letter);
		attentionView = (ImageView) findViewById(R.id.user_attention);
		// When the profile is the stored logged-in user (default ""), the private-letter and
		// follow buttons are hidden.
		if (userId.equals(SPUtils.get(this, "userId", ""))) {
			privateLetterView.setVisibility(View.GONE);
			attentionView.setVisibility(View.GONE);
		}
		attentionView.setOnClickListener(this);
		mUserPicture.setOnClickListener(this);
		findViewById(R.id.user_fen_num_layout).setOnClickListener(this);
		findViewById(R.id.user_attention_num_layout).setOnClickListener(this);
	}

	private ImageView mback;

	@Override
	protected void initEvents() {
		mback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 个人简介
	 */
	private void getUserInfo() {
		String url = AppApi.snsUserInfo;
		// The key is Utils.md5Str of the URL and the stored user id, hashed again by getMD5Str;
		// temptime is whole seconds, e.g. 5500 ms gives "5".
		String md5Str = Utils.md5Str(url,
				SPUtils.get(this, "userId", "0"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("interfacekey", Utils.getMD5Str(md5Str));
		params.put("temptime", System.currentTimeMillis() / 1000 + "");
		params.put("client_user_id",
				(String) SPUtils.get(this, "userId", "0"));// 注册用户user_id
		params.put(AppApi.to_user_idToken, userId);// 被查看用户id
		JsonRequestWithAuth<List<UserInfo>> userRequest = new JsonRequestWithAuth<List<UserInfo>>(
				url, new TypeToken<List<UserInfo>>() {
				}.getType(), new Response.Listener<List<UserInfo>>() {

					@Override
					public void onResponse(List<UserInfo> response) {
						// An empty list closes the screen; otherwise only the first entry is
						// shown.
						if(response.size() == 0 ){
							finish();
							return;
						}
						initDatas(response.get(0));
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, params);
		requestQueue.add(userRequest);
	}

	/**
	 * 关注或删除用户
	 */
	private void attendOrDeleteUser() {
		String url = AppApi.attendOrDeleteUser;
		// The hash is computed once here, while getParams runs when the queue sends the request,
		// so temptime reflects send time.
		final String md5Str = Utils.md5Str(url,
				SPUtils.get(this, "userId", "0"));
		StringRequest userRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only a "1" reply flips the state; following from the add state always
						// shows the followed icon, never the mutual one.
						if (response.equals("1")) {
							showCustomToast(context
									.getString(R.string.Successful_operation));
							if (isAttention) {
								isAttention = false;
								attentionView
								.setImageResource(R.drawable.iv_attentioned);
							} else {
								isAttention = true;
								attentionView
								.setImageResource(R.drawable.iv_add_attention);
							}
						}
						// Runs whatever the reply is: a loaded state of "2" stores this user id
						// and "2" and becomes "0"; any other state stores "0" and becomes "1".
						if ("2".equals(is_attention)) {
							SPUtils.put(UserDetailsAvtivity.this, "is_attention_user_id", userId);
							SPUtils.put(UserDetailsAvtivity.this, "is_attention", "2");
							is_attention = "0";
						} else {
							SPUtils.put(UserDetailsAvtivity.this, "is_attention", "0");
							is_attention = "1";							
						}
						SPUtils.put(UserDetailsAvtivity.this, "enter_bo", true);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("interfacekey", Utils.getMD5Str(md5Str));
				params.put("temptime", System.currentTimeMillis() / 1000 + "");
				params.put("client_user_id",
						(String) SPUtils.get(UserDetailsAvtivity.this, "userId",
								"0"));
				params.put("attention_user_id", userId);
				return params;
			}

		};
		requestQueue.add(userRequest);
	}

	@Override
	public void OnSelectTabListener(int index) {
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_attention:
			attendOrDeleteUser();
			break;
		// The fans and following counters both open FansAttentionActivity for the viewed user,
		// with flag "1" and "2" respectively.
		case R.id.user_fen_num_layout:

			startActivity(new Intent(UserDetailsAvtivity.this,
					FansAttentionActivity.class).putExtra("flag", "1").putExtra(
					"userId", userId));
			break;
		case R.id.user_attention_num_layout:// 关注

			startActivity(new Intent(UserDetailsAvtivity.this,
					FansAttentionActivity.class).putExtra("flag", "2").putExtra(
					"userId", userId));

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so no more requests are processed for this screen.
		requestQueue.stop();
		super.onDestroy();
	}
}
