/*
 * Holds the state the whole app shares and runs the flow between the title, level-select, editor
 * and game views. Touches enter through FingerDown, FingerMove and FingerUp. They are hit-tested
 * against the button meshes, the level scroll buttons and the six demo-level digits, and become
 * actions that usually start a fade; UpdateScreenAlpha then steps the fade on each call and, once
 * the alpha reaches its target, runs the queued FSE_ event (StartGame, StartEditor, QuitGame and
 * so on) and fades back in. View switches are only requested through mChangeView and sounds are
 * only flagged through RequestSample, while new effects, skid marks, pickups, moving objects and
 * removals go into the matching "Add" lists, and scans over the live lists raise a lock counter
 * while they run. Game helpers keep the turd's matter state, lives, decimal score digits and up to
 * two orbiting mini turds, and small files of 4-byte ints under the data directory keep the high
 * score and the demo level number between runs.
 */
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.List;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import java.io.InputStream;
import android.Manifest;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import android.provider.Settings;
import java.io.FileInputStream;

/**
 * Application-wide state holder.
 * It declares constants for levels, sound effects, turd states, views and scores,
 * together with the mutable game, input, rendering and sound fields used across the app.
 */
public class Global extends Application
{

    static final String TAG = "**ANGRYTURDS**";

    // debug messages
    static final boolean mDoDebug = false;

    // logs file
    static final boolean mDoLogs = false;

    // player settings
    static final boolean mAlwaysRegistered = false;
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
    /**
     * Gates content: while false, CreateLevelsButtons builds only the first level button,
     * DoLevelButton answers a real level with a purchase prompt, and IsButtonOn shows the type-80
     * button on the title view.
     */
    boolean mIsRegistered = false;
    boolean mInventoryDone = false;
    boolean mSayWelcome = false;
    /**
     * Set once by Initialise from CheckTwitter; StartTurdDying only arms the end-of-game
     * screenshot when it is true and the game is not an editor test.
     */
    boolean mGotTwitter = false;

    // UI
    int mView = VIEW_TITLE;
    int mChangeView = -1;  // none

    /**
     * Level picked on the level-select view: -1 nothing picked yet, 0 the random demo level whose
     * number comes from the six flick digits, any other value an index into the mGameLevels lists.
     */
    int mSelectedLevel = -1; // none
    int mPrevSelectedLevel = -1; // none
    /**
     * Level that StartGame() loads: -1 builds a random demo level from mDemoLevelDigits, any other
     * value indexes mGameLevels.mLevelResIds. BtnPlay maps a selection of 0 to -1.
     */
    int mPlayLevel = -1; // none
    /**
     * True while a level is test-played from the editor. QuitGame then keeps the levels,
     * SaveHighScore and UpdateHighScore do nothing, and the FSE_QUITGAME fade returns to the
     * editor instead of the title.
     */
    boolean mPlayingEditor = false;
    /**
     * Raised by StartGame, TestGame and StartEditor as the request to set the game state up afresh
     * for the level just prepared.
     */
    boolean mInitialiseGame = false;

    boolean mGameOver = false;

    // scores
    public static final int SCORE_FRUIT = 10;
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
    MainActivity mMainActivity = null;
    MySurfaceView mSurfaceView = null;

    /**
     * Shared random generator. CreateDemoDaveLevels reseeds it with the demo number so that the
     * same number rebuilds the same level, and RandomSeed reseeds it from the clock. It must exist
     * before InitTurds, PlaySample and the other callers that draw from it.
     */
    Random mRndNum = null;
    /**
     * Target of SendMessage; while it is null, every message is dropped without effect.
     */
    Handler mHandler = null;

    /**
     * Speech output; the SpeakText and StopSpeech wrappers do nothing while it is null.
     */
    TextSpeaker mTextSpeaker = null;

    // sensor, orientation
    SensorManager mSensorManager = null;
    Sensor mAccelerometer = null;

    // timers
    Timer mTimer = null;
    /**
     * Supplies mFrames and mFPS; PlaySample stamps mSoundStarted with mFrames, and
     * SecsSinceSFXStart divides by mFPS. PlaySample needs it non-null whenever SoundPool.play
     * succeeds.
     */
    MyTimerTask mTimerTask = null;

    /**
     * Title music player; TitleTuneOn always calls TitleTuneOff before creating a new one, so at
     * most one player exists, and TitleTuneOff stops, releases and clears it.
     */
    MediaPlayer mTitleMediaPlayer = null;

    // create object when first needed, release when finished, from activity
    MyPurchaser mMyPurchaser = null;
    /**
     * Set by message 18 once mMyPurchaser.CreatePurchaser2 has run.
     */
    boolean mCreatedPurchaser2 = false;

    MyMaths mMyMaths = null;

    GameMeshConstants mGameMeshConstants = null;
    TurdEditor mTurdEditor = null;

    GameLevels mGameLevels = null;

    DaveLevelFore mDaveLevelFore = null;

    SoundPool mSoundPool = null;

    /**
     * Per-effect arrays indexed by the SFX_ constants, so each needs SFX_TOTAL entries.
     * mPlaySamples and mSamplesBtMsg are the request flags RequestSample sets; mPlayingSounds
     * keeps the stream id that SoundPool.play returned (0 when none), mPlayingVolumes its volume
     * and mSoundStarted the timer frame it began on.
     */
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
    /**
     * SaveScreen clears mDoRendering and then spins until this flag reads false; volatile makes
     * each read of that loop see a write made on another thread.
     */
    volatile boolean mAreRendering = false;

    boolean mDirtyShaders = false;
    boolean mDirtyTextures = false;

    // UI
    float mScreenAlpha = 0.0f;
    float mScreenAlphaDest = 1.0f;

    boolean mAntiAliasUse = false;
    boolean mAntiAliasSwap = false;
    boolean mFrameScreenMesh = false;

    /**
     * GetScreenSize refreshes mScreenWidth and mScreenHeight from the display metrics on every
     * call, and so does each IsTablet call. mViewWidth and mViewHeight give the aspect ratio for
     * the projection, screen and water meshes and the size of a saved screenshot, so they must be
     * non-zero before those run.
     */
    int mScreenWidth = 0;
    int mScreenHeight = 0;
    int mViewWidth = 0;
    int mViewHeight = 0;

    // buttons / text
    ArrayList<Font1> mFonts = null;
    /**
     * Index into mFonts of the font CreateFont registers, -1 until then.
     */
    int mFont1 = -1;
    MyMeshQuad mCursor1Mesh = null;

    MyMeshQuad mSlider0Mesh = null;
    MyMeshQuad mSlider1Mesh = null;
    MyMeshQuad mSliderKnobMesh = null;
    MyMeshQuad mSliderIconMesh = null;

    /**
     * Every button mesh in creation order. CheckButtonsCoords returns an index into this list
     * through mTouchButtonIndex, and DoButton and mButtonDown use the same index, so the order set
     * by CreateButtons is also the hit-test priority.
     */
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
    /**
     * World Y of the water line; CreateMyBubble only makes bubbles below it, and ResetTurdState
     * gives a turd that respawns below it a small X move.
     */
    float mWaterWorldY = 0;
    float mWaterX = 0;
    float mWaterY = 0;

    // touch
    float mSurfaceY = -1;
    boolean mFrameHasWater = false;

    /**
     * Fingers counted as down. FingerDown resets it through ResetFingerMoved and then adds one, so
     * it is 1 after each press; FingerUp subtracts one. The game-view skid mark needs it back at
     * 0, and the level-view digit flicks need it at 1.
     */
    int mFingerDownCount = 0;

    boolean mFingerIsDown = false;
    boolean mDoneFingerDrag;								// current finger drag done
    boolean mDoneFingerScale;								// current finger scale done
    /**
     * Where the current press began; a digit flick moves mFingerDownY to the current y.
     * FingerSkidMark measures the swipe from this point.
     */
    int mFingerDownX = 0;
    int mFingerDownY = 0;
    int mFingerIsDownX = 0;
    int mFingerIsDownY = 0;
    /**
     * Last point at which FingerMove accepted a step; each new dx and dy is measured from here,
     * not from the press point.
     */
    int mFingerMovedX = 0;
    int mFingerMovedY = 0;
    float mFingerScale;													// 2 fingered pinch / zoom

    boolean mPointerIsDown = false;									// 2nd finger down
    int mPointerIsDownX = 0;
    int mPointerIsDownY = 0;

    /**
     * Until the first accepted drag step, FingerMove ignores moves smaller than mMeshMinMovement
     * pixels on both axes; after that mDoMinMovement is false and every move counts, until
     * ResetFingerMoved sets it back to true.
     */
    boolean mDoMinMovement = true;
    int mMeshMinMovement = 8;

    /**
     * Index in mBtnMeshQuads and quad type of the button held since FingerDown; FingerUp sets both
     * back to -1.
     */
    int mButtonDown = -1;
    int mButtonType = -1; // sliders

    // mesh save image frames
    String mSaveImageFramesName = "barrel1";
    int mSaveImageFramesWidth = 128;
    int mSaveImageFramesHeight = 128;
    int mSaveImageFramesTotal = 1;

    MyMesh mSaveImageFramesMesh = null;									// for saving prerendered images as textures
    int mSaveImageFramesCount = 0;

    // save screen images
    boolean mDoSaveScreen = false;
    /**
     * Handshake with SaveScreen: it raises mSaveScreen and then spins until mSavedScreen turns
     * true, by which time mSaveScreenB must hold the frame's pixels. Both are volatile because the
     * spin can only end through a write made on another thread.
     */
    volatile boolean mSaveScreen = false;
    volatile boolean mSavedScreen = false;
    boolean mSavedScreenDone = false;
    boolean mSavingScreen = false;
    boolean mSaveScreenError = false;							// error occurred
    int mSaveScreenX = 0;
    int mSaveScreenY = 0;
    int mSaveScreenWidth = 0;
    int mSaveScreenHeight = 0;
    /**
     * Pixel buffer of mSaveScreenWidth * mSaveScreenHeight ints, allocated by SaveScreen and
     * dropped once the PNG has been built.
     */
    int[] mSaveScreenB = null;
    /**
     * File name of the last screenshot, or empty when the PNG was not written; the four-argument
     * TwatImage attaches the image only when it is non-empty.
     */
    String mSavedScreenName = "";
    /**
     * Set by StartTurdDying on the last life when sharing is possible; while it is set,
     * UpdateTurdDying does not start the game-over fade itself.
     */
    boolean mSaveScreenEndGame = false;							// uses mSavedScreenName
    boolean mSaveScreenShare = false;							// uses mSavedScreenName
    boolean mTwattedEndGame = false;

    // buttons
    Bitmap[] mButton1Bitmap = new Bitmap[9];
    ArrayList<byte[]> mButton1Array = new ArrayList<byte[]>();

    // font
    Bitmap mFont1Bitmap = null;
    byte[] mFont1Array = null;
    /**
     * Filled by MyBitmaps.GetFontBitmapXs from the font bitmap in CreateFontBitmaps.
     */
    ArrayList<Integer> mFont1Xs = new ArrayList<Integer>();

    MyBitmaps mMyBitmaps = null;

    // map mesh position
    float mMapMeshX = 0;
    float mMapMeshY = 0;
    float mMapMeshZ = 0;
    /**
     * Initialise sets -15 on tablets and -10 on other devices, as decided by IsTablet.
     */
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

    /**
     * Player number that message 3 passes to StartGame when a two-player game starts.
     */
    int mStartTwoPlayer = 0;
    int mStartTwoPlayer2 = 0;
    /**
     * Two-player end-of-game flags; InitialiseGame clears all of them, and EndTwoPlayerGame raises
     * mEndTwoPlayer only in a two-player game view.
     */
    boolean mEndTwoPlayer = false;
    boolean mTwoPlayerWon = false;
    boolean mTwoPlayerLost = false;
    boolean mTwoPlayerDraw = false;

    boolean mTwoPlayerEnd1 = false;
    boolean mTwoPlayerEnd2 = false;

    // world
    ArrayList<MyMesh> mCreateShaderMeshes = new ArrayList<MyMesh>();

    /**
     * Two pairs of parallel lists: entry i of a squares list goes with entry i of its waits list,
     * so both must always grow and shrink together. AddUpdateMudSquare appends only to the Add
     * pair.
     */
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

    /**
     * Objects currently in motion; while either this list or its Add list is non-empty,
     * CanChangeState refuses any change of matter state.
     */
    ArrayList<DaveObjectMoving> mDaveObjectMovings = new ArrayList<DaveObjectMoving>();
    ArrayList<DaveObjectMoving> mDaveObjectMovingsAdd = new ArrayList<DaveObjectMoving>();	// sometimes added during rendering

    /**
     * Pending removals; FindDaveObjectRemove scans only the live list, newest first, while
     * mDaveObjectRemovesLock is raised.
     */
    ArrayList<DaveObjectRemove> mDaveObjectRemoves = new ArrayList<DaveObjectRemove>();
    ArrayList<DaveObjectRemove> mDaveObjectRemovesAdd = new ArrayList<DaveObjectRemove>();	// sometimes added during rendering
    int mDaveObjectRemovesLock = 0;										// to prevent deleting during adding

    /**
     * Brick bookkeeping; QuitGame clears both lists and the damaged barrel reference.
     */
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
    /**
     * Raw pixel bytes of the fdigita bitmap, copied in CreateMeshes.
     */
    byte[] mFDigitsAlpha = null;							// for disappearing digits

    /**
     * Six untextured digit meshes laid side by side for the demo level number; mDemoLevelDigits
     * holds their values 0..9, most significant first, and is stored in data3.bin.
     */
    MyMeshQuad[] mFDigitMeshes = new MyMeshQuad[6];					// mesh for each demo level digit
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
    /**
     * CreatePickedUpObject appends to mPickedUpObjectsAdd only; EraseGameData clears both lists.
     */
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
    /**
     * 64 wall quads from CreateWallMeshes, one per tile of an 8 by 8 texture grid, at index row *
     * 8 + column.
     */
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
     * Score as ten decimal digits, most significant first; IncreaseScore adds with carry and
     * GetScore reads the digits back into an int.
     */
    int[] mScoreDigits = new int[10];

    // eyes fixed on erect turd / tilt sprite
    float mTiltXAngle = 0;
    float mTiltZAngle = 0;
    float[] mTurdDeadEye1 = new float[3];
    float[] mTurdDeadEye2 = new float[3];

    // states
    int[] mTurdStateCounts = new int[TSTATE_COUNT];

    float[] mTurdStateAlphas = new float[TSTATE_COUNT];
    int mTurdState = TSTATE_SOLID;
    int mChangeTurdState = -1; // none

    /**
     * Map square the poolasma form is heading for; -1 in both means none.
     */
    int mTurdPoolasmaDestX = 0;
    int mTurdPoolasmaDestY = 0;

    public static final float MIN_MINITURDDIST = 2, MAX_MINITURDDIST = 4;									// mini turds
    /**
     * Parallel per-slot arrays for the mini turds; a true flag marks a slot in use, and the other
     * arrays are meaningful only for such slots.
     */
    boolean[] mMiniTurdsFlags = new boolean[MAX_MINITURDS];
    float[] mMiniTurdsAngles = new float[MAX_MINITURDS];
    float[] mMiniTurdsDistances = new float[MAX_MINITURDS];
    float[] mMiniTurdsRotations = new float[MAX_MINITURDS];
    float[] mMiniTurdsDirections = new float[MAX_MINITURDS];

    // blink
    boolean[] mTurdBlink = new boolean[4];
    int[] mTurdBlinkTime = new int[4];

    // eyebrows
    boolean[] mTurdBrows = new boolean[4];
    int[] mTurdBrowsTime = new int[4];
    int mTitleTurdEyebrows = 0;

    // blue button flip turd
    int mFlickDigitDone = 0;
    /**
     * Flip gesture state: mFlipTurd1 and mFlipTurd2 are the renderer frames of the two -45 degree
     * crossings, mFlipTurdFrame counts the frames of a running flip, and mStartFlipTurd signals
     * that a gesture was recognised.
     */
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

    /**
     * mFadeScreenWait is how many UpdateScreenAlpha calls to wait before the fade moves,
     * mFadeScreenEvent the FSE_ action to run once it ends, and mSavedMapName the name shown in
     * the "Saved" toast.
     */
    int mFadeScreenWait = 0;
    int mFadeScreenEvent;
    String mSavedMapName;

    // world constants
    public static final float FAR_Z = 20000.0f;
    public static final float NEAR_Z = 5.0f;
    public static final float CAMERA_Z = -50.0f;

    // level sizes
    public static final float BDAVELEVEL_XYSIZE = 20;
    public static final float FDAVELEVEL_XYSIZE = BDAVELEVEL_XYSIZE * 0.1f;
    public static final int BDAVELEVEL_WIDTH = 51;
    public static final int BDAVELEVEL_HEIGHT = 51;

    public static final float PDAVELEVEL_XYSIZE = 2;
    public static final int PDAVELEVEL_WIDTH = 253;
    public static final int PDAVELEVEL_HEIGHT = 253;

    // sound fx
    public static final int SFX_TONE1 = 0;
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
     * 44 with the list above (43 + 1); the per-effect arrays need at least this many entries.
     */
    public static final int SFX_TOTAL = SFX_MUSHROOM4 + 1;				// update if add sound effects

    /**
     * UpdateTurdFlip turns the turd 22.5 degrees per frame, so 8 frames give a half turn of 180
     * degrees.
     */
    public static final int FLIP_FRAMES = 8;

    // blink turd
    public static final int TURD_EMPTY = 0;
    public static final int TURD_FORWARD = 1;
    public static final int TURD_LEFT = 2;
    public static final int TURD_CROSS = 3;
    public static final int TURD_RIGHT = 4;
    public static final int TURD_EYEL = 5;
    public static final int TURD_EYER = 6;

    /**
     * Cells per unit in the map outline meshes: a 253-cell-wide level gives an outline 253 / 50 =
     * 5.06 units wide.
     */
    public static final float MAPWINDOW_SCALE = 50;

    // turd state
    public static final int TSTATE_SOLID = 0;
    public static final int TSTATE_LIQUID = TSTATE_SOLID + 1;
    public static final int TSTATE_GAS = TSTATE_SOLID + 2;
    public static final int TSTATE_POOLASMA = TSTATE_SOLID + 3;
    public static final int TSTATE_COUNT = TSTATE_POOLASMA + 1;
    public static final int DAVELEVELS = 3;
    public static final int DLEVEL_BACK = 0;
    public static final int DLEVEL_PLAY = 1;
    public static final int DLEVEL_FORE = 2;

    /**
     * View ids kept in mView and passed to ChangeView.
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
    public static final int EXM_LOAD = 0;
    public static final int EXM_SAVE = 1;
    public static final int EXM_TOTAL = 2;

    /**
     * Actions that UpdateScreenAlpha runs once a fade reaches its target; FSE_NONE runs nothing.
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
	
	/**
	 * Gas rotations start 90 degrees apart and poolasma rotations 180 degrees apart, as reset by
	 * InitTurds.
	 */
	float mTurdGasRotns[] = new float[4];
	float mTurdPoolasmaRotns[] = new float[2];
	float mTurdPoolasmaMove[] = new float[3];
	 
	/**
	 * Four slots per mesh kind; mTurdMeshes[0] is read by the mini-turd and state code,
	 * mTurdMeshes[1] by the flip and dying code. The two-entry arrays are reset together in
	 * InitTurds.
	 */
	MyMeshSphere mTurdSolidSphereMeshes[] = new MyMeshSphere[4];
	MyMeshSphere mTurdLiquidSphereMeshes[] = new MyMeshSphere[4];
	MyMeshSphere mTurdGasSphereMeshes[] = new MyMeshSphere[4];
	MyMeshQuad mTurdPoolasmaQuadMeshes[] = new MyMeshQuad[4];
	MyMeshQuad mTurdMeshes[] = new MyMeshQuad[4];
	boolean mTurdMeshesUpdated[] = new boolean[2];
	
	/**
	 * Built during field set-up with this application as its owner.
	 */
	TurdMesh mTurdMesh = new TurdMesh(this);
	MyMeshSphere mMiniTurdMesh = null;
	
	byte mTurdEyesAlpha1[] = null;
	byte mTurdEyesAlpha2[] = null;
	byte mTurdEyesAlpha3[] = null;
	byte mTurdEyesAlpha4[] = null;
	byte mTurdEyesAlpha5[] = null;
	byte mTurdEyesAlpha6[] = null;
	byte mTurdEyesAlpha7[] = null;
	
	/**
	 * One pickup counter per fruit kind, zeroed by InitialiseGame.
	 */
	int mFruitCounts[] = new int[12];

	/**
	 * Digit resources in order, so entry i is the picture of digit i.
	 */
	int fdigit_textures[] = new int[] { R.drawable.fdigit0,	R.drawable.fdigit1,	R.drawable.fdigit2,	R.drawable.fdigit3,
										R.drawable.fdigit4,	R.drawable.fdigit5,	R.drawable.fdigit6,	R.drawable.fdigit7,
										R.drawable.fdigit8,	R.drawable.fdigit9	};
	
	/**
	 * Each fruit array holds four corners of three floats each, in unit texture space, going low-x
	 * low-y, high-x low-y, high-x high-y, low-x high-y with z zero; for example the apple spans x
	 * 0.25..0.742 and y 0.281..0.781. CreateGameMeshes hands each array to SetFruitTCoords.
	 */
	float apple_clxn[] =
	{
		0.250000f, 0.281250f, 0.000000f,
		0.7421875f, 0.281250f, 0.000000f,
		0.7421875f, 0.781250f, 0.000000f,
		0.250000f, 0.781250f, 0.000000f
	};
	
	float banana_clxn[] =
	{
		0.234375f, 0.218750f, 0.000000f,
		0.750000f, 0.218750f, 0.000000f,
		0.750000f, 0.7734375f, 0.000000f,
		0.234375f, 0.7734375f, 0.000000f
	};
	
