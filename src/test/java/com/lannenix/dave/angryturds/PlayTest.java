package com.lannenix.dave.angryturds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.view.MotionEvent;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

// Choosing a level on the list (view 3) and playing it (view 4)
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	@After
	public void End()
	{
		Start.Stop();
	}

	// The program started with the store given, on its title
	static Global Begin(IBinder store) throws Exception
	{
		Global g = (Global) Start.Launch(store, true).getApplicationContext();
		Start.Surface(g);
		assertTrue(Start.FramesUntil(g, () -> g.mScreenAlpha == 1));
		return g;
	}

	// Play on the title, then on the level list the level shown by button i (0 the demo)
	static void ToLevel(Global g, int i) throws Exception
	{
		Start.Tap(g, g.mBtnPlayMesh);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_LEVELS && g.mScreenAlpha == 1 && g.mScrollButtons.size() > i));
		MyMeshQuad q = g.mScrollButtons.get(i).mMeshQuad;
		q.GetScreenCoords();
		Start.Tap(g, q);
		assertEquals(i, g.mSelectedLevel);
	}

	// Play on the level list, up to the frame in which the chosen map is built
	static void Play(Global g) throws Exception
	{
		Start.Tap(g, g.mBtnPlayMesh);
		assertTrue(Start.FramesUntil(g, () -> g.mChangeView == Global.VIEW_GAME));
	}

	// Back in the game, which fades to the title
	static void Back(Global g) throws Exception
	{
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_GAME && g.mScreenAlpha == 1));
		g.mMainActivity.onBackPressed();
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_TITLE && g.mScreenAlpha == 1 && g.mDaveLevels[Global.DLEVEL_PLAY] == null));
	}

	// The play level's squares by object type
	static String Map(Global g)
	{
		StringBuilder b = new StringBuilder();
		for (DaveObject o : g.mDaveLevels[Global.DLEVEL_PLAY].mObjects)
			b.append(o == null ? ' ' : (char) ('0' + o.mType));
		return b.toString();
	}

	// Demo with the digits as they are, or after a vertical swipe of dy px over the last digit
	static String Demo(Global g, int dy) throws Exception
	{
		ToLevel(g, 0);
		if (dy != 0)
		{
			int[] c = g.mFDigitMeshes[5].mScreenCoords;
			int x = (c[0] + c[2]) / 2, y = (c[1] + c[3]) / 2;
			Start.Touch(g, MotionEvent.ACTION_DOWN, x, y);
			Start.Touch(g, MotionEvent.ACTION_MOVE, x, y + dy);
			Start.Touch(g, MotionEvent.ACTION_UP, x, y + dy);
		}
		Play(g);
		String map = Map(g);
		Back(g);
		return map;
	}

	@Test
	public void DigitsChooseTheDemoMap() throws Exception
	{
		Global g = Begin(new StoreBillingService.Store());
		String first = Demo(g, 0);
		String other = Demo(g, 30);
		assertEquals(1, g.mDemoLevelDigits[5]);
		byte[] saved = Files.readAllBytes(new File(g.GetDataPath(), "data3.bin").toPath());
		assertEquals(24, saved.length);
		assertEquals(1, saved[20]);
		assertNotEquals(first, other);
		assertEquals(first, Demo(g, -30));
		assertEquals(0, g.mDemoLevelDigits[5]);
	}

	@Test
	public void BuiltInLevelsOpenTheirOwnMaps() throws Exception
	{
		Global g = Begin(new BillingTest.PaidStore());
		assertTrue(Start.FramesUntil(g, () -> g.mIsRegistered));
		// list index, then the play level's width, height and rings of its map in res/raw
		int[][] levels = { { 1, 21, 13, 4 }, { 2, 25, 15, 6 }, { 5, 31, 17, 8 } };
		for (int[] l : levels)
		{
			if (l[0] == 5)
			{
				// a drag up the list brings the sixth level on screen
				Start.Tap(g, g.mBtnPlayMesh);
				assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_LEVELS && g.mScreenAlpha == 1 && g.mScrollButtons.size() > 5));
				Start.Touch(g, MotionEvent.ACTION_DOWN, 640, 150);
				Start.Touch(g, MotionEvent.ACTION_MOVE, 640, 550);
				Start.Touch(g, MotionEvent.ACTION_UP, 640, 550);
				MyMeshQuad q = g.mScrollButtons.get(5).mMeshQuad;
				q.GetScreenCoords();
				Start.Tap(g, q);
				assertEquals(5, g.mSelectedLevel);
			}
			else
				ToLevel(g, l[0]);
			Play(g);
			DaveLevel d = g.mDaveLevels[Global.DLEVEL_PLAY];
			assertArrayEquals(new int[] { l[1], l[2], l[3] }, new int[] { d.mWidth, d.mHeight, d.mRingsRequired });
			Back(g);
		}
	}

	@Test
	public void StateChangeRefusedUnderAFallableObject() throws Exception
	{
		Global g = Begin(new StoreBillingService.Store());
		ToLevel(g, 0);
		Play(g);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_GAME && g.mScreenAlpha == 1 && g.mTurdStateCounts[Global.TSTATE_GAS] == 1));
		DaveLevel d = g.mDaveLevels[Global.DLEVEL_PLAY];
		int x = d.GetMapX(g.mTurdMeshes[1].mWorldCoords[0]), y = d.GetMapY(g.mTurdMeshes[1].mWorldCoords[1]);
		// a boulder right above the turd
		d.SetMapObject(x, y - 1, null, false);
		d.SetMapObject(x, y - 1, g.boulderdobjs[0], true);
		shadowOf(g.mSoundPool).clearPlayed();
		Start.Tap(g, g.mBtnGasMesh);
		assertTrue(Start.FramesUntil(g, () -> shadowOf(g.mSoundPool).wasResourcePlayed(R.raw.wrong1)));
		assertEquals(1, g.mTurdStateCounts[Global.TSTATE_GAS]);
		assertEquals(Global.TSTATE_SOLID, g.mTurdState);
		// without it the same touch changes the state in the following frames
		d.SetMapObject(x, y - 1, null, false);
		Start.Tap(g, g.mBtnGasMesh);
		assertEquals(0, g.mTurdStateCounts[Global.TSTATE_GAS]);
		assertTrue(Start.FramesUntil(g, () -> g.mTurdState == Global.TSTATE_GAS && Start.Spoken(g).contains("gas")));
	}

	@Test
	public void GasGivenAMoveEndsInTheSquareItMovedTo() throws Exception
	{
		Global g = Begin(new StoreBillingService.Store());
		ToLevel(g, 0);
		Play(g);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_GAME && g.mScreenAlpha == 1));
		DaveLevel d = g.mDaveLevels[Global.DLEVEL_PLAY];
		int x = d.GetMapX(g.mTurdMeshes[1].mWorldCoords[0]) + 2, y = d.GetMapY(g.mTurdMeshes[1].mWorldCoords[1]) - 3;
		// a red gas sent one square to the right
		g.CreateMyGas(new float[] { d.GetWorldX(x), d.GetWorldY(y), d.mWorldZ }, new float[] { d.mXYSize, 0, 0 }, MyGas.MG_RED);
		MyGas gas = g.mMyGasesAdd.get(g.mMyGasesAdd.size() - 1);
		assertTrue(Start.FramesUntil(g, () -> gas.mMove[0] == 0));
		assertArrayEquals(new int[] { x + 1, y }, new int[] { gas.mMapX, gas.mMapY });
		assertEquals(d.GetWorldX(x + 1), gas.mCoords[0], 0);
	}

	@Test
	public void TimerRunningOutEndsTheGame() throws Exception
	{
		Global g = Begin(new StoreBillingService.Store());
		ToLevel(g, 0);
		Play(g);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_GAME && g.mScreenAlpha == 1));
		g.mGameTimerSecs = 1;
		g.mGameTimerMins = 0;
		assertTrue(Start.FramesUntil(g, () -> !g.mGameTimerOn));
		assertEquals(0, g.mTurdsCount);
		assertTrue(Start.Spoken(g).contains("times ... up. "));
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_TITLE && g.mGameOver));
	}
}
