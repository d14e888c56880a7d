/*
 * Lists FileName entries by name in delete_item rows, recycling rows through a holder kept in each
 * row's tag.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.entity.FileName;

import java.util.List;

public class PathListAdapter extends BaseAdapter {

    private Context context;
    public List<FileName> circleTypes;

    /**
     * The list is stored as given with no null check, so a null list makes getCount throw.
     */
    public PathListAdapter(List<FileName> list, Context context) {
        this.context = context;
        circleTypes = list;
    }

    @Override
    public int getCount() {
        return circleTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return circleTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHorder horder = null;
        if (convertView == null) {
            // The holder is created once per inflated row and fetched from the tag on later binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.delete_item, null);
            horder = new ViewHorder(convertView);
            convertView.setTag(horder);
        } else {
            horder = (ViewHorder) convertView.getTag();
        }
        // Only the name is written on each bind, so a recycled row shows the current entry's name.
        horder.title.setText(circleTypes.get(position).name);
        return convertView;
    }

    private class ViewHorder {
        private TextView title;
        private TextView delete;

        public ViewHorder(View view) {
            title = (TextView) view.findViewById(R.id.delete_item_name);
            delete = (TextView) view.findViewById(R.id.delete_item_btn);
        }
    }
}
