/*
 * Saves a bitmap as an image file in the interim cache folder, and posts form fields plus one file
 * as a multipart/form-data body, returning the reply text. The File that saveMyBitmap returns can
 * go straight to doPost, and both methods pass IOException on to the caller.
 */
package com.ds.sm.net;

import android.graphics.Bitmap;

import com.ds.sm.AppDirConstants;
import com.ds.sm.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Picture uploads: a multipart POST of the form fields and one file.
 */
public class NetUtil {

	/**
	 * Set once when the class loads, so every upload in the process uses the same delimiter; it
	 * must not occur inside any part's content.
	 */
	private static final String BOUNDARY = "----form" + System.currentTimeMillis();

	/**
	 * Writes the bitmap into the img_interim folder, where the avatar readers look for a local
	 * file, as PNG or JPEG after the name's ending.
	 */
	public static File saveMyBitmap(String fileName, Bitmap bitmap) throws IOException {
		File dir = new File(AppDirConstants.CACHE_DIR + "img_interim/");
		dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Only a name ending in .png, in any case, gives PNG; any other name, such as a.jpg or
			// a.webp, is written as JPEG at quality 90.
			bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** Posts the fields and the file as multipart/form-data and returns the answer's text. */
	public static String doPost(String url, Map<String, String> params, File file)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.writeBytes("--" + BOUNDARY + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
				out.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				// writeBytes keeps only the low byte of each char, which is enough for the header
				// lines; values go through their UTF-8 bytes so non-ASCII text stays whole.
				out.write(entry.getValue().getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				FileUtils.copy(in, out);
			} finally {
				in.close();
			}
			// The leading CRLF ends the file's content, and the two dashes after the boundary mark
			// the end of the whole body.
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
		} finally {
			out.close();
		}
		// The body is written and closed above before the reply is read; an HTTP error status
		// makes getInputStream throw IOException.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			FileUtils.copy(in, body);
			return body.toString("UTF-8");
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
