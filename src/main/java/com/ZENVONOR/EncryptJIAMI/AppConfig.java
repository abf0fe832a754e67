/*
 * Reads the download page address from the download_url string resource.
 */
package com.ZENVONOR.EncryptJIAMI;

import android.content.Context;

public class AppConfig {

	// 下载页地址
	public static String getDownloadUrl(Context context) {
		return context.getString(R.string.download_url);
	}
}
