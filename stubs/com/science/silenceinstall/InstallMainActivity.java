/*
 * Stand-in for silent install, which needs system rights: hands the apk at extra "weburl" to the
 * system installer through the FileProvider and finishes.
 */
package com.science.silenceinstall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = FileProvider.getUriForFile(this, "com.ZENVONOR.EncryptJIAMI.fileprovider", new File(getIntent().getStringExtra("weburl")));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
		finish();
	}
}
