package com.lannenix.dave.angryturds;

import android.app.Application;
import android.opengl.GLES20;
import java.util.ArrayList;
import java.util.Random;

// This class holds data global to the application.

public class Global extends Application
{
	Random mRndNum = null;		// Random number generator
								// used throughout.
	MyMeshQuad mScreenMesh = null;
	MyMeshQuad mWaterMesh = null;

	float mScreenXClxnFrame, mScreenYClxnFrame;

	int  mViewWidth;
	int  mViewHeight;

	boolean mEndTwoPlayer = false;
	boolean mTwoPlayerWon = false;
	boolean mTwoPlayerLost = false;
	boolean mTwoPlayerDraw = false;
	boolean mTwoPlayerEnd1 = false, mTwoPlayerEnd2 = false;

	int mScoreAdd;
	int [] mScoreDigits = new int [10];

	/**
	 * Of these three level slots, the methods here only read slot 1.
	 */
	DaveLevel [] mDaveLevels = new DaveLevel [3];

										// Lines mesh of the
										// whole level map.
	MyMeshLines mMapLinesMesh = null;
										// Lines mesh of the
										// visible window.
	MyMeshLines mWindowLinesMesh = null;
										// Lines mesh of the
										// used area of the
										// level.
	MyMeshLines mUsedLinesMesh = null;
	
										// Meshes required
										// for the game.
	ArrayList<MyMesh> mGameMeshes = new ArrayList<> ();
	ArrayList<MyMeshQuad> mWallMeshes = new ArrayList<> ();

	boolean mGameTimerOn;
	int mGameTimerMins, mGameTimerSecs, mGameTimerTicks;
	int mGameTimerElapsed;
	int mRingsRequired;
	int mRingsCount;
	int mKeysCount;
	int mTurdsCount;
	boolean mLevelCompleted;
	float mTurdDying;
	float mPrevTiltUnit;

	float mTurdSqueeze = 0.0f;
	float mTurdPush = 0.0f;
	float mTurdPushAdd = 1.0f;

	boolean mTurdHadClxn;
	int mTurdStateCounts[] = new int [4];	// Number of solid,
											// liquid, gas and
											// poolasma.
	int mChangeTurdState = -1;
	int mTurdState = 0;
	float mTurdStateAlphas [] = new float [4];
	int mTurdPoolasmaDestX, mTurdPoolasmaDestY;

	long mGameTimeStart;
	int mGameTimePrev;
	
	boolean mTurdBlink [] = new boolean [4];
	int mTurdBlinkTime [] = new int [4];
	boolean mTurdBrows [] = new boolean [4];
	
	int mFruitCounts [] = new int [12];

	/**
	 * Each box is four vertices of x, y, z in 0 to 1 texture units, going low-low, high-low,
	 * high-high, low-high. For the apple, the box spans 0.7421875 - 0.25 = 0.4921875 across.
	 */
	float apple_clxn[] = new float []
	{
		0.25000000f,0.28125000f,0.0f, 
		0.74218750f,0.28125000f,0.0f, 
		0.74218750f,0.78125000f,0.0f, 
		0.25000000f,0.78125000f,0.0f
	};

	float banana_clxn[] = new float []
	{
		0.23437500f,0.21875000f,0.0f, 
		0.75000000f,0.21875000f,0.0f, 
		0.75000000f,0.77343750f,0.0f, 
		0.23437500f,0.77343750f,0.0f
	};

	float pineapple_clxn[] = new float []
	{
		0.28125000f,0.17968750f,0.0f, 
		0.70312500f,0.17968750f,0.0f, 
		0.70312500f,0.81250000f,0.0f, 
		0.28125000f,0.81250000f,0.0f
	};

	float blackberry_clxn[] = new float []
	{
		0.28125000f,0.21093750f,0.0f, 
		0.70312500f,0.21093750f,0.0f, 
		0.70312500f,0.78125000f,0.0f, 
		0.28125000f,0.78125000f,0.0f
	};

	float mango_clxn[] = new float []
	{
		0.28906250f,0.19531250f,0.0f, 
		0.70312500f,0.19531250f,0.0f, 
		0.70312500f,0.78125000f,0.0f, 
		0.28906250f,0.78125000f,0.0f
	};

