package com.ds.sm;

import android.app.Application;

import com.ds.sm.entity.Test;
import com.ds.sm.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The application: starts the image loader and holds the body tests that the register, test
 * and home screens share.
 */
public class AppContext extends Application {

	/** The six body tests of the current test run, from home1/bodyTest. */
	public ArrayList<Test> tests;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean isNetworkConnected() {
		return Utils.isNetConnected(this);
	}
}
