/*
 * Posts a notice to the editNotice endpoint, then uploads the bitmaps queued in the shared
 * Bimp.bmp list against the id the server returns, and reports the outcome by broadcast.
 * onStartCommand copies the intent extras into fields. finishCotent sends the text on a worker
 * thread and, on that same thread, calls submitBitmapsCircle when images are queued. Both paths
 * end in handler with code 1 for success or 2 for failure, and either code recycles and clears all
 * Bimp state, so one run consumes the queued images.
 */
package com.ds.sm.serve;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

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

public class AnnunciateContent extends Service {

	String content="";
	String Club_id="";
	String type="";
	String notice_id="0";


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		content = intent.getStringExtra("content");
		Club_id = intent.getStringExtra("Club_id");
		type = intent.getStringExtra("type");
		// A missing extra is reset to "0" here because otherwise the field would keep the value
		// from an earlier start of the service.
		if (intent.getStringExtra("notice_id")!=null) {
			notice_id = intent.getStringExtra("notice_id");
		}else {
			notice_id = "0";
		}
		finishCotent();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 *上传
	 */
	private void finishCotent(){
		new Thread(new Runnable() {
			// Computed when the Runnable is created, on the calling thread, from the endpoint and
			// the stored userId (default "0").
			final String md5Str = Utils.md5Str(AppApi.editNotice	,
					SPUtils.get(AnnunciateContent.this,"userId","0"));
			@Override
			public void run() {
				com.ds.sm.net.Message message = new com.ds.sm.net.Message(AppApi.editNotice, new HashMap<String,String>(){
					private static final long serialVersionUID = 1L;
					{
						put("interfacekey", Utils.getMD5Str(md5Str));
						// Seconds, not milliseconds: 12345678 ms becomes "12345".
						put("temptime", System.currentTimeMillis()/1000+"");
						put("client_user_id",(String) SPUtils.get(AnnunciateContent.this,"userId","0"));
						put("content", Utils.encodeContent(content));
						put("company_id",(String) SPUtils.get(AnnunciateContent.this,"company_id","0"));
						put("club_id", Club_id);
						put("type", type);
						put("notice_id", notice_id);
					}

				});
				message.setType(MessageType.HTTP);
				try {
					// The server's reply string is used as the notice id for every image upload.
					String result = (String) DataService.getInstance().sendMessage(message, true);
					// With no queued images, the notice alone counts as success.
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
	/**
	 * Built on the service's main thread, so handleMessage runs there even though messages come
	 * from worker threads. Codes 1 and 2 do the same cleanup and differ only in the broadcast
	 * action.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {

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
				Intent intent_uploadSucceed= new Intent();
				intent_uploadSucceed.setAction(AppApi.AnnunciateSucceed);
				sendBroadcast(intent_uploadSucceed);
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
				Intent intent_uploadFailure= new Intent();
				intent_uploadFailure.setAction(AppApi.AnnunciateFailure);	
				sendBroadcast(intent_uploadFailure);
				
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Runs on the caller's worker thread. Each non-null bitmap at index j is saved as
	 * "head"+j+".jpg" and posted with the 1-based position p, so index 0 goes as p "1". Null
	 * entries are skipped, but j still advances, so p keeps the list index. The first reply other
	 * than "1" sends failure and stops the loop; success is sent only after every post returns
	 * "1".
	 */
	protected void submitBitmapsCircle(final String notice_id) {
		
		try {
			for (int j = 0; j < Bimp.bmp.size(); j++) {
				final String md5Str = Utils.md5Str(AppApi.uploadNoticeImage	,
						SPUtils.get(AnnunciateContent.this,"userId","0"));
				if (Bimp.bmp.get(j)!=null) {
					final int position = j;
					HashMap<String, String> map = new HashMap<String, String>(){
						private static final long serialVersionUID = 1L;


						{
							put("interfacekey", Utils.getMD5Str(md5Str));
							put("client_user_id",(String) SPUtils.get(AnnunciateContent.this,"userId","0"));
							put("temptime", System.currentTimeMillis()/1000+"");
							put("notice_id",notice_id);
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
					String back = NetUtil.doPost(AppApi.uploadNoticeImage, paramsString, NetUtil.saveMyBitmap("head"+j+".jpg",Bimp.bmp.get(j)));	 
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
