/*
 * Feeds announcement entries to a list, one row each, showing an avatar loaded through
 * ImageLoader, a type label, the decoded text, the add date and a nested grid of the entry's
 * images. Entries come in through addItemLast, which appends, or setItemLast, which replaces the
 * backing list; neither calls notifyDataSetChanged, so the caller must refresh the list
 * afterwards. When an entry's operation flag is "1", its row shows an edit icon that opens
 * AlterClubAnnActivity with the entry and this adapter's come_from value.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.activity.AlterClubAnnActivity;
import com.ds.sm.entity.AnnunciateInfo;
import com.ds.sm.entity.NoticeImageInfo;
import com.ds.sm.util.Option;
import com.ds.sm.util.Utils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class AnnunciateAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<AnnunciateInfo> list;
	/**
	 * Reassigned on every getView call, so this field and noticeImageInfoList only ever hold the
	 * grid data of the row bound last.
	 */
	NoticeImageGridViewAdapter adapter;
	private ArrayList<NoticeImageInfo> noticeImageInfoList;
	/**
	 * Passed unchanged as the "come_from" extra to the edit screen.
	 */
	private String come_from;
	public AnnunciateAdapter(Context context, String come_from){
		this.context = context;
		list = new ArrayList<AnnunciateInfo>();
		this.come_from = come_from;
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
	
	public void addItemLast(List<AnnunciateInfo> datas) {
		list.addAll(datas);
	}
	
	public void setItemLast(List<AnnunciateInfo> datas) {
		// Keeps the caller's list by reference, so later changes to it show up here; the list
		// passed in must really be an ArrayList or the cast throws ClassCastException.
		list = (ArrayList<AnnunciateInfo>) datas;
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public ArrayList<AnnunciateInfo> getAnnunciateInfo() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new layout and holder are made only when there is no old view;
		// otherwise the holder stored in the view's tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.annunciateadapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AnnunciateInfo info = list.get(position);
		//加载头像
		ImageLoader.getInstance().displayImage(info.getNtype_img(), holder.head_IMG, Option.getOptions());
		holder.nickName.setText(info.getNtype());
		String contents = Utils.decodeContent(info.getBase64_content());
		holder.content.setText(contents);
		if(info.getOperation().equals("1")){
			holder.alter_img.setVisibility(View.VISIBLE);
			// The listener is set again on every bind so a recycled row opens the entry now shown,
			// not the one it showed before.
			holder.alter_img.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AlterClubAnnActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Annunciate", info);
					intent.putExtra("detail", info);
					intent.putExtra("come_from", come_from);
					context.startActivity(intent);
				}
				
			});
		}else{
			// Must be hidden explicitly, since a recycled row may still show the icon from an
			// earlier entry.
			holder.alter_img.setVisibility(View.GONE);
		}
		noticeImageInfoList = info.getNoticeImageInfoList();
		// A fresh grid adapter is built per bind, so the nested grid always shows this entry's
		// images.
		adapter = new NoticeImageGridViewAdapter(context, noticeImageInfoList);
		holder.annun_pic.setAdapter(adapter);
		holder.date.setText(info.getAdd_date());
		return convertView;
	}
	class ViewHolder {
		CircleImageView head_IMG;//头像
		HandyTextView nickName;//昵称
		EmojiconTextView content;//文字内容
		MyGridView annun_pic;//图片内容
		TextView date;//时间日期
		ImageView alter_img;
		public ViewHolder(View view) {
			head_IMG = (CircleImageView) view.findViewById(R.id.head_IMG);
			nickName = (HandyTextView)view.findViewById(R.id.nickName);
			content = (EmojiconTextView)view.findViewById(R.id.content);
			annun_pic = (MyGridView)view.findViewById(R.id.annun_pic);
			date = (TextView)view.findViewById(R.id.date);
			alter_img = (ImageView)view.findViewById(R.id.alter_img);
		}
	}
}
