package com.lannenix.dave.angryturds;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

/**
 * Application-wide state holder.
 * It declares constants for levels, sound effects, turd states, views and scores,
 * together with the mutable game, input, rendering and sound fields used across the app.
 */
public class Global extends Application
{

    /**
     * Android creates one instance of this Application per process. Its instance fields outlive
     * any single activity or view.
     */
    static final String TAG = "**ANGRYTURDS**";

    // debug messages
    static final boolean mDoDebug = false;

    // logs file
    static final boolean mDoLogs = false;

    // player settings
    static final boolean mAlwaysRegistered = false;
    /**
     * These switches are compile-time constants. When one is false, javac drops any if-block it
     * guards, so turning it on needs a rebuild.
     */
    static final boolean mAlwaysLevel1 = false;
    static final boolean mInvincible = false;

    // bluetooth, msgs between front & back game screens
    static final boolean mDoBluetooth = false;

    // true = display additional buttons
    static final boolean mMyVersion = false;

    // to save video frames
    static final boolean mSavingTitleVideo = false;							// true = saving frames
    static final boolean mSaveImageFrames = false;							// true = saving frames
    static final boolean mTimerScreenshots = false;							// true = save 1 screenshot every n minutes

    static final boolean mDoWallsTexture = true;
    static final boolean mDoIABV3 = true;										// using version 3

    static final boolean mShowMemory = false;								// true = get memoryinfo
    static final boolean mPicsTings = false;
    static final boolean mDaveObjectRefs = false;

    static final boolean mResetBind = true;

    static final boolean mTwoPlayerNeedsBoth = true;					// both players need a device / level to play

    boolean mSeriousError = false;
    boolean mDoInitialise = true;
    boolean mIsRegistered = false;
    boolean mInventoryDone = false;
    boolean mSayWelcome = false;
    boolean mGotTwitter = false;

    // UI
    int mView = 0;  // VIEW_TITLE
    int mChangeView = -1;  // none

    int mSelectedLevel = -1; // none
    int mPrevSelectedLevel = -1; // none
    int mPlayLevel = -1; // none
    boolean mPlayingEditor = false;
    boolean mInitialiseGame = false;

    boolean mGameOver = false;

    // scores
    public static final int SCORE_FRUIT = 10;
    /**
     * One exit is worth 1000 pieces of fruit, 10000 / 10, or 40 mushrooms.
     */
    public static final int SCORE_STAR = 100;
    public static final int SCORE_RING = 200;
    public static final int SCORE_MUSHROOM = 250;
    public static final int SCORE_MAGGOT = 500;
    public static final int SCORE_WALL = 50;
    public static final int SCORE_KEY = 50;
    public static final int SCORE_DOOR = 50;
    public static final int SCORE_EXIT = 10000;

    // the objects
    StartActivity mStartActivity = null;
    /**
     * An activity or view stored here stays reachable after it finishes, until the field is set
     * back to null.
     */
    MainActivity mMainActivity = null;
    MySurfaceView mSurfaceView = null;

    Random mRndNum = null;
    Handler mHandler = null;

    TextSpeaker mTextSpeaker = null;

    // sensor, orientation
    SensorManager mSensorManager = null;
    Sensor mAccelerometer = null;

    // timers
    Timer mTimer = null;
    MyTimerTask mTimerTask = null;

    MediaPlayer mTitleMediaPlayer = null;

    // create object when first needed, release when finished, from activity
    MyPurchaser mMyPurchaser = null;
    boolean mCreatedPurchaser2 = false;

    MyMaths mMyMaths = null;

    GameMeshConstants mGameMeshConstants = null;
    TurdEditor mTurdEditor = null;

    GameLevels mGameLevels = null;

    DaveLevelFore mDaveLevelFore = null;

    SoundPool mSoundPool = null;

    int[] mSoundIds = null;
    int[] mSoundLengths = null;
    int[] mPlayingSounds = null;
    float[] mPlayingVolumes = null;
    boolean[] mPlaySamples = null;
    boolean[] mSamplesBtMsg = null;
    int[] mSoundStarted = null;
    int mNoRingRing = 0;
    public boolean mDoTwangSFX = false;
    public boolean mMuteSound = false;

    ArrayList<byte[]> mTextureAlphaArrays = new ArrayList<byte[]>();

    // bluetooth
    public BluetoothAdapter mBtAdapter = null;
    public BluetoothMain mBluetoothMain = null;

