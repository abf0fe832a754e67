/*
 * Creates three working folders on external storage if they are missing: fspdir under the storage
 * directory, and .JIAMI360 and 360jiami under the public directory path. mkdirs also creates any
 * missing parent folders.
 */
package core.common.setup;

import android.os.Environment;

import java.io.File;

/**
 * 创建外部存储上接收器与文件列表写入的目录
 */
public class Setup {

	public static void start() {
		String[] dirs = {Environment.getExternalStorageDirectory().getAbsolutePath() + "/fspdir",
				Environment.getExternalStoragePublicDirectory("") + "/.JIAMI360",
				Environment.getExternalStoragePublicDirectory("") + "/360jiami"};
		for (String dir : dirs) {
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
}
