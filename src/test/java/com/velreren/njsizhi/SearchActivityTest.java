/*
 * Robolectric tests of the start screen SearchActivity and the screens it leads to: sign-in,
 * fingerprint unlock, the update dialog, the camera tile, the tiles that open lists or other
 * screens, and the folder monitor. All tests share the userInfo preferences. A stored uid lets the
 * start screen's tiles open their screens, and without one a tile leads to sign-in.
 * bindMonitorService() runs before each test and registers the real FileMonitorService binder, so
 * the activity's bindService calls reach it.
 */
package com.velreren.njsizhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.JALBERO.EPLMUtiles;
import com.ZENVONOR.EncryptJIAMI.R;
import com.ZENVONOR.EncryptJIAMI.activity.A0_SigninActivity;
import com.ZENVONOR.EncryptJIAMI.fragment.B0_IndexActivity;
import com.ZENVONOR.EncryptJIAMI.fragment.Strong_BoxActivity;
import com.external.advertise.ToutiaoRewardVideoActivity;
import com.velreren.service.FileMonitorService;

import core.common.cert.CertLoader;
import fingerprint.com.fingerprintrecognition.FingerprintMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private Application app;

	@Before
	public void bindMonitorService() {
		// Robolectric binds no service by itself: hand it the real FileMonitorService, as the device would.
		app = RuntimeEnvironment.getApplication();
		FileMonitorService service = Robolectric.setupService(FileMonitorService.class);
		// onBind(null) yields the binder that a bindService call for this component name will be
		// handed.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileMonitorService.class), service.onBind(null));
	}

	/** The start: the manifest's launcher activity, as a user opens it, printing what its screen shows. */
	@Test
	public void startShowsTheMainScreenAndAsksForSignIn() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher is found through the package manager from the manifest rather than by
		// naming a class.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		List<String> shown = new ArrayList<String>();
		// collectTexts walks the whole window, so the check sees every visible label.
		collectTexts(activity.getWindow().getDecorView(), shown);
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Screen " + launcher.activityInfo.name + ": " + shown);
		System.out.println("Then starts: " + next.getComponent().getClassName());
		// The launcher must be SearchActivity, and with no uid stored it starts sign-in at once.
		assertEquals(SearchActivity.class, activity.getClass());
		assertTrue(shown.containsAll(List.of("浏览", "拍照加密", "保险箱", "全部", "WhatsApp")));
		assertEquals(A0_SigninActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Sign-in stand-in: an empty field is refused, then the profile and its key are stored and loaded. */
	@Test
	public void signInRefusesAnEmptyFieldThenStoresTheProfileAndKey() throws Exception {
		Activity signin = Robolectric.buildActivity(A0_SigninActivity.class).setup().get();
		((EditText) signin.findViewById(R.id.username)).setText("alice");
		signin.findViewById(R.id.signin_button).performClick();
		// With only the username filled in, sign-in is refused: the activity stays open and shows
		// the empty-field toast.
		assertFalse(signin.isFinishing());
		assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) signin.findViewById(R.id.password)).setText("pw");
		signin.findViewById(R.id.signin_button).performClick();
		// The key is the MD5 of the username and password joined by a colon, which gives 16 bytes.
		// It must be stored Base64 without line breaks as pubsymkey and also loaded into
		// CertLoader.pubSymKey.
		byte[] key = MessageDigest.getInstance("MD5").digest("alice:pw".getBytes("UTF-8"));
		SharedPreferences prefs = userInfo();
		assertEquals("alice", prefs.getString("username", ""));
		assertFalse(prefs.getString("uid", "").isEmpty());
		assertEquals(Base64.encodeToString(key, Base64.NO_WRAP), prefs.getString("pubsymkey", ""));
		assertArrayEquals(key, CertLoader.pubSymKey);
		assertTrue(signin.isFinishing());
	}

	/** Fingerprint unlock on and not passed: the start goes to the fingerprint screen, which passes on the sensor's success only. */
	@Test
	public void fingerprintGate() {
		// isLaContext turns fingerprint unlock on, while laContext, still unset, records whether
		// the check has been passed.
		userInfo().edit().putString("uid", "7").putBoolean("isLaContext", true).commit();
		Activity main = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(FingerprintMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		FingerprintManager manager = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
		ShadowFingerprintManager sensor = Shadow.extract(manager);
		// Detected hardware and one enrolled fingerprint are set before FingerprintMainActivity is
		// built.
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);
		Activity finger = Robolectric.buildActivity(FingerprintMainActivity.class).setup().get();
		sensor.authenticationFails();
		assertEquals("指纹验证失败，请重试", ShadowToast.getTextOfLatestToast());
		// A failed scan shows a toast and leaves laContext false.
		assertFalse(userInfo().getBoolean("laContext", false));
		sensor.authenticationSucceeds();
		assertTrue(userInfo().getBoolean("laContext", false));
		assertTrue(finger.isFinishing());
	}

	/** Signed in, the start watches fspdir: a file written there is announced and handled by the receiver. */
	@Test
	public void fileWrittenIntoFspdirReachesTheReceiver() throws Exception {
		userInfo().edit().putString("uid", "7").commit();
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		Activity main = controller.get();
		// Idling lets setup finish. The FileOutputStream below makes no folders, so fspdir must
		// already exist by then.
		shadowOf(Looper.getMainLooper()).idle();
		File written = new File(Environment.getExternalStorageDirectory(), "fspdir/new.txt");
		new FileOutputStream(written).close();
		File handled = new File(Environment.getExternalStoragePublicDirectory(""), ".JIAMI360");
		// Waits up to 100 times 50 ms, about 5 s, for .JIAMI360 to appear, idling the main looper
		// so the broadcast is delivered.
		for (int i = 0; i < 100 && !handled.exists(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The monitor must announce the new file with an encrypt broadcast whose File extra is its
		// path.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "SearchActivity.handler.encrypt".equals(intent.getAction())
				&& written.getPath().equals(intent.getStringExtra("File"))));
		assertTrue(handled.isDirectory());
		main.findViewById(R.id.layout_all).performClick(); // still signed in after the receiver ran
		assertEquals(FilesListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// a deleteFile broadcast takes its path out of the monitor: fspdir is no longer announced
		main.sendBroadcast(new Intent("SearchActivity.handler.deleteFile").putExtra("Name", written.getParent()).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		File later = new File(written.getParent(), "later.txt");
		new FileOutputStream(later).close();
		// Half a second gives the monitor time to announce later.txt if it still watched the
		// folder.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> later.getPath().equals(intent.getStringExtra("File"))));
		// Destroying the activity must unbind the service and unregister ReceiverEncrypt.
		controller.destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof SearchActivity.ReceiverEncrypt));
	}

	/** A stored VersionCode above the app's shows the update dialog, whose button opens the download page. */
	@Test
	public void newerVersionShowsTheUpdateDialog() {
		// A VersionCode of 2 is above the app's own, so the dialog appears on start.
		userInfo().edit().putString("uid", "7").putInt("VersionCode", 2).commit();
		Activity main = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.is_updated), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(app.getString(R.string.download_url), view.getDataString());
	}

	/** The camera tile: the photo is encrypted into the strongbox (files/Picture); a cancel deletes the empty file. */
	@Test
	public void cameraPhotoIsEncryptedIntoTheStrongbox() throws Exception {
		userInfo().edit().putString("uid", "7").putInt("userid", 7)
				.putString("pubsymkey", Base64.encodeToString(new byte[16], Base64.NO_WRAP)).commit();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity main = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Runs cancelled and then taken. Each click leaves one new file in DCIM/Camera, and the
		// result handling removes it in both cases.
		for (int resultCode : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			main.findViewById(R.id.layout_camera).performClick();
			Intent capture = shadowOf(main).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
			assertEquals(1, photos.length);
			FileOutputStream out = new FileOutputStream(photos[0]);
			out.write("photo bytes".getBytes());
			out.close();
			shadowOf(main).receiveResult(capture, resultCode, null);
			// Both results remove the DCIM photo, but only a taken one ends up encrypted under
			// files/Picture.
			assertFalse(photos[0].exists());
			File saved = new File(app.getFilesDir(), "Picture/" + photos[0].getName());
			assertEquals(resultCode == Activity.RESULT_OK, saved.exists() && EPLMUtiles.isEncryptFile(saved.getPath()));
		}
		// a file in place of the strongbox folder fails the copy: the photo is kept
		File box = new File(app.getFilesDir(), "Picture");
		for (File f : box.listFiles()) {
			f.delete();
		}
		box.delete();
		// A plain file named Picture takes the folder's place, so the copy into the strongbox
		// fails.
		box.createNewFile();
		main.findViewById(R.id.layout_camera).performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles()[0];
		Files.write(photo.toPath(), "photo bytes".getBytes());
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		// When the copy fails the photo stays in DCIM, encrypted in place.
		assertTrue(EPLMUtiles.isEncryptFile(photo.getPath()));
	}

	/** Each kind of tile starts its screen with its extras; signed out, a tile asks for sign-in first. */
	@Test
	public void tilesStartTheirScreens() {
		Activity main = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Drops whatever setup started, so the next read belongs to the first click.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.layout_all).performClick();
		assertEquals(A0_SigninActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		userInfo().edit().putString("uid", "7").commit();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.findViewById(R.id.layout_browse).performClick();
		// With uid and write permission, layout_browse opens the download page.
		assertEquals(app.getString(R.string.download_url), shadowOf(main).getNextStartedActivity().getDataString());
		int[] tiles = { R.id.layout_searchFiles, R.id.layout_all, R.id.layout_image, R.id.layout_file, R.id.layout_sound, R.id.layout_qq,
				R.id.layout_wechat, R.id.layout_dingding, R.id.layout_wework, R.id.layout_baidu, R.id.layout_messenger,
				R.id.layout_whatsapp, R.id.layout_line };
		// Types pair with tiles by index; layout_file sends an empty type.
		String[] types = { "search", "all", "img", "", "sound", "qq", "wechat", "dingding", "wework", "baidu", "messenger", "whatsapp", "line" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			Intent list = shadowOf(main).getNextStartedActivity();
			assertEquals(FilesListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(types[i], list.getStringExtra("type"));
		}
		// These three tiles open their own screens rather than a file list.
		int[] screens = { R.id.layout_index, R.id.layout_strongBox, R.id.video_ad_layout };
		Class<?>[] started = { B0_IndexActivity.class, Strong_BoxActivity.class, ToutiaoRewardVideoActivity.class };
		for (int i = 0; i < screens.length; i++) {
			main.findViewById(screens[i]).performClick();
			assertEquals(started[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Context.MODE_PRIVATE is 0, so these are the same userInfo preferences the other test classes
	 * open with mode 0.
	 */
	private SharedPreferences userInfo() {
		return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Depth-first over the view tree. A view that is not VISIBLE is skipped along with all its
	 * children, and every TextView, buttons included, adds its non-empty text in tree order.
	 */
	private static void collectTexts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
