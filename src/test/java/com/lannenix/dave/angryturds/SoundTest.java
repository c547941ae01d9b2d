/*
 * Checks speech, sound effects, the title tune and Back handling through Robolectric's shadows of
 * TextToSpeech, SoundPool and MediaPlayer. Most waits draw frames through Start. Until instead
 * polls wall-clock time without drawing, for state that the app's own timer thread sets. A
 * security manager traps the quit's System.exit, so the test process keeps running and the exit
 * status can be checked.
 */
package com.lannenix.dave.angryturds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.security.Permission;
import java.util.List;
import java.util.function.BooleanSupplier;

// Speech, sound effects, the title tune, Info, Back and Quit
@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	@After
	public void End()
	{
		Start.Stop();
	}

	@Test
	public void InfoSpeaksHowToPlayLowerCasedAndPauseStopsIt() throws Exception
	{
		Global g = PlayTest.Begin(new StoreBillingService.Store());
		Start.Tap(g, g.mBtnInfoMesh);
		List<String> said = Start.Spoken(g);
		String info = said.get(said.size() - 1);
		assertTrue(info.startsWith("squeeze and push to get around"));
		assertEquals(info.toLowerCase(), info);
		assertFalse(shadowOf(g.mTextSpeaker.mTextToSpeech).isStopped());
		Start.mMain.pause();
		// The activity's pause stops the speech engine, which the shadow reports as stopped.
		assertTrue(shadowOf(g.mTextSpeaker.mTextToSpeech).isStopped());
	}

	@Test
	public void ButtonSamplePlaysOnNextTickAndEndsAfterItsLength() throws Exception
	{
		Global g = PlayTest.Begin(new StoreBillingService.Store());
		Start.Tap(g, g.mBtnPlayMesh);
		// the timer plays the queued sample, then marks it finished once its length has passed
		long played = Until(() -> g.mPlayingSounds[0] != 0), ended = Until(() -> g.mPlayingSounds[0] == 0);
		assertTrue(g.mSoundLengths[0] > 0);
		assertTrue(ended - played >= g.mSoundLengths[0] / 2);
		assertEquals(1, shadowOf(g.mSoundPool).getResourcePlaybacks(R.raw.tone1).size());
	}

	@Test
	public void TitleTunePlaysOnTitleAndStopsForEditorAndGame() throws Exception
	{
		Global g = PlayTest.Begin(new StoreBillingService.Store());
		MediaPlayer tune = g.mTitleMediaPlayer;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tune).getState());
		Start.Tap(g, g.mBtnEditorMesh);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_EDITOR && g.mScreenAlpha == 1));
		assertNull(g.mTitleMediaPlayer);
		// Leaving the title releases the player, which the shadow reports as END, and clears the
		// field.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tune).getState());
		g.mMainActivity.onBackPressed();
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_TITLE && g.mScreenAlpha == 1));
		// back on the title, the tune comes again when the activity resumes
		Start.mMain.pause().resume();
		tune = g.mTitleMediaPlayer;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tune).getState());
		PlayTest.ToLevel(g, 0);
		PlayTest.Play(g);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_GAME));
		assertNull(g.mTitleMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tune).getState());
	}

	@Test
	public void BackWalksFromLevelListToTitleAndQuitsFromTitle() throws Exception
	{
		Global g = PlayTest.Begin(new StoreBillingService.Store());
		Start.Tap(g, g.mBtnPlayMesh);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_LEVELS && g.mScreenAlpha == 1));
		assertFalse(shadowOf(g.mTextSpeaker.mTextToSpeech).isStopped());
		g.mMainActivity.onBackPressed();
		// Back stops the speech at once, before any frame is drawn.
		assertTrue(shadowOf(g.mTextSpeaker.mTextToSpeech).isStopped());
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_TITLE && g.mScreenAlpha == 1));
		g.mMainActivity.onBackPressed();
		// Quit ends the process; the exit is trapped here
		int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager()
		{
			// The empty checkPermission lets everything else run; checkExit records the status and
			// throws, so the exit never happens.
			public void checkPermission(Permission p) {}
			public void checkExit(int status)
			{
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try
		{
			// With a condition that is never true, frames run until the quit calls System.exit and
			// the SecurityException leaves the loop; reaching fail() means 500 frames passed
			// without an exit.
			Start.FramesUntil(g, () -> false);
			fail();
		}
		catch (SecurityException e)
		{
		}
		finally
		{
			// Removing the manager in finally keeps later tests from being trapped.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertTrue(g.mMainActivity.isFinishing());
	}

	// Waits, without frames, for the app's timer to make the condition true; when it did
	static long Until(BooleanSupplier done) throws InterruptedException
	{
		// Polls once a millisecond for at most 3000 tries; sleep can run long, so the wait may
		// exceed three seconds.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++)
			Thread.sleep(1);
		assertTrue(done.getAsBoolean());
		// The time is read after the check, so it can trail the real change by a poll interval.
		return System.currentTimeMillis();
	}
}