	float pineapple_clxn[] =
	{
		0.28125f, 0.1796875f, 0f,
		0.703125f, 0.1796875f, 0f,
		0.703125f, 0.8125f, 0f,
		0.281250f, 0.8125f, 0f
	};
	
	float blackberry_clxn[] =
	{
		0.281250f, 0.2109375f, 0.000000f,
		0.703125f, 0.2109375f, 0.000000f,
		0.703125f, 0.781250f, 0.000000f,
		0.281250f, 0.781250f, 0.000000f
	};
	
	float mango_clxn[] =
	{
		0.2890625f, 0.1953125f, 0f,
		0.703125f, 0.1953125f, 0f,
		0.703125f, 0.78125f, 0f,
		0.2890625f, 0.78125f, 0f
	};
	
	float grapes_clxn[] =
	{
		0.3203125f, 0.2109375f, 0.000000f,
		0.656250f, 0.2109375f, 0.000000f,
		0.656250f, 0.781250f, 0.000000f,
		0.3203125f, 0.781250f, 0.000000f
	};
	
	float pear_clxn[] =
	{
		0.31250f, 0.2109375f, 0.000000f,
		0.6796875f, 0.2109375f, 0.000000f,
		0.6796875f, 0.781250f, 0.000000f,
		0.312500f, 0.781250f, 0.000000f
	};
	
	float purpleberry_clxn[] =
	{
		0.281250f, 0.2109375f, 0.000000f,
		0.7109375f, 0.2109375f, 0.000000f,
		0.7109375f, 0.781250f, 0.000000f,
		0.281250f, 0.781250f, 0.000000f
	};
	
	float strawberry_clxn[] =
	{
		0.2578125f, 0.218750f, 0.000000f,
		0.7265625f, 0.218750f, 0.000000f,
		0.7265625f, 0.781250f, 0.000000f,
		0.2578125f, 0.781250f, 0.000000f
	};
	
	float orange_clxn[] =
	{
		0.2578125f, 0.2109375f, 0.000000f,
		0.734375f, 0.2109375f, 0.000000f,
		0.734375f, 0.781250f, 0.000000f,
		0.2578125f, 0.781250f, 0.000000f
	};
	
	float watermelon_clxn[] =
	{
		0.218750f, 0.2265625f, 0.000000f,
		0.765625f, 0.2265625f, 0.000000f,
		0.765625f, 0.7734375f, 0.000000f,
		0.218750f, 0.7734375f, 0.000000f
	};
	
	float peach_clxn[] =
	{
		0.250000f, 0.218750f, 0.000000f,
		0.734375f, 0.218750f, 0.000000f,
		0.734375f, 0.7734375f, 0.000000f,
		0.250000f, 0.7734375f, 0.000000f
	};
	
	String info_buttons[] = new String[] { "TWO PLAYER", "ONE PLAYER", "HOW TO PLAY" };
	
	/**
	 * TitleTuneOn picks one entry at random; with a single entry it is always index 0.
	 */
	int title_tunes[] = new int[] {R.raw.tune1, };
	
	/**
	 * Shared 4-byte scratch buffer for ReadFileInt, ReadFileFloat, WriteFileInt and
	 * WriteFileFloat; each call fills and uses it before returning.
	 */
	byte file_bytes[] = new byte[4];
	
	public void Initialise()
	{
		// Runs first so that the data directory exists before LoadHighScore and
		// LoadDemoLevelDigits read from it.
		EnsurePaths();
		
		// The editor must exist before CreateMeshes, which asks it for the slider width.
		mTurdEditor = new	TurdEditor(this);
		mGameMeshConstants = new GameMeshConstants();
		mGameLevels = new	GameLevels(this);
		mDaveLevelFore = new DaveLevelFore(this);
		
		mFonts = new ArrayList<Font1>();
		
		// Must be created before CreateButtonBitmaps and CreateFontBitmaps, which use it.
		mMyBitmaps = new MyBitmaps(this);
		
		// IsTablet reads the display through mMainActivity, so that activity must already be set
		// when Initialise runs.
		mButtonZ = IsTablet() ? -15.0f : -10.0f;
		
		CreateFont();
		CreateButtonBitmaps();
		CreateFontBitmaps();
		CreateButtons();
		CreateMeshes();
		LoadHighScore();
		
		// Zeroes the digits first, so that a missing or unreadable data3.bin leaves demo level
		// number 000000.
		for (int i = 0; i < 6; i++)
		{
			mDemoLevelDigits[i] = 0;
		}
		
		LoadDemoLevelDigits();
		
		mGameLevels.LoadLevelsData();
		mGotTwitter = CheckTwitter();
		
		// A null level resets the state, alphas, animations and mini turds, but leaves the state
		// counts and mesh positions alone.
		InitTurds(null);
	}
	
	public boolean CheckTwitter()
	{
		// The sample text is URL-encoded into the query of a tweet-intent web address; only
		// whether an app can handle it matters here.
		final String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", urlEncode("Test ... ting"));
		final Uri uri = Uri.parse(tweetUrl);
			 
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		return ResolveTwitter(intent);
	}
		 
	/**
	 * Lists the activities that handle the intent and picks the first whose package name,
	 * lower-cased, starts with "com.twitter". That match also pins the intent to the package,
	 * which DoTwitterShare and TwatImage rely on when they later start it. An empty list or no
	 * match returns false.
	 */
	public boolean ResolveTwitter(Intent intent)
	{
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

		boolean got = false;
		for (final ResolveInfo info : matches)
		{
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
			{
				if (intent != null)
				{
					intent.setPackage(info.activityInfo.packageName);
				}
			 
				got = true;
				break;
			}
		}
		
		return got;
	}
		 
