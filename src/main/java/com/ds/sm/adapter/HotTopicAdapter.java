/*
 * Shows a list of hot topics, each row with a picture loaded through ImageLoader and the topic's
 * tag name. Rows are reused through a holder stored in the view's tag.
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
import com.ds.sm.entity.HotTopic;
import com.ds.sm.util.Option;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HotTopicAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public and shared with the caller; a null list passed to the constructor becomes an empty
	 * list.
	 */
	public List<HotTopic> hotTopicData;
	public HotTopicAdapter(Context context, List<HotTopic> list) {
		super();
		this.context = context;
		if (list != null) {
			this.hotTopicData = list;
		} else {
			this.hotTopicData = new ArrayList<HotTopic>();
		}
	}

	@Override
	public int getCount() {
		return hotTopicData.size();
	}

	@Override
	public Object getItem(int position) {
		return hotTopicData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has the id 0, so ids cannot tell two rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHorder horder = null;
		// A new row is inflated only when there is no view to reuse; a reused row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hottopicadapter, null);
			horder = new ViewHorder(convertView);
			//为convertView绑定一个ViewHolder对象
			convertView.setTag(horder);
			
		} else {
			horder = (ViewHorder)convertView.getTag();
			
		}
		String uir = hotTopicData.get(position).picture;
		
		ImageLoader.getInstance().displayImage(uir, horder.head_image, Option.getOptions());
		
		// The view named nickname shows the topic's tag_name.
		horder.nickname.setText(hotTopicData.get(position).tag_name);
		
		return convertView;

	}

	/**
	 * Keeps the picture and label views so findViewById runs only once per inflated row.
	 */
	private class ViewHorder {
		private ImageView head_image;
		private TextView nickname;

		public ViewHorder(View view) {
			head_image = (ImageView) view.findViewById(R.id.head_image);
			nickname = (TextView) view.findViewById(R.id.nickname);

			
		}
	
	}
}
