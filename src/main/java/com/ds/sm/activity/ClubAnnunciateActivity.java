/*
 * Shows a paged, pull-to-refresh list of notices fetched from a server with Volley, in one of two
 * modes chosen by the "come_from" extra. In "jlb" mode a given club's notices load at once; in
 * "tg" mode the activity first asks the server for the user's admin info, and the handler starts
 * the list load after that answer. Each list request asks for 20 items and parses the JSON array
 * into AnnunciateInfo objects, each with its own image list. These go to AnnunciateAdapter,
 * replacing the shown items (type 1) or appending to them (type 2). A broadcast receiver
 * registered in initEvents reloads page 1 after upload, edit or refresh broadcasts and stops the
 * AnnunciateContent service once an upload result arrives.
 */
package com.ds.sm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.adapter.AnnunciateAdapter;
import com.ds.sm.entity.AdminInfo;
import com.ds.sm.entity.AnnunciateInfo;
import com.ds.sm.entity.NoticeImageInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.serve.AnnunciateContent;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.ProgressLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 俱乐部公告
 */

public class ClubAnnunciateActivity extends BaseActivity {
    ImageView clubap_back;
    private RelativeLayout new_add_infrm;
    private PullToRefreshListView clubannunciate_List;
    AnnunciateAdapter adapter;
    private ArrayList<AnnunciateInfo> annunciateList;
    /**
     * Last page held by the adapter, counted from 1; pull-down and reload broadcasts reset it to
     * 1, and a parsed append sets it to the page just fetched.
     */
    public int currentPage = 1;
    /**
     * Load type for the first request and for the handler's load: 1 replaces the adapter's items,
     * 2 appends; it stays 1 in the shown code.
     */
    public int mType = 1;
    private ProgressLayout progressLayout;
    AnnunciateInfo annunciateInfo;
    private ArrayList<NoticeImageInfo> noticeImageInfoList;
    NoticeImageInfo noticeImageInfo;
    /**
     * Sent as the "club_id" request parameter; it stays "0" unless "jlb" mode reads it from the
     * intent.
     */
    private String club_id = "0";
    private String is_club_admin = "0";
    private UploadStatusReceiver receiver;
    private IntentFilter filter;
    String come_from;
    TextView headname_tv;
    String type_come;
    /**
     * Becomes "1" when getadmin gets any response other than "0"; any value but "0" makes the add
     * button visible in "tg" mode and lets its click open ShareMoreActivity.
     */
    String isAdmin = "0";
    /**
     * Filled from the admin-info response and read by the add-button click to pass the admin flags
     * and club id on.
     */
    AdminInfo adminInfo;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language (default "zh") before setContentView, so the inflated layout
        // and strings use it.
        String lange=(String) SPUtils.get(this,"language","zh");
        Utils.updateActivity(this,lange);
        setContentView(R.layout.activity_clubannunciate);
        initViews();
        come_from=getIntent().getStringExtra("come_from");
        adapter=new AnnunciateAdapter(this,come_from);
        clubannunciate_List.setAdapter(adapter);
        //实例化一个请求队列，供接口调用使用。
        requestQueue = Volley.newRequestQueue(this);
        // "jlb" mode sends type "1" with the club id and is_club_admin taken from the intent, and
        // requests page 1 right away.
        if (come_from.equals("jlb")){
            headname_tv.setText(R.string.inform_jlb);
            type_come="1";
            club_id=getIntent().getStringExtra("club_id");
            is_club_admin = getIntent().getStringExtra("is_club_admin");
            getDataList(currentPage, mType);
        }else  if(come_from.equals("tg")) {
            headname_tv.setText(R.string.inform_gt);
            type_come="0";
            getadmin();
        }
        initEvents();
    }

    @Override
    protected void initViews() {
        clubap_back=(ImageView)findViewById(R.id.clubap_back);
        new_add_infrm=(RelativeLayout) findViewById(R.id.new_add_infrm);
        headname_tv=(TextView)findViewById(R.id.headname_tv);
        clubannunciate_List=(PullToRefreshListView)findViewById(R.id.clubannunciate_List);
        progressLayout= (ProgressLayout)findViewById(R.id.id_stickynavlayout_progressLayout);
        // The loading view stays until the first response or error of either request calls
        // showContent.
        progressLayout.showProgress();
        clubap_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        new_add_infrm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until getadmin has marked the user as admin, a click here does nothing.
                if(!isAdmin.equals("0"))
                {
                  Intent intent = new Intent(ClubAnnunciateActivity.this,ShareMoreActivity.class);
                    intent.putExtra("Is_club_admin",adminInfo.getIs_club_admin());
                    intent.putExtra("Is_app_admin",adminInfo.getIs_app_admin());
                    intent.putExtra("Club_id",adminInfo.getClub_id());
                    startActivity(intent);
                }

              }
        });
    }

    @Override
    protected void initEvents() {
        clubannunciate_List.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down always reloads page 1 as type 1, so the adapter's items are replaced,
                // not appended to.
                currentPage = 1;
                getDataList(currentPage, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The footer labels are set before each pull-up request, which asks for the page
                // after currentPage as type 2; currentPage only moves forward once that response
                // parses.
                clubannunciate_List.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
                clubannunciate_List.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.xlistview_header_hint_ready));
                clubannunciate_List.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
                clubannunciate_List.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.xlistview_footer_hint_ready));
                getDataList(currentPage+1, 2);
            }
        });

        // The receiver listens for five custom actions; onDestroy unregisters it.
        filter = new IntentFilter();
        filter.addAction("ClubResh");
        filter.addAction("AnnunciateSucceed");
        filter.addAction("AnnunciateFailure");
        filter.addAction("AlterSucceed");
        filter.addAction("AlterFailure");
        receiver = new UploadStatusReceiver();
        this.registerReceiver(receiver,filter);
    }

    /**
     * Sends one POST for a page of 20 notices and fills the list from the response on the main
     * thread; page starts at 1, and type 1 replaces the adapter items while type 2 appends them.
     */
    public void getDataList(final int page, final int type) {
        //实例化一个字符串请求
        StringRequest stringRequest = new StringRequest(AppApi.noticeList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressLayout.showContent();
                        // The add button shows only in "tg" mode for an admin; it is hidden in
                        // every other case, including "jlb" mode.
                        if(come_from.equals("jlb"))
                        {
                            new_add_infrm.setVisibility(View.GONE);
                        }else if(come_from.equals("tg") && !isAdmin.equals("0"))
                        {
                            new_add_infrm.setVisibility(View.VISIBLE);
                        }else{
                            new_add_infrm.setVisibility(View.GONE);
                        }
                        // The server sends the literal text "[]" when there are no notices; a
                        // load-more (type 2) that gets it leaves the list, currentPage and the
                        // pull mode unchanged.
                        if(response.equals("[]"))
                        {
                            clubannunciate_List.onRefreshComplete();
                            if (type == 1) {// a refresh that finds none empties the list (the last notice deleted)
                                adapter.setItemLast(new ArrayList<AnnunciateInfo>());
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            try {
                                // A fresh list for each response, so the adapter is given only
                                // this page's notices.
                                annunciateList=new  ArrayList<AnnunciateInfo>();
                                JSONArray jsonArray=new JSONArray(response);
                                for(int j = 0;j<jsonArray.length();j++)
                                {
                                    JSONObject jsonObject= (JSONObject)jsonArray.opt(j);
                                    String id=jsonObject.getString("id");
                                    String content=jsonObject.getString("content");
                                    String ntype=jsonObject.getString("ntype");
                                    String ntype_img=jsonObject.getString("ntype_img");
                                    String add_date=jsonObject.getString("add_date");
                                    String base64_content=jsonObject.getString("base64_content");
                                    // This local club_id shadows the field, so the value sent in
                                    // later requests does not change.
                                    String club_id=jsonObject.getString("club_id");
                                    String notice_image=jsonObject.getString("notice_image");
                                    String operation=jsonObject.getString("operation");
                                    noticeImageInfoList = new  ArrayList<NoticeImageInfo>();
                                    // Each notice's "notice_image" field is itself a JSON array
                                    // string, parsed here into that notice's own NoticeImageInfo
                                    // list.
                                    JSONArray childjsonArrays=new JSONArray(notice_image);
                                    for(int k =0;k<childjsonArrays.length();k++)
                                    {
                                        JSONObject childjsonObject=(JSONObject)childjsonArrays.opt(k);
                                        String img_id=childjsonObject.getString("id");
                                        String chidnotice_image=childjsonObject.getString("notice_image");
                                        String thumb_url=childjsonObject.getString("thumb_url");
                                        noticeImageInfo = new NoticeImageInfo();
                                        noticeImageInfo.setId(img_id);
                                        noticeImageInfo.setNotice_image(chidnotice_image);
                                        noticeImageInfo.setThumb_url(thumb_url);
                                        noticeImageInfoList.add(noticeImageInfo);
                                    }
                                    annunciateInfo = new AnnunciateInfo();
                                    annunciateInfo.setId(id);
                                    annunciateInfo.setNtype_img(ntype_img);
                                    annunciateInfo.setNtype(ntype);
                                    annunciateInfo.setBase64_content(base64_content);
                                    annunciateInfo.setContent(content);
                                    annunciateInfo.setClub_id(club_id);
                                    annunciateInfo.setAdd_date(add_date);
                                    annunciateInfo.setOperation(operation);
                                    annunciateInfo.setNoticeImageInfoList(noticeImageInfoList);
                                    annunciateList.add(annunciateInfo);
                                }

                                if (type == 1) {
                                    // 设置最近更新时间
                                    clubannunciate_List.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getResources().getString(R.string.p2refresh_refresh_lasttime) + (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())));
                                    clubannunciate_List.onRefreshComplete();
                                    adapter.setItemLast(annunciateList);
                                    adapter.notifyDataSetChanged();
                                    // A full page hints that more notices may exist, so pull-up is
                                    // turned on; a shorter page ends paging. For example, 20 items
                                    // give BOTH and 7 items give PULL_FROM_START.
                                    if (annunciateList.size() == 20) {
                                        clubannunciate_List.setMode(PullToRefreshBase.Mode.BOTH);
                                    } else {
                                        clubannunciate_List.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                } else {
                                    clubannunciate_List.onRefreshComplete();
                                    adapter.addItemLast(annunciateList);
                                    adapter.notifyDataSetChanged();
                                    // 记录已加载的页码
                                    currentPage = page;
                                    if (annunciateList.size() == 20) {
                                        clubannunciate_List.setMode(PullToRefreshBase.Mode.BOTH);
                                    } else {
                                        clubannunciate_List.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse error is logged and the items already shown stay as they
                                // are.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the loading view is hidden and the refresh stops; the list
                // and currentPage keep their values.
                progressLayout.showContent();
                clubannunciate_List.onRefreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // interfacekey is the MD5 of a string built from the endpoint and the stored user
                // id, sent together with a temptime value.
                String md5Str = Utils.md5Str(AppApi.noticeList,
                        SPUtils.get(ClubAnnunciateActivity.this, "userId", "0"));
                Map<String, String> params = new HashMap<String, String>();
                params.put("interfacekey", Utils.getMD5Str(md5Str));
                params.put("temptime", Utils.getTempTime());
                // Paging offset is (page - 1) * 20; for example, page 3 sends start 40 with limit
                // 20.
                params.put(AppApi.startToken, String.valueOf((page - 1) * 20));
                params.put(AppApi.limitToken, "20");
                params.put("client_user_id", (String) SPUtils.get(ClubAnnunciateActivity.this, "userId", "0"));
                params.put("company_id", (String) SPUtils.get(ClubAnnunciateActivity.this, "company_id", "0"));
                params.put("type", type_come);
                params.put("club_id", club_id);
                // The screen width in pixels is sent as pic_width.
                params.put("pic_width", String.valueOf(getWidth()));
                return params;
            }
        };
        //把这个请求加入请求队列，请求接口数据
        requestQueue.add(stringRequest);
    }

    /**
     * 获取当前用户身份
     */
    private void  getadmin()
    {
        //实例化一个字符串请求
        final StringRequest stringRequest = new StringRequest(AppApi.adminInfo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("sss",response);
                        // A response of "0" leaves isAdmin at "0"; any other response is read as a
                        // JSON object of admin fields, and isAdmin is set before parsing starts.
                        if(!response.equals("0"))
                        {
                         isAdmin = "1";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String company_id = jsonObject.getString("company_id");
                                String is_club_admin = jsonObject.getString("is_club_admin");
                                String is_app_admin = jsonObject.getString("is_app_admin");
                                String club_id = jsonObject.getString("club_id");
                                adminInfo = new AdminInfo();
                                adminInfo.setCompany_id(company_id);
                                adminInfo.setIs_app_admin(is_app_admin);
                                adminInfo.setIs_club_admin(is_club_admin);
                                adminInfo.setClub_id(club_id);
                             } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The list load goes through the handler after both outcomes, so
                        // getDataList sees the final isAdmin when it decides whether the add
                        // button shows.
                        handler.sendEmptyMessage(1);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error no message is sent, so no list request follows; only the
                // loading view is hidden.
                progressLayout.showContent();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String md5Str = Utils.md5Str(AppApi.adminInfo,
                        SPUtils.get(ClubAnnunciateActivity.this, "userId", "0"));
                Map<String, String> params = new HashMap<String,String>();
                params.put("interfacekey", Utils.getMD5Str(md5Str));
                params.put("temptime", Utils.getTempTime());
                params.put("client_user_id", (String) SPUtils.get(ClubAnnunciateActivity.this, "userId", "0"));
                params.put("company_id", (String) SPUtils.get(ClubAnnunciateActivity.this, "company_id", "0"));
                return params;
            }
        };
        //把这个请求加入请求队列，请求接口数据
        requestQueue.add(stringRequest);
    }
    /**
     * Handler on the main thread; message 1 loads currentPage with mType once the admin check has
     * finished.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    getDataList(currentPage, mType);
                    break;
            }
        }
    };
    /**
     * 获取屏幕宽度
     */
    private int getWidth()
    {
        // Reads the default display's metrics; widthPixels is the full screen width in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers, so no further requests are sent once the activity is
        // going away.
        requestQueue.stop();
        super.onDestroy();
        // Unregisters the receiver registered in initEvents.
        unregisterReceiver(receiver);
    }

    /**
     * Reacts to status broadcasts about uploads, edits and club refreshes; actions are matched
     * ignoring case.
     */
    class UploadStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An upload success reloads page 1 as type 1, shows a toast and stops the
            // AnnunciateContent service.
            if (action.equalsIgnoreCase("AnnunciateSucceed"))
            {
                currentPage=1;
                getDataList(currentPage, 1);
                Toast.makeText(ClubAnnunciateActivity.this,getString(R.string.UPLOAD_COMPLETE),Toast.LENGTH_LONG).show();
                Intent stopIntent = new Intent(ClubAnnunciateActivity.this,AnnunciateContent.class);
                stopService(stopIntent);
            }else if (action.equalsIgnoreCase("AnnunciateFailure"))
            {
                Toast.makeText(ClubAnnunciateActivity.this,getString(R.string.UPLOAD_FAILED),Toast.LENGTH_LONG).show();
                Intent stopIntent = new Intent(ClubAnnunciateActivity.this,AnnunciateContent.class);
                stopService(stopIntent);
            }else if (action.equalsIgnoreCase("AlterSucceed"))
            {
                currentPage=1;
                getDataList(currentPage, 1);
                Toast.makeText(ClubAnnunciateActivity.this,getString(R.string.success_delete),Toast.LENGTH_LONG).show();
            }else if (action.equalsIgnoreCase("AlterFailure"))
            {
                // A failed edit only shows the delete-failed message and leaves the list as it is.
                Toast.makeText(ClubAnnunciateActivity.this,getString(R.string.delete_failed),Toast.LENGTH_LONG).show();
            }else if (action.equalsIgnoreCase("ClubResh"))
            {
                currentPage=1;
                getDataList(currentPage, 1);
            }
        }
    }
}
