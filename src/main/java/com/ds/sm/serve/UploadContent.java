/*
 * Posts a text share to shareContent, then uploads each bitmap queued in the shared Bimp.bmp list
 * against the returned share id, and reports the outcome by broadcast. onStartCommand reads the
 * content and camera_mark extras and starts finishCotent's worker thread. That thread calls
 * submitBitmapsCircle itself when images are queued. handler receives code 1 or 2, recycles and
 * clears all Bimp state, and chooses the broadcast action from camera_mark.
 */
package com.ds.sm.serve;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ds.sm.AppApi;
import com.ds.sm.entity.Bimp;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.net.NetUtil;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class UploadContent extends Service {
	
	public static final String TAG ="MyService";
	private Notification notification;
	/**
	 * "Socialcamera" and "Topiccamera" each map to their own success and failure actions; any
	 * other value only logs and broadcasts nothing.
	 */
	String camera_mark;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				for (Bitmap bitmap : Bimp.bmp) {
					if (bitmap==null) {
						continue;
					}
					bitmap.recycle();
				}
				Bimp.bmp.clear();
				Bimp.drr.clear();
				Bimp.max=0;
				System.gc();
				Log.i(TAG, "上传成功！");
				if (camera_mark.equals("Socialcamera")) {
					Intent intent_uploadSucceed= new Intent();
					intent_uploadSucceed.setAction(AppApi.actionSucceed);
					sendBroadcast(intent_uploadSucceed);
				}else if (camera_mark.equals("Topiccamera")) {
					Intent intent_uploadSucceed= new Intent();
					intent_uploadSucceed.setAction(AppApi.actionTopicSucceed);
					sendBroadcast(intent_uploadSucceed);
				}
				Log.i(TAG, "上传成功！");
				break;
			case 2:
				for (Bitmap bitmap : Bimp.bmp) {
					if (bitmap==null) {
						continue;
					}
					bitmap.recycle();
				}
				Bimp.bmp.clear();
				Bimp.drr.clear();
				Bimp.max=0;
				System.gc();
				Log.i(TAG, "上传失败！");
				if (camera_mark.equals("Socialcamera")) {
					Intent intent_uploadFailure= new Intent();
					intent_uploadFailure.setAction(AppApi.actionFailure);	
					sendBroadcast(intent_uploadFailure);
				}else if (camera_mark.equals("Topiccamera")) {
					Intent intent_uploadFailure= new Intent();
					intent_uploadFailure.setAction(AppApi.actionTopicFailure);	
					sendBroadcast(intent_uploadFailure);
				}
				break;
			default:
				break;
			}
		};
	};
	private String tag_name = "no_perdis";


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing content extra becomes "" so text.trim() in the worker never sees null; an
		// empty post is still sent to the server.
		if (intent.getStringExtra("content")==null) {
			intent.putExtra("content","");
		}
		Log.i(TAG, "onStartCommand() executedresult"+intent.getStringExtra("content"));
		camera_mark = intent.getStringExtra("camera_mark");
		tag_name    = intent.getStringExtra("tag_name");
		finishCotent(intent.getStringExtra("content"));
		return START_NOT_STICKY;
	}

	/**
	 *上传
	 */
	private void finishCotent(final String text){
		new Thread(new Runnable() {
			final String md5Str = Utils.md5Str(AppApi.shareContent	,
					SPUtils.get(UploadContent.this,"userId","0"));
			@Override
			public void run() {
				com.ds.sm.net.Message message = new com.ds.sm.net.Message(AppApi.shareContent, new HashMap<String,String>(){
					private static final long serialVersionUID = 1L;
					{
						put("interfacekey", Utils.getMD5Str(md5Str));
						put("temptime", System.currentTimeMillis()/1000+"");
						put("client_user_id",(String) SPUtils.get(UploadContent.this,"userId","0"));
						// Only the key, time, user and trimmed encoded text are sent; unlike a
						// sport share, no stats or team fields are included.
						put("content", Utils.encodeContent(text.trim()));
					}
				});
				message.setType(MessageType.HTTP);
				try {
					// The reply string is used as share_id for every image upload.
					String result = (String) DataService.getInstance().sendMessage(message, true);
					// With no queued images, success is sent right after the text post.
					if (Bimp.bmp.size()==0) {
						handler.sendEmptyMessage(1);
					}else {
					submitBitmapsCircle(result);
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy() executed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on finishCotent's worker thread. Each non-null bitmap at index j is saved as
	 * "head"+j+".jpg" and posted with p = j+1, so index 2 goes as "head2.jpg" with p "3". The
	 * first reply other than "1", or any exception, sends failure and stops; success follows only
	 * after all posts return "1".
	 */
	protected void submitBitmapsCircle(final String share_id) {
		try {
			
			for (int j = 0; j < Bimp.bmp.size(); j++) {
				final String md5Str = Utils.md5Str(AppApi.uploadShareImage	,
						SPUtils.get(UploadContent.this,"userId","0"));
				
				if (Bimp.bmp.get(j)!=null) {
					final int position = j;
					HashMap<String, String> map = new HashMap<String, String>(){
						private static final long serialVersionUID = 1L;
						
						
						{
							put("interfacekey", Utils.getMD5Str(md5Str));
							put("client_user_id",(String) SPUtils.get(UploadContent.this,"userId","0"));
							// temptime is taken again for each image, so each upload gets the
							// current second.
							put("temptime", System.currentTimeMillis()/1000+"");
							put("share_id",share_id);
							put("p",(position+1)+"");
						}
					};
					JsonObject json = new JsonObject();
					Set<Entry<String, String>> set = map.entrySet();
					for (Entry<String, String> entry : set) {
						json.addProperty(entry.getKey(),entry.getValue());
					}
					
					Map<String, String> paramsString = new HashMap<String, String>();
					// The signed fields travel as one JSON string in the single form field "data".
					paramsString.put("data", json.toString());
					String back = NetUtil.doPost(AppApi.uploadShareImage, paramsString, NetUtil.saveMyBitmap("head"+j+".jpg",Bimp.bmp.get(j)));	 
					Log.d("", "info:xxxxxxxx"+back+"tupostion+"+(position+1));
					if (!back.equals("1")) {
						handler.sendEmptyMessage(2);
						return;
					}
				}
			}
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			return;
		}
	}
}
