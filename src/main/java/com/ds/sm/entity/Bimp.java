package com.ds.sm.entity;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a post or an announcement: their paths (drr), the decoded bitmaps
 * (bmp) and how many of the paths are decoded so far (max).
 */
public class Bimp {

	/**
	 * Static, so every screen shares these for the life of the process.
	 */
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/** Decodes the picture at a size no side of which is over 1000 pixels. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		Bitmap bitmap = BimpVideo.decodeSampled(path, 1000);
		// An undecodable file becomes an IOException rather than a null bitmap.
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}
}
