/*
 * Static helpers for an Android app that keeps files encrypted through a native library and shows
 * previews of them. openFile is the main path. It records the file and may send the user to a
 * fingerprint or sign-in screen. It then configures the native layer with the stored key and user
 * settings through setContext, decrypts encrypted files into the app's files directory, and picks
 * a viewer from getFileCategory. The first failed setContext also registers ReceiverEncrypt, binds
 * FileMonitorService and starts certificate loading; the receiver then drives the monitor service
 * that monitorConnection stores in a static field.
 */
package com.JALBERO;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.JALBERO.Entity.MyURLSpan;
import com.ZENVONOR.EncryptJIAMI.R;
import com.ZENVONOR.EncryptJIAMI.activity.A0_SigninActivity;
import com.ZENVONOR.pdfui.PDFActivity;
import com.insthub.BeeFramework.activity.WebViewActivity;
import com.velreren.service.FileMonitorService;

import core.common.cert.CertLoader;
import core.common.constant.Constants;
import core.common.setup.Setup;

import fingerprint.com.fingerprintrecognition.FingerprintMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class EPLMUtiles {

	/**
	 * Holds the certificate loader that openFile creates and runs on its own thread the first time
	 * the native context cannot be set.
	 */
	private static CertLoader certTask = null;
	/**
	 * Native entry points backed by the library loaded in the static block below; none of them can
	 * be called before that block has run.
	 */
	public static native String getStrFromJNI();
	public static native Boolean encryptFile(String fileName, byte[] key);
	public static native Boolean decryptFile(String fileName, int number,String filePath);
	public static native Boolean isEncryptFile(String fileName);
	/**
	 * Passes the public symmetric key, user and group ids, rank and permission flags, and a mode
	 * to the native layer. openFile always passes mode 2. A false result means the native layer
	 * rejected the settings.
	 */
	public static native Boolean setContext(byte[] pubSymKey, int rankLevel, int groupId, int userId, int fileCreateRank, int delPasswordOk, int rightDelPasswordOk,
											int share, int bossId, int sign, int mode);

	static {
		System.loadLibrary("jni-demo");							//加载jni-demo
	}

	//获取当前程序的version code
	public synchronized static int getVersionCode(Context context) {
		// Any failure while looking up this package's info, such as a missing package manager
		// entry, is printed and reported as version code 0.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	// 获取文件缓存路径
	public static final String getCacheDirPath(Context context) {
		// Returns the app-private cache directory for the given context as an absolute path
		// string.
		File projdir = context.getCacheDir();	
		return projdir.getAbsolutePath(); 
		
	}
	
	/**
	 * Builds a path under a fixed pdm cache directory and creates that directory when it is
	 * missing; the file itself is not created.
	 */
	public static String getPdmCachePath(String fileName)
	{
		String fullFileName = "/data/data/com.ZENVONOR.EncryptJIAMI/cache/pdm/" + fileName;
		File projdir = new File("/data/data/com.ZENVONOR.EncryptJIAMI/cache/pdm/");
		if(!projdir.exists())
			projdir.mkdirs();
		return fullFileName;
	}
	
	/**
	 * Returns null for a null or empty path and also when opening or reading the file throws. The
	 * buffer is sized from available() and filled by a single read. Base64.DEFAULT output carries
	 * line breaks.
	 */
	public static String encodeFileToBase64(String filePath)
	{
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		FileInputStream in = null;
	    String result = null;
	    byte[] fileblock = null;
	    try {
	        in = new FileInputStream(filePath);
	        fileblock = new byte[in.available()];
	        in.read(fileblock);
	        result = Base64.encodeToString(fileblock, Base64.DEFAULT);
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally{
	        if (in != null){
	            try{
	                in.close();
	            }
	            catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return result;
	}
	// MD5加密
	public static String md5Hex(String msg) {
		// Empty or null input gives an empty string, not the digest of empty input. The text is
		// encoded with the platform default charset.
		if (TextUtils.isEmpty(msg)) {
			return "";
		}
		StringBuffer buffer = new StringBuffer("");
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			byte[] resultBytes = digest.digest(msg.getBytes());
			int digestInt;
			for (byte digest2 : resultBytes) {
				// Masking with 0xff turns a negative byte into 0 to 255 before hex conversion. For
				// example, byte -1 becomes 255, which gives "ff".
				digestInt = digest2 & 0xff;
				String hexString = Integer.toHexString(digestInt);
				// Single-digit hex values get a leading zero, so byte 10 gives "0a", and every
				// digest becomes exactly 32 hex characters.
				if (hexString.length() == 1) {
					buffer.append("0").append(hexString);
				} else {
					buffer.append(hexString);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}
	// 获取文件存储路径
	public static String getFilesPath(String fileName)
	{
		// Files are grouped by category folder under the app's files directory, which is created
		// when missing. For example, "x.png" maps to .../files/Picture/x.png.
		String fullFileName = "/data/data/com.ZENVONOR.EncryptJIAMI/files/" + getFileCategory(fileName);
		File projdir = new File(fullFileName);
		if(!projdir.exists())
			projdir.mkdirs();
		fullFileName = fullFileName + "/" + fileName;
		return fullFileName;
	}
	/**
	 * Shared 8-byte scratch buffer reused by every longToBytes call.
	 */
	private static ByteBuffer longBuffer = ByteBuffer.allocate(8);

	/**
	 * Writes the long big-endian, the ByteBuffer default, at index 0. The bytes are then copied
	 * out because array() returns the shared backing array, which the next call overwrites. For
	 * example, 1L gives seven zero bytes followed by 1.
	 */
	public static byte[] longToBytes(long x)
	{
		longBuffer.putLong(0,x);
		byte[] bb = longBuffer.array();
		byte[] c = new byte[8];
		for(int i=0;i<8;i++)
			c[i] = bb[i];
		return c;
	}

	/**
	 * Reads the Base64 key saved under "pubsymkey" without line wrapping into
	 * CertLoader.pubSymKey. An empty preference or a decoding failure leaves the current key
	 * unchanged.
	 */
	public static void loadPubSymKey(Context context) {
		SharedPreferences userInfoSharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String pubsymkeyb64 = userInfoSharedPreferences.getString("pubsymkey", "");
		if (!pubsymkeyb64.equals("")) {
			try {
				byte[] disk =  Base64.decode(pubsymkeyb64, Base64.NO_WRAP);
				CertLoader.pubSymKey = disk;
			} catch (Exception e) {}
		}
	}

	/**
	 * From Lollipop on, the IMEI is read through reflection; older releases call getDeviceId
	 * directly. Any exception, including a missing permission, is printed and the empty string is
	 * returned.
	 */
	public static String getDeviceId(Context context) {
		String id = "";
	    try {
	        TelephonyManager tm = (TelephonyManager) context
	                .getSystemService(Context.TELEPHONY_SERVICE);
	       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			   Method getImeiMethod = tm.getClass().getMethod("getImei");
			   id = (String) getImeiMethod.invoke(tm);
		   } else {
	    	   String ID_PERMISSION = Manifest.permission.READ_PHONE_STATE;
	    	    ContextCompat.checkSelfPermission(context, ID_PERMISSION);
	    	    id = tm.getDeviceId();
	       }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return id;
	}
	/**
	 * Cuts at the last dot only, so "a.b.txt" gives "a.b", a name without a dot comes back
	 * unchanged, and ".txt" gives an empty string.
	 */
	public static String stripExtension(String str) {
		if (str == null)
			return null;
		int pos = str.lastIndexOf(".");
		if (pos == -1 || pos >= str.length())
			return str;
		return str.substring(0, pos);
	}

	// 复制文件到相册目录并通知媒体库
	public static boolean saveToCameraAlbum(Context context, File file) {
		// Returns false when a file of the same name already exists in DCIM/Camera or the copy
		// fails. Otherwise it copies the file, adds a media row, requests a scan and broadcasts
		// the new file. Any exception along the way also gives false.
		boolean result;
		try {
			result = true;
			String fileName = file.getName();
			String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			File target = new File(dcimPath + "/Camera", fileName);
			if (target.exists()) {
				return false;
			}
			if (!copyFile(file.getPath(), target.getPath())) {
				return false;
			}
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues(5);
			values.put("_display_name", target.getName());
			values.put("_data", target.getPath());
			// The media store expects seconds, so milliseconds are divided by 1000. For example,
			// 5500 ms gives 5.
			values.put("date_modified", System.currentTimeMillis() / 1000L);
			values.put("_size", target.length());
			// Picture category files are labelled image/jpeg and all others video/3gp, while the
			// row is always inserted into the images table.
			if (getFileCategory(file.getName()).equals("Picture")) {
				values.put("mime_type", "image/jpeg");
			} else {
				values.put("mime_type", "video/3gp");
			}
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(target.getPath()))));
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Receives the app's SearchActivity.handler.* broadcasts that openFile registers for. Actions
	 * that use monitorService need the bind in openFile to have connected, because
	 * monitorConnection is the only place that field is set.
	 */
	public static class ReceiverEncrypt extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Encrypt and deleteFile share this branch, but deleteFile only removes the path given
			// in the "Name" extra and then returns.
			if (intent.getAction().equals("SearchActivity.handler.encrypt") || intent.getAction().equals("SearchActivity.handler.deleteFile")) {
				String fileName = intent.getStringExtra("File");
				if (intent.getAction().equals("SearchActivity.handler.deleteFile")) {
					monitorService.removeFile(intent.getStringExtra("Name"));
					return;
				}
				SharedPreferences sp = context.getSharedPreferences("fileInfo", Context.MODE_PRIVATE);
				String savedPath = sp.getString("filePath", "/");
				// Both substrings keep the leading slash, so "/a/b.doc" and "/c/b.doc" both give
				// "/b.doc". A file whose name matches the saved filePath entry is ignored even if
				// its folder differs.
				String savedName = savedPath.substring(savedPath.lastIndexOf("/"));
				String currentName = fileName.substring(fileName.lastIndexOf("/"));
				if (savedName.equals(currentName))
					return;		
				// Makes sure the hidden .JIAMI360 folder at the top of public external storage
				// exists before the encryption check.
				String encryptDir = Environment.getExternalStoragePublicDirectory("") + "/" + ".JIAMI360" + "/";
				File fi = new File(encryptDir);
				if(!fi.exists()) {
					fi.mkdir();
				}
				if (isEncryptFile(fileName) == false) {

				}
			}else if(intent.getAction().equals("SearchActivity.handler.decrypt")){

			}else if (intent.getAction().equals("SearchActivity.handler.debug")){
				Toast.makeText(context, intent.getStringExtra("service"), Toast.LENGTH_SHORT).show();

			}else if (intent.getAction().equals("SearchActivity.handler.start")){
				// Starts watching the paths already added to the monitor service without adding
				// any new ones.
				monitorService.startWatching();
			}else if (intent.getAction().equals("SearchActivity.handler.addstart")) {
				// Creates fspdir on external storage when missing, adds it together with a DCIM
				// folder to the watch list under this process id, and then starts watching.
				String sdcardpath = "";
				sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();			
				sdcardpath += "/fspdir";
				
				try
				{
					File fi = new File(sdcardpath);
					if(!fi.exists()) {
						fi.mkdir();
					}
				} catch (Exception ex)
				{
					Toast.makeText(context, "查询控异常:"+sdcardpath, Toast.LENGTH_SHORT).show();
				}
				
				// The watched paths are registered under this process id.
				int pid = android.os.Process.myPid();
				monitorService.addWatchPath(sdcardpath, pid);
				String android_version = Build.VERSION.RELEASE;
				// On releases whose version string starts with "4.2", the dcim folder under every
				// entry of /storage is watched. If /storage is missing or empty, only the primary
				// external storage dcim folder is used.
				if(android_version.startsWith("4.2")){
				    File files=new File("/storage");
				    File[] filelist=files.listFiles();
				    if (files.exists() && filelist.length != 0) {

                        for (int i=0; i<filelist.length; i++) {
                            String path = filelist[i].getAbsolutePath() + "/dcim";
                            monitorService.addWatchPath(path, pid);
                        }
                    } else {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dcim";
                        monitorService.addWatchPath(path, pid);
                    }
				}
				else{
					// On every other release, a single /sdcard/dcim path is watched.
					String path="/sdcard";
					File file=new File(path);
					path=file.getAbsolutePath()+"/dcim";
					monitorService.addWatchPath(path, pid);
				}
				monitorService.startWatching();
			}
		}
	}

	/**
	 * Bound service instance set and cleared only by monitorConnection; it stays null until the
	 * bind started in openFile connects.
	 */
	private static FileMonitorService monitorService = null;
	/**
	 * Non-null once openFile has registered the receiver, which also keeps the setup block in
	 * openFile from running a second time.
	 */
	private static ReceiverEncrypt receiver;

	/**
	 * From API 33 an export flag is required, and RECEIVER_NOT_EXPORTED limits delivery to
	 * broadcasts from this app. Earlier releases use the plain registration.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver appReceiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(appReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(appReceiver, filter);
		}
	}

	/**
	 * Saves the path as recentlyOpenedPath before any checks, so it is stored even when a
	 * fingerprint or sign-in screen interrupts the opening.
	 */
	public static void openFile(final String fileName, final Context context) {
        SharedPreferences userInfoSharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor userInfoEditor = userInfoSharedPreferences.edit();
        userInfoEditor.putString("recentlyOpenedPath", fileName);
        userInfoEditor.commit();
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// When "isLaContext" asks for a fingerprint and "laContext" is not yet true, only the
		// fingerprint screen is started and the file is not opened.
		boolean needFinger = sp.getBoolean("isLaContext", false);
		boolean bFingerOK = sp.getBoolean("laContext", false);
		if ((needFinger) && (!bFingerOK)) {
			Intent intent = new Intent(context, FingerprintMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// The key must be loaded from preferences first, because setContext reads
			// CertLoader.pubSymKey. Unset user settings default to 0.
			loadPubSymKey(context);
			boolean s = setContext(CertLoader.pubSymKey, CertLoader.rankLevel, sp.getInt("groupid", 0), sp.getInt("userid", 0),
					sp.getInt("rank_level", 0), sp.getInt("STR_DEPART_SUPPER_DEL_PASSWORD", 0),
					sp.getInt("STR_RIGHT_DEL_PASSWOR_OK", 0), sp.getInt("shareflag", 0),
					sp.getInt("child_groupid0", 0), sp.getInt("priv", 0), 2);
			
			// On the first failed native context, the receiver, the monitor service binding and
			// certificate loading are started for the whole app. The filter then gets the
			// login-success action and the receiver is registered again with it.
			if (!s && receiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("SearchActivity.handler.encrypt");
                filter.addAction("SearchActivity.handler.decrypt");
                filter.addAction("SearchActivity.handler.debug");
                filter.addAction("SearchActivity.handler.addstart");
                filter.addAction("SearchActivity.handler.start");
                filter.addAction("SearchActivity.handler.stop");
                filter.addAction("SearchActivity.handler.deleteFile");
                receiver = new ReceiverEncrypt();
                registerAppReceiver(context.getApplicationContext(), receiver, filter);
                context.getApplicationContext().bindService(new Intent(context, FileMonitorService.class), monitorConnection, Context.BIND_AUTO_CREATE);
                certTask = new CertLoader(context , "mycert.crt");
                Thread certThread = new Thread(certTask);
                certThread.start();
                Setup.start();
                filter.addAction("SearchActivity.handler.login.success");
                context.getApplicationContext().unregisterReceiver(receiver);
				receiver = new ReceiverEncrypt();
				registerAppReceiver(context.getApplicationContext(), receiver, filter);
			}
			// Decrypted output goes into the app's files directory under the original file name,
			// so opening a second file of the same name replaces the earlier copy.
			String destPath = context.getFilesDir().getPath() + "/";
			File ori = new File(fileName);
			String destFileName = destPath + ori.getName();
			File file = new File(destFileName);
			if (isEncryptFile(ori.getAbsolutePath())) {
				// Encrypted files need a signed-in user; with no stored "uid", the sign-in screen
				// opens instead.
				if (sp.getString("uid", "").equals("")) {
					context.startActivity(new Intent(context, A0_SigninActivity.class));
					return;
				}
				// After a failed first attempt, setContext is tried once more, since the setup
				// above may have changed its inputs. A second failure shows a toast and stops.
				if (!s) {
					boolean setOK = setContext(CertLoader.pubSymKey, CertLoader.rankLevel, sp.getInt("groupid", 0), sp.getInt("userid", 0),
							sp.getInt("rank_level", 0), sp.getInt("STR_DEPART_SUPPER_DEL_PASSWORD", 0),
							sp.getInt("STR_RIGHT_DEL_PASSWOR_OK", 0), sp.getInt("shareflag", 0),
							sp.getInt("child_groupid0", 0), sp.getInt("priv", 0), 2);
					if (!setOK) {
						Toast.makeText(context, context.getString(R.string.str_19) + "(无法获取手机标识)", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// A false result covers both a file that is not encrypted and a native decryption
				// that failed or threw; both show the no-permission toast.
				if (decryptFileIfEncrypted(ori.getAbsolutePath(), context, 2, destFileName )) {

					try {
						ClipboardManager clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						// 加密文件打开后监听剪贴板，禁止复制
						if (primaryClipListener != null) {
							clipboardManager.removePrimaryClipChangedListener(primaryClipListener);
						}
						primaryClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

							@Override
							public void onPrimaryClipChanged() {
								// Any clipboard change that carries at least one item counts as a
								// copy attempt. The listener shows a warning, tries to clear the
								// clip, removes itself and ends the whole process with
								// System.exit.
								if(clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemCount() > 0) {
									Toast.makeText(context.getApplicationContext(), "加密文件禁止复制！", Toast.LENGTH_SHORT).show();
									try {
										clipboardManager.setPrimaryClip(clipboardManager.getPrimaryClip());
										clipboardManager.setText(null);
									} catch (Exception e) {
									}

									if (clipboardManager != null && primaryClipListener != null) {
										clipboardManager.removePrimaryClipChangedListener(primaryClipListener);
									}
									System.exit(0);
								}
							}
						};
						clipboardManager.addPrimaryClipChangedListener(primaryClipListener);
					} catch (Exception e) {
						Toast.makeText(context, "不支持的文件格式，请联系客服！", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						// Decrypted pictures open in the web view from their app-private path, and
						// PDFs open in the PDF viewer. Videos and other types only show a toast.
						if(getFileCategory(ori.getName()).equals("Picture")){
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("weburl", "file:///" + file.getPath());
							intent.putExtra("webtitle", "ExampleCrypt预览");
							context.startActivity(intent);
						}else if(getFileCategory(ori.getName()).equals("Video")){
							Toast.makeText(context, "加密预览请到官网下载 www.examplecrypt.example （Encrypted preview, please go to the official website to download!）", Toast.LENGTH_SHORT).show();
						}else{
							// The ".pdf" test matches anywhere in the name and is case sensitive,
							// so "a.pdf.bak" counts while "A.PDF" does not.
							if (file.getName().indexOf(".pdf") >=0)
							{
								try
								{
									Intent intent = new Intent(context, PDFActivity.class);
									intent.putExtra("webtitle", "ExampleCrypt预览");
									intent.putExtra("weburl",file.getPath());
									context.startActivity(intent);
								}catch (Exception e)
								{
									Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
								}
							}else
							{
								Toast.makeText(context, "加密预览请到官网下载 www.examplecrypt.example （Encrypted preview, please go to the official website to download!）", Toast.LENGTH_SHORT).show();
							}
						} 
							
					} catch (Exception e) {
						Toast.makeText(context, "不支持的文件格式，请联系客服！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "没有权限阅读此文件", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Plain files are shown from their original location with no decryption; only CAD
				// files are copied first.
				try {
					if(getFileCategory(ori.getName()).equals("Picture")){
						Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("weburl", "file:///"+ori.getPath());
						intent.putExtra("webtitle", "ExampleCrypt预览");
						context.startActivity(intent);
					}else if(getFileCategory(ori.getName()).equals("Video")){
						Toast.makeText(context, "加密预览请到官网下载 www.examplecrypt.example （Encrypted preview, please go to the official website to download!）", Toast.LENGTH_SHORT).show();
					}else if (getFileCategory(ori.getName()).equals("Cad")){
						Intent fileintent = new Intent();
						fileintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						fileintent.setAction(Intent.ACTION_VIEW);
						// CAD files are copied into the external cache and handed to any app
						// through ACTION_VIEW, using the MIME type from getMimeType. If the copy
						// fails, nothing opens.
						String destPathTmp = context.getExternalCacheDir().getPath();
						File projdir = new File(destPathTmp);
						if (!projdir.exists())
							projdir.mkdirs();
						String cachePath = projdir.getPath() + "/" + ori.getName();
						if (copyFile(ori.getPath(), cachePath)) {
							File file1 = new File(cachePath);
							String type = getMimeType(file1);
							fileintent.setDataAndType(Uri.fromFile(file1), type);
							context.startActivity(fileintent);
						}

					}else{
						if (ori.getName().indexOf(".pdf") >=0)
						{
							try
							{
								Intent intent = new Intent(context, PDFActivity.class);
								intent.putExtra("weburl",ori.getPath());
								context.startActivity(intent);
							}catch (Exception e)
							{
								Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
							}
						}else
						{
							Toast.makeText(context, "加密预览请到官网下载 www.examplecrypt.example （Encrypted preview, please go to the official website to download!）", Toast.LENGTH_SHORT).show();
						}

					}

				} catch (Exception e) {
					Toast.makeText(context, "不支持的文件格式，请联系客服！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Returns false for a file that is already encrypted and when encryption fails or throws. The
	 * key is 16 random bytes: the UUID's most significant long followed by its least significant
	 * long, each big-endian.
	 */
	public static Boolean encryptFileWithRandomKey(String filePath, Context context) {
		try {
			if (isEncryptFile(filePath)) {
				return false;
			}
			UUID uuid = UUID.randomUUID();
			Long l1 = uuid.getMostSignificantBits();
			Long l2 = uuid.getLeastSignificantBits();
			byte[] u1 = longToBytes(l1);
			byte[] u2 = longToBytes(l2);
			byte[] d = new byte[u1.length + u2.length];
			System.arraycopy(u1, 0, d, 0, u1.length);
			System.arraycopy(u2, 0, d, u1.length, u2.length);

			if (encryptFile(filePath, d)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	/**
	 * Returns false for a plain file, and also when decryption fails or throws. The mode is passed
	 * to the native decryptFile unchanged, and destPath is where the output goes.
	 */
	public static Boolean decryptFileIfEncrypted(String filePath, Context context, int mode, String destPath) {
		try {
			if (!isEncryptFile(filePath)) {
				return false;
			}
			if (decryptFile(filePath, mode, destPath)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Stores the bound FileMonitorService, matching the component by a short class name ending in
	 * "FileMonitorService". A binder that is not a LocalBinder is ignored and the field stays
	 * unchanged.
	 */
	private static ServiceConnection monitorConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (name.getShortClassName().endsWith("FileMonitorService")) {
				try{
				monitorService = ((FileMonitorService.LocalBinder) service).getService();
				}catch(Exception e){}
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (name.getShortClassName().endsWith("FileMonitorService")) {
				monitorService = null;
			}
		}
	};

	/**
	 * Any existing target is deleted and recreated, and the whole source is then sent through
	 * transferTo. Failing to open or transfer returns false, while a failure while closing is only
	 * printed and still returns true. An empty source gives an empty target.
	 */
	public static boolean copyFile(String resourceFile, String targetFile) {
		File sourceFile = new File(resourceFile);
		File destFile = new File(targetFile);
		if (destFile.exists()) {
			destFile.delete();
		}
		try {
			destFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//构建读写流
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			fileInputStream = new FileInputStream(sourceFile);
			inputChannel = fileInputStream.getChannel();
			fileOutputStream = new FileOutputStream(destFile);
			outputChannel = fileOutputStream.getChannel();
			inputChannel.transferTo(0, inputChannel.size(), outputChannel);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			inputChannel.close();
			outputChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean hasNavigationBar(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // The real metrics include system decorations and the plain metrics do not, so any gap in
        // either dimension is read as a navigation bar. For example, real 1080x2400 against app
        // 1080x2280 gives true. getRealMetrics needs API 17.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

	
	/**
	 * Both strings are parsed with the fixed pattern yyyy-MM-dd; the second argument is the date
	 * compared against, not a pattern.
	 */
	public static boolean isDateBefore(String date, String format) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // An empty first date means the current time. A null or unparseable input lands in the
            // catch and gives false, and so do equal dates, because before is strict.
            Date date1 = date.equals("") ? new Date(System.currentTimeMillis()) : df.parse(date);
            Date date2 = df.parse(format);
            if (date1.before(date2)) {
                return true;
            }
        } catch (Exception exception) {

        }
        return false;
    }

	public static void makeLinksClickable(Context context, TextView tView) {
		tView.setMovementMethod(LinkMovementMethod.getInstance()); // *important*不能少，不然点击不了
		CharSequence text = tView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) text;
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans drops every span on the copy, including non-link styling, so only the
			// rebuilt link spans remain. Each one keeps its original start and end.
			style.clearSpans(); // should clear old spans
			for (URLSpan url : urls) {
				Log.i("link", url.getURL());
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tView.setText(style);
		}
	}

	/**
	 * The first decode fills in only the image size without allocating pixels. The sample size is
	 * then chosen so that the decoded image still covers the requested size before cropping.
	 */
	public static Bitmap decodeSampledThumbnail(String imagePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imagePath, options);
	    options.inJustDecodeBounds = false;
	    int height = options.outHeight;
		int width = options.outWidth;
		// The smaller of the two ratios is used. For example, 4000x3000 with a 200x200 request
		// gives 20 and 15, so 15 is chosen. The request must not be 0 in either dimension, since
		// each one is a divisor.
		int widthSample = width / reqWidth;
		int heightSample = height / reqHeight;
		options.inSampleSize = widthSample < heightSample ? widthSample: heightSample;
		// An image smaller than the request gives a ratio of 0, which is raised to 1 to decode at
		// full size.
		options.inSampleSize = options.inSampleSize > 0 ? options.inSampleSize : 1;
		Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
		// Center-crops to exactly reqWidth by reqHeight; OPTIONS_RECYCLE_INPUT recycles the
		// intermediate bitmap.
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bm, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return thumb;
	}

	/**
	 * kind is passed to ThumbnailUtils to choose the frame size. The frame is logged and then
	 * center-cropped to the requested size, and the intermediate bitmap is recycled.
	 */
	public static Bitmap createVideoThumbnail(String videoPath, int reqWidth, int reqHeight, int kind) {
		Bitmap bm = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		System.out.println( "w" + bm.getWidth() );
		System.out.println( "h" + bm.getHeight() );
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bm, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return thumb;
	}

	/**
	 * Maps a fixed set of code strings to localized resource text; some "-1" codes join two
	 * strings. Any other code returns otherString unchanged.
	 */
	public static String getFileTypeDescription(String extraeninfo, Context context, String otherString) {
		String fileTypeDescription = otherString;
		Resources res = context.getResources();
		if (extraeninfo.equals("14")) {
			fileTypeDescription = res.getString(R.string.down_bill);
		} else if (extraeninfo.equals("5")) {
			fileTypeDescription = res.getString(R.string.my_plan);
		} else if (extraeninfo.equals("15")) {
			fileTypeDescription = res.getString(R.string.my_certificate);
		} else if (extraeninfo.equals("1066")) {
			fileTypeDescription = res.getString(R.string.my_screenshot);
		} else if (extraeninfo.equals("327682")) {
			fileTypeDescription = res.getString(R.string.certificat_my);
		} else if (extraeninfo.equals("999999")) {
			fileTypeDescription = res.getString(R.string.orther);
		} else if (extraeninfo.equals("101010")) {
			fileTypeDescription = res.getString(R.string.my_archives);
		} else if (extraeninfo.equals("4")) {
			fileTypeDescription = res.getString(R.string.ring_resouce_);
		} else if (extraeninfo.equals("4-1")) {
			fileTypeDescription = res.getString(R.string.my__) + res.getString(R.string.ring_resouce1);
		} else if (extraeninfo.equals("91")) {
			fileTypeDescription = res.getString(R.string.my_iphone);
		} else if (extraeninfo.equals("91-1")) {
			fileTypeDescription = res.getString(R.string.my__);
		} else if (extraeninfo.equals("27")) {
			fileTypeDescription = res.getString(R.string.my_file);
		} else if (extraeninfo.equals("27-1")) {
			fileTypeDescription = res.getString(R.string.my__);
		} else if (extraeninfo.equals("18")) {
			fileTypeDescription = res.getString(R.string.my_image);
		} else if (extraeninfo.equals("18-1")) {
			fileTypeDescription = res.getString(R.string.my__) + res.getString(R.string.my_ima1);
		} else if (extraeninfo.equals("150")) {
			fileTypeDescription = res.getString(R.string.my_video1);
		} else if (extraeninfo.equals("150-1")) {
			fileTypeDescription = res.getString(R.string.my_video);
		} else if (extraeninfo.equals("51")) {
			fileTypeDescription = res.getString(R.string.my_document);
		} else if (extraeninfo.equals("51-1")) {
			fileTypeDescription = res.getString(R.string.my_document1);
		} 

		return fileTypeDescription;
	}
	
	// 每两位数字作为一级目录
	public static String buildProjectPath(int projectID) {
		String projectIDStr = String.valueOf(projectID);
		String resultPath = "/project";
		// Each pass takes two digits, because the loop header and "++i" both advance i. For
		// example, 123456 gives "/project/12/34/56", and 12345 gives "/project/12/34".
		for (int i = 0; i < projectIDStr.length() - 1; i++) {
			int begin = i;
			int end = ++i + 1;
			resultPath += "/" + projectIDStr.substring(begin, end);
		} 
		return resultPath;
	}

	/**
	 * Tests run in the order Music, Video, Picture, Zip, Cad, and the first match wins; "Doc" is
	 * the fallback. Each test is a substring search, so "a.mp3.jpg" counts as Music and ".rm" also
	 * matches ".rmvb".
	 */
	public static String getFileCategory(String sourceName)
	{
		String resultString = "Doc";
		// Matching is case sensitive, so "photo.JPG" falls through to "Doc".
		if( (sourceName.indexOf(".mp3") < 0)&&(sourceName.indexOf(".amr") < 0)&& (sourceName.indexOf(".m4a") < 0))
		{
			if( (sourceName.indexOf(".mp4") < 0)&&(sourceName.indexOf(".sagemp4") < 0)&&(sourceName.indexOf(".rm") < 0)&&(sourceName.indexOf(".avi") < 0)&&(sourceName.indexOf(".asf") < 0)&&(sourceName.indexOf(".mov") < 0)&&(sourceName.indexOf(".mpe") < 0))
			{
				if((sourceName.indexOf(".jpg") < 0)&&(sourceName.indexOf(".jpeg") < 0)&&(sourceName.indexOf(".png") < 0)&&(sourceName.indexOf(".gif") < 0)&&(sourceName.indexOf(".bmp") < 0)&&(sourceName.indexOf(".sagejpg") < 0))
				{
					if((sourceName.indexOf(".exe") < 0)&&(sourceName.indexOf(".apk") < 0)&&(sourceName.indexOf(".ipa") < 0)&&(sourceName.indexOf(".zip") < 0)&&(sourceName.indexOf(".7z") < 0)&&(sourceName.indexOf(".rar") < 0))
					{
						// Only the three multi-letter CAD extensions are checked in both cases;
						// ".dwg" is lowercase only.
						if((sourceName.indexOf(".dwg") < 0)&&(sourceName.indexOf(".sldasm") < 0)&&(sourceName.indexOf(".SLDASM") < 0)&&(sourceName.indexOf(".sldprt") < 0)&&(sourceName.indexOf(".SLDPRT") < 0)&&(sourceName.indexOf(".slddrw") < 0)&&(sourceName.indexOf(".SLDDRW") < 0))
						{
						}
						else
						{
							resultString = "Cad";
						}
					}
					else
					{
						resultString = "Zip";
					}
				}
				else
				{
					resultString = "Picture";
				}
			}
			else
			{
				resultString = "Video";
			}
		}
		else
		{
			resultString = "Music";
		}
		return resultString;
	}

	/**
	 * The single clipboard listener installed by openFile; it is kept here so the next open can
	 * remove it.
	 */
	public static ClipboardManager.OnPrimaryClipChangedListener primaryClipListener;
	private static String getMimeType(File file) {
		String type = "*/*";
		String fName = file.getName();
		//获取扩展名位置
		int dotIndex = fName.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}
		// The extension keeps its dot and is lowercased, so "plan.DWG" is looked up as ".dwg".
		String end = fName.substring(dotIndex, fName.length()).toLowerCase();
		if (end == "") {
			return type;
		}
		// The whole table is scanned without stopping, so if an extension appears twice, the last
		// row wins.
		for (int i = 0; i < Constants.MIME_MapTable.length; i++) {
			if (end.equals(Constants.MIME_MapTable[i][0])) {
				type = Constants.MIME_MapTable[i][1];
			}
		}
		return type;
	}

}
