/*
 * Runs on its own thread once start() is called: it streams the URL into localPath and, when flag
 * is INSTALL, opens that file in the package installer.
 */
package com.ds.sm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the app update to a local file and then opens the package installer on it.
 */
public class AppFileDownUtils extends Thread {

	/** flag value: open the installer when the download is complete. */
	public static final int INSTALL = 1;

	private final Context context;
	private final String url;
	private final String localPath;
	private final int flag;

	public AppFileDownUtils(Context context, String url, String localPath, int flag) {
		// The application context outlives the caller, and starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK, which is set below.
		this.context = context.getApplicationContext();
		this.url = url;
		this.localPath = localPath;
		this.flag = flag;
	}

	@Override
	public void run() {
		File file = new File(localPath);
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				// Copies until the stream ends; both streams are closed even when copying fails.
				FileUtils.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download removes the partial file and skips the install step.
			file.delete();
			return;
		}
		if (flag == INSTALL) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
