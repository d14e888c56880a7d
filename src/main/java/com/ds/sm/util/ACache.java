package com.ds.sm.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small disk cache under the app's cache directory, one file a key, kept for offline use.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		// The file name is the key's hashCode; for example, key "a" is stored in file "97".
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		put(key, (Serializable) value);
	}

	/**
	 * A failed write is only printed and the caller is not told; a partly written file later reads
	 * back as null.
	 */
	public void put(String key, Serializable value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The stored object, or null when nothing readable is stored under the key. */
	public Object getAsObject(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getAsString(String key) {
		Object value = getAsObject(key);
		// A stored object of another type reads as null, the same as a missing key.
		return value instanceof String ? (String) value : null;
	}
}
