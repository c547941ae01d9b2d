/*
 * Android activity that runs the game and keeps its shared state on the Global application object:
 * random numbers, maths, speech, accelerometer tilt, a main-thread message handler, a 50 Hz timer
 * and a SoundPool of effects. It also binds to Google Play in-app billing to learn whether the
 * licence product has been bought. Both the inventory callback and the purchase callback write
 * that result to global.mIsRegistered. Lifecycle callbacks start and stop sound, speech, the
 * timer, the sensor listener and the surface view, and onDestroy releases them. Setting the
 * layout, the timer and the sounds happens in DoInitialise, not in onCreate. Back presses become
 * screen fades chosen by the current view.
 */
package com.lannenix.dave.angryturds;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lannenix.dave.angryturds.util.IabBroadcastReceiver;
import com.lannenix.dave.angryturds.util.IabHelper;
import com.lannenix.dave.angryturds.util.IabResult;
import com.lannenix.dave.angryturds.util.Inventory;
import com.lannenix.dave.angryturds.util.Purchase;
import com.android.vending.billing.IInAppBillingService;

import java.util.Random;
import java.util.Timer;

public class MainActivity extends AppCompatActivity implements SensorEventListener, IabBroadcastReceiver.IabBroadcastListener
{
    /**
     * Request code given to launchPurchaseFlow, so the billing result that returns through
     * onActivityResult can be told apart.
     */
    static final int RC_PURCHASE = 1;
    /**
     * Set and cleared by mServiceConn as the billing service binds and unbinds; onDestroy unbinds
     * only while it is non-null.
     */
    IInAppBillingService mService    = null;
    /**
     * Created in onCreate and nulled by DestroyIABHelper; the async callbacks check it for null so
     * they do nothing after disposal.
     */
    IabHelper mIABHelper             = null;
    /**
     * Created and registered only after billing setup succeeds, so onDestroy unregisters it only
     * when it is non-null.
     */
    IabBroadcastReceiver mIABBroadcastReceiver = null;
                                                                                    // *** IMPORTANT LICENCE NAME ***
    public String mLicenceName                 = "com.example.angryturds.purchased";

    // ---------------------------------------------------------------------------------------------------------------------
    // SoundPool resources

    int[] sfx_table = new int[] {
            R.raw.tone1,    R.raw.dingdong1,    R.raw.ringring1,   R.raw.shutdoor1,  R.raw.dave1,       R.raw.rasp1,
            R.raw.wrong1,   R.raw.gas1,         R.raw.plink1,      R.raw.creak,      R.raw.twang,       R.raw.squelch1,
            R.raw.splash,   R.raw.ting,         R.raw.swipe1,      R.raw.cloud1,     R.raw.pop,         R.raw.unlock,
            R.raw.xplsn1,   R.raw.xplsn2,       R.raw.xplsn3,      R.raw.ice1,       R.raw.opendoor,    R.raw.uhoh,
            R.raw.wall,     R.raw.zap1,         R.raw.zap2,        R.raw.maggot,     R.raw.soil,        R.raw.boulder1,
            R.raw.push,     R.raw.hum1,         R.raw.air1,        R.raw.barrel1,    R.raw.timer1,      R.raw.bubble1,
            R.raw.bubble2,  R.raw.bubble3,      R.raw.wee,         R.raw.click1,     R.raw.mushroom1,   R.raw.mushroom2,
            R.raw.mushroom3,R.raw.mushroom4
    };

    // ---------------------------------------------------------------------------------------------------------------------
    // Which samples should be played at button messages

    boolean[] sfx_btmsg = new boolean[] {
            false, false, false, false, false, false, false, true,  false, true,  true,  true,
            true,  true,  false, true,  false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false
    };

    // ---------------------------------------------------------------------------------------------------------------------
    // Callback when check for preference inventory is done

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        // Runs when an inventory query ends, whether it was started at billing setup or by a
        // purchase broadcast.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Global global;
            Purchase p;

            global = (Global) getApplicationContext();
            // The helper may have been disposed by onDestroy while the query was running.
            if (mIABHelper == null) return;

