package com.ds.sm;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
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

	/** The one request queue of the parts that outlive a screen (the push receiver, list adapters). */
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any screen is created, so the image loader is set up before any displayImage
		// call.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public RequestQueue getRequestQueue() {
		// Built on first use, so a run that never asks makes no queue; every later call returns
		// that same queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public boolean isNetworkConnected() {
		return Utils.isNetConnected(this);
	}
}