    // tilt the map
    float[] mTiltUpVector = null;
    float [] mTiltRtVector = null;

    // rendering
    boolean mDoRendering = true;												// yes rendering
    boolean mAreRendering = false;

    boolean mDirtyShaders = false;
    boolean mDirtyTextures = false;

    // UI
    float mScreenAlpha = 0.0f;
    /**
     * The alpha starts at 0 with a destination of 1, so the screen begins fully transparent.
     */
    float mScreenAlphaDest = 1.0f;

    boolean mAntiAliasUse = false;
    boolean mAntiAliasSwap = false;
    boolean mFrameScreenMesh = false;

    int mScreenWidth = 0;
    int mScreenHeight = 0;
    int mViewWidth = 0;
    int mViewHeight = 0;

    // buttons / text
    ArrayList<Font1> mFonts = null;
    int mFont1 = -1;
    MyMeshQuad mCursor1Mesh = null;

    MyMeshQuad mSlider0Mesh = null;
    MyMeshQuad mSlider1Mesh = null;
    MyMeshQuad mSliderKnobMesh = null;
    MyMeshQuad mSliderIconMesh = null;

    ArrayList<MyMeshQuad> mBtnMeshQuads = null;
    MyMeshQuad mBtnPlayMesh = null;
    MyMeshQuad mBtnAddMesh = null;
    MyMeshQuad mBtnRemoveMesh = null;
    MyMeshQuad mBtnInfoMesh = null;
    MyMeshQuad mBtnEditorMesh = null;
    MyMeshQuad mBtnQuitMesh = null;
    MyMeshQuad mBtnBuyMesh = null;
    MyMeshQuad mBtnSqueezeMesh = null;
    MyMeshQuad mBtnPushMesh = null;
    MyMeshQuad mBtnSolidMesh = null;
    MyMeshQuad mBtnLiquidMesh = null;
    MyMeshQuad mBtnGasMesh = null;
    MyMeshQuad mBtnPoolasmaMesh = null;
    MyMeshQuad mBtnLoadMesh = null;
    MyMeshQuad mBtnSaveMesh = null;
    MyMeshQuad mBtnSettingsMesh = null;
    MyMeshQuad mBtnTestMesh = null;
    MyMeshQuad mBtnStartMesh = null;
    MyMeshQuad mBtnFinalMesh = null;
    MyMeshQuad mBtnPickMesh = null;
    MyMeshQuad mBtnHelpMesh = null;

    MyMeshQuad mScreenMesh = null;

    // water texture
    MyMeshQuad mWaterMesh = null;
    float mWaterWorldY = 0;
    float mWaterX = 0;
    float mWaterY = 0;

    // touch
    float mSurfaceY = -1;
    boolean mFrameHasWater = false;

    int mFingerDownCount = 0;

    boolean mFingerIsDown = false;
    boolean mDoneFingerDrag;								// current finger drag done
    boolean mDoneFingerScale;								// current finger scale done
    int mFingerDownX = 0;
    int mFingerDownY = 0;
    int mFingerIsDownX = 0;
    int mFingerIsDownY = 0;
    int mFingerMovedX = 0;
    int mFingerMovedY = 0;
    float mFingerScale;													// 2 fingered pinch / zoom

    boolean mPointerIsDown = false;									// 2nd finger down
    int mPointerIsDownX = 0;
    int mPointerIsDownY = 0;

    boolean mDoMinMovement = true;
    int mMeshMinMovement = 8;

    int mButtonDown = -1;
    int mButtonType = -1; // sliders

    // mesh save image frames
    String mSaveImageFramesName = "barrel1";
    /**
     * With these defaults, one 128 by 128 frame of the barrel1 mesh is saved.
     */
    int mSaveImageFramesWidth = 128;
    int mSaveImageFramesHeight = 128;
    int mSaveImageFramesTotal = 1;

    MyMesh mSaveImageFramesMesh = null;									// for saving prerendered images as textures
    int mSaveImageFramesCount = 0;

    // save screen images
    boolean mDoSaveScreen = false;
    boolean mSaveScreen = false;
    boolean mSavedScreen = false;
    boolean mSavedScreenDone = false;
    boolean mSavingScreen = false;
    boolean mSaveScreenError = false;							// error occurred
    int mSaveScreenX = 0;
    int mSaveScreenY = 0;
    int mSaveScreenWidth = 0;
    int mSaveScreenHeight = 0;
    int[] mSaveScreenB = null;
    String mSavedScreenName = "";
    boolean mSaveScreenEndGame = false;							// uses mSavedScreenName
    boolean mSaveScreenShare = false;							// uses mSavedScreenName
    boolean mTwattedEndGame = false;

