package com.ds.sm.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ds.covestro.R;

/**
 * The photo of the sport check-in card being made (imagePath), the finished card (bmp), and the
 * icons of the sport items, indexed by sport item id - 1.
 */
public class BimpVideo {

	public static String imagePath;
	public static Bitmap bmp;
	/**
	 * Sport item id 1 is gym and id 25 is js; an id outside 1..25 throws.
	 */
	public static int[] sportsImg = { R.drawable.gym, R.drawable.crossfit, R.drawable.yoga,
			R.drawable.running, R.drawable.cycle, R.drawable.walk, R.drawable.combat,
			R.drawable.swimming, R.drawable.boxing, R.drawable.ballet, R.drawable.mountaineering,
			R.drawable.basketball, R.drawable.football, R.drawable.badminton,
			R.drawable.tabletennis, R.drawable.tennis, R.drawable.other, R.drawable.other,
			R.drawable.plank, R.drawable.other, R.drawable.taiji, R.drawable.longzhou,
			R.drawable.other, R.drawable.mjx, R.drawable.js };

	/** Decodes the photo at a size no side of which is over 800 pixels. */
	public static Bitmap decodePhoto(String path) {
		return decodeSampled(path, 800);
	}

	static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves until the longer side fits: 4000x3000 with maxSide 800 stops at 8, giving
		// 500x375.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		// Fresh options so the second pass decodes the pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
