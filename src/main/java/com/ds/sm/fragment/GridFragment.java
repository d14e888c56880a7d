/*
 * Shows a user's posts as a photo grid that loads more pages as the user scrolls or taps a footer.
 * DataLoader fetches the data and reports to onCompletedSucceed or onCompletedFailed. The loaded
 * photos are appended to a list that the adapter shares. While more pages may follow, that list
 * ends in a null slot for the footer view. The page counter PAGE, the finished flag and the footer
 * status together decide when another load starts. A broadcast for a deleted post clears
 * everything and loads again from the first page.
 */
package com.ds.sm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.activity.DynamicDetailsActivity;
import com.ds.sm.adapter.PhotoViewAdapter;
import com.ds.sm.entity.Photo;
import com.ds.sm.util.DataLoader;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GridFragment extends Fragment implements DataLoader.OnCompletedListener,
        View.OnClickListener {

    private GridView mGridView;
    /**
     * The same list object is given to PhotoViewAdapter, so changes here show after
     * notifyDataSetChanged.
     */
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    /**
     * Used only in the finish check in onCompletedSucceed.
     */
    private static final int COUNT = 1000;
    public final int PAGE_SIZE = 20;
    /**
     * A running multiple of PAGE_SIZE passed to the loader. It starts at 20, goes up by 20 on each
     * load-more, and goes back down by 20 after a failed load-more.
     */
    public int PAGE = PAGE_SIZE;
    private String userId;

    /**
     * Set once a short page arrives; it stops scroll-triggered loads until deleteReceiver resets
     * it.
     */
    private boolean isLoadFinished;

    private PhotoViewAdapter adapter;
    private DataLoader loader;

    /** A post deleted in DynamicDetailsActivity leaves the wall: it loads again from the start. */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            photos.clear();
            // The footer is turned off so the cleared list holds no null slot. PAGE then returns
            // to 20 before the first page is asked for again.
            adapter.setFootreViewEnable(false);
            adapter.notifyDataSetChanged();
            isLoadFinished = false;
            PAGE = PAGE_SIZE;
            loader.startLoading(PAGE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String lange = (String) SPUtils.get(getActivity(), "language", "zh");
        Utils.updateActivity(getActivity(), lange);
        View view = inflater.inflate(R.layout.include_gridview, container,
                false);
        mGridView = (GridView) view
                .findViewById(R.id.id_stickynavlayout_innergridview);
        // The adapter is created here but attached to the grid in onViewCreated.
        adapter = new PhotoViewAdapter(photos, getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry "userId"; it is used both for loading and for the detail
        // screen.
        userId = getArguments().getString("userId");
        loader = new DataLoader(getActivity(), userId);
        loader.setOnCompletedListener(this);
        loader.startLoading(PAGE);
        // Registered here and unregistered in onDestroyView, so the two calls stay paired with the
        // view.
        getActivity().registerReceiver(deleteReceiver, new IntentFilter(AppApi.actionsocialdelete));
        mGridView.setAdapter(adapter);
        adapter.setOnFooterViewClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                startActivity(new Intent(getActivity(),
                        DynamicDetailsActivity.class)
                        .putExtra("friend_news_id",
                                photos.get(position).user_friend_news_id)
                        .putExtra("user_id", userId)
                        .putExtra("delete_mark", "sharemark")
                        .putExtra("company", photos.get(position).company));
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A load starts only when scrolling stops with the last cell (the footer slot)
                    // visible, the list is not finished, and the footer is not in status 2, which
                    // loadMoreData sets.
                    if (adapter.getFooterView() != null
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 如果需要加载下一页，且现在状态不是“正在加载...”
                        if (!isLoadFinished
                                && adapter.getFooterView().getStatus() != 2) {
                            // 开始加载数据
                            loadMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

    }

    @Override
    public void onCompletedSucceed(List<Photo> list) {
        if (adapter != null) {

            if (adapter.isFooterViewEnable()) {
                // Drops the trailing null footer slot before the new items are appended.
                photos.remove(photos.get(photos.size() - 1));
            }
            // A short page ends loading. For example, 13 items set isLoadFinished and leave no
            // footer, while 20 items append a new null slot and enable the footer.
            if (list.size() < PAGE_SIZE
                    || (list.size() + list.size()) == COUNT) {
                isLoadFinished = true;
                photos.addAll(list);
                adapter.setFootreViewEnable(false);
                adapter.notifyDataSetChanged();
            } else {
                photos.addAll(list);
                photos.add(null);
                adapter.setFootreViewEnable(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(deleteReceiver);
    }

    @Override
    public void onCompletedFailed(String message) {
        // 加载更多失败：页码退回，页脚重新提供“加载更多”
        if (adapter != null && adapter.isFooterViewEnable()) {
            // Only a load-more, when the footer is enabled, is rolled back, e.g. PAGE 40 becomes
            // 20. Status 1 then lets a footer tap retry.
            PAGE -= PAGE_SIZE;
            adapter.setFooterViewStatus(1);
        }
    }

    @Override
    public void getCount(int count) {

    }

    private void loadMoreData() {

        if (loader != null) {
            // Status 2 is set before loading so that the scroll listener does not start a second
            // request.
            PAGE += PAGE_SIZE;
            if (adapter != null) {
                adapter.setFooterViewStatus(2);
            }
            loader.startLoading(PAGE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foot_view_layout:

                if (adapter != null) {
                    // Tapping the footer layout loads only in status 1; the footer button below
                    // loads without checking the status.
                    if (adapter.getFooterView().getStatus() == 1) {
                        loadMoreData();
                    }

                }

                break;

            case R.id.footview_button:
                loadMoreData();
                break;

            default:
                break;
        }
    }

}
