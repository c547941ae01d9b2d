package com.lannenix.dave.angryturds;

import static org.junit.Assert.*;

import android.os.IBinder;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The end of a game: the scores saved to data.bin and data2.bin, read back at
// the next start
@RunWith(RobolectricTestRunner.class)
public class ScoresTest
{
	@After
	public void End()
	{
		Start.Stop();
	}

	// Puts the turd in a map square with a vertical speed, once the timer has moved it this frame
	static void Put(Global g, int x, int y, float move) throws Exception
	{
		assertTrue(Start.FramesUntil(g, () -> g.mTurdMeshesUpdated[0]));
		DaveLevel d = g.mDaveLevels[Global.DLEVEL_PLAY];
		MyMeshQuad t = g.mTurdMeshes[1];
		t.mWorldCoords[0] = d.GetWorldX(x);
		t.mWorldCoords[1] = d.GetWorldY(y);
		t.mWorldMove[0] = 0;
		t.mWorldMove[1] = move;
	}

	// The next start: a new process, with no high score in memory, initialises from the files
	static Global NextStart(Global g, IBinder store) throws Exception
	{
		Start.Stop();
		g.mDoInitialise = true;
		g.mHighScore = 0;
		return PlayTest.Begin(store);
	}

	@Test
	public void LastTurdLostEndsTheGameAndSavesTheHighScore() throws Exception
	{
		Global g = PlayTest.Begin(new StoreBillingService.Store());
		PlayTest.ToLevel(g, 0);
		PlayTest.Play(g);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_GAME && g.mScreenAlpha == 1));
		// a push lifts the turd, and it falls back to its floor
		MyMeshQuad t = g.mTurdMeshes[1];
		float floor = t.mWorldCoords[1];
		Start.Tap(g, g.mBtnPushMesh);
		assertTrue(Start.FramesUntil(g, () -> t.mWorldCoords[1] > floor + 0.5f));
		assertTrue(Start.FramesUntil(g, () -> t.mWorldCoords[1] <= floor));
		Start.Tap(g, g.mBtnLiquidMesh);
		assertTrue(Start.FramesUntil(g, () -> g.mTurdState == Global.TSTATE_LIQUID));
		// onto the ring nearest the middle of the map
		DaveLevel d = g.mDaveLevels[Global.DLEVEL_PLAY];
		int ring = -1;
		for (int i = 0; i < d.mObjects.length; i++)
			if (d.mObjects[i] != null && d.mObjects[i].mType == 29 && (ring < 0 || Math.abs(i - d.mObjects.length / 2) < Math.abs(ring - d.mObjects.length / 2)))
				ring = i;
		int rings = g.mRingsRequired;
		Put(g, ring % d.mWidth, ring / d.mWidth, 0);
		assertTrue(Start.FramesUntil(g, () -> g.mRingsRequired == rings - 1 && g.mScoreAdd == 0 && g.GetScore() >= 200));
		int score = g.GetScore();
		// the last turd, and the level flooded over it
		g.mTurdsCount = 1;
		g.mWaterWorldY = t.mWorldCoords[1] + 10;
		assertTrue(Start.FramesUntil(g, () -> g.mTurdsCount == 0));
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_TITLE && g.mGameOver));
		assertEquals(score, g.mHighScore);
		assertEquals(score, NextStart(g, new StoreBillingService.Store()).mHighScore);
	}

	@Test
	public void ExitWithTheRingsInCompletesTheLevel() throws Exception
	{
		Global g = PlayTest.Begin(new BillingTest.PaidStore());
		assertTrue(Start.FramesUntil(g, () -> g.mIsRegistered));
		PlayTest.ToLevel(g, 1);
		PlayTest.Play(g);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_GAME && g.mGameTimerElapsed > 0));
		// the last ring wanted is the one under the middle floor of EASY PEE SEA
		g.mRingsRequired = 1;
		Put(g, 10, 8, 0);
		assertTrue(Start.FramesUntil(g, () -> g.mRingsRequired == 0 && g.mScoreAdd == 0 && g.GetScore() >= 200));
		int score = g.GetScore();
		// down into the exit, at the bottom left
		Put(g, 1, 7, -0.2f);
		assertTrue(Start.FramesUntil(g, () -> g.mLevelCompleted));
		int time = g.mGameTimerElapsed;
		assertEquals(time, (int) g.mGameLevels.mLevelTimes.get(1));
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_TITLE && g.mGameOver));
		assertEquals(score + 10000, g.GetScore() + g.mScoreAdd);
		Global next = NextStart(g, new BillingTest.PaidStore());
		assertEquals(time, (int) next.mGameLevels.mLevelTimes.get(1));
		assertTrue(Start.FramesUntil(next, () -> next.mIsRegistered));
		PlayTest.ToLevel(next, 1);
		assertEquals(4, next.mScrollButtons.get(1).mType);
		String said = String.format("level was completed in 0 minutes and %d seconds. ", time);
		assertTrue(Start.Spoken(next).stream().anyMatch(s -> s.startsWith(said)));
	}
}
