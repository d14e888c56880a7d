/*
 * Lists fitness categories with a picture, name and description in the n2 row layout, recycling
 * row views through a holder kept in each view's tag.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.entity.Category;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class N2SportListAdapter extends BaseAdapter {

	private Context context;
	public List<Category> circleTypes;

	public N2SportListAdapter(List<Category> list, Context context) {

		this.context = context;
		// A null list is replaced by an empty one, so the adapter starts with no rows instead of
		// failing on null.
		if (list != null) {
			circleTypes = list;
		} else {
			circleTypes = new ArrayList<Category>();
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
		ViewHorder horder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.n2_fitness_list, null);
			horder = new ViewHorder(convertView);
			convertView.setTag(horder);
		} else {
			horder = (ViewHorder) convertView.getTag();
		}
		try {
			// The picture field is a path relative to AppApi.imageServerAddress; for example
			// "b.png" is loaded from that address followed by "b.png".
			String uir = circleTypes.get(position).picture;
			ImageLoader.getInstance().displayImage(
					AppApi.imageServerAddress + uir, horder.imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		horder.title.setText(circleTypes.get(position).category_name);
		horder.content.setText(circleTypes.get(position).des);
		return convertView;
	}

	private class ViewHorder {

		private ImageView imageView;
		private TextView title;
		private TextView content;

		public ViewHorder(View convertView) {
			imageView = (ImageView) convertView
					.findViewById(R.id.n2_fitness_item_picture);
			title = (TextView) convertView.findViewById(R.id.n2_fitness_item_title);
			content = (TextView) convertView
					.findViewById(R.id.n2_fitness_item_content);
		}
	}
}
