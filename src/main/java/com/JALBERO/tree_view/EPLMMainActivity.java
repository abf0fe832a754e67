/*
 * Shows a plain screen whose window title and only view read "EPLM " followed by the "type" extra;
 * a missing extra shows as null.
 */
package com.JALBERO.tree_view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * EPLM 模块界面，按 type 打开
 */
public class EPLMMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = "EPLM " + getIntent().getStringExtra("type");
		setTitle(title);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		setContentView(titleView);
	}
}
