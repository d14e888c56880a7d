package com.ds.sm.util;

import android.graphics.Bitmap;

import com.ds.sm.AppDirConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps JPEG copies of picked pictures in the app's picture cache.
 */
public class FileUtils {

	public static void saveBitmap(Bitmap bm, String name) {
		File dir = new File(AppDirConstants.CACHE_APP_PIC_DIR);
		dir.mkdirs();
		try {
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
}
