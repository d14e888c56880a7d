/*
 * Shows a list of users, each row with a profile picture loaded through ImageLoader and a
 * nickname. Rows are reused through a holder stored in the view's tag.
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
import com.ds.sm.entity.FansAttention;
import com.ds.sm.util.Option;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FansattentionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public and shared with the caller, so outside changes show after a redraw; a null list
	 * passed to the constructor becomes an empty list.
	 */
	public List<FansAttention> fansAttentionData;
	
	
	public FansattentionAdapter(List<FansAttention> list, Context context) {
		super();
		this.context = context;
		if (list != null) {
			this.fansAttentionData = list;
		} else {
			this.fansAttentionData = new ArrayList<FansAttention>();
		}
	}

	@Override
	public int getCount() {
		return fansAttentionData.size() ;
	}

	@Override
	public Object getItem(int position) {
		return fansAttentionData.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids change when items move.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
       ViewHorder horder = null;
		// A new row is inflated only when there is no view to reuse; a reused row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fansattentionadapter, null);
			horder = new ViewHorder(convertView);
			//为convertView绑定一个ViewHolder对象
			convertView.setTag(horder);
			
		} else {
			horder = (ViewHorder)convertView.getTag();
			
		}
		
		// The picture URL and nickname are set on every call, so a reused row never keeps the last
		// user's data.
		String uir = fansAttentionData.get(position).picture;
		ImageLoader.getInstance().displayImage(uir, horder.head_image, Option.getOptions());
		
		horder.nickname.setText(fansAttentionData.get(position).nickname);
		
		return convertView;

	}
	/**
	 * Keeps the two looked-up child views so findViewById runs only once per inflated row.
	 */
	private class ViewHorder
	{
		private ImageView head_image;
		private TextView nickname;
		public ViewHorder(View view)
		{
			head_image = (ImageView)view.findViewById(R.id.head_image);
			nickname = (TextView)view.findViewById(R.id.nickname);
			
		}
	}
	
}
