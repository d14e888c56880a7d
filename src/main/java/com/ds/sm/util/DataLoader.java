/*
 * Fetches one page of another user's shared photos over Volley and reports the outcome through a
 * listener. Callers construct it with the viewed user's id, register an OnCompletedListener, then
 * call startLoading. The request runs asynchronously, so results arrive later on the listener
 * callbacks. Each request carries an MD5 key built from the API name and the logged-in user id
 * read from preferences.
 */
package com.ds.sm.util;

import android.content.Context;

import com.ds.sm.AppApi;
import com.ds.sm.entity.Photo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLoader {

    public interface OnCompletedListener {

        public void onCompletedSucceed(List<Photo> photos);

        public void onCompletedFailed(String msg);

        public void getCount(int count);

    }

    /**
     * Must be set before startLoading, because both response paths call it without a check.
     */
    private OnCompletedListener listener;
    private Context context;
    private String userId ;

    public DataLoader(Context mContext,String userId) {
        this.context = mContext;
        this.userId = userId;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        this.listener = listener;
    }

    //开始获取照片数据
    public void startLoading(int page) {
        // A page of 0 sends no request and fires no callback at all.
        if (page == 0) {
        } else {
                getPhotoList(page);
        }
    }

    private void getPhotoList(int page) {
    	String apiName = AppApi.shareImageList;
    	//编辑md5需要的参数
    	String md5Str = Utils.md5Str(apiName , SPUtils.get(context, "userId", "0"));
        // A new request queue is created on every call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        Map<String, String> getParams = new HashMap<String, String>();
        // The key is the MD5 of a string combining the API name and the stored login user id,
        // which falls back to "0" when none is saved.
        getParams.put("interfacekey", Utils.getMD5Str(md5Str));
        // Current Unix time in seconds.
        getParams.put("temptime", System.currentTimeMillis() / 1000 + "");
        // The start offset is page minus 20, so page 40 asks for items from offset 20, twenty at a
        // time.
        getParams.put(AppApi.startToken, (page - 20) + "");
        getParams.put(AppApi.limitToken, "20");
        getParams.put(AppApi.to_user_idToken, userId );                     //被查看用户
        getParams.put("client_user_id", (String)SPUtils.get(context, "userId", "0"));     //当前登陆用户

        JsonRequestWithAuth<List<Photo>> userRequest = new JsonRequestWithAuth<List<Photo>>(
                apiName,
                new TypeToken<List<Photo>>() {
                }.getType(),
                new Response.Listener<List<Photo>>() {
                    @Override
                    public void onResponse(List<Photo> response) {
                        // A null parsed body is reported as a failure with a fixed message instead
                        // of an empty list.
                        if (response == null) {
                            listener.onCompletedFailed("------------------faild");
                        } else {
                            listener.onCompletedSucceed(response);
                        }
                    }
                },
                new Response.ErrorListener() {

                    // Network and server errors are reported as a failure too.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCompletedFailed(String.valueOf(error));
                    }

                },
                getParams
        );
        requestQueue.add(userRequest);
    }

}
