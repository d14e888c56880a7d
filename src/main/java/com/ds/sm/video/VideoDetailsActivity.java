/*
 * Shows one training course with its action videos, downloads any missing videos and opens
 * playback. onCreate either requests the course JSON from the server or, when offline, reads the
 * copy cached under "VideoDetail" plus the course id. analysisData parses that JSON, fills the
 * ratings, the description and the add-course button, caches the text and posts message 1 to the
 * handler. The handler then runs initData and initEvents. initData builds the pending-download map
 * and wires the play button, which starts the adapter's download or, once every video exists on
 * disk, launches VideoActivity. The adapter reports download progress back through the
 * VideoUpDataTask callbacks.
 */
package com.ds.sm.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.AppDirConstants;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.VideoAdapter;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.entity.User;
import com.ds.sm.entity.VideoDetails;
import com.ds.sm.entity.VideoTask;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.ACache;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情
 *
 */
@SuppressLint("HandlerLeak")
public class VideoDetailsActivity extends BaseActivity implements VideoAdapter.VideoUpDataTask,CardDialog.SelectItemListener {
    /**
     * Tags the details request so that onStop can cancel it through mRequestQueue.
     */
    public static final String TAG = "VideoDetailsActivity";
    private ImageView picture;//略缩图
    private Gson gson;
    private ScrollView video_details_srcollview;
    private TextView video_details_info,joinNum,consumeNum;
    private MyListView myListView;
    private VideoAdapter videoAdapter;
    /**
     * analysisData replaces this list with a new instance, so the adapter is only built afterwards
     * in initData, never at declaration time.
     */
    private ArrayList<VideoTask> actions = new ArrayList<VideoTask>(); // stays empty when the details have no action list
    private VideoDetails videoDetail;
    private int[] images;//放图片的数组
    private String ptrainer_quest_id;
    private RequestQueue mRequestQueue;
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Integer> downTaskHashMap = new HashMap<Integer, Integer>();//记录需要下载的任务
    /**
     * Becomes false in initData when nothing is missing, and in sendUpDataValueTask when the last
     * download is reported.
     */
    private boolean needsDownload = true;//true 下载、 false播放
    /**
     * Set only when the user starts a download; together with needsDownload it decides whether
     * leaving the screen asks for confirmation first.
     */
    private boolean isDown = false;//true 有下载线程在运行
    private CardDialog cardDialog;
    String string_voideo_picture;
    private ImageView bg_voideo_picture,down_play_btimg;
    RelativeLayout downRl,play_video_Rl;
    private TextView down_num;
    private RatingBar ratingBar1,ratingBar2,ratingBar3,ratingBar4,ratingBar5;
    private ImageView discover_back;
    private TextView back_tv;
    /**
     * Static handle set to the most recently created instance in onCreate; nothing in this class
     * clears it.
     */
    public static VideoDetailsActivity activity;
    public ACache mCache;
    ProgressBar my_ProgressBar;
    RelativeLayout rl_add;
    private ImageView img_add;
    private TextView tv_add;
    String image_url = null;
    /**
     * Lets the play button start the batch download once per activity instance; later taps while
     * downloading do nothing.
     */
    boolean downPending = true;
    public ArrayList<User> users;
    /**
     * "0" means the course is not yet added. The add button only sends a request while it is "0".
     * It is overwritten from the JSON and set to "1" after a successful add.
     */
    String is_collect = "0";
    String myTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language stored in preferences, defaulting to "zh", is passed to Utils.updateActivity
        // before setContentView inflates the layout.
        String lange = (String) SPUtils.get(this, "language", "zh");
        Utils.updateActivity(this, lange);
        setContentView(R.layout.activity_video_details);
        activity = this;
        if(mCache == null) {
            mCache = ACache.get(getApplicationContext()); // 获得ACache实例
        }
        // Course id from the "child_quest_id" extra; it is sent in both requests and suffixes the
        // cache key.
        ptrainer_quest_id = getIntent().getStringExtra("child_quest_id");
        myTitle =getIntent().getStringExtra("title");
        initViews();
        // Online, the reply flows into analysisData. Offline, only a cache entry written by an
        // earlier successful parse is used. With no cache entry, initData and initEvents never run
        // and no click listeners are attached.
        if(Utils.isNetConnected(this)){
            showCustomProgressDialog(getString(R.string.xlistview_header_hint_loading));
            getSevenMinutePtrainerInfoAndActionList();
        }else {
            try {
                if(mCache.getAsString("VideoDetail"+ptrainer_quest_id)!=null) {
                    String result = mCache.getAsString("VideoDetail" + ptrainer_quest_id);
                    analysisData(result);
                }
            }catch (Exception e){

                e.printStackTrace();
            }
        }
    }

    /**
     * Requires videoDetail and actions to be set by analysisData; it is only reached through
     * handler message 1.
     */
    private void initData() {
        joinNum.setText(videoDetail.finish_num +getString(R.string.person_time));
        consumeNum.setText(videoDetail.kaluli + "cal");
        //设置视频缩略图
        ImageLoader.getInstance().displayImage(AppApi.videoImageAddress+videoDetail.video_start_image_url_new, picture);
        videoAdapter = new VideoAdapter(this, actions, downTaskHashMap);
        myListView.setAdapter(videoAdapter);
        // Counts only uncached actions, so the map keys stay contiguous from 0 in list order.
        int taskIndex = 0;
        for (int i = 0; i < actions.size(); i++) {
            // Cached means a file with this video_name exists in the app video cache directory;
            // such rows get status 3.
            if (isVideoPath(actions.get(i).video_name)) {//已缓存
                actions.get(i).status = 3;
            }else{
                downTaskHashMap.put(taskIndex, i);
                taskIndex++;
            }
        }
        // When every video is already on disk, the button shows the play icon instead of download.
        if(downTaskHashMap.size()==0){
            needsDownload = false;
        }
        if (needsDownload) {
            down_play_btimg.setBackgroundResource(R.drawable.down2);
        } else {
            down_play_btimg.setBackgroundResource(R.drawable.seven_play);
        }
        play_video_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Registering this activity with setDataTask before startDown routes the
                    // adapter's progress to sendUpDataValueTask and sendUpDataValueTaskProgress.
                    if (needsDownload) { // 下载
                        if(downPending) {
                            down_play_btimg.setVisibility(View.GONE);
                            downRl.setVisibility(View.VISIBLE);
                            isDown = true;
                            videoAdapter.setDataTask(VideoDetailsActivity.this);
                            videoAdapter.startDown();
                            MobclickAgent.onEvent(VideoDetailsActivity.this, "downloadID");
                            downPending = false;
                        }
                    } else {
                        MobclickAgent.onEvent(VideoDetailsActivity.this, "watchID");
                        // Index 0 starts playback from the first action. A list tap passes its own
                        // position instead.
                        startActivity(new Intent(VideoDetailsActivity.this, VideoActivity.class).putExtra("action",actions).putExtra("videoDetail",videoDetail).putExtra("index", 0).putExtra("myTitle",myTitle));
                    }
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List taps are ignored until no download is pending.
                if(!needsDownload){
                    MobclickAgent.onEvent(VideoDetailsActivity.this, "watchID");
                    startActivity(new Intent(VideoDetailsActivity.this, VideoActivity.class).putExtra("action",actions).putExtra("videoDetail",videoDetail).putExtra("index", position).putExtra("myTitle",myTitle));
                }
            }
        });
        back_tv.setText(videoDetail.title);
    }

    @Override
    protected void initViews() {
        // Created here rather than in initData because analysisData needs Gson on both the online
        // and the cached path.
        gson = new GsonBuilder().create();
        downRl = (RelativeLayout) findViewById(R.id.downRl);
        play_video_Rl = (RelativeLayout) findViewById(R.id.play_video_Rl);
        video_details_info = (TextView) findViewById(R.id.video_details_info);
        bg_voideo_picture = (ImageView) findViewById(R.id.bg_voideo_picture);
        picture = (ImageView) findViewById(R.id.video_picture);
        down_play_btimg = (ImageView) findViewById(R.id.down_play_btimg);//下载按钮
        down_num = (TextView) findViewById(R.id.down_num);
        ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
        ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
        ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
        ratingBar4 = (RatingBar) findViewById(R.id.ratingBar4);
        ratingBar5 = (RatingBar) findViewById(R.id.ratingBar5);
        discover_back = (ImageView) findViewById(R.id.discover_back);
        back_tv = (TextView)findViewById(R.id.back_tv);
        joinNum = (TextView) findViewById(R.id.video_details_joinnum);
        myListView = (MyListView) findViewById(R.id.video_details_list);
        consumeNum = (TextView) findViewById(R.id.video_details_kaluli);
        video_details_srcollview = (ScrollView) findViewById(R.id.video_details_srcollview);
        // The background picture URL comes from the intent extra and is displayed only when
        // analysisData runs.
        string_voideo_picture = getIntent().getStringExtra("bg_voideo_picture");
        my_ProgressBar = (ProgressBar)findViewById(R.id.my_ProgressBar);
        rl_add = (RelativeLayout)findViewById(R.id.rl_add);
        img_add = (ImageView)findViewById(R.id.img_add);
        tv_add = (TextView)findViewById(R.id.tv_add);
    }

    @Override
    protected void initEvents() {
        // Same rule as onBackPressed and onKeyDown: confirm only while a started download is still
        // unfinished.
        discover_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDown&&needsDownload){
                    initBackDialog();
                }else{
                    finish();
                }
            }
        });
        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the course is added (is_collect "1"), tapping does nothing.
                if(is_collect.equals("0")) {
                    showCustomProgressDialog(getString(R.string.please_wait), false);
                    userQuickQuestAndPtrainer();
                }
            }
        });
    }

    //添加课程
    private void userQuickQuestAndPtrainer() {
        // Uses its own new queue and no tag, so onStop's cancelAll does not affect this request.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(AppApi.userQuickQuestAndPtrainer, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the exact reply "1" counts as success and switches the button to its added
                // look. Any other reply or an error just closes the wait dialog.
                if(response.equals("1")){
                    if(is_collect.equals("0")){
                        is_collect = "1";//已添加
                        rl_add.setBackgroundColor(Color.parseColor("#4682B4"));
                        img_add.setBackgroundResource(R.drawable.yixiazai);
                        tv_add.setText(R.string.courseed);
                    }
                    dismissCustomProgressDialog();
                }else {
                    dismissCustomProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissCustomProgressDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Key is Utils.md5Str of the endpoint URL and the user id (default "0"), hashed
                // again by getMD5Str. temptime is seconds since the epoch, taken when the params
                // are built.
                String interfacekey=Utils.md5Str(AppApi.userQuickQuestAndPtrainer, SPUtils.get(VideoDetailsActivity.this, "userId", "0"));
                Map<String, String> map = new HashMap<String, String>();
                map.put("interfacekey", Utils.getMD5Str(interfacekey));
                map.put("temptime",System.currentTimeMillis()/1000+"");
                map.put("client_user_id", (String)SPUtils.get(VideoDetailsActivity.this, "userId", "0"));
                map.put("ptrainer_quest_id", ptrainer_quest_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        if(isDown&&needsDownload){
            initBackDialog();
        }else{
            finish();
        }
    }

    /**
     * Type 6 dialog with the download warning text; the user's choice returns through
     * OnSelectListener on this activity.
     */
    private void initBackDialog(){
        cardDialog = new CardDialog(this, 6,  getString(R.string.video_cueing_signal));
        cardDialog.setListener(this);
        cardDialog.show();
    }

    //服务端获取
    private void getSevenMinutePtrainerInfoAndActionList() {
        String url=AppApi.sevenMinutePtrainerInfoAndActionList;
        // The key is computed once here, while temptime in getParams is read each time the params
        // are requested.
        String interfacekey = Utils.md5Str(url, SPUtils.get(this, "userId", "0"));
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A literal "ERROR" body replaces the loading dialog with a data-exception
                        // message. Any exception thrown by analysisData is only printed.
                        if(response.equals("ERROR")) {
                            dismissCustomProgressDialog();
                            showCustomProgressDialog(getString(R.string.data_exception));
                        }else {
                            try {
                                analysisData(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show the data-exception text in the custom progress dialog.
                showCustomProgressDialog(getString(R.string.data_exception));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("interfacekey", Utils.getMD5Str(interfacekey));
                map.put("temptime",System.currentTimeMillis()/1000+"");
                map.put("client_user_id", (String) SPUtils.get(VideoDetailsActivity.this, "userId", "0"));
                map.put("ptrainer_quest_id", ptrainer_quest_id);
                return map;
            }
        };
        // Tagged and kept in mRequestQueue so onStop can cancel it if the screen stops before the
        // reply arrives.
        stringRequest.setTag(TAG);
        mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(stringRequest);
    }

    /**下载进度**/
    @Override
    @SuppressLint("NewApi")
    public void sendUpDataValueTask(int index) {
        // Reaching the map size means every pending video is done, so the button switches to play.
        // Otherwise the label adds already-cached videos: five actions with two pending and index
        // 1 gives 5-2+1, shown as "4 / 5".
        if(index==downTaskHashMap.size()){
            needsDownload = false;
            down_play_btimg.setBackgroundResource(R.drawable.seven_play);
            down_play_btimg.setVisibility(View.VISIBLE);
            downRl.setVisibility(View.GONE);
            my_ProgressBar.setProgress(0);
        }else{
            int sum = actions.size();
            int sumwill = downTaskHashMap.size();
            down_num.setText(getString(R.string.download)+String.valueOf(sum-sumwill+index)+" / "+String.valueOf(sum));
        }
    }

    @Override
    public void sendUpDataValueTaskProgress(int progress) {
        // The value is handed to the bar unchanged, so its scale must match the bar's maximum.
        my_ProgressBar.setProgress(progress);
    }
    /**
     * 判断是否已下载该视频
    **/
    private boolean isVideoPath(String path) {
        boolean flag = false;
        // video_name is appended directly to the directory constant, so it must be a relative file
        // name.
        File cacheFile = new File(AppDirConstants.CACHE_APP_VIDEO_DIR + path);
        if (cacheFile.exists()) {
            flag = true;
        }
        return flag;
    }

    @SuppressLint("ResourceAsColor")
    private void analysisData(String result)throws Exception {
        // The same JSON array is read twice: once by Gson into VideoDetails for videoDetail, and
        // once by org.json for the screen fields.
        ArrayList<VideoDetails> detailsList = gson.fromJson(result, new TypeToken<List<VideoDetails>>(){}.getType());
        ImageLoader.getInstance().displayImage(string_voideo_picture, bg_voideo_picture);
        JSONArray array = new JSONArray(result);
        // Each element overwrites the same views, so the last element's values are shown while
        // videoDetail comes from the first.
        for(int i=0;i<array.length();i++){
            JSONObject object = array.getJSONObject(i);
            video_details_info.setText(object.getString("des"));
            // The star field must hold at least five comma-separated integers; "5,4,3,5,4" sets
            // bars 1 to 5 to 5, 4, 3, 5, 4. Fewer parts or a non-integer throws and stops the
            // parse before caching.
            String retingb = object.getString("star");
            ratingBar1.setRating(Integer.parseInt(retingb.split(",")[0]));
            ratingBar2.setRating(Integer.parseInt(retingb.split(",")[1]));
            ratingBar3.setRating(Integer.parseInt(retingb.split(",")[2]));
            ratingBar4.setRating(Integer.parseInt(retingb.split(",")[3]));
            ratingBar5.setRating(Integer.parseInt(retingb.split(",")[4]));
            image_url = object.getString("image_url");
            is_collect = object.getString("is_collect"); //是否已添加 0：未添加 1：已添加
            if(is_collect.equals("0")){
                rl_add.setBackgroundColor(Color.parseColor("#1aace0"));
                img_add.setBackgroundResource(R.drawable.add_gou);
                tv_add.setText(R.string.add_course);
            }else if(is_collect.equals("1")){
                rl_add.setBackgroundColor(Color.parseColor("#4682B4"));
                img_add.setBackgroundResource(R.drawable.yixiazai);
                tv_add.setText(R.string.courseed);
            }
            if(!object.isNull("action_list")){
                // actions is replaced only when action_list is present and non-null. finish_log is
                // read only inside that branch.
                actions = gson.fromJson(object.get("action_list").toString(), new TypeToken<List<VideoTask>>(){}.getType());
                if(!object.isNull("finish_log")){
                    users = gson.fromJson(object.get("finish_log").toString(), new TypeToken<List<User>>(){}.getType());
                }
            }
        }
        // The cache is written only after at least one detail parsed, so the offline path replays
        // the last good response.
        if(detailsList.size()>0){ //没有详情信息说明返回的json串有问题
            mCache.put("VideoDetail"+ptrainer_quest_id,result); //缓存
            videoDetail = detailsList.get(0);
            // initData and initEvents run from the handler message rather than directly here.
            handler.sendEmptyMessage(1);
        }

        // Scrolls back to the top once the content has been filled in.
        video_details_srcollview.smoothScrollTo(0, 0);
    }


    @Override
    public void OnSelectListener(int select) {
        switch (select) {
            case 1: // 继续下载
                cardDialog.cancel();
                break;
            case 2: // 停止下载并退出
                cardDialog.dismiss();
                videoAdapter.stopDown();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies the same confirmation rule as onBackPressed for the hardware back key.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if(isDown&&needsDownload){
                initBackDialog();
            }else{
                finish();
            }
            return true; // handled here, so no onBackPressed follows
        }
        return super.onKeyDown(keyCode, event);
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Listeners for the back arrow and the add button are attached only here,
                    // after data has loaded.
                    dismissCustomProgressDialog();
                    initData();
                    initEvents();
                    break;
            }
        };
    };

    @Override
    protected void onStop() {
        // Cancels only requests tagged TAG in mRequestQueue; the add-course request lives in a
        // separate queue.
        super.onStop();
        //退出时，取消请求队列
        if( this.mRequestQueue != null ) {
            mRequestQueue.cancelAll( TAG );
        }
    }
}
