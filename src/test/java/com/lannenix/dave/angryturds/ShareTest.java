/*
 * Drives the demo level to the death of its last turd and checks what happens after game over.
 * With a sharing app registered by Twitter(), an ACTION_SEND intent is started whose text begins
 * with the contacts profile name, or a fallback word, and whose stream is a PNG in Shots().
 * Without one, no capture is written and the view fades back to the title. Each test builds the
 * game through PlayTest's helpers and waits frame by frame, since nothing happens at the moment
 * StartTurdDying is called.
 */
package com.lannenix.dave.angryturds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

// The end-of-game screen capture, shared to a Twitter app when one is installed
@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
	@After
	public void End()
	{
		// Pauses, stops and destroys the MainActivity controller and clears it, so each test's
		// launch builds a new activity.
		Start.Stop();
	}

	@Test
	public void LastTurdDeathCapturesScreenAndSharesIt() throws Exception
	{
		Application app = Twitter();
		// the owner's profile row in the contacts
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, "android.permission.READ_PROFILE");
		// The fake cursor answers only what a name lookup needs: moveToFirst succeeds, only
		// DISPLAY_NAME maps to column 0 (any other column gives -1), and every getString returns
		// the one name, so the share text can be checked by its prefix.
		shadowOf(app.getContentResolver()).setCursor(ContactsContract.Profile.CONTENT_URI, new BaseCursor()
		{
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? 0 : -1; }
			public String getString(int column) { return "Ada Owner"; }
			public void close() {}
		});

		Global g = PlayDemoAndLoseLastTurd();
		// The share starts some frames after the death, so this waits up to FramesUntil's limit;
		// peek leaves the intent in place for getNextStartedActivity to take.
		assertTrue(Start.FramesUntil(g, () -> shadowOf(app).peekNextStartedActivity() != null));
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.twitter.android", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ada Owner "));
		// The stream Uri's path is read as a file path, so the capture must sit directly in
		// Shots() and be non-empty.
		File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(Shots(), png.getParentFile());
		assertTrue(png.getName().matches("AngryTurds\\d{12}_\\d{2}\\.png"));
		assertTrue(png.length() > 0);
	}

	@Test
	public void ShareGoesOutWithNoProfileRowAndNoScreenshotFile() throws Exception
	{
		Application app = Twitter();
		// no profile in the contacts, and a file where the screenshots' folder would be
		Shots().getParentFile().mkdirs();
		// createNewFile returns true only when nothing was there, so the folder's path is now held
		// by a plain file and no capture can be written into it; the share must still go out,
		// without a stream.
		assertTrue(Shots().createNewFile());

		Global g = PlayDemoAndLoseLastTurd();
		assertTrue(Start.FramesUntil(g, () -> shadowOf(app).peekNextStartedActivity() != null));
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Someone "));
		assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void WithoutTwitterNoCaptureAndBackToTitle() throws Exception
	{
		Global g = PlayDemoAndLoseLastTurd();
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_TITLE && g.mScreenAlpha == 1));
		assertEquals("", g.mSavedScreenName);
		// With no sharing app, Shots() may never be made, and then list() returns null, which
		// counts as empty.
		assertTrue(Shots().list() == null || Shots().list().length == 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// The host's part: a Twitter app for the tweet link and for sharing text
	static Application Twitter()
	{
		Application app = RuntimeEnvironment.getApplication();
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// One activity answers both an https VIEW for the twitter.com host and a text/plain SEND,
		// so resolving either intent finds it.
		pm.addActivityIfNotPresent(twitter);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addDataScheme("https");
		view.addDataAuthority("twitter.com", null);
		pm.addIntentFilterForActivity(twitter, view);
		pm.addIntentFilterForActivity(twitter, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
		return app;
	}

	static File Shots()
	{
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AngryTurds");
	}

	// Title, Play, the demo level, Play; then the last turd starts dying as a hazard would start it
	Global PlayDemoAndLoseLastTurd() throws Exception
	{
		Global g = PlayTest.Begin(new StoreBillingService.Store());
		PlayTest.ToLevel(g, 0);
		PlayTest.Play(g);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_GAME && g.mScreenAlpha == 1));
		// A count of 1 makes this death the last turd's.
		g.mTurdsCount = 1;
		g.StartTurdDying();
		return g;
	}
}
