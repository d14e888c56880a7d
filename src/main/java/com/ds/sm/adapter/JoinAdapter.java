/*
 * Renders each joined task or activity as a list row, choosing title, subtitle, icon and which
 * parts of the row show from the item's type code. The list is held by reference in a public
 * field, so a caller can change it and then ask the adapter to refresh. Each row is inflated fresh
 * from item_join and convertView is never used, so every row starts from the layout's own texts
 * and visibilities and getView only changes what differs for its type.
 */
package com.ds.sm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.cartogram.ProgressView;
import com.ds.sm.entity.Joiner;

import java.util.List;

public class JoinAdapter extends BaseAdapter{
	public List<Joiner> joinList;
	private Context context;
	
	public JoinAdapter(Context context,List<Joiner> joinList) {
		this.joinList = joinList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem returns null for it, so the adapter can exist
		// before any data is set.
		return joinList == null? 0:joinList.size();
	}

	@Override
	public Object getItem(int position) {
		return joinList==null ? null : joinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("WrongViewCast") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_join, null);
		// 任务、活动标题
		TextView tv_title = (TextView)v.findViewById(R.id.tv_title);
		// 任务、活动副标题
		TextView tv_subhead = (TextView)v.findViewById(R.id.tv_subhead);
		// 任务、活动达成人数
		TextView tv_counts = (TextView)v.findViewById(R.id.tv_counts);
		// 任务、活动达成人数进度条
		ProgressView pb_percent1 = (ProgressView)v.findViewById(R.id.pb_percent1);
		// 设置进度条最大和当前数据
		pb_percent1.setMaxCount(1000.0f);
		// Every row's bar gets the same fixed values, 500 of a maximum 1000, so it shows half full
		// whatever the item is.
		pb_percent1.setCurrentCount(500.0f);
		// 此处为活动接口版本号
		TextView tv_version = (TextView)v.findViewById(R.id.tv_version);
		// 活动状态：进行中或已结束
		TextView tv_state = (TextView)v.findViewById(R.id.tv_state);
		// 左上角活动图标
		ImageView iv_title = (ImageView)v.findViewById(R.id.iv_title);
		// 右上角状态分割线
		View v_sign_v = v.findViewById(R.id.v_sign_v);
		
		// 下边一块区域：显示日期和打卡状态
		RelativeLayout d_content_r = (RelativeLayout)v.findViewById(R.id.d_content_r);
		// 基础打卡版未完成以完成人数显示
		LinearLayout over_ll_counts = (LinearLayout)v.findViewById(R.id.over_ll_counts);
		
		// The type checks are separate ifs on the string codes "0" to "5"; any other code, such as
		// "6", matches none and leaves the row exactly as inflated.
		if (joinList.get(position).getType().equals("0")) {
			tv_title.setText("连续7天完成");
			tv_subhead.setText("奖励活动");
			iv_title.setBackgroundResource(R.drawable.iv_sevenday);
		}
		if (joinList.get(position).getType().equals("1")) {
			tv_title.setText("我赌我会赢");
			tv_subhead.setText("健康七天挑战版活动");
			iv_title.setBackgroundResource(R.drawable.iv_improve);
		}
		if (joinList.get(position).getType().equals("2")) {
			tv_title.setText("每天7分钟");
			tv_subhead.setText("健康七天挑战版活动");
			// Types "2" and "3" hide the divider, the date area and the progress bar and show the
			// count block instead; the two differ only in their icon.
			v_sign_v.setVisibility(View.GONE);
			d_content_r.setVisibility(View.GONE);
			over_ll_counts.setVisibility(View.VISIBLE);
			pb_percent1.setVisibility(View.GONE);
			iv_title.setBackgroundResource(R.drawable.iv_basic);
		}
		if (joinList.get(position).getType().equals("3")) {
			tv_title.setText("每天7分钟");
			tv_subhead.setText("健康七天挑战版活动");
			v_sign_v.setVisibility(View.GONE);
			d_content_r.setVisibility(View.GONE);
			over_ll_counts.setVisibility(View.VISIBLE);
			pb_percent1.setVisibility(View.GONE);
			iv_title.setBackgroundResource(R.drawable.iv_standard);
		}
		if (joinList.get(position).getType().equals("4")) {
			tv_title.setText("我赌我会赢");
			tv_subhead.setText("健康七天挑战版活动");
			iv_title.setBackgroundResource(R.drawable.iv_limit);
		}
		if (joinList.get(position).getType().equals("5")) {
			// Type "5" sets only the icon, so its title and subtitle stay as the layout defines
			// them.
			iv_title.setBackgroundResource(R.drawable.iv_sevenday);
		}
		
		return v;
	}

}
