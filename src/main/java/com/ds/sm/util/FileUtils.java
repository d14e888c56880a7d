package com.ds.sm.util;

import android.graphics.Bitmap;

import com.ds.sm.AppDirConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: JPEG copies of picked pictures in the app's picture cache, and stream copying.
 */
public class FileUtils {

	public static void saveBitmap(Bitmap bm, String name) {
		File dir = new File(AppDirConstants.CACHE_APP_PIC_DIR);
		dir.mkdirs();
		try {
			// ".JPEG" is added to the name, so "avatar" becomes "avatar.JPEG".
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".JPEG"));
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Copies the stream to its end, closing neither. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end of the stream; nothing is flushed here.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
