/*
 * A link span whose click opens WebViewActivity with the span's URL in the "weburl" extra, instead
 * of URLSpan's own view intent.
 */
package com.JALBERO.Entity;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.insthub.BeeFramework.activity.WebViewActivity;

/**
 * 可点击链接：在 WebViewActivity 中打开链接地址
 */
public class MyURLSpan extends URLSpan {

	private Context context;

	public MyURLSpan(String url, Context context) {
		super(url);
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// NEW_TASK lets the stored context be an application or service context, not only an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("weburl", getURL());
		context.startActivity(intent);
	}
}
