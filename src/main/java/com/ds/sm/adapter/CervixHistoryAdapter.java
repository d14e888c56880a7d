/*
 * Shows one row per history record, with a formatted date, a progress bar set to the whole-number
 * total score and a five-part chart. The chart gets the integer parts of value1, value2 and
 * value3, the integer average of value4 and value5, and the integer part of value6. updateListView
 * swaps the list and refreshes the view in one call.
 */
package com.ds.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.entity.CervixHistoryInfo;
import com.ds.sm.util.DateUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.view.ScoreProgressBar;
import com.ds.sm.view.StatscsView;

import java.util.List;

public class CervixHistoryAdapter extends BaseAdapter {

	private List<CervixHistoryInfo> info;
	private Context context;

	public CervixHistoryAdapter(Context context, List<CervixHistoryInfo> info) {
		this.context = context;
		this.info = info;
	}

	public void updateListView(List<CervixHistoryInfo> info) {
		this.info = info;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return info.size();
	}

	@Override
	public Object getItem(int item) {

		return info.get(item);
	}

	@Override
	public long getItemId(int id) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHorder horder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cervixhistoryadapter, null);
			horder = new ViewHorder(convertView);
			convertView.setTag(horder);
		} else {
			horder = (ViewHorder) convertView.getTag();
		}

		// add_date holds seconds; appending "000" turns it into milliseconds, e.g. "1500000000"
		// becomes 1500000000000.
		horder.date_tv.setText(DateUtils.formatDate(context,
				StringUtils.toLong(info.get(index).add_date + "000")));
		// Splitting on the dot keeps only the integer part, e.g. "87.5" gives "87" and a progress
		// of 87.
		int total = StringUtils.toInt(info.get(index).total.split("\\.")[0]);
		horder.scorebar.setProgress(total);

		int value4 = StringUtils.toInt(info.get(index).value4.split("\\.")[0]);
		int value5 = StringUtils.toInt(info.get(index).value5.split("\\.")[0]);

		String value1 = info.get(index).value1.split("\\.")[0];
		String value2 = info.get(index).value2.split("\\.")[0];
		String value3 = info.get(index).value3.split("\\.")[0];
		// average of the upper and lower values
		String value4_1 = (value4 + value5) / 2 + "";
		String value5_1 = info.get(index).value6.split("\\.")[0];

		// The order of this array is the order the chart fills its parts.
		String[] values = { value1, value2, value3, value4_1, value5_1 };
		horder.statscsView.fillRect(values);

		return convertView;
	}

	private class ViewHorder {
		private ScoreProgressBar scorebar;
		private StatscsView statscsView;
		private TextView date_tv;

		public ViewHorder(View view) {
			date_tv = (TextView) view.findViewById(R.id.date_tv);
			scorebar = (ScoreProgressBar) view.findViewById(R.id.scorebar);
			statscsView = (StatscsView) view.findViewById(R.id.statscsView);

		}
	}

}
