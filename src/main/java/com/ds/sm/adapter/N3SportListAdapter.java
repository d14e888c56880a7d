/*
 * Feeds a list view with one row per Article, showing only its title in the n3_fitness_list
 * layout. The list is fixed by the constructor, and getView reuses recycled rows through a holder
 * stored in each row's tag, so the title lookup runs once per inflated row.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.entity.Article;

import java.util.ArrayList;
import java.util.List;

public class N3SportListAdapter extends BaseAdapter {

    private Context context;
    public List<Article> circleTypes;

    public N3SportListAdapter(List<Article> list, Context context) {
        this.context = context;
        // A null list is swapped for an empty one, so getCount and getItem never touch null; a
        // non-null list is kept by reference, not copied.
        if (list != null) {
            circleTypes = list;
        } else {
            circleTypes = new ArrayList<Article>();
        }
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
            // Inflating with a null parent drops the layout root's own layout params; the holder
            // is built once and kept in the tag, so later binds of this row skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.n3_fitness_list, null);
            horder = new ViewHorder(convertView);
            convertView.setTag(horder);
        } else {
            horder = (ViewHorder) convertView.getTag();
        }
        horder.title.setText(circleTypes.get(position).title);
        return convertView;
    }

    private class ViewHorder {
        private TextView title;

        public ViewHorder(View view) {
            title = (TextView) view.findViewById(R.id.n3_fitness_item_title);
        }
    }
}
