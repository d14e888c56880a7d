/*
 * When a push notification is shown, the receiver stores the context, takes the application's
 * shared Volley queue and queues three requests: one notice request and two announcement requests
 * that differ only in "type". Each successful reply posts code 1, 2 or 3 to the handler, which
 * broadcasts the matching action. A failed request is dropped and sends no broadcast. The
 * remaining callbacks either do nothing or only log.
 */
package com.ds.sm.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.AppApi;
import com.ds.sm.AppContext;
import com.ds.sm.http.StringRequest;
import com.android.volley.VolleyError;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息接收器：接收信鸽推送的回调结果，通知显示后请求服务器，并通过广播反馈到前台页面。
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	/**
	 * Assigned only in onNotifactionShowedResult, and the handler reads it to broadcast, so that
	 * callback must have run on this instance before any response arrives.
	 */
	Context context;
	// 应用共用的请求队列，不随每条通知新建
	RequestQueue mQueue;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent noticeIntent = new Intent();
				noticeIntent.setAction("getNoticePush");
				context.sendBroadcast(noticeIntent);
				break;
			case 2:
				Intent companyNoticeIntent = new Intent();
				companyNoticeIntent.setAction("gettongGaoPush");
				context.sendBroadcast(companyNoticeIntent);
				break;
			case 3:
				Intent clubNoticeIntent = new Intent();
				clubNoticeIntent.setAction("gettongGaoPushClub");
				context.sendBroadcast(clubNoticeIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		// Ignores callbacks that carry no context or no result.
		if (context == null || message == null) {
			return;
		}
		message.getActionType();
	}

	/**
	 * 通知消息显示之后，会触发该回调函数。
	 * */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
		// Both fields have to be set before the three calls, because each request method adds to
		// mQueue and its response broadcasts through context.
		this.context = context;
		// The cast requires the application object to be an AppContext; otherwise it throws
		// ClassCastException.
		mQueue = ((AppContext) context.getApplicationContext()).getRequestQueue();
		// The requests complete independently, so their broadcasts can arrive in any order.
		getNoticePush(context);
		gettongGaoPush(context);
		gettongGaoPushClub(context);
	}

	private void gettongGaoPush(final Context context) {
		// 构造StringRequest。
		StringRequest stringRequest = new StringRequest(
				AppApi.tongGaoPush,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handler.sendEmptyMessage(2);
					}
				},
				new com.android.volley.Response.ErrorListener() {
					// Errors are swallowed and no message is posted, so screens are not told to
					// refresh.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The key is derived from the endpoint and the stored user id, then passed through
				// getMD5Str before it is sent; "0" is the fallback passed for the user id.
				String interfacekey = Utils.md5Str(AppApi.tongGaoPush,
						SPUtils.get(context, "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(interfacekey));
				// Unix time in whole seconds; for example, 12345678 ms becomes "12345" because
				// integer division drops the milliseconds.
				map.put("temptime",
						System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id",
						(String) SPUtils.get(context, "userId", "0"));
				map.put("company_id",
						(String) SPUtils.get(context, "company_id", "0"));
				// Type "0" is the only difference from the club request, which sends type "1" to
				// the same endpoint.
				map.put("type", "0");
				return map;
			}
		};
		// 将StringRequest对象添加到RequestQueue里面。
		mQueue.add(stringRequest);
	}

	private void gettongGaoPushClub(final Context context) {
		// 构造StringRequest。
		StringRequest stringRequest = new StringRequest(
				AppApi.tongGaoPush,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handler.sendEmptyMessage(3);
					}
				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String interfacekey = Utils.md5Str(AppApi.tongGaoPush,
						SPUtils.get(context, "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(interfacekey));
				map.put("temptime",
						System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id",
						(String) SPUtils.get(context, "userId", "0"));
				map.put("company_id",
						(String) SPUtils.get(context, "company_id", "0"));
				// Type "1" here picks the club variant, and its success posts code 3.
				map.put("type", "1");
				return map;
			}
		};
		// 将StringRequest对象添加到RequestQueue里面。
		mQueue.add(stringRequest);
	}

	/**
	 * Unlike the announcement requests, this one sends neither company_id nor type, and its
	 * success posts code 1.
	 */
	private void getNoticePush(final Context context) {
		// 构造StringRequest。
		StringRequest stringRequest = new StringRequest(
				AppApi.noticePush,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handler.sendEmptyMessage(1);
					}
				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String interfacekey = Utils.md5Str(AppApi.noticePush,
						SPUtils.get(context, "userId", "0"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(interfacekey));
				map.put("temptime",
						System.currentTimeMillis() / 1000 + "");
				map.put("client_user_id",
						(String) SPUtils.get(context, "userId", "0"));
				return map;
			}
		};
		// 将StringRequest对象添加到RequestQueue里面。
		mQueue.add(stringRequest);
	}

	/**
	 * 注册结果
	 * */
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

	}

	/**
	 * 消息推送，接收服务器推送的消息。 message 服务器推送的消息
	 * */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取消息内容
		String text = "收到消息:" + message.toString();
		// Logs the message's full toString output, not only its content field.
		Log.i("sss", text);
	}

	/**
	 * 反注册结果
	 * */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {

	}

}
