/*
 * Completes WeChat sign-in for the app. The WeChat SDK delivers its response to onResp, which
 * trades the auth code through three chained WeChat web calls (token, refresh, user info) on
 * background threads and then logs in to the app's own server. Each step starts the next only on a
 * usable reply, so a failure ends the chain with just a printed stack trace. The server's user id
 * is saved with SPUtils, and mHandler then drives the rest on the main thread: profile fetch,
 * language sync, push registration and the next screen. Share responses also arrive here and are
 * told apart by Flag.flag.
 */
package com.ds.covestro.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.MTabActivity;
import com.ds.sm.activity.LoginActivity;
import com.ds.sm.activity.wellbeing.WellBeingLoginActivity;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.entity.Mine;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.DataService;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.net.MessageType;
import com.ds.sm.register.RegisterActivity;
import com.ds.sm.util.Flag;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 微信客户端回调activity
 * 
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, CardDialog.SelectItemListener {

	/**
	 * Created on the main thread, so messages posted from the login worker thread and from Volley
	 * callbacks run on the UI thread. WXLOGIN_SUCCESS leads to the profile fetch. GET_SUCCESS is
	 * sent only after that profile is stored, and leads to push registration and navigation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WXLOGIN_SUCCESS:
				getPersonageInfo();
				break;
			case GET_SUCCESS:
				String lange = (String) SPUtils.get(WXEntryActivity.this, "language", "zh");
				// Sends the stored language ('zh' if none) to the server. The reply may rewrite it
				// after navigation has already started.
				setLanguage(lange);
				// The push account is the stored user id with a prefix, e.g. userId 1234 gives
				// ihuoli_1234, or ihuoli_0 if no id is stored.
				String account = "ihuoli_" + SPUtils.get(WXEntryActivity.this, "userId", "0");
				XGPushManager.registerPush(getApplicationContext(), account,
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								Intent intent ;
								// putUserInfo writes cwid from the profile. A non-empty cwid leads
								// to the main tabs, otherwise to WellBeingLoginActivity.
								String cwid = (String) SPUtils.get(WXEntryActivity.this, "cwid", "");
								if(!cwid.equals("")){
									intent = new Intent(WXEntryActivity.this,
											MTabActivity.class);
								}else{
									intent = new Intent(WXEntryActivity.this,
											WellBeingLoginActivity.class);
								}
								
								startActivity(intent);
								dismissCustomProgressDialog();
								WXEntryActivity.this.finish();
								// Finishing LoginActivity through its static reference keeps the
								// login screen out of the back stack once the user is signed in.
								LoginActivity.activity.finish();
							}
							@Override
							public void onFail(Object data, int errCode, String msg) {
								// 推送注册失败不妨碍登录：同样关掉等待框并进入下一页
								onSuccess(data, errCode);
							}
							
						});
				break;
			// Opens registration and closes the progress dialog, this activity and the login
			// screen, the same way the success path does.
			case OPEN_REGISTER:
				Intent intent = new Intent(WXEntryActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				dismissCustomProgressDialog();
				WXEntryActivity.this.finish();
				LoginActivity.activity.finish();
				break;
			}
		};
	};
	/** 登陆成功*/
	public static final int WXLOGIN_SUCCESS = 0;
	/** 用户信息获取成功*/
	public static final int GET_SUCCESS = 6;
	/** 进入注册*/
	public static final int OPEN_REGISTER = 7;
	private IWXAPI api;
	public CardDialog cardDialog;

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		// The same app id goes to createWXAPI and registerApp. handleIntent then hands the
		// launching intent to this activity's onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		isclickbind = SPUtils.get(WXEntryActivity.this, "click_bind", "")
				.toString();

	}
	private String bind_result_id;
	private String isclickbind;

	@Override
	protected void onResume() {
		super.onResume();
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	/**
	 * CardDialog callback: index 2 closes this activity, and every other index does nothing.
	 */
	public void OnSelectListener(int index) {
		switch (index) {
		case 1:
			break;
		case 2:
			finish();
			break;
		default:
			break;
		}

	}
	@Override
	public void onResp(BaseResp resp) {
		// Only a response of type 1 is cast to SendAuth.Resp. Its code starts the token chain on a
		// background thread before the errCode switch below runs.
		if (resp.getType() == 1) {
			String code = ((SendAuth.Resp) resp).code;
			getAccessToken(code);
		}

		// Denied or cancelled auth just closes the activity. Error codes not listed here get no
		// handling.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// Flag.flag 1 marks a share: on success it shows a toast, records 'shareok' under
			// 'shareed' and closes. Any other value is treated as a login, so a loading dialog
			// stays up until the handler navigates, and the flag is reset to 0.
			if (Flag.flag == 1) {
				showCustomToast(getString(R.string.Successful_operation));
				SPUtils.put(this, "shareed", "shareok");
				finish();
			} else {
				showCustomProgressDialog(getString(R.string.xlistview_header_hint_loading));
				Flag.flag = 0;
			}
			break;
		}
	}
	/**
	 * Trades the authorization code for tokens but passes only refresh_token on. getOpenId then
	 * asks for a fresh access token and the openid.
	 */
	public void getAccessToken(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(
							"https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
									+ code + "&grant_type=authorization_code",
							new HashMap<String, String>() {
								private static final long serialVersionUID = 1L;
							});
					message.setType(MessageType.HTTP);
					String response = DataService.getInstance().searchData(message);
					try {
						JSONObject json = new JSONObject(response);
						// getString throws JSONException on a missing key, so an error reply goes
						// to the catch and the chain stops there.
						String refresh_token = json.getString("refresh_token");
						if (refresh_token != null && !refresh_token.equals("")) {
							getOpenId(refresh_token);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void getOpenId(final String refreshToken) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(
							"https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID&grant_type=refresh_token&refresh_token="
									+ refreshToken,
							new HashMap<String, String>() {
								private static final long serialVersionUID = 1L;
							});
					message.setType(MessageType.HTTP);
					String response = DataService.getInstance().searchData(message);
					try {
						JSONObject json = new JSONObject(response);
						String open_id = json.getString("openid");
						String access_token = json.getString("access_token");
						if (open_id != null && !open_id.equals("")
								&& access_token != null
								&& !access_token.equals("")) {
							// The user info call is made only when both the openid and the access
							// token are non-empty.
							getWeiXinInfo(open_id, access_token);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void getWeiXinInfo(final String open_id, final String access_token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(
							"https://api.weixin.qq.com/sns/userinfo?openid="
									+ open_id + "&access_token=" + access_token,
							new HashMap<String, String>() {
								private static final long serialVersionUID = 1L;
							});
					message.setType(MessageType.HTTP);
					String response = DataService.getInstance().searchData(message);
					try {
						JSONObject json = new JSONObject(response);
						// Every field read here is required. A reply lacking any of these keys, or
						// the region keys below, throws before weiXinLogin is reached.
						String nickname = json.getString("nickname");
						String openid = json.getString("openid");
						String headimgurl = json.getString("headimgurl");
						String unionid = json.getString("unionid");
						// 缺少地区字段时不登录
						json.getString("province");
						json.getString("city");
						json.getString("country");
						// weiXinLogin only starts its own thread, so the avatar and nickname are
						// saved at once, before the server replies. putUserInfo may later
						// overwrite them with the server's values.
						if (unionid != null && !unionid.equals("")) {
							weiXinLogin(nickname, openid, headimgurl, unionid);
							SPUtils.put(WXEntryActivity.this, "picture", headimgurl);
							SPUtils.put(WXEntryActivity.this, "nickname", nickname);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	String weixinTempUserID = "";
	String weixinTempAvatar = "";
	String weixinTempNick = "";
	/**
	 * Logs in to the app server with the WeChat identity. interfacekey is the MD5 of
	 * 'user1/weixinLogin', the openid, 'temptime', the current Unix seconds and a fixed salt. For
	 * example, openid abc at second 1000 hashes 'user1/weixinLoginabctemptime1000' followed by the
	 * salt, and temptime carries the seconds again as its own field.
	 */
	public void weiXinLogin(final String nickname, final String openid,
			final String headimgurl, final String unionid) {
		final String url = AppApi.serverAddress + "index.php/i/";
		final String md5Str = "user1/weixinLogin"
				+ openid + "temptime"
				+ System.currentTimeMillis() / 1000 + "YOUR_INTERFACE_SALT"
				;
		new Thread(new Runnable() {
			@Override
			public void run() {
				com.ds.sm.net.Message message = new com.ds.sm.net.Message(
						url + "user1/weixinLogin/",
						new HashMap<String, String>() {
							private static final long serialVersionUID = 1L;
							{
								put("interfacekey", Utils.getMD5Str(md5Str));
								put("nickname", nickname);
								put("unionid", unionid);
								put("headimgurl", headimgurl);
								put("openid", openid);
								// Sends the user id stored before this login, or '0' if none.
								put("client_user_id",
										(String) SPUtils.get(
												WXEntryActivity.this, "userId",
												"0"));
								put("c", "1");
								put("temptime", System.currentTimeMillis() / 1000 + "");
								put("push_device",  (String) SPUtils.get(
										WXEntryActivity.this, "", ""));
								put("refer", "1");
							}

						});
				message.setType(MessageType.HTTP);
				try {
					success_result = (String) DataService.getInstance()
							.sendMessage(message, true);
					// A null or empty reply ends the flow silently. Otherwise user_id replaces the
					// stored userId before the handler is told, so getPersonageInfo signs its
					// request with the new id.
					if (success_result != null && !success_result.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(
									success_result);
							isFirst = jsonObject.optString("is_first");
							loginId = jsonObject.optString("user_id");
							SPUtils.put(WXEntryActivity.this, "userId", loginId);
							SPUtils.put(WXEntryActivity.this, "wechatLogin", "wechatLogin");
							mHandler.sendEmptyMessage(WXLOGIN_SUCCESS);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	private String success_result;
	String isFirst = "";
	String loginId = "";
	/**
	 * Requests the profile list for the stored userId, signing it with Utils.md5Str of the URL and
	 * id. An empty list resets userId to '0' and sends no GET_SUCCESS, so the handler does not
	 * advance. Otherwise the first entry is saved and GET_SUCCESS follows.
	 */
	private void getPersonageInfo() {
		RequestQueue queue = Volley.newRequestQueue(this);
		final String url = AppApi.newMines;
		String md5Str = Utils.md5Str(url, SPUtils.get(this, "userId", "0"));
		final Map<String, String> params = new HashMap<String, String>();
		params.put("interfacekey", Utils.getMD5Str(md5Str));
		params.put("temptime", System.currentTimeMillis() / 1000 + "");
		params.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));
		JsonRequestWithAuth<List<Mine>> request = new JsonRequestWithAuth<List<Mine>>(
				url,
				new TypeToken<List<Mine>>() {}.getType(),
				new Response.Listener<List<Mine>>() {
					@Override
					public void onResponse(List<Mine> response) {
						if (response.size() == 0) {
							SPUtils.put(mApplication, "userId", "0");
						} else {
							// The body test values are copied into fields first because
							// putUserInfo reads them from there.
							body_test_id = response.get(0).body_test_id;
							body_test_total = response.get(0).body_test_total;
							putUserInfo(response.get(0));
							mHandler.sendEmptyMessage(GET_SUCCESS);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		queue.add(request);
	}
	private String body_test_total;
	private String body_test_id;
	private void putUserInfo(Mine mine) {
		SPUtils.put(this, "cwid", mine.cwid);
		SPUtils.put(this, "company_id", mine.company_id);
		SPUtils.put(this, "phone", mine.phone);
		SPUtils.put(this, "company_name", mine.company_name);
		SPUtils.put(this, "huolivalue", mine.vigor_value);
		SPUtils.put(this, "sex", mine.gender);
		SPUtils.put(this, "birthday", mine.birthday);
		SPUtils.put(this, "age", mine.age + "");
		SPUtils.put(this, "weight", mine.weight);
		SPUtils.put(this, "height", mine.height);
		SPUtils.put(this, "nickname", mine.nickname);
		SPUtils.put(this, "realname", mine.realname);
		SPUtils.put(this, "office", mine.office);
		SPUtils.put(this, "office_address", mine.office_address);
		SPUtils.put(this, "zipcode", mine.zipcode);
		// The total is stored without its fraction, e.g. '85.50' becomes '85'. Both keys are
		// skipped when the id is null or '0'.
		if (body_test_id != null && !body_test_id.equals("0")) {
			SPUtils.put(this, "total", body_test_total.substring(0, body_test_total.indexOf(".")));
			SPUtils.put(this, "totalid", body_test_id);
		}
		// A picture value containing 'http' is kept as is. A bare file name is joined to the
		// avatar base URL and loginId, e.g. 'a.jpg' for user 12 gives getUserHeadViewURL +
		// '12/a.jpg'.
		if (mine.picture.contains("http")) {
			SPUtils.put(this, "picture", mine.picture);
		} else {
			SPUtils.put(this, "picture", AppApi.getUserHeadViewURL + loginId + "/" + mine.picture);
		}
		// The team lookup runs asynchronously and may finish after GET_SUCCESS has been handled.
		getUserTeam();
	}
	private void getUserTeam() {
		RequestQueue queue = Volley.newRequestQueue(this);
		final String url = AppApi.userTeam;
		StringRequest stringRequest = new StringRequest(
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty array leaves the stored team untouched.
						if (response.equals("[]")) {
							return;
						}
						try {
							JSONArray array = new JSONArray(response);
							String team_id = "";
							// The loop overwrites team_id on each pass, so only the last team's id
							// is saved, under the key AppApi.rankingList.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = (JSONObject) array.opt(i);
								team_id = obj.getString("team_id");
							}
							SPUtils.put(WXEntryActivity.this, AppApi.rankingList, team_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// Signed the same way as the other server calls, with event_id always sent as '0'.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				String md5Str = Utils.md5Str(url, SPUtils.get(WXEntryActivity.this, "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime", System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id", (String) SPUtils.get(WXEntryActivity.this, "userId", "0"));
				map.put("event_id", "0");
				return map;
			}
		};
		queue.add(stringRequest);
	}
	/**
	 * Sends the language to switchLanguage. Only a reply of exactly 'zh' or 'en' is saved back,
	 * and any other reply keeps the old value.
	 */
	protected void setLanguage(final String language) {
		RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
		final String url = AppApi.switchLanguage;
		StringRequest stringRequest = new StringRequest(
				url,new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						Log.i("sss", response + "!!");
						if(response.equals("zh")){
							SPUtils.put(WXEntryActivity.this, "language", "zh");
						}else if(response.equals("en")){
							SPUtils.put(WXEntryActivity.this, "language", "en");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String md5Str = Utils.md5Str(url, SPUtils.get(WXEntryActivity.this, "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime", System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id", (String) SPUtils.get(WXEntryActivity.this, "userId", "0"));
				map.put("language", language);
				return map;
			}
		};
		queue.add(stringRequest);
	}
}
