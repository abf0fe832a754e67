/*
 * Bound service that watches directories with one FileObserver per path and turns file events into
 * app-local broadcasts. A deletion sends the deleteFile action with the full path in "Name"; a
 * create, finished write or move-in sends the encrypt action with the path in "File". Clients get
 * the instance through LocalBinder, register paths with addWatchPath and then call startWatching,
 * while removeFile and onDestroy stop observers. The map is guarded by the instance lock, and
 * events arrive on the FileObserver thread.
 */
package com.velreren.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.FileObserver;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件监控服务：监控添加的文件夹，新写入或移入的文件广播 SearchActivity.handler.encrypt，删除的文件广播 SearchActivity.handler.deleteFile
 */
public class FileMonitorService extends Service {

	private final IBinder binder = new LocalBinder();

	private final Map<String, FileObserver> observers = new HashMap<String, FileObserver>();

	public class LocalBinder extends Binder {
		public FileMonitorService getService() {
			return FileMonitorService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// 添加准备监控的文件夹
	public synchronized void addWatchPath(String path, int pid) {
		// A path already present keeps its observer, so adding the same path twice creates no
		// second watcher.
		if (!observers.containsKey(path)) {
			observers.put(path, new PathObserver(path));
		}
	}

	// 开始监控已存在的文件夹
	public synchronized void startWatching() {
		for (Map.Entry<String, FileObserver> entry : observers.entrySet()) {
			// Paths that are not existing directories right now are skipped but stay in the map,
			// so a later call starts them once they exist.
			if (new File(entry.getKey()).isDirectory()) {
				entry.getValue().startWatching();
			}
		}
	}

	// 停止并移除该路径的监控
	public synchronized void removeFile(String path) {
		FileObserver observer = observers.remove(path);
		if (observer != null) {
			observer.stopWatching();
		}
	}

	@Override
	public void onDestroy() {
		for (FileObserver observer : observers.values()) {
			observer.stopWatching();
		}
		super.onDestroy();
	}

	private class PathObserver extends FileObserver {

		private String path;

		PathObserver(String path) {
			super(path, CREATE | CLOSE_WRITE | MOVED_TO | DELETE);
			this.path = path;
		}

		@Override
		public void onEvent(int event, String name) {
			// An event without a name has no file to report.
			if (name == null) {
				return;
			}
			Intent intent;
			// Deletion is tested first. CREATE and CLOSE_WRITE on the same new file each send
			// their own encrypt broadcast.
			if ((event & DELETE) != 0) {
				intent = new Intent("SearchActivity.handler.deleteFile");
				intent.putExtra("Name", path + "/" + name);
			} else {
				intent = new Intent("SearchActivity.handler.encrypt");
				intent.putExtra("File", path + "/" + name);
			}
			// 广播只在本应用内
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
}
