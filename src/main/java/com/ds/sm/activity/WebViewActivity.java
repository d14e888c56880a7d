/*
 * Shows a web page: the stored language (default "zh") is applied before the layout is inflated,
 * the header title comes from the "club_name" intent extra, JavaScript is enabled and the
 * "des_url" extra is loaded. Links followed inside the page keep loading in the same WebView, and
 * the header back icon closes the screen.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ds.covestro.R;
import com.ds.sm.BaseActivity;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.view.HeaderLayout;

public class WebViewActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read and applied before setContentView, so the layout is inflated only after the
		// language update has run.
		String 			lange 		 = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_webview);
		initViews();
		initEvents();
	}
	
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView rather than letting the system pick another app.
			view.loadUrl(url);
			return true;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		HeaderLayout mHeaderLayout    = (HeaderLayout) findViewById(R.id.webview_title_bar);
		mHeaderLayout.setTitleText(getIntent().getStringExtra("club_name"), 1);
		WebView 	 webView 			   = (WebView) findViewById(R.id.webview);
		WebSettings  webSettings 	 = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("des_url"));
		webView.setWebViewClient(new webViewClient());
		mHeaderLayout.mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		
	}

}
