package com.lannenix.dave.angryturds;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

// =================================================================	
// Global Vars
// =================================================================	
@SuppressWarnings("deprecation")
public class Global extends Application {
	
	MyMeshQuad[] mTurdMeshes = new MyMeshQuad[4];	//current turd meshes
	TurdMesh mTurdMesh = new TurdMesh(this);		//current meshes used by stinker
	
	// current game vars		
	int mTurdsCount = 0;						//turds left count
	int mTurdState = 0;							//current turds state
	float mTurdDying = 0.0f;					//turds state dying process
	float mTurdSqueeze = 0.0f;					//turds squeeze process
	int mScoreAdd = 0;							//score add counter
	int mHighScore = 0;							//highscore (stored negated in file)
	boolean mSavedScreen = false;				//screen has been saved
	boolean mSaveScreenEndGame = false;			//save screen at end of game
	int mTurdPoolasmaDestX;						//poolasma destination map x
	int mTurdPoolasmaDestY;						//poolasma destination map y
	
	//dead eye turd position
	float[] mTurdDeadEye1 = new float[3];		//left eye pos
	float[] mTurdDeadEye2 = new float[3];		//right eye pos
	
	//turd push vars
	float mTurdPush = 0.0f;						//turd push value
	float mTurdPushAdd = 1.0f;					//turd push additional power
	
	//flip turd vars
	float mTiltZAngle;							//current tilt angle
	float mPrevFlipTurdAngle = 0.0f;			//previous tilt angle for flip turd
	boolean mStartFlipTurd = false;				//flip turd starting flag
	int mFlipTurdFrame = 0;						//flip turd rotation frames left
	int mFlipTurd1 = 0;							//flip turd start frame - turd not level
	int mFlipTurd2 = 0;							//flip turd end frame - turd level again	
	
	// =================================================================	
	// save mode
	// =================================================================	
	int mExplorerMode = 0;						//file explorer mode
	
	// =================================================================	
	// available Levels, ie current level and other levels that are available to play
	// =================================================================	
	GameLevels mGameLevels = null;				//game levels data
	int mDemoLevelDigits[] = new int[6];			//digits of 6-digit level code
	
	// =================================================================	
	// Flags
	// =================================================================	
	boolean mPlayingEditor = false;				// editor flag (disable hi-scores)
	boolean mIsRegistered = false;

	// =================================================================	
	// objects
	// =================================================================	
	MySurfaceView mSurfaceView = null;
	Random mRndNum = null; 						//random number generator
	MyMaths mMyMaths = null;					//game maths helpers
	GameMeshConstants mGameMeshConstants = null;//game mesh constants
	MediaPlayer mTitleMediaPlayer = null; 		//title tune

	// =================================================================	
	// File Explorer vars
	// =================================================================	

	String mExplorerPath = null;				// explorer - path name
	String mExplorerFile = null;				// explorer - file name
	
	// =================================================================	
	// Game vars
	// =================================================================	
	
	boolean mGameTimerOn = false;				//game timer on
	
	/////////////////////////////////////////////////////////////
	////// MUSIC TITLE TUNES				/////////////
	/////////////////////////////////////////////////////////////
	
	int [] title_tunes = {	R.raw.tune1 };
	
	/////////////////////////////////////////////////////
	////// Create file buffer			/////////////////////////////
	/////////////////////////////////////////////////////
	
	byte file_bytes[] = new byte[4];			// 4-byte read/write buffer
	
	boolean mGotTwitter = false;				//got twitter interface
	
	/////////////////////////////////////////////////////
	////// variables for Dave Levels				/////////////////////////////
	/////////////////////////////////////////////////////

	DaveLevel[] mDaveLevels = new DaveLevel[3];			//dave levels (1=current game level)

	ArrayList<DaveObjectMoving> mDaveObjectMovingsAdd = new ArrayList<DaveObjectMoving>();	//DaveObjects moving, to be added
	ArrayList<DaveObjectRemove> mDaveObjectRemoves = new ArrayList<DaveObjectRemove>();		//DaveObjects removed yet to be killed
	ArrayList<DaveObjectRemove> mDaveObjectRemovesAdd = new ArrayList<DaveObjectRemove>();	//DaveObject removes, to be added
	int mDaveObjectRemovesLock = 0;
	
