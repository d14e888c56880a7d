/*
 * Downloads into localPath + ".part" and renames that file to localPath only after the whole body
 * has arrived, so an existing target is a finished file. Progress and outcome are posted through a
 * Handler on the main looper. stopDown sets a volatile flag, which is checked before the start,
 * after each read and after the transfer.
 */
package com.ds.sm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one action video to its place in the video cache. The listener hears the progress
 * (0 to 100) and the outcome on the main thread.
 */
public class VideoDownUtils extends Thread {

	public interface VideoUpDataValue {
		void sendUpDataValue(int progress);

		void downloadComplete(boolean ok);

		void downloadFailure();

		void downloadNotStarted();
	}

	private final String url;
	private final String localPath;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private VideoUpDataValue listener;
	private volatile boolean stopped;

	public VideoDownUtils(Context context, String url, String localPath) {
		this.url = url;
		this.localPath = localPath;
	}

	public void setDataValueListening(VideoUpDataValue listener) {
		this.listener = listener;
	}

	/** Stops the transfer; a stopped download reports nothing more and leaves no file. */
	public void stopDown() {
		stopped = true;
	}

	@Override
	public void run() {
		// Stopped before the thread ran, so only downloadNotStarted is reported.
		if (stopped) {
			post(-1);
			return;
		}
		File target = new File(localPath);
		File part = new File(localPath + ".part");
		try {
			target.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length; progress then stays at 0 until the end.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n, last = -1;
				while ((n = in.read(buf)) > 0) {
					if (stopped) {
						break;
					}
					out.write(buf, 0, n);
					done += n;
					// A percentage is posted only when it changes: with a total of 2,000,000
					// bytes, 8,192 bytes give 0 and 20,000 give 1.
					int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (progress != last) {
						last = progress;
						post(progress);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			// A stop during the transfer discards the part file and reports nothing.
			if (stopped) {
				part.delete();
				return;
			}
			// downloadComplete(false) means the bytes arrived but the rename failed.
			final boolean ok = part.renameTo(target);
			mainHandler.post(new Runnable() {
				public void run() {
					listener.downloadComplete(ok);
				}
			});
		} catch (Exception e) {
			part.delete();
			// An error that follows a stop is not reported as a failure.
			if (!stopped) {
				post(-2);
			}
		}
	}

	/** progress 0..100, -1 for "not started", -2 for "failed". */
	private void post(final int progress) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (progress == -1) {
					listener.downloadNotStarted();
				} else if (progress == -2) {
					listener.downloadFailure();
				} else {
					listener.sendUpDataValue(progress);
				}
			}
		});
	}
}