    // buttons
    Bitmap[] mButton1Bitmap = new Bitmap[9];
    ArrayList<byte[]> mButton1Array = new ArrayList<byte[]>();

    // font
    Bitmap mFont1Bitmap = null;
    byte[] mFont1Array = null;
    ArrayList<Integer> mFont1Xs = new ArrayList<Integer>();

    MyBitmaps mMyBitmaps = null;

    // map mesh position
    float mMapMeshX = 0;
    float mMapMeshY = 0;
    float mMapMeshZ = 0;
    float mButtonZ = -15;

    // scrolling buttons / moving meshes
    FlickButton mDownScrollButton = null;								// scrolling button currently down
    public ArrayList<FlickButton> mScrollButtons = new ArrayList<FlickButton>();
    public ArrayList<FlickButton> mScrollButtonsAdd = new ArrayList<FlickButton>();
    int mScrollButtonsAddLock = 0;
    public boolean mFreeScrollButtons = false;						// free scrolling

    // multiplayer
    int mNumPlayers = 1;
    int mPlayerNum = 1; // 1st / 2nd player
    boolean mOpponentVisible;

    int mStartTwoPlayer = 0;
    int mStartTwoPlayer2 = 0;
    boolean mEndTwoPlayer = false;
    boolean mTwoPlayerWon = false;
    boolean mTwoPlayerLost = false;
    boolean mTwoPlayerDraw = false;

    boolean mTwoPlayerEnd1 = false;
    boolean mTwoPlayerEnd2 = false;

    // world
    ArrayList<MyMesh> mCreateShaderMeshes = new ArrayList<MyMesh>();

    ArrayList<Integer> mUpdateMudSquares = new ArrayList<Integer>();		// currently rendered mud squares
    ArrayList<Integer> mUpdateMudWaits = new ArrayList<Integer>();		// waits for currently rendered mud squares
    ArrayList<Integer> mUpdateMudSquaresAdd = new ArrayList<Integer>();	// currently added rendered mud squares
    ArrayList<Integer> mUpdateMudWaitsAdd = new ArrayList<Integer>();		// waits for currently added rendered mud squares

    // game / edit levels
    DaveLevel[] mDaveLevels = new DaveLevel[DAVELEVELS];					// 3 levels: back, play, fore (array size)
    DaveLevel mEditDaveLevel = null;											// 1 of the 3 levels above

    int mResizeDLevelWidth = 0;
    int mResizeDLevelHeight = 0;
    int mResizeDLevelLowX = -1;
    int mResizeDLevelLowY = -1;
    int mResizeDLevelHighX = -1;
    int mResizeDLevelHighY = -1;

    ArrayList<DaveObjectMoving> mDaveObjectMovings = new ArrayList<DaveObjectMoving>();
    ArrayList<DaveObjectMoving> mDaveObjectMovingsAdd = new ArrayList<DaveObjectMoving>();	// sometimes added during rendering

    ArrayList<DaveObjectRemove> mDaveObjectRemoves = new ArrayList<DaveObjectRemove>();
    ArrayList<DaveObjectRemove> mDaveObjectRemovesAdd = new ArrayList<DaveObjectRemove>();	// sometimes added during rendering
    int mDaveObjectRemovesLock = 0;										// to prevent deleting during adding

    ArrayList<DaveObject> mBrickDaveObjs = new ArrayList<DaveObject>();
    ArrayList<DaveObject> mDmgdBrickDObjs = new ArrayList<DaveObject>();	// damaged bricks
    DaveObject mDmgdBarrelDObj = null;

    // DAVEOBJECTS
    DaveObject[] backdobjs = null, backcyldobjs = null, backgirderdobjs = null, backarchdobjs = null;

    DaveObject[] walldobjs = null, metaldobjs = null, dbrickdobjs = null, brickdobjs = null, soildobjs = null, boulderdobjs = null;

    DaveObject[] fruitdobjs = null;

    DaveObject[] mushroomdobjs = null;

    DaveObject[] magnetdobjs = null;

    DaveObject[] stardobjs = null;

    DaveObject[] icedobjs = null;

