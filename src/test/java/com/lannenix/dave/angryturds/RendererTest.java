package com.lannenix.dave.angryturds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The renderer's frames carry the views through their fades and merge the queues, and
// its pick ray meets the level plane
@RunWith(RobolectricTestRunner.class)
public class RendererTest
{
	@After
	public void End()
	{
		Start.Stop();
	}

	@Test
	public void PlayFadesTitleToLevelList() throws Exception
	{
		Global g = PlayTest.Begin(new StoreBillingService.Store());
		Start.Tap(g, g.mBtnPlayMesh);
		// the title goes dark before the view changes
		assertTrue(Start.FramesUntil(g, () -> g.mScreenAlpha == 0));
		assertEquals(Global.VIEW_TITLE, g.mView);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_LEVELS && g.mScreenAlpha == 1));
		// the list's queued demo button is live
		assertEquals(1, g.mScrollButtons.size());
		assertTrue(g.mScrollButtonsAdd.isEmpty());
	}

	@Test
	public void PickRayMeetsLevelPlaneUnderCamera() throws Exception
	{
		Global g = (Global) Start.Launch(new StoreBillingService.Store(), true).getApplicationContext();
		Start.Surface(g);
		MyRenderer r = g.mSurfaceView.mRenderer;
		// the camera over the turd, as the game view puts it; the play level lies at z 0
		r.SetCameraCoords(7, -4, Global.CAMERA_Z);
		float[] p1 = new float[4], p2 = new float[4], at = new float[3], s = new float[4];
		r.ScreenToWorld(640, 360, p1, p2);
		g.mMyMaths.PointAlongLineAtZ(p1, p2, 0, at);
		assertArrayEquals(new float[] {7, -4, 0}, at, 0.001f);
		// off centre, the point met is drawn at the pixel touched (y 0 at the bottom)
		r.ScreenToWorld(960, 600, p1, p2);
		g.mMyMaths.PointAlongLineAtZ(p1, p2, 0, at);
		Matrix.multiplyMV(s, 0, r.mProjView, 0, new float[] {at[0], at[1], at[2], 1}, 0);
		assertEquals(960, (s[0] / s[3] + 1) / 2 * 1280, 0.5);
		assertEquals(600, (s[1] / s[3] + 1) / 2 * 720, 0.5);
	}

	@Test
	public void QueuedSkidMarkWaitsWhileItsListIsLocked() throws Exception
	{
		Global g = PlayTest.Begin(new StoreBillingService.Store());
		Start.Tap(g, g.mBtnEditorMesh);
		assertTrue(Start.FramesUntil(g, () -> g.mView == Global.VIEW_EDITOR && g.mScreenAlpha == 1));
		// a mark made while the timer thread scans the marks (SkidMarksClxn holds the lock)
		g.mSkidMarksLock++;
		MyMeshQuad mark = new MyMeshQuad(g, null, false, 4, 0.4f, 0, MyMeshQuad.MMQT_SKIDMARK);
		g.mSkidMarksAdd.add(mark);
		Start.Frames(g, 3);
		assertFalse(g.mSkidMarks.contains(mark));
		g.mSkidMarksLock--;
		Start.Frames(g, 1);
		assertTrue(g.mSkidMarks.contains(mark));
	}
}
