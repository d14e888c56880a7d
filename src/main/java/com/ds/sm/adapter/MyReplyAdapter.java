/*
 * Lists replies or likes by other users, each with avatar, nickname, date, an action label and the
 * related picture. The tag given at construction picks the label for every row: "MyReply" shows
 * the commented text and "Praise" the liked text.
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
import com.ds.sm.entity.MyReply;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyReplyAdapter extends BaseAdapter {

	private Context context;
	ArrayList<MyReply> list;
	String tag;

	public MyReplyAdapter(Context context, ArrayList<MyReply> list, String tag) {
		this.context = context;
		this.list = list;
		this.tag = tag;
	}

	/**
	 * Swaps in a new list reference and refreshes the list view; the old list is no longer read.
	 */
	public void updateListView(ArrayList<MyReply> myshare) {

		this.list = myshare;

		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myreplyadapter, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// An empty picture string gets the default avatar instead of a load, and both branches set
		// the image, so a recycled row never keeps an old avatar.
		if (list.get(position).picture.equals("")) {
			vh.head_image.setImageResource(R.drawable.avatar_default);
		} else {
			ImageLoader.getInstance().displayImage(list.get(position).picture,
					vh.head_image);
		}

		vh.nickname.setText(list.get(position).nickname);
		vh.add_date.setText(list.get(position).add_date);
		// Any other tag sets no label, so the text stays at the layout default or at whatever a
		// recycled row last held.
		if (tag.equals("MyReply")) {
			vh.share_tv.setText("评论了");
		} else if (tag.equals("Praise")) {
			vh.share_tv.setText("赞了");
		}

		ImageLoader.getInstance().displayImage(list.get(position).image_url,
				vh.pl_img);

		return convertView;
	}

	class ViewHolder {

		private CircleImageView head_image;
		private TextView nickname;
		private TextView add_date;
		private TextView share_tv;
		private ImageView pl_img;

		public ViewHolder(View convertView) {
			head_image = (CircleImageView) convertView
					.findViewById(R.id.head_image);
			nickname = (TextView) convertView.findViewById(R.id.nickname);
			add_date = (TextView) convertView.findViewById(R.id.add_date);
			share_tv = (TextView) convertView.findViewById(R.id.share_tv);
			pl_img = (ImageView) convertView.findViewById(R.id.pl_img);
		}
	}
}
