/*
 * Robolectric tests for the home screen built from B0_IndexActivity. start() sets the activity up
 * before each test and idles the main looper, and click() idles it again after every tap, so
 * posted work has run before any assert. One test checks the title, the hidden badge and the four
 * video views. The other taps the tiles with and without a stored userInfo profile and checks the
 * intent each tap starts.
 */
package com.ZENVONOR.EncryptJIAMI.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.JALBERO.MailBoxManager.MailBoxActivity;
import com.JALBERO.tree_view.EPLMMainActivity;
import com.ZENVONOR.EncryptJIAMI.R;
import com.ZENVONOR.EncryptJIAMI.activity.A0_SigninActivity;
import com.insthub.BeeFramework.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(B0_IndexActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 17: title, badge hidden, four videos playing their raw files and looping. */
	@Test
	public void homeScreenShowsTitleLoopingVideosAndHidesBadge() {
		assertEquals(activity.getString(R.string.common_home), ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.badgeImage).getVisibility());
		int[] views = {R.id.videoView1, R.id.videoView2, R.id.videoView3, R.id.videoView4};
		int[] raws = {R.raw.video1, R.raw.video2, R.raw.video3, R.raw.video4};
		for (int i = 0; i < 4; i++) {
			VideoView view = activity.findViewById(views[i]);
			ShadowVideoView video = shadowOf(view);
			assertEquals("android.resource://" + activity.getPackageName() + "/" + raws[i], video.getVideoPath());
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
			// The empty start() lets the prepared listener run without playing anything, so only
			// what it sets, such as looping, is observed.
			MediaPlayer player = new MediaPlayer() {
				@Override
				public void start() {
				}
			};
			video.getOnPreparedListener().onPrepared(player);
			assertTrue(player.isLooping());
			view.stopPlayback();
			// After stopPlayback, the completion listener must put the view back into the START
			// state so the video plays again.
			video.getOnCompletionListener().onCompletion(player);
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		}
	}

	/** Job 18: PM/PDM need a sign-in then open EPLM by type; mail opens the mailbox; knowledge logs in with the MD5 of psd or unionid. */
	@Test
	public void tilesOpenSignInEplmMailboxAndKnowledgeBase() {
		// No uid is stored yet, so both tiles must lead to sign-in first.
		click(R.id.pmLayout, A0_SigninActivity.class);
		click(R.id.pdmLayout, A0_SigninActivity.class);
		SharedPreferences prefs = activity.getSharedPreferences("userInfo", 0);
		prefs.edit().putString("uid", "7").putString("username", "alice smith").putString("unionid", "unionid")
				.putBoolean("autoLogon", true).putString("psd", "secret").commit();
		assertEquals("pm", click(R.id.pmLayout, EPLMMainActivity.class).getStringExtra("type"));
		assertEquals("pdm", click(R.id.pdmLayout, EPLMMainActivity.class).getStringExtra("type"));
		click(R.id.mailLayout, MailBoxActivity.class);
		String url = click(R.id.kbLayout, WebViewActivity.class).getStringExtra("weburl");
		// The space in the stored username arrives percent-encoded as %20 in the query.
		assertTrue(url, url.contains("LoginName=alice%20smith&LoginPassword=5eb65d433a752f20d1da4eb86c784c8a&"));
		// With autoLogon off, the LoginPassword parameter must change to a different hash.
		prefs.edit().putBoolean("autoLogon", false).commit();
		url = click(R.id.kbLayout, WebViewActivity.class).getStringExtra("weburl");
		assertTrue(url, url.contains("LoginPassword=457351fee6190b0a07b6d8b501872120&"));
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only what this tap
	 * started, and the assert fails if the started class is not target.
	 */
	private Intent click(int id, Class<?> target) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
		return next;
	}
}
