/*
 * Hosts the main search screen: it wires the category, camera, strongbox and sign-in buttons to
 * other screens. On start it binds FileMonitorService, runs certificate loading on its own thread,
 * and registers ReceiverEncrypt for the SearchActivity.handler actions. checkLoginAndStart then
 * sends stop and addstart broadcasts, and ReceiverEncrypt turns addstart into watch paths on the
 * bound service before starting it, so the service must be connected by the time those broadcasts
 * are handled. Photos from the system camera land in a temporary file made by createPhotoFile, and
 * onActivityResult either deletes that file or encrypts it and moves it into the app's private
 * Picture folder. Most buttons open the sign-in screen while the stored uid is empty.
 */
package com.velreren.njsizhi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.JALBERO.EPLMUtiles;
import com.ZENVONOR.EncryptJIAMI.AppConfig;
import com.ZENVONOR.EncryptJIAMI.activity.A0_SigninActivity;
import com.ZENVONOR.EncryptJIAMI.fragment.B0_IndexActivity;
import com.ZENVONOR.EncryptJIAMI.fragment.Strong_BoxActivity;
import com.external.advertise.ToutiaoRewardVideoActivity;
import com.velreren.service.FileMonitorService;

import core.common.cert.CertLoader;
import lib.base.login.LoginState;

