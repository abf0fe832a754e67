/*
 * Lists the files of a folder chosen by the "type" extra and lets the user view, encrypt, decrypt,
 * preview, share, rename, move or delete them. onCreate sets rootPath, typeFilter and defaultIcon
 * from that extra and calls refreshList. refreshList rebuilds every adapter and uses loadEntries
 * to fill dirEntries from the current folder and subEntries from the folder tapped in the first
 * list. Tapping a file leads to openFileItem, which sets bEncrypt and previewFile. openFileManage
 * then runs openEncryptFile, either directly or in an AsyncTask for large files, and
 * openEncryptMessage reports the outcome through the shared fields success and bEncrypt. A footer
 * button pages shop entries from an HTTP task whose replies arrive at handler.
 */
package com.velreren.njsizhi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.JALBERO.EPLMUtiles;
import com.ZENVONOR.EncryptJIAMI.protocol.EncryptEntity;
import com.ZENVONOR.pdfui.PDFActivity;
import com.insthub.BeeFramework.activity.WebViewActivity;
import com.velreren.info.ShopInfo;
import com.science.silenceinstall.InstallMainActivity;

import app.support.adapter.FileListAdapter;
import app.support.adapter.OptionListAdapter;
import app.support.adapter.ShopListAdapter;
import app.support.common.FileConstants;
import app.support.net.HttpExecutor;
import core.common.cert.CertLoader;
import app.support.parser.ShopInfoParser;
import app.support.task.HttpRequestTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnEditorActionListener so that, in "search" mode, the search box can hand its editor
 * action straight to this activity.
 */
public class FilesListActivity extends Activity implements TextView.OnEditorActionListener {

	/**
	 * Folder whose children fill dirEntries. It is set from rootPath in onCreate and
	 * onEditorAction, or from the parent of the last opened path in search mode. Tapping folders
	 * in the lists does not change it.
	 */
	private File currentDir;
	/**
	 * Substring typed in the search box. While fileType is "search", loadEntries keeps only files
	 * and folders whose names contain it. It is null until the first editor action.
	 */
	private String searchKeyword;
	/**
	 * Value of the "type" extra. It picks the root folder, filter and icon in onCreate, and
	 * loadEntries reads it to decide on clearing, toasts and strongbox filtering. onEditorAction
	 * sets it to "search" for one refresh and then leaves it as "all".
	 */
	String fileType;
	/**
	 * Last path passed to openFileReader. The delayed delete reads this field when it fires, not
	 * when it was posted, so a second call within five seconds changes which file is removed.
	 */
	private String readerPath;
	/**
	 * Cache-folder file that openFileItem sets for each tapped file. Decrypt and preview write
	 * here, and openEncryptMessage opens it after a successful preview.
	 */
	private File previewFile;

	/**
	 * Application context kept from onCreate. EPLMUtiles calls, toasts and preference lookups use
	 * it instead of the activity.
	 */
	private Context appContext;

	private ImageView backButton;
	private TextView titleView;

	private Resources resources;

	/**
	 * Top-right header button. In "img" mode the same view id is looked up again as cameraButton,
	 * and its click listener is replaced.
	 */
	private ImageView sortButton;
	/**
	 * 0 sorts by name, 1 by modified time and 2 by size; any other value keeps the order listFiles
	 * gave. The value is the index of the item picked in the sort dialog and is saved as "compare"
	 * in the "fileInfo" preferences.
	 */
	private int sortOrder = -1;
	private ImageView arrowView;
	/**
	 * Overlay lists that refreshList looks up by id each time; their visibility follows the flags
	 * below.
	 */
	private ListView sortList;
	private ListView chooserList;

	private LinearLayout typeLayout;
	private ListView dirList;
	private ListView childDirList;

	private ListView categoryList;
	private ListView fileIconList;

	private ListView mainList;

	private LinearLayout categoryLayout;

	/**
	 * categoryAdapter, childDirAdapter and dirAdapter are rebuilt on every refreshList. The first
	 * two are both built on subEntries, and dirAdapter on dirEntries.
	 */
	private FileListAdapter categoryAdapter;

	private FileListAdapter childDirAdapter;

	private FileListAdapter dirAdapter;

	private OptionListAdapter fileIconAdapter;

	/**
	 * Option adapters over FileConstants.sortOptions and typeOptions, rebuilt in refreshList.
	 */
	private OptionListAdapter sortAdapter;
	private OptionListAdapter typeAdapter;

	/**
	 * Rows for dirList: one map per listed child, with keys "img", "txt" and "file". refreshList
	 * hands this list to dirAdapter, and later folder taps reload it through loadEntries before
	 * calling notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dirEntries;

	/**
	 * Rows for childDirList. They are filled with the children of a folder tapped in dirList, and
	 * emptied whenever loadEntries is called with a null folder.
	 */
	private List<Map<String, Object>> subEntries;

	/**
	 * Row position from the latest long press. The nested dialog handlers read it later to fetch
	 * the file again and to remove its row.
	 */
	private int selectedPosition = -1;

	/**
	 * Visibility flags for the overlays. onKeyDown checks them in this order and hides the first
	 * one that is set; only when none is set does Back finish the activity.
	 */
	private boolean sortShown = false;
	private boolean chooserShown = false;
	private boolean typeShown = false;
	private boolean categoryShown = false;

	/**
	 * Either "all" or one of the FileConstants suffix strings. With a suffix string, loadEntries
	 * keeps a file only when this string contains the file's suffix, such as ".jpg".
	 */
	private String typeFilter = "all";
	/**
	 * Icon resource for filtered files that do not use their own path as a thumbnail. onCreate
	 * replaces it for each type.
	 */
	private int defaultIcon = 2131165512;

	/**
	 * Folder listed at start, overridden per type in onCreate. createCameraFile puts photos under
	 * its "Camera" child folder.
	 */
	private String rootPath = "/sdcard";

	/**
	 * Name and absolute path of the latest photo file. onActivityResult deletes cameraFilePath on
	 * cancel, or encrypts it when the camera returns.
	 */
	private String cameraFileName;
	private String cameraFilePath;

	/**
	 * Output Uri given to the camera. The fallback launch in the catch block reuses whatever value
	 * this field last held.
	 */
	private Uri photoUri;

	/**
	 * Points at "userInfo" or "fileInfo", depending on the last step that set it. Each read in the
	 * code reassigns it just before use.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private ImageView cameraButton;

	/**
	 * Set only when a document preview goes ahead. onDestroy unregisters clipListener when both
	 * fields are set.
	 */
	private ClipboardManager clipboardManager;
	private ClipboardManager.OnPrimaryClipChangedListener clipListener;

	/**
	 * Public storage folder path ending in a slash. The share branch appends the file name and a
	 * suffix directly to it.
	 */
	public String jiami_dirPath = Environment.getExternalStoragePublicDirectory("") + "/360jiami/";

	/**
	 * Gates the document preview branches. While it is false they show a toast and return; when
	 * true they clear it, so each preview needs it set again.
	 */
	private boolean previewEnabled = false;
	private TextView searchView;
	private ImageView searchButton;
	/**
	 * Outcome of the last openEncryptFile run. Callers reset it to false before openFileManage,
	 * and openEncryptMessage reads it to choose its message.
	 */
	public boolean success = false;

	/**
	 * Starts at -3, which matches no branch, so openEncryptFile changes nothing until openFileItem
	 * picks a mode.
	 */
	public int bEncrypt = -3; // 0解密，1加密，-1共享加密，-2密友圈加密，2预览

	private ShopInfoParser jsonParser = new ShopInfoParser();    // 解析网络请求回来的json数据
	/**
	 * Grows across pages: each 200 reply appends its items, and shopAdapter shows the whole list.
	 */
	private List<ShopInfo> shopList = new ArrayList<ShopInfo>();
	private ShopListAdapter shopAdapter = null;

	// 加载更多
	private Button loadMoreButton = null;
	/**
	 * Item range sent with the next page request. Each full page of five moves both bounds up by
	 * five: 1-5, then 6-10.
	 */
	private int pageStart = 1;
	private int pageEnd = 5;
	private String requestUrl = null;
	/**
	 * notLoading blocks a second request while one is pending. handler sets it back to true on a
	 * 404 or 100 reply, and on a 200 reply only when the parsed list is not null.
	 */
	private boolean loadEnabled = true;
	private boolean notLoading = true;
	/**
	 * Spinner shown for large files. openFileManage creates it and OpenFileTask.onPostExecute
	 * dismisses it.
	 */
	public ProgressDialog pDialog;
	/**
	 * Title extra sent to WebViewActivity and PDFActivity for encrypted previews.
	 */
	public String previewTitle = "SafeDoc预览";

