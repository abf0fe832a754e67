/*
 * Stand-in for the rewarded video ad service (not rebuilt): a plain screen that says so; no reward.
 */
package com.external.advertise;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ToutiaoRewardVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("视频广告服务替身：没有广告，没有奖励");
		setContentView(text);
	}
}
