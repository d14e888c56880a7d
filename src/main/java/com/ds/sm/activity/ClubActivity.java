/*
 * Shows the club categories fetched from the server as a list and opens ClubChildActivity for the
 * chosen one. onCreate applies the saved language, builds the views, sends the request and then
 * attaches listeners. The successful response fills the shared list field and a ListAdapter over
 * it. The row click handler reads that same field by position. Tapping a row or the choose label
 * starts ClubChildActivity with title, sport_id and my_club extras.
 */
package com.ds.sm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.entity.CircleItemsInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//俱乐部页面
public class ClubActivity extends BaseActivity {
    ListView julbu_lv;
    ArrayList<CircleItemsInfo> list;
    private TextView choose_tv;
    ImageView discover_back;
    ListAdapter listAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language, defaulting to "zh", is applied before setContentView so the layout
        // is inflated with that locale.
        String lange = (String) SPUtils.get(this, "language", "zh");
        Utils.updateActivity(this, lange);
        setContentView(R.layout.activity_club);
        initViews();
        // The request is only queued here and answered later, but rows exist only after onResponse
        // sets the adapter, so the click handler never runs while list is unset.
        getdiscoveryListCircle();
        initEvents();
    }


    @Override
    protected void initViews() {
        choose_tv = (TextView) findViewById(R.id.choose_tv);
        julbu_lv = (ListView) findViewById(R.id.julbu_lv);
        discover_back = (ImageView) findViewById(R.id.discover_back);
        discover_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        julbu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent it = new Intent(ClubActivity.this, ClubChildActivity.class);
                // position indexes the same list the adapter was built from, so the row's item
                // becomes the title and its id the sport_id.
                it.putExtra("title", list.get(position).item);
                it.putExtra("sport_id", list.get(position).id);
                // Row taps send my_club "0" with the row's id, while the choose label below sends
                // sport_id "0" with my_club "1".
                it.putExtra("my_club", "0");
                startActivity(it);
            }
        });

        choose_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClubActivity.this, ClubChildActivity.class);
                intent.putExtra("title", getString(R.string.Choose_Category));
                intent.putExtra("sport_id", "0");
                intent.putExtra("my_club", "1");
                startActivity(intent);
            }
        });
    }


    /**
     * 获取发现页面俱乐部类型
     */
    private void getdiscoveryListCircle() {
        String RequestURL = AppApi.circleItems;
        // The request key mixes the endpoint URL with the stored user id, defaulting to "0", and
        // is hashed again before it goes into the interfacekey parameter.
        String interfacekey = Utils.md5Str(RequestURL, SPUtils.get(this, "userId", "0"));
        RequestQueue mQueue = Volley.newRequestQueue(this);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("interfacekey", Utils.getMD5Str(interfacekey));
        maps.put("temptime", Utils.getTempTime());
        maps.put("client_user_id", (String) SPUtils.get(this, "userId", "0"));//存当前登录用户
        // page is sent as "club" along with the key, the timestamp and the user id.
        maps.put("page", "club");

        JsonRequestWithAuth<List<CircleItemsInfo>> mRequest = new JsonRequestWithAuth<List<CircleItemsInfo>>(RequestURL,
                new TypeToken<List<CircleItemsInfo>>() {
                }.getType(), new Response.Listener<List<CircleItemsInfo>>() {
            @Override
            public void onResponse(List<CircleItemsInfo> response) {

                // Each response replaces list and builds a new adapter over it, so a later request
                // would discard the earlier rows.
                list = (ArrayList<CircleItemsInfo>) response;
                listAdapter = new ListAdapter(ClubActivity.this, list);
                julbu_lv.setAdapter(listAdapter);
            }
        }, new Response.ErrorListener() {
            // On failure nothing is done, so list stays null and the ListView keeps no adapter.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, maps);
        mQueue.add(mRequest);
    }


    /**
     * Grid-style adapter over its own list that inflates a new circleitemsadapter_club row on
     * every call and never reuses convertView. An entry whose id is "0" gets the bundled "all"
     * drawable as background instead of a loaded icon.
     */
    public class ImageAdapter extends BaseAdapter {

        private ArrayList<CircleItemsInfo> infoList;

        public ImageAdapter(ArrayList<CircleItemsInfo> List) {
            ImageAdapter.this.infoList = List;
        }

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int position) {
            return infoList.get(position);

        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so the click handler relies on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.circleitemsadapter_club, null);
            ImageView chid_IMG = (ImageView) view.findViewById(R.id.chid_IMG);
            TextView chid_tv = (TextView) view.findViewById(R.id.chid_tv);

            // id is compared as a string, so an entry with id "0" shows the local drawable, and
            // any other id loads sport_icon through ImageLoader.
            if (infoList.get(position).id.equals("0")) {
                chid_IMG.setBackgroundResource(R.drawable.all);
            } else {
                ImageLoader.getInstance().displayImage(infoList.get(position).sport_icon, chid_IMG, Option.getOptions());
            }


            chid_tv.setText(infoList.get(position).item);

            return view;
        }
    }


    /**
     * Backs the club ListView, with one hottopicadapter row per category showing sport_icon and
     * the item name. It keeps the context it was given so it can inflate rows.
     */
    public class ListAdapter extends BaseAdapter {

        private ArrayList<CircleItemsInfo> infoList;
        Context context;

        public ListAdapter(Context context, ArrayList<CircleItemsInfo> List) {
            ListAdapter.this.infoList = List;
            this.context = context;
        }

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int position) {
            return infoList.get(position);

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHorder horder;
            // A null convertView means no recycled row exists, so one is inflated and its holder
            // is stored as the tag. Otherwise the tag is reused, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.hottopicadapter, null);
                horder = new ViewHorder(convertView);
                convertView.setTag(horder);
            } else {
                horder = (ViewHorder) convertView.getTag();
            }

            String uir = infoList.get(position).sport_icon;
            // The image is set on every call, including recycled rows, so a reused row never keeps
            // the previous category's icon.
            ImageLoader.getInstance().displayImage(uir, horder.head_image, Option.getOptions());
            horder.nickname.setText(infoList.get(position).item);

            return convertView;
        }

        /**
         * Holds the two child views of a hottopicadapter row so a recycled row can be refilled
         * without searching its view tree again.
         */
        private class ViewHorder {
            private ImageView head_image;
            private TextView nickname;

            public ViewHorder(View view) {
                head_image = (ImageView) view
                        .findViewById(R.id.head_image);
                nickname = (TextView) view.findViewById(R.id.nickname);
            }
        }
    }


}
