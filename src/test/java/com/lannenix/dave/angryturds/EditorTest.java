package com.lannenix.dave.angryturds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

// The level editor and the map browser
@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	Global mGlobal;
	MainActivity mMain;

	@After
	public void End()
	{
		Start.Stop();
	}

	// From the start (or the title), the Editor button opens the editor on a new map
	void OpenEditor() throws Exception
	{
		if (mMain == null)
		{
			mMain = Start.Launch(new StoreBillingService.Store(), true);
			Start.Surface(mGlobal = (Global) mMain.getApplicationContext());
		}
		assertTrue(Start.FramesUntil(mGlobal, () -> mGlobal.mView == Global.VIEW_TITLE && mGlobal.mScreenAlpha == 1));
		Start.Tap(mGlobal, mGlobal.mBtnEditorMesh);
		assertTrue(Start.FramesUntil(mGlobal, () -> mGlobal.mView == Global.VIEW_EDITOR && mGlobal.mScreenAlpha == 1));
	}

	// Drags along the object strip, each one object on (back when steps < 0)
	void DragStrip(int steps) throws Exception
	{
		int d = Integer.signum(steps) * 75;
		for (int i = 0; i < Math.abs(steps); i++)
		{
			Start.Touch(mGlobal, MotionEvent.ACTION_DOWN, 640 + d, 50);
			Start.Touch(mGlobal, MotionEvent.ACTION_MOVE, 640 - d, 50);
			Start.Touch(mGlobal, MotionEvent.ACTION_UP, 640 - d, 50);
		}
		Start.Frames(mGlobal, 1);
	}

	// A tap where the edited map's square (mx, my) shows
	void TapSquare(int mx, int my)
	{
		DaveLevel d = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		float[] s = new float[4];
		Matrix.multiplyMV(s, 0, mGlobal.mSurfaceView.mRenderer.mProjView, 0, new float[] {d.GetWorldX(mx), d.GetWorldY(my), d.mWorldZ, 1}, 0);
		Start.Tap(mGlobal, (int) ((s[0] / s[3] + 1) / 2 * mGlobal.mViewWidth), (int) ((s[1] / s[3] + 1) / 2 * mGlobal.mViewHeight));
	}

	// Runs the main looper, drawing no frame, until done: the app saves and loads a map on a
	// background thread that moves the live level's meshes, which a frame drawn meanwhile reads
	boolean IdleUntil(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	// The button opens the browser; the host starts the activity it asked for
	AndroidExplorer Browser(MyMeshQuad button)
	{
		Start.Tap(mGlobal, button);
		return Robolectric.buildActivity(AndroidExplorer.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
	}

	String Rows(AndroidExplorer explorer)
	{
		String rows = "";
		for (int i = 0; i < explorer.getListAdapter().getCount(); i++)
			rows += explorer.getListAdapter().getItem(i) + " ";
		return rows.trim();
	}

	// A tap on a browser row, then on a button of its dialog
	void PickRow(AndroidExplorer explorer, int row, int button)
	{
		ListView list = explorer.getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void MapSavedThroughTheBrowserLoadsBack() throws Exception
	{
		OpenEditor();
		File maps = new File(mGlobal.GetMapsPathName());
		// a brick, and the time limit 5 seconds up on the Settings slider (Back hides it)
		DragStrip(4);
		TapSquare(126, 123);
		assertEquals(19, mGlobal.mDaveLevels[Global.DLEVEL_PLAY].GetMapObject(126, 123).mType);
		Start.Tap(mGlobal, mGlobal.mBtnSettingsMesh);
		Start.Frames(mGlobal, 1);
		Start.Tap(mGlobal, mGlobal.mTurdEditor.mTimeSlider.mBarScreenHX - 5, mGlobal.mTurdEditor.mTimeSlider.mBarScreenLY + 5);
		assertEquals(5, mGlobal.mDaveLevels[Global.DLEVEL_PLAY].mTimeSecs);
		// the water knob dragged to the bar's left end and let go stops at the slider's minimum
		Slider water = mGlobal.mTurdEditor.mWaterSlider;
		int y = (water.mBarScreenLY + water.mBarScreenHY) / 2;
		Start.Touch(mGlobal, MotionEvent.ACTION_DOWN, (water.mKnobScreenLX + water.mKnobScreenHX) / 2, y);
		Start.Touch(mGlobal, MotionEvent.ACTION_MOVE, water.mBarScreenLX, y);
		Start.Touch(mGlobal, MotionEvent.ACTION_UP, water.mBarScreenLX, y);
		assertEquals(water.mMinimum, mGlobal.mDaveLevels[Global.DLEVEL_PLAY].mWaterWorldY, 0);
		mMain.onBackPressed();
		// the background's columns (51) and girders (52) or arches (53)
		DaveObject column = mGlobal.mDaveLevels[Global.DLEVEL_BACK].GetMapObject(0, 0), girder = mGlobal.mDaveLevels[Global.DLEVEL_BACK].GetMapObject(1, 2);

		// SAVE with no name keeps the browser open; an unsafe name is made safe
		AndroidExplorer explorer = Browser(mGlobal.mBtnSaveMesh);
		explorer.findViewById(R.id.parent_button).performClick();
		assertFalse(explorer.isFinishing());
		((EditText) explorer.findViewById(R.id.edit_filename)).setText("My Map/!");
		explorer.findViewById(R.id.parent_button).performClick();
		assertTrue(IdleUntil(() -> "Saved: my_map.atm".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(new File(maps, "my_map.atm").isFile());

		// a new map; the browser lists only maps, deletes one and loads the saved one
		mMain.onBackPressed();
		OpenEditor();
		DaveLevel fresh = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		assertNull(fresh.GetMapObject(126, 123));
		for (String name : new String[] {"a.atm", "notes.txt"})
			assertTrue(new File(maps, name).createNewFile());
		explorer = Browser(mGlobal.mBtnLoadMesh);
		assertEquals("a.atm my_map.atm", Rows(explorer));
		PickRow(explorer, 0, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(new File(maps, "a.atm").exists());
		assertEquals("my_map.atm", Rows(explorer));
		PickRow(explorer, 0, AlertDialog.BUTTON_POSITIVE);
		assertTrue(IdleUntil(() -> mGlobal.mDaveLevels[Global.DLEVEL_PLAY] != fresh && mGlobal.mTurdEditor.mDefineMapWindow));
		Start.Frames(mGlobal, 1);
		DaveLevel loaded = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		assertEquals(19, loaded.GetMapObject(126, 123).mType);
		assertEquals(10, loaded.mTimeMins);
		assertEquals(5, loaded.mTimeSecs);
		assertEquals(column.mType, mGlobal.mDaveLevels[Global.DLEVEL_BACK].GetMapObject(0, 0).mType);
		assertEquals(column.mTexture, mGlobal.mDaveLevels[Global.DLEVEL_BACK].GetMapObject(0, 0).mTexture);
		assertEquals(girder.mType, mGlobal.mDaveLevels[Global.DLEVEL_BACK].GetMapObject(1, 2).mType);
		assertEquals(girder.mTexture, mGlobal.mDaveLevels[Global.DLEVEL_BACK].GetMapObject(1, 2).mTexture);

		// a map cut short loads nothing: the loaded map stays whole and still draws
		byte[] data = Files.readAllBytes(new File(maps, "my_map.atm").toPath());
		Files.write(new File(maps, "cut.atm").toPath(), Arrays.copyOf(data, data.length / 2));
		int meshes = loaded.mMeshes.size();
		PickRow(Browser(mGlobal.mBtnLoadMesh), 0, AlertDialog.BUTTON_POSITIVE);
		assertTrue(IdleUntil(() -> mGlobal.mDaveLevels[Global.DLEVEL_PLAY] != loaded || loaded.mCreateTextures));
		assertSame(loaded, mGlobal.mDaveLevels[Global.DLEVEL_PLAY]);
		assertEquals(meshes, loaded.mMeshes.size());
		assertEquals("my map", mGlobal.mTurdEditor.mMapName);
		Start.Frames(mGlobal, 2);

		// a save that can't be written, where a folder has the name, says nothing of saving
		assertTrue(new File(maps, "dir.atm").mkdir());
		explorer = Browser(mGlobal.mBtnSaveMesh);
		((EditText) explorer.findViewById(R.id.edit_filename)).setText("dir");
		explorer.findViewById(R.id.parent_button).performClick();
		AtomicBoolean after = new AtomicBoolean();
		AsyncTask.execute(() -> after.set(true));
		assertTrue(IdleUntil(after::get));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Saved"));
	}

	@Test
	public void PlacingAndErasingChangeTheLevel() throws Exception
	{
		OpenEditor();
		DaveLevel level = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		// a fruit over empty squares gets a brick to stand on
		DragStrip(2);
		TapSquare(126, 123);
		assertTrue(level.GetMapObject(126, 123).mType >= 6 && level.GetMapObject(126, 123).mType <= 17);
		assertEquals(19, level.GetMapObject(126, 124).mType);
		// the eraser takes the brick, and the fruit it held
		DragStrip(-2);
		TapSquare(126, 124);
		assertNull(level.GetMapObject(126, 124));
		assertNull(level.GetMapObject(126, 123));
		// a tap in the map window moves the view there (lower right: the map's low x and y)
		int[] box = mGlobal.mMapLinesMesh.mScreenCoords;
		Start.Tap(mGlobal, box[0] + (box[2] - box[0]) * 3 / 4, box[1] + (box[3] - box[1]) / 4);
		Start.Frames(mGlobal, 1);
		assertEquals(-126.5f, mGlobal.mSurfaceView.mRenderer.mCameraX, 3);
		assertEquals(-126.5f, mGlobal.mSurfaceView.mRenderer.mCameraY, 3);
	}

	@Test
	public void FinalShrinksTheMapToItsUsedAreaAndBorder() throws Exception
	{
		OpenEditor();
		Start.Tap(mGlobal, mGlobal.mBtnFinalMesh);
		assertTrue(Start.FramesUntil(mGlobal, () -> mGlobal.mDaveLevels[Global.DLEVEL_PLAY].mWidth != 253));
		// exit, start and ring at columns 124 to 128 over bricks on rows 126 and 127, grown to twice
		// the visible half-widths 10 by 6 and made odd, in a metal border
		DaveLevel level = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		assertEquals(21, level.mWidth);
		assertEquals(13, level.mHeight);
		for (int x = 0; x < 21; x++)
			for (int y = 0; y < 13; y++)
				if (x % 20 == 0 || y % 12 == 0)
					assertEquals(18, level.GetMapObject(x, y).mType);
		assertSame(mGlobal.exitdobj, level.GetMapObject(8, 6));
		assertSame(mGlobal.ringdobj, level.GetMapObject(12, 6));
		assertEquals(10, level.GetMapX(level.mStartCoords[0]));
		assertEquals(6, level.GetMapY(level.mStartCoords[1]));
		assertTrue(Start.FramesUntil(mGlobal, () -> Start.Spoken(mGlobal).toString().contains("253 by 253 ... to ... 21 by 13")));
	}

	@Test
	public void TestIsRefusedWhileUnregistered() throws Exception
	{
		OpenEditor();
		Start.Tap(mGlobal, mGlobal.mBtnTestMesh);
		assertFalse(mGlobal.ScreenIsFading());
		assertNull(mGlobal.mEditDaveLevel);
		assertTrue(Start.FramesUntil(mGlobal, () -> Start.Spoken(mGlobal).toString().contains("please purchase me to be able to play your designed levels")));
	}
}
