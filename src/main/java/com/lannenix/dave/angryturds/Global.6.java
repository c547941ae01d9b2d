package com.lannenix.dave.angryturds;
import android.app.Application;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

//----------------------------------------------------------------------------------------------------------------------------------
public class Global extends Application {

	boolean mIsRegistered = false;
	//--------------------------------------------------------------------------------------------------------------------------
	int mView = 0;			// the currently selected 'view'
	
	int mSelectedLevel = -1;
	int mPlayLevel = -1;
	
	boolean mPlayingEditor = false;
	
	boolean mInitialiseGame = false;
	
	boolean mGameOver = false;
	
	MainActivity mMainActivity = null;
	MySurfaceView mSurfaceView = null;
	Random mRndNum = null;
	MyMaths mMyMaths = null;
	
	TurdEditor mTurdEditor = null;
	GameLevels mGameLevels = null;
	
	DaveLevelFore mDaveLevelFore = null;
	
	
	
	public BluetoothMain mBluetoothMain = null;
	
	
	float mScreenAlpha = 0.0f;
	float mScreenAlphaDest = 1.0f;
	int mFadeScreenWait;						// frames to wait before fade screen starts 
	int mFadeScreenEvent;
	
	//--------------------------------------------------------------------------------------------------------------------------
	ArrayList<MyMeshQuad> mBtnMeshQuads = null;
	int mFingerDownCount = 0;
	int mFingerDownX;
	int mFingerDownY;
	int mFingerMovedX;
	int mFingerMovedY;
	boolean mDoMinMovement = true;
	boolean mDoneFingerDrag;
	int mMeshMinMovement = 8;
	int mButtonDown = -1;
	int mButtonType = -1;
	int mTouchButtonIndex;
	
	FlickButton mDownScrollButton = null;
	public ArrayList<FlickButton> mScrollButtons = new ArrayList<FlickButton>();
	public ArrayList<FlickButton> mScrollButtonsAdd = new ArrayList<FlickButton>();
	
	
	
	int mNumPlayers = 1;
	int mPlayerNum = 1;
	int mGameTimerElapsed;
	float mTurdDying;
	boolean mEndTwoPlayer = false;
	boolean mLevelCompleted;
	
	//--------------------------------------------------------------------------------------------------------------------------
	DaveLevel[] mDaveLevels = new DaveLevel[3];
	ArrayList<DaveObjectMoving> mDaveObjectMovings = new ArrayList<DaveObjectMoving>();
	ArrayList<DaveObjectMoving> mDaveObjectMovingsAdd = new ArrayList<DaveObjectMoving>();
	ArrayList<DaveObject> mBrickDaveObjs = new ArrayList<DaveObject>();
	ArrayList<DaveObject> mDmgdBrickDObjs = new ArrayList<DaveObject>();
	DaveObject mDmgdBarrelDObj = null;
	int mFlickDigitDone;

	int [] mDemoLevelDigits = new int [6];
	//--------------------------------------------------------------------------------------------------------------------------
	ArrayList<MyMeshQuad> mSkidMarksAdd = new ArrayList<MyMeshQuad>();
	
	
	
	
	//--------------------------------------------------------------------------------------------------------------------------
	float mTurdPush = 0.0f;
	float mTurdPushAdd = 1.0f;
	int [] mTurdStateCounts = new int [4];
	
	int mTurdState = 0;						// 0 solid, 1 liquid, 2 gas, 3 poolasma
	
	
	int mChangeTurdState = -1;
	
	//--------------------------------------------------------------------------------------------------------------------------
	TurdMesh mTurdMesh = new TurdMesh(this);
	//--------------------------------------------------------------------------------------------------------------------------
	
	

