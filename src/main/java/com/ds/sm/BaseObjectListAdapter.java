/*
 * Supplies a list view with Entity objects: the count and item lookups read the list given to the
 * constructor, each item id is simply its row position, and the context and inflater are kept for
 * the subclasses that build rows.
 */
package com.ds.sm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ds.sm.entity.Entity;

import java.util.List;

/**
 * Base of the list adapters over entity lists; subclasses draw the rows.
 */
public class BaseObjectListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<? extends Entity> mDatas;

	public BaseObjectListAdapter(Context context, List<? extends Entity> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing on
		// size().
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