	float grapes_clxn[] = new float []
	{
		0.32031250f,0.21093750f,0.0f, 
		0.65625000f,0.21093750f,0.0f, 
		0.65625000f,0.78125000f,0.0f, 
		0.32031250f,0.78125000f,0.0f
	};

	float pear_clxn[] = new float []
	{
		0.31250000f,0.21093750f,0.0f, 
		0.67968750f,0.21093750f,0.0f, 
		0.67968750f,0.78125000f,0.0f, 
		0.31250000f,0.78125000f,0.0f
	};

	float purpleberry_clxn[] = new float []
	{
		0.28125000f,0.21093750f,0.0f, 
		0.71093750f,0.21093750f,0.0f, 
		0.71093750f,0.78125000f,0.0f, 
		0.28125000f,0.78125000f,0.0f
	};

	float strawberry_clxn[] = new float []
	{
		0.25781250f,0.21875000f,0.0f, 
		0.72656250f,0.21875000f,0.0f, 
		0.72656250f,0.78125000f,0.0f, 
		0.25781250f,0.78125000f,0.0f
	};

	float orange_clxn[] = new float []
	{
		0.25781250f,0.21093750f,0.0f, 
		0.73437500f,0.21093750f,0.0f, 
		0.73437500f,0.78125000f,0.0f, 
		0.25781250f,0.78125000f,0.0f
	};

	float watermelon_clxn[] = new float []
	{
		0.21875000f,0.22656250f,0.0f, 
		0.76562500f,0.22656250f,0.0f, 
		0.76562500f,0.77343750f,0.0f, 
		0.21875000f,0.77343750f,0.0f
	};

	float peach_clxn[] = new float []
	{
		0.25000000f,0.21875000f,0.0f, 
		0.73437500f,0.21875000f,0.0f, 
		0.73437500f,0.77343750f,0.0f, 
		0.25000000f,0.77343750f,0.0f
	};

	// Meshes are added in mGameMeshType order.
	public void CreateGameMeshes ()
	{
		float bsize = 20.0f;
		float psize = 2.0f;

		MyMeshQuad mmq = new MyMeshQuad (this, null, false, bsize, bsize, 0, 23); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 0;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, bsize, bsize, 0, 24); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 1;
		mGameMeshes.add (mmq);

		// From here on, each mesh's mGameMeshType equals its index in mGameMeshes only while the
		// list starts empty and the adds keep this order. Insert or drop a mesh and every later
		// type shifts.
		int count = 2;

		for (int i=45; i<=48; i++, count++)
		{
			mmq = new MyMeshQuad (this, null, false, psize, psize, 0, i); 
			mmq.SetNoDepthReadWrite (true);
			mmq.mGameMeshType = count;
			mGameMeshes.add (mmq);
		}