import fingerprint.com.fingerprintrecognition.FingerprintMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchActivity extends Activity
{
	private LinearLayout browseLayout; // 浏览布局

	private LinearLayout indexLayout; // 主界面布局

	private LinearLayout strongBoxLayout; // 保险箱界面布局

	private LinearLayout cameraLayout; // 照相界面布局

	private LinearLayout searchFilesLayout; // 文件浏览布局

	private LinearLayout videoAdLayout; // 视频广告布局

	// 分类按钮布局
	private LinearLayout recentLayout, documentLayout, allLayout, imageLayout, fileLayout;
	
	private LinearLayout audioLayout, qqLayout, wechatLayout, dingdingLayout, weworkLayout;
	
	private LinearLayout baiduLayout, messengerLayout, whatsappLayout, lineLayout;

	private ImageView bannerImage;

	private SharedPreferences prefs; // 用户信息参数

	private Context appContext; // 上下文

	/**
	 * Only written here: the Handler built in the constructor clears it to false whenever it
	 * handles a message.
	 */
	private boolean busy; // 忙碌标记

	private Uri photoUri; // 照相临时uri保存数据

	/**
	 * Set by createPhotoFile and read in onActivityResult to delete, encrypt or move the captured
	 * photo; photoUri points at the same file as handed to the camera.
	 */
	private String photoPath; // 照相临时文件存储地址

	private String photoFileName; // 照相临时文件名字

	private CertLoader certTask = null; // 证书任务

	/**
	 * Set and cleared by serviceConnection; it stays null until binding completes or if the binder
	 * cast fails, and ReceiverEncrypt dereferences it directly.
	 */
	private FileMonitorService monitorService = null; // 文件监控服务

	private ReceiverEncrypt receiver = null; // 广播接收器

	private ServiceConnection serviceConnection = new ServiceConnection()
	{ // 与文件监控服务的连接
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{ // 与服务连接
			// The short class name is matched by suffix, so a connection for any other component
			// leaves monitorService untouched.
			if (className.getShortClassName().endsWith("FileMonitorService"))
			{
				try
				{
					// The cast only succeeds when the binder is a FileMonitorService.LocalBinder
					// instance; a failure is logged and the field stays null.
					monitorService = ((FileMonitorService.LocalBinder) service).getService(); // 从Binder获取服务实例

				} catch (Exception e)
				{ // 异常
					Log.e("RTSearchActivity", "onServiceConnected 异常:" + e.toString());
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			if (className.getShortClassName().endsWith("FileMonitorService"))
			{
				monitorService = null;
			}
		}
	};

	/**
	 * 复制单个文件
	 * 
	 * @param source String 原文件名如：data/user/0/com.velreren.njsizhi/files/a.doc
	 * @param targetDir String 目标目录如：/mnt/sdcard/
	 * @return 成功true 失败false
	 */
	public static boolean copyFileToDir(String source, String targetDir)
	{ // 复制Dir文件夹下的Src文件
		// 目标目录
		File dir = new File(targetDir); // 目标路径文件夹
		// 目录不存在时创建目录
		if (!dir.exists())
		{
			// Only the final directory level is created, so a missing parent makes mkdir fail and
			// the later output stream then fails, returning false.
			dir.mkdir(); // 创建该文件夹 成功返回true else false
		}

		// 原文件
		File sourceFile = new File(source); // 源路径
		// 获得原文件名
		String fileName = sourceFile.getName();

		// 目标文件完整路径
		String targetFile = targetDir + fileName;

		// targetDir is joined to the name without adding a separator, so it must end with one:
		// "/mnt/sdcard/" plus "a.doc" gives "/mnt/sdcard/a.doc".
		try
		{
			// 原文件输入流
			InputStream inBuff = new FileInputStream(source);
			// 目标文件输出流
			OutputStream outBuff = new FileOutputStream(targetFile);
			// 缓冲数组
			byte[] b = new byte[1024];
			int len;
			// Copies in 1024-byte blocks; read returns -1 at end of file, which ends the loop.
			while ((len = inBuff.read(b)) > 0)
			{
				outBuff.write(b, 0, len);
			}

			// 关闭流
			inBuff.close();
			// The source is deleted only after both streams are closed, which makes this a move
			// rather than a copy.
			outBuff.close();
			// 删除原文件
			sourceFile.delete();

			// 复制完毕
			return true;
		} catch (Exception e)
		{
			// Any failure while opening, reading or writing returns false, and in that case the
			// source file has not been deleted.
			return false;
		}

	}

	/**
	 * Creates a Handler on the thread that constructs the activity; any message it receives clears
	 * busy.
	 */
	public SearchActivity()
	{
		// 消息处理
		new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// 清除忙碌状态
				busy = false;
			}
		};
	}

	/**
	 * Collects the SearchActivity.handler actions and binds FileMonitorService with
	 * BIND_AUTO_CREATE. It also starts CertLoader for mycert.crt on its own thread and resets
	 * LoginState before registering ReceiverEncrypt. onCreate calls this before checkLoginAndStart
	 * so that the receiver exists when that method broadcasts.
	 */
	public void EncryptLogin()
	{
		// 安卓过滤器 类似 文件过滤
		IntentFilter filter = new IntentFilter();
		filter.addAction("SearchActivity.handler.encrypt");
		filter.addAction("SearchActivity.handler.decrypt");
		filter.addAction("SearchActivity.handler.debug");
		filter.addAction("SearchActivity.handler.addstart");
		filter.addAction("SearchActivity.handler.start");
		filter.addAction("SearchActivity.handler.stop");
		// 监控的数据类型是文件删除
		filter.addAction("SearchActivity.handler.deleteFile");

		// 绑定文件监控服务
		Intent intent = new Intent(getApplicationContext(), FileMonitorService.class);
		// Binding is asynchronous; monitorService stays null until onServiceConnected runs.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		// 证书任务
		certTask = new CertLoader(getApplicationContext(), "mycert.crt");
		new Thread(certTask).start();

		// 登录状态设为取消
		LoginState.reset();
		filter.addAction("SearchActivity.handler.login.success");

		// 注册广播接收器(仅接收本应用的广播)
		receiver = new ReceiverEncrypt();
		// The receiver reaches monitorService through this reference.
		receiver.activity = this;
		EPLMUtiles.registerAppReceiver(this, receiver, filter);
	}

	/**
	 * Dispatches on the intent action. Encrypt and deleteFile share the first branch: deleteFile
	 * removes the Name extra from the monitor, and encrypt compares file names.
	 */
	public class ReceiverEncrypt extends BroadcastReceiver
	{
		SearchActivity activity;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("SearchActivity.handler.encrypt") || intent.getAction().equals("SearchActivity.handler.deleteFile"))
			{
				// The File extra must be present, since currentFile is used without a null check.
				String currentFile = intent.getStringExtra("File");
				// 是否为删除文件
				if (intent.getAction().equals("SearchActivity.handler.deleteFile"))
				{
					// Requires the service to be connected, as monitorService is used without a
					// check.
					activity.monitorService.removeFile(intent.getStringExtra("Name")); // 删除Name文件
				} else
				{
					SharedPreferences filePrefs = context.getSharedPreferences("fileInfo", Context.MODE_PRIVATE);
					String filePath = filePrefs.getString("filePath", "/");
					// Each substring keeps its leading slash: a stored "/a/x.doc" and an incoming
					// "/b/x.doc" both give "/x.doc", so same-named files in different folders
					// count as equal. With the default "/", the saved name is "/".
					String savedName = filePath.substring(filePath.lastIndexOf("/"));
					String currentName = currentFile.substring(currentFile.lastIndexOf("/"));
					// 同名文件不执行
					if (savedName.equals(currentName))
					{
						return;
					} else
					{ // 文件不同
						// For a file with a different name, this only ensures that the .JIAMI360
						// folder exists at the root of public external storage; mkdir creates just
						// that level.
						String savePath = Environment.getExternalStoragePublicDirectory("") + "/.JIAMI360/"; // 文件加密夹地址
						File fold = new File(savePath);
						if (!fold.exists())
						{
							fold.mkdir();
						}
					}
				}
			} else if (intent.getAction().equals("SearchActivity.handler.decrypt"))
			{

			} else if (intent.getAction().equals("SearchActivity.handler.debug"))
			{
				// Shows the service extra as a short toast.
				String service = intent.getStringExtra("service");

				// 提醒
				Toast.makeText(context, service, Toast.LENGTH_SHORT).show();
			} else if (intent.getAction().equals("SearchActivity.handler.start"))
			{
				activity.monitorService.startWatching();

			} else if (intent.getAction().equals("SearchActivity.handler.addstart"))
			{
				// Builds the watch list: first fspdir under external storage, then one or more
				// dcim folders, each tagged with this process id, and only then starts watching.
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fspdir";

				// 文件夹创建
				try
				{
					File dirFile = new File(dirPath);
					if (!dirFile.exists())
					{
						dirFile.mkdir();
					}
				} catch (Exception e)
				{
					// Only a thrown exception shows the path; a plain mkdir failure returns false
					// silently, and the path is still added.
					Toast.makeText(context, "" + dirPath, Toast.LENGTH_SHORT).show();
				}

				int iPid = android.os.Process.myPid();
				activity.monitorService.addWatchPath(dirPath, iPid); // 添加准备监控的文件夹

				// Releases whose version string starts with 4.2 get a dcim folder under each entry
				// of /storage; all others get /sdcard/dcim.
				if (Build.VERSION.RELEASE.startsWith("4.2"))
				{

					File storage = new File("/storage");
					File[] storageFiles = storage.listFiles(); // 将/storage展开之后多个文件夹

					// The exists check runs first, so a missing /storage falls back to the single
					// external dcim folder instead of reading the array length.
					if (!storage.exists() || storageFiles.length == 0)
					{
						dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dcim";
						activity.monitorService.addWatchPath(dirPath, iPid);
					} else
					{
						// 将storage文件夹的各个部分添加至监控文件夹
						for (int i = 0, count = storageFiles.length; i < count; i++)
						{
							// For example, entries /storage/sdcard0 and /storage/sdcard1 give
							// /storage/sdcard0/dcim and /storage/sdcard1/dcim.
							dirPath = storageFiles[i].getAbsolutePath() + "/dcim";
							activity.monitorService.addWatchPath(dirPath, iPid);
						}
					}
				} else
				{
					// The absolute path of /sdcard is /sdcard itself, giving /sdcard/dcim.
					File sdcard = new File("/sdcard");
					dirPath = sdcard.getAbsolutePath() + "/dcim";
					activity.monitorService.addWatchPath(dirPath, iPid);
				}
				// Started only after every addWatchPath call in this branch.
				activity.monitorService.startWatching();
			}
		}
	}

	/**
	 * 创建拍照临时文件
	 * 
	 * @return 临时文件
	 */
	private File createPhotoFile()
	{
		// 照片临时文件名
		photoFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";

		// 根据名称DCIM文件路径(系统相机默认路径)
		String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		// Photos go to DCIM/Camera under public storage, and mkdirs creates every missing level.
		cameraDir += "/Camera";
		File dir = new File(cameraDir);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		// The name has one-second resolution, so a second shot within the same second reuses the
		// name, and the earlier file is deleted first.
		File mediaFile = new File(cameraDir, photoFileName);
		try
		{
			// 如果存在则删除它
			if (mediaFile.exists())
			{
				mediaFile.delete();
			}
			// 新建该文件
			mediaFile.createNewFile();
		} catch (IOException e)
		{
			// A creation failure is only printed; photoPath is still recorded and the file object
			// is returned.
			e.printStackTrace();
		}

		// 记录临时文件路径
		photoPath = mediaFile.getAbsolutePath();
		return mediaFile;
	}

	/*
	 * 拍照返回后加密照片并保存到保险箱
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{ // 根据返回结果处理
		// Switches on the result code first. A cancel from any request deletes the temporary
		// photo; otherwise only request 0, the camera launch from onCreate, is handled.
		switch (resultCode)
		{
		case RESULT_CANCELED:
			// resultCanceled则删除掉照片
			try
			{
				// 执行删除操作
				File file = new File(photoPath);
				// 若存在则删除
				if (file.exists())
				{
					// createPhotoFile makes the empty file before the camera starts, so without
					// this a cancel would leave a zero-length image in DCIM/Camera.
					file.delete();
				}
			} catch (Exception e)
			{
			}
			break;
		default:
			switch (requestCode)
			{
			case 0:
				// The strongbox folder is files/Picture in app-private storage. Below, setContext
				// receives the certificate key and rank, nine integers from userInfo that each
				// default to 0, and a final 1; its result decides whether the photo is encrypted.
				String filesDir = appContext.getFilesDir().getPath();
				String fspdir = filesDir + "/Picture";
				File fold = new File(fspdir);
				if (!fold.exists())
				{
					fold.mkdir();
				}
				// 获取用户信息参数
				prefs = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				// 参数以及用户信息传递进来
				if (EPLMUtiles.setContext(CertLoader.pubSymKey, CertLoader.rankLevel, prefs.getInt("groupid", 0), prefs.getInt("userid", 0),
						prefs.getInt("rank_level", 0), prefs.getInt("STR_DEPART_SUPPER_DEL_PASSWORD", 0),
						prefs.getInt("STR_RIGHT_DEL_PASSWOR_OK", 0), prefs.getInt("shareflag", 0),
						prefs.getInt("child_groupid0", 0), prefs.getInt("priv", 0), 1) == true)
				{// 群组号及用户号
				 // 随机密钥加密照片
					if (EPLMUtiles.encryptFileWithRandomKey(photoPath, appContext))
					{
						// encryptFileWithRandomKey works on photoPath; the copy then moves the
						// result into the Picture folder, and the DCIM original is deleted only
						// after the copy succeeds.
						File origFile = new File(photoPath);
						String strongboxFile = fspdir + "/" + origFile.getName();
						if (EPLMUtiles.copyFile(photoPath, strongboxFile))
						{
							Toast.makeText(appContext, "拍照加密成功,已保存到保险箱！Saved to strongbox!", Toast.LENGTH_SHORT).show();
							origFile.delete();
						} else
						{
							Toast.makeText(appContext, "", Toast.LENGTH_SHORT).show();
						}
					} else
					{
						// 加密失败则删除照片
						Toast.makeText(appContext, "", Toast.LENGTH_SHORT).show();
						// When encryption fails, the photo is deleted rather than kept
						// unencrypted.
						File f = new File(photoPath);
						f.delete();
					}

				} else
				{ // 不加密，直接保存到保险箱
					// When setContext returns false, the photo is moved into the Picture folder
					// without encryption.
					File origFile = new File(photoPath);
					String strongboxFile = fspdir + "/" + origFile.getName();
					if (EPLMUtiles.copyFile(photoPath, strongboxFile))
					{
						Toast.makeText(appContext, "已保存到保险箱！Saved to strongbox!", Toast.LENGTH_SHORT).show();
						origFile.delete();
					} else
					{
						Toast.makeText(appContext, "", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Sets up the buttons, then runs startup in this order: category clicks, the network state
		// service, EncryptLogin, checkLoginAndStart, the fingerprint check, the update prompt and
		// loading the public symmetric key.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// 初始化变量
		appContext = getApplicationContext();
		prefs = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		// 初始化浏览按钮
		browseLayout = findViewById(R.id.layout_browse);
		browseLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ // 获取地址
				// Opens the download address from AppConfig in whatever app handles ACTION_VIEW.
				Uri uri = Uri.parse(AppConfig.getDownloadUrl(appContext));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});

		// 初始化文件搜索按钮
		searchFilesLayout = findViewById(R.id.layout_searchFiles);
		searchFilesLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "search");
				startActivity(i); // 跳转
			}
		});

		// 初始化相机按钮
		cameraLayout = findViewById(R.id.layout_camera);
		cameraLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ // 判断存在的权限
				// Camera and storage permissions are requested one at a time with request code 1;
				// the camera is launched only once both are granted.
				if (SearchActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(SearchActivity.this, new String[] { Manifest.permission.CAMERA }, 1);
				} else if (SearchActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					// 写入权限
					ActivityCompat.requestPermissions(SearchActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				} else
				{
					String filesDir = appContext.getFilesDir().getPath();

					filesDir = filesDir + "/Picture";
					File dir = new File(filesDir);
					if (!dir.exists())
					{
						dir.mkdir(); // 不存在则创建
					}

					try
					{ // 跳转系统相机
						Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 存储路径文件
						File temp = SearchActivity.this.createPhotoFile();

						// From API 24, a FileProvider content URI is used, because file URIs
						// passed to another app raise FileUriExposedException there; the authority
						// must match the provider declared for the app.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
						{
							photoUri = FileProvider.getUriForFile(appContext,
									"com.ZENVONOR.EncryptJIAMI.fileprovider", temp);
						} else
						{
							photoUri = Uri.fromFile(temp);
						}
						// 指定照片保存路径
						intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						// 跳转照相Activity界面
						SearchActivity.this.startActivityForResult(intentCamera, 0);
					} catch (Exception e)
					{
						// The retry reuses photoUri as it stands, which still holds the previous
						// value if the exception came before it was assigned.
						try
						{ // 失败时重新调用相机
							Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							// 重新调用相机
							SearchActivity.this.startActivityForResult(intentCamera, 0);
						} catch (Exception e2)
						{// 调用相机失败
							Toast.makeText(appContext, "调用相机失败！", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});

		indexLayout = findViewById(R.id.layout_index);
		indexLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 按钮Permission获取
				if (SearchActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(SearchActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				} else
				{
					// An empty uid is treated as signed out.
					final String uid = prefs.getString("uid", ""); // 从SharedPreference中获取参数
					if (uid.equals("")) // Id不存在则直接跳转登录界面
					{
						Intent i = new Intent(SearchActivity.this, A0_SigninActivity.class); // 登录界面
						startActivity(i);
						overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
					} else
					{
						Intent intent = new Intent(getApplicationContext(), B0_IndexActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// 初始化保险箱按钮
		strongBoxLayout = findViewById(R.id.layout_strongBox);
		strongBoxLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ // uid在userinfo中获取
				final String uid = prefs.getString("uid", "");
				if (uid.equals(""))
				{
					Intent i = new Intent(SearchActivity.this, A0_SigninActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
				} else
				{ // 打开保险箱
					Intent intent = new Intent(getApplicationContext(), Strong_BoxActivity.class);
					startActivity(intent);
				}
			}
		});

		// 初始化视频广告按钮
		videoAdLayout = findViewById(R.id.video_ad_layout);
		videoAdLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), ToutiaoRewardVideoActivity.class);
				startActivity(intent);
			}
		});

		// 初始化资源和分类图标点击事件
		Resources resource = getBaseContext().getResources();

		// 绑定分类点击事件
		bindCategoryClicks();

		// 启动NetworkStateService
		Intent statusServiceIntent = new Intent();
		// The implicit service intent is given a package, which Android requires for startService
		// from API 21.
		statusServiceIntent.setPackage("com.ZENVONOR.EncryptJIAMI");
		statusServiceIntent.setAction("com.BeeFramework.NetworkStateService");
		startService(statusServiceIntent);

		SharedPreferences userPrefs = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		// 登录密钥
		EncryptLogin();

		// Runs after EncryptLogin so that the receiver is registered for the broadcasts this may
		// send.
		checkLoginAndStart();
		// 指纹
		Boolean isLaContext = userPrefs.getBoolean("isLaContext", false);
		Boolean laContext = userPrefs.getBoolean("laContext", false);
		// Applies only when no uid is stored; with a uid, checkLoginAndStart already handles the
		// fingerprint redirect.
		if (isLaContext == true && laContext == false && userPrefs.getString("uid", "").equals(""))
		{
			Intent intent = new Intent(this, FingerprintMainActivity.class);
			startActivity(intent);
		}

		// 检查更新
		Integer currentVersionCount = EPLMUtiles.getVersionCode(this);
		Integer newVersionCount = userPrefs.getInt("VersionCode", 0);
		// The prompt appears only when the stored VersionCode exceeds the installed one, for
		// example installed 5 and stored 6; the default of 0 never prompts.
		if (currentVersionCount < newVersionCount)
		{
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(resource.getString(R.string.is_updated)) // 升级提示
					.setIcon(R.drawable.logo)
					.setPositiveButton(resource.getString(R.string.updated), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ // 打开下载地址
							Uri uri = Uri.parse(AppConfig.getDownloadUrl(appContext));
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					}).setNegativeButton(resource.getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{ // 点击"返回"后不做处理
						}
					}).show();
		}

		// 载入公开对称密钥
		EPLMUtiles.loadPubSymKey(appContext);
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the receiver registration and service binding made in EncryptLogin.
		super.onDestroy();
		// 解除广播接收器和文件监控服务的绑定
		unregisterReceiver(receiver);
		unbindService(serviceConnection);
	}

	/**
	 * 绑定所有分类点击事件
	 */
	private void bindCategoryClicks()
	{
		// 从布局信息中获取实例
		recentLayout = findViewById(R.id.layout_recentTransfer);
		// All these views share one listener that dispatches on the view id, so an id must have a
		// case in CategoryClickListener to open anything.
		documentLayout = findViewById(R.id.layout_document);
		bannerImage = findViewById(R.id.image_banner);
		allLayout = findViewById(R.id.layout_all);
		imageLayout = findViewById(R.id.layout_image);
		fileLayout = findViewById(R.id.layout_file);
		
		audioLayout = findViewById(R.id.layout_sound);
		qqLayout = findViewById(R.id.layout_qq);
		wechatLayout = findViewById(R.id.layout_wechat);
		dingdingLayout = findViewById(R.id.layout_dingding);
		weworkLayout = findViewById(R.id.layout_wework);
		
		baiduLayout = findViewById(R.id.layout_baidu);
		messengerLayout = findViewById(R.id.layout_messenger);
		whatsappLayout = findViewById(R.id.layout_whatsapp);
		lineLayout = findViewById(R.id.layout_line);

		// 创建公共点击事件
		CategoryClickListener listener = new CategoryClickListener();

		// 绑定分类布局
		recentLayout.setOnClickListener(listener);
		documentLayout.setOnClickListener(listener);
		bannerImage.setOnClickListener(listener);
		allLayout.setOnClickListener(listener);
		imageLayout.setOnClickListener(listener);
		fileLayout.setOnClickListener(listener);
		
		audioLayout.setOnClickListener(listener);
		qqLayout.setOnClickListener(listener);
		wechatLayout.setOnClickListener(listener);
		dingdingLayout.setOnClickListener(listener);
		weworkLayout.setOnClickListener(listener);
		
		baiduLayout.setOnClickListener(listener);
		messengerLayout.setOnClickListener(listener);
		whatsappLayout.setOnClickListener(listener);
		lineLayout.setOnClickListener(listener);
	}

	/**
	 * 检查登录状态并启动文件监控服务
	 */
	private void checkLoginAndStart()
	{
		SharedPreferences spEncryt = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String uid = spEncryt.getString("uid", "");
		// 若用户名不存在则跳转到登录界面
		if (uid.equals(""))
		{
			Intent i = new Intent(appContext, A0_SigninActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
			// checkLoginAndStart is only called from onCreate, so returning here skips the monitor
			// start until the activity is created again with a uid.
			return;
		}

		// 启用了指纹验证且尚未通过时，跳转到指纹界面
		Boolean isLaContext = spEncryt.getBoolean("isLaContext", false);
		Boolean laContext = spEncryt.getBoolean("laContext", false);
		// When fingerprint use is enabled but not yet passed, the user is sent to the fingerprint
		// screen and the monitor is not started.
		if (isLaContext == true && laContext == false)
		{
			Intent intent = new Intent(appContext, FingerprintMainActivity.class);
			startActivity(intent);
			return;
		}

		// 检测监控服务状态
		try
		{
			// For any state other than 7, a stop broadcast and then an addstart broadcast are
			// sent, and the state is set to 8 and then 2. sendBroadcast returns before the
			// receiver runs, so both assignments happen before either broadcast is handled.
			if (CertLoader.monitorState != 7)
			{
				sendBroadcast(new Intent("SearchActivity.handler.stop"));
				CertLoader.monitorState = 8;
				sendBroadcast(new Intent("SearchActivity.handler.addstart"));
				CertLoader.monitorState = 2;
			}
		} catch (Exception ignore) { /* 忽略异常 */ }
	}

	/**
	 * 分类点击事件监听器
	 */
	private class CategoryClickListener implements View.OnClickListener
	{
		/**
		 * Checks the uid before every category, so any tap while signed out opens the sign-in
		 * screen.
		 */
		@Override
		public void onClick(View v)
		{
			// 检查用户是否已登录
			final String uid = prefs.getString("uid", "");
			if (uid.equals(""))
			{
				Intent i = new Intent(SearchActivity.this, A0_SigninActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);
				return;
			}

			// The banner, recent and document views are bound in bindCategoryClicks but have no
			// case here, so after the check they fall to default and do nothing.
			int id = v.getId();
			Intent i;
			switch (id)
			{
			case R.id.layout_all:
				// 查看所有
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "all");
				startActivity(i);
				break;

			case R.id.layout_image:
				// 图像
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "img");
				startActivity(i);
				break;

			case R.id.layout_file:
				// 文件
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				// The file category passes an empty type string.
				i.putExtra("type", "");
				startActivity(i);
				break;
			
				
			case R.id.layout_sound:
				// 音频
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "sound");
				startActivity(i);
				break;
				
			case R.id.layout_baidu:
				// 百度
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "baidu");
				startActivity(i);
				break;
			case R.id.layout_wework:
				// 企业微信
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "wework");
				startActivity(i);
				break;	
			case R.id.layout_messenger:
				// Messenger
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "messenger");
				startActivity(i);
				break;	

			case R.id.layout_dingding:
				// 钉钉
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "dingding");
				startActivity(i);
				break;
			case R.id.layout_qq:
				//qq
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "qq");
				startActivity(i);
				break;
				
			case R.id.layout_wechat:
				//微信
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "wechat");
				startActivity(i);
				break;
				
			case R.id.layout_line:
				//Line
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "line");
				startActivity(i);
				break;
			case R.id.layout_whatsapp:
				//Whatsapp
				i = new Intent(SearchActivity.this, FilesListActivity.class);
				i.putExtra("type", "whatsapp");
				startActivity(i);
				break;
			default:
				break;
			}
		}
	}
}