	/////////////////////////////////////////////////////
	////// Variables for smoke and rings				/////////////////////////////
	/////////////////////////////////////////////////////
		
	ArrayList<MySmoke> mMySmokesAdd = new ArrayList<MySmoke>();
	ArrayList<MyRing> mMyRingsAdd = new ArrayList<MyRing>();
	ArrayList<MyBubble> mMyBubblesAdd = new ArrayList<MyBubble>();
	ArrayList<MyGas> mMyGases = new ArrayList<MyGas>();
	ArrayList<MyGas> mMyGasesAdd = new ArrayList<MyGas>();
	
	int mMyGasesLock = 0;
	
	float mWaterWorldY = 0.0f;					//water level world y

	// =================================================================	
	// Create a ring object
	// =================================================================	

	public void CreateMyRing(MyMeshQuad mmq)
	{
		float[] coords = new float[3];						//local vars
		float[] axis = new float[3];						//local vars
		float[] vec = new float[3];						//local vars
		
		mmq.GetYAxis(axis);								//get mesh y axis			
		// The ring is placed 2 units back along the negative mesh y axis.
		coords[0] = mmq.mWorldCoords[0] - axis[0]*2.0f;		//move back behind turd
		coords[1] = mmq.mWorldCoords[1] - axis[1]*2.0f;		//move back behind turd
		coords[2] = mmq.mWorldCoords[2] - axis[2]*2.0f;		//move back behind turd
		
		vec[0] = 0.0f;
		vec[1] = 1.0f;
		vec[2] = 0.0f;

		float angle = mMyMaths.AngleBetweenVector3(axis,vec);
		// The angle to world up is negated when the axis points toward negative x. This gives the
		// ring a signed roll.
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
		MyGas mg = new MyGas(this,coords,move, colour);		//create gas object			
		mMyGasesAdd.add(mg);
	}

	// =================================================================	
	// Find a myGas object
	// =================================================================	
	public MyGas FindMyGas(int mapx, int mapy, int colours, boolean dest)
	{	
		MyGas mygas = null;
		// The lock counter is raised for the scan and lowered after it. Every path out of the loop
		// passes the decrement, so the counter stays balanced.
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
				// Shift binds tighter than &, so this tests bit (1 << mColour) of the colours
				// mask. For example, colours = 5 (bits 0 and 2) matches gas colours 0 and 2, and
				// colours = 0 matches any colour.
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
		float[] coords = new float[3];						//local vars
		float[] axis = new float[3];						//local vars
		
		mmq.GetYAxis(axis);								//get mesh y axis			
		float x = mmq.mWorldCoords[0] - axis[0]*2.0f;		//move back behind turd
		float y = mmq.mWorldCoords[1] - axis[1]*2.0f;		//move back behind turd
		float z = mmq.mWorldCoords[2] - axis[2]*2.0f;		//move back behind turd
		
		// Bubbles are only created below the water level world y.
		if (y < mWaterWorldY)
		{
			// Only size 0.5 bubbles are offset, by 1 to 2 units in a random direction in the xy
			// plane.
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
			
			// Picks one of samples 35, 36 or 37.
			int sfx = mRndNum.nextInt(3)+35;
			RequestSample(sfx,false);
		}
	}
		
	// =================================================================	
	// Create a smoke thing
	// =================================================================	
	
	public void CreateTurdSmoke(MyMeshQuad mmq)
	{
		MySmoke ms = new MySmoke();											//create smoke object
		ms.SetCoords(mmq.mWorldCoords);										//at turds coords
		float a = mRndNum.nextInt(360);
		ms.Init(2.0f,a,1.0f);
		float[] y = new float[3];							
		mmq.GetYAxis(y);													//get mesh y axis			
		mMyMaths.UnitVector3(y,-0.25f);											//set smoke movment (in opposite direction to y axis)
		ms.SetMove(y);														//set move
		// The smoke is advanced four moves before it is queued, so it first appears already moved
		// away from the turd's coordinates.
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
		// Moving objects are only queued while a current level is loaded.
		DaveLevel dlev = mDaveLevels[1];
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
		// Queues the object, then clears the caller's reference through the one-element array.
		CreateDaveObjectRemove(dobjectp[0], mapx, mapy);
		dobjectp[0] = null;
	}

