/*
 * Shows the company circle's item categories as an icon grid and opens PerDiscoverActivity for the
 * item that is tapped. When the network is up, the circleItems endpoint is called. The returned
 * list fills the grid and is also stored in ACache under "CIRLEnList". When offline, that cached
 * list is shown instead. The field list is shared between the adapter and the click handler, so
 * position indexes the same data in both.
 */
package com.ds.sm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.activity.PerDiscoverActivity;
import com.ds.sm.entity.CircleItemsInfo;
import com.ds.sm.entity.ObjectList;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.net.JsonRequestWithAuth;
import com.ds.sm.util.ACache;
import com.ds.sm.util.Option;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.ProgressLayout;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCompanyFragment extends Fragment {
    private ProgressLayout progressLayout;
    private GridView gridView;
    /**
     * Set from the response or the cache; it stays null when offline with nothing cached.
     */
    ArrayList<CircleItemsInfo> list;
    private ImageAdapter adapter;
    public ACache mCache;
    /**
     * Wrapper object saved to and read from the cache under "CIRLEnList".
     */
    private ObjectList mMinesList;
    private RequestQueue requestInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestInstance = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String lange = (String) SPUtils.get(getActivity(), "language", "zh");
        Utils.updateActivity(getActivity(), lange);
        View view = inflater.inflate(R.layout.fragment_mycompany, null);
        progressLayout = (ProgressLayout) view
                .findViewById(R.id.id_stickynavlayout_progressLayout);
        progressLayout.showProgress();
        gridView = (GridView) view.findViewById(R.id.gridview);
        if (mCache == null) {
            mCache = ACache.get(getActivity());
        }
        // Online, the spinner stays until the request answers. Offline, content shows at once, and
        // with no cached list the grid gets no adapter and stays empty.
        if (Utils.isNetConnected(getActivity())) {
            // A fresh wrapper, so that onResponse has an object whose Circlelist it can set before
            // caching.
            mMinesList = new ObjectList();
            getdiscoveryListCircle();
        } else {
            progressLayout.showContent();
            mMinesList = (ObjectList) mCache.getAsObject("CIRLEnList");
            if (mMinesList != null) {
                list = mMinesList.Circlelist;
                adapter = new ImageAdapter(list);
                gridView.setAdapter(adapter);
            }
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item title and icon are stored before the activity starts; the item id goes
                // as the "tag_id" extra.
                SPUtils.put(getActivity(), "circleItemsTilte", list.get(position).item);
                SPUtils.put(getActivity(), "circleItemsIMG", list.get(position).sport_icon);
                startActivity(new Intent(getActivity(), PerDiscoverActivity.class)
                        .putExtra("tag_id", list.get(position).id)
                        .putExtra("tag_come", "qiyequan")
                        .putExtra("type", "3"));
            }
        });
        return view;
    }

    private void getdiscoveryListCircle () {
        // The auth parameters are built the same way as in the other requests here: an MD5-based
        // interfacekey, temptime and the stored userId ("0" if none).
        String md5Str = Utils.md5Str(AppApi.circleItems,
                SPUtils.get(getActivity(), "userId", "0"));
        Map<String, String> map = new HashMap<String, String>();
        map.put("interfacekey", Utils.getMD5Str(md5Str));
        map.put("temptime", Utils.getTempTime());
        map.put("client_user_id",
                (String) SPUtils.get(getActivity(), "userId", "0"));
        JsonRequestWithAuth<List<CircleItemsInfo>> userRequest = new JsonRequestWithAuth<List<CircleItemsInfo>>(
                AppApi.circleItems, new TypeToken<List<CircleItemsInfo>>(){}.getType(),
                new Response.Listener<List<CircleItemsInfo>>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(List<CircleItemsInfo> response) {
                        // The response is cast to ArrayList, the type that both list and
                        // ImageAdapter hold.
                        list = (ArrayList<CircleItemsInfo>) response;
                        progressLayout.showContent();
                        adapter = new ImageAdapter((ArrayList<CircleItemsInfo>) response);
                        // Each successful load overwrites the cache, so the next offline start
                        // shows this list.
                        mMinesList.Circlelist = list;
                        mCache.put("CIRLEnList", mMinesList);

                        gridView.setAdapter(adapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError vError) {
                progressLayout.showContent();
            }
        }, map);
        requestInstance.add(userRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the fragment is destroyed.
        requestInstance.stop();
    }

    /**
     * Adapter over the list it is given; getItemId returns 0 for every position.
     */
    public class ImageAdapter extends BaseAdapter {
        private ArrayList<CircleItemsInfo> infoList;

        public ImageAdapter (ArrayList<CircleItemsInfo> list) {
            this.infoList = list;
        }
        public int getCount() {
            return infoList.size();
        }
        public Object getItem(int position) {
            return infoList.get(position);
        }
        public long getItemId(int position) {
            return 0;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call. The icon URL is loaded by ImageLoader with
            // Option.getOptions(), and the item name fills the label.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circleitemsadapter, null);
            ImageView chid_IMG = (ImageView) view.findViewById(R.id.chid_IMG);
            TextView chid_tv = (TextView) view.findViewById(R.id.chid_tv);
            ImageLoader.getInstance().displayImage(infoList.get(position).sport_icon, chid_IMG, Option.getOptions());
            chid_tv.setText(infoList.get(position).item);
            return view;
        }
    }
}
