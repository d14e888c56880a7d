/*
 * Chooses a working directory once, at class load, and derives the cache, picture, video, apk and
 * music paths from it, each ending in "/".
 */
package com.ds.sm;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

@SuppressLint("SdCardPath")
public class AppDirConstants {

	public static String WORK_DIR;
	public static String CACHE_DIR;
	public static String CACHE_APP_PIC_DIR;
	public static String CACHE_APP_VIDEO_DIR;
	public static String CACHE_APP_APK_DIR;
	public static String CACHE_APP_MUSIC_DIR;

	static {
		WORK_DIR = Environment.getExternalStorageDirectory() + "/.Covestro/";
		File f;
		f = new File(WORK_DIR);
		// mkdirs returns false when the directory already exists, so exists() decides whether the
		// fallback is needed.
		if (!f.mkdirs() && !f.exists()) {
			// external storage unusable: fall back to the internal cache directory
			WORK_DIR = "/data/data/com.daisy/cache/" + "/Covestro/";
			f = new File(WORK_DIR);
			f.mkdirs();
			// File normalizes away the doubled slash in the literal; appending "/" restores the
			// trailing separator the other paths expect.
			WORK_DIR = f.getAbsolutePath() + "/";
		}
		CACHE_DIR = WORK_DIR + "cache/";

		CACHE_APP_PIC_DIR = CACHE_DIR + "pics/";

		CACHE_APP_VIDEO_DIR = WORK_DIR + "videos/";

		CACHE_APP_APK_DIR = WORK_DIR + "apk/";

		CACHE_APP_MUSIC_DIR = WORK_DIR + "music/";

	}

}
