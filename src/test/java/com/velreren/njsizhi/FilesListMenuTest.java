/*
 * Robolectric tests of the per-file menus of FilesListActivity, its camera button and shop-list
 * paging. Files are written with the JPEG bytes into DCIM, and the list is opened with
 * recentlyOpenedPath pointing at one of them. pick() taps a file's row and chooses a menu entry by
 * index. The asserts then read the started intent from the application shadow, the file's bytes or
 * the latest toast. profile() swaps the stored userid and groupid between steps to act as another
 * user or group, always with the same key.
 */
package com.velreren.njsizhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.JALBERO.EPLMUtiles;
import com.ZENVONOR.pdfui.PDFActivity;
import com.insthub.BeeFramework.activity.WebViewActivity;
import com.sun.net.httpserver.HttpServer;
import com.velreren.info.ShopInfo;

import app.support.common.FileConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowClipboardManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FilesListMenuTest {

	/**
	 * The content of every file write() creates. Decryption is checked by comparing a file's bytes
	 * with this array.
	 */
	private static final byte[] JPEG = {-1, -40, -1, -32, 0, 16, 74, 70, 73, 70, 0, 1, -1, -39};

	private Application app;
	private File dcim;

	/** Host as on a device: DCIM under external storage, and FileProvider roots of this test, not of an earlier one. */
	@Before
	public void signIn() throws Exception {
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		app = RuntimeEnvironment.getApplication();
		dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// write() makes no parent folders, so DCIM must exist before the tests write into it.
		dcim.mkdirs();
		profile(7, 5);
	}

	/** Job 12: the plain file menu views by category, opens with the table's MIME type, shares, refuses the friend circle to group 66, encrypts and share-encrypts for others. */
	@Test
	public void plainFileMenuViewsEncryptsAndOpensWith() throws Exception {
		File pic = write(dcim, "a.jpg"), pdf = write(dcim, "b.pdf"), apk = write(dcim, "c.apk"), other = write(dcim, "e.jpg");
		// Passing pic as the last opened file starts the listing in DCIM, where all four files
		// are.
		FilesListActivity a = open("search", pic);
		// In a plain file's menu, entry 0 opens by category: an image in WebViewActivity, a PDF in
		// PDFActivity, and an apk through ACTION_VIEW on a content URI.
		pick(a, pic, 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("file:///" + pic.getPath(), next.getStringExtra("weburl"));
		pick(a, pdf, 0);
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(pdf.getPath(), next.getStringExtra("weburl"));
		pick(a, apk, 0);
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("application/vnd.android.package-archive", next.getType());
		assertEquals("content", next.getData().getScheme());
		// Entry 5 opens the file with the MIME type for its extension, through a content URI.
		pick(a, pdf, 5);
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("application/pdf", next.getType());
		assertEquals("content", next.getData().getScheme());
		// Entry 4 starts a chooser that wraps an ACTION_SEND with the file as EXTRA_STREAM.
		pick(a, pdf, 4);
		next = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, next.getAction());
		assertEquals("content", next.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
		profile(7, 66);
		// For group 66, entry 2 leaves the file plain and shows a toast.
		pick(a, other, 2);
		assertFalse(EPLMUtiles.isEncryptFile(other.getPath()));
		assertEquals("还没有密友圈，可以邀请或加入他人的密友圈！", ShadowToast.getTextOfLatestToast());
		pick(a, pic, 1);
		assertTrue(EPLMUtiles.isEncryptFile(pic.getPath()));
		// Encrypting with entry 1 also leaves a copy in Picture under the app's files directory.
		assertTrue(new File(app.getFilesDir(), "Picture/a.jpg").isFile());
		pick(a, apk, 3);
		assertTrue(EPLMUtiles.isEncryptFile(apk.getPath()));
		profile(8, 9);
		// Another user (8, group 9) decrypts the file that entry 3 encrypted back to its original
		// bytes.
		pick(a, apk, 1);
		assertArrayEquals(JPEG, Files.readAllBytes(apk.toPath()));
	}

	/** Job 13: the encrypted file menu previews into the cache, shares a .sagejpg copy, refuses another user and decrypts in place. */
	@Test
	public void encryptedFileMenuPreviewsSharesRefusesAndDecrypts() throws Exception {
		File pic = write(dcim, "message.jpg");
		FilesListActivity a = open("img", null);
		// Once the file is encrypted the entries differ: 0 previews, 1 decrypts and 2 shares.
		pick(a, pic, 1);
		assertTrue(EPLMUtiles.isEncryptFile(pic.getPath()));
		pick(a, pic, 0);
		// The preview decrypts into a copy in the cache directory and leaves the original
		// encrypted.
		File cached = new File(app.getCacheDir(), "message.jpg");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("file:///" + cached.getPath(), next.getStringExtra("weburl"));
		assertArrayEquals(JPEG, Files.readAllBytes(cached.toPath()));
		assertTrue(EPLMUtiles.isEncryptFile(pic.getPath()));
		pick(a, pic, 2);
		// The shared copy goes to 360jiami under the external public directory with .sagejpg
		// appended, and it stays encrypted.
		File shared = new File(Environment.getExternalStoragePublicDirectory(""), "360jiami/message.jpg.sagejpg");
		assertTrue(EPLMUtiles.isEncryptFile(shared.getPath()));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		profile(8, 5);
		// User 8 cannot decrypt what user 7 encrypted: a failure toast is shown and the file stays
		// encrypted.
		pick(a, pic, 1);
		assertTrue(EPLMUtiles.isEncryptFile(pic.getPath()));
		assertEquals(a.getString(R.string.decrypt_failed), ShadowToast.getTextOfLatestToast());
		profile(7, 5);
		pick(a, pic, 1);
		assertArrayEquals(JPEG, Files.readAllBytes(pic.toPath()));
		pick(open("search", shared), shared, 1);
		assertFalse(shared.exists());
		// Decrypting the .sagejpg copy removes it and writes the plain bytes to message.jpg.jpg,
		// so .sagejpg becomes .jpg.
		assertArrayEquals(JPEG, Files.readAllBytes(new File(shared.getParent(), "message.jpg.jpg").toPath()));
		// an encrypted document's preview is not offered, and leaves no clipboard guard behind
		File memo = write(dcim, "memo.txt");
		a = open("search", memo);
		pick(a, memo, 1);
		pick(a, memo, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加密预览请到官网下载"));
		// ReflectionHelpers reads the static listeners of ShadowClipboardManager, which must be
		// empty after the refused preview.
		assertTrue(((Collection<?>) ReflectionHelpers.getStaticField(ShadowClipboardManager.class, "listeners")).isEmpty());
	}

	/** Job 14: the camera button shoots into a new DCIM/Camera file; a cancel deletes it, a taken photo is encrypted. */
	@Test
	public void cameraButtonEncryptsThePhotoAndCancelDeletesIt() throws Exception {
		EPLMUtiles.setContext(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		FilesListActivity a = open("img", null);
		// The same flow runs twice, first cancelled and then taken, each time on a new output
		// file.
		for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			a.findViewById(R.id.top_view_right).performClick();
			ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
			Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			File photo = new File(dcim, "Camera/" + out.getLastPathSegment());
			// File.length is 0 for an empty file and for a missing one alike, so this checks only
			// that nothing has been written yet.
			assertEquals(0, photo.length());
			if (result == Activity.RESULT_OK) {
				Files.write(photo.toPath(), JPEG);
			}
			shadowOf(a).receiveResult(shot.intent, result, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(result == Activity.RESULT_OK, photo.exists());
		}
		File[] photos = new File(dcim, "Camera").listFiles();
		// Exactly one photo must remain, which needs DCIM/Camera to hold no files from earlier
		// tests.
		assertEquals(1, photos.length);
		assertTrue(EPLMUtiles.isEncryptFile(photos[0].getPath()));
	}

	/** Job 16: load more asks the shop list URL, appends a full page and moves the window by 5; 404 and failures end in a toast. */
	@Test
	public void loadMoreAppendsShopsAndReportsNotFoundAndFailure() throws Exception {
		List<String> queries = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			queries.add(ex.getRequestURI().getQuery());
			byte[] body = "[{\"name\":\"s1\"},{\"name\":\"s2\"},{\"name\":\"s3\"},{\"name\":\"s4\"},{\"name\":\"s5\"}]".getBytes("UTF-8");
			boolean first = queries.size() == 1;
			// Only the first request gets the five shops. Later ones get 404, and a length of -1
			// sends no body.
			ex.sendResponseHeaders(first ? 200 : 404, first ? body.length : -1);
			if (first) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		String url = FileConstants.shopListUrl;
		FileConstants.shopListUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/shop?";
		try {
			FilesListActivity a = open("img", null);
			ListView shops = a.findViewById(R.id.shop_list);
			View more = shops.getAdapter().getView(0, null, shops);
			more.performClick();
			// A second click while the first load runs only shows the wait toast.
			more.performClick();
			assertEquals("请稍候...", ShadowToast.getTextOfLatestToast());
			// The adapter also counts the footer, so a full page of 5 shops means 5 plus the
			// footer count rows.
			await(() -> shops.getAdapter().getCount() == 5 + shops.getFooterViewsCount());
			assertEquals("s5", ((ShopInfo) shops.getAdapter().getItem(4)).name);
			assertEquals(View.VISIBLE, more.getVisibility());
			more.performClick();
			await(() -> "找不到地址".equals(ShadowToast.getTextOfLatestToast()));
			// The window moved by 5: the first request asks for shops 1 to 5, the next for 6 to
			// 10.
			assertEquals(List.of("start=1&end=5", "start=6&end=10"), queries);
			server.stop(0);
			// With the server stopped the connection fails, which must end in the failure toast
			// rather than the 404 one.
			more.performClick();
			await(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.stop(0);
			// shopListUrl is static, so its value is restored for other tests.
			FileConstants.shopListUrl = url;
		}
	}

	private void profile(int userid, int groupid) {
		app.getSharedPreferences("userInfo", 0).edit().putString("uid", "u7").putInt("userid", userid).putInt("groupid", groupid)
				.putString("pubsymkey", Base64.encodeToString("0123456789abcdef".getBytes(), Base64.NO_WRAP)).commit();
	}

	private FilesListActivity open(String type, File lastOpened) {
		if (lastOpened != null) {
			app.getSharedPreferences("userInfo", 0).edit().putString("recentlyOpenedPath", lastOpened.getPath()).commit();
		}
		Intent intent = new Intent(app, FilesListActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(FilesListActivity.class, intent).setup().get();
	}

	private static File write(File dir, String name) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), JPEG);
		return file;
	}

	/**
	 * Matches rows by their file entry and clicks the row without a row view. It then picks entry
	 * item in the dialog the click opened and fails if the file is not listed.
	 */
	private static void pick(Activity a, File file, int item) {
		ListView list = a.findViewById(R.id.dir_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (file.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("file"))) {
				list.performItemClick(null, i, i);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail(file + " not listed");
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 400 times at 25 ms, about 10 s, idling the main looper so results posted
		// from background work are delivered. The final assert reports a timeout.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
