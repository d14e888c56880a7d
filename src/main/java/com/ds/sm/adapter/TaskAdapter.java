/*
 * Shows a cover picture for each Sport entry in item_task rows, inflating a fresh row on every
 * getView call. The image URL is the video server address from AppApi followed by the entry's
 * cover_picture path.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.entity.Sport;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private Context context;
    public List<Sport> joinList;

    public TaskAdapter(Context context, List<Sport> joinList) {
        this.joinList = joinList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView, which reads the list unguarded, is not called
        // for it.
        return joinList == null ? 0 : joinList.size();
    }

    @Override
    public Object getItem(int position) {
        return joinList == null ? null : joinList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_task, null);
        Sport sport = joinList.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.cover_picture);
        // cover_picture is appended directly, so it must be a path relative to videoServerAddress;
        // for example, c.jpg yields videoServerAddress followed by c.jpg.
        ImageLoader.getInstance().displayImage(AppApi.videoServerAddress + sport.cover_picture, imageView);
        return view;
    }
}
