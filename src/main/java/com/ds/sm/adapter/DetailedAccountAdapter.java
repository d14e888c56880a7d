/*
 * Shows account entries, each with a source title, date, a "处理中" label when status is "2" and a
 * signed, colored amount. Type "1" entries get the income icon, an orange color and a "+" prefix;
 * every other type gets the outcome icon, a blue color and a "-" prefix. A null list counts as
 * empty.
 */
package com.ds.sm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.entity.PtrainerGroupQuest;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class DetailedAccountAdapter extends BaseAdapter {
	/**
	 * Public and kept by reference, so callers may swap or edit it directly.
	 */
	public List<PtrainerGroupQuest> questList;
	private Context context;
	public DetailedAccountAdapter(Context context,List<PtrainerGroupQuest> questList){
		this.questList = questList;
		this.context = context;
	}
	@Override
	public int getCount() {
		return questList==null?0:questList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list instead of throwing.
		return questList==null?null:questList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so no state from an
		// earlier entry carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.item_detailaccount, null);
		ImageView iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		TextView tv_time = (TextView)view.findViewById(R.id.tv_time);
		TextView tv_unit = (TextView)view.findViewById(R.id.tv_unit);
		TextView tv_account = (TextView)view.findViewById(R.id.tv_account);
		TextView tv_state = (TextView)view.findViewById(R.id.tv_state);
		tv_title.setText(questList.get(position).source+"");
		String time = questList.get(position).add_date;
		tv_time.setText(time);
		// Any status other than "2" hides the label.
		if (questList.get(position).status.equals("2")) {
			tv_state.setText("处理中");
		}else {
			tv_state.setVisibility(View.GONE);
		}
		if (questList.get(position).type.equals("1")) {
			iv_logo.setBackgroundResource(R.drawable.iv_income);
			tv_account.setTextColor(Color.rgb(255, 140, 0));
			// The amount is shown as stored, with only the sign added, e.g. money "50" shows
			// "+50".
			tv_account.setText("+"+questList.get(position).money);
		}else {
			iv_logo.setBackgroundResource(R.drawable.iv_outcome);
			tv_account.setTextColor(Color.rgb(0, 191, 255));
			tv_account.setText("-"+questList.get(position).money);
		}
		return view;
	}

}
