/*
 * Main screen that hosts four child activities in a tab host, with a custom bottom tab bar and a
 * left sliding menu for profile, settings, language and logout. Every server call goes through one
 * Volley queue that onCreate creates before anything else and onDestroy stops. Each request
 * carries interfacekey (the MD5 of Utils.md5Str over the endpoint URL and the stored userId), a
 * temptime timestamp and client_user_id. The version check runs on a worker thread and posts codes
 * to handler, which shows CardDialog on the main thread. The user's choice comes back through
 * OnSelectListener, which reads cardDialog_ID and code to decide what to do.
 */
package com.ds.sm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.covestro.R;
import com.ds.sm.activity.CardHomePageActivity;
import com.ds.sm.activity.CustomActivity;
import com.ds.sm.activity.DeleteFileActivity;
import com.ds.sm.activity.DiscoverActivity;
import com.ds.sm.activity.MessageActivity;
import com.ds.sm.activity.SelectPicActivity;
import com.ds.sm.activity.SetPersonalInformationActivity;
import com.ds.sm.activity.SocialContactActivity;
import com.ds.sm.activity.UserDetailsAvtivity;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.entity.UserInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.DataService;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.net.MessageType;
import com.ds.sm.sqlite.SQLiteHelper;
import com.ds.sm.util.AppFileDownUtils;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.BadgeView;
import com.ds.sm.view.HandyTextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.ds.sm.view.slidingmenu.SlidingMenu;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 主类
 * 
 */
