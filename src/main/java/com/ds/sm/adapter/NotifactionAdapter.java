/*
 * Renders notification entries as rows showing title, date and content from item_notifaction.
 * Every getView call inflates a fresh row and ignores convertView, so nothing is recycled and no
 * holder is kept.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.entity.NotificationInfo;

import java.util.List;

public class NotifactionAdapter extends BaseAdapter{

    private Context context;

    public List<NotificationInfo> notifactionList;

    public NotifactionAdapter(Context context, List<NotificationInfo> notifactionList ) {
        this.notifactionList = notifactionList;
        this.context = context;
    }


    @Override
    public int getCount() {
        // A null list reports zero items, so the list view does not call getView, which reads the
        // list without a null check.
        return notifactionList == null ? 0 : notifactionList.size();
    }

    @Override
    public Object getItem(int position) {
        return notifactionList == null ? null : notifactionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notifaction, null);
        TextView tv_n_title = (TextView) view.findViewById(R.id.tv_n_title);
        TextView tv_n_time = (TextView) view.findViewById(R.id.tv_n_time);
        TextView tv_n_content = (TextView) view.findViewById(R.id.tv_n_content);

        // Each field is read from the entry at position, and add_date is shown as the string
        // given, with no formatting.
        tv_n_title.setText(notifactionList.get(position).getTitle());
        tv_n_time.setText(notifactionList.get(position).getAdd_date());
        tv_n_content.setText(notifactionList.get(position).getContent());

        return view;
    }

}
