/*
 * Queries the media store for every external image's id, path and album name, and groups the
 * images into one ImageBucket per album name. The albums keep the order in which the cursor first
 * meets them. The result is cached in a process-wide singleton. init must run first, because the
 * query uses the ContentResolver it stores.
 */
package com.ds.sm.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store, grouped by album.
 */
public class AlbumHelper {

	/**
	 * Created lazily and not synchronized, so getHelper is meant for a single thread such as the
	 * main thread.
	 */
	private static AlbumHelper instance;
	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/** The albums with their pictures; read again when refresh is true or on the first call. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Returns the cached list itself, so every caller shares the same instance and its
		// buckets.
		if (buckets != null && !refresh) {
			return buckets;
		}
		// A LinkedHashMap keeps albums in first-seen order; a HashMap would shuffle them.
		Map<String, ImageBucket> byName = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// A null cursor yields an empty list, which is still cached.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// The thumbnail path is the picture's own path, so the grid loads full pictures
				// and relies on the image loader to scale them.
				item.thumbnailPath = item.imagePath;
				String name = cursor.getString(2);
				ImageBucket bucket = byName.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					byName.put(name, bucket);
				}
				bucket.imageList.add(item);
				// Keeps count equal to imageList's size, which ImageBucketAdapter shows.
				bucket.count++;
			}
			cursor.close();
		}
		// Copies the map's values into a new list, so a refresh replaces the cache rather than
		// changing the list earlier callers hold.
		buckets = new ArrayList<ImageBucket>(byName.values());
		return buckets;
	}
}