    DaveObject doordobj = null, gratedobj = null, fandobj = null, keydobj = null, expldobj = null, ringdobj = null, exitdobj = null, pilldobj = null, spongedobj = null, crustdobj = null, barrel1dobj = null, barrel2dobj = null;

    DaveObject maggotdobj = null;

    // texture image references
    int[] metaltxts = null;
    int[] bricktxts = null;
    int[] soiltxts = null;
    int[] bouldertxts = null;

    TextureConstants mTextureConstants = new TextureConstants();

    // reusable meshes
    MyMeshQuad mTitleMesh = null;
    MyMeshQuad mStarsMesh = null;
    public float mStarsY = 0;

    // game
    MyMeshQuad mBarMesh = null;
    MyMeshQuad mDigitMesh = null;
    MyMeshQuad mLEDMesh = null;
    MyMeshQuad mLEDMesh2 = null;
    MyMeshQuad mStateMesh = null;

    // explode / flip demo level digits
    MyMeshQuad[] mFlipDigitMeshes = new MyMeshQuad[10];				// create mesh for each digit (once)
    byte[] mFDigitsAlpha = null;							// for disappearing digits

    MyMeshQuad[] mFDigitMeshes = new MyMeshQuad[6];					// mesh for each demo level digit
    /**
     * This is parallel to mFDigitMeshes: both have 6 entries, one per demo level digit.
     */
    int[] mDemoLevelDigits = new int[6];

    // demo level map
    MyMeshQuad mMapMesh = null;
    ArrayList<Integer> mUpdateMapXY = new ArrayList<Integer>();
    int mUpdateMapXYLock = 0;

    // map outline / view window
    MyMeshLines mMapLinesMesh = null;
    MyMeshLines mWindowLinesMesh = null;
    MyMeshLines mUsedLinesMesh = null;
    MyMeshLines m4LinesMesh = null;											// view window of the other player

    float MaggotYOffset;

    // screen
    float mScreenXClxnFrame = 0;								// allow only once collision per frame, 1st collision position
    float mScreenYClxnFrame = 0;

    // clxns, objects
    boolean mTurdHadClxn = false;
    ArrayList<PickedUpObject> mPickedUpObjects = new ArrayList<PickedUpObject>();
    ArrayList<PickedUpObject> mPickedUpObjectsAdd = new ArrayList<PickedUpObject>();		// sometimes added during rendering

    // skidmarks
    ArrayList<MyMeshQuad> mSkidMarks = new ArrayList<MyMeshQuad>();
    ArrayList<MyMeshQuad> mSkidMarksAdd = new ArrayList<MyMeshQuad>();	// sometimes added during rendering
    int mSkidMarksLock = 0;

    // explosions
    ArrayList<MyExplosion> mMyExplosions = new ArrayList<MyExplosion>();
    ArrayList<MyExplosion> mMyExplosionsAdd = new ArrayList<MyExplosion>();
    MyMeshQuad mExplosionMesh = null;
    int mMyExplosionsLock = 0;

    // turd smoke
    ArrayList<MySmoke> mMySmokes = new ArrayList<MySmoke>();
    ArrayList<MySmoke> mMySmokesAdd = new ArrayList<MySmoke>();			// sometimes added during rendering
    MyMeshQuad mSmokeMesh = null;

    // rings
    ArrayList<MyRing> mMyRings = new ArrayList<MyRing>();
    ArrayList<MyRing> mMyRingsAdd = new ArrayList<MyRing>();				// sometimes added during rendering
    MyMeshQuad mRingMesh = null;

    // bubbles
    ArrayList<MyBubble> mMyBubbles = new ArrayList<MyBubble>();
    ArrayList<MyBubble> mMyBubblesAdd = new ArrayList<MyBubble>();		// sometimes added during rendering
    MyMeshQuad mBubbleMesh = null;

    // gas
    ArrayList<MyGas> mMyGases = new ArrayList<MyGas>();
    ArrayList<MyGas> mMyGasesAdd = new ArrayList<MyGas>();				// sometimes added during rendering
    MyMeshQuad mGasMesh = null;
    int mMyGasesLock = 0;
    int mGasLeakMapX = 0;
    int mGasLeakMapY = 0;

    // main game
    ArrayList<MyMesh> mGameMeshes = new ArrayList<MyMesh>();			// meshes not in or mapped to world (sprites)
    ArrayList<MyMeshQuad> mWallMeshes = new ArrayList<MyMeshQuad>();

