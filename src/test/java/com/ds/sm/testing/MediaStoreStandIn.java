package com.ds.sm.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The part that the tests' MediaStore providers share: the app only reads the phone's media store,
 * so it lists nothing unless a test says otherwise and takes no writes. Test helper only.
 */
public abstract class MediaStoreStandIn extends ContentProvider {
	@Override
	public boolean onCreate() {
		// Reports the provider as ready.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No cursor: nothing is listed unless a subclass overrides this.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are dropped: no row is created and no rows are affected.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
