/*
 * Shows one album's pictures as a grid of cells, each loaded asynchronously by the shared
 * ImageLoader from a file URI. The static uri helper also builds the album covers in
 * ImageBucketAdapter.
 */
package com.ds.sm.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ds.covestro.R;
import com.ds.sm.entity.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of one album as a grid of thumbnails.
 */
public class MyImageGridAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageItem> dataList;

	public MyImageGridAdapter(Activity act, List<ImageItem> list) {
		this.act = act;
		this.dataList = list;
	}

	/** The thumbnail when the gallery has one, else the picture itself. */
	static String uri(ImageItem item) {
		// Uses the full picture when thumbnailPath is null; AlbumHelper sets both to the same
		// path, so for its items they name the same file.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		return "file://" + path;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView index the list without this check.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.grid_image);
		// Blanks a recycled cell before the asynchronous load, so it doesn't show the picture it
		// held before.
		image.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(uri(dataList.get(position)), image);
		return convertView;
	}
}
