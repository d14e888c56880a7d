/*
 * Two-step check of an employee identity. The user enters a cwid and the part of the email before
 * the @ and requests a code from AppApi.sendAccessKey. While that happens, a 120-second countdown
 * disables the request button. A worker thread ticks once a second and the main-thread handler
 * updates the label. Entering the code and tapping next posts it to AppApi.validAccessKey, and a
 * reply of "1" opens WellBeingSetPersonalInformationActivity. Touching outside the focused text
 * field hides the soft keyboard.
 */
package com.ds.sm.activity.wellbeing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class WellBeingLoginActivity extends BaseActivity {
	
	private EditText     		cwid_et;//cwid
	private EditText     		email_et;//邮箱地址
	private EditText 	 		verification_code_et;//验证码
	private RelativeLayout  	rl_next;//下一步
	private Button        		codeButton;//获取验证码
	
	/**
	 * Shared by CountDown, its worker thread and the handler; it counts down toward 0 and is reset
	 * to 120 when the countdown ends.
	 */
	int count = 120;//验证码倒计时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellbeinglogin);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		cwid_et = (EditText) findViewById(R.id.cwid_et);
		email_et = (EditText) findViewById(R.id.email_et);
		verification_code_et = (EditText) findViewById(R.id.verification_code_et);
		rl_next = (RelativeLayout) findViewById(R.id.rl_next);
		codeButton = (Button) findViewById(R.id.dd);
	}

	@Override
	protected void initEvents() {
		codeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both fields must be non-blank after trimming. The countdown starts before the
				// request, so the button stays disabled whatever the server answers.
				if(cwid_et.getText().toString().trim().equals("") || email_et.getText().toString().trim().equals("")){
					Toast.makeText(WellBeingLoginActivity.this, getString(R.string.check_cwid), 5000).show();
				}else{
					CountDown();
					sendAccessKey();
				}
			}
		});
		
		rl_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Not trimmed, so a code made only of spaces passes this check and is sent as
				// typed.
				if(verification_code_et.getText().toString().equals("")){
					Toast.makeText(WellBeingLoginActivity.this, getString(R.string.Security_code), 5000).show();
				}else{
					showCustomProgressDialog(getString(R.string.please_wait));
					validAccessKey();//提交验证
				}
			}
		});
	}
	
	
	/**
	 * 提交cwid 获取验证码
	 */
	private void sendAccessKey(){
		// A new Volley queue is created for every request.
		RequestQueue 	queue   = Volley.newRequestQueue(getApplicationContext());
		final String    interface_name  = AppApi.sendAccessKey;
		StringRequest stringRequest = new StringRequest(interface_name, new Response.Listener<String>() {
			@SuppressLint("ShowToast") @Override
			public void onResponse(String result) {
				// Server reply codes: "1" sent, "0" unknown cwid, "2" already used, anything else
				// a send failure.
				if(result.equals("1")){
					Toast.makeText(WellBeingLoginActivity.this, getString(R.string.succeed_send_code), 5000).show();
				}else if(result.equals("0")){
					Toast.makeText(WellBeingLoginActivity.this, getString(R.string.no_cwid), 5000).show();
				}else if(result.equals("2")){
					Toast.makeText(WellBeingLoginActivity.this, getString(R.string.used), 5000).show();
				}else{
					Toast.makeText(WellBeingLoginActivity.this, getString(R.string.failed_send_code), 5000).show();
				}
			}
		}, new Response.ErrorListener() {
			// A network error shows nothing, and the countdown already running continues to the
			// end.
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		}){
			 @Override
			 protected Map<String,String> getParams() throws AuthFailureError {
				 // interfacekey is getMD5Str applied to what Utils.md5Str builds from the endpoint
				 // and the stored userId (default "0"); temptime is the current time in whole
				 // seconds.
				 String md5Str= Utils.md5Str(interface_name, SPUtils.get(WellBeingLoginActivity.this, "userId", "0"));
				 Map<String,String> map = new HashMap<String,String>();
				 map.put("interfacekey", Utils.getMD5Str(md5Str));
				 map.put("temptime", System.currentTimeMillis()/1000+"");
				 map.put("client_user_id", (String)SPUtils.get(WellBeingLoginActivity.this, "userId", "0"));
				 map.put("cwid",cwid_et.getText().toString().trim());//cwid
				 // Only the local part is typed, and a fixed domain suffix is appended here.
				 map.put("email", email_et.getText().toString().trim()+"@corp.example");//邮箱地址
				 return map;
		      }
		 };
		 queue.add(stringRequest);
	}
	
	
	/**
	 * 提交并验证验证码
	 */
	private void validAccessKey(){
		RequestQueue 	queue   = Volley.newRequestQueue(getApplicationContext());
		final String    interface_name  = AppApi.validAccessKey;
		StringRequest stringRequest = new StringRequest(interface_name, new Response.Listener<String>() {
			@SuppressLint("ShowToast") @Override
			public void onResponse(String result) {
				// Dismissed first, on both the success and error paths, so the wait dialog never
				// outlives the request.
				dismissCustomProgressDialog();
				if(result.equals("1")){
					// Only "1" moves on; finish removes this screen from the back stack.
					startActivity(new Intent(WellBeingLoginActivity.this, WellBeingSetPersonalInformationActivity.class));
					finish();
				}else{
					Toast.makeText(WellBeingLoginActivity.this, getString(R.string.failed_verify), 5000).show();
				}
			}
		}, new Response.ErrorListener() {
			@SuppressLint("ShowToast") @Override
			public void onErrorResponse(VolleyError arg0) {
				dismissCustomProgressDialog();
				Toast.makeText(WellBeingLoginActivity.this, getString(R.string.failed_verify), 5000).show();
			}
		}){
			 @Override
			 protected Map<String,String> getParams() throws AuthFailureError {
				 String md5Str= Utils.md5Str(interface_name, SPUtils.get(WellBeingLoginActivity.this, "userId", "0"));
				 Map<String,String> map = new HashMap<String,String>();
				 map.put("interfacekey", Utils.getMD5Str(md5Str));
				 map.put("temptime", System.currentTimeMillis()/1000+"");
				 map.put("client_user_id", (String)SPUtils.get(WellBeingLoginActivity.this, "userId", "0"));
				 // Sent as typed, without the trim used when the code was requested.
				 map.put("cwid",cwid_et.getText().toString());//cwid
				 map.put("accesskey", verification_code_et.getText().toString());//验证码
				 return map;
		      }
		 };
		 queue.add(stringRequest);
	}
	
	/**
	 * 倒计时
	 */
	private void CountDown() {
		codeButton.setEnabled(false);
		codeButton.setTextColor(0xff999999);
		// Post-decrement: the label first shows (120) and count becomes 119.
		codeButton.setText("("+count--+")");
		new Thread() { //倒计时
			@Override
			public void run() {
				// The zero check comes before each sleep. When the handler shows (1), count drops
				// to 0, the next check breaks, and message 2 restores the button.
				while (true) {
					try {
						if(count == 0){
							break;
						}
						Thread.sleep(1000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(2);
			}
		}.start();
	}
	/**
	 * Built on the main thread with the activity, so these label and enable changes run on the UI
	 * thread even though the ticks come from the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				codeButton.setText("("+count--+")");
			}
			if(msg.what==2){
				// Restoring 120 here lets the next tap start a full countdown.
				count=120;//恢复至初始时间
				codeButton.setEnabled(true);//获取验证码按钮生效
				codeButton.setTextColor(0xff36b5df);
				codeButton.setText(R.string.tap_to_get_more);
			}
		};
	};
	
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // Only checked on touch-down, so drags and lifts never hide the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
             View v = getCurrentFocus();  
             if (isShouldHideInput(v, ev)) {  
                     hideSoftInput(v.getWindowToken());  
            }  
        }  
        return super.dispatchTouchEvent(ev);  
   }
	
   /**
    * Returns true only when the focused view is an EditText and the touch lies strictly outside
    * its window bounds. A touch on the field itself, or focus on any other kind of view, keeps the
    * keyboard open.
    */
   private boolean isShouldHideInput(View v, MotionEvent event) {  
          if (v != null && (v instanceof EditText)) {  
                 int[] l = { 0, 0 };  
                 v.getLocationInWindow(l);  
                 int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  
                            + v.getWidth();  
                 if (event.getX() > left && event.getX() < right  
                               && event.getY() > top && event.getY() < bottom) {  
                      return false;  
                 } else {  
                        return true;  
                 }  
          }  
          return false;  
   }  
   
   private void hideSoftInput(IBinder token) {  
      // A detached view has no window token, so nothing is hidden then.
      if (token != null) {  
             InputMethodManager manager = (InputMethodManager) getSystemService(WellBeingLoginActivity.INPUT_METHOD_SERVICE);  
             manager.hideSoftInputFromWindow(token,  
                              InputMethodManager.HIDE_NOT_ALWAYS);  
       }  
   }
}