    boolean mTurdQuad = false;
    boolean mTurdSphere = true;

    // when to start squeeze / flick
    float mSqueezeMinYScale = 0.5f;

    // animation / scale / squeeze / blink
    float mTurdSqueeze = 0;
    float mTurdPush = 0;
    float mTurdPushAdd = 1;
    float mTurdDying = 0;
    float mTurdRolledUpDown = 0;															// rolling up


    // saved scores
    int mHighScore = 0;

    // scores
    int mScoreAdd = 0;
    /**
     * Ten places hold any non-negative int, since the largest, 2147483647, has 10 digits.
     */
    int[] mScoreDigits = new int[10];

    // eyes fixed on erect turd / tilt sprite
    float mTiltXAngle = 0;
    float mTiltZAngle = 0;
    float[] mTurdDeadEye1 = new float[3];
    float[] mTurdDeadEye2 = new float[3];

    // states
    int[] mTurdStateCounts = new int[TSTATE_COUNT];

    /**
     * These arrays are sized by TSTATE_COUNT and indexed by the TSTATE_ values, so each state has
     * one slot: 0 to 3, four in all. Using a constant declared further down is legal because
     * compile-time constants are fixed before any instance field is initialised.
     */
    float[] mTurdStateAlphas = new float[TSTATE_COUNT];
    int mTurdState = TSTATE_SOLID;
    int mChangeTurdState = -1; // none

    int mTurdPoolasmaDestX = 0;
    int mTurdPoolasmaDestY = 0;

    /**
     * A mini turd's distance lies between 2 and 4.
     */
    public static final float MIN_MINITURDDIST = 2, MAX_MINITURDDIST = 4;									// mini turds
    /**
     * These five arrays each have length 2, the same as MAX_MINITURDS, but as a literal. If that
     * constant changes, these must change with it.
     */
    boolean[] mMiniTurdsFlags = new boolean[2];
    float[] mMiniTurdsAngles = new float[2];
    float[] mMiniTurdsDistances = new float[2];
    float[] mMiniTurdsRotations = new float[2];
    float[] mMiniTurdsDirections = new float[2];

    // blink
    boolean[] mTurdBlink = new boolean[4];
    /**
     * Each blink time pairs with the flag at the same index in mTurdBlink; both have length 4.
     */
    int[] mTurdBlinkTime = new int[4];

    // eyebrows
    boolean[] mTurdBrows = new boolean[4];
    /**
     * Each eyebrow time pairs with the flag at the same index in mTurdBrows; both have length 4.
     */
    int[] mTurdBrowsTime = new int[4];
    int mTitleTurdEyebrows = 0;

    // blue button flip turd
    int mFlickDigitDone = 0;
    int mFlipTurdFrame = 0;
    float mPrevFlipTurdAngle = 0;
    boolean mStartFlipTurd = false;
    int mFlipTurd1 = 0;
    int mFlipTurd2 = 0;
    int mFirstFruitMesh = 0;
    int mKeysCount = 0;
    int mKeyTexture = 0;
    int mTextureAlphaArray = 0;

    // screen frame
    float mWaterR1 = 0, mWaterG1 = 0, mWaterB1 = 0, mWaterR2 = 0, mWaterG2 = 0, mWaterB2 = 0;
    int mWaterScreenY = 0;


    // level completed, turd timer
    boolean mLevelCompleted = false;
    boolean mGameTimerOn = false;
    int mGameTimerMins = 0;
    int mGameTimerSecs = 0;
    int mGameTimerTicks = 0;

    long mGameTimeStart = 0;
    int mGameTimePrev = 0;
    int mGameTimerElapsed = 0;

    // rings
    int mRingsRequired = 0;
    int mRingsCount = 0;

    int mTurdsCount = 0;

    // file explorer
    int mExplorerMode;
    String mExplorerInPath;
    String mExplorerInFile;
    String mExplorerPath;
    String mExplorerFile;

    int mFadeScreenWait = 0;
    int mFadeScreenEvent;
    String mSavedMapName;

    // world constants
    public static final float FAR_Z = 20000.0f;
    /**
     * The far plane is 4000 times the near distance, 20000 / 5.
     */
    public static final float NEAR_Z = 5.0f;
    public static final float CAMERA_Z = -50.0f;