	public void CreateDaveObjectRemove(DaveObject dobj, int mapx, int mapy)
	{						
		DaveObjectRemove dor = new DaveObjectRemove(dobj, mapx, mapy);		//create remove object
		mDaveObjectRemovesAdd.add(dor);
	}

	public DaveObjectRemove FindDaveObjectRemove(DaveObject dobj, int mapx, int mapy)
	{
		DaveObjectRemove dobjrem = null;
		mDaveObjectRemovesLock++;
		// Searches from newest to oldest, so the latest matching entry wins. Entries still waiting
		// in mDaveObjectRemovesAdd are not searched.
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

	public int GetRingTexture(int mapx, int mapy)
	{
		// The ring texture index cycles through 24 frames, and each map step shifts it by 2. For
		// example, frame 100 at (3,4) gives 50+6+8 = 64, and 64 % 24 = 16.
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
		mFlipTurd1 = 0;
		mFlipTurd2 = 0;
		mFlipTurdFrame = 0;
		mStartFlipTurd = false;
		// Taking the current tilt as the previous angle stops a reset from being read as a
		// crossing on the next check.
		mPrevFlipTurdAngle = mTiltZAngle;
	}

	// =================================================================	
	// Check if turd was tilted past -45 degrees and back within 50 frames
	// to start a turd flip
	// =================================================================	
	public void CheckTurdFlip()
	{
		MyRenderer mr = null;
		if (mSurfaceView != null)
			mr = mSurfaceView.mRenderer;
			
		if (mFlipTurdFrame == 0 && mTurdDying == 0 && mr != null)
		{
			int f = mr.mFrameCount;
			float a = mTiltZAngle;
					
			// Frame 0 doubles as "not recorded", so a crossing on frame 0 is never seen.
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
				// Starts a flip only if the tilt went below -45 and came back within 50 frames.
				// For example, down at frame 1000 and back at 1030 gives 30, so the flip starts.
				if (mFlipTurd2 - mFlipTurd1 > 0 && mFlipTurd2 - mFlipTurd1 < 50)
					mStartFlipTurd = true;
				mFlipTurd1 = mFlipTurd2 = 0;
			}
			else if (mFlipTurd1 != 0 && mFlipTurd2 == 0)
			{
				// Once 50 frames pass with no return crossing, the pending flip is abandoned.
				if (f - mFlipTurd1 > 50)
					mFlipTurd1 = mFlipTurd2 = 0;
			}
			else if (mFlipTurd1 == 0 && mFlipTurd2 != 0)
			{
				mFlipTurd1 = mFlipTurd2 = 0;
			}
		}

		// The previous angle is updated on every call, even when detection is skipped. This way a
		// crossing is only detected against the last frame's tilt.
		mPrevFlipTurdAngle = mTiltZAngle;
	}

	// =================================================================	
	// Start turd flip rotation
	// =================================================================	
	
	public void StartTurdFlip()
	{
		// 8 frames of 22.5 degrees each in UpdateTurdFlip add up to a 180 degree half turn.
		mFlipTurdFrame = 8;
	}
		
	// =================================================================	
	// Rotate turd while flip is in progress
	// =================================================================	
	