@SuppressLint("NewApi")
public class MTabActivity extends TabActivity implements CardDialog.SelectItemListener,
		View.OnClickListener {
	/**
	 * Tab bar containers; initView routes their clicks to onClick, which maps each one to a tab
	 * index.
	 */
	private RelativeLayout sevenby, discover, community, dynamicstate;
	/**
	 * Tab labels; onClick swaps their top drawable and text colour to mark the selected tab.
	 */
	public static HandyTextView sevenby_HT, discover_HT, community_HT,
			dynamicstate_HT;
	/**
	 * ADD_IMG is bound once in initView, while pub_IMG, puCard_bt and photo_bt are looked up again
	 * in each showMyDialog call, so they point at the most recent dialog.
	 */
	public static ImageView sm_head_image, pub_IMG, puCard_bt, photo_bt,
			ADD_IMG;
	/**
	 * Filled with the nickname by both getUserInfo and getheadInfo.
	 */
	public static TextView user_name;
	public static TextView paoling_tv;
	/**
	 * Assigned as the last step of onCreate, so it is null until then.
	 */
	public static MTabActivity activity;
	private RelativeLayout sm_head_rl, item1_geren, item3_delete,
			item4_suggestion;
	/**
	 * Recreated on every showMyDialog call; the button listeners dismiss whichever instance is
	 * current.
	 */
	AlertDialog customDialog;
	private RelativeLayout rl_back;
	/**
	 * Used by both the update prompt and the back prompt; cardDialog_ID records which one is
	 * showing.
	 */
	private CardDialog cardDialog;
	/**
	 * Checked means the stored ON_OFF value is "0", unchecked means "1".
	 */
	private SwitchButton sbDefault;
	/**
	 * Checked means the stored language is "en"; any other value leaves it unchecked.
	 */
	private SwitchButton sb_zh_en;
	/**
	 * Raw "version" field of the last version-check reply, written on the worker thread;
	 * OnSelectListener exits the process on choice 1 only when it is "3".
	 */
	private String code;
	/**
	 * Text from the version-check reply, shown in the update CardDialog.
	 */
	private String content;
	private IntentFilter filter;
	/**
	 * Registered in initView for the "getNoticePush" action; unregistered only in the exit branch
	 * of exitBy2Click.
	 */
	private UploadStatusReceiver receiver;
	private SlidingMenu menu;
	public static TabHost mTabHost;
	// 微信分享相关
	private IWXAPI api;
	/**
	 * Its isNetworkConnected check gates the menu rows that open network screens.
	 */
	public AppContext mApplication;
	/**
	 * Request code that getTakePhoto passes to the camera and that onActivityResult matches.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Set just before the camera starts and read back in onActivityResult to find the captured
	 * file.
	 */
	private Uri outputFileUri;
	/**
	 * Attached to dynamicstate_HT to show the unread count from getNoticePush.
	 */
	public BadgeView badge;
	/**
	 * 1 selects the update prompt (handler case 2) and 2 the back prompt (rl_back);
	 * OnSelectListener branches on it.
	 */
	int cardDialog_ID = 1;
	// 请求队列：本页共用一个，onDestroy时停止
	private RequestQueue requestQueue;

	/**
	 * Reads this package's versionCode from PackageManager; handler case 3 stores it as
	 * "current_version".
	 */
	private int getversionCode() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode;

	}

	/**
	 * The queue must exist first, because setLanguage, shareInternal (through initmenuview),
	 * getUserInfo and the calls inside initView all add requests to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(this);

		// Stored language, "zh" if none is saved; it is applied before setContentView so the
		// layout is inflated after updateActivity has run.
		String lange = (String) SPUtils.get(MTabActivity.this, "language", "zh");
		Utils.updateActivity(MTabActivity.this, lange);
		setLanguage(lange);
		setContentView(R.layout.activity_maintabs);
		mApplication = (AppContext) this.getApplication();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		initmenuview();
		getUserInfo();
		initView();
		activity = MTabActivity.this;
	}

	/**
	 * Sends the language to the server; a reply of exactly "zh" or "en" is saved, while any other
	 * reply or an error leaves the preference unchanged. The parameters are built in getParams, so
	 * the userId and timestamp are read only when Volley sends the request.
	 */
	protected void setLanguage(final String language) {
		String url = AppApi.switchLanguage;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						if (response.equals("zh")) {
							SPUtils.put(MTabActivity.this, "language", "zh");
						} else if (response.equals("en")) {
							SPUtils.put(MTabActivity.this, "language", "en");
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				String urlStr = AppApi.switchLanguage;

				String md5Str = Utils.md5Str(urlStr,
						SPUtils.get(MTabActivity.this, "userId", "0"));

				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				// The timestamp is in whole seconds; for example, 12345678 ms becomes "12345".
				map.put("temptime", System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id",
						(String) SPUtils.get(MTabActivity.this, "userId", "0"));
				map.put("language", language);
				return map;
			}

		};

		requestQueue.add(stringRequest);

	}

	/**
	 * Builds the left sliding menu over the content, syncs both switches to the stored
	 * preferences, then attaches listeners. Because setChecked runs before the listeners are set,
	 * the initial sync triggers no language change or restart.
	 */
	@SuppressLint("InlinedApi")
	private void initmenuview() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.activity_slidingmenu);
		sm_head_image = (ImageView) menu.findViewById(R.id.sm_head_image);
		user_name = (TextView) menu.findViewById(R.id.user_name);
		paoling_tv = (TextView) menu.findViewById(R.id.paoling_tv);
		sm_head_rl = (RelativeLayout) menu.findViewById(R.id.sm_head_rl);
		item1_geren = (RelativeLayout) menu.findViewById(R.id.item1_geren);

		item3_delete = (RelativeLayout) menu.findViewById(R.id.item3_delete);
		item4_suggestion = (RelativeLayout) menu
				.findViewById(R.id.item4_suggestion);
		sbDefault = (SwitchButton) menu.findViewById(R.id.sb_default);

		sb_zh_en = (SwitchButton) menu.findViewById(R.id.sb_zh_en);
		if (((String) SPUtils.get(MTabActivity.this, "language", "zh"))
				.equals("zh")) {
			sb_zh_en.setChecked(false);
		} else {
			sb_zh_en.setChecked(true);
		}

		// ON_OFF defaults to "1" (unchecked); the stored value is sent to the server every time
		// the menu is built, even when unchanged.
		String onOff = (String) SPUtils.get(this, "ON_OFF", "1");
		if (onOff.equals("1")) {
			sbDefault.setChecked(false);
		} else {
			sbDefault.setChecked(true);
		}
		shareInternal(onOff);
		rl_back = (RelativeLayout) menu.findViewById(R.id.rl_back);
		// Opens the details screen for the user's own id, and only when the network is connected.
		sm_head_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mApplication.isNetworkConnected()) {
					startActivity(new Intent(MTabActivity.this,
							UserDetailsAvtivity.class)
						.putExtra("userId", (String) SPUtils.get(
								MTabActivity.this, "userId", "0")));
				} else {
					Toast.makeText(MTabActivity.this,
							getString(R.string.no_network), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		item1_geren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MTabActivity.this,
						SetPersonalInformationActivity.class));
			}
		});

		item3_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mApplication.isNetworkConnected()) {
					startActivity(new Intent(MTabActivity.this,
							DeleteFileActivity.class));

				} else {
					Toast.makeText(MTabActivity.this,
							getString(R.string.no_network), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		item4_suggestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mApplication.isNetworkConnected()) {
					startActivity(new Intent(MTabActivity.this,
							CustomActivity.class));
				} else {
					Toast.makeText(MTabActivity.this,
							getString(R.string.no_network), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// The checked state maps to the opposite digit: checked sends and stores "0", unchecked
		// sends and stores "1". The request is queued before the preference is written.
		sbDefault
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							shareInternal("0");
							SPUtils.put(MTabActivity.this, "ON_OFF", "0");

						} else {
							shareInternal("1");
							SPUtils.put(MTabActivity.this, "ON_OFF", "1");
						}

					}
				});

		// Saves the new language, applies it, then refresh finishes and relaunches this activity
		// so every view is inflated again under the new locale.
		sb_zh_en.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SPUtils.put(MTabActivity.this, "language", "en");
					Utils.updateActivity(MTabActivity.this, "en");
					refresh();

				} else {
					SPUtils.put(MTabActivity.this, "language", "zh");
					Utils.updateActivity(MTabActivity.this, "zh");
					refresh();

				}
			}

		});

		// cardDialog_ID is set to 2 before showing, so OnSelectListener treats the choice as the
		// back/logout prompt.
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cardDialog_ID = 2;
				cardDialog = new CardDialog(MTabActivity.this, 8,
						getString(R.string.back_warn));
				cardDialog.setListener(MTabActivity.this);
				cardDialog.show();
			}
		});

	}

	/**
	 * Sends the is_internal flag ("0" or "1"); a successful reply posts handler message 1, which
	 * broadcasts "ON_OFF". Errors are ignored.
	 */
	private void shareInternal(final String str) {
		String url = AppApi.shareInternal;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						handler.sendEmptyMessage(1);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				String urlStr = AppApi.shareInternal;

				String md5Str = Utils.md5Str(urlStr,
						SPUtils.get(MTabActivity.this, "userId", "0"));

				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime", Utils.getTempTime());
				map.put("client_user_id",
						(String) SPUtils.get(MTabActivity.this, "userId", "0"));
				map.put("is_internal", str);
				return map;
			}
		};

		requestQueue.add(stringRequest);

	}

	/**
	 * Fetches the user's own profile (to_user_id is the stored userId) and shows the first entry's
	 * nickname. Unlike the StringRequest calls, its parameter map is built now, at call time, and
	 * handler message 5 runs it again.
	 */
	private void getUserInfo() {
		String urlStr = AppApi.snsUserInfo;

		String md5Str = Utils.md5Str(urlStr,
				SPUtils.get(MTabActivity.this, "userId", "0"));

		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", System.currentTimeMillis() / 1000 + "");
		map.put("client_user_id",
				(String) SPUtils.get(MTabActivity.this, "userId", "0"));
		map.put(AppApi.to_user_idToken,
				(String) SPUtils.get(MTabActivity.this, "userId", "0"));

		JsonRequestWithAuth<List<UserInfo>> userRequest = new JsonRequestWithAuth<List<UserInfo>>(
				AppApi.snsUserInfo,
				new TypeToken<List<UserInfo>>() {
				}.getType(), new Response.Listener<List<UserInfo>>() {
					@Override
					public void onResponse(List<UserInfo> response) {
						user_name.setText(response.get(0).nickname);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);

		requestQueue.add(userRequest);

	}

	/**
	 * Adds the four tabs in index order 0 to 3; onClick's setCurrentTab values depend on this
	 * order. The badge is created before getNoticePush so the reply has a view to update.
	 */
	private void initView() {
		mTabHost = getTabHost();

		sevenby_HT = (HandyTextView) findViewById(R.id.sevenby_HT);
		discover_HT = (HandyTextView) findViewById(R.id.discover_HT);
		community_HT = (HandyTextView) findViewById(R.id.community_HT);
		dynamicstate_HT = (HandyTextView) findViewById(R.id.dynamicstate_HT);

		sevenby = (RelativeLayout) findViewById(R.id.sevenby);
		discover = (RelativeLayout) findViewById(R.id.discover);
		ADD_IMG = (ImageView) findViewById(R.id.ADD_IMG);
		community = (RelativeLayout) findViewById(R.id.community);
		dynamicstate = (RelativeLayout) findViewById(R.id.dynamicstate);

		badge = new BadgeView(this, dynamicstate_HT);
		getNoticePush();
		
		sevenby.setOnClickListener(this);
		discover.setOnClickListener(this);
		ADD_IMG.setOnClickListener(this);
		community.setOnClickListener(this);
		dynamicstate.setOnClickListener(this);
		Intent intent = new Intent().setClass(this, HomePageActivity.class);
		TabHost.TabSpec spec = mTabHost.newTabSpec("锻炼").setIndicator("锻炼")
				.setContent(intent);
		mTabHost.addTab(spec);
		intent = new Intent().setClass(this, DiscoverActivity.class);
		spec = mTabHost.newTabSpec("活动").setIndicator("活动").setContent(intent);
		mTabHost.addTab(spec);
		intent = new Intent().setClass(this, SocialContactActivity.class);
		spec = mTabHost.newTabSpec("社区").setIndicator("社区").setContent(intent);
		mTabHost.addTab(spec);
		intent = new Intent().setClass(this, MessageActivity.class);
		spec = mTabHost.newTabSpec("消息").setIndicator("消息").setContent(intent);
		mTabHost.addTab(spec);
		// The screen opens on tab 1, the DiscoverActivity tab.
		mTabHost.setCurrentTab(1);

		// Reads HomePageActivity's static head_image right after the tabs are added, so it must be
		// non-null at this point; tapping it opens the sliding menu.
		HomePageActivity.head_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				menu.showMenu(true);
			}
		});

		getHomeInfo();

		// Any "getNoticePush" broadcast makes the receiver fetch the unread count again.
		filter = new IntentFilter();
		filter.addAction("getNoticePush");

		receiver = new UploadStatusReceiver();
		registerReceiver(receiver, filter);

	}

	/**
	 * For each tab container, switches the tab and repaints all four labels: the chosen one gets
	 * its highlighted drawable and 0xff37b3e0, the rest get their plain drawable and 0xff646464.
	 * ADD_IMG opens the bottom dialog without changing the tab.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sevenby:
			mTabHost.setCurrentTab(0);
			Drawable drawable = getResources().getDrawable(R.drawable.tab_sevened);
			sevenby_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			sevenby_HT.setTextColor(0xff37b3e0);

			drawable = getResources().getDrawable(R.drawable.tab_disr);
			discover_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			discover_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_participation);
			community_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			community_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_dynamic);
			dynamicstate_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null, drawable, null, null);
			dynamicstate_HT.setTextColor(0xff646464);

			break;

		case R.id.discover:
			mTabHost.setCurrentTab(1);
			drawable = getResources().getDrawable(R.drawable.tab_seven);
			sevenby_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			sevenby_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_dsred);
			discover_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			discover_HT.setTextColor(0xff37b3e0);

			drawable = getResources().getDrawable(R.drawable.tab_participation);
			community_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			community_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_dynamic);
			dynamicstate_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null, drawable, null, null);
			dynamicstate_HT.setTextColor(0xff646464);

			break;

		case R.id.ADD_IMG:
			showMyDialog();
			break;

		case R.id.dynamicstate:
			// Opening the message tab hides the badge locally; the count is shown again only after
			// a new getNoticePush reply above zero.
			badge.hide();
			mTabHost.setCurrentTab(3);
			drawable = getResources().getDrawable(R.drawable.tab_seven);
			sevenby_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			sevenby_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_disr);
			discover_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			discover_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_participation);
			community_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			community_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_dynamiced);
			dynamicstate_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null, drawable, null, null);
			dynamicstate_HT.setTextColor(0xff37b3e0);

			break;

		case R.id.community:
			mTabHost.setCurrentTab(2);
			drawable = getResources().getDrawable(R.drawable.tab_seven);
			sevenby_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			sevenby_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_disr);
			discover_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			discover_HT.setTextColor(0xff646464);

			drawable = getResources().getDrawable(R.drawable.tab_participationed);
			community_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					drawable, null, null);
			community_HT.setTextColor(0xff37b3e0);

			drawable = getResources().getDrawable(R.drawable.tab_dynamic);
			dynamicstate_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null, drawable, null, null);
			dynamicstate_HT.setTextColor(0xff646464);

			break;

		default:
			break;
		}
	}

	/**
	 * Shows an untitled AlertDialog and then restyles its window: full width, screen height minus
	 * the status bar, bottom gravity. The window is configured after show(), and the buttons are
	 * looked up from that window. A touch outside does not close it; pub_IMG does.
	 */
	private void showMyDialog() {
		customDialog = new AlertDialog.Builder(MTabActivity.this).create();
		customDialog.show();
		customDialog.setCanceledOnTouchOutside(false);
		Window window = customDialog.getWindow();
		window.setLayout(Utils.getScreenWidth(MTabActivity.this),
				getScreenHeight());
		window.setContentView(R.layout.alert_mydialog);

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);

		pub_IMG = (ImageView) window.findViewById(R.id.pub_IMG);

		puCard_bt = (ImageView) window.findViewById(R.id.puCard_bt);
		photo_bt = (ImageView) window.findViewById(R.id.photo_bt);

		pub_IMG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
			}
		});

		photo_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The photo goes to the root of external storage, so the camera opens only when
				// that storage is mounted; otherwise a toast is shown and the dialog stays open.
				if (Environment.getExternalStorageState().equals(

						Environment.MEDIA_MOUNTED)) {
					getTakePhoto(CAMERA_WITH_DATA);
					customDialog.dismiss();

				} else {
					Toast.makeText(MTabActivity.this,
							getString(R.string.no_SD), Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		puCard_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
				Intent intent = new Intent(MTabActivity.this,
						SelectPicActivity.class);
				intent.putExtra("come_mak", "MTA");
				startActivity(intent);
			}
		});

	}

	/**
	 * Usable height below the status bar; for example, 1920 - 72 gives 1848.
	 */
	private int getScreenHeight() {

		int screenHeigh = Utils.getScreenHeight(MTabActivity.this);

		return screenHeigh - Utils.getStatusHeight(MTabActivity.this);

	}

	/**
	 * Each capture targets the same fixed file, so a new photo overwrites the previous one. The
	 * argument becomes the request code that onActivityResult matches.
	 */
	@SuppressLint("InlinedApi")
	protected void getTakePhoto(int cameraWithData) {

		// 用于保存调用相机拍照后所生成的文件
		File file = new File(Environment.getExternalStorageDirectory(),
				"/socialpic.jpg");

		outputFileUri = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 跳转到调用系统相机
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, cameraWithData);
	}

	// startActivityForResult方法的回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK is handled, so a cancelled capture does nothing. The photo path is passed
		// on through the static BimpVideo.imagePath, not as an intent extra.
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:

				BimpVideo.imagePath = outputFileUri.getPath();

				Intent intent2 = new Intent(MTabActivity.this,
						CardHomePageActivity.class);

				startActivity(intent2);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Runs on every return to the screen, so the avatar and nickname are reloaded and the stored
	 * language is applied again each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		getheadInfo();
		String lange = (String) SPUtils.get(MTabActivity.this, "language", "zh");
		Utils.updateActivity(MTabActivity.this, lange);
	}

	/**
	 * Same request as getUserInfo, but the reply also loads the first entry's picture into the
	 * menu's avatar.
	 */
	@SuppressWarnings("deprecation")
	private void getheadInfo() {

		String urlStr = AppApi.snsUserInfo;

		String md5Str = Utils.md5Str(urlStr,
				SPUtils.get(MTabActivity.this, "userId", "0"));

		Map<String, String> map = new HashMap<String, String>();
		map.put("interfacekey", Utils.getMD5Str(md5Str));
		map.put("temptime", System.currentTimeMillis() / 1000 + "");
		map.put("client_user_id",
				(String) SPUtils.get(MTabActivity.this, "userId", "0"));
		map.put(AppApi.to_user_idToken,
				(String) SPUtils.get(MTabActivity.this, "userId", "0"));

		JsonRequestWithAuth<List<UserInfo>> userRequest = new JsonRequestWithAuth<List<UserInfo>>(
				AppApi.snsUserInfo,
				new TypeToken<List<UserInfo>>() {
				}.getType(), new Response.Listener<List<UserInfo>>() {
					@Override
					public void onResponse(List<UserInfo> response) {

						ImageLoader.getInstance().displayImage(
								response.get(0).picture, sm_head_image,
								Option.getOptions());

						user_name.setText(response.get(0).nickname);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);

		requestQueue.add(userRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the shared queue ends its dispatch threads, so queued requests from this screen
		// are not sent after it is destroyed.
		requestQueue.stop();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so messages from the
	 * version-check worker and from network callbacks run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent both after a successful shareInternal and for version code 1; it only
			// broadcasts the "ON_OFF" action.
			case 1:
				Intent intent = new Intent();
				intent.setAction("ON_OFF");
				sendBroadcast(intent);
				break;
			// Update prompt: cardDialog_ID is reset to 1 so OnSelectListener reads the choice as
			// an update answer, and the server's content is the message.
			case 2:
				cardDialog_ID = 1;
				cardDialog = new CardDialog(MTabActivity.this, 17, content);
				cardDialog.setListener(MTabActivity.this);
				cardDialog.show();
				break;
			// Starts the APK download and install at once, then records the installed versionCode
			// under "current_version".
			case 3:// 3.下载更新的apk
				String localUrl = AppDirConstants.CACHE_APP_APK_DIR
						+ "covestro" + ".apk";
				AppFileDownUtils appFileDownUtils = new AppFileDownUtils(
						MTabActivity.this,
						AppApi.apk, localUrl, AppFileDownUtils.INSTALL);
				appFileDownUtils.start();
				// 判断点击下载之后保存当前的版本到应用偏好
				SPUtils.put(MTabActivity.this, "current_version",
						getversionCode());

				break;

			case 5:
				getUserInfo();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Builds the signature on the calling thread, then runs the blocking DataService.sendMessage
	 * on a new thread. Reply version 1 posts message 1, while 2 and 3 both post message 2; 3
	 * differs only later, in OnSelectListener. Parse and I/O errors are logged, and connect
	 * timeouts are swallowed.
	 */
	private void getHomeInfo() {
		String urlStr = AppApi.getVersion;
		final String md5Str = Utils.md5Str(urlStr,
				SPUtils.get(MTabActivity.this, "userId", "0"));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getVersionName can throw; that lands in the final catch and skips the
					// request.
					String version = getVersionName();
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(
							AppApi.getVersion,
							new HashMap<String, String>() {
								private static final long serialVersionUID = 1L;
								{
									put("interfacekey", Utils.getMD5Str(md5Str));
									put("client_user_id",
											(String) SPUtils
													.get(MTabActivity.this,
															"userId", "0"));
									put("current_version", version);
									put("temptime",
											System.currentTimeMillis() / 1000
													+ "");
									put("v", "2");
									put("company_id", "95");
								}
							});
					message.setType(MessageType.HTTP);
					String result = (String) DataService.getInstance()
							.sendMessage(message, true);
					JSONObject jsonObject = new JSONObject(result);
					// 获取是否需要提示版本更新
					code = jsonObject.getString("version");
					content = jsonObject.getString("content");

					switch (StringUtils.toInt(code)) {
					case 1:
						handler.sendEmptyMessage(1);
						break;
					case 2:
						handler.sendEmptyMessage(2);
						break;
					case 3:
						handler.sendEmptyMessage(2);
						break;

					default:
						break;
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Finishes before starting a fresh instance so only one copy remains; the open animation is
	 * applied to that transition.
	 */
	private void refresh() {
		finish();

		Intent intent = new Intent(MTabActivity.this, MTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open, 0);
	}

	/**
	 * Returns this package's versionName, which is sent to the server as current_version.
	 */
	private String getVersionName() throws Exception {

		PackageManager packageManager = getPackageManager();

		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);

		return packInfo.versionName;

	}

	/**
	 * Handles the CardDialog choice by cardDialog_ID. For choice 1, the back prompt (2) clears
	 * preferences and the friends table and finishes, while the update prompt exits the process
	 * only when code is "3". For choice 2, only the update prompt starts the APK download; the
	 * back prompt just closes.
	 */
	@Override
	public void OnSelectListener(int index) {
		switch (index) {
		case 1:
			cardDialog.dismiss();
			if (cardDialog_ID == 2) {
				clearUserInfo();
				deleteDB();
				finish();
			} else {
				if (code.equals("3")) {
					System.exit(0);
				}
			}
			break;
		case 2:
			cardDialog.dismiss();
			if (cardDialog_ID == 1) {
				String localUrl = AppDirConstants.CACHE_APP_APK_DIR
						+ "covestro" + ".apk";
				AppFileDownUtils appFileDownUtils = new AppFileDownUtils(
						MTabActivity.this,
						AppApi.apk, localUrl, AppFileDownUtils.INSTALL);
				appFileDownUtils.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * SPUtils.clear wipes every preference, so userId, language and ON_OFF return to their
	 * defaults. Only locale strings "zh_CN" and "zh_TW" map to "zh"; for example, "zh_HK" or
	 * "en_US" map to "en". It calls finish itself, and OnSelectListener calls finish again.
	 */
	private void clearUserInfo() {
		XGPushManager.registerPush(this, "*");
		SPUtils.clear(MTabActivity.this);
		Locale lange = Locale.getDefault();
		if (lange.toString().equals("zh_CN")
				|| lange.toString().equals("zh_TW")) {
			Utils.updateActivity(MTabActivity.this, "zh");
		} else {
			Utils.updateActivity(MTabActivity.this, "en");
		}
		finish();
	}

	/**
	 * Deletes every row of my_friends but keeps the table.
	 */
	private void deleteDB() {
		SQLiteHelper helper = new SQLiteHelper(this);
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL("delete from my_friends");
		database.close();
	}

	/**
	 * A numeric reply above zero is shown on the badge at top right and zero hides it, while a
	 * non-numeric reply or an error leaves the badge as it is.
	 */
	private void getNoticePush() {
		String url = AppApi.noticePush;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (Utils.isNumeric(response)) {
							int count = Integer.parseInt(response);
							if (count > 0) {
								badge.setText(response);
								badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
								badge.show();
							} else {
								badge.hide();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String urlStr = AppApi.noticePush;
				String md5Str = Utils.md5Str(urlStr,
						SPUtils.get(MTabActivity.this, "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime",
						System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id",
						(String) SPUtils.get(MTabActivity.this, "userId", "0"));
				return map;
			}
		};
		requestQueue.add(stringRequest);

	}

	/**
	 * Static, so the two-press window is shared across instances; the Timer thread resets it to
	 * false.
	 */
	private static Boolean isExit = false;

	// 捕获keyCode,对返回键强制捕获,按两次返回才是彻底退出
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event, down and up, is consumed, so the default back handling never runs.
		// Only the first down press counts (repeat count 0), so holding the key cannot trigger the
		// exit.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitBy2Click();
			}
			return true;
		} else
			return super.dispatchKeyEvent(event);
	}

	/**
	 * The first press sets the flag, shows a hint and starts a Timer that clears the flag after
	 * 2000 ms. A second press within that window unregisters the receiver, finishes and ends the
	 * process.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			Toast.makeText(MTabActivity.this, getString(R.string.back_hint), Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			unregisterReceiver(receiver);
			finish();
			System.exit(0);
		}
	}

	/**
	 * Re-fetches the unread count when the "getNoticePush" action arrives; the action name is
	 * compared without regard to case.
	 */
	class UploadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("getNoticePush")) {
				getNoticePush();

			}

		}
	}

}