    // level sizes
    public static final float BDAVELEVEL_XYSIZE = 20;
    /**
     * 20 * 0.1 gives 2, the same cell size as PDAVELEVEL_XYSIZE. Changing the back cell size also
     * changes this one.
     */
    public static final float FDAVELEVEL_XYSIZE = BDAVELEVEL_XYSIZE * 0.1f;
    /**
     * 51 cells of 20 units make the back level 1020 units across in each direction.
     */
    public static final int BDAVELEVEL_WIDTH = 51;
    public static final int BDAVELEVEL_HEIGHT = 51;

    public static final float PDAVELEVEL_XYSIZE = 2;
    /**
     * 253 cells of 2 units make the play level 506 units across in each direction.
     */
    public static final int PDAVELEVEL_WIDTH = 253;
    public static final int PDAVELEVEL_HEIGHT = 253;

    // sound fx
    public static final int SFX_TONE1 = 0;
    /**
     * Each effect is an offset from SFX_TONE1, so the values run from 0 to 43 with no gaps.
     * Inserting an effect in the middle shifts every later value by one.
     */
    public static final int SFX_DINGDONG1 = SFX_TONE1 + 1;
    public static final int SFX_RINGRING1 = SFX_TONE1 + 2;
    public static final int SFX_SHUTDOOR1 = SFX_TONE1 + 3;
    public static final int SFX_DAVE1 = SFX_TONE1 + 4;
    public static final int SFX_RASP1 = SFX_TONE1 + 5;
    public static final int SFX_WRONG1 = SFX_TONE1 + 6;
    public static final int SFX_GAS1 = SFX_TONE1 + 7;
    public static final int SFX_PLINK1 = SFX_TONE1 + 8;
    public static final int SFX_CREAK1 = SFX_TONE1 + 9;
    public static final int SFX_TWANG1 = SFX_TONE1 + 10;
    public static final int SFX_SQUELCH1 = SFX_TONE1 + 11;
    public static final int SFX_SPLASH1 = SFX_TONE1 + 12;
    public static final int SFX_TING1 = SFX_TONE1 + 13;
    public static final int SFX_SWIPE1 = SFX_TONE1 + 14;
    public static final int SFX_CLOUD1 = SFX_TONE1 + 15;
    public static final int SFX_POP1 = SFX_TONE1 + 16;
    public static final int SFX_UNLOCK1 = SFX_TONE1 + 17;
    public static final int SFX_XPLSN1 = SFX_TONE1 + 18;
    public static final int SFX_XPLSN2 = SFX_TONE1 + 19;
    public static final int SFX_XPLSN3 = SFX_TONE1 + 20;
    public static final int SFX_ICE1 = SFX_TONE1 + 21;
    public static final int SFX_OPENDOOR1 = SFX_TONE1 + 22;
    public static final int SFX_UHOH1 = SFX_TONE1 + 23;
    public static final int SFX_WALL1 = SFX_TONE1 + 24;
    public static final int SFX_ZAP1 = SFX_TONE1 + 25;
    public static final int SFX_ZAP2 = SFX_TONE1 + 26;
    public static final int SFX_MAGGOT1 = SFX_TONE1 + 27;
    public static final int SFX_SOIL1 = SFX_TONE1 + 28;
    public static final int SFX_BOULDER1 = SFX_TONE1 + 29;
    public static final int SFX_PUSH1 = SFX_TONE1 + 30;
    public static final int SFX_HUM1 = SFX_TONE1 + 31;
    public static final int SFX_AIR1 = SFX_TONE1 + 32;
    public static final int SFX_BARREL1 = SFX_TONE1 + 33;
    public static final int SFX_TIMER1 = SFX_TONE1 + 34;
    public static final int SFX_BUBBLE1 = SFX_TONE1 + 35;
    public static final int SFX_BUBBLE2 = SFX_TONE1 + 36;
    public static final int SFX_BUBBLE3 = SFX_TONE1 + 37;
    public static final int SFX_WEE = SFX_TONE1 + 38;
    public static final int SFX_CLICK1 = SFX_TONE1 + 39;
    public static final int SFX_MUSHROOM1 = SFX_TONE1 + 40;
    public static final int SFX_MUSHROOM2 = SFX_TONE1 + 41;
    public static final int SFX_MUSHROOM3 = SFX_TONE1 + 42;
    public static final int SFX_MUSHROOM4 = SFX_TONE1 + 43;

