/*
 * Robolectric tests of how FilesListActivity browses files: which entries each list type shows,
 * how folder taps fill the child pane, sorting, search, the long-press menu and the strongbox
 * round trip. signIn() stores a userInfo profile with a 16-byte key before each test. put()
 * creates fixture files and records the topmost path it had to create, and removeCreated() deletes
 * those paths afterwards. The list helpers read adapter rows as maps keyed by their txt entry,
 * click or long-press rows by that name, and idle the main looper after each step.
 */
package com.velreren.njsizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.JALBERO.EPLMUtiles;
import com.ZENVONOR.EncryptJIAMI.fragment.Strong_BoxActivity;
import com.insthub.BeeFramework.activity.WebViewActivity;

import app.support.common.FileConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FilesListBrowseTest {

	/**
	 * Sixteen bytes, stored Base64 as pubsymkey and also passed to EPLMUtiles.setContext in the
	 * first test.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	/**
	 * Roots of the fixture trees made by put(). Only paths that did not exist before are recorded,
	 * so files that were already there are not deleted in teardown.
	 */
	private final List<File> created = new ArrayList<File>();
	private Application app;
	private File dcim;

	@Before
	public void signIn() {
		app = RuntimeEnvironment.getApplication();
		dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		prefs().putString("pubsymkey", Base64.encodeToString(KEY, Base64.NO_WRAP)).putString("uid", "u1").putInt("userid", 1).putInt("groupid", 5).commit();
	}

	@After
	public void removeCreated() {
		for (File f : created) {
			delete(f);
		}
	}

	/** Job 8: the image root lists folders, filtered and marked files; folder taps fill the child pane and promote. */
	@Test
	public void imageRootListsFilteredEntriesAndFolderTapsFillAndPromote() throws Exception {
		put(new File(dcim, "Album/Inner/deep.gif"), 3);
		put(new File(dcim, "Album/in.jpg"), 3);
		put(new File(dcim, ".hidden.jpg"), 3);
		put(new File(dcim, "note.txt"), 3);
		File plain = put(new File(dcim, "plain.png"), 3), secret = put(new File(dcim, "secret.jpg"), 64);
		assertTrue(EPLMUtiles.setContext(KEY, 0, 5, 1, 0, 0, 0, 0, 0, 0, 1));
		assertTrue(EPLMUtiles.encryptFileWithRandomKey(secret.getPath(), app));
		// Before STR_SHOW_ADD_PASSWORD_LOG is set, the encrypted file still shows its own path as
		// its image rather than the lock drawable.
		assertEquals(secret.getPath(), rows(list(open("img"), R.id.dir_list)).get("secret.jpg"));
		prefs().putInt("STR_SHOW_ADD_PASSWORD_LOG", 1).commit();
		FilesListActivity a = open("img");
		ListView main = list(a, R.id.dir_list), child = list(a, R.id.child_dir_list);
		Map<String, Object> rows = rows(main);
		// The dot-file and the .txt file are filtered out of the image root, and files inside
		// Album are not listed at this level.
		assertEquals(Set.of("Album", "plain.png", "secret.jpg"), rows.keySet());
		assertEquals(FileConstants.typeIcons[0], rows.get("Album"));
		assertEquals(plain.getPath(), rows.get("plain.png"));
		assertEquals(R.drawable.file_image_lock, rows.get("secret.jpg"));
		click(main, "Album");
		assertEquals(Set.of("Inner", "in.jpg"), rows(child).keySet());
		// Tapping a folder in the child pane promotes it: its contents replace the main list and
		// the child pane empties.
		click(child, "Inner");
		assertEquals(Set.of("deep.gif"), rows(main).keySet());
		assertEquals(0, child.getAdapter().getCount());
	}

	/** Job 9: the sort dialog stores the choice and relists by it; a new opening keeps the order. */
	@Test
	public void sortBySizeIsStoredAndKeptAcrossOpenings() throws Exception {
		put(new File(dcim, "a.mp3"), 1);
		put(new File(dcim, "b.mp3"), 300);
		put(new File(dcim, "c.mp3"), 20);
		FilesListActivity a = open("sound");
		sort(a, "名称排序");
		assertEquals(List.of("a.mp3", "b.mp3", "c.mp3"), names(a));
		sort(a, "大小排序");
		assertEquals(2, a.getSharedPreferences("fileInfo", 0).getInt("compare", -1));
		// The sizes are 1, 300 and 20 bytes, so size order puts the largest first: b (300), c
		// (20), a (1). Choosing it stores compare = 2.
		assertEquals(List.of("b.mp3", "c.mp3", "a.mp3"), names(a));
		// A fresh activity reads compare from fileInfo and lists the files in the same order.
		assertEquals(List.of("b.mp3", "c.mp3", "a.mp3"), names(open("sound")));
	}

	/** Job 10: search opens in the last opened file's folder; a sent keyword finds matches in sub-folders of /sdcard. */
	@Test
	public void searchOpensInLastFolderAndFindsKeywordInSubFolders() throws Exception {
		File last = put(new File(dcim, "Recent/last.pdf"), 1);
		put(new File(dcim, "Recent/other.txt"), 1);
		put(new File(dcim, "Recent/A/a.txt"), 1);
		put(new File(dcim, "Recent/B/b.txt"), 1);
		prefs().putString("recentlyOpenedPath", last.getPath()).commit();
		// A nanoTime keyword and a random folder under /sdcard keep other files and earlier runs
		// out of the result.
		String kw = "kw" + System.nanoTime();
		File root = new File("/sdcard/fl" + UUID.randomUUID());
		put(new File(root, "a/b/x" + kw + ".txt"), 1);
		put(new File(root, "a/other.txt"), 1);
		put(new File(root, "d" + kw + "/y.txt"), 1);
		FilesListActivity a = open("search");
		// recentlyOpenedPath makes the search screen start in the Recent folder, listing its files
		// and sub-folders.
		assertEquals(Set.of("last.pdf", "other.txt", "A", "B"), rows(list(a, R.id.dir_list)).keySet());
		click(list(a, R.id.dir_list), "A");
		// Each folder tap in the main list replaces the child pane, so after A and then B it shows
		// only B's contents.
		click(list(a, R.id.dir_list), "B");
		assertEquals(Set.of("b.txt"), rows(list(a, R.id.child_dir_list)).keySet());
		EditText input = a.findViewById(R.id.search_input);
		input.setText(kw);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// The matches are a file two levels down and a folder whose name contains the keyword;
		// a/other.txt does not match.
		assertEquals(Set.of("x" + kw + ".txt", "d" + kw), rows(list(a, R.id.dir_list)).keySet());
	}

	/** Job 11: long press moves a file to the strongbox, renames it (empty and taken names refused) and deletes it. */
	@Test
	public void longPressMovesRenamesAndDeletes() throws Exception {
		File move = put(new File(dcim, "move.mp3"), 5), keep = put(new File(dcim, "keep.mp3"), 1), gone = put(new File(dcim, "gone.mp3"), 2);
		FilesListActivity a = open("sound");
		// Entry 0 of the long-press menu opens a follow-up dialog. Pressing its negative button
		// moves the file into Music under the app's files directory with its 5 bytes kept.
		press(menu(a, "move.mp3", 0), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(move.exists());
		assertEquals(5, new File(a.getFilesDir(), "Music/move.mp3").length());
		assertEquals(Set.of("keep.mp3", "gone.mp3"), Set.copyOf(names(a)));
		rename(a, "keep.mp3", "");
		assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
		// A name already used in the folder is refused with a toast and neither file is touched:
		// keep.mp3 stays and gone.mp3 keeps its 2 bytes.
		rename(a, "keep.mp3", "gone.mp3");
		assertEquals("重名,请重新输入！", ShadowToast.getTextOfLatestToast());
		assertTrue(keep.exists());
		assertEquals(2, gone.length());
		rename(a, "keep.mp3", "new.mp3");
		assertFalse(keep.exists());
		assertEquals(1, new File(dcim, "new.mp3").length());
		assertEquals(Set.of("new.mp3", "gone.mp3"), Set.copyOf(names(a)));
		// Entry 2 deletes the file once the negative button of its follow-up dialog is pressed.
		press(menu(a, "gone.mp3", 2), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(gone.exists());
		assertEquals(List.of("new.mp3"), names(a));
	}

	/** Job 15: the strongbox lists only category folders; a chosen file returns with result 9 and the strongbox opens it. */
	@Test
	public void strongboxChoiceReturnsResultNineAndOpensTheFile() throws Exception {
		File box = new File("/data/data/com.ZENVONOR.EncryptJIAMI/files");
		File pic = put(new File(box, "Picture/p" + UUID.randomUUID() + ".png"), 4);
		// A size of -1 makes a directory. Neither this folder nor the file in the box root has a
		// category name, so neither may be listed.
		put(new File(box, "Other" + UUID.randomUUID()), -1);
		put(new File(box, "root" + UUID.randomUUID() + ".png"), 1);
		Strong_BoxActivity strong = Robolectric.buildActivity(Strong_BoxActivity.class).setup().get();
		ShadowActivity.IntentForResult req = shadowOf(strong).getNextStartedActivityForResult();
		assertEquals(FilesListActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals("strongbox", req.intent.getStringExtra("type"));
		FilesListActivity a = Robolectric.buildActivity(FilesListActivity.class, req.intent).setup().get();
		ListView main = list(a, R.id.dir_list);
		Set<String> shown = rows(main).keySet();
		assertTrue(shown.contains("Picture"));
		// Every shown entry must be one of the six category folders.
		assertTrue(List.of("Music", "Video", "Picture", "Cad", "Doc", "Zip").containsAll(shown));
		click(main, "Picture");
		click(list(a, R.id.child_dir_list), pic.getName());
		assertTrue(a.isFinishing());
		// Choosing a file finishes the activity with result code 9 and puts the file's path in
		// localFilename.
		assertEquals(9, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(pic.getPath(), result.getStringExtra("localFilename"));
		// Fed back to the strongbox, that result makes it open the file in WebViewActivity. The
		// intent is read from the application shadow.
		shadowOf(strong).receiveResult(req.intent, 9, result);
		idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals("file:///" + pic.getPath(), view.getStringExtra("weburl"));
	}

	private SharedPreferences.Editor prefs() {
		return app.getSharedPreferences("userInfo", 0).edit();
	}

	/**
	 * Walks up from f to the highest ancestor that does not exist yet and records it. For example,
	 * for dcim/Album/Inner/deep.gif with no Album folder, top is dcim/Album, so teardown removes
	 * the whole tree. A negative size creates f as a directory; otherwise the parents are made and
	 * size zero bytes are written, overwriting any existing file.
	 */
	private File put(File f, int size) throws Exception {
		File top = null;
		for (File p = f; !p.exists(); p = p.getParentFile()) {
			top = p;
		}
		if (top != null) {
			created.add(top);
		}
		if (size < 0) {
			f.mkdirs();
		} else {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[size]);
		}
		return f;
	}

	/**
	 * Depth-first: listFiles returns null for a plain file, so children are removed before the
	 * folder that holds them.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static FilesListActivity open(String type) {
		FilesListActivity a = Robolectric.buildActivity(FilesListActivity.class, new Intent().putExtra("type", type)).setup().get();
		idle();
		return a;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> rows(ListView l) {
		Map<String, Object> rows = new LinkedHashMap<String, Object>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Map<String, Object> row = (Map<String, Object>) l.getAdapter().getItem(i);
			rows.put((String) row.get("txt"), row.get("img"));
		}
		return rows;
	}

	private static List<String> names(Activity a) {
		return new ArrayList<String>(rows(list(a, R.id.dir_list)).keySet());
	}

	/**
	 * The position comes from the row order in rows(), and getView builds a row view to pass to
	 * performItemClick.
	 */
	private static void click(ListView l, String name) {
		int pos = new ArrayList<String>(rows(l).keySet()).indexOf(name);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		idle();
	}

	private static void sort(Activity a, String label) {
		a.findViewById(R.id.top_view_right).performClick();
		idle();
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		d.clickOnItem(Arrays.asList(d.getItems()).indexOf(label));
		idle();
	}

	/**
	 * Long-presses the named row of the main list and picks menu entry item. It returns the latest
	 * dialog, which is the one that entry opened.
	 */
	private static AlertDialog menu(Activity a, String name, int item) {
		ListView l = list(a, R.id.dir_list);
		l.getOnItemLongClickListener().onItemLongClick(l, null, names(a).indexOf(name), 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void rename(Activity a, String from, String to) {
		// Entry 1 opens the rename dialog, whose view is the EditText for the new name.
		AlertDialog d = menu(a, from, 1);
		((EditText) shadowOf(d).getView()).setText(to);
		press(d, AlertDialog.BUTTON_POSITIVE);
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}
}
