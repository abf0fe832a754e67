/*
 * Shows a plain screen whose window title and only view read "邮箱 " followed by the "type" extra; a
 * missing extra shows as null.
 */
package com.JALBERO.MailBoxManager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 邮箱 模块界面，按 type 打开
 */
public class MailBoxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = "邮箱 " + getIntent().getStringExtra("type");
		setTitle(title);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		setContentView(titleView);
	}
}