	/**
	 * Encodes as UTF-8 form data, so spaces become '+' while letters, digits and '.', '-', '*',
	 * '_' stay as they are; "Test ... ting" becomes "Test+...+ting". On the exception the text is
	 * returned unchanged.
	 */
	public static String urlEncode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}
	
	
	public void CreateMeshes()
	{
		// Game, wall and turd meshes come first; the quads below only need the bitmaps and
		// IsTablet.
		CreateGameMeshes();
		CreateWallMeshes();
		
		CreateTurdMeshes();
		
		float sx = 1;
		float sy = 1;
		float px = 0;
		
		// Effect quads share a 1 by 1 size at depth 0 and do not read or write depth.
		mExplosionMesh = new MyMeshQuad(this, null, false, sx, sy, px, MyMeshQuad.MMQT_EXPLOSION);
		mExplosionMesh.SetNoDepthReadWrite(true);

		mSmokeMesh = new MyMeshQuad(this, null, false, sx, sy, px, MyMeshQuad.MMQT_SMOKE);
		mSmokeMesh.SetNoDepthReadWrite(true);
		// Mesh colours are given as byte values divided by 255, giving components in 0..1.
		mSmokeMesh.SetMeshColour(0x93/255.0f, 0x4D/255.0f, 0x25/255.0f);
		
		Bitmap ring = BitmapFactory.decodeResource(getResources(), R.drawable.ring2);		
		mRingMesh = new MyMeshQuad(this, ring, false, sx, sy, px, MyMeshQuad.MMQT_SMOKERING);
		mRingMesh.SetNoDepthReadWrite(true);
		mRingMesh.SetMeshColour(0x93/255.0f, 0x4D/255.0f, 0x25/255.0f);
		
		Bitmap bubble = BitmapFactory.decodeResource(getResources(), R.drawable.bubble1);		
		
		mBubbleMesh = new MyMeshQuad(this, bubble, false, sx, sy, px, MyMeshQuad.MMQT_BUBBLE);
		mBubbleMesh.SetNoDepthReadWrite(true);
		mBubbleMesh.SetMeshColour(0x93/255.0f, 0x4D/255.0f, 0x25/255.0f);
		
		// The gas quad is 4 by 4 and takes its colour from the mesh colour.
		mGasMesh = new MyMeshQuad(this, null, false, 4, 4, px, MyMeshQuad.MMQT_GAS);
		mGasMesh.SetNoDepthReadWrite(true);
		mGasMesh.mUseMeshColour = true;
		
		// From here on the meshes are built as "outside" meshes, with the title and stars at depth
		// -12.
		px = -12.0f;
		boolean outside = true;
		
		Bitmap title = BitmapFactory.decodeResource(getResources(), R.drawable.title2);			
		mTitleMesh = new MyMeshQuad(this, title, outside, 8, 4, px, MyMeshQuad.MMQT_TITLE);
		mTitleMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		Bitmap stars = BitmapFactory.decodeResource(getResources(), R.drawable.stars1);			
		mStarsMesh = new MyMeshQuad(this, stars, outside, 8, 8, px, MyMeshQuad.MMQT_STARS);
		mStarsMesh.SetFixedDisplay(GLES20.GL_LINEAR);

		mBarMesh = new MyMeshQuad(this, null, outside, 1, 1, 0.0f, MyMeshQuad.MMQT_BAR);
		mBarMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		// The score digits sit at the depth of the squeeze button, as returned by GetButtonZ.
		px = GetButtonZ(MyMeshQuad.MMQT_BTNSQUEEZE);
		mDigitMesh = new MyMeshQuad(this, null, outside, 0.15f, 0.3f, px, MyMeshQuad.MMQT_DIGIT);
		mDigitMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		// Tablets shrink the LED and state meshes to 0.75: the LED becomes 0.15 by 0.375 instead
		// of 0.2 by 0.5.
		float sc = IsTablet() ? 0.75f : 1.0f;
		px = GetButtonZ(MyMeshQuad.MMQT_BTNSOLID);
		mLEDMesh = new MyMeshQuad(this, null, outside, 0.2f*sc, 0.5f*sc, px, MyMeshQuad.MMQT_LED);
		mLEDMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		px = GetButtonZ(MyMeshQuad.MMQT_BTNSOLID);
		mStateMesh = new MyMeshQuad(this, null, outside, 0.7f*sc, 0.7f*sc, px, MyMeshQuad.MMQT_STATE);
		mStateMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		// Second LED at 0.6 of the first LED's height, for example 0.5 * 0.6 = 0.3 on a phone.
		mLEDMesh2 = new MyMeshQuad(this, null, outside, 0.2f*sc, 0.5f*sc*0.6f, px, MyMeshQuad.MMQT_LED);
		mLEDMesh2.SetFixedDisplay(GLES20.GL_LINEAR);
		
		px = IsTablet() ? -12.5f : -10.0f;
		
		for (int i = 0; i < 10; i++)
		{
			Bitmap flip = BitmapFactory.decodeResource(getResources(), fdigit_textures[i]);			
			mFlipDigitMeshes[i] = new MyMeshQuad(this, flip, outside, 0.375f, 0.6f, px, MyMeshQuad.MMQT_FDIGIT);
			mFlipDigitMeshes[i].SetFixedDisplay(GLES20.GL_LINEAR);
			mFlipDigitMeshes[i].SetWorldCoords(0, 0, 0);
		}
		
		float x = 0;
		
		// The six digits are placed one width apart, starting 2.5 widths left of 0, so their
		// positions run from -2.5w to +2.5w and stay symmetric about the centre. x can only be set
		// inside the loop, because the width is known once the first mesh exists.
		for (int i = 0; i < 6; i++)
		{
			mFDigitMeshes[i] = new MyMeshQuad(this, null, outside, 0.375f, 0.6f, -10.0f, MyMeshQuad.MMQT_FDIGIT);
			mFDigitMeshes[i].SetFixedDisplay(GLES20.GL_LINEAR);
			
			if (i == 0)
			{
				x = -(mFDigitMeshes[i].mWidth * 2.5f);
			}
			
			mFDigitMeshes[i].SetWorldCoords(x, 0.0f, 0.0f);
			x = x + 1.0f*mFDigitMeshes[i].mWidth;
		}
		
		Bitmap fdigits = BitmapFactory.decodeResource(getResources(), R.drawable.fdigita);
		
		// Allocates exactly getByteCount bytes and copies the raw pixels in, so the byte array
		// follows the bitmap's own pixel layout.
		ByteBuffer buf = ByteBuffer.allocate(fdigits.getByteCount());
		
		fdigits.copyPixelsToBuffer(buf);
		mFDigitsAlpha = buf.array();
		
		mTurdEyesAlpha1 = GetBitmapPixelsArray(R.drawable.poo1ea);
		mTurdEyesAlpha2 = GetBitmapPixelsArray(R.drawable.poo2ea);
		mTurdEyesAlpha3 = GetBitmapPixelsArray(R.drawable.poo3ea);
		mTurdEyesAlpha4 = GetBitmapPixelsArray(R.drawable.poo4ea);
		mTurdEyesAlpha5 = GetBitmapPixelsArray(R.drawable.poo5ea);
		mTurdEyesAlpha6 = GetBitmapPixelsArray(R.drawable.poo6ea);
		mTurdEyesAlpha7 = GetBitmapPixelsArray(R.drawable.poo7ea);
		
		Bitmap cursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor1);
		mCursor1Mesh = new MyMeshQuad(this, cursor, outside, 2.25f, 2.25f, 0.0f, MyMeshQuad.MMQT_CURSOR1);
		mCursor1Mesh.SetNoDepthReadWrite(true);
		
		// Both sliders take their width from the editor, so mTurdEditor must already exist.
		float sw = mTurdEditor.GetSliderWidth();
		
		Bitmap slider = BitmapFactory.decodeResource(getResources(), R.drawable.slider0);
		mSlider0Mesh = new MyMeshQuad(this, slider, outside, sw, 0.5f, 0.0f, MyMeshQuad.MMQT_SLIDER0);
		mSlider0Mesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		slider = BitmapFactory.decodeResource(getResources(), R.drawable.slider1);
		mSlider1Mesh = new MyMeshQuad(this, slider, outside, sw, 0.5f, 0.0f, MyMeshQuad.MMQT_SLIDER1);
		mSlider1Mesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		slider = BitmapFactory.decodeResource(getResources(), R.drawable.sliderknob1);
		mSliderKnobMesh = new MyMeshQuad(this, slider, outside, 1.0f, 1.0f, 0.0f, MyMeshQuad.MMQT_SLIDERKNOB);
		mSliderKnobMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		mSliderIconMesh = new MyMeshQuad(this, null, outside, 4.0f, 4.0f, 0.0f, MyMeshQuad.MMQT_SLIDERICON);
		mSliderIconMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		mMapMesh = new MyMeshQuad(this, null, outside, 1.0f, 1.0f, 0.0f, MyMeshQuad.MMQT_MAP);
		mMapMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		// One zeroed 15-float array goes to all four line meshes; their real extents come later
		// from the Define...LinesMesh methods through CreateVertices.
		float poly_points[] = new float[15];
		
		mMapLinesMesh = new MyMeshLines(this, 4, poly_points, 2);
		mMapLinesMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		mWindowLinesMesh = new MyMeshLines(this, 4, poly_points, 3);
		mWindowLinesMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		mUsedLinesMesh = new MyMeshLines(this, 4, poly_points, 4);
		mUsedLinesMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		m4LinesMesh = new MyMeshLines(this, 4, poly_points, 1);
		m4LinesMesh.SetNoDepthReadWrite(true);
	}
	
	/**
	 * Decodes the resource and returns its raw pixels as bytes, getByteCount long; a 64 by 64
	 * bitmap at 4 bytes per pixel gives 16384 bytes.
	 */
	public byte[] GetBitmapPixelsArray(int resource)
	{
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resource);
		
		ByteBuffer buf = ByteBuffer.allocate(bm.getByteCount());
		
		bm.copyPixelsToBuffer(buf);
		
		return buf.array();
	}
	
	public void CreateTurdMeshes()
	{
		// Base size 2 sets every turd mesh: quads of 2 by 2, solid sphere radius 1.1, liquid
		// radius 1.0, gas radius 1.5, and a mini turd radius of 0.4.
		float s = 2.0f;
		
		Bitmap ring = BitmapFactory.decodeResource(getResources(), R.drawable.ring2);
		Bitmap poolasma = BitmapFactory.decodeResource(getResources(), R.drawable.poolasma3);
		
		final float PI_DEGREES = 180.0f;
		
		for (int i = 0; i < 4; i++)
		{
			MyMeshQuad gm = new MyMeshQuad(this, null, false, s, s, 0.0f, MyMeshQuad.MMQT_TURD);
			gm.SetNoDepthReadWrite(true);
			
			mTurdMeshes[i] = gm;
			
			MyMeshSphere gmm = new MyMeshSphere(this, null, true, 24, 12, (s/2)*1.1f, MyMeshSphere.MMST_TURDSOLID,  1, 1, 1, PI_DEGREES);
			gmm.SetNoDepthReadWrite(true);
			
			mTurdSolidSphereMeshes[i] = gmm;
			
			gmm = new MyMeshSphere(this, null, true, 24, 12, (s/2), MyMeshSphere.MMST_TURDLIQUID,  1, 1, 1, PI_DEGREES);
			gmm.SetNoDepthReadWrite(true);
			gmm.SetMeshColour(0xC0/255.0f, 0x60/255.0f, 0x30/255.0f);
			
			mTurdLiquidSphereMeshes[i] = gmm;
			
			gmm = new MyMeshSphere(this, null, true, 24, 12, (s/2)*1.5f, MyMeshSphere.MMST_TURDGAS, 1, 1, 1, PI_DEGREES);
			gmm.SetNoDepthReadWrite(true);
			gmm.SetMeshColour(0xC0/255.0f, 0x60/255.0f, 0x30/255.0f);
			
			mTurdGasSphereMeshes[i] = gmm;

			
			// Slots 0 and 1 get the ring bitmap and slots 2 and 3 the poolasma bitmap.
			Bitmap b = (i < 2) ? ring : poolasma;
			
			gm = new MyMeshQuad(this, b, false, s, s, 0.0f, MyMeshQuad.MMQT_TURD);
			gm.SetNoDepthReadWrite(true);
			// Full ambient light keeps the poolasma quad at its mesh colour.
			gm.mAmbientLight = 1.0f;
			gm.SetMeshColour(0xC0/255.0f, 0x60/255.0f, 0x30/255.0f);
			
			mTurdPoolasmaQuadMeshes[i] = gm;
		}
		
		MyMeshSphere mt = new MyMeshSphere(this, null, true, 12, 6, (s/5), MyMeshSphere.MMST_TURDSOLID,  1, 1, 1, PI_DEGREES);
		mt.SetNoDepthReadWrite(true);
			
		mMiniTurdMesh = mt;
	}

	// Meshes are added in mGameMeshType order.
	public void CreateGameMeshes ()
	{
		// Background-scale meshes are 20 units, the size of a back-level cell, and object meshes 2
		// units, the size of a play-level cell.
		float bsize = 20.0f;
		float psize = 2.0f;

		MyMeshQuad mmq = new MyMeshQuad (this, null, false, bsize, bsize, 0, MyMeshQuad.MMQT_BACKGROUND); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 0;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, bsize, bsize, 0, MyMeshQuad.MMQT_CRUST); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 1;
		mGameMeshes.add (mmq);

		// count numbers the looped meshes from 2 onward, after background 0 and crust 1.
		int count = 2;

		for (int i=MyMeshQuad.MMQT_STARSOLID; i<=MyMeshQuad.MMQT_STARPOOLASMA; i++, count++)
		{
			mmq = new MyMeshQuad (this, null, false, psize, psize, 0, i); 
			mmq.SetNoDepthReadWrite (true);
			mmq.mGameMeshType = count;
			mGameMeshes.add (mmq);
		}

		for (int i=MyMeshQuad.MMQT_APPLE; i<=MyMeshQuad.MMQT_WATERMELON; i++, count++)
		{
			mmq = new MyMeshQuad (this, null, false, psize, psize, 0, i); 
			mmq.SetNoDepthReadWrite (true);
			mmq.mGameMeshType = count;

			// Each fruit gets its own texture corner set from the arrays above.
			switch (i)
			{
			case MyMeshQuad.MMQT_APPLE:
				mmq.SetFruitTCoords (apple_clxn);
				break;
			case MyMeshQuad.MMQT_BANANA:
				mmq.SetFruitTCoords (banana_clxn);
				break;
			case MyMeshQuad.MMQT_BLACKBERRY:
				mmq.SetFruitTCoords (blackberry_clxn);
				break;
			case MyMeshQuad.MMQT_GRAPES:
				mmq.SetFruitTCoords (grapes_clxn);
				break;
			case MyMeshQuad.MMQT_MANGO:
				mmq.SetFruitTCoords (mango_clxn);
				break;
			case MyMeshQuad.MMQT_ORANGE:
				mmq.SetFruitTCoords (orange_clxn);
				break;
			case MyMeshQuad.MMQT_PEACH:
				mmq.SetFruitTCoords (peach_clxn);
				break;
			case MyMeshQuad.MMQT_PEAR:
				mmq.SetFruitTCoords (pear_clxn);
				break;
			case MyMeshQuad.MMQT_PINEAPPLE:
				mmq.SetFruitTCoords (pineapple_clxn);
				break;
			case MyMeshQuad.MMQT_PURPLEBERRY:
				mmq.SetFruitTCoords (purpleberry_clxn);
				break;
			case MyMeshQuad.MMQT_STRAWBERRY:
				mmq.SetFruitTCoords (strawberry_clxn);
				break;
			case MyMeshQuad.MMQT_WATERMELON:
				mmq.SetFruitTCoords (watermelon_clxn);
				break;
			}

			mGameMeshes.add (mmq);
		}

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_METAL); 
		mmq.SetNoDepthReadWrite (true);
		// Types from 18 on are written out explicitly, so inserting a mesh means renumbering by
		// hand.
		mmq.mGameMeshType = 18;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_BRICK); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 19;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_DMGDBRICK); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 20;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_SOIL); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 21;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_BOULDER); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 22;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_GRATE); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 23;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_FAN); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 24;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_ICE); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 25;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_DOOR); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 26;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_KEY); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 27;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_EXPLOSIVE); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 28;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_RING); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 29;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_EXIT); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 30;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_SPONGE); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 31;
		mGameMeshes.add (mmq);

		// The maggot mesh carries type 32, set inside CreateMaggotMesh.
		mmq = CreateMaggotMesh ();
		mGameMeshes.add (mmq);

		for (int i=MyMeshQuad.MMQT_MAGNETUP; i<=MyMeshQuad.MMQT_MAGNETRIGHT; i++)
		{
			mmq = new MyMeshQuad (this, null, false, psize, psize, 0, i); 
			mmq.SetNoDepthReadWrite (true);
			// Magnet types run from 33 onward by their offset from MMQT_MAGNETUP.
			mmq.mGameMeshType = i - MyMeshQuad.MMQT_MAGNETUP + 33;
			mGameMeshes.add (mmq);
		}

		// count is set to 37 outright because the magnet loop numbers itself and does not advance
		// count.
		count = 37;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_PILL); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_BARREL); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_BARREL); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_ICE); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_ICE); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_ICE); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_MUSHROOM); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_MUSHROOM); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_MUSHROOM); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_MUSHROOM); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_MUSHROOM); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_MUSHROOM); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_MUSHROOM); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, MyMeshQuad.MMQT_MUSHROOM); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		// Cylinder built at the 20-unit background scale.
		MyMeshCylinder mmc = new MyMeshCylinder (this, null, true, bsize / 2.0f, bsize / 2.0f, bsize, 180.0f, 12, 3, false); 
		mmc.SetNoDepthReadWrite(true);
		mmc.mGameMeshType = count;
		mGameMeshes.add (mmc);

		count++;
		// Girder quad 22 units wide and 10 tall, at depth -1.
		mmq = new MyMeshQuad (this, null, false, bsize * 1.1f, bsize / 2.0f, -1, MyMeshQuad.MMQT_BACKGIRDER); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, bsize, bsize, 0, MyMeshQuad.MMQT_BACKARCH); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);
	}


	public void CreateWallMeshes ()
	{
		MyMeshQuad mmq;
		float bsize = 2.0f;

		// Builds 64 quads, one per tile of an 8 by 8 grid, in row-major order. The tile at row i,
		// column j covers u from 0.125*j to 0.125*(j+1); for example i=2, j=5 gives u 0.625..0.75
		// and v 0.25..0.375.
		for (int i=0; i<8; i++)
		{
			for (int j=0; j<8; j++)
			{
				mmq = new MyMeshQuad (this, null, false, bsize, bsize, 0, MyMeshQuad.MMQT_WALLS); 
				mmq.SetNoDepthReadWrite (true);

				float lu = 0.125f * j;
				float lv = 0.125f * i;
				float hu = 0.125f * (j + 1);
				float hv = 0.125f * (i + 1);
				mmq.SetTCoords (lu, lv, hu, hv);
				mWallMeshes.add (mmq);
			}
		}
	}


	public MyMeshQuad CreateMaggotMesh ()
	{
		// A 4 by 2 quad, twice as wide as the 2-unit object meshes.
		MyMeshQuad mmq = new MyMeshQuad (this, null, false, 4.0f, 2.0f, 0, MyMeshQuad.MMQT_MAGGOT); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 32;

		return mmq;
	}


	public void CreateScreenMesh (MyRenderer renderer)
	{
		// Height is fixed at 24 units and width follows the aspect ratio; 1920 by 1080 gives 1.778
		// * 24 = 42.7 units. mViewHeight must be non-zero.
		float ratio = (float )mViewWidth / mViewHeight;
		float bsize = 24.0f;
		float width = ratio * bsize;
		mScreenMesh = new MyMeshQuad (this, null, false, width, bsize, 20, MyMeshQuad.MMQT_SCREEN); 
		mScreenMesh.Rotate (180.0f, 0, 0);
		mScreenMesh.SetWorldCoords (0, 0, -40);
		mScreenMesh.SetNoDepthReadWrite (true);
		mScreenMesh.SetFixedDisplay (GLES20.GL_LINEAR);

		// The renderer is told about the mesh right after it is built.
		renderer.UpdateMesh (mScreenMesh, true, false, -1);
	}


	public void CreateWaterMesh (MyRenderer renderer)
	{
		float ratio = (float )mViewWidth / mViewHeight;
		float bsize = 24.0f;
		float width = ratio * bsize;
		// Same size and placement as the screen mesh, but this one keeps depth reads and writes.
		mWaterMesh = new MyMeshQuad (this, null, false, width, bsize, 20, MyMeshQuad.MMQT_WATER);
		mWaterMesh.Rotate (180.0f, 0, 0);
		mWaterMesh.SetWorldCoords (0, 0, -40);
		mWaterMesh.SetFixedDisplay (GLES20.GL_LINEAR);

		renderer.UpdateMesh (mWaterMesh, true, false, -1);
	}


	// Create a mesh of level of size 50 units per cube in both dimensions.
	public void DefineMapLinesMesh ()
	{
		// Outline of the whole play level at 50 cells per unit; nothing happens without a play
		// level.
		DaveLevel dlev = mDaveLevels [DLEVEL_PLAY];

		if (dlev != null)
		{
			mMapLinesMesh.CreateVertices (dlev.mWidth / MAPWINDOW_SCALE, dlev.mHeight / MAPWINDOW_SCALE, 0);
		}
	}


	// Create a mesh of the visible window of size 50 units per cube in both dimensions.
	public void DefineWindowLinesMesh ()
	{
		DaveLevel dlev = mDaveLevels [DLEVEL_PLAY];

		if (dlev != null)
		{
			// Same as the map outline, sized from the visible width and height.
			mWindowLinesMesh.CreateVertices (dlev.mVisibleWidth / MAPWINDOW_SCALE, dlev.mVisibleHeight / MAPWINDOW_SCALE, 0);
		}
	}


	// Create a mesh of used level of size 50 units per cube in both dimensions.
	public void DefineUsedLinesMesh ()
	{
		DaveLevel dlev = mDaveLevels [DLEVEL_PLAY];

		if (dlev != null)
		{
			// The used bounds are inclusive, hence the + 1: usedlx 10 and usedhx 59 cover 50
			// cells, giving a width of 1.0.
			mUsedLinesMesh.CreateVertices ((dlev.usedhx - dlev.usedlx + 1) / MAPWINDOW_SCALE, (dlev.usedhy - dlev.usedly + 1) / MAPWINDOW_SCALE, 0);
		}
	}


	// Initialise the game from the current level.
	public void InitialiseGame ()
	{
		// The play level must be loaded, since its timer, ring and start values are read without a
		// null check.
		DaveLevel dlev = mDaveLevels [DLEVEL_PLAY];

		EraseGameData ();

		mScreenXClxnFrame = 0;
		mScreenYClxnFrame = 0;

		for (int i=0; i<mScoreDigits.length; i++)
			mScoreDigits [i] = 0;

		mScoreAdd = 0;
		// Wall-clock start of the level timer, in milliseconds.
		mGameTimeStart = System.currentTimeMillis ();
		mGameTimePrev = 0;
		mGameTimerOn = true;
		mGameTimerMins = dlev.mTimeMins;
		mGameTimerSecs = dlev.mTimeSecs;
		mGameTimerTicks = 0;
		mGameTimerElapsed = 0;
		mRingsCount = 0;
		mRingsRequired = dlev.mRingsRequired;
		mKeysCount = 0;
		// Each game starts with three lives.
		mTurdsCount = 3;
		mLevelCompleted = false;
		mEndTwoPlayer = false;
		mTwoPlayerWon = false;
		mTwoPlayerLost = false;
		mTwoPlayerDraw = false;
		mTwoPlayerEnd1 = false;
		mTwoPlayerEnd2 = false;
		mPrevTiltUnit = 0;

		for (int i=0; i<mFruitCounts.length; i++)
			mFruitCounts [i] = 0;

		// Passing the level also resets the state counts and puts all four turd meshes at the
		// level's start.
		InitTurds (dlev);
	}


	public void InitTurds (DaveLevel dlev)
	{
		mTurdState = TSTATE_SOLID;
		mChangeTurdState = -1;
		// Alphas are on a 0..255 scale: only the solid form starts visible.
		mTurdStateAlphas [TSTATE_SOLID] = 255;
		mTurdStateAlphas [TSTATE_LIQUID] = 0;
		mTurdStateAlphas [TSTATE_GAS] = 0;
		mTurdStateAlphas [TSTATE_POOLASMA] = 0;
		ResetTurdFlip ();

		if (dlev != null)
		{
			mTurdStateCounts [TSTATE_SOLID] = dlev.mStartSolid;
			mTurdStateCounts [TSTATE_LIQUID] = dlev.mStartLiquid;
			mTurdStateCounts [TSTATE_GAS] = dlev.mStartGas;
			mTurdStateCounts [TSTATE_POOLASMA] = dlev.mStartPoolasma;
		}

		mTurdSqueeze = 0;
		mTurdPush = 0;
		mTurdPushAdd = 1.0f;

		mTurdPoolasmaDestX = -1;
		mTurdPoolasmaDestY = -1;
		mTurdHadClxn = false;
		mTurdGasRotns [0] = 0;
		mTurdGasRotns [1] = 90;
		mTurdGasRotns [2] = 180;
		mTurdGasRotns [3] = 270;
		mTurdPoolasmaRotns [0] = 0;
		mTurdPoolasmaRotns [1] = 180;
		mTurdDying = 0;

		for (int i=0; i<4; i++)
		{
			MyMeshQuad mmq = mTurdMeshes [i];

			// Without a level, the meshes keep their positions and only lose their rotation,
			// motion and scale.
			if (dlev != null)
				mmq.SetWorldCoords (dlev.mStartCoords);

			mmq.ResetWorldRotation ();
			mmq.ResetWorldMove ();
			mmq.ResetWorldMoved ();
			mmq.SetScales (1, 1, 1);
		}

		mTurdMesh.mTurdPush [0] = false;
		mTurdMesh.mTurdSmoke [0] = 0;
		mTurdMeshesUpdated [0] = false;
		mTurdMesh.mTurdPush [1] = false;
		mTurdMesh.mTurdSmoke [1] = 0;
		mTurdMeshesUpdated [1] = false;

		for (int i=0; i<4; i++)
		{
			mTurdMesh.mTurdTexture [i] = TURD_FORWARD;
			// Random countdowns of 50..99, so the four slots do not change texture, blink or raise
			// brows together.
			mTurdMesh.mTurdTxtTime [i] = mRndNum.nextInt (50) + 50;

			// Set blinking states.
			mTurdBlink [i] = false;
			mTurdBlinkTime [i] = mRndNum.nextInt (50) + 50;

			// Set eye brow states.
			mTurdBrows [i] = false;
			mTurdBrowsTime [i] = mRndNum.nextInt (50) + 50;
		}

		ResetMiniTurds ();
	}

	public void	ResetMiniTurds()
	{
		for (int i = 0; i < MAX_MINITURDS; i++)
		{
			mMiniTurdsFlags[i] = false;
		}
	}
	/**
	 * Takes the first free slot and starts it moving in the positive direction; returns false when
	 * both slots are taken.
	 */
	public boolean		AddMiniTurd(float angle, float distance, float rotation)
	{
		boolean added = false;

		for (int i = 0; i < MAX_MINITURDS; i++)
		{
			if (!mMiniTurdsFlags[i])
			{
				mMiniTurdsFlags[i] = true;
				mMiniTurdsAngles[i] = angle;
				mMiniTurdsDistances[i] = distance;
				mMiniTurdsRotations[i] = rotation;
				mMiniTurdsDirections[i] = 1.0f;
				added = true;
				break;
			}
		}
		return(added);
	}
	/**
	 * Each active mini turd orbits turd mesh 0 at a radius of 4, advancing its angle by 4 degrees
	 * and its spin by 8 degrees per call, times its direction. Hitting an object that is not a
	 * pickup reverses the direction and steps it on, at most 20 times, until it stands on an empty
	 * square.
	 */
	public void		UpdateMiniTurds()
	{
		DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
		MyMeshQuad turdmmq = mTurdMeshes[0];
		MyMeshSphere minimesh = mMiniTurdMesh;

		// The radius is forced to 4 on every call, whatever distance AddMiniTurd stored.
		float distance = 4.0f;
		for (int i = 0; i < MAX_MINITURDS; i++)
		{
			if (mMiniTurdsFlags[i])
			{
				mMiniTurdsDistances[i] = distance;
				UpdateMiniTurdAngle(i);

				mMiniTurdsRotations[i] += mMiniTurdsDirections[i] * 8.0f;
				// Wraps into range: 362 becomes 2 and -3 becomes 357, while exactly 360 is left as
				// it is.
				if (mMiniTurdsRotations[i] > 360.0f)
				{
					mMiniTurdsRotations[i] -= 360.0f;
				}
				if (mMiniTurdsRotations[i] < 0.0f)
				{
					mMiniTurdsRotations[i] += 360.0f;
				}
				if (dlev != null)
				{
					// The one mMiniTurdMesh is repositioned for each mini turd in turn, so after
					// the loop it holds the last one's place.
					GetMiniTurdCoords(turdmmq, minimesh, i);		//set the mini-turd's world coordinates.
					int mapx = dlev.GetMapX(minimesh.mWorldCoords[0]);
					int mapy = dlev.GetMapY(minimesh.mWorldCoords[1]);

					DaveObject dobj = dlev.GetMapObject(mapx, mapy);

					if (dobj != null)
					{
						boolean reversed = CheckMiniTurdClxn(dlev, dobj, mapx, mapy, i);

						if (reversed)
						{
							mMiniTurdsDirections[i] = -mMiniTurdsDirections[i];

									//Move it on until it no longer collides with a dobj, at most 20 times.
							for (int j = 0; j < 20; j++)
							{
								UpdateMiniTurdAngle(i);
								GetMiniTurdCoords(turdmmq, minimesh, i);		//set the mini-turd's world coordinates.
								mapx = dlev.GetMapX(minimesh.mWorldCoords[0]);
								mapy = dlev.GetMapY(minimesh.mWorldCoords[1]);
								dobj = dlev.GetMapObject(mapx, mapy);
								if (dobj == null)
								{
									break;
								}
									//ignore the new direction in this case.
								CheckMiniTurdClxn(dlev, dobj, mapx, mapy, i);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Skips objects already queued for removal. Stars, fruit, rings and pills are picked up and
	 * the mini turd carries on. A mushroom is picked up, removed and turned into gas, and an
	 * explosive is set off; both use up the mini turd. Only objects with no case below make it
	 * return true, which tells the caller to reverse.
	 */
	public boolean		CheckMiniTurdClxn(DaveLevel dlev, DaveObject dobj, int mx, int my, int i)
	{
		boolean reversed = false;

		if (FindDaveObjectRemove(dobj, mx, my) == null)
		{
			if ((dobj.mType >= 2) && (dobj.mType <= 5))			//stars.
			{
				mTurdMesh.PickUpStar(dobj, mx, my);
			}
			else if ((dobj.mType >= 6) && (dobj.mType <= 17))		//fruits.
			{
				mTurdMesh.PickUpFruit(dobj, mx, my);
			}
			else if ((dobj.mType >= 43) && (dobj.mType <= 50))		//mushrooms.
			{
				CreatePickedUpObject(mx, my, dobj.mType, dobj.mTexture);
				CreateDaveObjectRemove(dobj, mx, my);

				RandomMushroomSFX();

				// Colour index 3 is passed to CreateMyGas, and the move vector stays all zeros.
				int power = 3;							//the gas colour.

				float[] coords = new float[3];
				float[] move = new float[3];

				coords[0] = dlev.GetWorldX(mx);
				coords[1] = dlev.GetWorldY(my);
				coords[2] = dlev.mWorldZ;

				CreateMyGas(coords, move, power);

				mMiniTurdsFlags[i] = false;
			}
			else
			{
				switch (dobj.mType)
				{
								//Explosives destroy the mini-turd.
				case 28:
					dlev.ExplodeExplosive(dobj, mx, my);
					mMiniTurdsFlags[i] = false;
					break;

				case 29:
					mTurdMesh.PickUpRing(dobj, mx, my);
					break;

				case 32:
				{
					MyMeshQuad maggotmmq = (MyMeshQuad) dlev.mMeshes.get(dobj.mMesh);
					// A maggot already shrinking is ignored without reversing or using up the mini
					// turd; only a full-size one is killed for SCORE_MAGGOT, and that uses up the
					// mini turd.
					if (maggotmmq.mScale[0] == 1.0f)			//this avoids picking up a maggot that's already dying.
					{
						dlev.StartMaggotDying(dobj, maggotmmq);
						AddScore(SCORE_MAGGOT);
						mMiniTurdsFlags[i] = false;
					}
					break;
				}

				case 37:
					mTurdMesh.PickUpPill(dobj, mx, my);
					break;

				default:
					reversed = true;
					break;
				}
			}
		}
		return(reversed);
	}
	/**
	 * Puts the mini turd at (-distance, 0, 0) rotated about Z by its angle, relative to the turd;
	 * angle 0 and distance 4 place it 4 units along -X from the turd.
	 */
	public void	GetMiniTurdCoords(MyMeshQuad turdmmq, MyMeshSphere minimesh, int i)
	{
		float[] coords = new float[3];
		coords[0] = -mMiniTurdsDistances[i];
		coords[2] = 0.0f;
		coords[1] = 0.0f;
		mMyMaths.RotateVectorZ(coords, 0, mMiniTurdsAngles[i]);

		coords[0] += turdmmq.mWorldCoords[0];
		coords[1] += turdmmq.mWorldCoords[1];
		coords[2] += turdmmq.mWorldCoords[2];
		minimesh.SetWorldCoords(coords);
	}
	/**
	 * Moves the orbit angle by 4 degrees in the current direction and wraps it the same way as the
	 * spin.
	 */
	void	UpdateMiniTurdAngle(int i)
	{
		mMiniTurdsAngles[i] += mMiniTurdsDirections[i] * 4.0f;

		if (mMiniTurdsAngles[i] > 360.0f)
		{
			mMiniTurdsAngles[i] -= 360.0f;
		}
		if (mMiniTurdsAngles[i] < 0.0f)
		{
			mMiniTurdsAngles[i] += 360.0f;
		}
	}

	/**
	 * Clears each live list together with its Add list so that nothing queued survives into the
	 * next game. Only the skid mark and explosion lock counters are zeroed here.
	 */
	public void		EraseGameData()
	{
		mSkidMarks.clear();
		mSkidMarksAdd.clear();
		mSkidMarksLock = 0;
		mMyExplosions.clear();
		mMyExplosionsAdd.clear();
		mMyExplosionsLock = 0;
		mMySmokes.clear();
		mMySmokesAdd.clear();
		mMyRings.clear();
		mMyRingsAdd.clear();
		mMyBubbles.clear();
		mMyBubblesAdd.clear();
		mMyGases.clear();
		mMyGasesAdd.clear();
		mPickedUpObjects.clear();
		mPickedUpObjectsAdd.clear();
		mDaveObjectMovings.clear();
		mDaveObjectMovingsAdd.clear();
		mDaveObjectRemoves.clear();
		mDaveObjectRemovesAdd.clear();
		mUpdateMudSquares.clear();
		mUpdateMudWaits.clear();
		mUpdateMudSquaresAdd.clear();
		mUpdateMudWaitsAdd.clear();
	}
	public void		AddUpdateMudSquare(int squarex, int squarey, int growwait)
	{
								//The square is packed with x in the high 16 bits and y in the low 16 bits.
		mUpdateMudSquaresAdd.add((squarex << 16) | squarey);
		mUpdateMudWaitsAdd.add(growwait);
	}

	/**
	 * Applies mChangeTurdState, which must not be -1 because it is used as an index. The old
	 * state's alpha drops to 254 and the new one starts at 1, both on the 0..255 scale. Entering
	 * poolasma stops the turd and aims it at its own square. Message 8 speaks the new state.
	 */
	public void		ChangeTurdState()
	{
		mTurdStateAlphas[mTurdState] = 254.0f;
		mTurdState = mChangeTurdState;
		mTurdStateAlphas[mTurdState] = 1.0f;
		mChangeTurdState = -1;

		mTurdPoolasmaDestX = -1;
		mTurdPoolasmaDestY = -1;

		if (mTurdState == TSTATE_POOLASMA)
		{
			DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
			MyMeshQuad turdmmq = mTurdMeshes[0];

			turdmmq.mWorldMove[0] = 0.0f;
			turdmmq.mWorldMove[1] = 0.0f;

			if (dlev != null)
			{
									//Set the poolasma destination to the turd's map square.
				mTurdPoolasmaDestX = dlev.GetMapX(turdmmq.mWorldCoords[0]);
				mTurdPoolasmaDestY = dlev.GetMapY(turdmmq.mWorldCoords[1]);
			}
		}
		SendMessage(8);
	}
	/**
	 * Used after a life is lost: back to a full solid form, with flips and mini turds cleared. A
	 * turd below the water line gets a 0.1 X move, and message 8 speaks the state.
	 */
	public void		ResetTurdState()
	{
		for (int i = 0; i < TSTATE_COUNT; i++)
		{
			mTurdStateAlphas[i] = 0.0f;
		}
		mTurdState = TSTATE_SOLID;
		mTurdStateAlphas[mTurdState] = 255.0f;
		mChangeTurdState = -1;

		ResetTurdFlip();
		ResetMiniTurds();

		MyMeshQuad turdmmq = mTurdMeshes[0];
		if (turdmmq.mWorldCoords[1] < mWaterWorldY)
		{
			turdmmq.mWorldMove[0] = 0.1f;
		}
		SendMessage(8);

	}

	public void	CreateButtonBitmaps()
	{
								//Create the nine button bitmaps, each with its own alpha.
		for (int i = 0; i < 9; i++)
		{
			mButton1Bitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.button1);
			mMyBitmaps.ApplyButtonAlpha(mButton1Bitmap[i], 64, 64, i);

			ByteBuffer buffer = ByteBuffer.allocate(mButton1Bitmap[i].getByteCount());
			mButton1Bitmap[i].copyPixelsToBuffer(buffer);
			// Appends, so index i of mButton1Array matches bitmap i only while the list starts
			// empty.
			mButton1Array.add(buffer.array());
		}
	}
	public void	CreateFontBitmaps()
	{
		// The glyph x positions are read from the bitmap before its pixels are copied out.
		mFont1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.font1);
		mMyBitmaps.GetFontBitmapXs(mFont1Bitmap, 0, mFont1Xs);

		ByteBuffer buffer = ByteBuffer.allocate(mFont1Bitmap.getByteCount());
		mFont1Bitmap.copyPixelsToBuffer(buffer);
		mFont1Array = buffer.array();
	}
	/**
	 * Only raises the request flag; the buttons themselves are not touched here.
	 */
	public void	FreeScrollButtons()
	{
		mFreeScrollButtons = true;
	}
	/**
	 * Builds one FlickButton per level into the Add list while mScrollButtonsAddLock is raised,
	 * and needs at least one level name. Types: 0 shown but not selectable, 1 the first entry, 2
	 * locked, 3 not yet completed, 4 completed. With best times [-, 95, 0, 0], entry 1 is
	 * completed, entry 2 open and entry 3 locked.
	 */
	public void		CreateLevelsButtons()
	{
		float x = 0.0f, y = 0.0f;
		FreeScrollButtons();

		mScrollButtonsAddLock++;

		int levelscount = mGameLevels.mLevelNames.size();
		if (!mIsRegistered)
		{
			// Without registration only the first entry is listed.
			levelscount = 1;
		}
		for (int i = 0; i < levelscount; i++)
		{
			int time = 0;
			if (i != 0)
			{
				time = mGameLevels.mLevelTimes.get(i);
			}
			int prevtime = -1;
			// A previous time is only looked at from entry 2 on, so entry 1 can never be locked.
			if (i > 1)
			{
				prevtime = mGameLevels.mLevelTimes.get(i - 1);
			}
			int type = 0;
			if (i == 0)
			{
				type = 1;
			}
			int resid = mGameLevels.mLevelResIds.get(i);
			if (resid != -1)
			{
				if (!mIsRegistered)
				{
					type = 0;
				}
				else if (prevtime == 0)
				{
					type = 2;				//locked.
				}
				else if (time == 0)
				{
					type = 3;				//not yet completed.
				}
				else
				{
					type = 4;				//completed.
				}
			}
			FlickButton fb;

			fb = new FlickButton(this);
			String buttontext = mGameLevels.mLevelNames.get(i);
			buttontext = GetFlickButtonText(buttontext);
			fb.Initialise(x, y, buttontext, " ", type, i, true);
			if (i == 0)
			{
				// Layout is worked out once the first button's height is known: 5 buttons of
				// height 1 start at y = 2 and step down to -2. With an even count it starts half a
				// height lower.
				y = (levelscount / 2) * fb.mMeshQuad.mHeight;
				if ((levelscount & 0x1) == 0x0)
				{
					y -= fb.mMeshQuad.mHeight / 2.0f;
				}
			}
			fb.SetCoords(x, y, false);
			fb.mMeshQuad.SetWorldCoords(fb.mX, fb.mY, 0.0f);
			mScrollButtonsAdd.add(fb);

			y -= fb.mMeshQuad.mHeight;
		}

								//Move the buttons so that the first one is at zero.
		FlickButton fb = mScrollButtonsAdd.get(0);
		// Shifts everything so that the first button sits at y = 0, giving 0, -1, -2, -3, -4 in
		// the example above.
		OffsetScrollButtonsAddY(-fb.mY);

		mScrollButtonsAddLock--;
	}

	/**
	 * Acts on release only. The index is a position in mScrollButtons, but the level data is
	 * looked up through the button's mId. Times are in seconds, so 125 is spoken as 2 minutes and
	 * 5 seconds. An entry whose resource id is -1 selects level 0, the demo level.
	 */
	void		DoLevelButton(int button, boolean down)
	{
		if (down == false)
		{
			FlickButton fb = mScrollButtons.get(button);

			String speech = "";
			int resid = mGameLevels.mLevelResIds.get(fb.mId);

			if (resid != -1)
			{
				if (mIsRegistered == false)
				{
					speech = "Please purchase me for the full game. ";
				}
				else
				{
					mSelectedLevel = fb.mId;

					switch (fb.mType)
					{
					case 1:
						speech = " ";
						break;

					case 2:
						speech = "locked until previous level completed";
						break;

					case 3:
						speech = "level not yet completed";
						break;

					case 4:
					{
						int time = mGameLevels.mLevelTimes.get(fb.mId);
						int score = mGameLevels.mLevelScores.get(fb.mId);
						if (time != 0)
						{
							speech = String.format("Level was completed in %d minutes and %d seconds. ", time / 60, time % 60);
						}
						speech = speech + String.format("Your high score is %d. ", score);
						break;
					}

					default:
						break;
					}
				}
			}
			else
			{
				mSelectedLevel = 0;
				speech = "Please swipe up and down on the digits to select random demo level number. ";
			}
			// true stops any speech already running before the new text starts.
			SpeakText(speech, true);
			RequestSample(SFX_TONE1, false);
		}
	}

	public String	GetFlickButtonText(String text)
	{
									//Keeps only the characters the button font has, in upper case.
		String name = "";
		String x = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		for (int i = 0; i < text.length(); i++)
		{
			// For example "Don't Panic 2!" becomes "DON'T PANIC !": the digit is dropped and lower
			// case is mapped through the capital alphabet.
			char ch = text.charAt(i);

			if (ch == ' ')
			{
				name = name + " ";
			}
			else if (ch == '!')
			{
				name = name + "!";
			}
			else if (ch == '\'')
			{
				name = name + "'";
			}
			else if (ch == '-')
			{
				name = name + "-";
			}
			else if (ch == '.')
			{
				name = name + ".";
			}
			else if ((ch >= 'A') && (ch <= 'Z'))
			{
				name = name + x.charAt(ch - 'A');
			}
			else if ((ch >= 'a') && (ch <= 'z'))
			{
				name = name + x.charAt(ch - 'a');
			}
		}
		return(name);
	}

	/**
	 * Posts the code to mHandler, with 0 passed as the message object; with no handler the message
	 * is dropped.
	 */
	public void	SendMessage(int msg)
	{
		if (mHandler != null)
		{
			Message message = mHandler.obtainMessage(msg, 0);
			message.sendToTarget();
		}
	}
	/**
	 * Turns message codes into UI work; codes with no case, such as the 4 that PlayLevel sends,
	 * are ignored.
	 */
	public void	HandleMessage(Message message)
	{
		switch (message.what)
		{
		case 1:
			if (mMainActivity != null)
			{
				mMainActivity.DoInitialise();
			}
			break;

		case 2:
			FadeScreen(0, 0.0f, FSE_QUITGAME);
			break;

		case 3:
			StartGame(2, mStartTwoPlayer2);
			break;

		case 5:
			SpeakText("No bluetooth installed. ");
			break;

		case 6:
			SpeakText("Please enable bluetooth. ");
			break;

		case 7:
			SpeakText("Please make your device discoverable. ");
			break;

		case 8:
			SpeakTurdState();
			break;

		case 9:
			SpeakText("Please share a screen shot. ", true);
			break;

		case 10:
		{
									//Load the map off the UI thread.
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					mTurdEditor.DoLoadMap();
				}
			};
			// AsyncTask.execute queues the work on AsyncTask's serial executor, so loads and saves
			// run one at a time and in the order they were asked for.
			AsyncTask.execute(runnable);
			break;
		}

		case 11:
		{
									//Save the map off the UI thread, then report it when saved.
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					// Message 12 shows the "Saved" toast only when DoSaveMap reports success.
					if (mTurdEditor.DoSaveMap())
						SendMessage(12);
				}
			};
			AsyncTask.execute(runnable);
			break;
		}

		case 12:
			DoToast("Saved: " + mSavedMapName + ".atm", false, true, 20.0f);
			break;

		case 13:
			SpeakText("Please purchase me to be able to play your designed levels. ", true);
			break;

		case 14:
		{
			DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
			if (dlev != null)
			{
				SpeakText(String.format("Map resized from ... %d by %d ... to ... %d by %d. ", PDAVELEVEL_WIDTH, PDAVELEVEL_HEIGHT, dlev.mWidth, dlev.mHeight));
			}
			break;
		}

		case 15:
			// nextInt(2) yields only 0 or 1, picking one of the two lines.
			switch (mRndNum.nextInt(2))
			{
			case 0:
				SpeakText("Level completed! You are ... shit ... hot ... today. ", true);
				break;

			case 1:
				SpeakText("Level completed! There's no flies on you. ", true);
				break;

			default:
				break;
			}
			break;

		case 16:
			SpeakText("Well, kiss my ring! It's a new high score! ", true);
			break;

		case 17:
			DoToast("Damaged Wall Texture Error!", false, true, 18.0f);
			break;

		case 18:
			if (mMyPurchaser != null)
			{
				mMyPurchaser.CreatePurchaser2();
				mCreatedPurchaser2 = true;
			}
			break;

		case 19:
			SpeakText("Warning ... Gas ... Low! ", true);
			break;

		case 20:
			SpeakText("Mini ... Turd ... Awarded! ", true);
			break;

		default:
			break;
		}
	}
	/**
	 * Speaks the current matter state, and says nothing once no lives are left.
	 */
	public void	SpeakTurdState()
	{
		if (mTurdsCount > 0)
		{
			String text = "";

			switch (mTurdState)
			{
			case TSTATE_SOLID:
				text = "Solid";
				break;

			case TSTATE_LIQUID:
				text = "Liquid";
				break;

			case TSTATE_GAS:
				text = "Gas";
				break;

			case TSTATE_POOLASMA:
				text = "Poolasma";
				break;

			default:
				break;
			}
			SpeakText(text, true);
		}
	}
	/**
	 * Shows a toast centred on screen unless bottom is set, with white bold monospace text on a
	 * coloured background; size is in density-independent pixels.
	 */
	public void	DoToast(String text, boolean bottom, boolean longtime, float size)
	{
		Toast toast;

		if (longtime)
		{
			toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		}
		else
		{
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		if (!bottom)
		{
			toast.setGravity(Gravity.CENTER, 0, 0);		//centred.
		}
		View view = toast.getView();
		view.setBackgroundColor(Color.argb(255, 192, 96, 32));

		TextView tv = (TextView) view.findViewById(android.R.id.message);
		tv.setTextColor(Color.argb(255, 255, 255, 255));
		tv.setGravity(Gravity.CENTER);				//centred.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);			//size in dips.
		tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tv.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
		toast.show();
	}
	/**
	 * Frustum from -aspect to +aspect across and -1 to 1 up, between NEAR_Z and FAR_Z; 1920 by
	 * 1080 gives x = 1.778.
	 */
	public void	SetProjectionMatrix()
	{
		float x = (float) mViewWidth / mViewHeight;
		Matrix.frustumM(mSurfaceView.mRenderer.mProjMatrix, 0, -x, x, -1.0f, 1.0f, NEAR_Z, FAR_Z);
	}

	/**
	 * Screen diagonal in inches, from the pixel sizes divided by densityDpi: 1080 by 1920 at 480
	 * dpi gives 2.25 and 4 inches, about 4.59 inches diagonal. densityDpi is the density bucket,
	 * so the result is approximate. The pixel size is also stored in the fields.
	 */
	public double GetScreenSize(Activity act) {
        
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
		double x = (double) mScreenWidth/ displayMetrics.densityDpi;
		double y = (double) mScreenHeight / displayMetrics.densityDpi;
		double screenDiagonal = Math.sqrt(x*x + y*y);
		return screenDiagonal;

	}
	
	/**
	 * False when the current rotation and orientation show a landscape-natural device: rotation 0
	 * or 180 while in landscape, or 90 or 270 while in portrait. True otherwise.
	 */
	public boolean getDeviceDefaultOrientation() {

		WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Configuration config = getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		return !(
				((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| 
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
				config.orientation == Configuration.ORIENTATION_PORTRAIT));
	}
	
	/**
	 * A diagonal of 7 inches or more counts as a tablet; the answer is recomputed on every call
	 * and needs mMainActivity set.
	 */
	public boolean IsTablet() {
		return GetScreenSize(mMainActivity) >= 7.0;
	}
	
	/**
	 * Deletes the textures of the shared meshes and buttons. GLES20 calls only work on a thread
	 * whose GL context is current.
	 */
	public void FreeTextures() {
		FreeTexture(mTitleMesh);
		FreeTexture(mStarsMesh);
		FreeTexture(mRingMesh);
		FreeTexture(mBubbleMesh);
		for (int i = 0; i < 10; i++)
			FreeTexture(mFlipDigitMeshes[i]);
			
		if (mBtnMeshQuads != null) {
			for (int i = 0; i < mBtnMeshQuads.size(); i++) {
				FreeTexture(mBtnMeshQuads.get(i));
			}
		}
		
		for (int i = 0; i < mScrollButtons.size(); i++) {
			FreeTexture(mScrollButtons.get(i).mMeshQuad);
		}
	}
	
	/**
	 * -1 marks a mesh without a texture; null meshes and such meshes are skipped, and a freed mesh
	 * is set back to -1.
	 */
	public void FreeTexture(MyMesh mesh) {
		int textureIds[] = new int[1];
		if (mesh == null || mesh.mTexId == -1)
			return;
		textureIds[0] = mesh.mTexId;
		GLES20.glDeleteTextures(1, textureIds, 0);
		mesh.mTexId = -1;
	}

	/**
	 * Returns true when texid was a real id, not -1. In both cases glGenTextures then writes a
	 * newly generated name into textureId[0].
	 */
	public boolean GetTextureID(int texid, int[] textureId) {
		boolean reset = false;
		if (texid != -1) {
			textureId[0] = texid;
			reset = true;
		}
		GLES20.glGenTextures(1, textureId, 0);
		return reset;
	}

	/**
	 * Only raises a request flag for the effect; nothing plays here, and nothing happens until the
	 * per-effect arrays exist.
	 */
	public void RequestSample(int sample, boolean btmsg) {
		if (mPlaySamples != null) {
			mPlaySamples[sample] = true;
			mSamplesBtMsg[sample] = btmsg;
		}
	}
	
	/**
	 * Plays one effect once at full volume. Its priority is its SFX index, so later effects
	 * outrank earlier ones when SoundPool has to choose. The usual random pitch is 0.75 + 0..0.99,
	 * that is 0.75..1.74; cloud uses 1.25..1.74 and bubbles 0.5..1.49.
	 */
	public void PlaySample(int sample) {
		boolean lp = false;
		if(mSoundPool != null && mPlayingSounds != null) {
			float leftvol = 1.0f;
			float rightvol = 1.0f;
			int priority = sample;
			float rate = 1.0f;
			int loop = lp ? -1 : 0;  // 0 == no loop, -1 == loop forever
			float vol = leftvol;
			switch (sample) {
			case SFX_RASP1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_GAS1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_CREAK1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_TWANG1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_SQUELCH1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_SPLASH1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_CLOUD1:
				rate = 1.25f + (float)mRndNum.nextInt(50) / 100;
				break;
			case SFX_POP1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_UHOH1:
				rate = 0.75f;
				break;
			case SFX_ZAP1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_ZAP2:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_MAGGOT1:
				rate = 1.0f;
				break;
			case SFX_AIR1:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case SFX_BUBBLE1:
			case SFX_BUBBLE2:
			case SFX_BUBBLE3:
				rate = 0.5f + (float)mRndNum.nextInt(100) / 100;
				break;
			default:
				break;
			}

			// play returns 0 on failure; only a real stream id records the volume and the start
			// frame.
			mPlayingSounds[sample] = mSoundPool.play(mSoundIds[sample], leftvol, rightvol, priority, loop, rate);

			if (mPlayingSounds[sample] != 0) {
				mPlayingVolumes[sample] = vol;
				mSoundStarted[sample] = mTimerTask.mFrames;
			}
		}
	}

	/**
	 * Stops the effect's last stream, if any, and marks it as not playing.
	 */
	public void StopSample(int sample) {
		if (mPlayingSounds != null) {
			if (mSoundPool != null && mPlayingSounds[sample] != 0) {
				mSoundPool.stop(mPlayingSounds[sample]);
				mPlayingSounds[sample] = 0;
			}
		}
	}

	/**
	 * Elapsed time since the effect started, as timer frames divided by frames per second: 90
	 * frames at 30 fps gives 3. Returns 0 without a timer task.
	 */
	public float SecsSinceSFXStart(int sfx) {
		float t = 0.0f;
		
		if (mTimerTask != null) {
        	t = (mTimerTask.mFrames - mSoundStarted[sfx]) / mTimerTask.mFPS;
		}
		
		return t;
	}
	
	public void ResetSoundsStarted() {
		if (mSoundStarted != null) {
	        for (int i = 0; i < mSoundStarted.length; i++) {
	        	mSoundStarted[i] = 0;
	        }
		}
	}
	
	/**
	 * Only the title view has music.
	 */
	public void StartSFX() {
		if (mView == VIEW_TITLE)
			TitleTuneOn();
	}

	public void StopSFX() {
		TitleTuneOff();
	}

	public void SFXEnded(int sfx) {
	}
	
	/**
	 * Object types 22 and 25, 40, 41, 42 have a sound here; every other type is silent.
	 */
	public void DoObjectSFX(DaveObject dobj) {
		if (dobj == null)
			return;

		int sfx = -1;
    	switch (dobj.mType) {
        case 22:
        	sfx = SFX_BOULDER1;
        	break;
        case 25:
        case 40:
        case 41:
        case 42:
        	sfx = SFX_ICE1;
            break;
        default:
    		sfx = -1;
    		break;
    	}

        if (sfx != -1) {
        	RequestSample(sfx, false);
       }
    }
    
    public void RandomMushroomSFX() {
		// nextInt(4) gives 0..3, picking one of the four consecutive mushroom effects.
		int sfx = mRndNum.nextInt(4) + SFX_MUSHROOM1;
		RequestSample(sfx, false);
	}
	
	public int AddFont(Font1 font1) {
		// The size before the add is the index the new font will have.
		int font = mFonts.size();
		mFonts.add(font1);
		return font;
	}
	
	public void CreateFont() {
        // Create the font object
        float expand_chars = 0.5f;
        // IsTablet() also refreshes the screen size fields
        if (IsTablet()) {
        }
        // Registered through AddFont, so mFont1 gets its index in mFonts, 0 on the first call.
        Font1 font = new Font1(this, -1, 48, 48, 32, expand_chars, -35.0f, true, 0);
        mFont1 = AddFont(font);
	}

    public void CreateButtons() {
    	// A fresh list each time; the order below becomes the list index and the hit-test
    	// priority.
    	mBtnMeshQuads = new ArrayList<MyMeshQuad>();
    	mBtnPlayMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNPLAY);
    	mBtnAddMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNADD);
    	mBtnRemoveMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNREMOVE);
    	mBtnInfoMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNINFO);
    	mBtnEditorMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNEDITOR);
    	mBtnQuitMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNQUIT);
    	mBtnBuyMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNBUY);
    	mBtnSqueezeMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNSQUEEZE);
    	mBtnPushMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNPUSH);
    	mBtnSolidMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNSOLID);
    	mBtnLiquidMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNLIQUID);
    	mBtnGasMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNGAS);
    	mBtnPoolasmaMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNPOOLASMA);
    	mBtnLoadMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNLOAD);
    	mBtnSaveMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNSAVE);
    	mBtnSettingsMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNSETTINGS);
    	mBtnTestMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNTEST);
    	mBtnStartMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNSTART);
    	mBtnFinalMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNFINAL);
    	mBtnPickMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNPICK);
    	mBtnHelpMesh = CreateButtonMesh(MyMeshQuad.MMQT_BTNHELP);
    }
    
    public MyMeshQuad CreateButtonMesh(int type) {

    	// Tablets get smaller buttons: 0.4 units square instead of 0.6.
    	float screen_size_ratio = IsTablet() ? 0.4f : 0.6f;
		float z = GetButtonZ(type);
        MyMeshQuad mesh = new MyMeshQuad(this, null, true, screen_size_ratio, screen_size_ratio, z, type);
    	mesh.SetFixedDisplay(GLES20.GL_LINEAR);
        mBtnMeshQuads.add(mesh);		
        return mesh;
    }
    
    /**
     * Base depth is -7. State buttons sit 2 units further back at -9, and so do the editor
     * buttons; a type in both ranges would get -11.
     */
    public float GetButtonZ(int type) {
    	float z = -7.0f;
        if (IsTablet()) {
            z += 0.0f;
        }
        if (type >= MyMeshQuad.MMQT_BTNSOLID && type <= MyMeshQuad.MMQT_BTNPOOLASMA) {
        	z -= 2.0f;
        }
        if (type >= MyMeshQuad.MMQT_BTNEDITFIRST && type <= MyMeshQuad.MMQT_BTNEDITLAST) {
        	z -= 2.0f;
        }
        return z;
    }

    /**
     * First gives every button the renderer and calls CalculateScreen, so that mQuadLX and mQuadLY
     * are known. Then it places each button from those values, with the sign choosing the side,
     * and finally computes each button's screen rectangle for hit tests. The steps must run in
     * this order.
     */
    public void SetButtonsCoords(MyRenderer renderer) {
    	// Position buttons with 3D coords. Note that the Phone and Tablet versions are different. 
    	float z = 0.0f;

    	// Set the render for all the buttons and find the button coords
    	for (int i = 0; i < mBtnMeshQuads.size(); i++) {
    		MyMeshQuad mesh = mBtnMeshQuads.get(i);
    		mesh.SetRenderer(renderer);
    		mesh.CalculateScreen();
    	}
    	
        mBtnPlayMesh.SetWorldCoords(mBtnPlayMesh.mQuadLX, -mBtnPlayMesh.mQuadLY, z);
        mBtnAddMesh.SetWorldCoords(mBtnAddMesh.mQuadLX, mBtnAddMesh.mQuadLY, z);
        mBtnRemoveMesh.SetWorldCoords(mBtnRemoveMesh.mQuadLX, mBtnRemoveMesh.mQuadLY, z);
        mBtnInfoMesh.SetWorldCoords(-mBtnInfoMesh.mQuadLX, mBtnInfoMesh.mQuadLY, z);
        mBtnEditorMesh.SetWorldCoords(mBtnEditorMesh.mQuadLX, mBtnEditorMesh.mQuadLY, z);

        mBtnQuitMesh.SetWorldCoords(-mBtnQuitMesh.mQuadLX, -mBtnQuitMesh.mQuadLY, z);
        mBtnBuyMesh.SetWorldCoords(-mBtnBuyMesh.mQuadLX, 0, z);

        mBtnSqueezeMesh.SetWorldCoords(mBtnSqueezeMesh.mQuadLX, mBtnSqueezeMesh.mQuadLY, z);
        mBtnPushMesh.SetWorldCoords(-mBtnPushMesh.mQuadLX, mBtnPushMesh.mQuadLY, z);

        mBtnLoadMesh.SetWorldCoords(mBtnLoadMesh.mQuadLX, mBtnLoadMesh.mHeight * 1.5f, z);
        mBtnSaveMesh.SetWorldCoords(mBtnSaveMesh.mQuadLX, mBtnSaveMesh.mHeight / 2, z);
        mBtnSettingsMesh.SetWorldCoords(mBtnSettingsMesh.mQuadLX, -mBtnSettingsMesh.mHeight / 2, z);
        mBtnFinalMesh.SetWorldCoords(mBtnFinalMesh.mQuadLX, -mBtnFinalMesh.mHeight * 1.5f, z);

        mBtnStartMesh.SetWorldCoords(-mBtnStartMesh.mQuadLX, mBtnStartMesh.mHeight * 1.5f, z);
        mBtnPickMesh.SetWorldCoords(-mBtnPickMesh.mQuadLX, mBtnPickMesh.mHeight / 2, z);
        mBtnTestMesh.SetWorldCoords(-mBtnTestMesh.mQuadLX, -mBtnTestMesh.mHeight / 2, z);
        mBtnHelpMesh.SetWorldCoords(-mBtnHelpMesh.mQuadLX, -mBtnHelpMesh.mHeight * 1.5f, z);

        float s = 1.25f;
        float f = mBtnSolidMesh.mWidth / 2;
        if (IsTablet()) {
            // On tablets squeeze and push are centred vertically, and the four state buttons sit
            // above and below them.
            mBtnSqueezeMesh.mWorldCoords[1] = 0;
            mBtnPushMesh.mWorldCoords[1] = 0;
            mBtnSolidMesh.SetWorldCoords(mBtnSolidMesh.mQuadLX + f, (mBtnSolidMesh.mHeight) * s, z);
            mBtnLiquidMesh.SetWorldCoords(mBtnLiquidMesh.mQuadLX + f, -(mBtnLiquidMesh.mHeight) * s,  z);
            mBtnGasMesh.SetWorldCoords(-mBtnGasMesh.mQuadLX - f, -(mBtnGasMesh.mHeight) * s,  z);
            mBtnPoolasmaMesh.SetWorldCoords(-mBtnPoolasmaMesh.mQuadLX - f, (mBtnPoolasmaMesh.mHeight) * s,  z);
        }
        else {
        	// On phones the offset is a sixth of a state button's width (half, then a third).
        	f = f / 3;
            mBtnSolidMesh.SetWorldCoords(mBtnSolidMesh.mQuadLX + f, mBtnSolidMesh.mQuadLY + (mBtnSolidMesh.mHeight) * s + f,  z);
            mBtnLiquidMesh.SetWorldCoords(mBtnLiquidMesh.mQuadLX + mBtnLiquidMesh.mWidth * s + f, mBtnLiquidMesh.mQuadLY + f, z);
            mBtnGasMesh.SetWorldCoords(-mBtnGasMesh.mQuadLX - mBtnGasMesh.mWidth * s - f, mBtnGasMesh.mQuadLY + f, z);
            mBtnPoolasmaMesh.SetWorldCoords(-mBtnPoolasmaMesh.mQuadLX - f, mBtnPoolasmaMesh.mQuadLY + (mBtnPoolasmaMesh.mHeight) * s + f, z);
        }
        

        // Find the button screen coords
    	for (int i = 0; i < mBtnMeshQuads.size(); i++) {
    		MyMeshQuad mesh = mBtnMeshQuads.get(i);
    		mesh.GetScreenCoords();
    	}
    }

    /**
     * Only the first flip digit gets the renderer and screen values.
     */
    public void GetFlipDigitsCoords(MyRenderer renderer) {
    	// Set the render for the first flip digit and find its coords
    	MyMeshQuad mesh = mFlipDigitMeshes[0];
		mesh.SetRenderer(renderer);
		mesh.CalculateScreen();
    }
    
    /**
     * The first digit's screen values set the shared y; all six keep the x that CreateMeshes gave
     * them, move to that y, and get screen rectangles for CheckFlickDigits.
     */
    public void GetFlickDigitsCoords(MyRenderer renderer) {
    	// Set the render for all the flick digits and find their coords
    	MyMeshQuad mesh = mFDigitMeshes[0];
		mesh.SetRenderer(renderer);
		mesh.CalculateScreen();
		for (int i = 0; i < 6; i++) {
			mesh = mFDigitMeshes[i];
			mesh.SetRenderer(renderer);
			mesh.SetWorldCoords(mesh.mWorldCoords[0], -mFDigitMeshes[0].mQuadLY - mesh.mHeight / 2, 0);
	    	mesh.GetScreenCoords();
		}
    }
    
    /**
     * Returns the first digit whose screen rectangle, edges included, contains the point, or -1.
     */
    public int CheckFlickDigits(int x, int y) {
		int digit = -1;
		
    	for (int i = 0; i < 6; i++) {
    		MyMeshQuad mesh = mFDigitMeshes[i];
        	int lx = mesh.mScreenCoords[0];
        	int ly = mesh.mScreenCoords[1];
        	int hx = mesh.mScreenCoords[2];
        	int hy = mesh.mScreenCoords[3];
        	
    		boolean on = (x >= lx && x <= hx && y >= ly && y <= hy); 
    		
    		if (on) {
				digit = i;
    			break;
    		}
    	}

		return digit;
    }
    
    /**
     * Skips buttons not active in the current view; the first hit in list order wins, and its
     * index goes to mTouchButtonIndex.
     */
    public boolean CheckButtonsCoords(int x, int y) {
    	for (int i = 0; i < mBtnMeshQuads.size(); i++) {
    		MyMeshQuad mesh = mBtnMeshQuads.get(i);
    		if (!IsButtonOn(mesh.mQuadType))
    			continue;

        	int lx = mesh.mScreenCoords[0];
        	int ly = mesh.mScreenCoords[1];
        	int hx = mesh.mScreenCoords[2];
        	int hy = mesh.mScreenCoords[3];
        	
    		boolean on = (x >= lx && x <= hx && y >= ly && y <= hy); 
    		
    		if (on) {
    			mTouchButtonIndex = i;
    			return true;
    		}
    	}
    		
    	return false;
    }
    
    /**
     * Add and remove are never active. Type 80 is active on view 0 while unregistered; play
     * controls only in the game view; editor buttons only in the editor while its stats are
     * hidden.
     */
    boolean IsButtonOn(int btn) {
    	boolean on = false;

    	switch(btn) {
    	case MyMeshQuad.MMQT_BTNPLAY:
        	on = mView == VIEW_TITLE || mView == VIEW_LEVELS;
    		break;
    	case MyMeshQuad.MMQT_BTNADD:
        	on = false;
    		break;
    	case MyMeshQuad.MMQT_BTNREMOVE:
        	on = false;
    		break;
    	case MyMeshQuad.MMQT_BTNINFO:
        	on = mView == VIEW_TITLE;
    		break;
    	case MyMeshQuad.MMQT_BTNEDITOR:
        	on = mView == VIEW_TITLE;
    		break;
    	case MyMeshQuad.MMQT_BTNQUIT:
        	on = mView == VIEW_TITLE || mView == VIEW_INFO || mView == VIEW_ADD || mView == VIEW_LEVELS;
    		break;
    	case 80:
        	on = mView == 0 && !mIsRegistered;
    		break;
    	case MyMeshQuad.MMQT_BTNSQUEEZE:
    	case MyMeshQuad.MMQT_BTNPUSH:
    	case MyMeshQuad.MMQT_BTNSOLID:
    	case MyMeshQuad.MMQT_BTNLIQUID:
    	case MyMeshQuad.MMQT_BTNGAS:
    	case MyMeshQuad.MMQT_BTNPOOLASMA:
        	on = mView == VIEW_GAME;
    		break;
    	case MyMeshQuad.MMQT_BTNLOAD:
    	case MyMeshQuad.MMQT_BTNSAVE:
    	case MyMeshQuad.MMQT_BTNSETTINGS:
    	case MyMeshQuad.MMQT_BTNTEST:
    	case MyMeshQuad.MMQT_BTNSTART:
    	case MyMeshQuad.MMQT_BTNFINAL:
    	case MyMeshQuad.MMQT_BTNPICK:
    	case MyMeshQuad.MMQT_BTNHELP:
    			on = mView == VIEW_EDITOR && !mTurdEditor.mDrawStats;
    		break;
		default:
			break;
    	}
    	
    	return on;
    }    

    
    /**
     * Resets all per-touch state, including the minimum-movement rule.
     */
    public void ResetFingerMoved() {
    	mFingerDownCount = 0;
    	mFingerIsDown = false;
    	mPointerIsDown = false;
    	mDoneFingerDrag = false;
    	mDoneFingerScale = false;
    	mDoMinMovement = true;
    }
    
    public void PointerDown(int x, int y) {
    	// Only sets mTouchButtonIndex as a side effect of the hit test; nothing else follows from
    	// it.
    	if (CheckButtonsCoords(x, y)) {

    	}
    }

    public void FingerDown(int x, int y) {
    	// Touches during a fade are ignored completely.
    	if (ScreenIsFading())
    		return;
    	
    	ResetFingerMoved();

    	mFingerDownCount++;
    	mFingerMovedX = x;
    	mFingerDownX = x;
    	mFingerMovedY = y;
    	mFingerDownY = y;
    	mFlickDigitDone = -1;
    	mTurdEditor.mEditObjectsMoved = 0;
    	
    	// A press on an active button fires its down action and is remembered until the release.
    	if (CheckButtonsCoords(x, y)) {
    		DoButton(mTouchButtonIndex, true);
    		mButtonDown = mTouchButtonIndex;
    		MyMeshQuad mmq = mBtnMeshQuads.get(mButtonDown);
    		mButtonType = mmq.mQuadType;
    	}
    	else {
    		int btn = -1;

    		switch (mView) {
    		case VIEW_LEVELS:
    			// On the level view the digits are tested first, and only while the demo level is
    			// selected; a miss falls through to the scroll buttons.
    			if (mSelectedLevel == 0)
    				btn = CheckFlickDigits(x, y);
    			if (btn == -1) {
        			btn = CheckScrollButtons(x, y);
        			if (btn != -1) {
        				mDownScrollButton = mScrollButtons.get(btn);
        				DoLevelButton(btn, true);
        			}
    			}
    			break;
    		case VIEW_EDITOR:
    			if (mTurdEditor.mDrawStats) {
    				Slider sld = mTurdEditor.CheckBarCoords(x, y);
    				if (sld != null)
    					mTurdEditor.SliderFingerDown(sld, x, y);
    			}
    			else {
    				// Screen y grows downward, so a press below the edit-object strip lands on the
    				// map.
    				if (y > mTurdEditor.mEditObjectsHeight) {
	    	    		mTurdEditor.FingerMap(x, y);
	    			}
    			}
    			break;
    		}

    	}
    	
    }
	//--------------------------------------------------------------------------------------------------------------------------
	
	

	public void FingerUp(int x, int y)
	{
		// A release during a fade is ignored, including the finger count; the next FingerDown
		// resets the count anyway. Otherwise a button under the finger fires its up action, and
		// the view decides what else the release does.
		if (!ScreenIsFading())
		{
			mFingerDownCount--;
			mButtonDown = -1;
			mButtonType = -1;
			mFlickDigitDone = -1;
			
			if (CheckButtonsCoords(x, y)){
				DoButton(mTouchButtonIndex, false);
				}
			else {
				switch (mView) {
				case VIEW_LEVELS:
					int btn = -1;
					if (mSelectedLevel == 0){
						btn  = CheckFlickDigits(x, y);
						}
					if (btn == -1)
					{
						btn = CheckScrollButtons(x, y);
						if (btn != -1){
							DoLevelButton(btn, false);
							}
					}
					break;
				case VIEW_GAME:
					// Only a one-finger swipe longer than 64 pixels leaves a skid mark: press
					// (100,100) and release (160,130) give dx 60, dy 30, distance 67.
					if (mFingerDownCount == 0)
					{
						int dx = x - mFingerDownX;
						int dy = y - mFingerDownY;
						int d = (int) Math.sqrt(dx*dx + dy*dy);
						if (d > 64){
							FingerSkidMark(x, y);
							}
					}
					break;
				case VIEW_EDITOR:
					
					if (mTurdEditor.mDrawStats)
					{
						Slider sld = mTurdEditor.CheckBarCoords(x, y);
						if (sld != null){
							mTurdEditor.SliderFingerUp(sld, x, y);
							}
					}
					else {
						mTurdEditor.FingerUp(x, y);
					}
					mTurdEditor.ResetFingerMap();
					mTurdEditor.mEditObjectsMoved = 0.0f;
					break;
			
					default:
					break;
					}
			}
			
			// Every release drops the held scroll button; with no fingers left, all touch state is
			// reset.
			mDownScrollButton = null;
			if (mFingerDownCount == 0)				
				ResetFingerMoved();
			}
		}
	
	public void FingerMove(int x, int y)
	{
		// Measured from the last accepted point, not from the press point.
		int dx = x - mFingerMovedX;
		int dy = y - mFingerMovedY;

		int btn = -1;
		
		// check for minimum movement...
		if (Math.abs(dx) >= mMeshMinMovement || Math.abs(dy) >= mMeshMinMovement || !mDoMinMovement)
		{
		if (mView == VIEW_LEVELS && mFingerDownCount == 1) {
			// check for flick digits...
			if (mSelectedLevel == 0){
				btn = CheckFlickDigits(x, y);
				}

			// on a flick digit not yet changed by this drag, a vertical flick
			// rolls the digit up or down...
			if (btn != -1 && btn != mFlickDigitDone)
				{
				int ch = 0;
				// Over a digit, a vertical move of more than 25 pixels changes it: up lowers it,
				// down raises it, wrapping 9 to 0 and 0 to 9. The new digits are saved at once.
				if (dy < -25)
					ch = -1;
				if (dy > 25)
					ch = 1;
			
				if (ch != 0)
					{
					mDemoLevelDigits[btn] += ch;
					while (mDemoLevelDigits[btn] < 0)
						mDemoLevelDigits[btn] += 10;
					while (mDemoLevelDigits[btn] > 9)
						mDemoLevelDigits[btn] -= 10;
					mFingerDownY = y;
					SaveDemoLevelDigits();
					RequestSample(SFX_CLICK1, false);
					mFlickDigitDone = btn;
					}
				}
			}
		
		// if we're not on a button, let's scroll...
		if (btn == -1 && !CheckButtonsCoords(x, y))
			{
			mDoMinMovement = false;
			mFingerMovedX = x;
			mFingerMovedY = y;

			mDoneFingerDrag = true;
			switch (mView){
				case VIEW_LEVELS:
					if (mScrollButtons.size() > 0)						// scroll view...
						FingerMoveScrollButtons(dx, dy);
					break;
				case VIEW_EDITOR:
					if (y > mTurdEditor.mEditObjectsHeight)
					{
					if (mTurdEditor.mDrawStats)
					{
						Slider sld = mTurdEditor.CheckBarCoords(x, y);
						if (sld != null)
							mTurdEditor.SliderFingerMove(sld, x, y);
					}
					else	
						mTurdEditor.FingerMap(x, y);
					}
					
					// Above the strip, horizontal moves scroll the edit objects instead of
					// touching the map.
					if (y < mTurdEditor.mEditObjectsHeight && !mTurdEditor.mDrawStats)
						mTurdEditor.ScrollEditObjects(dx);
					
					break;
				default:
					break;
					}
			}
		}
		}
	
	/**
	 * Turns the press and release screen points into rays, meets each with the plane of the level,
	 * and builds a quad along the swipe. Its length is capped at 4 cells and its height is a tenth
	 * of the length. For a swipe vector of (3, 4) the quad is 5 by 0.5 at 53.13 degrees, centred
	 * halfway along, and is flipped 180 degrees at random.
	 */
	public void FingerSkidMark(int x, int y)
	{
		DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
		if (dlev != null)
		{
			float [] world0 = new float [4];
			float [] world1 = new float [4];
			
			float [] world2 = new float [4];
			float [] world3 = new float [4];
			
			mSurfaceView.mRenderer.ScreenToWorld(x, y, world0, world1);
			mSurfaceView.mRenderer.ScreenToWorld(mFingerDownX, mFingerDownY, world2, world3);
			
			float [] pt1 = new float [3];
			float [] pt2 = new float [3];
			
			mMyMaths.PointAlongLineAtZ(world0, world1, dlev.mWorldZ, pt1);
			mMyMaths.PointAlongLineAtZ(world2, world3, dlev.mWorldZ, pt2);
			
			float [] vec1 = new float [3];
			float [] vec2 = new float [3];
			
			vec1[0] = pt2[0] - pt1[0];
			vec1[1] = pt2[1] - pt1[1];
			vec1[2] = 0.0f;
			
			float width = mMyMaths.LengthVector3(vec1);
			
			// limit to 4 times the level's XY size...
			float max = dlev.mXYSize * 4.0f;
			if (width > max)
				width = max;
			
			float height = width / 10.0f;
			
			vec2[0] = 1.0f;
			vec2[1] = 0.0f;
			vec2[2] = 0.0f;
			
			float angle = mMyMaths.AngleBetweenVector3(vec1, vec2);
			// The angle between vectors is 0..180, so a negative y mirrors it to cover the full
			// 0..360.
			if (vec1[1] < 0.0f)
				angle = 360.0f - angle;
			
			MyMeshQuad mmq = new MyMeshQuad(this, null, false, width, height, 0.0f, MyMeshQuad.MMQT_SKIDMARK);
			mmq.SetNoDepthReadWrite(true);
			
			if (mRndNum.nextInt(2) == 0)
				angle += 180.0f;
			mmq.Rotate(0.0f, 0.0f, angle);
			float wx = pt1[0] + (pt2[0] - pt1[0]) / 2;
			float wy = pt1[1] + (pt2[1] - pt1[1]) / 2;
			mmq.SetWorldCoords(wx, wy, dlev.mWorldZ);
			mSkidMarksAdd.add(mmq);
			RequestSample(SFX_SWIPE1, false);
		}
	}
	
	/**
	 * 100 pixels of drag scroll one world unit. The clamp keeps the last button from going above 0
	 * and the first from going below 0: with the last at -0.3, a step of 0.5 is cut to 0.3. The
	 * list must not be empty.
	 */
	public void FingerMoveScrollButtons(int dx, int dy)
	{
		float yy = (float) dy / 100.0f;
		
		// limit scroll so scrollbuttons stay within boundaries...
		int s = mScrollButtons.size(); 
		if (yy > 0.0f)							// scrolling up...
			{
			FlickButton fb = mScrollButtons.get(s-1);
			if (fb.mY + yy > 0.0f)
				yy = -fb.mY;
			}
		if (yy < 0.0f)							// scrolling down...
			{
			FlickButton fb = mScrollButtons.get(0);
			if (fb.mY + yy < 0.0f)
				yy = -fb.mY;
			}
				
		OffsetScrollButtonsY(yy);
		}

	/**
	 * Moves each button's own y and its mesh's world y together so that they stay in step.
	 */
	public void OffsetScrollButtonsY(float y)
	{
		for (int i = 0; i < mScrollButtons.size(); i++)
			{
			FlickButton fb = mScrollButtons.get(i);
			fb.mY += y;
			fb.mMeshQuad.mWorldCoords[1] += y;
			}
		}
	
	public void OffsetScrollButtonsAddY(float y)
	{
		for (int i = 0; i < mScrollButtonsAdd.size(); i++)
			{
			FlickButton fb = mScrollButtonsAdd.get(i);
			fb.mY += y;
			fb.mMeshQuad.mWorldCoords[1] += y;
			}
		}
	
	/**
	 * Screen rectangles are refreshed on every check because scrolling moves the meshes; type 0
	 * buttons can never be hit.
	 */
	int CheckScrollButtons(int x, int y)
	{
		int btn = -1;
		for (int i = 0; i < mScrollButtons.size(); i++){
			FlickButton fb = mScrollButtons.get(i);
			MyMeshQuad mq = fb.mMeshQuad;
			if (fb.mType != 0){
				fb.mMeshQuad.GetScreenCoords();
				if (x >= mq.mScreenCoords[0] && x <= mq.mScreenCoords[2] 
					&& y >= mq.mScreenCoords[1] && y <= mq.mScreenCoords[3]){
					btn = i;
					break;
					}
				}
			}
		
		return btn;
		}	
	

	/**
	 * Every action fires on release; the down half of a press only marks which button is held.
	 * Menu buttons ask for the tone here; the editor buttons ask for it before calling the editor.
	 */
	public void DoButton(int btn, boolean down)
	{
		int sfx = -1;
		MyMeshQuad mesh = mBtnMeshQuads.get(btn);
		switch (mesh.mQuadType)
		{
		case MyMeshQuad.MMQT_BTNPLAY:			// play
			if (!down){
				BtnPlay();	
				sfx = SFX_TONE1;	
				}
		break;
		case MyMeshQuad.MMQT_BTNINFO:			// info
			if (!down){
				BtnInfo();	
				}
		break;
		case MyMeshQuad.MMQT_BTNEDITOR:			// editor
			if (!down){
				BtnEditor();	
				sfx = SFX_TONE1;	
				}
			break;
		case 80:			// buy
			if (!down){
				BtnBuy();	
				sfx = SFX_TONE1;	
				}
			break;
		case MyMeshQuad.MMQT_BTNADD:			// add
			if (!down){
				BtnAdd(true);
				sfx = SFX_TONE1;	
				}
			break;
		case MyMeshQuad.MMQT_BTNREMOVE:			// remove
			if (!down){
				BtnRemove();	
				sfx = SFX_TONE1;	
				}
			break;
		case MyMeshQuad.MMQT_BTNQUIT:			// quit
			if (!down){
				RequestSample(SFX_TONE1, false);
				BtnQuit();
			}
			break;
		
		case MyMeshQuad.MMQT_BTNSQUEEZE:			// squeeze
			if (!down)
				BtnSqueeze();	
			break;
		case MyMeshQuad.MMQT_BTNPUSH:			// push
			if (!down)
				BtnPush();
			break;
		case MyMeshQuad.MMQT_BTNSOLID:			// solid
			if (!down)
				BtnSolid();
			break;
		case MyMeshQuad.MMQT_BTNLIQUID:			// liquid
			if (!down)
				BtnLiquid();
			break;
		case MyMeshQuad.MMQT_BTNGAS:			// gas
			if (!down)
				BtnGas();
			break;
		case MyMeshQuad.MMQT_BTNPOOLASMA:			// poolasma
			if (!down)
				BtnPoolasma();
			break;
		
		case MyMeshQuad.MMQT_BTNLOAD:			// editor load
			if (!down){
				RequestSample(SFX_TONE1, false);
				mTurdEditor.BtnLoad();
				}
			break;
		case MyMeshQuad.MMQT_BTNSAVE:			// editor save
			if (!down){
				RequestSample(SFX_TONE1, false);
				mTurdEditor.BtnSave();
				}
			break;
		case MyMeshQuad.MMQT_BTNSETTINGS:			// editor settings
			if (!down){
				RequestSample(SFX_TONE1, false);
				mTurdEditor.BtnSettings();
			}
			break;
		case MyMeshQuad.MMQT_BTNTEST:			// editor test
			if (!down){
				RequestSample(SFX_TONE1, false);
				mTurdEditor.BtnTest();
				}
			break;
		case MyMeshQuad.MMQT_BTNSTART:			// editor start
			if (!down){
				RequestSample(SFX_TONE1, false);
				mTurdEditor.BtnStart();
				}
			break;
		case MyMeshQuad.MMQT_BTNFINAL:			// editor final
			if (!down){
				RequestSample(SFX_TONE1, false);
				mTurdEditor.BtnFinal();
				}
			break;
		case MyMeshQuad.MMQT_BTNPICK:			// editor pick
			if (!down){
				RequestSample(SFX_TONE1, false);
				mTurdEditor.BtnPick();
				}
			break;
		case MyMeshQuad.MMQT_BTNHELP:			// editor help
			if (!down){
				RequestSample(SFX_TONE1, false);
				mTurdEditor.BtnHelp();
				}
			break;
			
		default:
			
			break;
		
			}
		
		if (sfx != -1){
			RequestSample(sfx, (sfx == SFX_GAS1)?true:false);
			}
	}
	
	public void BtnSqueeze()
	{
		}
	
	/**
	 * A push needs a living turd that is neither liquid nor poolasma, and some push charge; each
	 * push lowers mTurdPushAdd by 0.01 and asks for the gas sound.
	 */
	public void BtnPush()
	{
		if (mTurdDying == 0.0f
			&& mTurdState != TSTATE_LIQUID
			&& mTurdState != TSTATE_POOLASMA)
			{
			if (mTurdPush > 0.0f){
				mTurdMesh.mTurdPush[0] = true;
				mTurdPushAdd -= 0.01f;
				RequestSample(SFX_GAS1, true);
			}
		}
	}
	
	/**
	 * A change of state is refused while the turd is dying or any object is moving; the refusal
	 * plays the wrong sound.
	 */
	public boolean CanChangeState()
	{
		if (mTurdDying == 0.0f && mDaveObjectMovings.size() == 0 && mDaveObjectMovingsAdd.size() == 0)
			return true;
		
		RequestSample(SFX_WRONG1, false);
		return false;
		}

	/**
	 * Only queues the change through mChangeTurdState, for ChangeTurdState to apply. The count is
	 * used up at request time. A request fails with the wrong sound when nothing is left or a
	 * fallable object sits on the turd, and pressing the state already held does nothing.
	 */
	public void BtnSolid()
	{
		if (CanChangeState()){
			if (mTurdState != TSTATE_SOLID){
					if (!CheckFallableAboveTurd()){			// can't change state if things are on top of turd
						if (mTurdStateCounts[TSTATE_SOLID] > 0)
							{
							mTurdStateCounts[TSTATE_SOLID]--;
							
							mChangeTurdState = TSTATE_SOLID;
							
							RequestSample(SFX_TONE1, false);
							}
						else
							RequestSample(SFX_WRONG1, false);
						}
					else
						RequestSample(SFX_WRONG1, false);
					}
				}
		}
	
	
	public void BtnLiquid()
	{
		if (CanChangeState()){
			if (mTurdState != TSTATE_LIQUID){
					if (!CheckFallableAboveTurd()){
						if (mTurdStateCounts[TSTATE_LIQUID] > 0)
						{
						mTurdStateCounts[TSTATE_LIQUID]--;
						mChangeTurdState = TSTATE_LIQUID;
						RequestSample(SFX_TONE1, false);
						}
					else
						RequestSample(SFX_WRONG1, false);
					}
					else
						RequestSample(SFX_WRONG1, false);
					}
				}
		}
	
	public void BtnGas()
	{
		if (CanChangeState()){
			if (mTurdState != TSTATE_GAS){
					if (!CheckFallableAboveTurd()){
						if (mTurdStateCounts[TSTATE_GAS] > 0)
						{
						mTurdStateCounts[TSTATE_GAS]--;
						mChangeTurdState = TSTATE_GAS;
						RequestSample(SFX_TONE1, false);
						}
					else 
						RequestSample(SFX_WRONG1, false);
					}
					else 
						RequestSample(SFX_WRONG1, false);
					}
				
		}
	}
		
	/**
	 * Unlike the other states, poolasma does not check for objects above the turd.
	 */
	public void BtnPoolasma()
	{
		if (CanChangeState()){
			if (mTurdState != TSTATE_POOLASMA){
				if (mTurdStateCounts[TSTATE_POOLASMA] > 0)
				{
				mTurdStateCounts[TSTATE_POOLASMA]--;
				mChangeTurdState = TSTATE_POOLASMA;
				RequestSample(SFX_TONE1, false);
				}
			else 
				RequestSample(SFX_WRONG1, false);
			}
			}
		}
	
	/**
	 * From the title it fades to level select. On level select it starts the chosen level, turning
	 * a choice of 0 into the random demo (-1), and does nothing while nothing is chosen.
	 */
	public void BtnPlay()
	{
		switch (mView){
		case VIEW_TITLE:											// title view...
			FadeScreen(0, 0.0f, FSE_LEVELS);
			break;
		case VIEW_LEVELS:					// level select view...
			if (mSelectedLevel != -1)
			{
				if (mSelectedLevel != 0)
					mPlayLevel = mSelectedLevel;
				else
					mPlayLevel = -1;			// random 
				FadeScreen(0, 0.0f, FSE_STARTGAME);			
				StopSFX();
			}
			break;
		}
	}
			
	public void PlayLevel()
	{
		if (mIsRegistered)
		{
			}
		
		SendMessage(4);
		
		StartGame(1, 1);
		}
		
	/**
	 * Sets the player numbers and asks for the start fade; if a fade is already running,
	 * FadeScreen refuses and the start is not queued.
	 */
	public void StartGame(int players, int player)
	{
		if (players == 1)
			mNumPlayers = 1;
		else
		{
			mNumPlayers = 2;
			mPlayerNum = player;
			DoToast(String.format("You Are Player %d", mPlayerNum), false, false, 18);
			}
			
		FadeScreen(0, 0.0f, FSE_STARTGAME);			// straight in!
		StopSFX();
	}
	
	public void StartGame()
	{
		StopSFX();

		// The six digits form the demo number, for example 0,4,2,0,0,7 gives 42007. The seed is
		// that number plus 1, so 42008, and demo 000000 never seeds with 0.
		if (mPlayLevel == -1)			// -1 is random level...
			{
			int total = 0;
			int dec = 100000;
			for (int i = 0; i < 6; i++)
				{
				total += (mDemoLevelDigits[i] * dec);
				dec /= 10; 
				}
			SpeakText(String.format("Random demo map number %d ... of ... one ... million ... levels. ", total), true); 
			total++;
			CreateDemoDaveLevels(total);
			}
		else
			{
			mTurdEditor.CreateEditorDaveLevels(true);
			int r = mGameLevels.mLevelResIds.get(mPlayLevel);
			// Levels from the list are loaded from their raw resource into the editor's levels.
			InputStream is = getResources().openRawResource(r);
	
			mTurdEditor.LoadMapIS(is);
			
			}
		
		// The fore level and its mud are built from the play level that was just made.
		mDaveLevelFore.CreateForeDaveLevel();
		DaveLevel pdlev = mDaveLevels[DLEVEL_PLAY];
		DaveLevel fdlev = mDaveLevels[DLEVEL_FORE];
		mDaveLevelFore.CreateMudDaveObjects(pdlev, fdlev);
		
		mGameOver = false;
  		mInitialiseGame = true;
  		mPlayingEditor = false;
  		CreateDaveLevelsTextures();
  		ChangeView(VIEW_GAME);
  		
		}
	
	public void CreateDaveLevelsTextures()
		{
		// Only flags each loaded level for texture creation.
		for (int i = 0; i < mDaveLevels.length; i++)
			{
			if (mDaveLevels[i] != null)
				mDaveLevels[i].mCreateTextures = true;
			}
		}
	
	/**
	 * Plays the levels already in the editor, without loading anything.
	 */
	public void TestGame()
	{
		mGameOver = false;
		mInitialiseGame = true;
		mPlayingEditor = true;
  		ChangeView(VIEW_GAME);
		}

	public void QuitGame(boolean isfinish)
	{
		// check that we're not testing game from editor...
		if (mView == VIEW_GAME || isfinish)
			if (!mPlayingEditor)
			{
			for (int i = 0; i < mDaveLevels.length; i++)
				{
				if (mDaveLevels[i] != null)
					mDaveLevels[i].FreeTextures();
				mDaveLevels[i] = null;
				
				if (mSurfaceView != null)
					if (mSurfaceView.mRenderer != null)
						{
						mDaveLevelFore.FreeMudTextures(mSurfaceView.mRenderer);
						}
				}
			mBrickDaveObjs.clear();
			mDmgdBrickDObjs.clear();
			mDmgdBarrelDObj = null;
		
			EraseGameData();
			
			FreeScrollButtons();

			// A finish leaves the view as it is; otherwise it returns to the title.
			if (!isfinish)
				ChangeView(VIEW_TITLE);
			}
	}
	
	/**
	 * Only for listed levels, never the random demo: a higher score is stored and announced
	 * through message 16, and a completed level stores its time when no time is stored (0) or the
	 * new one is faster.
	 */
	public void UpdateGameLevel()
	{
		if (mPlayLevel != -1)		// -1 is demo random level
			{
			int score = GetScore();
			if (score > mGameLevels.mLevelScores.get(mPlayLevel))
				{
				mGameLevels.mLevelScores.set(mPlayLevel, score);
				SendMessage(16);
				}
				
			if (mLevelCompleted){
				int time = mGameLevels.mLevelTimes.get(mPlayLevel); 
				if (time == 0 || mGameTimerElapsed < time)
					mGameLevels.mLevelTimes.set(mPlayLevel, mGameTimerElapsed);
					}
			}
	}
	
	public void EndTwoPlayerGame()
	{
		if (mView == VIEW_GAME && mNumPlayers == 2){
			mEndTwoPlayer = true;
			}
		}
	
	public void BtnBuy()
	{
		// mMainActivity must be set.
		mMainActivity.DoPurchase();
	}

	
	
	public void BtnQuit()
	{
		if (mMainActivity != null)
			mMainActivity.onBackPressed();
	}
	
	public void BtnInfo(){
		String text = "";
		text += "Squeeze and push to get around, eat the arse fruit for gas, and change your Turd matter state as and when is useful. ";
		text += "Use your only weapon, your ... fart, to kill the maggots, and blow holes through walls. ";
		text += "You can also quick flip up and down for a quick ... about ... turn. ";
		text += "So, collect enough rings to open your exit hole, and jump inside it. ";
		text += "And remember, you can make a skid mark, using just one finger, any time you like. ";
		SpeakText(text, true);
		}
	
	public void BtnEditor()
	{
		FadeScreen(0, 0.0f, FSE_EDITOR);
		}
	
	public void StartEditor()
	{
		mTurdEditor.InitEditor();
		mTurdEditor.RandomEditorObjects();
		mTurdEditor.CreateEditorDaveLevels(true);
		
		// for editor...
		mGameOver = false;
  		mInitialiseGame = true;
  		CreateDaveLevelsTextures();
		ChangeView(VIEW_EDITOR);
		
		TitleTuneOff();
		}

	/**
	 * While a sync is active, adding is ignored unless the chat service is listening or idle.
	 * StartAdd then gives 1 to fade to the add view, -1 to start discovery when asked, and 0 for
	 * nothing. mBluetoothMain must be set, since it is read before StartAdd's null check.
	 */
	public void BtnAdd(boolean discover)
	{
		boolean done = false;

		// while syncing, only allow adding when the chat service is idle or listening...
		if (mBluetoothMain.mSyncActive)
			if (mBluetoothMain.mChatService != null){
				int state = mBluetoothMain.mChatService.getState();
	        	if (state != BluetoothChatService.STATE_LISTEN && state != BluetoothChatService.STATE_NONE)
	        		done = true;
			}
			
		if (!done)
			switch (StartAdd()){
			case -1:
				if (discover){
					mBluetoothMain.doDiscovery();
					}
				break;
			
			case 1:
				FadeScreen(0, 0.0f, FSE_ADD);
				break;
			
			default:
				break;
			}
	}
	
	public void BtnRemove()
	{
		if (mBluetoothMain.mChatService != null)
			mBluetoothMain.mChatService.disconnect();
	}

	
	/**
	 * 1 when Bluetooth is ready and has known devices, -1 when it is ready with none, 0 without
	 * Bluetooth or when the check fails.
	 */
	public int StartAdd()
		{
		int result = 0;
		if (mBluetoothMain != null)
			if (mBluetoothMain.CheckBluetooth()){
				if (mBluetoothMain.mDevices.size() > 0)
					result = 1;
				else
					result = -1;				// no devices...
			}
		
		

		return result;
		}

	public boolean ScreenIsFading()
	{
		// An exact comparison is enough because UpdateScreenAlpha snaps the alpha onto its target.
		return (mScreenAlpha != mScreenAlphaDest);
	}
	
	/**
	 * Accepts a new fade only when none is running and reports whether it did; a refused request
	 * is lost, not queued.
	 */
	public boolean FadeScreen(int wait, float dest, int event)
	{
		boolean result = false;
		if (mScreenAlpha == mScreenAlphaDest)			// not fading!
			{
			mScreenAlphaDest = dest;
			mFadeScreenWait = wait;
			mFadeScreenEvent = event;
			result = true;
			}
		
		return result;
	}

    /**
     * Counts down the wait first, then moves 1/32 per call, so a full fade from 1 to 0 takes 32
     * calls. On arrival it runs the event, and most events start a fade back in; that new request
     * is accepted because the alpha now equals its target.
     */
    public void UpdateScreenAlpha () {
        if (ScreenIsFading()) {
            if (mFadeScreenWait != 0)
                mFadeScreenWait -= 1;
            if (mFadeScreenWait == 0) {
                final float incspeed = 0.03125F;
                if (mScreenAlphaDest < mScreenAlpha) {
                    mScreenAlpha -= incspeed;
                    if (mScreenAlphaDest > mScreenAlpha) {
                        mScreenAlpha = mScreenAlphaDest;
                    }
                } else {
                    mScreenAlpha += incspeed;
                    if (mScreenAlphaDest < mScreenAlpha) {
                        mScreenAlpha = mScreenAlphaDest;
                    }
                }
                if (mScreenAlpha == mScreenAlphaDest) {
                    switch (mFadeScreenEvent) {
                        case FSE_TITLE:
                            StartTitle();
                            FadeScreen(0, 1.0F, FSE_NONE);
                            break;

                        case FSE_LEVELS:
                            CreateLevelsButtons();
                            ChangeView(VIEW_LEVELS);
                            mSelectedLevel = -1;
                            mPrevSelectedLevel = -1;
                            FadeScreen(0, 1.0F, FSE_NONE);
                            break;

                        case FSE_EDITOR:
                            StartEditor();
                            FadeScreen(0, 1.0F, FSE_NONE);
                            break;

                        case FSE_QUITEDITOR:
                            QuitGame(true);
                            StartTitle();
                            FadeScreen(0, 1.0F, FSE_NONE);
                            break;

                        case FSE_STARTGAME:
                            StartGame();
                            FadeScreen(0, 1.0F, FSE_NONE);
                            break;

                        case FSE_TESTGAME:
                            TestGame();
                            FadeScreen(0, 1.0F, FSE_NONE);
                            break;

                        case FSE_QUITGAME:
                            mGameOver = true;
                            // Quitting a test returns to the editor. Quitting a game shows the
                            // title and only frees the game through FSE_QUITGAME2 once the fade-in
                            // has finished.
                            if (mPlayingEditor) {
                                mTurdEditor.FinishTest();
                                ChangeView(VIEW_EDITOR);
                                FadeScreen(0, 1.0F, FSE_NONE);
                                mPlayingEditor = false;
                            } else {
                                ChangeView(VIEW_TITLE);
                                FadeScreen(0, 1.0F, FSE_QUITGAME2);
                            }
                            break;

                        case FSE_QUITGAME2:
                            // view 0 is already shown, so the game is freed as a finish
                            QuitGame(true);
                            break;

                        case FSE_QUIT:
                            mMainActivity.Quit();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only records the request; mView itself is not changed here.
     */
    public void ChangeView (final int to) {
        mChangeView = to;
    }

    public void StartTitle () {
        // The high score is saved before the title is asked for.
        SaveHighScore();
        ChangeView(VIEW_TITLE);
    }

    /**
     * Only random demo games outside the editor count toward the overall high score; a new best is
     * announced through message 16.
     */
    public void UpdateHighScore () {
        if (!mPlayingEditor && mPlayLevel == -1) {
            int score = GetScore();
            if (score > mHighScore) {
                mHighScore = score;
                SendMessage(16);
            }
        }
    }

    /**
     * units is a power of ten: 0 adds 1 and 2 adds 100, starting at digit length - 1 - units and
     * carrying leftward. A carry past the top digit is dropped, so all nines plus 1 becomes 0.
     * Each time the score crosses a multiple of 2000, such as 1950 to 2050, a mini turd is offered
     * at a random angle and spin of 0..359.
     */
    public void IncreaseScore (final int units) {
        int oldscore = GetScore();
        int dig = mScoreDigits.length - 1 - units;
        while (dig >= 0) {
            ++mScoreDigits[dig];
            if (mScoreDigits[dig] < 10)
                break;
            mScoreDigits[dig] = 0;
            --dig;
        }
        int newscore = GetScore();
        if (newscore / 2000 > oldscore / 2000) {
            float dir = mRndNum.nextInt(360); // 0..359
            float spd = mRndNum.nextInt(360); // 0..359
            if (AddMiniTurd(dir, 2.0F, spd)) {
                SendMessage(20);
            }
        }
    }

    /**
     * Reads the digits back, most significant first, into an int; a ten-digit value above
     * 2147483647 wraps negative.
     */
    public int GetScore () {
        int score = 0;
        int place = 1;
        int dig = mScoreDigits.length - 1;
        while (dig >= 0) {
            score += mScoreDigits[dig] * place;
            place *= 10;
            --dig;
        }
        return score;
    }

    public void CreateDemoDaveLevels(final int seed) {
        // The seed fixes everything the generator draws, so a demo number always rebuilds the same
        // level.
        mRndNum.setSeed(seed);
        mTurdEditor.CreateDemoDaveLevels();
    }

    /**
     * Pauses rendering until no frame is in progress, asks for a capture and spins until
     * mSavedScreen shows the pixels are in. It then converts them, writes a PNG into the
     * screenshots folder and clears the name if nothing was written. The busy loops block the
     * calling thread, so it must not be the thread that renders.
     */
    public void SaveScreen () {
        boolean saved = false;
        mSavingScreen = true;
        mSaveScreenX = 0;
        mSaveScreenY = 0;
        mSaveScreenWidth = mViewWidth;
        mSaveScreenHeight = mViewHeight;
        mSaveScreenB = new int[mSaveScreenWidth * mSaveScreenHeight];
        String name = GetScreenName();
        // GetScreenName already ends in .png; stripping and adding the extension leaves it the
        // same.
        name = RemoveExtn(name);
        name = name + ExtnPng();
        mSavedScreenName = name;
        mDoRendering = false;
        int finished = 0;
        while (mAreRendering)
            finished++;
        mSaveScreen = true;
        mSavedScreen = false;
        mSavedScreenDone = false;
        mDoRendering = true;
        finished = 0;
        while (!mSavedScreen)
            finished++;
        int[] bt = new int[mSaveScreenWidth * mSaveScreenHeight];
        // swap red and blue, flip vertically and force full opacity
        for (int y = 0; y < mSaveScreenHeight; y++) {
            for (int x = 0; x < mSaveScreenWidth; x++) {
                // Each pixel has its red and blue bytes swapped, its row flipped top to bottom and
                // its alpha forced to 255: 0x80112233 becomes 0xFF332211.
                int pix = mSaveScreenB[mSaveScreenWidth * y + x];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                bt[(mSaveScreenHeight - y - 1) * mSaveScreenWidth + x] = 0xFF000000 | pix1;
            }
        }
        mSaveScreenB = null;
        Bitmap bm = null;
        final boolean bUnrotate = false;
        if (bUnrotate) { // rotate the image by 90 degrees
            int[] bt2 = new int[mSaveScreenWidth * mSaveScreenHeight];
            int ii = 0;
            for (int x = mSaveScreenWidth - 1; x >= 0; --x)
                for (int y = 0; y < mSaveScreenHeight; y++) {
                    bt2[ii] = bt[mSaveScreenWidth * y + x];
                    ++ii;
                }
            bm = Bitmap.createBitmap(bt2, mSaveScreenHeight, mSaveScreenWidth, Bitmap.Config.ARGB_8888);
        } else {
            bm = Bitmap.createBitmap(bt, mSaveScreenWidth, mSaveScreenHeight, Bitmap.Config.ARGB_8888);
        }
        File dir = GetScreensPath();
        File file = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(file, false)) {
            saved = bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception ex) {
        }
        // no name for a file not written, so the share carries no missing picture
        if (!saved)
            mSavedScreenName = "";
        // The bitmap is recycled after the PNG is written, and mSavedScreenDone marks the capture
        // as finished.
        bm.recycle();
        mSavedScreenDone = true;
        mSavingScreen = false;
    }

    /**
     * The later setType replaces the earlier one. The intent goes out typed text/plain while still
     * carrying the image stream. An empty filename (no picture saved) sends the text alone.
     */
    public boolean TwatImage(final Intent taskIntent, final String path, final String filename, final String text) {
        // The return value tells the caller whether an app in a com.twitter package was found and
        // pinned, and the caller only starts the intent then.
        Global global = (Global) getApplicationContext();
        final File file = new File(path, filename);
        taskIntent.setType("image/*");
        if (filename.length() > 0)
            taskIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        taskIntent.setType("text/plain");
        taskIntent.putExtra(Intent.EXTRA_TEXT, text);
        taskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return global.ResolveTwitter(taskIntent);
    }

    /**
     * Builds the post text from the user's name, one random line, fixed link lines, tags and a
     * random number of 100..999. It then pins a send intent to a com.twitter package and starts it
     * if one was found. nextInt(6) draws 0..5, so the line is one of the first six.
     */
    public void TwatImage() {
        Global global = (Global) getApplicationContext();
        String postText = GetDeviceUserName();
        switch (mRndNum.nextInt(6)) {
                case 0: postText = postText + " was playing with their Angry Turds again !-)\n"; break;
                case 1: postText = postText + " just got a shit score on Angry Turds !-)\n"; break;
                case 2: postText = postText + " is totally crap at Angry Turds !-)\n"; break;
                case 3: postText = postText + " is (sometimes) shit hot at Angry Turds !-)\n"; break;
                case 4: postText = postText + " likes making one-fingered skid-marks with Angry Turds !-)\n"; break;
                case 5: postText = postText + " was just dirty-protesting with Angry Turds !-)\n"; break;
                case 6: postText = postText + " was on mushrooms and a suppository in Angry Turds !-)\n"; break;
                default: break;
        }
        postText = postText + "store.example/apps/details?id=APP_ID_PLACEHOLDER\n";
        postText = postText + "social.example/angry-turds\n";
        postText = postText + "https://video.example/watch?v=VIDEO_ID_PLACEHOLDER\n";
        postText = postText + "#examplestudio #angryturds #indiedev #indiegame #indiegames #gamedev ";
        postText = postText + String.format("%d", mRndNum.nextInt(900) + 100);
        Intent taskIntent = DoTwitterShare(postText, true);
        if (taskIntent != null) {
            // The path name ends in a slash; File joins it with the screenshot name.
            final String path = global.GetScreensPathName();
            boolean outbound = TwatImage(taskIntent, path, mSavedScreenName, postText);
            if (outbound) {
                startActivity(taskIntent);
            }
        }
    }

    /**
     * With send, returns a bare ACTION_SEND intent that the caller fills, and the tweet address is
     * not used. Otherwise it returns a view intent for the tweet address, or null when no app in a
     * com.twitter package handles it.
     */
    public Intent DoTwitterShare(final String text, final boolean send) {
        Global global = (Global) getApplicationContext();
        String urltext = urlEncode(text);
        String tweet = String.format("https://twitter.com/intent/tweet?text=%s", urltext);
        Intent taskIntent;
        if (send) {
            taskIntent = new Intent(Intent.ACTION_SEND);
        } else {
            taskIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweet));
            if (!global.ResolveTwitter(taskIntent))
                taskIntent = null;
        }
        return taskIntent;
    }

    public String GetATurdsText1 () {
        String text;
        // nextInt(11) draws 0..10; 0 has no case label, so it takes the default line.
        switch (mRndNum.nextInt(11)) {
            default:
                text = "Powered by super-heated bromine. Well, some kind of brown gas, anyway !-)\n"; break;
            case 1:
            text = "Drag yourself out of the sewer and ascend the chocolate path of enlightenment, to ultimately ...\n"; break;
            case 2:
                text = "... transcend the physical plane, and evolve to become an eternal, and infinite, Brown God(dess) !-)\n"; break;
            case 3:
                text = "And they say you can't polish a turd !-)\n"; break;
            case 4:
                text = "Squeeze, Push. Squeeze, Squeeze, Push !-)\n"; break;
            case 5:
                text = "When maggots are your enemas. Sorry, enemies !-)\n"; break;
            case 6:
                text = "Play with some Good Mud today !-)\n"; break;
            case 7:
                text = "Tis fartingly good clean fun !-)\n"; break;
            case 8:
                text = "Watch out for the Sewer Balloons ... dey ain't balloons !-)\n"; break;
            case 9:
                text = "You are a Turd, and you can exist in one of four states of matter: Solid, Liquid, Gas, or Poolasma (a super-heated ring!-)\n"; break;
            case 10:
                text = "Shit happens !-)\n"; break;
        }
        return text;
    }

    /**
     * Reads the display name from the first row of the device profile. With no contacts read
     * access, no profile row or no name, "Someone" stands in.
     */
    public String GetDeviceUserName () {
        String text = null;
        try {
            // Without contacts permission the query throws SecurityException, which is caught, and
            // the name falls back.
            Cursor c = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst())
                    text = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                c.close();
            }
        } catch (SecurityException ex) {
        }
        return text != null ? text : "Someone";
    }

    public String GetScreenName()
	{
    	// Builds "AngryTurds" + year + two-digit month, day, hour, minute, then "_" and two-digit
    	// seconds + ".png". Calendar.MONTH counts from 0, hence the + 1.
    	Calendar cal = Calendar.getInstance();
        int sec = cal.get(Calendar.SECOND);
        int min = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        return String.format("AngryTurds%d%02d%02d%02d%02d_%02d.png", year, month, day, hour, min, sec);
	}
    
    /**
     * Cuts at the last '.': "a.b.png" gives "a.b", a name without a dot is unchanged, and ".png"
     * gives "".
     */
    public String RemoveExtn(String s)
	{
		final int len = s.length();
		int i = len - 1;
		while (i >= 0)
		{
			if (s.charAt(i) == '.')
			{
				s = s.substring(0, i);
				break;
			}
			--i;
		}
		return s;
	}
    
    public String ExtnMap () {
        return ".atm";
    }

    public String ExtnMeshHeader () {
        return ".mhd";
    }

    public String ExtnMesh () {
        return ".msh";
    }

    public String ExtnStl () {
        return ".stl";
    }

    public String ExtnPng () {
        return ".png";
    }

    /**
     * Calls each directory getter that creates its folder; the ...PathName variants only build
     * strings and create nothing.
     */
    public void EnsurePaths () {
        GetDataPath();
        GetMapsPath();
        GetScreensPath();
    }

    /**
     * Relative path added to the external storage root by the getters below.
     */
    public String GetFilesPath () {
        return "/Android/data/com.lannenix.dave.angryturds";
    }

    /**
     * mkdirs creates any missing folders on every call; its result is not checked, so the returned
     * File may not exist.
     */
    public File GetDataPath () {
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + GetFilesPath() + "/data");
        dir.mkdirs();
        return dir;
    }

    public String GetMeshPathName () {
        File path = Environment.getExternalStorageDirectory();
        return path.getAbsolutePath() + GetFilesPath() + "/meshes";
    }

    public String GetMapsPathName () {
        File path = Environment.getExternalStorageDirectory();
        return path.getAbsolutePath() + GetFilesPath() + "/maps";
    }

    public File GetMapsPath () {
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + GetFilesPath() + "/maps");
        dir.mkdirs();
        return dir;
    }

    /**
     * Ends in a slash, unlike the File that GetScreensPath returns for the same folder.
     */
    public String GetScreensPathName() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return path.getAbsolutePath() + "/AngryTurds/";
    }

    public File GetScreensPath() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(path.getAbsolutePath() + "/AngryTurds");
        dir.mkdirs();
        return dir;
    }

    /**
     * With stop set, speech already running is cut off first; the call does nothing without a
     * speaker.
     */
    public void SpeakText(final String text, final boolean stop) {
        if (mTextSpeaker != null) {
            if (stop)
                StopSpeech();
            mTextSpeaker.SpeakText(text);
        }
    }

    public void SpeakText(final String text) {
        if (mTextSpeaker != null)
            mTextSpeaker.SpeakText(text);
    }

    public void StopSpeech() {
        if (mTextSpeaker != null)
            mTextSpeaker.StopSpeech();
    }

    /**
     * Only ASCII letters change: "abc-é" becomes "ABC-é".
     */
    public String CapitaliseText (String s) {
        String UpCase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < s.length(); i++) {
            char chr = s.charAt(i);
            if ((chr >= 'a') && (chr <= 'z')) {
                chr = (char) (chr - 'a');
                s = s.substring(0, i) + UpCase.charAt(chr) + s.substring(i+1, s.length());
            }
        }
        return s;
    }

    /**
     * The ASCII counterpart of CapitaliseText: "ABC-É" becomes "abc-É".
     */
    public String DecapitaliseText (String s) {
        final String LoCase = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < s.length(); i++) {
            char chr = s.charAt(i);
            if ((chr >= 'A') && (chr <= 'Z')) {
                chr = (char) (chr - 'A');
                s = s.substring(0, i) + LoCase.charAt(chr) + s.substring(i + 1, s.length());
            }
        }
        return s;
    }

    /**
     * Removes only ' ' characters, so tabs stay; an empty string comes back unchanged.
     */
    public String RemoveAllSpaces (String s) {
        String NoSpace = "";
        if (!s.isEmpty()) {
            String r = s;
            int i;
            final int len = r.length();
            for (i = 0; i < len; ++i) {
                if (r.charAt(i) != ' ')
                    NoSpace = NoSpace + r.substring(i, i + 1);
            }
            s = NoSpace;
        }
        return s;
    }

    /**
     * Strips leading spaces and trailing spaces, and trailing dots too when enddots is set: "
     * map.. " becomes "map" with enddots and "map.." without. Leading dots are kept.
     */
    public String RemoveEndsSpaces (String s, final boolean enddots) {
        if (!s.isEmpty()) {
            int len = s.length();
            while ((len > 0) && (s.charAt(0) == ' ')) {
                s = s.substring(1, len);
                --len;
            }
            len = s.length();
            if (len > 0) {
                while ((len > 0) && ((s.charAt(len - 1) == ' ') || (enddots && (s.charAt(len - 1) == '.')))) {
                    s = s.substring(0, len - 1);
                    --len;
                }
            } else {
                len = s.length();
            }
        }
        return s;
    }

    /**
     * Each swap keeps the length, so the loop bound fixed at the start stays valid.
     */
    public String ReplaceSpacesWithUScores (String s) {
        final String ReplaceStr = "_";
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (s.charAt(i) == ' ') {
                s = s.substring(0, i) + ReplaceStr.charAt(0) + s.substring(i + 1, s.length());
            }
        }
        return s;
    }

    public String ReplaceUScoresWithSpaces (String s) {
        final String ReplaceStr = " ";
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (s.charAt(i) == '_') {
                s = s.substring(0, i) + ReplaceStr.charAt(0) + s.substring(i + 1, s.length());
            }
        }
        return s;
    }

    /**
     * Keeps only spaces, ASCII letters and underscores: "Level 2-b" becomes "Level b".
     */
    public String EnsureSafeFileName (String s) {
        String safe = "";
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            char chr = s.charAt(i);
            if (
                    (chr == ' ') ||
                            ((chr >= 'A') && (chr <= 'Z')) ||
                            (chr == '_') ||
                            ((chr >= 'a') && (chr <= 'z'))
                    ) {
                safe += (s.substring(i, i+1));
            }
        }
        s = safe;
        return s;
    }
    
    // orders by length first, then character by character
    int CompareStrings (String s1, String s2) {
		// Shorter strings sort first: "ab" against "b" gives 1. Equal lengths compare character
		// codes, so "ab" against "ac" gives -1, and identical strings give 0.
		int outcome = -1;
		if (s1.length() >= s2.length()) {
			if (s2.length() >= s1.length()) {
				outcome = 0;
				for (int i = 0; i < s1.length(); i++) {
					if (s1.charAt(i) < s2.charAt(i)) {
						outcome = -1;
						break;
					} else
						if (s2.charAt(i) < s1.charAt(i)) {
							outcome = 1;
							break;
						}
				}
			} else
				outcome = 1;
		}
		return outcome;
	}

    public boolean CheckPermReadStorage () {
        // The permission helpers map each Manifest permission to its PERMIT_ request code and
        // share CheckPermission.
        return CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMIT_READ_STORAGE);
    }

    public boolean CheckPermWriteStorage () {
        return CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMIT_WRITE_STORAGE);
    }

    public boolean CheckPermAccounts () {
        return CheckPermission(Manifest.permission.GET_ACCOUNTS, PERMIT_ACCOUNTS);
    }

    public boolean CheckPermReadContacts () {
        return CheckPermission(Manifest.permission.READ_CONTACTS, PERMIT_READ_CONTACTS);
    }

    public boolean CheckPermWriteContacts () {
        return CheckPermission(Manifest.permission.READ_CONTACTS, PERMIT_WRITE_CONTACTS);
    }

    /**
     * With neither activity set it returns false without asking. Below API 23 permissions are
     * granted at install, so it returns true. Otherwise a missing permission is requested through
     * the main activity, or else the start activity, and false is returned now; the answer arrives
     * later in that activity's permission-result callback.
     */
    public boolean CheckPermission (final String perm, final int code) {
        boolean ok = false;
        if ((mMainActivity != null) || (mStartActivity != null)) {
            Integer sdk = Build.VERSION.SDK_INT;
            if (sdk >= 23) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    if (mMainActivity != null)
                        ActivityCompat.requestPermissions(mMainActivity, new String[] {perm}, code);
                    else
                        ActivityCompat.requestPermissions(mStartActivity, new String[] {perm}, code);
                } else
                    ok = true;
            } else
                ok = true;
        }
        return ok;
    }

    //==============================================================================================
    public boolean SkidMarksClxn (MyMeshQuad mmq, float[] p0, final float[] p1, float[] intersection) {
        // Tests the segment p0-p1 against each skid mark whose alpha is at least 96. A mark's ends
        // lie at ±width/2 on its local X, turned by its world rotation and moved to its position.
        // The first crossing returns true, with the point in intersection, and the scan runs with
        // mSkidMarksLock raised.
        boolean clxn = false;
        ++mSkidMarksLock;
        float[] skidp0 = new float[4];
        float[] skidp1 = new float[4];
        // the local ends, as multiplyMV's result must not overlap its input
        float[] skidl0 = new float[4];
        float[] skidl1 = new float[4];
        for (int i = 0; i < mSkidMarks.size(); ++i) {
            MyMeshQuad skidmark = mSkidMarks.get(i);
            if (skidmark.mAlphaValue >= 96.0) {
                skidl0[0] = -skidmark.mWidth / 2.0F;
                skidl0[1] = 0.0F;
                skidl0[2] = 0.0F;
                skidl0[3] = 1.0F;
                skidl1[0] = skidmark.mWidth / 2.0F;
                skidl1[1] = 0.0F;
                skidl1[2] = 0.0F;
                skidl1[3] = 1.0F;
                Matrix.multiplyMV(skidp0, 0, skidmark.mWorldRotation, 0, skidl0, 0);
                Matrix.multiplyMV(skidp1, 0, skidmark.mWorldRotation, 0, skidl1, 0);
                skidp0[0] += skidmark.mWorldCoords[0];
                skidp0[1] += skidmark.mWorldCoords[1];
                skidp0[2] += skidmark.mWorldCoords[2];
                skidp1[0] += skidmark.mWorldCoords[0];
                skidp1[1] += skidmark.mWorldCoords[1];
                skidp1[2] += skidmark.mWorldCoords[2];
                int ii = mMyMaths.IntersectLines(skidp0, skidp1, p0, p1, intersection);
                if (ii == MyMaths.CLI2D_YES) {
                    clxn = true;
                    break;
                }
            }
        }
        --mSkidMarksLock;
        return clxn;
    }

    /**
     * Places the pickup at the square's world position, plus the current offset when the object
     * there is moving, and queues it in the Add list. The play level must be loaded.
     */
    public PickedUpObject CreatePickedUpObject (final int mapx, final int mapy, final int type, final int texture) {
        DaveLevel l = mDaveLevels[DLEVEL_PLAY];
        float[] coords = new float[] {l.GetWorldX(mapx), l.GetWorldY(mapy), l.mWorldZ};
        DaveObjectMoving dmo = l.FindDaveObjectMoving(mapx, mapy);
        if (dmo != null) {
            coords[0] += l.DaveObjectMovingXOffset(dmo);
            coords[1] += l.DaveObjectMovingYOffset(dmo);
        }
        PickedUpObject puo = new PickedUpObject(type, mapx, mapy, texture, coords);
        mPickedUpObjectsAdd.add(puo);
        return puo;
    }

    /**
     * The explosion is two cells wide, with one of the three consecutive explosion sounds.
     */
    public void CreateMyExplosion (final int mapx, final int mapy) {
        DaveLevel l = mDaveLevels[DLEVEL_PLAY];
        float[] coords = new float[] {l.GetWorldX(mapx), l.GetWorldY(mapy), l.mWorldZ};
        MyExplosion me = new MyExplosion(this, coords, l.mXYSize * 2.0F);
        mMyExplosionsAdd.add(me);
        final int sfx = mRndNum.nextInt(3) + SFX_XPLSN1;
        RequestSample(sfx, false);
    }

	// =================================================================	
	// Create a ring object
	// =================================================================	

	public void CreateMyRing(MyMeshQuad mmq)
	{
		// Puts the ring 2 units behind the mesh along its Y axis. The angle from world +Y is made
		// negative when the axis points toward -X, so an axis of (1,0,0) gives 90 and (-1,0,0)
		// gives -90.
		float[] coords = new float[3];						//local vars
		float[] axis = new float[3];						//local vars
		float[] vec = new float[3];						//local vars
		
		mmq.GetYAxis(axis);								//get mesh y axis			
		coords[0] = mmq.mWorldCoords[0] - axis[0]*2.0f;		//move back behind turd
		coords[1] = mmq.mWorldCoords[1] - axis[1]*2.0f;		//move back behind turd
		coords[2] = mmq.mWorldCoords[2] - axis[2]*2.0f;		//move back behind turd
		
		vec[0] = 0.0f;
		vec[1] = 1.0f;
		vec[2] = 0.0f;

		float angle = mMyMaths.AngleBetweenVector3(axis,vec);
		if (axis[0] < 0.0f)
			angle = -angle;
			
		MyRing mr = new MyRing(this,coords,angle);			//create ring object
		mMyRingsAdd.add(mr);
	}

	// =================================================================	
	// Create a myGas object
	// =================================================================	
	public void CreateMyGas(float[] coords, float[] move, int colour)
	{						
		// Only queues the gas in the Add list.
		MyGas mg = new MyGas(this,coords,move, colour);		//create gas object			
		mMyGasesAdd.add(mg);
	}

	// =================================================================	
	// Find a myGas object
	// =================================================================	
	public MyGas FindMyGas(int mapx, int mapy, int colours, boolean dest)
	{	
		// colours is a bit mask of gas colours, with 0 meaning any: 5 (binary 101) accepts colours
		// 0 and 2. A gas matches on its own square or, when dest is set, on its destination
		// square; the first match in list order is returned.
		MyGas mygas = null;
		mMyGasesLock++;
		for (int i=0; i<mMyGases.size(); i++)
		{
			MyGas mg = mMyGases.get(i);
			boolean colour_ok = false;
			if (colours == 0)
			{
				colour_ok = true;
			}
			else
			{
				if ((1<<mg.mColour & colours) != 0)
					colour_ok = true;
			}
			if (colour_ok && mg.mMapX == mapx && mg.mMapY == mapy)
			{
				mygas = mg;
				break;
			}
			if (colour_ok && dest && mg.mDestMapX == mapx && mg.mDestMapY == mapy)
			{
				mygas = mg;
				break;
			}
		}
		mMyGasesLock--;
		return(mygas);	
	}

	// =================================================================	
	// Find a myGas dest
	// =================================================================	
	public MyGas FindMyGasDest(int mapx, int mapy)
	{	
		// Matches on the destination square only, whatever the colour.
		MyGas mygas = null;
		mMyGasesLock++;
		for (int i=0; i<mMyGases.size(); i++)
		{
			MyGas mg = mMyGases.get(i);
			if (mg.mDestMapX == mapx && mg.mDestMapY == mapy)
			{
				mygas = mg;
				break;
			}
		}	
		mMyGasesLock--;
		return(mygas);	
	}
	
	// =================================================================	
	// Create a Bubble thingy
	// =================================================================	

	public void CreateMyBubble(MyMeshQuad mmq, float size)
	{
		// Bubbles only form below the water line. A size of exactly 0.5 is pushed 1..2 units in a
		// random direction so that small bubbles spread out, and each bubble plays one of three
		// bubble sounds.
		float[] coords = new float[3];						//local vars
		float[] axis = new float[3];						//local vars
		
		mmq.GetYAxis(axis);								//get mesh y axis			
		float x = mmq.mWorldCoords[0] - axis[0]*2.0f;		//move back behind turd
		float y = mmq.mWorldCoords[1] - axis[1]*2.0f;		//move back behind turd
		float z = mmq.mWorldCoords[2] - axis[2]*2.0f;		//move back behind turd
		
		if (y < mWaterWorldY)
		{
			if (size == 0.5f)
			{
				float[] vec = {mMyMaths.RandomFloat(1.0f, 2.0f),0,0};
				mMyMaths.RotateVectorZ(vec,0,mMyMaths.RandomFloat(0, 360));
				x += vec[0];
				y += vec[1];
			}
			coords[0] = x;
			coords[1] = y;
			coords[2] = z;
			
			MyBubble mb = new MyBubble(this,coords,size);			//create bubble object
			mMyBubblesAdd.add(mb);
			
			int sfx = mRndNum.nextInt(3)+SFX_BUBBLE1;
			RequestSample(sfx,false);
		}
	}
		
	// =================================================================	
	// Create a smoke thing
	// =================================================================	
	
	public void CreateTurdSmoke(MyMeshQuad mmq)
	{
		// Smoke starts at the turd and moves opposite the mesh's Y axis, as the existing comment
		// says; four UpdateMove calls start it four steps along that path, and it is then queued
		// in the Add list.
		MySmoke ms = new MySmoke();											//create smoke object
		ms.SetCoords(mmq.mWorldCoords);										//at turds coords
		float a = mRndNum.nextInt(360);
		ms.Init(2.0f,a,1.0f);
		float[] y = new float[3];							
		mmq.GetYAxis(y);													//get mesh y axis			
		mMyMaths.UnitVector3(y,-0.25f);											//set smoke movment (in opposite direction to y axis)
		ms.SetMove(y);														//set move
		for (int i=0; i<4; i++)
		{
			ms.UpdateMove();							
		}
		mMySmokesAdd.add(ms);
	}
	
	// =================================================================	
	// Create a DaveObject moving thing
	// =================================================================	
	
	public void CreateDaveObjectMoving(DaveObject dobj, int sx, int sy, int dx, int dy, boolean falling)
	{						
		// Ignored when no play level is loaded.
		DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
		if (dlev != null)
		{
			DaveObjectMoving dom = new DaveObjectMoving(dobj, sx, sy, dx, dy, falling);			//create moving object
			mDaveObjectMovingsAdd.add(dom);
		}
	}
			
	// =================================================================	
	// Create a DaveObject removed thing
	// =================================================================	
	
	public void CreateDaveObjectRemove(DaveObject[] dobjectp, int mapx, int mapy)
	{						
		// Queues the removal and clears the caller's reference through the one-element array.
		CreateDaveObjectRemove(dobjectp[0], mapx, mapy);
		dobjectp[0] = null;
	}

	public void CreateDaveObjectRemove(DaveObject dobj, int mapx, int mapy)
	{						
		DaveObjectRemove dor = new DaveObjectRemove(dobj, mapx, mapy);		//create remove object
		mDaveObjectRemovesAdd.add(dor);
	}

	/**
	 * Matches the same object at the same square, searching newest first; queued Add entries are
	 * not searched.
	 */
	public DaveObjectRemove FindDaveObjectRemove(DaveObject dobj, int mapx, int mapy)
	{
		DaveObjectRemove dobjrem = null;
		mDaveObjectRemovesLock++;
		for (int i=mDaveObjectRemoves.size()-1; i >= 0; i--)
		{
			DaveObjectRemove dor = mDaveObjectRemoves.get(i);
			if (dor != null && dor.mDaveObject == dobj && dor.mMapX ==mapx && dor.mMapY==mapy)
			{
				dobjrem = dor;
				break;
			}
		}
		mDaveObjectRemovesLock--;
		return(dobjrem);
	}

	/**
	 * Half the frame count plus twice the map x and y, wrapped to 24: frame 100 at (3, 4) gives 50
	 * + 6 + 8 = 64, and 64 % 24 = 16. Squares next to each other are offset by 2.
	 */
	public int GetRingTexture(int mapx, int mapy)
	{
		int txt = mSurfaceView.mRenderer.mFrameCount/2;
		txt += (mapx * 2);
		txt += (mapy * 2);
		txt %= 24; // wave texture length
		return(txt);
	}
				
	// =================================================================	
	// Reset turd flip over variables
	// =================================================================	
	
	public void ResetTurdFlip()
	{
		// Taking the current tilt as the previous angle keeps the next CheckTurdFlip from seeing a
		// stale crossing.
		mFlipTurd1 = 0;
		mFlipTurd2 = 0;
		mFlipTurdFrame = 0;
		mStartFlipTurd = false;
		mPrevFlipTurdAngle = mTiltZAngle;
	}

	// =================================================================	
	// Check if turd was tilted past -45 degrees and back within 50 frames
	// to start a turd flip
	// =================================================================	
	public void CheckTurdFlip()
	{
		// Looks for the tilt crossing below -45 degrees and back within 50 frames: crossings at
		// frames 100 and 130 (gap 30) start a flip. A first crossing with no return after 50
		// frames is dropped. Nothing is checked during a flip or while dying, but the previous
		// angle is always updated.
		MyRenderer mr = null;
		if (mSurfaceView != null)
			mr = mSurfaceView.mRenderer;
			
		if (mFlipTurdFrame == 0 && mTurdDying == 0 && mr != null)
		{
			int f = mr.mFrameCount;
			float a = mTiltZAngle;
					
			if (mFlipTurd1 == 0)
			{
				if (a < -45.0f && mPrevFlipTurdAngle > -45.0f)
					mFlipTurd1 = f;
			}
			else
			{
				if (mFlipTurd2 == 0)
				{
					if (a > -45.0f && mPrevFlipTurdAngle < -45.0f)
						mFlipTurd2 = f;
				}
			}
				
			if (mFlipTurd1 != 0 && mFlipTurd2 != 0)
			{
				if (mFlipTurd2 - mFlipTurd1 > 0 && mFlipTurd2 - mFlipTurd1 < 50)
					mStartFlipTurd = true;
				mFlipTurd1 = mFlipTurd2 = 0;
			}
			else if (mFlipTurd1 != 0 && mFlipTurd2 == 0)
			{
				if (f - mFlipTurd1 > 50)
					mFlipTurd1 = mFlipTurd2 = 0;
			}
			else if (mFlipTurd1 == 0 && mFlipTurd2 != 0)
			{
				mFlipTurd1 = mFlipTurd2 = 0;
			}
		}

		mPrevFlipTurdAngle = mTiltZAngle;
	}

	// =================================================================	
	// Start turd flip rotation
	// =================================================================	
	
	public void StartTurdFlip()
	{
		// Starts an 8-frame flip for UpdateTurdFlip to run.
		mFlipTurdFrame = FLIP_FRAMES;
	}
		
	// =================================================================	
	// Rotate turd while flip is in progress
	// =================================================================	
	
	public void UpdateTurdFlip()
	{
		// Turns mesh 1 by 22.5 degrees per frame while frames remain: 8 frames make 180 degrees.
		MyMeshQuad mmq = mTurdMeshes[1];
		
		if (mFlipTurdFrame != 0)
		{
			mFlipTurdFrame--;
			mmq.Rotate(0,0,22.5f);
		}
	}
				
	// =================================================================	
	// StartTurdDying - begin animation of turd stinker dying
	// =================================================================	
	public void StartTurdDying()
	{
		// Runs only once per death. A poolasma turd has the level re-check falling objects at its
		// square and its destination. The turd's motion, push and textures are reset, and the dead
		// eyes are set 10 units long and 180 degrees apart at a random angle. The last life also
		// arms the screenshot share and says "Game Over".
		DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
		if (mTurdDying == 0)
		{
			ResetTurdFlip();
			
			if (mTurdState == TSTATE_POOLASMA && dlev != null)
			{
				MyMeshQuad mmq = mTurdMeshes[1];
				
				float x = mmq.mWorldCoords[0];
				float y = mmq.mWorldCoords[1];
		
				int mapx = dlev.GetMapX(x);
				int mapy = dlev.GetMapY(y);
				
				dlev.CheckDaveObjectFall(mapx,mapy);
			
				if (mTurdPoolasmaDestX != -1 && mTurdPoolasmaDestY != -1)
					dlev.CheckDaveObjectFall(mTurdPoolasmaDestX,mTurdPoolasmaDestY);
			}
			MyMeshQuad mmq = mTurdMeshes[1];		//reset turd mesh
			
			mmq.ResetWorldMove();
			mmq.ResetWorldMoved();
			mmq.SetScales(1.0f, 1.0f, 1.0f);
		
			mTurdPush = 0.0f;
			mTurdPushAdd = 1.0f;
			mTurdSqueeze = 0.0f;
			mTurdMesh.mTurdPush[0] = false;
			mTurdMesh.mTurdSmoke[0] = 0;
			mTurdMesh.mTurdTexture[0] = TURD_FORWARD;
			mTurdMesh.mTurdTxtTime[0] = 50;
			
			mTurdDeadEye1[0] = 10.0f;
			mTurdDeadEye1[1] = 0.0f;
			mTurdDeadEye1[2] = 0.0f;
		
			mTurdDeadEye2[0] = 10.0f;
			mTurdDeadEye2[1] = 0.0f;
			mTurdDeadEye2[2] = 0.0f;
		
			float r = mMyMaths.RandomFloat(0.0f, 360.0f);
		
			mMyMaths.RotateVectorZ(mTurdDeadEye1, 0, r);
			mMyMaths.RotateVectorZ(mTurdDeadEye2,0,180+r);
		
			mTurdDying = 0.01f;
			
			RequestSample(SFX_UHOH1,false);
		
			if (mTurdsCount == 1 && mGotTwitter && mPlayingEditor == false)
			{
				if (mIsRegistered == false)
					SendMessage(9);
				mSavedScreen = false;
				mSaveScreenEndGame = true;
			}
			
			if (mTurdsCount == 1)
			{
				SpeakText("Game Over. ",true);
			}
		}
	}
	
	// =================================================================	
	// UpdateTurdDying - animation of turd stinker dying - called every frame
	// =================================================================	
	public void UpdateTurdDying()
	{
		// Freezes the turd and advances the animation by 0.01, so from 0.01 it takes about 99
		// calls to reach 1. Then a life is taken. With lives left, maggots in the 7 by 7 squares
		// around the turd die and the turd resets. At zero lives the timer stops, the high score
		// is saved and the game-over fade starts unless a screenshot is pending.
		MyMeshQuad mmq = mTurdMeshes[1];
	
		mmq.ResetWorldMove();
		mmq.ResetWorldMoved();

		mTurdDying += 0.01f;
	
		if (mTurdDying >= 1.0f)
		{
			if (mTurdsCount <= 0)
			{
				mTurdDying = 1.0f;
			}
			else
			{
				mTurdDying = 0.0f;
				mTurdsCount--;
				if (mTurdsCount <= 0)
				{
					mGameTimerOn = false;
					mTurdsCount = 0;

					UpdateHighScore();
					SaveHighScore();				//save score file
					
					if (mSaveScreenEndGame == false)
					{
						FadeScreen(0,0.0f,FSE_QUITGAME);
					}
				}
				else
				{
					DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
					if (dlev != null)
					{
						float x = mmq.mWorldCoords[0];
						float y = mmq.mWorldCoords[1];
						
						int mx = dlev.GetMapX(x);
						int my = dlev.GetMapY(y);

						for (int y1 = -3; y1 <= 3; y1++)			//check squares around turd
						{
							for (int x1 = -3; x1 <= 3; x1++)
							{
								DaveObject dobj = dlev.GetMapObject(mx+x1,my+y1);
								if (dobj != null)
								{
									if (dobj.mType == 32)
									{
										MyMeshQuad maggot = (MyMeshQuad) dlev.mMeshes.get(dobj.mMesh);
										dlev.StartMaggotDying(dobj, maggot);
									}
								}
							}
						}
					}
					ResetTurdState();
				}
			}

		}
	}

	// =================================================================	
	// Check if fallable DaveObject is above stinker
	// =================================================================	
	public boolean CheckFallableAboveTurd()
	{
		// Looks only at the square one row up in map y from turd mesh 1, and asks the
		// fallable_objs table, indexed by object type, about it.
		DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
		if (dlev != null)
		{
			MyMeshQuad mmq = mTurdMeshes[1];
			
			int mapx = dlev.GetMapX(mmq.mWorldCoords[0]);
			int mapy = dlev.GetMapY(mmq.mWorldCoords[1]);
			
			DaveObject dobj = dlev.GetMapObject(mapx, mapy-1);
			if (dobj != null)
			{
				if (mGameMeshConstants.fallable_objs[dobj.mType] == true)
					return(true);
			}
		}
		return(false);
	}
	
	// =================================================================	
	// Create gas in the first empty neighbouring square without gas
	// =================================================================	
	public boolean CheckGasLeak(int mapx, int mapy)
	{
		// Tries the four neighbours in the order (0,-1), (-1,0), (1,0), (0,1), and puts gas in the
		// first that is empty with no gas on it or heading to it. The colour is (mapx XOR mapy) %
		// MG_RNDCOLOURS of the leaking square. Returns whether gas was made.
		boolean done = false;
		DaveLevel dlev = mDaveLevels[DLEVEL_PLAY];
		
		if (dlev != null)
		{
			float [] coords = new float[3];
			float [] move = new float[3];
			
			for (int y=-1; y<=1; y++)
			{
				for (int x=-1; x<=1; x++)
				{
					if ((x!=0 && y==0) || (x==0 && y!=0))
					{
						int mx = mapx + x;
						int my = mapy + y;
						if (dlev.MapSquareEmpty(mx,my))
						{
							if (FindMyGas(mx,my,0,true) == null)
							{
								coords[0] = dlev.GetWorldX(mx);
								coords[1] = dlev.GetWorldY(my);
								coords[2] = dlev.mWorldZ;
								int colour = (mapx ^ mapy) % MyGas.MG_RNDCOLOURS;
								CreateMyGas(coords,move,colour);
								RequestSample(SFX_AIR1,false);
								done = true;
							}
						}
					}
					if (done)
						break;
				}
				if (done)
					break;
			}
		}
		
		return(done);
	}

	// =================================================================	
	// CheckExtn - check file name has given extn
	// =================================================================	

	public boolean CheckExtn(String name,String extn)
	{
		// Case-sensitive suffix test: "level.ATM" does not end in ".atm".
		int nl = name.length();
		int el = extn.length();
		if (nl < el)
			return(false);
		int i;
		for (i=0; i<el; i++)
		{
			char nc = name.charAt(nl-el+i);
			char ec = extn.charAt(i);
			if (nc != ec)
				return(false);
		}
		return(true);
	}
	
	// =================================================================	
	// CloseExplorer - tidy explorer names and send result message
	// =================================================================	
	public void CloseExplorer(boolean cancel)
	{
		// Trims spaces and trailing dots from both names, then asks for a background load (message
		// 10) or save (message 11) unless cancelled.
		mExplorerPath = RemoveEndsSpaces(mExplorerPath,true);
		mExplorerFile = RemoveEndsSpaces(mExplorerFile,true);
		if (cancel == false)
		{
			switch(mExplorerMode)
			{
			case EXM_LOAD:
				SendMessage(10);
				break;

			case EXM_SAVE:
				SendMessage(11);
				break;
			}
		}
	}

	//////////////////////////////////////////////
	///////// 6 digit level codes ///////////
	//////////////////////////////////////////////
	
	public void SaveDemoLevelDigits()
	{
		// Writes six 4-byte ints, 24 bytes, over data3.bin; any error is ignored and leaves the
		// file as far as it got.
		File directory = GetDataPath();
		File file = new File(directory, "data3.bin");
		try
		{
			FileOutputStream fos;
			fos = new FileOutputStream(file,false);
			for (int i=0; i<6; i++)
				WriteFileInt(fos,mDemoLevelDigits[i]);
			fos.close();
		}
		catch (Exception e)
		{}
	}

	/**
	 * Reads into a temporary array and copies it in after the reads. ReadFileInt catches its own
	 * errors, so the copy happens even for a short file.
	 */
	public void LoadDemoLevelDigits()
	{
		File directory = GetDataPath();
		File file = new File(directory, "data3.bin");
		if (file.exists() == true)
		{
			int digits[] = new int[6];
			for (int i=0; i<6; i++)
				digits[i] = 0;
			try
			{
				FileInputStream fis;
				fis = new FileInputStream(file);
				for (int i=0; i<6; i++)
					digits[i] = ReadFileInt(fis);
				fis.close();
				for (int i=0; i<6; i++)
					mDemoLevelDigits[i] = digits[i];
			}
			catch (Exception e)
			{}
		}
	}

	
	//////////////////////////////////////////////
	///////// High Score ///////////
	//////////////////////////////////////////////
	
	public void SaveHighScore()
	{
		// Skipped while test-playing from the editor. The score is written negated, and the
		// per-level records are updated and saved as well.
		if (mPlayingEditor == false)
		{
			File directory = GetDataPath();
			File file = new File(directory, "data.bin");
			try
			{
				FileOutputStream fos;
				fos = new FileOutputStream(file,false);
				WriteFileInt(fos,-mHighScore);	// stored negated
				fos.close();
			}
			catch (Exception e)
			{}
			UpdateGameLevel();
			mGameLevels.SaveLevelsData();
		}
	}

	public void LoadHighScore()
	{
		File directory = GetDataPath();
		File file = new File(directory, "data.bin");
		if (file.exists() == true)
		{
			try
			{
				FileInputStream fis;
				fis = new FileInputStream(file);
				// Negates the stored value back; a missing file keeps the current high score.
				mHighScore = -ReadFileInt(fis);
				fis.close();
			}
			catch (Exception e)
			{}
		}
	}

	public void AddScore(int add)
	{
		// Only accumulates; nothing here moves mScoreAdd into the score digits.
		mScoreAdd += add;
	}
		
	// =================================================================	
	// TitleTuneOn - start title audio tune playing
	// =================================================================	
	public void TitleTuneOn()
	{
		// Stops any tune already playing and starts a random title tune; MediaPlayer.create
		// returns null when the tune cannot be prepared, and then nothing plays.
		int tunes = title_tunes.length;
		if (mRndNum != null)
		{
			int tune = mRndNum.nextInt(tunes);
			TitleTuneOff();
			mTitleMediaPlayer = MediaPlayer.create(this,
					title_tunes[tune]);
			if (mTitleMediaPlayer != null)
			{				
				MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				};
				if (ocl != null)
					mTitleMediaPlayer.setOnCompletionListener(ocl);
	    		mTitleMediaPlayer.start();
			}
		}
	}

	// =================================================================	
	// TitleTuneOff - stop title audio tune playing
	// =================================================================	
	public void TitleTuneOff()
	{
		// Stops and releases the player, and clears the field so TitleTuneOn can make a new one.
		if (mTitleMediaPlayer != null)
		{
       		mTitleMediaPlayer.stop();
			mTitleMediaPlayer.release();
			mTitleMediaPlayer = null;
		}
	}

   	// =================================================================	
	// read and write from files
	// =================================================================	

	//this passes in an inputstream (fis)
	public int ReadFileInt(InputStream fis)
	{
		// Reads 4 bytes into the shared buffer and converts them with MyMaths.BytesToInt; an
		// exception gives 0. read can return fewer than 4 bytes without throwing, leaving earlier
		// bytes in the buffer.
		int i = 0;
		try
		{
			fis.read(file_bytes, 0, 4);
			i = mMyMaths.BytesToInt(file_bytes);
		}
		catch(Exception e)
		{}
		return(i);
	}

	//this passes in an inputstream (fis)
	public float ReadFileFloat(InputStream fis)
	{
		// The float counterpart of ReadFileInt, converted by MyMaths.BytesToFloat.
		float f = 0.0f;
		try
		{
			fis.read(file_bytes, 0, 4);
			f = mMyMaths.BytesToFloat(file_bytes);
		}
		catch(Exception e)
		{}
		return(f);
	}
	
	/**
	 * Converts through MyMaths.IntToBytes, so the byte order on disk is whatever MyMaths uses;
	 * ReadFileInt must convert back the same way.
	 */
	public void WriteFileInt(FileOutputStream fos, int i)
	{
		try
		{
			mMyMaths.IntToBytes(i, file_bytes);
			fos.write(file_bytes, 0, 4);
		}
		catch(Exception e)
		{}
	}

	/**
	 * The float counterpart of WriteFileInt.
	 */
	public void WriteFileFloat(FileOutputStream fos, float f)
	{
		try
		{
			mMyMaths.FloatToBytes(f, file_bytes);
			fos.write(file_bytes, 0, 4);
		}
		catch(Exception e)
		{}
	}

	// =============================================
    // Used Memory check
	// =============================================
	
    public static long getUsedMemorySize() 
    {
        // Java heap in use, total minus free, in bytes; -1 only if the runtime query throws.
        long freeSize = 0L;
        long totalSize = 0L;
        long usedSize = -1L;
        try 
        {
        	Runtime info = Runtime.getRuntime();
        	freeSize = info.freeMemory();
        	totalSize = info.totalMemory();
        	usedSize = totalSize - freeSize;
        } 
        catch (Exception e) {}
        return usedSize; 
    }

    // =============================================
    // get device id from android id and serial
    // =============================================
    
    public int GetDeviceID()
    {
        // Sums each character shifted by 0, 8, 16 or 24 bits by its position modulo 4: "AB" gives
        // 65 + (66 << 8) = 16961. The sum wraps silently in the int.
        String str = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        int id1 = 0;
        for (int i=0; i<str.length(); i++)
        {
        	id1 += (int) (str.charAt(i)) << ((i%4)*8);
        }
        return(id1);
    }
    
    // =============================================
    // RandomSeed - set random number generator seed from current time
    // =============================================
    
    public void RandomSeed()
    {
		Calendar time = Calendar.getInstance();
		// Keeps only the low 32 bits of the millisecond clock as the seed.
		int s = (int) (time.getTimeInMillis()); 
		mRndNum.setSeed(s);
    }
}