	public void UpdateTurdFlip()
	{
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
		DaveLevel dlev = mDaveLevels[1];
		if (mTurdDying == 0)
		{
			ResetTurdFlip();
			
			if (mTurdState == 3 && dlev != null)
			{
				MyMeshQuad mmq = mTurdMeshes[1];
				
				float x = mmq.mWorldCoords[0];
				float y = mmq.mWorldCoords[1];
		
				int mapx = dlev.GetMapX(x);
				int mapy = dlev.GetMapY(y);
				
				dlev.CheckDaveObjectFall(mapx,mapy);
			
				// A value of -1 in either poolasma coordinate means there is no destination to
				// check.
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
			mTurdMesh.mTurdTexture[0] = 1;
			mTurdMesh.mTurdTxtTime[0] = 50;
			
			// The dead eyes start 10 units out on x and are then rotated to a random angle r and
			// r+180, so they sit on opposite sides.
			mTurdDeadEye1[0] = 10.0f;
			mTurdDeadEye1[1] = 0.0f;
			mTurdDeadEye1[2] = 0.0f;
		
			mTurdDeadEye2[0] = 10.0f;
			mTurdDeadEye2[1] = 0.0f;
			mTurdDeadEye2[2] = 0.0f;
		
			float r = mMyMaths.RandomFloat(0.0f, 360.0f);
		
			mMyMaths.RotateVectorZ(mTurdDeadEye1, 0, r);
			mMyMaths.RotateVectorZ(mTurdDeadEye2,0,180+r);
		
			// A non-zero mTurdDying marks the stinker as dying. UpdateTurdDying adds 0.01 per
			// frame, so the animation lasts about 100 frames.
			mTurdDying = 0.01f;
			
			RequestSample(23,false);
		
			// A count of 1 here means this death ends the game.
			if (mTurdsCount == 1 && mGotTwitter && mPlayingEditor == false)
			{
				if (mIsRegistered == false)
					SendMessage(9);
				mSavedScreen = false;
				mSaveScreenEndGame = true;
			}
			
			if (mTurdsCount == 1)
			{
				String str = "Game Over. ";
				SpeakText(str,true);
			}
		}
	}
	
	// =================================================================	
	// UpdateTurdDying - animation of turd stinker dying - called every frame
	// =================================================================	
	public void UpdateTurdDying()
	{
		MyMeshQuad mmq = mTurdMeshes[0];
	
		mmq.ResetWorldMove();
		mmq.ResetWorldMoved();

		mTurdDying += 0.01f;
	
		if (mTurdDying >= 1.0f)
		{
			// With no turds left, mTurdDying is held at 1.0 so the final dying state stays on
			// screen.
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

					// The high score is updated before it is written, so the saved file holds this
					// game's result.
					UpdateHighScore();
					SaveHighScore();				//save score file
					
					// The fade only runs when the screen is not due to be saved at the end of the
					// game.
					if (mSaveScreenEndGame == false)
					{
						FadeScreen(0,0.0f,9);
					}
				}
				else
				{
					DaveLevel dlev = mDaveLevels[1];
					if (dlev != null)
					{
						float x = mmq.mWorldCoords[0];
						float y = mmq.mWorldCoords[1];
						
						int mx = dlev.GetMapX(x);
						int my = dlev.GetMapY(y);

						// Checks a 7x7 block of squares centred on the stinker and starts any
						// type-32 object there dying.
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
					// The stinker state is only reset when turds remain after this death.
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
		DaveLevel dlev = mDaveLevels[1];
		if (dlev != null)
		{
			MyMeshQuad mmq = mTurdMeshes[1];
			
			int mapx = dlev.GetMapX(mmq.mWorldCoords[0]);
			int mapy = dlev.GetMapY(mmq.mWorldCoords[1]);
			
			DaveObject dobj = dlev.GetMapObject(mapx, mapy-1);
			if (dobj != null)
			{
				// fallable_objs is indexed by object type, so mType must be within its bounds.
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
		boolean done = false;
		DaveLevel dlev = mDaveLevels[1];
		
		if (dlev != null)
		{
			float [] coords = new float[3];
			// The move vector is left at zero, so new leak gas starts stationary.
			float [] move = new float[3];
			
			for (int y=-1; y<=1; y++)
			{
				for (int x=-1; x<=1; x++)
				{
					// Only the four orthogonal neighbours are tried, in the order above, left,
					// right, below. The scan stops after the first gas is created, so at most one
					// is made per call.
					if ((x!=0 && y==0) || (x==0 && y!=0))
					{
						int mx = mapx + x;
						int my = mapy + y;
						if (dlev.MapSquareEmpty(mx,my))
						{
							// Passing dest=true means a square that a moving gas is heading into
							// also counts as taken.
							if (FindMyGas(mx,my,0,true) == null)
							{
								coords[0] = dlev.GetWorldX(mx);
								coords[1] = dlev.GetWorldY(my);
								coords[2] = dlev.mWorldZ;
								// Gas colour comes from the map square's coordinates. For example,
								// mapx 5 and mapy 3 give 5^3 = 6, and 6 % 3 = 0. Non-negative
								// coordinates give 0..2, which FindMyGas uses as a bit index.
								int colour = (mapx ^ mapy) % 3;
								CreateMyGas(coords,move,colour);
								RequestSample(32,false);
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
		// Case-sensitive suffix match. An empty extn always matches, and a name shorter than extn
		// never does.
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
		mExplorerPath = RemoveEndsSpaces(mExplorerPath,true);
		mExplorerFile = RemoveEndsSpaces(mExplorerFile,true);
		if (cancel == false)
		{
			// Only modes 0 and 1 send a message. Other modes, and a cancel, send nothing.
			switch(mExplorerMode)
			{
			case 0:
				SendMessage(10);
				break;

			case 1:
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
		File directory = GetDataPath();
		File file = new File(directory, "data3.bin");
		try
		{
			FileOutputStream fos;
			// Passing false truncates the file. Six 4-byte ints make data3.bin 24 bytes.
			fos = new FileOutputStream(file,false);
			for (int i=0; i<6; i++)
				WriteFileInt(fos,mDemoLevelDigits[i]);
			fos.close();
		}
		catch (Exception e)
		{}
	}

	public void LoadDemoLevelDigits()
	{
		File directory = GetDataPath();
		File file = new File(directory, "data3.bin");
		if (file.exists() == true)
		{
			// Digits are read into a temporary array and copied only after all six reads. If
			// opening or closing fails, the current digits are left unchanged.
			int digits[] = new int[6];
			for (int i=0; i<6; i++)
				digits[i] = 0;
			try
			{
				FileInputStream fis;
				fis = new FileInputStream(file);
				// ReadFileInt catches its own read errors, so only open or close failures reach
				// the catch below.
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
		if (mPlayingEditor == false)
		{
			File directory = GetDataPath();
			File file = new File(directory, "data.bin");
			try
			{
				FileOutputStream fos;
				fos = new FileOutputStream(file,false);
				// Stored negated and negated back on load. For example, a score of 1200 is written
				// as -1200.
				WriteFileInt(fos,-mHighScore);	// stored negated
				fos.close();
			}
			catch (Exception e)
			{}
			// Level progress is saved together with the score, and only outside the editor.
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
				// If the file is absent or cannot be opened, the in-memory high score is kept.
				mHighScore = -ReadFileInt(fis);
				fis.close();
			}
			catch (Exception e)
			{}
		}
	}

	public void AddScore(int add)
	{
		mScoreAdd += add;
	}
		
	// =================================================================	
	// TitleTuneOn - start title audio tune playing
	// =================================================================	
	public void TitleTuneOn()
	{
		int tunes = title_tunes.length;
		if (mRndNum != null)
		{
			// nextInt needs at least one tune. With a single entry it always picks index 0.
			int tune = mRndNum.nextInt(tunes);
			// Any previous player is stopped and released before a new one is created.
			TitleTuneOff();
			mTitleMediaPlayer = MediaPlayer.create(this,
					title_tunes[tune]);
			// MediaPlayer.create returns null when the resource cannot be prepared.
			if (mTitleMediaPlayer != null)
			{				
				MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() 
				{
					@Override
					public void onCompletion(MediaPlayer mp) {
						Global applicationContext = (Global) getApplicationContext();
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
		int i = 0;
		try
		{
			// All four read and write helpers share the one 4-byte buffer, so their calls must not
			// overlap. The result is 0 if the read throws.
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
        long freeSize = 0L;
        long totalSize = 0L;
        // -1 is returned if the runtime query throws.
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
        String str = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        int id1 = 0;
        for (int i=0; i<str.length(); i++)
        {
        	// Each character is shifted left by 0, 8, 16 or 24 bits in turn and summed, with int
        	// overflow wrapping. For example, "AB" gives 65 + (66<<8) = 16961.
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
		// Only the low 32 bits of the millisecond time are kept as the seed.
		int s = (int) (time.getTimeInMillis()); 
		mRndNum.setSeed(s);
    }
	
}
