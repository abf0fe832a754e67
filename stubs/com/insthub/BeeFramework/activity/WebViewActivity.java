/*
 * Stand-in for the outside framework's web view screen: a WebView that loads extra "weburl" under
 * the title "webtitle".
 */
package com.insthub.BeeFramework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("webtitle");
		if (title != null) {
			setTitle(title);
		}
		WebView webView = new WebView(this);
		webView.getSettings().setAllowFileAccess(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("weburl"));
	}
}
