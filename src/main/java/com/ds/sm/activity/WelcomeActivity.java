/*
 * Routing entry screen that starts no UI of its own: it compares the stored first-use flag and
 * saved version code with the installed package's versionCode. Returning users on an unchanged or
 * older version go to LoginActivity; otherwise both flags are updated and GuideActivity opens.
 * Either branch finishes this activity so Back never lands here.
 */
package com.ds.sm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ds.sm.util.SPUtils;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isFirstUse   = (Boolean) SPUtils.get(this, "isFirstUSE", true);
		int     versionCode   = (Integer) SPUtils.get(this, "my_versionCode", 0);
	
		// Example: not first use, stored 5, installed 5 gives login; installed 6 gives the guide
		// again.
		if (!isFirstUse && getVersionCode() <= versionCode) {//本地不是第一次登录并且version为最新，则跳登录页面
			Intent intent =  new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {//用户第一次进入应用或version有更新
			// Saved before the guide opens, so the next launch skips the guide until the version
			// code rises.
			SPUtils.put(this, "isFirstUSE", false);
			SPUtils.put(this, "my_versionCode", getVersionCode());
			Intent intent =  new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		}

	}


	/**   
	* 获取软件的version   
	*/    
	private int getVersionCode() {
		PackageManager packageManager 	  = getPackageManager();
        PackageInfo packInfo  = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return packInfo.versionCode;
	}
}
