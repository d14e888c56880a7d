/*
 * Reads and writes string settings kept in one Properties file inside an app-private directory,
 * through one shared instance. Every write loads the whole file with get(), changes it in memory
 * and rewrites it with setProps, so the file always ends up holding the merged result.
 */
package com.ds.sm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppConfig {

	private final static String APP_CONFIG = "config_covestro";

	private Context mContext;
	private static AppConfig appConfig;

	/**
	 * The first Context passed is kept for the instance's life; later calls return the same object
	 * and ignore their argument.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig != null)
			return appConfig;

		appConfig = new AppConfig();
		appConfig.mContext = context;
		return appConfig;
	}

	/**
	 * Any failure, a missing file on first use included, leaves props empty rather than throwing.
	 * If opening failed, fis is null and the error from close is caught as well.
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();

		try {
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			props.load(fis);
		} catch (Exception e) {

		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	private void setProps(Properties properties) {
		FileOutputStream fos = null;

		try {
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);
			properties.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	public void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * get() never returns null, so this yields the stored value, or null when the key is absent.
	 */
	public String get(String key) {
		Properties props = get();
		return (props != null) ? (props.getProperty(key)) : null;
	}

	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}

}