	public void FingerUp(int x, int y)
	{
		// While the screen is fading, a release is ignored entirely, including the finger count
		// and button state.
		if (!ScreenIsFading())
		{
			mFingerDownCount--;
			mButtonDown = -1;
			mButtonType = -1;
			// Clearing this lets the next drag roll the same flick digit again.
			mFlickDigitDone = -1;
			
			if (CheckButtonsCoords(x, y)){
				DoButton(mTouchButtonIndex, false);
				}
			else {
				switch (mView) {
				case 3:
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
				case 4:
					if (mFingerDownCount == 0)
					{
						int dx = x - mFingerDownX;
						int dy = y - mFingerDownY;
						int d = (int) Math.sqrt(dx*dx + dy*dy);
						// A skid mark is made only when the last finger lifts after travelling
						// more than 64 pixels from where it went down, e.g. dx 60 and dy 30 gives
						// 67.
						if (d > 64){
							FingerSkidMark(x, y);
							}
					}
					break;
				case 5:
					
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
			
			mDownScrollButton = null;
			if (mFingerDownCount == 0)				
				ResetFingerMoved();
			}
		}
	
	public void FingerMove(int x, int y)
	{
		int dx = x - mFingerMovedX;
		int dy = y - mFingerMovedY;

		int btn = -1;
		
		// check for minimum movement...
		if (Math.abs(dx) >= mMeshMinMovement || Math.abs(dy) >= mMeshMinMovement || !mDoMinMovement)
		{
		if (mView == 3 && mFingerDownCount == 1) {
			// check for flick digits...
			if (mSelectedLevel == 0){
				btn = CheckFlickDigits(x, y);
				}

			// on a flick digit not yet changed by this drag, a vertical flick
			// rolls the digit up or down...
			if (btn != -1 && btn != mFlickDigitDone)
				{
				int ch = 0;
				// A vertical move of more than 25 pixels rolls the digit by one; moving up lowers
				// it.
				if (dy < -25)
					ch = -1;
				if (dy > 25)
					ch = 1;
			
				if (ch != 0)
					{
					mDemoLevelDigits[btn] += ch;
					// Keep the digit within 0..9 by wrapping, so 9 plus 1 becomes 0 and 0 minus 1
					// becomes 9.
					while (mDemoLevelDigits[btn] < 0)
						mDemoLevelDigits[btn] += 10;
					while (mDemoLevelDigits[btn] > 9)
						mDemoLevelDigits[btn] -= 10;
					mFingerDownY = y;
					SaveDemoLevelDigits();
					RequestSample(39, false);
					// The same digit changes at most once per drag.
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
				case 3:
					if (mScrollButtons.size() > 0)						// scroll view...
						FingerMoveScrollButtons(dx, dy);
					break;
				case 5:
					// Below the edit-objects strip a drag edits the map or a slider; inside the
					// strip it scrolls the objects sideways. A y exactly on the boundary does
					// neither.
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
					
					if (y < mTurdEditor.mEditObjectsHeight && !mTurdEditor.mDrawStats)
						mTurdEditor.ScrollEditObjects(dx);
					
					break;
				default:
					break;
					}
			}
		}
		}
	
	public void FingerSkidMark(int x, int y)
	{
		// Skid marks go only on level 1; with no level loaded nothing happens.
		DaveLevel dlev = mDaveLevels[1];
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
			
			// Both screen points are projected onto the plane at the level's Z, so the mark lies
			// flat on the level.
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
			// With an XY size of 4, a drag 20 units long gives a width of 16 and a height of 1.6.
			if (width > max)
				width = max;
			
			float height = width / 10.0f;
			
			vec2[0] = 1.0f;
			vec2[1] = 0.0f;
			vec2[2] = 0.0f;
			
			float angle = mMyMaths.AngleBetweenVector3(vec1, vec2);
			// The angle between the vectors covers only 0 to 180 degrees, so a negative Y
			// component is mirrored to cover the full turn.
			if (vec1[1] < 0.0f)
				angle = 360.0f - angle;
			
			MyMeshQuad mmq = new MyMeshQuad(this, null, false, width, height, 0.0f, 17);
			mmq.SetNoDepthReadWrite(true);
			
			// A random half turn leaves the strip's extent unchanged but varies which way the
			// texture faces.
			if (mRndNum.nextInt(2) == 0)
				angle += 180.0f;
			mmq.Rotate(0.0f, 0.0f, angle);
			// The quad is centred on the midpoint of the drag.
			float wx = pt1[0] + (pt2[0] - pt1[0]) / 2;
			float wy = pt1[1] + (pt2[1] - pt1[1]) / 2;
			mmq.SetWorldCoords(wx, wy, dlev.mWorldZ);
			mSkidMarksAdd.add(mmq);
			RequestSample(14, false);
		}
	}
	
	public void FingerMoveScrollButtons(int dx, int dy)
	{
		// Pixels become world units at 100 to 1, so a 50 pixel drag moves 0.5.
		float yy = (float) dy / 100.0f;
		
		// limit scroll so scrollbuttons stay within boundaries...
		int s = mScrollButtons.size(); 
		if (yy > 0.0f)							// scrolling up...
			{
			FlickButton fb = mScrollButtons.get(s-1);
			// Scrolling stops where the last button would pass Y 0 going up or the first button
			// would pass Y 0 going down.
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
	
	int CheckScrollButtons(int x, int y)
	{
		int btn = -1;
		for (int i = 0; i < mScrollButtons.size(); i++){
			FlickButton fb = mScrollButtons.get(i);
			MyMeshQuad mq = fb.mMeshQuad;
			// Type 0 buttons are never hit-tested.
			if (fb.mType != 0){
				// Screen coordinates are refreshed first because scrolling moves the buttons; the
				// first match wins.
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
	

	public void DoButton(int btn, boolean down)
	{
		int sfx = -1;
		// btn must be a valid index into mBtnMeshQuads.
		MyMeshQuad mesh = mBtnMeshQuads.get(btn);
		switch (mesh.mQuadType)
		{
		case 74:			// play
			// Every action fires on release only; presses do nothing here.
			if (!down){
				BtnPlay();	
				sfx = 0;	
				}
		break;
		case 77:			// info
			if (!down){
				BtnInfo();	
				}
		break;
		case 78:			// editor
			if (!down){
				BtnEditor();	
				sfx = 0;	
				}
			break;
		case 80:			// buy
			if (!down){
				BtnBuy();	
				sfx = 0;	
				}
			break;
		case 75:			// add
			if (!down){
				BtnAdd(true);
				sfx = 0;	
				}
			break;
		case 76:			// remove
			if (!down){
				BtnRemove();	
				sfx = 0;	
				}
			break;
		case 79:			// quit
			if (!down){
				RequestSample(0, false);
				BtnQuit();
			}
			break;
		
		case 81:			// squeeze
			if (!down)
				BtnSqueeze();	
			break;
		case 82:			// push
			if (!down)
				BtnPush();
			break;
		case 83:			// solid
			if (!down)
				BtnSolid();
			break;
		case 84:			// liquid
			if (!down)
				BtnLiquid();
			break;
		case 85:			// gas
			if (!down)
				BtnGas();
			break;
		case 86:			// poolasma
			if (!down)
				BtnPoolasma();
			break;
		
		case 87:			// editor load
			if (!down){
				RequestSample(0, false);
				mTurdEditor.BtnLoad();
				}
			break;
		case 88:			// editor save
			if (!down){
				RequestSample(0, false);
				mTurdEditor.BtnSave();
				}
			break;
		case 89:			// editor settings
			if (!down){
				RequestSample(0, false);
				mTurdEditor.BtnSettings();
			}
			break;
		case 90:			// editor test
			if (!down){
				RequestSample(0, false);
				mTurdEditor.BtnTest();
				}
			break;
		case 91:			// editor start
			if (!down){
				RequestSample(0, false);
				mTurdEditor.BtnStart();
				}
			break;
		case 92:			// editor final
			if (!down){
				RequestSample(0, false);
				mTurdEditor.BtnFinal();
				}
			break;
		case 93:			// editor pick
			if (!down){
				RequestSample(0, false);
				mTurdEditor.BtnPick();
				}
			break;
		case 94:			// editor help
			if (!down){
				RequestSample(0, false);
				mTurdEditor.BtnHelp();
				}
			break;
			
		default:
			
			break;
		
			}
		
		if (sfx != -1){
			RequestSample(sfx, (sfx == 7)?true:false);
			}
	}
	
	public void BtnSqueeze()
	{
		}
	
	public void BtnPush()
	{
		// Pushing needs a live turd that is neither liquid nor poolasma, plus some push left; each
		// push lowers mTurdPushAdd by 0.01.
		if (mTurdDying == 0.0f
			&& mTurdState != 1
			&& mTurdState != 3)
			{
			if (mTurdPush > 0.0f){
				mTurdMesh.mTurdPush[0] = true;
				mTurdPushAdd -= 0.01f;
				RequestSample(7, true);
			}
		}
	}
	
	public boolean CanChangeState()
	{
		// State changes are refused while dying or while any moving object exists or is queued,
		// with sample 6 as the refusal sound.
		if (mTurdDying == 0.0f && mDaveObjectMovings.size() == 0 && mDaveObjectMovingsAdd.size() == 0)
			return true;
		
		RequestSample(6, false);
		return false;
		}

	public void BtnSolid()
	{
		if (CanChangeState()){
			if (mTurdState != 0){
					if (!CheckFallableAboveTurd()){			// can't change state if things are on top of turd
						if (mTurdStateCounts[0] > 0)
							{
							// Each change uses one of that state's counts; the change itself is
							// only requested through mChangeTurdState.
							mTurdStateCounts[0]--;
							
							mChangeTurdState = 0;
							
							RequestSample(0, false);
							}
						else
							RequestSample(6, false);
						}
					else
						RequestSample(6, false);
					}
				}
		}
	
	
	public void BtnLiquid()
	{
		if (CanChangeState()){
			if (mTurdState != 1){
					if (!CheckFallableAboveTurd()){
						if (mTurdStateCounts[1] > 0)
						{
						mTurdStateCounts[1]--;
						mChangeTurdState = 1;
						RequestSample(0, false);
						}
					else
						RequestSample(6, false);
					}
					else
						RequestSample(6, false);
					}
				}
		}
	
	public void BtnGas()
	{
		if (CanChangeState()){
			if (mTurdState != 2){
					if (!CheckFallableAboveTurd()){
						if (mTurdStateCounts[2] > 0)
						{
						mTurdStateCounts[2]--;
						mChangeTurdState = 2;
						RequestSample(0, false);
						}
					else 
						RequestSample(6, false);
					}
					else 
						RequestSample(6, false);
					}
				
		}
	}
		
	public void BtnPoolasma()
	{
		if (CanChangeState()){
			if (mTurdState != 3){
				// Unlike the other states, poolasma does not check for fallable objects above the
				// turd.
				if (mTurdStateCounts[3] > 0)
				{
				mTurdStateCounts[3]--;
				mChangeTurdState = 3;
				RequestSample(0, false);
				}
			else 
				RequestSample(6, false);
			}
			}
		}
	
	public void BtnPlay()
	{
		switch (mView){
		case 0:											// title view...
			FadeScreen(0, 0.0f, 4);
			break;
		case 3:					// level select view...
			if (mSelectedLevel != -1)
			{
				// Selected level 0 is the random demo level.
				if (mSelectedLevel != 0)
					mPlayLevel = mSelectedLevel;
				else
					mPlayLevel = -1;			// random 
				FadeScreen(0, 0.0f, 7);			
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
			
		FadeScreen(0, 0.0f, 7);			// straight in!
		StopSFX();
	}
	
	public void StartGame()
	{
		StopSFX();

		if (mPlayLevel == -1)			// -1 is random level...
			{
			// Six digits form the map number, e.g. 0,1,2,3,4,5 gives 12345.
			int total = 0;
			int dec = 100000;
			for (int i = 0; i < 6; i++)
				{
				total += (mDemoLevelDigits[i] * dec);
				dec /= 10; 
				}
			SpeakText(String.format("Random demo map number %d ... of ... one ... million ... levels. ", total), true); 
			// Adding one shifts 000000..999999 to maps 1..1000000.
			total++;
			CreateDemoDaveLevels(total);
			}
		else
			{
			mTurdEditor.CreateEditorDaveLevels(true);
			// Level lists are indexed at mPlayLevel plus one, the same as the scores and times
			// lists.
			int r = mGameLevels.mLevelResIds.get(mPlayLevel+1);
			InputStream is = getResources().openRawResource(r);
	
			mTurdEditor.LoadMapIS(is);
			
			}
		
		mDaveLevelFore.CreateForeDaveLevel();
		DaveLevel pdlev = mDaveLevels[1];
		DaveLevel fdlev = mDaveLevels[2];
		mDaveLevelFore.CreateMudDaveObjects(pdlev, fdlev);
		
		mGameOver = false;
  		mInitialiseGame = true;
  		mPlayingEditor = false;
  		CreateDaveLevelsTextures();
  		ChangeView(4);
  		
		}
	
	public void CreateDaveLevelsTextures()
		{
		for (int i = 0; i < mDaveLevels.length; i++)
			{
			if (mDaveLevels[i] != null)
				mDaveLevels[i].mCreateTextures = true;
			}
		}
	
	public void TestGame()
	{
		mGameOver = false;
		mInitialiseGame = true;
		// This flag stops QuitGame from freeing the editor's levels while testing.
		mPlayingEditor = true;
  		ChangeView(4);
		}

	public void QuitGame(boolean isfinish)
	{
		// check that we're not testing game from editor...
		if (mView == 4 || isfinish)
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

			if (!isfinish)
				ChangeView(0);
			}
	}
	
	public void UpdateGameLevel()
	{
		if (mPlayLevel != -1)		// -1 is demo random level
			{
			int score = GetScore();
			// The stored score is only ever raised.
			if (score > mGameLevels.mLevelScores.get(mPlayLevel+1))
				{
				mGameLevels.mLevelScores.set(mPlayLevel+1, score);
				SendMessage(16);
				}
				
			if (mLevelCompleted){
				int time = mGameLevels.mLevelTimes.get(mPlayLevel+1); 
				// A stored time of 0 means no time yet, so the first completion is always
				// recorded; after that only faster times replace it.
				if (time == 0 || mGameTimerElapsed < time)
					mGameLevels.mLevelTimes.set(mPlayLevel+1, mGameTimerElapsed);
					}
			}
	}
	
	public void EndTwoPlayerGame()
	{
		if (mView == 4 && mNumPlayers == 2){
			mEndTwoPlayer = true;
			}
		}
	
	public void BtnBuy()
	{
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
		FadeScreen(0, 0.0f, 5);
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
		ChangeView(5);
		
		TitleTuneOff();
		}

	public void BtnAdd(boolean discover)
	{
		boolean done = false;

		// while syncing, only allow adding when the chat service is idle or listening...
		if (mBluetoothMain.mSyncActive)
			if (mBluetoothMain.mChatService != null){
				int state = mBluetoothMain.mChatService.getState();
	        	if (state != 1 && state != 0)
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
				FadeScreen(0, 0.0f, 2);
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
		// This uses exact float equality, so a fade is over only once the alpha lands exactly on
		// its destination.
		return (mScreenAlpha != mScreenAlphaDest);
	}
	
	public boolean FadeScreen(int wait, float dest, int event)
	{
		boolean result = false;
		// A request made during a fade is dropped and reported by returning false.
		if (mScreenAlpha == mScreenAlphaDest)			// not fading!
			{
			mScreenAlphaDest = dest;
			mFadeScreenWait = wait;
			mFadeScreenEvent = event;
			result = true;
			}
		
		return result;
	}
	
}