		// Twelve fruit meshes, types 6 to 17, use textures 49 to 60. The switch pairs each texture
		// with its collision box in alphabetical fruit order, not the order the arrays are
		// declared in.
		for (int i=49; i<=60; i++, count++)
		{
			mmq = new MyMeshQuad (this, null, false, psize, psize, 0, i); 
			mmq.SetNoDepthReadWrite (true);
			mmq.mGameMeshType = count;

			switch (i)
			{
			case 49:
				mmq.SetFruitTCoords (apple_clxn);
				break;
			case 50:
				mmq.SetFruitTCoords (banana_clxn);
				break;
			case 51:
				mmq.SetFruitTCoords (blackberry_clxn);
				break;
			case 52:
				mmq.SetFruitTCoords (grapes_clxn);
				break;
			case 53:
				mmq.SetFruitTCoords (mango_clxn);
				break;
			case 54:
				mmq.SetFruitTCoords (orange_clxn);
				break;
			case 55:
				mmq.SetFruitTCoords (peach_clxn);
				break;
			case 56:
				mmq.SetFruitTCoords (pear_clxn);
				break;
			case 57:
				mmq.SetFruitTCoords (pineapple_clxn);
				break;
			case 58:
				mmq.SetFruitTCoords (purpleberry_clxn);
				break;
			case 59:
				mmq.SetFruitTCoords (strawberry_clxn);
				break;
			case 60:
				mmq.SetFruitTCoords (watermelon_clxn);
				break;
			}

			mGameMeshes.add (mmq);
		}

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 25); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 18;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 26); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 19;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 27); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 20;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 28); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 21;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 29); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 22;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 30); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 23;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 31); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 24;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 32); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 25;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 33); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 26;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 34); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 27;
		mGameMeshes.add (mmq);

		// Types 28 and 29 take textures 36 and 35, in that order. Swapping the adds swaps which
		// type draws which image.
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 36); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 28;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 35); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 29;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 37); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 30;
		mGameMeshes.add (mmq);

		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 38); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 31;
		mGameMeshes.add (mmq);

		// CreateMaggotMesh sets type 32 itself, so it has to be added right after type 31.
		mmq = CreateMaggotMesh ();
		mGameMeshes.add (mmq);

		for (int i=41; i<=44; i++)
		{
			mmq = new MyMeshQuad (this, null, false, psize, psize, 0, i); 
			mmq.SetNoDepthReadWrite (true);
			mmq.mGameMeshType = i - 41 + 33;
			mGameMeshes.add (mmq);
		}

		// Set explicitly because the loop above leaves nothing in count. The last mesh ends up as
		// type 53, giving 54 meshes in all.
		count = 37;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 39); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 40); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 40); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 32); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 32); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 32); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 61); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 61); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 61); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 61); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 61); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 61); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 61); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, psize, psize, 0, 61); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		// A cylinder, not a quad, so it is stored as a MyMesh in the list.
		MyMeshCylinder mmc = new MyMeshCylinder (this, null, true, bsize / 2.0f, bsize / 2.0f, bsize, 180.0f, 12, 3, false); 
		mmc.SetNoDepthReadWrite(true);
		mmc.mGameMeshType = count;
		mGameMeshes.add (mmc);

		count++;
		mmq = new MyMeshQuad (this, null, false, bsize * 1.1f, bsize / 2.0f, -1, 65); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);

		count++;
		mmq = new MyMeshQuad (this, null, false, bsize, bsize, 0, 66); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = count;
		mGameMeshes.add (mmq);
	}


	public void CreateWallMeshes ()
	{
		MyMeshQuad mmq;
		float bsize = 2.0f;

		for (int i=0; i<8; i++)
		{
			for (int j=0; j<8; j++)
			{
				// This builds a grid of 8 by 8 tiles over texture 63, added row by row, so tile
				// (i, j) sits at index i * 8 + j.
				mmq = new MyMeshQuad (this, null, false, bsize, bsize, 0, 63); 
				mmq.SetNoDepthReadWrite (true);

				// Each tile covers one eighth of the texture in u and v. For i = 2, j = 3, u runs
				// 0.375 to 0.5 and v runs 0.25 to 0.375.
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
		MyMeshQuad mmq = new MyMeshQuad (this, null, false, 4.0f, 2.0f, 0, 62); 
		mmq.SetNoDepthReadWrite (true);
		mmq.mGameMeshType = 32;

		return mmq;
	}


	public void CreateScreenMesh (MyRenderer renderer)
	{
		// Float division, so a zero mViewHeight gives Infinity or NaN rather than an exception.
		// With a 1920 by 1080 view the ratio is 1.777..., so width = 42.67 against a height of 24.
		float ratio = (float )mViewWidth / (float )mViewHeight;
		float bsize = 24.0f;
		float width = ratio * bsize;
		mScreenMesh = new MyMeshQuad (this, null, false, width, bsize, 20, 1); 
		mScreenMesh.Rotate (180.0f, 0, 0);
		mScreenMesh.SetWorldCoords (0, 0, -40);
		mScreenMesh.SetNoDepthReadWrite (true);
		mScreenMesh.SetFixedDisplay (GLES20.GL_LINEAR);

		renderer.UpdateMesh (mScreenMesh, true, false, -1);
	}


	public void CreateWaterMesh (MyRenderer renderer)
	{
		float ratio = (float )mViewWidth / (float )mViewHeight;
		float bsize = 24.0f;
		float width = ratio * bsize;
		// Same size and placement as the screen mesh, but depth read/write is left at its default
		// here.
		mWaterMesh = new MyMeshQuad (this, null, false, width, bsize, 20, 4);
		mWaterMesh.Rotate (180.0f, 0, 0);
		mWaterMesh.SetWorldCoords (0, 0, -40);
		mWaterMesh.SetFixedDisplay (GLES20.GL_LINEAR);

		renderer.UpdateMesh (mWaterMesh, true, false, -1);
	}


	// Create a mesh of level of size 50 units per cube in both dimensions.
	public void DefineMapLinesMesh ()
	{
		DaveLevel dlev = mDaveLevels [1];

		if (dlev != null)
		{
			// Dividing by 50 gives the number of cells. A level 1000 wide gives 20. mMapLinesMesh
			// must already exist, and nothing happens while level slot 1 is null.
			mMapLinesMesh.CreateVertices (dlev.mWidth / 50.0f, dlev.mHeight / 50.0f, 0);
		}
	}


	// Create a mesh of the visible window of size 50 units per cube in both dimensions.
	public void DefineWindowLinesMesh ()
	{
		DaveLevel dlev = mDaveLevels [1];

		if (dlev != null)
		{
			mWindowLinesMesh.CreateVertices (dlev.mVisibleWidth / 50.0f, dlev.mVisibleHeight / 50.0f, 0);
		}
	}


	// Create a mesh of used level of size 50 units per cube in both dimensions.
	public void DefineUsedLinesMesh ()
	{
		DaveLevel dlev = mDaveLevels [1];

		if (dlev != null)
		{
			// The used bounds are inclusive, hence the + 1. If usedlx = 0 and usedhx = 99, that is
			// 100 units, or 2 cells of 50.
			mUsedLinesMesh.CreateVertices ((dlev.usedhx - dlev.usedlx + 1) / 50.0f, (dlev.usedhy - dlev.usedly + 1) / 50.0f, 0);
		}
	}


	// Initialise the game from the current level.
	public void InitialiseGame ()
	{
		// Unlike the Define methods, this does not check for null. Level slot 1 must be loaded
		// before the game starts.
		DaveLevel dlev = mDaveLevels [1];

		// Erase first, so the resets below are the last writes to these fields.
		EraseGameData ();

		mScreenXClxnFrame = 0;
		mScreenYClxnFrame = 0;

		for (int i=0; i<mScoreDigits.length; i++)
			mScoreDigits [i] = 0;

		mScoreAdd = 0;
		// Wall-clock start time in milliseconds. mGameTimePrev starts at 0 to match it.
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

		InitTurds (dlev);
	}


	public void InitTurds (DaveLevel dlev)
	{
		mTurdState = 0;
		mChangeTurdState = -1;
		// Only the starting state, solid, is fully opaque (255). The other three start invisible.
		mTurdStateAlphas [0] = 255;
		mTurdStateAlphas [1] = 0;
		mTurdStateAlphas [2] = 0;
		mTurdStateAlphas [3] = 0;
		ResetTurdFlip ();

		// With a null level, the state counts and turd positions keep their previous values. Only
		// the flags, rotations and timers below are reset.
		if (dlev != null)
		{
			mTurdStateCounts [0] = dlev.mStartSolid;
			mTurdStateCounts [1] = dlev.mStartLiquid;
			mTurdStateCounts [2] = dlev.mStartGas;
			mTurdStateCounts [3] = dlev.mStartPoolasma;
		}

		mTurdSqueeze = 0;
		mTurdPush = 0;
		mTurdPushAdd = 1.0f;

		mTurdPoolasmaDestX = -1;
		mTurdPoolasmaDestY = -1;
		mTurdHadClxn = false;
		// The four gas rotations start a quarter turn apart, and the two poolasma rotations start
		// half a turn apart.
		mTurdGasRotns [0] = 0;
		mTurdGasRotns [1] = 90;
		mTurdGasRotns [2] = 180;
		mTurdGasRotns [3] = 270;
		mTurdPoolasmaRotns [0] = 0;
		mTurdPoolasmaRotns [1] = 180;
		mTurdDying = 0;

		// One mesh per turd state, in the same order as mTurdStateCounts.
		for (int i=0; i<4; i++)
		{
			MyMeshQuad mmq = mTurdMeshes [i];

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
			mTurdMesh.mTurdTexture [i] = 1;
			// mRndNum must already be set, since it starts null. nextInt(50) + 50 gives a delay
			// from 50 to 99.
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

}
