/*
 * Lists photo albums: each cell shows the album name, its picture count and, as a cover, the
 * album's first picture. The cover is loaded asynchronously by the shared ImageLoader from a file
 * URI built by MyImageGridAdapter.uri. The list is kept by reference, so after changing it the
 * caller must call notifyDataSetChanged.
 */
package com.ds.sm.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.entity.ImageBucket;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The photo albums: each cell shows the album's first picture, its name and its picture count.
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView index the list without this check.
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
			// Inflates only when no recycled row is passed in; a recycled row keeps its views, and
			// each of them is overwritten below.
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.bucket_cover);
		TextView name = (TextView) convertView.findViewById(R.id.bucket_name);
		TextView count = (TextView) convertView.findViewById(R.id.bucket_count);
		ImageBucket bucket = dataList.get(position);
		name.setText(bucket.bucketName);
		count.setText(String.valueOf(bucket.count));
		// Clears the cover first, so a recycled row doesn't keep the previous album's picture
		// while loading, or at all when this album has no pictures.
		cover.setImageDrawable(null);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			// An album whose picture list is null or empty keeps the blank cover.
			ImageLoader.getInstance().displayImage(MyImageGridAdapter.uri(bucket.imageList.get(0)), cover);
		}
		return convertView;
	}
}
