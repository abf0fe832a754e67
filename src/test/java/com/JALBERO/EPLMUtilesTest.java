/*
 * Robolectric tests of EPLMUtiles and the code around it: file encryption with read rights,
 * opening files through the strongbox screen, the monitor receiver, file naming rules, copying,
 * links and thumbnails. Shared static state, CertLoader.pubSymKey and
 * EPLMUtiles.primaryClipListener, is reset before each test, and test files live in the app cache
 * dir. Encryption always goes through setContext first, via ctx, which fills the unused parameters
 * with zeros. Opening goes through open, which plays a file-list result back into
 * Strong_BoxActivity.
 */
package com.JALBERO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.widget.TextView;

import com.JALBERO.Entity.MyURLSpan;
import com.ZENVONOR.EncryptJIAMI.activity.A0_SigninActivity;
import com.ZENVONOR.EncryptJIAMI.fragment.Strong_BoxActivity;
import com.insthub.BeeFramework.activity.WebViewActivity;
import com.velreren.service.FileMonitorService;

import core.common.cert.CertLoader;
import fingerprint.com.fingerprintrecognition.FingerprintMainActivity;
import lib.base.data.CategoryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EPLMUtilesTest {

	/**
	 * A 16-byte key; the first test shows that a 15-byte copy of it is refused by setContext.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final byte[] DATA = "plain bytes of a test file, longer than one AES block".getBytes();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts with this key as the public symmetric key; tests that need another key
		// set it themselves.
		CertLoader.pubSymKey = KEY;
		// Cleared so that the check that opening a picture installs a clipboard listener cannot
		// pass on a listener left from an earlier test.
		EPLMUtiles.primaryClipListener = null;
	}

	/**
	 * Sets the context from key, group, user and mode. The modes used here are 2 for the owner's
	 * own file, -2 for the group circle and -1 for a shared file, as the read rights test shows.
	 */
	private static boolean ctx(byte[] key, int group, int user, int mode) {
		return EPLMUtiles.setContext(key, 0, group, user, 0, 0, 0, 0, 0, 0, mode);
	}

	private File write(String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), DATA);
		return f;
	}

	/**
	 * Writes DATA under the name, sets the context for that group, user and mode, and encrypts the
	 * file in place with a random key. The test fails if either step is refused.
	 */
	private File encrypted(String name, int group, int user, int mode) throws Exception {
		File f = write(name);
		assertTrue(ctx(KEY, group, user, mode));
		assertTrue(EPLMUtiles.encryptFileWithRandomKey(f.getPath(), app));
		return f;
	}

	/**
	 * Decrypts with mode 2 into a separate preview file, deleting any earlier preview first so
	 * that each call writes it afresh.
	 */
	private boolean preview(File f) {
		File out = new File(app.getCacheDir(), "preview");
		out.delete();
		return EPLMUtiles.decryptFileIfEncrypted(f.getPath(), app, 2, out.getPath());
	}

	private static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * setup makes the strongbox start FilesListActivity for a result. The shadow then returns
	 * result code 9 with localFilename, which makes Strong_BoxActivity call EPLMUtiles.openFile on
	 * that path.
	 */
	private void open(File f) {
		Activity box = Robolectric.buildActivity(Strong_BoxActivity.class).setup().get();
		shadowOf(box).receiveResult(shadowOf(box).getNextStartedActivity(), 9, new Intent().putExtra("localFilename", f.getPath()));
	}

	/**
	 * Pops the next activity started anywhere in the app and checks its class, so each call
	 * consumes one start.
	 */
	private Intent next(Class<?> expected) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Job 21: encrypt and recognise, preview to a copy, decrypt in place; double encryption and a missing or short key refused. */
	@Test
	public void encryptionPreviewsAndDecryptsBackToTheOriginal() throws Exception {
		File f = write("a.txt");
		// A 15-byte key makes setContext fail; encryption is then refused and the file stays
		// plain.
		assertFalse(ctx(Arrays.copyOf(KEY, 15), 5, 7, 2));
		assertFalse(EPLMUtiles.encryptFileWithRandomKey(f.getPath(), app));
		assertFalse(EPLMUtiles.isEncryptFile(f.getPath()));
		assertArrayEquals(DATA, read(f));
		encrypted("a.txt", 5, 7, 2);
		assertTrue(EPLMUtiles.isEncryptFile(f.getPath()));
		// XORing header bytes 40 to 47 with bytes 48 to 55 must not give back the first 8
		// plaintext bytes.
		byte[] head = read(f), leak = new byte[8];
		for (int i = 0; i < 8; i++) {
			leak[i] = (byte) (head[48 + i] ^ head[40 + i]);
		}
		assertFalse(Arrays.equals(Arrays.copyOf(DATA, 8), leak));
		// A file that is already encrypted is refused by both the random-key call and the
		// fixed-key call.
		assertFalse(EPLMUtiles.encryptFileWithRandomKey(f.getPath(), app));
		assertFalse(EPLMUtiles.encryptFile(f.getPath(), KEY));
		File copy = new File(app.getCacheDir(), "copy.txt");
		// Mode 2 with an output path writes plain bytes to the copy and leaves the source
		// encrypted; mode 0 with no path decrypts the file itself.
		assertTrue(EPLMUtiles.decryptFileIfEncrypted(f.getPath(), app, 2, copy.getPath()));
		assertArrayEquals(DATA, read(copy));
		assertTrue(EPLMUtiles.isEncryptFile(f.getPath()));
		assertTrue(EPLMUtiles.decryptFileIfEncrypted(f.getPath(), app, 0, null));
		assertArrayEquals(DATA, read(f));
	}

	/** Job 21: read rights: a wrong key and another user refused, the friend circle by group, a shared file by anyone with the key. */
	@Test
	public void decryptionFollowsTheReadRights() throws Exception {
		File own = encrypted("own.txt", 5, 7, 2), circle = encrypted("circle.txt", 5, 7, -2), shared = encrypted("shared.txt", 5, 7, -1);
		// Same group and user with a different key: the owner's file does not open.
		assertTrue(ctx("fedcba9876543210".getBytes(), 5, 7, 2));
		assertFalse(preview(own));
		// Right key, but another user in group 5: the own file is refused and the circle file
		// allowed. Moving to group 6 loses the circle, while the shared file still opens.
		assertTrue(ctx(KEY, 5, 8, 2));
		assertFalse(preview(own));
		assertTrue(preview(circle));
		assertTrue(ctx(KEY, 6, 8, 2));
		assertFalse(preview(circle));
		assertTrue(preview(shared));
	}

	/** Job 20 (from the strongbox): the fingerprint gate leaves the file alone; an encrypted file asks a signed-out user to sign in. */
	@Test
	public void openFileAsksForFingerprintThenSignIn() throws Exception {
		File f = encrypted("a.png", 5, 7, 2), copy = new File(app.getFilesDir(), "a.png");
		SharedPreferences sp = app.getSharedPreferences("userInfo", 0);
		// isLaContext alone sends the open to FingerprintMainActivity without touching the file.
		// With laContext also set and no uid stored, the user is sent to sign in instead.
		sp.edit().putBoolean("isLaContext", true).commit();
		open(f);
		next(FingerprintMainActivity.class);
		assertTrue(EPLMUtiles.isEncryptFile(f.getPath()));
		assertFalse(copy.exists());
		sp.edit().putBoolean("laContext", true).commit();
		open(f);
		next(A0_SigninActivity.class);
		assertFalse(copy.exists());
	}

	/** Job 20: signed in, the stored key is loaded and an encrypted picture is decrypted into the app's files and shown behind the clipboard guard. */
	@Test
	public void openFileDecryptsAnEncryptedPictureIntoTheAppFiles() throws Exception {
		File f = encrypted("b.png", 5, 7, 2), copy = new File(app.getFilesDir(), "b.png");
		// A stored uid, group, user and Base64 key count as signed in, and openFile loads that key
		// into CertLoader.pubSymKey.
		app.getSharedPreferences("userInfo", 0).edit().putString("uid", "u1").putInt("groupid", 5).putInt("userid", 7)
				.putString("pubsymkey", Base64.encodeToString(KEY, Base64.NO_WRAP)).commit();
		CertLoader.pubSymKey = new byte[16];
		open(f);
		assertArrayEquals(KEY, CertLoader.pubSymKey);
		assertArrayEquals(DATA, read(copy));
		assertTrue(EPLMUtiles.isEncryptFile(f.getPath()));
		assertEquals("file:///" + copy.getPath(), next(WebViewActivity.class).getStringExtra("weburl"));
		assertNotNull(EPLMUtiles.primaryClipListener);
	}

	/** Job 20: a failed native context starts the monitor receiver once for the app; its deleteFile takes the path out of the monitor. */
	@Test
	public void failedContextStartsTheMonitorReceiverOnce() throws Exception {
		File f = encrypted("e.png", 5, 7, 2), watched = new File(app.getCacheDir(), "watched"), later = new File(watched, "later.txt");
		app.getSharedPreferences("userInfo", 0).edit().putString("uid", "u1").commit();
		FileMonitorService service = Robolectric.setupService(FileMonitorService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileMonitorService.class), service.onBind(null));
		// The static receiver field is cleared by reflection so that registrations left by earlier
		// tests do not count.
		Field receiver = EPLMUtiles.class.getDeclaredField("receiver");
		receiver.setAccessible(true);
		receiver.set(null, null);
		// A 15-byte key makes the context fail inside openFile, and that failure is what registers
		// ReceiverEncrypt.
		CertLoader.pubSymKey = Arrays.copyOf(KEY, 15);
		EPLMUtiles.openFile(f.getPath(), app);
		EPLMUtiles.openFile(f.getPath(), app);
		shadowOf(Looper.getMainLooper()).idle();
		// Two failed opens still leave exactly one ReceiverEncrypt registered.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getBroadcastReceiver() instanceof EPLMUtiles.ReceiverEncrypt).count());
		watched.mkdir();
		service.addWatchPath(watched.getPath(), 0);
		// deleteFile with the directory's path takes it out of the service, so the start broadcast
		// that follows finds nothing to watch there.
		app.sendBroadcast(new Intent("SearchActivity.handler.deleteFile").putExtra("Name", watched.getPath()).setPackage(app.getPackageName()));
		app.sendBroadcast(new Intent("SearchActivity.handler.start").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		new FileOutputStream(later).close();
		// Gives the observer thread time to report the new file if the directory were still
		// watched.
		Thread.sleep(500);
		assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> later.getPath().equals(intent.getStringExtra("File"))));
	}

	/** Job 20: plain files open by category: a picture in the web view, a CAD drawing with the MIME type from the table. */
	@Test
	public void openFileOpensPlainPictureAndCadByCategory() throws Exception {
		File pic = write("c.jpg"), cad = write("d.dwg");
		// A plain jpg opens directly in the web view. A plain .dwg opens with ACTION_VIEW and the
		// table's image/vnd.dwg type, with data pointing at a file of the same name in the
		// external cache dir.
		open(pic);
		assertEquals("file:///" + pic.getPath(), next(WebViewActivity.class).getStringExtra("weburl"));
		open(cad);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/vnd.dwg", view.getType());
		assertEquals(new File(app.getExternalCacheDir(), "d.dwg").getPath(), view.getData().getPath());
	}

	/** Jobs 22-23: category order, project path, date compare, extension, MD5 and file type description rules. */
	@Test
	public void fileRulesHoldAtTheirEdges() {
		// a.mp3.jpg is Music, not Picture, so categories are tried in CategoryData order and a
		// suffix counts even when it is not at the end of the name.
		assertEquals("Music", EPLMUtiles.getFileCategory("a.mp3.jpg"));
		// Every listed suffix, including the upper-case CAD ones, maps back to its own category.
		for (int i = 0; i < CategoryData.categories.length; i++) {
			for (String suffix : CategoryData.subCategories[i]) {
				assertEquals(suffix, CategoryData.categories[i], EPLMUtiles.getFileCategory("b" + suffix));
			}
		}
		assertEquals("Doc", EPLMUtiles.getFileCategory("c.txt"));
		// 12345 becomes /project/12/34, while 7 gives just /project.
		assertEquals("/project/12/34", EPLMUtiles.buildProjectPath(12345));
		assertEquals("/project", EPLMUtiles.buildProjectPath(7));
		assertTrue(EPLMUtiles.isDateBefore("", "2999-01-01"));
		assertFalse(EPLMUtiles.isDateBefore("", "2000-01-01"));
		// The comparison is strict: equal dates give false, and a text that is not a date also
		// gives false.
		assertTrue(EPLMUtiles.isDateBefore("2020-01-01", "2020-01-02"));
		assertFalse(EPLMUtiles.isDateBefore("2020-01-02", "2020-01-02"));
		assertFalse(EPLMUtiles.isDateBefore("someday", "2020-01-02"));
		// Only the last extension is removed, and a name without a dot is returned unchanged.
		assertEquals("a.tar", EPLMUtiles.stripExtension("a.tar.gz"));
		assertEquals("readme", EPLMUtiles.stripExtension("readme"));
		// The well-known MD5 digest of abc, written as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EPLMUtiles.md5Hex("abc"));
		assertEquals("", EPLMUtiles.md5Hex(""));
		// 4-1 has its own description, while 4-2 falls back to the default passed as the third
		// argument.
		assertEquals("我的铃声", EPLMUtiles.getFileTypeDescription("4-1", app, "other"));
		assertEquals("other", EPLMUtiles.getFileTypeDescription("4-2", app, "other"));
	}

	/** Job 22: copy, a missing source refused; saving to the camera album copies once and refuses an existing target. */
	@Test
	public void copyFileAndSaveToCameraAlbum() throws Exception {
		File src = write("e.jpg"), dst = new File(app.getCacheDir(), "f.jpg");
		// Copying writes the same bytes to the target, and a missing source returns false.
		assertTrue(EPLMUtiles.copyFile(src.getPath(), dst.getPath()));
		assertArrayEquals(DATA, read(dst));
		assertFalse(EPLMUtiles.copyFile(new File(app.getCacheDir(), "missing").getPath(), dst.getPath()));
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		EPLMUtiles.saveToCameraAlbum(app, src); // SDK 35's media store refuses the "_data" row the code adds: only the copy counts here
		assertArrayEquals(DATA, read(new File(camera, "e.jpg")));
		// After the source changes, a second save under the same Camera name returns false and
		// leaves the first copy as it was.
		Files.write(src.toPath(), new byte[3]);
		assertFalse(EPLMUtiles.saveToCameraAlbum(app, src));
		assertArrayEquals(DATA, read(new File(camera, "e.jpg")));
	}

	/** Job 23: a link becomes a MyURLSpan that opens the web view; an image thumbnail has the requested size. */
	@Test
	public void linksOpenTheWebViewAndThumbnailsHaveTheRequestedSize() throws Exception {
		TextView tv = new TextView(app);
		SpannableString s = new SpannableString("see site");
		s.setSpan(new URLSpan("http://127.0.0.1/doc"), 4, 8, 0);
		tv.setText(s);
		// The single URLSpan is replaced by a MyURLSpan rather than joined by one, and clicking it
		// opens the web view with the same URL.
		EPLMUtiles.makeLinksClickable(app, tv);
		URLSpan[] spans = ((Spanned) tv.getText()).getSpans(0, 8, URLSpan.class);
		assertEquals(1, spans.length);
		assertTrue(spans[0] instanceof MyURLSpan);
		spans[0].onClick(tv);
		assertEquals("http://127.0.0.1/doc", next(WebViewActivity.class).getStringExtra("weburl"));
		File png = new File(app.getCacheDir(), "g.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A 40 by 30 PNG asked for at 10 by 8 comes back exactly 10 by 8, so the result is scaled
		// to the requested size and not only sampled down.
		Bitmap thumb = EPLMUtiles.decodeSampledThumbnail(png.getPath(), 10, 8);
		assertEquals(10, thumb.getWidth());
		assertEquals(8, thumb.getHeight());
	}
}
