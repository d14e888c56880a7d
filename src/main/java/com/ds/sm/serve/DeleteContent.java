/*
 * Handles three kinds of start request. Content "Social" or "Topic" only broadcasts the matching
 * delete action. Any other content is posted to shareContent together with a sport id, duration,
 * kilometre and pace. For a post, getUserTeam first asks userTeam for the user's team through
 * Volley. finishCotent then sends the share on a worker thread, and submitBitmapsCircle uploads
 * the single bitmap in BimpVideo.bmp on another thread against the returned share id. Results
 * reach handler as code 1 or 2; both recycle the bitmap and broadcast the video success or failure
 * action.
 */
package com.ds.sm.serve;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ds.sm.AppApi;
import com.ds.sm.entity.BimpVideo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteContent extends Service {

	String content;
	String ptrainerID;
	/**
	 * Created on the main thread, so its cases run there. Code 1 is sent only from inside a
	 * BimpVideo.bmp != null branch, which is why case 1 recycles without a check.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BimpVideo.bmp.recycle();
				System.gc();
				Intent intent_uploadSucceed= new Intent();
				intent_uploadSucceed.setAction(AppApi.actionVideoSucceed);
				sendBroadcast(intent_uploadSucceed);
				break;
			case 2:
				if (BimpVideo.bmp!=null) {
					BimpVideo.bmp.recycle();
				}
				System.gc();
				Intent intent_uploadFailure= new Intent();
				intent_uploadFailure.setAction(AppApi.actionVideoFailure);
				sendBroadcast(intent_uploadFailure);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * "CardHome" takes the sport id and stats from the intent; any other value uses ptrainerID.
	 */
	private String tag_Cards = "tag_Cards";
	/**
	 * These defaults apply until a CardHome start overwrites them; later starts keep whatever an
	 * earlier one set.
	 */
	private String tag_ID     	   = "1";
	private String SC        	   = "0";
	private String PS        	   = "0";
	private String KM        	   = "0";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing content extra becomes "" so the equals calls below cannot hit null; "" falls
		// through to the posting branch.
		if (intent.getStringExtra("content")==null) {
			intent.putExtra("content","");
		}
		if ((intent.getStringExtra("content")).equals("Social")) {
			Intent intent_delete= new Intent();
			intent_delete.setAction(AppApi.actionsocialdelete);
			sendBroadcast(intent_delete);
		}else if (intent.getStringExtra("content").equals("Topic")) {
			Intent intent_delete= new Intent();
			intent_delete.setAction(AppApi.actionTopicdelete);
			sendBroadcast(intent_delete);
		}else {
			// With Cards "CardHome", the tag_ID, SC, PS and KM extras are used. With any other
			// value, ptrainerID becomes the sport id and each stat is sent as "0".
			tag_Cards=intent.getStringExtra("Cards");
			if (tag_Cards.equals("CardHome")) {
				tag_ID         =intent.getStringExtra("tag_ID");
				SC             =intent.getStringExtra("SC");
				PS             =intent.getStringExtra("PS");
				KM             =intent.getStringExtra("KM");
			}else {
				ptrainerID=intent.getStringExtra("ptrainerID");
				// The stats are reset because the fields would otherwise keep values from an
				// earlier CardHome start.
				SC = PS = KM = "0";
			}
			content=intent.getStringExtra("content");
			if (tag_Cards.equals("CardHome")) {
				getUserTeam(tag_ID);
			}else {
				getUserTeam(ptrainerID);
			}
			
		}
		return START_NOT_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private void	getUserTeam(final String sport_id){
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(AppApi.userTeam,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty JSON array reply means no team, so "0" is sent as team_id.
						if (response.equals("[]")) {
							finishCotent(content,"0",sport_id);
						}else {
							try {
								JSONArray array=new JSONArray(response);
								String teamid="";
								// Each pass overwrites teamid, so the last element wins:
								// [{"team_id":"4"},{"team_id":"9"}] sends "9".
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = (JSONObject) array.opt(i);
									teamid = obj.getString("team_id");
								}
								finishCotent(content,teamid,sport_id);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed team lookup reports the video failure action and never posts
						// the share.
						if (BimpVideo.bmp!=null) {
							BimpVideo.bmp.recycle();
						}
						System.gc();
						Intent intent_uploadFailure= new Intent();
						intent_uploadFailure.setAction(AppApi.actionVideoFailure);	
						sendBroadcast(intent_uploadFailure);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				final String md5Str = Utils.md5Str(AppApi.userTeam	,
						SPUtils.get(DeleteContent.this,"userId","0"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("interfacekey", Utils.getMD5Str(md5Str));
				map.put("temptime", System.currentTimeMillis()/1000+"");
				map.put("client_user_id",(String) SPUtils.get(DeleteContent.this,"userId","0"));
				// event_id is always "0", the same as in the share request.
				map.put("event_id","0");
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 *上传
	 */
	private void finishCotent(final String text, final String team_id, final String sport_id){
		new Thread(new Runnable() {
			final String md5Str = Utils.md5Str(AppApi.shareContent	,
					SPUtils.get(DeleteContent.this,"userId","0"));
			@Override
			public void run() {
				com.ds.sm.net.Message message = new com.ds.sm.net.Message(AppApi.shareContent, new HashMap<String,String>(){
					private static final long serialVersionUID = 1L;
					{
						put("interfacekey", Utils.getMD5Str(md5Str));
						put("temptime", System.currentTimeMillis()/1000+"");
						put("client_user_id",(String) SPUtils.get(DeleteContent.this,"userId","0"));
						// The text is trimmed before encoding, so leading and trailing spaces are
						// not posted.
						put("content", Utils.encodeContent(text.trim()));
						put("sport_id", sport_id);
						// SC, KM and PS are read when the worker thread builds the map, not when
						// finishCotent is called.
						put("duration", SC);
						put("kilometre", KM);
						put("pace", PS);
						put("team_id", team_id);
						put("event_id", "0");
					}
				});
				message.setType(MessageType.HTTP);
				try {
					// The reply string becomes the share_id for the image upload.
					String result = (String) DataService.getInstance().sendMessage(message, true);
					if (BimpVideo.bmp!=null) {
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
	 * Starts its own thread even though it is called from the finishCotent worker. It posts
	 * BimpVideo.bmp once with p "1", saved as "head1.jpg", with the signed fields wrapped as JSON
	 * in "data". A reply of "1" sends code 1; any other reply or an exception sends code 2.
	 */
	protected void submitBitmapsCircle(final String share_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					final String md5Str = Utils.md5Str(AppApi.uploadShareImage	,
							SPUtils.get(DeleteContent.this,"userId","0"));

					if (BimpVideo.bmp!=null) {
						HashMap<String, String> map = new HashMap<String, String>(){
							private static final long serialVersionUID = 1L;
							{
								put("interfacekey", Utils.getMD5Str(md5Str));
								put("client_user_id",(String) SPUtils.get(DeleteContent.this,"userId","0"));
								put("temptime", System.currentTimeMillis()/1000+"");
								put("share_id",share_id);
								put("p","1");
							}
						};
						JsonObject json = new JsonObject();
						Set<Entry<String, String>> set = map.entrySet();
						for (Entry<String, String> entry : set) {
							json.addProperty(entry.getKey(),entry.getValue());
						}

						Map<String, String> paramsString = new HashMap<String, String>();
						paramsString.put("data", json.toString());
						String back = NetUtil.doPost(AppApi.uploadShareImage, paramsString, NetUtil.saveMyBitmap("head"+1+".jpg",BimpVideo.bmp));	 
						if (back.equals("1")) {
							handler.sendEmptyMessage(1);
						}else {
							handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
					return;
				}
			}
		}).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	}