    /**
     * This comes to 44, one more than the highest index of 43. An array indexed by an SFX_ value
     * needs at least this many entries.
     */
    public static final int SFX_TOTAL = SFX_MUSHROOM4 + 1;				// update if add sound effects

    public static final int FLIP_FRAMES = 8;

    // blink turd
    public static final int TURD_EMPTY = 0;
    /**
     * The turd face values run from 0 to 6, with TURD_EMPTY as 0.
     */
    public static final int TURD_FORWARD = 1;
    public static final int TURD_LEFT = 2;
    public static final int TURD_CROSS = 3;
    public static final int TURD_RIGHT = 4;
    public static final int TURD_EYEL = 5;
    public static final int TURD_EYER = 6;

    public static final float MAPWINDOW_SCALE = 50;

    // turd state
    public static final int TSTATE_SOLID = 0;
    /**
     * Adding a state before POOLASMA shifts it up, and TSTATE_COUNT follows because it is derived
     * from POOLASMA. A state added after POOLASMA also needs TSTATE_COUNT moved to the new last
     * value.
     */
    public static final int TSTATE_LIQUID = TSTATE_SOLID + 1;
    public static final int TSTATE_GAS = TSTATE_SOLID + 2;
    public static final int TSTATE_POOLASMA = TSTATE_SOLID + 3;
    public static final int TSTATE_COUNT = TSTATE_POOLASMA + 1;
    /**
     * mDaveLevels is sized by this count and indexed by DLEVEL_BACK, DLEVEL_PLAY and DLEVEL_FORE,
     * which are 0, 1 and 2.
     */
    public static final int DAVELEVELS = 3;
    public static final int DLEVEL_BACK = 0;
    public static final int DLEVEL_PLAY = 1;
    public static final int DLEVEL_FORE = 2;

    /**
     * The views run from 0 to 5. mView starts at 0, so the app opens on the title view.
     */
    public static final int VIEW_TITLE = 0;
    public static final int VIEW_ADD = VIEW_TITLE + 1;
    public static final int VIEW_INFO = VIEW_TITLE + 2;
    public static final int VIEW_LEVELS = VIEW_TITLE + 3;
    public static final int VIEW_GAME = VIEW_TITLE + 4;
    public static final int VIEW_EDITOR = VIEW_TITLE + 5;
    public static final int DLEV_MAXTIME = 30;
    public static final int DLEV_MINWAVE = 1;
    public static final int DLEV_MAXWAVE = 4;
    boolean mDoSurfaceChanged = false;
    boolean mDeviceUpright = false;
    int mTouchButtonIndex;
    float mPrevTiltUnit;
    /**
     * EXM_TOTAL counts the modes, LOAD and SAVE, rather than naming a mode.
     */
    public static final int EXM_LOAD = 0;
    public static final int EXM_SAVE = 1;
    public static final int EXM_TOTAL = 2;

    /**
     * FSE_NONE, 0, means no pending fade event. The events follow as 1 to 11.
     */
    public static final int FSE_NONE = 0;
    public static final int FSE_TITLE = FSE_NONE + 1;
    public static final int FSE_ADD = FSE_NONE + 2;
    public static final int FSE_INFO = FSE_NONE + 3;
    public static final int FSE_LEVELS = FSE_NONE + 4;
    public static final int FSE_EDITOR = FSE_NONE + 5;
    public static final int FSE_QUITEDITOR = FSE_NONE + 6;
    public static final int FSE_STARTGAME = FSE_NONE + 7;
    public static final int FSE_TESTGAME = FSE_NONE + 8;
    public static final int FSE_QUITGAME = FSE_NONE + 9;
    public static final int FSE_QUITGAME2 = FSE_NONE + 10;
    public static final int FSE_QUIT = FSE_NONE + 11;

    // text levels
    public static final int TXTLVL_WATER = 1;
    public static final int TXTLVL_STARS = 2;
    public static final int TXTLVL_LAST = 15;

    // permissions
    public static final int PERMIT_READ_STORAGE = 1;
    public static final int PERMIT_WRITE_STORAGE = 2;
    public static final int PERMIT_ACCOUNTS = 3;
    public static final int PERMIT_READ_CONTACTS = 4;
    public static final int PERMIT_WRITE_CONTACTS = 5;
    public static final int PERMIT_READ_PROFILE = 6;

    // mini turds
    public static final int MAX_MINITURDS = 2;


}
