package com.lannenix.dave.angryturds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

// The program's start. Robolectric is the app's host, and this class plays the host's part and
// no more: the user's answers to the permission dialogs, the store's billing service, the speech
// engine, media durations and the GL thread. Run it with: mvn -B -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start
{
	static int mViewShown = -1;
	static int mLinesShown = 0;
	static StartActivity mStart;
	static ActivityController<MainActivity> mMain;

	@Test
	public void Run() throws Exception
	{
		MainActivity main = Launch(new StoreBillingService.Store(), true);
		System.out.println(mStart.getLocalClassName() + " started " + main.getLocalClassName());
		Global global = (Global) main.getApplicationContext();
		Surface(global);
		// frames for some seconds, with the app's own timer and main looper running
		for (int second = 1; second <= 8; second++)
		{
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end)
			{
				Frames(global, 1);
				Report(global);
			}
			System.out.println("frames drawn: " + global.mSurfaceView.mRenderer.mFrameCount);
		}
		Stop();
	}

	// Registers the store, starts StartActivity, answers its permission requests and follows it to
	// MainActivity; null when StartActivity starts nothing
	static MainActivity Launch(IBinder store, boolean grant)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", StoreBillingService.class.getName()), store);
		// each sound's length from its WAV header: bytes of data / bytes per second
		for (Field f : R.raw.class.getFields())
			try (InputStream is = app.getResources().openRawResource(f.getInt(null)))
			{
				byte[] h = new byte[44];
				is.read(h);
				ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
				if (h[0] == 'R')
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + f.getInt(null)),
						new ShadowMediaPlayer.MediaInfo((int) (b.getInt(40) * 1000L / b.getInt(28)), 0));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}

		StartActivity start = mStart = Robolectric.setupActivity(StartActivity.class);
		Intent next;
		// the user answers each permission dialog (one permission each); what is left is what
		// StartActivity started
		while ((next = shadowOf(start).getNextStartedActivity()) != null && next.getComponent() == null)
		{
			String[] asked = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
			if (grant) shadowOf(app).grantPermissions(asked);
			shadowOf(start).receiveResult(next, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED }));
		}
		if (next == null) return null;
		MainActivity main = (mMain = Robolectric.buildActivity(MainActivity.class, next).setup()).get();
		// the speech engine reports ready
		Global global = (Global) app;
		shadowOf(global.mTextSpeaker.mTextToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return main;
	}

	// The system ends the activity; its pause stops the app's timer
	static void Stop()
	{
		if (mMain != null) mMain.pause().stop().destroy();
		mMain = null;
	}

	// The GL thread's first calls
	static void Surface(Global global)
	{
		global.mSurfaceView.mRenderer.onSurfaceCreated(null, null);
		global.mSurfaceView.mRenderer.onSurfaceChanged(null, 1280, 720);
	}

	// Draws n frames, about 20 ms apart, running the main looper between them
	static void Frames(Global global, int n) throws InterruptedException
	{
		for (int i = 0; i < n; i++)
		{
			global.mSurfaceView.mRenderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	// Frames until the condition holds; false if it has not after some seconds
	static boolean FramesUntil(Global global, BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Frames(global, 1);
		return done.getAsBoolean();
	}

	// The user's finger on the surface at (x, y), y 0 at the bottom as the game counts it
	static void Touch(Global global, int action, int x, int y)
	{
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, global.mViewHeight - y, 0);
		global.mSurfaceView.onTouchEvent(e);
		e.recycle();
	}

	// A tap at (x, y)
	static void Tap(Global global, int x, int y)
	{
		Touch(global, MotionEvent.ACTION_DOWN, x, y);
		Touch(global, MotionEvent.ACTION_UP, x, y);
	}

	// A tap on the middle of a mesh's screen box
	static void Tap(Global global, MyMesh m)
	{
		Tap(global, (m.mScreenCoords[0] + m.mScreenCoords[2]) / 2, (m.mScreenCoords[1] + m.mScreenCoords[3]) / 2);
	}

	// What the app says, word by word
	static List<String> Spoken(Global global)
	{
		return shadowOf(global.mTextSpeaker.mTextToSpeech).getSpokenTextList();
	}

	// Prints the view when it changes and each new line spoken
	static void Report(Global global)
	{
		if (global.mView != mViewShown) System.out.println("view " + (mViewShown = global.mView));
		List<String> lines = Spoken(global);
		while (mLinesShown < lines.size()) System.out.println("says: " + lines.get(mLinesShown++));
	}
}
