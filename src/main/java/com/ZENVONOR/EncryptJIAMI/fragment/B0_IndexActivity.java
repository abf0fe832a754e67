/*
 * Hosts HomeFragment in the content root. It is added only on first creation, because after a
 * recreation the fragment manager restores it.
 */
package com.ZENVONOR.EncryptJIAMI.fragment;

import android.app.Activity;
import android.os.Bundle;

/**
 * 首页：承载 HomeFragment
 */
public class B0_IndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new HomeFragment()).commit();
		}
	}
}
