/*
 * Shows one row per finish log for a given month: the month label, the day, how many more easy
 * completions unlock the next stage, the user's note and a difficulty label. Rows are inflated
 * fresh each time, so nothing carries over between positions.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.entity.FinishLog;
import com.ds.sm.util.Option;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MonthAdapter extends BaseAdapter {
	public List<FinishLog> finishList;
	private Context context;
	public String month;
	private DisplayImageOptions options;

	public MonthAdapter(Context context, List<FinishLog> finishList,
			String month) {
		this.finishList = finishList;
		this.context = context;
		this.month = month;
		if (finishList != null) {
			this.finishList = finishList;
		} else {
			finishList = new ArrayList<FinishLog>();
		}
		options = Option.getOptions();

	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem then returns null.
		return finishList == null ? 0 : finishList.size();
	}

	@Override
	public Object getItem(int position) {
		return finishList == null ? null : finishList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = LayoutInflater.from(context).inflate(R.layout.item_month,
				null);
		TextView tv_level = (TextView) v.findViewById(R.id.tv_level);
		TextView tv_levelcontent = (TextView) v
				.findViewById(R.id.tv_levelcontent);

		TextView tv_destnationcontent = (TextView) v
				.findViewById(R.id.tv_destnationcontent);
		TextView tv_day = (TextView) v.findViewById(R.id.tv_day);
		TextView tv_month = (TextView) v.findViewById(R.id.tv_month);

		// The month string is shown with the character 月 appended, so "3" becomes "3月".
		tv_month.setText(month + "月");
		tv_day.setText(finishList.get(position).getDay() + "");
		tv_destnationcontent.setText("差"
				+ finishList.get(position).getTarget()
				+ "次轻松完成可解锁下一阶段锻炼");

		// 心得内容
		tv_levelcontent.setText(finishList.get(position).getContent());

		// Status "1", "2" and "3" map to the labels easy, normal and hard; any other value leaves
		// the layout's default text.
		if (finishList.get(position).getFinish_status().equals("1")) {

			tv_level.setText("轻松");
		} else if (finishList.get(position).getFinish_status().equals("2")) {
			tv_level.setText("一般");
		} else if (finishList.get(position).getFinish_status().equals("3")) {
			tv_level.setText("困难");
		}

		return v;
	}

	/**
	 * Shows the text wrapped in quotation marks, so "ok" becomes “ ok ”, or hides the view when
	 * the text is null or empty.
	 */
	private void stringBuff(TextView textView, String string) {
		if (string != null && !string.equals("")) {
			textView.setVisibility(View.VISIBLE);
			textView.setText("“ " + string + " ”");
		} else {
			textView.setVisibility(View.GONE);
		}

	}

}