            if (result.isFailure())
            {
                Log.d("**ANGRYTURDS**", "Failed to query inventory: " + result);
                return;
            }

            if (mIABHelper == null) return;

            p = inventory.getPurchase(mLicenceName);
            // Written on every successful query, so it can turn false as well as true.
            global.mIsRegistered = (p != null);

            if (!global.mInventoryDone)
            {
                // mInventoryDone stops later queries from raising mSayWelcome again; the welcome
                // is asked for only on the first successful query that sees it false.
                global.mInventoryDone = true;
                global.mSayWelcome = true;
            }
        }
    };

    // ---------------------------------------------------------------------------------------------------------------------
    // Service connection stuff

    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Wraps the binder for the billing service; in this class mService only decides
            // whether onDestroy unbinds.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    // ---------------------------------------------------------------------------------------------------------------------
    // Callback when a purchase is finished

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Global global;

            global = (Global) getApplicationContext();
            // A failed purchase, or one that arrives after the helper was disposed, leaves the
            // registration unchanged.
            if ((mIABHelper != null) && !result.isFailure())
            {
                // Only the licence product counts; a purchase of any other product id is ignored.
                if (purchase.getSku().equals(mLicenceName))
                {
                    global.mIsRegistered = true;
                }
            }
        }
    };

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Global global = (Global) getApplicationContext();
        Window w;

        // Other code reaches this activity through global.mMainActivity.
        global.mMainActivity = this;

        w = getWindow();
        if (w != null)
        {
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Shared objects are created only when null, so a recreated activity reuses those the
        // application object still holds.
        if (global.mRndNum == null) global.mRndNum = new Random();
        if (global.mMyMaths == null) global.mMyMaths = new MyMaths(global);
        if (global.mTextSpeaker == null) global.mTextSpeaker = new TextSpeaker(global);

        // Both run on every onCreate and replace any sensor manager, tilt vectors and handler that
        // Global held before.
        CreateSensors();
        CreateHandler();

        // MyPurchaser must exist before CreateIABHelper, which reads the billing public key from
        // it.
        if (global.mMyPurchaser == null) global.mMyPurchaser = new MyPurchaser(global);
        if (mIABHelper == null) CreateIABHelper();
        // setPackage makes the bind intent explicit, as bindService requires on newer Android
        // versions; mServiceConn receives the binder.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        global.SendMessage(1);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onDestroy()
    {
        Global global = (Global) getApplicationContext();
        super.onDestroy();

        // Sound is stopped and the high score saved before billing and graphics are torn down.
        global.StopSFX();
        global.SaveHighScore();

        // Disposing first nulls mIABHelper, so billing callbacks still pending return without
        // acting.
        DestroyIABHelper();

        // The receiver exists only if setup succeeded, and the service is unbound only if it
        // connected.
        if (mIABBroadcastReceiver != null) unregisterReceiver(mIABBroadcastReceiver);
        if (mService != null) unbindService(mServiceConn);

        if (global.mMyPurchaser != null)
        {
            global.mMyPurchaser.DestroyPurchaser();
            global.mMyPurchaser = null;
        }

        // Released and nulled; CreateSound builds a new pool the next time DoInitialise runs.
        if (global.mSoundPool != null)
        {
            global.mSoundPool.release();
            global.mSoundPool = null;
        }

        if (global.mSurfaceView != null)
        {
            global.FreeTextures();
            if (global.mSurfaceView.mRenderer != null) global.mSurfaceView.mRenderer.FreeTextures(true);
        }

        if (global.mTextSpeaker != null)
        {
            global.mTextSpeaker.Shutdown();
            global.mTextSpeaker = null;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onStart()
    {
        Global global = (Global) getApplicationContext();
        super.onStart();
        // Effects start only when sound is not muted, the same check onResume makes.
        if (!global.mMuteSound) global.StartSFX();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onStop()
    {
        Global global = (Global) getApplicationContext();
        super.onStop();
        global.StopSpeech();
        // The timer is cancelled but not nulled; CreateTimer in onResume replaces it.
        if (global.mTimer != null) global.mTimer.cancel();
        global.StopSFX();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onPause()
    {
        Global global = (Global) getApplicationContext();
        super.onPause();

        global.StopSpeech();

        if (global.mSurfaceView != null)
        {
            global.mSurfaceView.onPause();
            if (global.mSurfaceView.mRenderer != null) global.mSurfaceView.mRenderer.onPause();
        }
        // Pausing during the game view calls RandomWaterColours on the editor object.
        if (global.mView == Global.VIEW_GAME)
        {
            if (global.mTurdEditor != null) global.mTurdEditor.RandomWaterColours();
        }
        // Accelerometer updates stop while paused and are registered again in onResume.
        if (global.mSensorManager != null) global.mSensorManager.unregisterListener(this);
        if (global.mTimer != null) global.mTimer.cancel();
        global.StopSFX();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onResume()
    {
        Global global = (Global) getApplicationContext();
        super.onResume();

        if (global.mSurfaceView != null)
        {
            global.mSurfaceView.onResume();
            if (global.mView == Global.VIEW_EDITOR)
            {
                // In the editor view the renderer's frame count restarts at zero on each resume.
                if (global.mSurfaceView.mRenderer != null) global.mSurfaceView.mRenderer.mFrameCount = 0;
            }
        }

        if (global.mSensorManager != null) global.mSensorManager.registerListener(this, global.mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        // A new timer is built on every resume because onPause cancels the old one, and a
        // cancelled java.util.Timer cannot schedule again.
        CreateTimer();
        if (!global.mMuteSound) global.StartSFX();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Landscape is requested again after every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed()
    {
        Global global = (Global) getApplicationContext();
        global.StopSpeech();
        // Back is not passed to super, so the activity is not finished here; each listed view
        // starts a FadeScreen with its own FSE_ code, and any other view ignores the press.
        switch (global.mView)
        {
            case Global.VIEW_TITLE:
                global.FadeScreen(0, 0.0f, Global.FSE_QUIT);
                break;
            case Global.VIEW_ADD:
            case Global.VIEW_INFO:
            case Global.VIEW_LEVELS:
                global.FadeScreen(0, 0.0f, Global.FSE_TITLE);
                break;
            case Global.VIEW_GAME:
                // The high score is updated and saved before the quit-game fade begins.
                global.UpdateHighScore();
                global.SaveHighScore();
                if (global.mNumPlayers == 2)
                {
                }
                global.FadeScreen(0, 0.0f, Global.FSE_QUITGAME);
                break;
            case Global.VIEW_EDITOR:
                // The first press in the editor only clears mDrawStats when it is set; a press
                // while it is clear starts the fade.
                if (global.mTurdEditor.mDrawStats)
                {
                    global.mTurdEditor.mDrawStats = false;
                }
                else
                {
                    global.FadeScreen(0, 0.0f, Global.FSE_QUITEDITOR);
                }
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void DoInitialise()
    {
        Global global = (Global) getApplicationContext();

        if (global.mDoInitialise)       // Only do certain things the first time round, or when re-launching the app after exit
        {
            global.GetScreenSize(this);

            global.Initialise();
        }

        // The layout is set and the surface view looked up on every call, not just the first.
        setContentView(R.layout.activity_main);
        global.mSurfaceView = (MySurfaceView) findViewById(R.id.surfaceviewclass);

        // Cleared after the first pass, so later calls skip GetScreenSize and Initialise.
        global.mDoInitialise = false;

        global.mDeviceUpright = global.getDeviceDefaultOrientation();

        // CreateTimer frees any earlier timer first, so calling it here and again in onResume
        // leaves only one timer running.
        CreateTimer();

        CreateSound();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void Quit()
    {
        finish();
        // System.exit ends the whole process after finish, taking every object held by Global with
        // it.
        System.exit(0);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void QuitGame()
    {
        Global global = (Global) getApplicationContext();
        // A rasp sound is requested, then the quit-game fade starts and the high score is saved.
        global.RequestSample(Global.SFX_RASP1, false);

        global.FadeScreen(0, 0.0f, Global.FSE_QUITGAME);

        if (global.mNumPlayers == 2)
        {
        }
        global.SaveHighScore();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void CreateSensors()
    {
        Global g = (Global) getApplicationContext();

        // The tilt vectors are allocated here because onSensorChanged writes into them on every
        // accelerometer event.
        g.mTiltUpVector = new float[3];
        g.mTiltRtVector = new float[3];
        g.mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        g.mAccelerometer = g.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void CreateTimer()
    {
        Global global = (Global) getApplicationContext();

        FreeTimer();
        global.mTimer = new Timer();
        global.mTimerTask = new MyTimerTask();
        global.mTimerTask.mGlobal = global;
        global.mTimerTask.mFPS = 50;
        global.mTimerTask.mWhich = 1;
        // The period is 1000 / 50 = 20 ms, starting at once; an mFPS of 30 would give (int) 33.3 =
        // 33 ms.
        global.mTimer.schedule(global.mTimerTask, 0, (int) (1000.0f / global.mTimerTask.mFPS));
        global.ResetSoundsStarted();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void FreeTimer()
    {
        Global global = (Global) getApplicationContext();
        if (global.mTimer != null)
        {
            // Cancelled and nulled so the next CreateTimer starts from nothing.
            global.mTimer.cancel();
            global.mTimer = null;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void CreateHandler()
    {
        Global global = (Global) getApplicationContext();

        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // sends the message, and passes each message to Global.HandleMessage.
        global.mHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                Global global = (Global) getApplicationContext();
                global.HandleMessage(msg);
            }
        };
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void CreateSound()
    {
        Global global = (Global) getApplicationContext();

        // From Lollipop on, the pool is built with game audio attributes; older versions use the
        // older constructor on the music stream. Both allow 44 simultaneous streams, one for each
        // entry in sfx_table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            global.mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(44)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }
        else
        {
            global.mSoundPool = new SoundPool(44, AudioManager.STREAM_MUSIC, 0);
        }
        // The hardware volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Every per-effect array is sized by Global.SFX_TOTAL and indexed by effect number, so
        // sfx_table and sfx_btmsg need at least that many entries, in the same order.
        global.mSoundIds = new int[Global.SFX_TOTAL];
        global.mSoundLengths = new int[Global.SFX_TOTAL];
        global.mPlayingSounds = new int[Global.SFX_TOTAL];
        global.mPlayingVolumes = new float[Global.SFX_TOTAL];
        global.mPlaySamples = new boolean[Global.SFX_TOTAL];
        global.mSamplesBtMsg = new boolean[Global.SFX_TOTAL];
        global.mSoundStarted = new int[Global.SFX_TOTAL];

        for (int i = 0; i < Global.SFX_TOTAL; i++)
        {
            global.mPlayingSounds[i] = 0;
            global.mPlayingVolumes[i] = 0.0f;
            global.mPlaySamples[i] = false;
            global.mSamplesBtMsg[i] = sfx_btmsg[i];
            global.mSoundStarted[i] = 0;
            LoadSFX(i, sfx_table[i]);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void LoadSFX(int sfx, int r)
    {
        Global global = (Global) getApplicationContext();
        // The effect number is passed as SoundPool's priority argument; the returned sound id is
        // stored for later playback.
        global.mSoundIds[sfx] = global.mSoundPool.load(global, r, sfx);
        // A MediaPlayer is created only to read the effect's length in milliseconds and is
        // released at once, one player for each effect in turn.
        MediaPlayer mp = MediaPlayer.create(MainActivity.this, r);
        global.mSoundLengths[sfx] = mp.getDuration(); // Length in millisecs
        mp.release();
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        Global g = (Global) getApplicationContext();
        float[] v;
        float a1, a2, c1, c2, s1, s2;
        float x, y, z, length;

        if (event.values == null) return;

        switch (event.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                c1 = 0.0f;
                c2 = 0.0f;
                s1 = 0.0f;
                s2 = 0.0f;
                v = event.values;
                if (v != null)
                {
                    // The gravity vector is scaled to unit length so that each component lies in
                    // -1..1, the range acos accepts.
                    length = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
                    v[0] = v[0] / length;
                    v[1] = v[1] / length;
                    v[2] = v[2] / length;
                    x = v[0];
                    y = v[1];
                    z = v[2];
                    // acos gives each axis's angle in radians; times 57.29578 (degrees per
                    // radian), minus 90, it becomes tilt from level. x = 0 gives a2 = 90 and
                    // mTiltZAngle = 0, and y = 1 gives a1 = 0 and mTiltXAngle = 90.
                    a1 = (float) Math.acos(y);
                    a2 = (float) Math.acos(x);
                    a1 = a1 * 57.29578f;
                    a2 = a2 * 57.29578f;
                    g.mTiltXAngle = -(a1 - 90.0f);
                    g.mTiltZAngle = a2 - 90.0f;
                    // The angles are negated and turned back into radians for the rotations below.
                    a1 = -g.mTiltXAngle / 57.29578f;
                    a2 = -g.mTiltZAngle / 57.29578f;
                    c1 = (float) Math.cos(a1);
                    s1 = (float) Math.sin(a1);
                    c2 = (float) Math.cos(a2);
                    s2 = (float) Math.sin(a2);
                    // Up is (0, 0, 1) rotated about x by a1, giving (0, -sin a1, cos a1); right is
                    // (1, 0, 0) rotated about z by a2, giving (cos a2, sin a2, 0).
                    g.mTiltUpVector[0] = 0.0f;
                    g.mTiltUpVector[1] = 0.0f * c1 - 1.0f * s1;
                    g.mTiltUpVector[2] = 0.0f * s1 + 1.0f * c1;
                    g.mTiltRtVector[0] = 1.0f * c2 - 0.0f * s2;
                    g.mTiltRtVector[1] = 1.0f * s2 + 0.0f * c2;
                    g.mTiltRtVector[2] = 0.0f;
                }
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void CreateIABHelper()
    {
        Global global = (Global) getApplicationContext();
        MyPurchaser purchaser = global.mMyPurchaser;
        // Needs global.mMyPurchaser, which onCreate creates before calling this.
        String key = purchaser.GetPublicKey();

        mIABHelper = new IabHelper(global, key);
        mIABHelper.enableDebugLogging(false);

        // Setup is asynchronous; only on success is the purchase-update receiver registered and
        // the first inventory query started, and its result reaches mGotInventoryListener.
        mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess())
                {
                    Log.d("**ANGRYTURDS**", "Problem setting up in-app billing: " + result);
                }
                else if (mIABHelper != null)
                {
                    mIABBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mIABBroadcastReceiver, broadcastFilter);
                    try
                    {
                        // IabHelper runs only one async operation at a time, so a query that
                        // overlaps another is logged and skipped.
                        mIABHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        Log.d("**ANGRYTURDS**", "Error querying inventory. Another async operation in progress.");
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void DestroyIABHelper()
    {
        Global global = (Global) getApplicationContext();
        // disposeWhenFinished lets a running async operation end before disposal; nulling the
        // field makes the listeners return early.
        if (mIABHelper != null) mIABHelper.disposeWhenFinished();
        mIABHelper = null;
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void receivedBroadcast()
    {
        Global global = (Global) getApplicationContext();
        try
        {
            // Runs when the purchase-update broadcast arrives, querying again so that
            // mIsRegistered reflects purchases made outside the app.
            mIABHelper.queryInventoryAsync(mGotInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            Log.d("**ANGRYTURDS**", "Error querying inventory. Another async operation in progress.");
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that IabHelper recognises as its purchase flow are handled there; any others go
        // to super.
        if ((mIABHelper != null) && !mIABHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public void DoPurchase()
    {
        Global global;
        String payload;

        global = (Global) getApplicationContext();
        payload = "";
        if (mIABHelper != null)
        {
            try
            {
                // Opens the store's purchase screen with an empty payload; the outcome returns
                // through onActivityResult to mPurchaseFinishedListener, and the attempt is logged
                // and skipped if another billing operation is running.
                mIABHelper.launchPurchaseFlow(this, mLicenceName, RC_PURCHASE, mPurchaseFinishedListener, payload);
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                Log.d("**ANGRYTURDS**", "Error launching purchase flow. Another async operation in progress.");
            }
        }
    }
}
