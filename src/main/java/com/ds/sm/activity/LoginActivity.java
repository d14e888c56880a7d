/*
 * Decides at launch whether the user must log in, and drives the WeChat login. The stored version
 * code and "cwid" are compared first; an upgrade or a missing "cwid" resets the saved userId to
 * "0". A numeric, non-zero userId shows the splash layout, and the `handler` field opens
 * MTabActivity after 1.5 s. Otherwise the login layout is shown with a language toggle. Tapping
 * the WeChat button checks for WeChat and a network, then registers the push client. Either push
 * callback sends `pendingMessage` to HandlerExtension, which saves the push token, sends the
 * WeChat auth request and closes the progress dialog.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ds.covestro.R;
import com.ds.sm.BaseActivity;
import com.ds.sm.MTabActivity;
import com.ds.sm.activity.wellbeing.WellBeingLoginActivity;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/**微信登录*/
	private Button mWeiXinLogin;
    private IWXAPI api; 
    public static LoginActivity activity;
    String text;
	Button lage_bt;
	Message pendingMessage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The default of 1 applies on first run, so any installed versionCode above 1 is treated
		// as a first run or an upgrade.
		int versionToken = (Integer) SPUtils.get(this, "current_version",1);
		// Example: stored 3 and installed 4 resets userId to "0", which forces a new login after
		// every upgrade.
		if(versionToken < getversionCode()){//说明是第一次运行，或者升级了
			SPUtils.put(this, "userId", "0");
			SPUtils.put(this, "current_version", getversionCode());
		}else{
			// When the stored code is equal or higher, it is overwritten with the installed one,
			// so the next upgrade is measured from this version.
			SPUtils.put(this,"current_version" , getversionCode());
		}
		// An empty "cwid" also clears userId, so the auto-login check below fails.
		if(SPUtils.get(this, "cwid", "").equals("")){
			SPUtils.put(this, "userId", "0");
		}
		String user_id = (String) SPUtils.get(this, "userId", "0");
		// Auto-login needs a userId that is non-null, not "0", not empty and numeric according to
		// Utils.isInteger.
		if(user_id != null && !user_id.equals("0") && !user_id.equals("") && Utils.isInteger(user_id)){
			setContentView(R.layout.activity_login2);
			String lange=(String) SPUtils.get(this, "language", "zh");
			Utils.updateActivity(this, lange);
			// Message 4 is handled by the `handler` field, not by HandlerExtension; it opens
			// MTabActivity and finishes this screen.
			handler.sendEmptyMessageDelayed(4, 1500);
			
		}else{		//如果没有登陆，手动登陆
		
			setContentView(R.layout.activity_login);
			initViews();
			Locale lange =Locale.getDefault();
			
			// Only the exact locales zh_CN and zh_TW count as Chinese; any other locale, even
			// another Chinese one, selects English. The button shows the language it would switch
			// to, so "EN" means Chinese is active.
			if(lange.toString().equals("zh_CN")||lange.toString().equals("zh_TW")){
				text = "EN";
				lage_bt.setText(text);
				SPUtils.put(this, "language", "zh");
				Utils.updateActivity(this, "zh");
			
			}else{
					text = "中";
					lage_bt.setText(text);
				SPUtils.put(this, "language", "en");
				Utils.updateActivity(this, "en");}
			
			initEvents();
		
		}
		// The static field keeps the most recently created instance of this activity.
		activity = this;
		// The WeChat API is created and registered in both branches, but only the login branch
		// wires the button that uses it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true); 
		api.registerApp("YOUR_WECHAT_APP_ID"); 
		
		XGPushConfig.enableDebug(mApplication, false);//关闭debug模式。
		// This local Handler hides the `handler` field, so `pendingMessage` targets
		// HandlerExtension and arrives with `what` 0.
		Handler handler = new HandlerExtension(this);
		pendingMessage = handler.obtainMessage();
	}
	
	/**
	 * 获得当前程序的版本code
	 * @return
	 */
	private int getversionCode() {
        // Reads the installed versionCode; flag 0 asks for no extra package details.
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return packInfo.versionCode;
    }
	
	@Override
	protected void initViews(){
		// initViews runs only in the login branch, so `lage_bt` and `mWeiXinLogin` stay null on
		// the splash path.
		lage_bt = (Button) findViewById(R.id.lage_bt);
		//微信登陆按钮
		mWeiXinLogin = (Button) findViewById(R.id.wechat_login);
		//设置微信登陆按钮监听事件
		mWeiXinLogin.setOnClickListener(this);
		
	}
	
	/***
	 * 设置事件监听
	 */
	@Override
	protected void initEvents(){
		
		
		// The toggle depends on `text` having been set in onCreate, so initEvents must run after
		// the locale check.
		lage_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// "EN" means Chinese is active. The click switches to English, sets the button to
				// "中", relabels the WeChat button and saves "en".
				if(text.equals("EN")){
					text = "中";
					lage_bt.setText(text);
					mWeiXinLogin.setText("WeChat Log In");
					SPUtils.put(LoginActivity.this, "language", "en");
					Utils.updateActivity(LoginActivity.this, "en");
				}else{
					text = "EN";
					lage_bt.setText(text);
					mWeiXinLogin.setText("微信登录");
					SPUtils.put(LoginActivity.this, "language", "zh");
					Utils.updateActivity(LoginActivity.this, "zh");
				}
				
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
			// The checks run in order: WeChat installed, then network, then push registration.
			// Each failure shows a toast and leaves the button clickable.
			case R.id.wechat_login:
				
				/*step1 : 判断手机是否安装微信*/
				if( !api.isWXAppInstalled() ){
					Toast.makeText(this, getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
					return;
				}else{
					/*step2 : 判断网络是否可用*/
					if( Utils.isNetConnected(this) ){
							/*step3 : 注册信鸽*/
						mWeiXinLogin.setClickable(false);
						// The dialog is dismissed only in HandlerExtension, after push
						// registration reports back.
						showCustomProgressDialog(getString(R.string.please_wait));
						// Both callbacks send the same message, so the WeChat login goes ahead
						// even when push registration fails.
						XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

							@Override
							public void onSuccess(Object data, int flag) {
								// `sendToTarget` hands the message obtained in onCreate to
								// HandlerExtension.
								pendingMessage.sendToTarget();
							}
							
							@Override
							public void onFail(Object data, int errCode, String msg) {
								pendingMessage.sendToTarget();	
							}

						});
					
					}else{
						Toast.makeText(this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class HandlerExtension extends Handler{
		
		/**
		 * A weak reference, so a queued message does not keep a destroyed activity alive.
		 */
		WeakReference<LoginActivity> mActivity;
		
		HandlerExtension(LoginActivity activity){
			mActivity = new WeakReference<LoginActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity theActivity = mActivity.get();
			// If the activity has been collected, a new unattached instance is used only as the
			// Context for getToken.
			if(theActivity == null){
				theActivity = new LoginActivity();
			}
			// Saves the push token, starts the WeChat auth request through the outer `api`, then
			// closes the progress dialog.
			if(msg != null){
				 //获取信鸽推送token
				SPUtils.put(LoginActivity.this,"",XGPushConfig.getToken(theActivity));
				wechatLogin();
				dismissCustomProgressDialog();
			}
		}
	}
	/**
	 * Handles message 2 by opening WellBeingLoginActivity and message 4 by opening MTabActivity.
	 * Both finish this activity, so Back does not return to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Intent intent2 = new Intent(LoginActivity.this,
						WellBeingLoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			case 4:
				Intent intent3 = new Intent(LoginActivity.this,
						MTabActivity.class);
				startActivity(intent3);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				finish();
				break;
			}
		};
	};
	
	
	//微信登录
	public void wechatLogin(){
		// Scope "snsapi_userinfo" asks WeChat for permission to read the user's profile. WeChat
		// returns `state` unchanged in its auth response.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "123";
		api.sendReq(req);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng needs onResume reported for each activity to track sessions.
		MobclickAgent.onResume(this);
	}
}