	/**
	 * Permission answers are not handled here. The camera button checks the permission again on
	 * every tap.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Copies sourceFile to targetFile with one FileChannel.transferTo from position 0 over the
	 * whole size, first replacing any existing target with a new empty file. It returns false when
	 * either argument is null, or when opening or transferring throws. A failure while closing is
	 * only printed, and the method still returns true.
	 */
	public boolean copyFile(File sourceFile, File targetFile) {
		boolean bresult = false;
		if (sourceFile != null && targetFile != null) {
			if ((targetFile != null) && targetFile.exists()) {
				targetFile.delete(); // 删除已存在的目标文件
			}

			try {
				targetFile.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			// 通过文件通道复制
			FileInputStream input = null;
			FileOutputStream output = null;
			try {
				input = new FileInputStream(sourceFile);
				output = new FileOutputStream(targetFile);
				FileChannel inputChannel = input.getChannel();
				FileChannel outputChannel = output.getChannel();
				// Both channels come from the streams opened just above, so closing the streams
				// below also releases the channels.
				inputChannel.transferTo(0, inputChannel.size(), outputChannel);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			// 关闭流
			try {
				input.close();
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bresult = true;
		} else {
			bresult = false;
		}
		return bresult;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			File imgFile = new File(cameraFilePath);
			if (imgFile.exists()) {
				imgFile.delete();
			}
			return;
		} else if (requestCode == 0) {

			// 加密拍照文件
			prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// The user fields come from "userInfo", each defaulting to 0. The last argument is 1,
			// the same value bEncrypt holds for plain encryption in openFileItem.
			EPLMUtiles.setContext(CertLoader.pubSymKey, CertLoader.rankLevel, prefs.getInt("groupid", 0), prefs.getInt("userid", 0),
					prefs.getInt("rank_level", 0), prefs.getInt("STR_DEPART_SUPPER_DEL_PASSWORD", 0), prefs.getInt("STR_RIGHT_DEL_PASSWOR_OK", 0),
					prefs.getInt("shareflag", 0), prefs.getInt("child_groupid0", 0), prefs.getInt("priv", 0), 1);
			// Only a true result shows the toast. On false there is no message, but the list is
			// still rebuilt and the scan broadcast still goes out.
			if (EPLMUtiles.encryptFileWithRandomKey(cameraFilePath, appContext)) {
				Toast.makeText(getApplicationContext(), "拍照加密成功:" + cameraFilePath, Toast.LENGTH_SHORT).show();
			}

			refreshList();
			// The file Uri is broadcast so the media scanner reindexes the photo after it has been
			// changed in place.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(cameraFilePath));
			intent.setData(uri);
			appContext.sendBroadcast(intent);
		} else if (requestCode == 1) {
			if (data != null) {
				String strFileInfo = data.getStringExtra("filter");

				if (strFileInfo != null) {
					try {
						JSONObject obj = new JSONObject(strFileInfo);
						// The entity is not stored. Any JSON that parses leads to the
						// no-permission toast, and a JSONException is only printed.
						new EncryptEntity().fromJson(obj);

						Toast.makeText(getApplicationContext(), "没有权限授权此文件！", Toast.LENGTH_SHORT).show();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Receives HttpRequestTask replies on the thread that created the activity, by msg.what. 404
	 * and 100 show an error toast and allow a new request. 200 parses msg.obj as JSON into
	 * ShopInfo items and appends them to shopList.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 404) {
				Toast.makeText(FilesListActivity.this, "找不到地址", Toast.LENGTH_SHORT).show();
				notLoading = true;
			} else if (msg.what == 100) {
				Toast.makeText(FilesListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				notLoading = true;
			} else if (msg.what == 200) {
				String json = (String) msg.obj;
				if (json != null) {
					List<ShopInfo> shopinfo = jsonParser.parse(json);
					if (shopinfo != null) {
						// Exactly five items means a full page, so the button stays visible and
						// the range moves on, for example from 1-5 to 6-10. Fewer items hide the
						// button, because that was the last page.
						if (shopinfo.size() == 5) {
							loadMoreButton.setVisibility(View.VISIBLE);
							pageStart += 5;
							pageEnd += 5;
						} else {
							loadMoreButton.setVisibility(View.GONE);
						}
						for (ShopInfo item : shopinfo) {
							shopList.add(item);
						}
						shopAdapter.notifyDataSetChanged();
						notLoading = true;
						shopAdapter.notifyDataSetChanged();
					}
				}
				shopAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(2131361841);

		Intent intent = this.getIntent();

		appContext = this.getApplicationContext();
		try {
			// 动态申请读写文件权限
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
		} catch (Exception e1) {
		}
		prefs = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		EPLMUtiles.loadPubSymKey(appContext);

		String cacheFilePath = EPLMUtiles.getCacheDirPath(getApplicationContext());
		File cacheFile = new File(cacheFilePath);
		if (!cacheFile.exists()) {
			cacheFile.mkdir();
		}

		fileType = intent.getStringExtra("type");

		titleView = findViewById(2131231725);

		backButton = findViewById(2131231721);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resources = this.getResources();
		// Title is the type string followed by a string resource, for example "doc" plus that
		// resource's text.
		titleView.setText(fileType + resources.getString(2131624620));

		sortButton = findViewById(2131231724);
		sortButton.setVisibility(View.VISIBLE);
		sortButton.setImageResource(2131165571);
		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen index is saved as "compare" in "fileInfo" so the next onCreate starts
				// with it, and the list is then rebuilt in the new order.
				final String[] sortItem = {"名称排序", "时间排序", "大小排序", "默认排序"};
				new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624563)).setIcon(2131165714).setItems(sortItem, new DialogInterface.OnClickListener() { //设置要显示的数组

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sortOrder = which;
						prefs = getSharedPreferences("fileInfo", Context.MODE_PRIVATE);
						prefsEditor = prefs.edit();
						prefsEditor.putInt("compare", which);
						prefsEditor.commit();
						refreshList();
					}
				}).show();
			}
		});

		// The default of 3 matches no sort branch in loadEntries, so listFiles order is kept until
		// the user picks a sort.
		prefs = getSharedPreferences("fileInfo", Context.MODE_PRIVATE);
		sortOrder = prefs.getInt("compare", 3);
		try {
			if (fileType.equals("doc")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
			} else if (fileType.equals("img")) {
				typeFilter = FileConstants.imageSuffixes;
				defaultIcon = 2131165522;
				// Image, video and audio types all start in the public DCIM folder; only the
				// suffix filter differs.
				rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

				// Same view id as sortButton, so in this mode the camera listener replaces the
				// sort listener on that button.
				cameraButton = findViewById(2131231724);
				cameraButton.setImageResource(2131165820);
				cameraButton.setVisibility(View.VISIBLE);
				cameraButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without camera permission a tap only requests it; once it is granted,
						// the user must tap again to open the camera.
						if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(FilesListActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
						} else {
							try {
								// 拍照意图
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// 创建照片文件
								File photoFile = createCameraFile();
								// Android 7.0 及以上通过 FileProvider 生成uri
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
									photoUri = FileProvider.getUriForFile(FilesListActivity.this, "com.ZENVONOR.EncryptJIAMI.fileprovider", photoFile);
								} else {
									photoUri = Uri.fromFile(photoFile);
								}
								intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
								// Request code 0 sends the result to the camera branch of
								// onActivityResult, which reads cameraFilePath set by
								// createCameraFile.
								startActivityForResult(intent, 0);
							} catch (Exception e) {
								// Retries the launch with whatever photoUri holds; only a second
								// failure shows the toast.
								try {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
									startActivityForResult(intent, 0);
								} catch (Exception e2) {
									Toast.makeText(FilesListActivity.this, "调用相机失败！", Toast.LENGTH_LONG).show();// 显示信息
								}
							}
						}

					}
				});
			} else if (fileType.equals("mov")) {
				typeFilter = FileConstants.videoSuffixes;
				defaultIcon = 2131165520;
				rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			} else if (fileType.equals("sound")) {
				typeFilter = FileConstants.audioSuffixes;
				defaultIcon = 2131165525;
				rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			} else if (fileType.equals("wework")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				rootPath = "/sdcard/Tencent/WeixinWork";
			} else if (fileType.equals("baidu")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				rootPath = "/sdcard/BaiduNetdisk";
			} else if (fileType.equals("wechat")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				// Chooses the per-app data folder when its Download child exists, and otherwise
				// the older shared folder under /sdcard.
				File fileMicroMsg = new File("/sdcard/Android/data/com.tencent.mm/MicroMsg/Download");
				if (fileMicroMsg.exists()) {
					rootPath = "/sdcard/Android/data/com.tencent.mm/MicroMsg";
				} else {
					rootPath = "/sdcard/Tencent/MicroMsg";
				}
			} else if (fileType.equals("qq")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				rootPath = "/sdcard/Android/data/com.tencent.mobileqq/Tencent";
			} else if (fileType.equals("dingding")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				rootPath = "/sdcard/DingTalk";
			} else if (fileType.equals("messenger")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				rootPath = "/sdcard/Pictures/Messenger";

			} else if (fileType.equals("whatsapp")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				rootPath = "/sdcard/WhatsApp/Media";
			} else if (fileType.equals("line")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				rootPath = "/sdcard/Pictures/LINE";
			} else if (fileType.equals("strongbox")) {
				typeFilter = "all";
				defaultIcon = 2131165505;
				// Lists the app's own private files folder. At this level loadEntries shows only
				// the category folders, and ChildItemClick returns a tapped file to the caller.
				rootPath = "/data/data/com.ZENVONOR.EncryptJIAMI/files";

				titleView.setText(resources.getString(2131624572));
			} else if (fileType.equals("search")) {


				// Search mode shows the text box and its button; onEditorAction runs the search
				// itself.
				searchView = findViewById(2131231563);
				searchView.setVisibility(View.VISIBLE);
				searchView.setOnEditorActionListener(this);

				searchButton = findViewById(2131231570);
				searchButton.setVisibility(View.VISIBLE);

				// 延迟弹出软键盘
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(searchView, 0);
					}
				}, 998);
			}
		} catch (Exception e) {
			Log.e("FilesListActivity", "文件类型失败");
		}

		// Search mode opens the parent folder of "recentlyOpenedPath" from "userInfo", and lists
		// nothing while that value is empty. Every other type lists rootPath.
		if (fileType.equals("search")) {
			SharedPreferences sf = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			String recentlyOpenedPath = sf.getString("recentlyOpenedPath", "");
			if (!recentlyOpenedPath.equals("")) {
				File fileRecentlyOpenedPath = new File(recentlyOpenedPath);
				String parentFolder = fileRecentlyOpenedPath.getParent();
				currentDir = new File(parentFolder);
				refreshList();
			}
		} else {
			currentDir = new File(rootPath);
			refreshList();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (clipboardManager != null && clipListener != null) {
			clipboardManager.removePrimaryClipChangedListener(clipListener);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		fileType = "search";
		searchKeyword = searchView.getText().toString();
		currentDir = new File(rootPath);
		refreshList();
		fileType = "all";

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sortShown) {
				arrowView.setImageResource(2131165859);
				sortList.setVisibility(View.GONE);
				sortShown = false;
			} else if (chooserShown) {
				Drawable drawable = getResources().getDrawable(2131165557);
				drawable.setBounds(0, 0,
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				chooserList.setVisibility(View.GONE);
				chooserShown = false;
			} else if (typeShown) {
				Drawable drawable = getResources().getDrawable(2131165557);
				drawable.setBounds(0, 0,
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				typeLayout.setVisibility(View.GONE);
				typeShown = false;
			} else if (categoryShown) {
				Drawable drawable = getResources().getDrawable(2131165557);
				drawable.setBounds(0, 0,
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				categoryLayout.setVisibility(View.GONE);
				categoryShown = false;
			} else {
				this.finish();
			}
		}

		return false;
	}

	/**
	 * Does the file work chosen by bEncrypt and records the result in success; params[0] is the
	 * source path and params[1] the cache target. It runs on the UI thread for small files and in
	 * OpenFileTask.doInBackground for large ones, so it must not touch views. Decrypt (0) and the
	 * encrypt modes (1, -1, -2) also copy any path containing "DCIM" into the app's files folder
	 * under its category.
	 */
	public void openEncryptFile(String[] params) {
		if (bEncrypt == 0)    //解密
		{
			// decryptFileIfEncrypted gets the mode and the cache target. Only a true result leads
			// to the copy and rename steps below.
			boolean bResult = EPLMUtiles.decryptFileIfEncrypted(params[0], appContext, bEncrypt, params[1]);
			if (bResult) {
				success = true;

				// A path such as "/sdcard/DCIM/Camera/a.jpg" is copied to files/<category>/a.jpg.
				// If that name is taken, a 14-digit yyyyMMddHHmmss time prefix is put before the
				// name.
				if (params[0].indexOf("DCIM") >= 0) {
					//如果是照片文件，则拷贝到应用程序目录，便于存储文档中能找到此文件！
					String strFileCategory = EPLMUtiles.getFileCategory(params[0]);
					String strAppDoc = appContext.getFilesDir().getPath() + "/" + strFileCategory;
					File dir = new File(strAppDoc);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(params[0]);

					File dstFile = new File(strAppDoc + "/" + file.getName());
					if (dstFile.exists()) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						Date currentTime = new Date(System.currentTimeMillis());
						String strTime = sdf.format(currentTime);
						dstFile = new File(strAppDoc + "/" + strTime + file.getName());
					}
					EPLMUtiles.copyFile(params[0], dstFile.getPath());
				}

				// 解密后的 .sagejpg / .sagemp4 文件去掉 "sage" 恢复原扩展名
				if (params[0].indexOf(".sagejpg") >= 0 || params[0].indexOf(".sagemp4") >= 0) {
					File file = new File(params[0]);
					// Only the ".sage" after the dot is dropped: "a.sagejpg" becomes "a.jpg", and "sage"
					// inside the base name stays.
					File fileto = new File(file.getParent() + "/" + file.getName().replace(".sage", "."));
					// If the restored name is already taken, the time prefix stops the rename from
					// landing on an existing file.
					if (fileto.exists()) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						Date currentTime = new Date(System.currentTimeMillis());
						String strTime = sdf.format(currentTime);
						fileto = new File(file.getParent() + "/" + strTime + file.getName().replace(".sage", "."));
					}
					file.renameTo(fileto);
				}
			}
		} else if (bEncrypt == 1 || bEncrypt == -1 || bEncrypt == -2)    //加密
		{
			// 加密本地文件
			boolean bResult = EPLMUtiles.encryptFileWithRandomKey(params[0], appContext);
			// Same DCIM copy as in the decrypt branch, made only after encryption succeeds.
			if (bResult) {
				success = true;

				//如果是照片文件，则拷贝到应用程序目录，便于存储文档中能找到此文件！
				if (params[0].indexOf("DCIM") >= 0) {
					String strFileCategory = EPLMUtiles.getFileCategory(params[0]);
					String strAppDoc = appContext.getFilesDir().getPath() + "/" + strFileCategory;
					File dir = new File(strAppDoc);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(params[0]);

					File dstFile = new File(strAppDoc + "/" + file.getName());
					if (dstFile.exists()) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						Date currentTime = new Date(System.currentTimeMillis());
						String strTime = sdf.format(currentTime);
						dstFile = new File(strAppDoc + "/" + strTime + file.getName());
					}
					EPLMUtiles.copyFile(params[0], dstFile.getPath());
				}
			}
		} else if (bEncrypt == 2)  //预览
		{
			// Preview only records the outcome; openEncryptMessage opens previewFile afterwards on
			// the UI thread.
			if (EPLMUtiles.decryptFileIfEncrypted(params[0], appContext, bEncrypt, params[1])) {
				success = true;
			} else {
				success = false;
			}
		}
	}

	/**
	 * Reports the result of openEncryptFile, so it must run after it. Decrypt and the encrypt
	 * modes show a toast and rebuild the list. A successful preview opens previewFile according to
	 * its category. Any failure shows a toast chosen by bEncrypt.
	 */
	public void openEncryptMessage() {
		String msg = "";
		if (bEncrypt == 0 && success) {
			msg = resources.getString(2131624171);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			refreshList();
		} else if ((bEncrypt == 1 || bEncrypt == -1 || bEncrypt == -2) && success) {
			// -1 and -2 get their own fixed toasts, and plain encryption (1) uses a string
			// resource.
			if (bEncrypt == -1)
				Toast.makeText(getApplicationContext(), "共享加密成功！Share Encrypt Success!", Toast.LENGTH_SHORT).show();
			else if (bEncrypt == -2)
				Toast.makeText(getApplicationContext(), "密友圈加密成功！Close Friend Circle Encrypt Success!", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), resources.getString(2131624211), Toast.LENGTH_SHORT).show();

			refreshList();
		} else if (bEncrypt == 2 && success)    // 预览
		{
			try {
				String fileCategory = EPLMUtiles.getFileCategory(previewFile.getName());
				if (fileCategory.equals("Picture")) {
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("weburl", "file:///" + previewFile.getPath());
					intent.putExtra("webtitle", previewTitle);
					startActivity(intent);
				} else if (fileCategory.equals("Video") || fileCategory.equals("Music")) {
					Toast.makeText(this, "加密预览请到官网下载 www.safedoc.example （Encrypted preview, please go to the official website to download!）", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// indexOf matches the text anywhere in the name, not only at the end.
					if (previewFile.getName().indexOf(".apk") >= 0) {
						Intent intentinstall = new Intent();
						intentinstall.setClass(this, InstallMainActivity.class);
						intentinstall.putExtra("weburl", previewFile.getPath());
						startActivity(intentinstall);
					} else if (previewFile.getName().indexOf(".pdf") >= 0) {

						try {
							Intent intent = new Intent(this, PDFActivity.class);
							intent.putExtra("webtitle", previewTitle);
							intent.putExtra("weburl", previewFile.getPath());
							startActivity(intent);

						} catch (Exception e) {
							Toast.makeText(appContext, e.toString(), Toast.LENGTH_SHORT).show();
						}

					} else {
						// 禁止复制：剪贴板有内容时清空并退出
						clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// A listener left from an earlier preview is removed first, so only one
						// stays registered.
						if (clipListener != null) {
							clipboardManager.removePrimaryClipChangedListener(clipListener);
						}
						// When the clip changes and holds at least one item, the listener shows a
						// toast, sets the clip back and then clears it with setText(null). It then
						// unregisters itself and ends the process with System.exit(0).
						clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
							@Override
							public void onPrimaryClipChanged() {
								if (!clipboardManager.hasPrimaryClip()) {
									return;
								}
								if (clipboardManager.getPrimaryClip().getItemCount() <= 0) {
									return;
								}
								Toast toast = Toast.makeText(getApplicationContext(), "加密文件禁止复制！", Toast.LENGTH_SHORT);
								toast.show();

								try {
									clipboardManager.setPrimaryClip(clipboardManager.getPrimaryClip());
									clipboardManager.setText(null);
								} catch (Exception e) {
								}

								if (clipboardManager != null && clipListener != null) {
									clipboardManager.removePrimaryClipChangedListener(clipListener);
								}
								System.exit(0);
							}
						};

						if (!previewEnabled) {
							Toast.makeText(this, "加密预览请到官网下载 www.safedoc.example （Encrypted preview, please go to the official website to download!）", Toast.LENGTH_SHORT).show();
							return;
						}
						previewEnabled = false;
						// The listener is registered only once the preview goes ahead. onDestroy
						// removes it.
						clipboardManager.addPrimaryClipChangedListener(clipListener);
						Map<String, String> props = new HashMap<String, String>();
						props.put("local", "true");
						props.put("entryId", "2");
						props.put("allowAutoDestory", "true");

						JSONObject jsonMenuData = new JSONObject();
						try {
							jsonMenuData.put("pkgName", getApplication().getPackageName());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						props.put("menuData", jsonMenuData.toString());

						try {
							// FLAG_SECURE keeps this window's content out of screenshots and
							// non-secure displays; any failure to set it is ignored.
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
						} catch (Exception e) {
						}

						// openFileReader records the path and schedules its deletion when the path
						// contains the app cache folder text.
						openFileReader(this, previewFile.getAbsolutePath());
					}
				}

			} catch (Exception e) {

			}
		} else {
			// Failure toasts: decrypt and preview each use a string resource, and every other mode
			// shows a generic unsupported-format message.
			if (bEncrypt == 0)
				Toast.makeText(getApplicationContext(), resources.getString(2131624715), Toast.LENGTH_SHORT).show();
			else if (bEncrypt == 2)
				Toast.makeText(getApplicationContext(), resources.getString(2131624415), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "不支持的文件格式，请联系客服！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Pairs the source path with targetPath and runs openEncryptFile and then openEncryptMessage.
	 * Files over 20,000,000 bytes go to an OpenFileTask behind a non-cancellable spinner; smaller
	 * ones run both steps at once on the calling thread. A missing file has length 0 and so takes
	 * the direct path.
	 */
	public void openFileManage(File file, String targetPath) {
		String[] params = {file.getAbsolutePath(), targetPath};

		if (file.length() > 20000000)  //20MB
		{
			// A new pool is built on every call: 15 core threads, up to 200, 10 s idle keep-alive,
			// and an unbounded queue. It is shut down once its one task has run.
			ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(15, 200, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			//执行异步操作,传入线程池
			new OpenFileTask().executeOnExecutor(threadPoolExecutor, params);
			threadPoolExecutor.shutdown();

			//提示对话框
			pDialog = new ProgressDialog(this);
			// Set progress dialog style spinner
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setIcon(2131165564);
			pDialog.setTitle(resources.getString(2131624434));
			pDialog.setMessage(resources.getString(2131624679));
			pDialog.show();
		} else {
			openEncryptFile(params);
			openEncryptMessage();
		}
	}

	/**
	 * Moves openEncryptFile off the UI thread. onPostExecute then calls openEncryptMessage and
	 * dismisses pDialog back on the UI thread. The result string is always null.
	 */
	private class OpenFileTask extends AsyncTask<String, Integer, String> {
		// 后台处理大文件
		@Override
		protected String doInBackground(String... params) {
			openEncryptFile(params);
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		// 后台操作结束后提示结果并关闭对话框
		@Override
		protected void onPostExecute(String result) {
			openEncryptMessage();
			pDialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * 记录阅读的文件路径，缓存目录中的文件5秒后删除
	 *
	 * @param context
	 * @param filePath 文件绝对路径
	 */
	public void openFileReader(Context context, String filePath) {
		// The field, not a local, is what the delayed runnable reads when it fires.
		readerPath = filePath;
		Map<String, String> props = new HashMap<String, String>();
		props.put("local", "true");
		JSONObject jsonMenuData = new JSONObject();
		try {
			jsonMenuData.put("pkgName", context.getApplicationContext().getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		props.put("menuData", jsonMenuData.toString());

		try {
			// Only paths containing the app cache folder text are deleted after five seconds; any
			// other file is left in place.
			if (readerPath.indexOf("data/data/com.ZENVONOR.EncryptJIAMI/cache") >= 0) {
				// A no-argument Handler binds to the calling thread's Looper, so this method must
				// be called from a thread that has one, such as the UI thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						File file = new File(readerPath);
						if (file.exists()) {
							file.delete();
						}
					}
				}, 5000);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up every list view and rebuilds all adapters and click listeners from scratch:
	 * dirEntries from currentDir, subEntries emptied, sort and type options from FileConstants,
	 * and shopAdapter over shopList. The long-press menus on dirList and childDirList act only on
	 * files and offer move into the app's files folder, rename and delete.
	 */
	private void refreshList() {
		sortList = findViewById(2131230829);

		typeLayout = findViewById(2131230822);
		dirList = findViewById(2131230824);
		childDirList = findViewById(2131230830);
		categoryLayout = findViewById(2131230823);
		categoryList = findViewById(2131230825);
		fileIconList = findViewById(2131230831);
		chooserList = findViewById(2131230827);

		mainList = findViewById(2131230816);

		ToggleClick toggleClick = new ToggleClick();

		dirEntries = new ArrayList<Map<String, Object>>();
		loadEntries(dirEntries, currentDir);
		subEntries = new ArrayList<Map<String, Object>>();
		// A null folder just clears subEntries, so the second list starts empty after each
		// rebuild.
		loadEntries(subEntries, null);

		dirAdapter = new FileListAdapter(this, dirEntries, 2131362034, true);
		// dir tells dirAdapter which folder its rows come from; ChildItemClick updates it when the
		// user moves down a level.
		dirAdapter.setSelection(0);
		dirAdapter.dir = currentDir;
		categoryAdapter = new FileListAdapter(this, subEntries, 2131362034, false);
		categoryAdapter.setSelection(0);

		sortAdapter = new OptionListAdapter(this, FileConstants.sortOptions, 2131362035);
		typeAdapter = new OptionListAdapter(this, FileConstants.typeOptions, 2131362035);

		sortList.setAdapter(sortAdapter);
		dirList.setAdapter(dirAdapter);
		childDirAdapter = new FileListAdapter(this, subEntries, 2131362034, true);
		childDirList.setAdapter(childDirAdapter);
		childDirAdapter.notifyDataSetChanged();
		categoryList.setAdapter(categoryAdapter);
		// Nulls give the icon list an adapter with no suffix group and no files until a category
		// is tapped.
		showFileIcons(null, null);
		chooserList.setAdapter(typeAdapter);

		SortItemClick sortItemClick = new SortItemClick();
		DirItemClick dirItemClick = new DirItemClick();
		ChildItemClick childDirItemClick = new ChildItemClick();
		CategoryItemClick categoryItemClick = new CategoryItemClick();
		IconItemClick iconItemClick = new IconItemClick();
		TypeItemClick typeItemClick = new TypeItemClick();

		sortList.setOnItemClickListener(sortItemClick);
		dirList.setOnItemClickListener(dirItemClick);
		childDirList.setOnItemClickListener(childDirItemClick);
		categoryList.setOnItemClickListener(categoryItemClick);
		fileIconList.setOnItemClickListener(iconItemClick);
		chooserList.setOnItemClickListener(typeItemClick);

		shopAdapter = new ShopListAdapter(shopList, this);

		// The footer button builds FileConstants.shopListUrl plus "start=" and "end=" from the
		// page range (start=1&end=5 on the first tap) and runs an HttpRequestTask through
		// HttpExecutor. Replies come back to handler.
		loadMoreButton = new Button(this);
		loadMoreButton.setText("点击加载更多");
		loadMoreButton.setOnClickListener(new View.OnClickListener() {//响应ListView中的点击事件
			@Override
			public void onClick(View v) {
				// While a request is pending, taps only show a wait toast.
				if (loadEnabled && notLoading) {
					requestUrl = FileConstants.shopListUrl + "start=" + pageStart + "&end=" + pageEnd;
					HttpExecutor.execute(new HttpRequestTask(handler, requestUrl));
					notLoading = false;
				} else if (!notLoading) {
					Toast.makeText(FilesListActivity.this, "请稍候...", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Added as a non-selectable footer before setAdapter, and hidden until a full page
		// arrives.
		mainList.addFooterView(loadMoreButton, null, false);
		loadMoreButton.setVisibility(View.GONE);

		mainList.setAdapter(shopAdapter);

		mainList.setOnItemClickListener(new NoopItemClick());
		// A long press on a file row opens a three-item menu: 0 moves the file into
		// files/<category>, 1 renames it and 2 deletes it. Folder rows get no menu. Returning true
		// marks the press as handled in both cases.
		dirList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

								selectedPosition = position;
								final String[] menuItems = {resources.getString(2131624393), resources.getString(2131624460), resources.getString(2131624446)};
								File selectedFile =
										(File) (dirAdapter.data.get(selectedPosition).get("file"));
								if (selectedFile.isFile()) {
									new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624563)).setIcon(2131165714).setItems(menuItems, new DialogInterface.OnClickListener() { //设置要显示的数组
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													if (i == 0) { //加密到安全柜
														// In this confirm dialog the negative button
														// performs the move; the positive button only closes
														// the dialog.
														new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624156)).setMessage(resources.getString(2131624393)).setPositiveButton(resources.getString(2131624185), new DialogInterface.OnClickListener() { //设置确定按钮
															@Override
															public void onClick(DialogInterface dialog, int which) {

															}
														}).setNegativeButton(resources.getString(2131624186), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																File oldFile = (File) dirAdapter.data.get(selectedPosition).get("file");
																if (oldFile.isFile()) {
																	String strFileCategory = EPLMUtiles.getFileCategory(oldFile.getName());
																	String strAppDoc = getFilesDir().getPath() + "/" + strFileCategory;
																	File dir = new File(strAppDoc);
																	if (!dir.exists()) {
																		dir.mkdirs();
																	}

																	// A same-named file already in the target folder
																	// stops the move with a toast. Otherwise the copy
																	// must succeed before the source is deleted, and the
																	// row is removed only after the delete succeeds.
																	File dstFile = new File(strAppDoc + "/" + oldFile.getName());
																	if (dstFile.exists()) {
																		Toast toast = Toast.makeText(getBaseContext(), oldFile.getName() + resources.getString(2131624654), Toast.LENGTH_SHORT);
																		toast.show();
																	} else {
																		boolean bResult = copyFile(oldFile, dstFile);
																		if (bResult) {
																			// 删除原来的文件
																			bResult = oldFile.delete();
																			if (bResult) {
																				Toast toast = Toast.makeText(getBaseContext(), resources.getString(2131624659), Toast.LENGTH_SHORT);
																				toast.show();

																				dirAdapter.data.remove(selectedPosition);
																				dirAdapter.notifyDataSetChanged();
																			}
																		}
																	}
																}
															}
														}).show();//在按键响应事件中显示此对话框
													} else if (i == 1) {    //重命名
														// The box is prefilled with the current name, and
														// the renamed file stays in the same parent folder.
														final EditText editText = new EditText(FilesListActivity.this);
														editText.setText(((File) (dirAdapter.data.get(selectedPosition).get("file"))).getName());//获取更改前的文件名
														AlertDialog.Builder inputDialog = new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
														inputDialog.setTitle(resources.getString(2131624460)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton(resources.getString(2131624186),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		String str = editText.getText().toString();
																		// Empty names and names already present in the
																		// folder are refused with a toast. A rename rebuilds
																		// the whole screen through refreshList instead of
																		// editing one row.
																		if (str.equals("")) {
																			Toast toast = Toast.makeText(getApplicationContext(), "名称不能为空！" + str, Toast.LENGTH_LONG);
																			toast.show();
																		} else {
																			File oldFile = (File) (dirAdapter.data.get(selectedPosition).get("file"));
																			if (oldFile.isFile()) {
																				File dstFile = new File(oldFile.getParent() + "/" + str);
																				if (dstFile.exists()) {
																					Toast toast = Toast.makeText(getApplicationContext(), "重名,请重新输入！", Toast.LENGTH_LONG);
																					toast.show();
																				} else {
																					oldFile.renameTo(dstFile);
																					refreshList();
																				}
																			}
																		}
																	}
																}).setNegativeButton(resources.getString(2131624185), null).show();
													} else if (i == 2) {
														// Delete also runs from the negative button, and the
														// row is removed only when File.delete returns true.
														new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624434)).setMessage(resources.getString(2131624447)).setPositiveButton(resources.getString(2131624185), new DialogInterface.OnClickListener() { //设置确定按钮
															@Override
															public void onClick(DialogInterface dialog, int which) {

															}
														}).setNegativeButton(resources.getString(2131624186), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																File oldFile = (File) dirAdapter.data.get(selectedPosition).get("file");
																if (oldFile.isFile()) {
																	boolean bdelete = oldFile.delete();
																	if (bdelete) {
																		dirAdapter.data.remove(selectedPosition);
																		dirAdapter.notifyDataSetChanged();
																	}
																}
															}
														}).show();
													}
												}
											}
									).show();
								}
								return true;
							}
						}

		);

		// Same three-item menu for the second list, reading and removing childDirAdapter rows by
		// the stored position.
		childDirList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
								selectedPosition = position;
								final String[] menuItems = {resources.getString(2131624393), resources.getString(2131624460), resources.getString(2131624446)};
								File selectedFile =
										(File) (childDirAdapter.data.get(selectedPosition).get("file"));
								if (selectedFile.isFile()) {
									new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624484)).setIcon(2131165714).setItems(menuItems, new DialogInterface.OnClickListener() { //设置要显示的数组
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													if (i == 0) { //加密到安全柜
														new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624434)).setMessage(resources.getString(2131624393)).setPositiveButton(resources.getString(2131624185), new DialogInterface.OnClickListener() { //设置确定按钮
															@Override
															public void onClick(DialogInterface dialog, int which) {

															}
														}).setNegativeButton(resources.getString(2131624186), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																File oldFile = (File) childDirAdapter.data.get(selectedPosition).get("file");
																if (oldFile.isFile()) {
																	String strFileCategory = EPLMUtiles.getFileCategory(oldFile.getName());
																	String strAppDoc = getFilesDir().getPath() + "/" + strFileCategory;
																	File dir = new File(strAppDoc);
																	if (!dir.exists()) {
																		dir.mkdirs();
																	}

																	File dstFile = new File(strAppDoc + "/" + oldFile.getName());
																	if (dstFile.exists()) {
																		Toast toast = Toast.makeText(getBaseContext(), oldFile.getName() + resources.getString(2131624654), Toast.LENGTH_SHORT);
																		toast.show();
																	} else {
																		boolean bResult = copyFile(oldFile, dstFile);
																		if (bResult) {
																			// 删除原来的文件
																			bResult = oldFile.delete();
																			if (bResult) {
																				Toast toast = Toast.makeText(getBaseContext(), resources.getString(2131624659), Toast.LENGTH_SHORT);
																				toast.show();

																				childDirAdapter.data.remove(selectedPosition);
																				childDirAdapter.notifyDataSetChanged();
																			}
																		}
																	}
																}
															}
														}).show();//在按键响应事件中显示此对话框
													} else if (i == 1) {    //重命名
														final EditText editText = new EditText(FilesListActivity.this);
														editText.setText(((File) (childDirAdapter.data.get(selectedPosition).get("file"))).getName());//获取更改前的文件名
														AlertDialog.Builder inputDialog = new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
														inputDialog.setTitle(resources.getString(2131624460)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton(resources.getString(2131624186),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		String str = editText.getText().toString();
																		if (str.equals("")) {
																			Toast toast = Toast.makeText(getApplicationContext(), "名称不能为空！" + str, Toast.LENGTH_LONG);
																			toast.show();
																		} else {
																			File oldFile = (File) (childDirAdapter.data.get(selectedPosition).get("file"));
																			if (oldFile.isFile()) {
																				File dstFile = new File(oldFile.getParent() + "/" + str);
																				if (dstFile.exists()) {
																					Toast toast = Toast.makeText(getApplicationContext(), "重名,请重新输入！", Toast.LENGTH_LONG);
																					toast.show();
																				} else {
																					oldFile.renameTo(dstFile);
																					refreshList();
																				}
																			}
																		}
																	}
																}).setNegativeButton("取消", null).show();
													} else if (i == 2) {
														new AlertDialog.Builder(FilesListActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624434)).setMessage(resources.getString(2131624447)).setPositiveButton(resources.getString(2131624185), new DialogInterface.OnClickListener() { //设置确定按钮
															@Override
															public void onClick(DialogInterface dialog, int which) {

															}
														}).setNegativeButton(resources.getString(2131624186), new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																File oldFile = (File) childDirAdapter.data.get(selectedPosition).get("file");
																if (oldFile.isFile()) {
																	boolean bdelete = oldFile.delete();
																	if (bdelete) {
																		childDirAdapter.data.remove(selectedPosition);
																		childDirAdapter.notifyDataSetChanged();
																	}
																}
															}
														}).show();
													}
												}
											}

									).show();
								}
								return true;
							}
						}

		);

		dirAdapter.notifyDataSetChanged();
		Drawable drawable = getResources().getDrawable(2131165557);
		// Every rebuild ends with typeLayout visible.
		typeLayout.setVisibility(View.VISIBLE);
		drawable.setBounds(0, 0,
				drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
	}

	/**
	 * Creates an empty "IMG_yyyyMMdd_HHmmss.jpg" in rootPath/Camera, making the folder if needed,
	 * and stores its name and path for onActivityResult. A file with the same name, from a second
	 * shot within one second, is replaced by a new empty one. createNewFile failures are only
	 * printed, and the File is returned anyway.
	 */
	private File createCameraFile() {
		String timeStamp =
				new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		cameraFileName = "IMG_" + timeStamp + ".jpg";
		File cameraDir = new File(rootPath + "/Camera");
		if (!cameraDir.exists()) {
			cameraDir.mkdirs();
		}
		File imageFile = new File(rootPath + "/Camera",
				cameraFileName);
		if (imageFile.exists()) {
			imageFile.delete();
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cameraFilePath = imageFile.getAbsolutePath();


		return imageFile;
	}

	/**
	 * Fills entries with one map per visible child of dir, keyed "img" (icon resource id or image
	 * path), "txt" (label) and "file" (File to open). Outside a keyword search the list is
	 * cleared first, so a null dir just empties it. In a keyword search nothing is cleared and
	 * matching directories are walked recursively, so results from every level pile into dirEntries.
	 */
	private void loadEntries(List<Map<String, Object>> entries, File dir) {
		// A keyword search keeps what is already in the list so each recursive call can append to
		// it; every other listing starts from an empty list.
		if (!fileType.equals("search") || searchKeyword == null) {
			entries.clear();
		}
		if (dir == null) {
			return;
		}

		// listFiles gives null for a path that is not a readable folder. Null or empty shows a
		// toast outside search and returns; in search mode the rows already collected stay.
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			if (!fileType.equals("search")) {
				Toast.makeText(this, "没有发现文件！No files found!", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// Sorting happens in place: Arrays.asList writes through to files, so every branch
		// reorders the same array. Name order puts folders first, then uses String.compareTo,
		// which is case-sensitive, so "B" comes before "a".
		if (sortOrder == 0) {
			Collections.sort(Arrays.asList(files), new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					if (file1.isDirectory() && file2.isFile()) return -1;
					if (file1.isFile() && file2.isDirectory()) return 1;
					return file1.getName().compareTo(file2.getName());
				}
			});
		} else if (sortOrder == 1) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					// Newest first: a positive lastModified difference means file1 is newer, so it
					// returns -1. The difference is a long, so large timestamps cannot overflow.
					long diff = file1.lastModified() - file2.lastModified();
					if (diff > 0)
						return -1;
					else if (diff == 0)
						return 0;
					else
						return 1;
				}

				@Override
				public boolean equals(Object obj) {
					return true;
				}
			});
		} else if (sortOrder == 2) {
			Collections.sort(Arrays.asList(files), new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					// Largest first, using the same sign test on the length difference.
					long diff = file1.length() - file2.length();
					if (diff > 0)
						return -1;
					else if (diff == 0)
						return 0;
					else
						return 1;
				}

				@Override
				public boolean equals(Object obj) {
					return true;
				}
			});
		}

		boolean bSearch = false;
		int j = 0;
		try {
			// A "STR_SHOW_ADD_PASSWORD_LOG" value above 0 turns on the per-file isEncryptFile
			// check that picks locked icons; at 0 every file gets its plain icon.
			SharedPreferences spuser = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			int bStrongboxOnAddPWDShow = spuser.getInt("STR_SHOW_ADD_PASSWORD_LOG", 0);
			String strFileName = "";
			String strPathName = "";
			for (int i = 0; i < files.length; i++) {
				// j keeps the current index so the catch block can log the name of the file that
				// failed.
				j = i;
				Map<String, Object> entry = new HashMap<String, Object>();
				File file = files[i];
				strFileName = file.getName();
				strPathName = dir.getAbsolutePath();

				// 微信目录过滤
				if (strPathName.equals("/sdcard/Tencent/MicroMsg")) {
					if (strFileName.indexOf("Download") < 0 && strFileName.indexOf("WeiXin") < 0 && strFileName.indexOf("download") < 0 && strFileName.indexOf("weixin") < 0) {
						continue;
					}
				} else if (strPathName.equals("/sdcard/Android/data/com.tencent.mm/MicroMsg")) {
					if (strFileName.indexOf("Download") < 0 && strFileName.indexOf("recovery") < 0 && strFileName.indexOf("wxacache") < 0) {
						continue;
					}
				} else if (strPathName.equals("/sdcard/Tencent/WeixinWork")) // 企业微信目录过滤
				{
					if (strFileName.indexOf("filecache") < 0 && strFileName.indexOf("imagecache") < 0) {
						continue;
					}
				} else if (strPathName.equals("/sdcard/Android/data/com.tencent.mobileqq/Tencent")) // QQ目录过滤
				{
					if (strFileName.indexOf("QQfile_recv") < 0 && strFileName.indexOf("MobileQQ") < 0) {
						continue;
					}
				}

				// Names starting with "." are hidden at every level, including inside a search.
				if (strFileName.substring(0, 1).equals(".")) {
					// 隐藏以'.'开头的文件
					continue;
				}

				String dirpath = dir.getPath();
				// At the strongbox root only the six folders Music, Video, Picture, Cad, Doc and
				// Zip are listed; files and other folders there are skipped.
				if (fileType.equals("strongbox") && dirpath.equals("/data/data/com.ZENVONOR.EncryptJIAMI/files")) {
					// 保密柜根目录只显示分类文件夹
					if (file.isFile() || !(strFileName.equals("Music") || strFileName.equals("Video") || strFileName.equals("Picture") || strFileName.equals("Cad") || strFileName.equals("Doc") || strFileName.equals("Zip"))) {
						continue;
					}
				}

				if (file.isFile()) {
					// In a keyword search a file stays only when its name contains the keyword
					// exactly as typed, case included.
					if (fileType.equals("search") && searchKeyword != null) {
						if (strFileName.indexOf(searchKeyword) < 0) {
							continue;
						}
					}

					// The suffix keeps its dot and its case: "Report.PDF" gives ".PDF", which does
					// not equal ".pdf" in the checks below. Names without a dot are not shown.
					int intIndex = strFileName.lastIndexOf(".");
					if (intIndex == -1) {
						bSearch = false;
					} else {
						String strSuffix = strFileName.substring(intIndex);
						if (strSuffix == null) {
							bSearch = false;
						} else {
							boolean bIsEncryptFile = false;
							// When isEncryptFile throws, the file is treated as encrypted and gets
							// a locked icon.
							if (bStrongboxOnAddPWDShow > 0) {
								try {
									bIsEncryptFile = EPLMUtiles.isEncryptFile(file.getAbsolutePath());
								} catch (Exception e) {
									bIsEncryptFile = true;
								}
							}

							// With the "all" filter every file with a dot is shown. Document
							// suffixes get their own plain or locked icon, plain images and videos
							// use their own path as the thumbnail, and audio and everything else
							// use typeIcons entries.
							if (typeFilter == "all") {
								if (FileConstants.documentSuffixes.contains(strSuffix)) {
									if (strSuffix.equals(".doc")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165444);
										} else {
											entry.put("img", 2131165443);
										}
									} else if (strSuffix.equals(".docx")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165446);
										} else {
											entry.put("img", 2131165445);
										}
									} else if (strSuffix.equals(".xls")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131166031);
										} else {
											entry.put("img", 2131166030);
										}
									} else if (strSuffix.equals(".xlsx")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131166033);
										} else {
											entry.put("img", 2131166032);
										}
									} else if (strSuffix.equals(".ppt")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165801);
										} else {
											entry.put("img", 2131165800);
										}
									} else if (strSuffix.equals(".pptx")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165803);
										} else {
											entry.put("img", 2131165802);
										}
									} else if (strSuffix.equals(".pdf")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165780);
										} else {
											entry.put("img", 2131165779);
										}
									} else if (strSuffix.equals(".dwg")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165454);
										} else {
											entry.put("img", 2131165453);
										}
									} else if (strSuffix.equals(".zip")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131166040);
										} else {
											entry.put("img", 2131166039);
										}
									} else if (strSuffix.equals(".rar")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165838);
										} else {
											entry.put("img", 2131165837);
										}
									} else if (strSuffix.equals(".psd")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165834);
										} else {
											entry.put("img", 2131165833);
										}
									} else if (strSuffix.equals(".sldasm")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165917);
										} else {
											entry.put("img", 2131165916);
										}
									} else if (strSuffix.equals(".slddrw")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165919);
										} else {
											entry.put("img", 2131165918);
										}
									} else if (strSuffix.equals(".sldprt")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165921);
										} else {
											entry.put("img", 2131165920);
										}
									} else if (strSuffix.equals(".sagejpg")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165848);
										} else {
											entry.put("img", 2131165847);
										}
									} else if (strSuffix.equals(".sagemp4")) {
										if (bIsEncryptFile) {
											entry.put("img", 2131165521);
										} else {
											entry.put("img", 2131165520);
										}
									} else {
										if (bIsEncryptFile) {
											entry.put("img", 2131165513);
										} else {
											entry.put("img", FileConstants.typeIcons[1]);
										}
									}
								} else if (FileConstants.imageSuffixes.contains(strSuffix)) {
									if (bIsEncryptFile) {
										entry.put("img", 2131165523);
									} else {
										try {
											// Here "img" holds the path String rather than an int
											// resource id, so rows carry either type under that
											// key.
											entry.put("img", file.getAbsolutePath());
										} catch (Exception e) {
											entry.put("img", FileConstants.typeIcons[2]);
										}
									}
								} else if (FileConstants.videoSuffixes.contains(strSuffix)) {
									if (bIsEncryptFile) {
										entry.put("img", 2131165521);
									} else {
										try {
											entry.put("img", file.getAbsolutePath());
										} catch (Exception e) {
											entry.put("img", FileConstants.typeIcons[3]);
										}
									}
								} else if (FileConstants.audioSuffixes.contains(strSuffix)) {
									if (bIsEncryptFile) {
										entry.put("img", 2131165526);
									} else {
										entry.put("img", FileConstants.typeIcons[4]);
									}

								} else {
									if (bIsEncryptFile) {
										entry.put("img", 2131165506);
									} else {
										entry.put("img", FileConstants.typeIcons[5]);
									}

								}
								bSearch = true;
							} else {
								// With a type filter, a file stays only if the filter string
								// contains its suffix. Encrypted matches get the locked icon for
								// that filter, plain images and videos use their own path, and
								// everything else uses defaultIcon.
								if (typeFilter.contains(strSuffix)) {
									if (bIsEncryptFile) {
										if (typeFilter.equals(FileConstants.documentSuffixes)) {
											entry.put("img", 2131165513);
										} else if (typeFilter.equals(FileConstants.imageSuffixes)) {
											entry.put("img", 2131165523);
										} else if (typeFilter.equals(FileConstants.videoSuffixes)) {
											entry.put("img", 2131165521);
										} else if (typeFilter.equals(FileConstants.audioSuffixes)) {
											entry.put("img", 2131165526);
										} else {
											entry.put("img", 2131165506);
										}
									} else {
										if (typeFilter.equals(FileConstants.imageSuffixes)) {
											try {
												entry.put("img", file.getAbsolutePath());
											} catch (Exception e) {
												entry.put("img", defaultIcon);
											}
										} else if (typeFilter.equals(FileConstants.videoSuffixes)) {
											try {
												entry.put("img", file.getAbsolutePath());
											} catch (Exception e) {
												entry.put("img", defaultIcon);
											}
										} else {
											entry.put("img", defaultIcon);
										}
									}
									bSearch = true;
								} else {
									bSearch = false;
								}
							}
						}
					}


				} else if (!files[i].isDirectory()) {
					bSearch = false;
				} else if (fileType.equals("search") && searchKeyword != null) {
					if (strFileName.indexOf(searchKeyword) >= 0) {
						entry.put("img", FileConstants.typeIcons[0]);
						bSearch = true;
					} else {
						bSearch = false;
					}

					if (file != null) {
						File[] list = file.listFiles();
						if (list != null && list.length > 0) {
							loadEntries(dirEntries, file);
						}
					}
				} else {
					// Outside a search every folder is listed with the folder icon from
					// typeIcons[0].
					entry.put("img", FileConstants.typeIcons[0]);
					bSearch = true;
				}
				if (!bSearch && files[i].isAbsolute() == false && files[i].isHidden() == false) {
					entry.put("img", FileConstants.typeIcons[4]);
					bSearch = true;
				}

				// Four fixed folders appear under a readable label but open a different folder
				// from the one that was scanned. Every other row uses its own name and File.
				if (bSearch) {
					String abPath = files[i].getAbsolutePath();

					// 微信
					if (abPath.equals("/sdcard/Android/data/com.tencent.mm/MicroMsg/recovery")) {
						entry.put("txt", "微信保存文件");
						entry.put("file", new File("/sdcard/Download/WeiXin"));
						entries.add(entry);
					} else if (abPath.equals("/sdcard/Android/data/com.tencent.mm/MicroMsg/wxacache")) {
						entry.put("txt", "微信图片");
						entry.put("file", new File("/sdcard/Pictures/Weixin"));
						entries.add(entry);
					}

					// QQ
					else if (abPath.equals("/sdcard/Android/data/com.tencent.mobileqq/Tencent/MobileQQ")) {
						entry.put("txt", "QQ_Images");
						entry.put("file", new File("/sdcard/Tencent/QQ_Images"));
						entries.add(entry);
					}

					// 企业微信
					else if (abPath.equals("/sdcard/Tencent/WeixinWork/imagecache")) {
						entry.put("txt", "企业微信图片");
						entry.put("file", new File("/sdcard/DCIM/WeixinWork"));
						entries.add(entry);
					}

					// 其它
					else {
						entry.put("txt", files[i].getName());
						entry.put("file", files[i]);
						entries.add(entry);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();//输出到控制台
			Log.e("FilesListActivity", "文件检索失败:[" + files[j].getName() + "]" + e.toString());
		}
	}

	/**
	 * Saves the path as "filePath" in "fileInfo", makes sure the cache, cache/image, cache/html
	 * and jiami_dirPath folders exist, and points previewFile at a cache path before showing one
	 * of two menus. Encrypted files get preview, decrypt and share. Other files get view, three
	 * encrypt modes, plain share and open-with. Each encrypt or decrypt choice sets bEncrypt,
	 * passes it to EPLMUtiles.setContext and calls openFileManage only when that returns true.
	 */
	private void openFileItem(final File file) {
		prefs = appContext.getSharedPreferences("fileInfo", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putString("filePath", file.getAbsolutePath());
		prefsEditor.commit();

		// 初始化必要的目录
		String cacheFilePath = EPLMUtiles.getCacheDirPath(appContext);
		File cacheFile = new File(cacheFilePath);
		if (!cacheFile.exists()) {
			cacheFile.mkdir();
		}
		String imageFilePath = EPLMUtiles.getCacheDirPath(appContext) + "/image/";
		File imageFile = new File(imageFilePath);
		if (!imageFile.exists()) {
			imageFile.mkdir();
		}
		File htmlfile = new File(EPLMUtiles.getCacheDirPath(appContext) + "/html/");
		if (!htmlfile.exists()) {
			htmlfile.mkdir();
		}
		File jiamidir = new File(jiami_dirPath);
		if (!jiamidir.exists()) {
			jiamidir.mkdir();
		}

		String strFileOriginalName = file.getName();
		String strFileSuffix = strFileOriginalName.substring(strFileOriginalName.lastIndexOf(".") + 1);

		String strDisplayFileName = strFileOriginalName;
		// Every "sage" in the name is removed, so "a.sagejpg" gives "a.jpg" as the cache name.
		if (strDisplayFileName.indexOf(".sagejpg") >= 0 || strDisplayFileName.indexOf(".sagemp4") >= 0) {
			strDisplayFileName = strDisplayFileName.replace("sage", "");
		}
		// previewFile points at toPath, where decrypt and preview write. openEncryptMessage later
		// opens it.
		final String toPath = EPLMUtiles.getCacheDirPath(appContext) + "/" + strDisplayFileName;
		previewFile = new File(toPath);

		// EPLMUtiles.isEncryptFile on the absolute path decides which menu is shown.
		if (EPLMUtiles.isEncryptFile(file.getAbsolutePath())) {
			final String[] menuItems = {resources.getString(2131624209), resources.getString(2131624170), resources.getString(2131624210)};
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624484)).setIcon(2131165682).setItems(menuItems, new DialogInterface.OnClickListener() { //设置要显示的数组

				@Override
				public void onClick(DialogInterface dialog, int i) {

					if (i == 0)    //加密文件预览
					{
						// bEncrypt must be set before setContext, which takes it as the last
						// argument, and before openFileManage, whose openEncryptFile branches on
						// it.
						bEncrypt = 2;
						prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						boolean bFindProfile = EPLMUtiles.setContext(CertLoader.pubSymKey, CertLoader.rankLevel, prefs.getInt("groupid", 0), prefs.getInt("userid", 0),
								prefs.getInt("rank_level", 0), prefs.getInt("STR_DEPART_SUPPER_DEL_PASSWORD", 0), prefs.getInt("STR_RIGHT_DEL_PASSWOR_OK", 0),
								prefs.getInt("shareflag", 0), prefs.getInt("child_groupid0", 0), prefs.getInt("priv", 0), bEncrypt);

						// A false setContext stops with a toast, and success is left as it was.
						if (!bFindProfile) {
							Toast.makeText(appContext, appContext.getString(2131624575) + "(无法获取手机标识)", Toast.LENGTH_SHORT).show();
							return;
						} else {
							success = false;
							openFileManage(file, toPath);
						}
					} else if (i == 1)    //解密文件
					{
						bEncrypt = 0;
						prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						boolean bFindProfile = EPLMUtiles.setContext(CertLoader.pubSymKey, CertLoader.rankLevel, prefs.getInt("groupid", 0), prefs.getInt("userid", 0),
								prefs.getInt("rank_level", 0), prefs.getInt("STR_DEPART_SUPPER_DEL_PASSWORD", 0), prefs.getInt("STR_RIGHT_DEL_PASSWOR_OK", 0),
								prefs.getInt("shareflag", 0), prefs.getInt("child_groupid0", 0), prefs.getInt("priv", 0), bEncrypt);
						if (!bFindProfile) {
							Toast.makeText(appContext, appContext.getString(2131624575) + "(无法获取手机标识)", Toast.LENGTH_SHORT).show();
							return;
						} else {
							success = false;
							openFileManage(file, toPath);
						}
					} else if (i == 2)    //分享
					{
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						Uri uri = null;
						// Pictures and videos are detected by these substrings anywhere in the
						// name. They are copied to jiami_dirPath with ".sagejpg" or ".sagemp4"
						// appended ("a.mp4" becomes "a.mp4.sagemp4"), and that copy is shared.
						// Other files are shared unchanged.
						if (file.getName().indexOf(".jpg") >= 0 || file.getName().indexOf(".png") >= 0 || file.getName().indexOf(".bmp") >= 0 || file.getName().indexOf(".gif") >= 0 || file.getName().indexOf(".mp4") >= 0) {
							// 照片和视频先加后缀拷贝到360jiami目录，再分享拷贝
							String strSuffix = ".sagejpg";
							if (file.getName().indexOf(".mp4") >= 0) {
								strSuffix = ".sagemp4";
							}
							String strAppSharePath = jiami_dirPath + file.getName() + strSuffix;
							File dstFile = new File(strAppSharePath);
							copyFile(file, dstFile);
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
								uri = FileProvider.getUriForFile(FilesListActivity.this, "com.ZENVONOR.EncryptJIAMI.fileprovider", dstFile);
							} else {
								uri = Uri.fromFile(dstFile);
							}
						} else {//文档不处理
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
								uri = FileProvider.getUriForFile(FilesListActivity.this, "com.ZENVONOR.EncryptJIAMI.fileprovider", file);
							} else {
								uri = Uri.fromFile(file);
							}
						}
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						shareIntent.setType("*/*");        //此处可发送多种文件
						startActivity(Intent.createChooser(shareIntent, "SafeDoc安全分享"));
					}
				}
			}).show();
		} else {
			final String[] menuItems = {resources.getString(2131624438), resources.getString(2131624208), resources.getString(2131624292), resources.getString(2131624604), resources.getString(2131624605), resources.getString(2131624100)};
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(resources.getString(2131624484)).setIcon(2131165741).setItems(menuItems, new DialogInterface.OnClickListener() { //设置要显示的数组
				@Override
				public void onClick(DialogInterface dialog, int i) {
					// View opens pictures in WebViewActivity, APKs through ACTION_VIEW with the
					// package-archive type and PDFs in PDFActivity. Video and music only show a
					// toast, and other documents depend on previewEnabled.
					if (i == 0)    //查看文件
					{
						try {
							String fileCategory = EPLMUtiles.getFileCategory(file.getName());
							if (fileCategory.equals("Picture")) {
								Intent intent = new Intent(FilesListActivity.this, WebViewActivity.class);
								intent.putExtra("weburl", "file:///" + file.getPath());
								intent.putExtra("webtitle", "SafeDoc浏览器");
								startActivity(intent);
							} else if (fileCategory.equals("Video") || fileCategory.equals("Music")) {
								Toast.makeText(FilesListActivity.this, "加密预览请到官网下载 www.safedoc.example （Encrypted preview, please go to the official website to download!）", Toast.LENGTH_SHORT).show();
								return;
							} else {
								if (file.getName().indexOf(".apk") >= 0) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
										// Grants the receiving app read access to the content Uri,
										// which it needs to open the file.
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										intent.setDataAndType(FileProvider.getUriForFile(FilesListActivity.this, "com.ZENVONOR.EncryptJIAMI.fileprovider", file), "application/vnd.android.package-archive");
									} else {
										intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
									}
									startActivity(intent);
								} else if (file.getName().indexOf(".pdf") >= 0) {
									try {
										Intent intent = new Intent(FilesListActivity.this, PDFActivity.class);
										intent.putExtra("weburl", file.getPath());
										startActivity(intent);

									} catch (Exception e) {
										Toast.makeText(appContext, e.toString(), Toast.LENGTH_SHORT).show();
									}
								} else {
									if (!previewEnabled) {
										Toast.makeText(FilesListActivity.this, "加密预览请到官网下载 www.safedoc.example （Encrypted preview, please go to the official website to download!）", Toast.LENGTH_SHORT).show();
										return;
									}
									previewEnabled = false;
									Map<String, String> props = new HashMap<String, String>();
									props.put("local", "true");
									props.put("entryId", "2");
									props.put("allowAutoDestory", "true");

									JSONObject jsonMenuData = new JSONObject();
									try {
										jsonMenuData.put("pkgName", getApplication().getPackageName());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									props.put("menuData", jsonMenuData.toString());
									openFileReader(FilesListActivity.this, file.getAbsolutePath());
								}
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "不支持的文件格式，请联系客服！", Toast.LENGTH_SHORT).show();
						}
					} else if (i == 1 || i == 2 || i == 3)    // 加密、密友圈加密、共享加密
					{
						// Menu items 1, 2 and 3 map to bEncrypt 1, -2 and -1. Item 2 stops early
						// with a toast when groupid is 77 or 66.
						prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						int friendgroup = prefs.getInt("groupid", 0);

						boolean bFindProfile = false;

						bEncrypt = 1;
						if (i == 3) //共享
						{
							bEncrypt = -1;
						} else if (i == 2)  //密友圈
						{
							bEncrypt = -2;
							if (friendgroup == 77 || friendgroup == 66) {
								Toast.makeText(appContext, "还没有密友圈，可以邀请或加入他人的密友圈！", Toast.LENGTH_SHORT).show();
								return;
							}
						}

						bFindProfile = EPLMUtiles.setContext(CertLoader.pubSymKey, CertLoader.rankLevel, friendgroup, prefs.getInt("userid", 0),
								prefs.getInt("rank_level", 0), prefs.getInt("STR_DEPART_SUPPER_DEL_PASSWORD", 0), prefs.getInt("STR_RIGHT_DEL_PASSWOR_OK", 0),
								prefs.getInt("shareflag", 0), prefs.getInt("child_groupid0", 0), prefs.getInt("priv", 0), bEncrypt);


						if (!bFindProfile) {
							Toast.makeText(appContext, appContext.getString(2131624575) + "(无法获取手机标识)", Toast.LENGTH_SHORT).show();
							return;
						} else {
							success = false;
							openFileManage(file, toPath);
						}

					} else if (i == 4) {
						// Plain share sends the original file, not a copy.
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						Uri fileUri = null;
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
							fileUri = FileProvider.getUriForFile(FilesListActivity.this, "com.ZENVONOR.EncryptJIAMI.fileprovider", file);
						} else {
							fileUri = Uri.fromFile(file);
						}
						shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
						shareIntent.setType("*/*");
						startActivity(Intent.createChooser(shareIntent, "SafeDoc非加密分享"));
					} else if (i == 5) {
						try {
							Intent browserIntent = new Intent();
							// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from
							// the application context. Without a matching app, the
							// ActivityNotFoundException is turned into a toast.
							browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							browserIntent.setAction(Intent.ACTION_VIEW);
							String type = getMimeType(file);
							Uri uri;
							//兼容性处理
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
								browserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								uri = FileProvider.getUriForFile(FilesListActivity.this, "com.ZENVONOR.EncryptJIAMI.fileprovider", file);
							} else {
								uri = Uri.fromFile(file);
							}
							browserIntent.setDataAndType(uri, type);
							appContext.startActivity(browserIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(appContext, "sorry附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}).show();
		}
	}

	/**
	 * Builds a new OptionListAdapter for the icon list from a suffix group and a file array each
	 * time, then sets and refreshes it.
	 */
	private void showFileIcons(String[] categoryPaths, File[] files) {
		fileIconAdapter = new OptionListAdapter(this, categoryPaths, files, 2131362035);
		fileIconList.setAdapter(fileIconAdapter);
		fileIconAdapter.notifyDataSetChanged();
	}

	private String getMimeType(File file) {
		String type = "*/*";
		String fName = file.getName();
		// 获取后缀名前的分隔符"."在fName中的位置。
		int dotIndex = fName.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}

		// 获取文件的后缀名，
		String end = fName.substring(dotIndex, fName.length()).toLowerCase();
		if (end == "") return type;
		//在MIME和文件类型的匹配表中找到对应的MIME类型。
		for (int i = 0; i < FileConstants.mimeTypes.length; i++) {
			if (end.equals(FileConstants.mimeTypes[i][0]))
				type = FileConstants.mimeTypes[i][1];
		}
		return type;
	}

	/**
	 * Header click handler: one view id finishes the activity, another toggles the sort list and
	 * its arrow icon, and any other id closes the sort list.
	 */
	private class ToggleClick implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == 2131230821) {
				finish();
			}

			switch (vId) {
				case 2131230826:
					if (!sortShown) {
						arrowView.setImageResource(2131165946);
						sortList.setVisibility(View.VISIBLE);
						sortAdapter.notifyDataSetChanged();
						sortShown = true;
					} else {
						arrowView.setImageResource(2131165859);
						sortList.setVisibility(View.GONE);
						sortShown = false;
					}
					break;
				default:
					arrowView.setImageResource(2131165859);
					sortList.setVisibility(View.GONE);
					sortShown = false;
					break;
			}
		}

	}

	/**
	 * Marks the tapped sort option and closes the sort list.
	 */
	private class SortItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			sortAdapter.setSelection(position);
			arrowView.setImageResource(2131165859);
			sortList.setVisibility(View.GONE);
			sortShown = false;
		}
	}

	/**
	 * A file row opens the action menu. A folder row loads its children into subEntries for the
	 * second list and highlights the tapped row; dirEntries and currentDir stay as they are.
	 */
	private class DirItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File file = (File) dirAdapter.data.get(position).get("file");
			if (file.isFile()) {
				openFileItem(file);
			} else {
				loadEntries(subEntries, file);
				childDirAdapter.notifyDataSetChanged();

				dirAdapter.setSelection(position);
				dirAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * In strongbox mode a file row returns its name and path to the caller with result code 9 and
	 * finishes; in other modes it opens the action menu. A folder row becomes the new content of
	 * the first list and empties the second, moving down one level without changing currentDir.
	 */
	private class ChildItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File file =
					(File) childDirAdapter.data.get(position).get("file");
			if (file.isFile()) {
				if (fileType.equals("strongbox")) {
					Intent intent = new Intent();
					intent.putExtra("filename", file.getName());
					intent.putExtra("localFilename", file.getPath());
					setResult(9, intent);
					finish();
				} else {
					openFileItem(file);
				}
			} else {
				loadEntries(dirEntries, file);
				dirAdapter.notifyDataSetChanged();

				dirAdapter.dir = file;
				loadEntries(subEntries, null);
				childDirAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the icon list for the suffix group at the tapped position, built from the children of
	 * currentDir, and highlights that category. The position must be a valid index into
	 * FileConstants.categorySuffixes.
	 */
	private class CategoryItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showFileIcons(FileConstants.categorySuffixes[position], currentDir.listFiles());
			categoryAdapter.setSelection(position);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the tapped icon, clears the category highlight and hides the category panel.
	 */
	private class IconItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			fileIconAdapter.setSelection(position);
			Drawable drawable = getResources().getDrawable(2131165557);
			drawable.setBounds(0, 0,
					drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			categoryAdapter.clearSelection();
			categoryLayout.setVisibility(View.GONE);
			categoryShown = false;
		}
	}

	/**
	 * Marks the tapped type option and hides the chooser list.
	 */
	private class TypeItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			typeAdapter.setSelection(position);
			Drawable drawable = getResources().getDrawable(2131165557);
			drawable.setBounds(0, 0,
					drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			chooserList.setVisibility(View.GONE);
			chooserShown = false;
		}
	}

	/**
	 * Taps on shop rows in the main list do nothing.
	 */
	private class NoopItemClick implements AdapterView.OnItemClickListener {


		@Override
		public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

		}

	}
}
