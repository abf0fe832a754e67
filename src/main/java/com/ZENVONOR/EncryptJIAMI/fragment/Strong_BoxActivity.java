/*
 * Opens FilesListActivity in "strongbox" mode. When that screen answers with result code 9 and an
 * intent, this screen hands the returned localFilename to EPLMUtiles.openFile; on any answer it
 * then closes itself.
 */
package com.ZENVONOR.EncryptJIAMI.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.JALBERO.EPLMUtiles;
import com.velreren.njsizhi.FilesListActivity;

/**
 * 保险箱：以保险箱模式打开文件列表，选中的文件返回(结果9)后打开
 */
public class Strong_BoxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped on recreation so that a second file list is not started.
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, FilesListActivity.class);
			intent.putExtra("type", "strongbox");
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 9 && data != null) {
			EPLMUtiles.openFile(data.getStringExtra("localFilename"), this);
		}
		finish();
	}
}
