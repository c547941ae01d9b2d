package com.lannenix.dave.angryturds;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import java.util.ArrayList;
import java.util.Random;

public class Global extends Application {

	boolean mIsRegistered = false;
	int mView = 0;
	/**
	 * -1 means no level is selected.
	 */
	int mSelectedLevel = -1;
	MainActivity mMainActivity = null;
	Random mRndNum = null;
	MyTimerTask mTimerTask = null;
	TurdEditor mTurdEditor = null;

	SoundPool mSoundPool = null;

	int mSoundIds[] = null;
	/**
	 * SoundPool stream ID per sample; 0 means not playing.
	 */
	int mPlayingSounds[] = null;
	float mPlayingVolumes[] = null;
	boolean[] mPlaySamples = null;
	boolean[] mSamplesBtMsg = null;
	int[] mSoundStarted = null;

	ArrayList<Font1> mFonts = null;
	int mFont1 = -1;

	//************ BUTTONS **************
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

	int mScreenWidth;
	int mScreenHeight;
	int mFingerDownCount = 0;
	boolean mFingerIsDown = false;
	boolean mPointerIsDown = false;
	int mFingerDownX;
	int mFingerDownY;
	int mFingerMovedX;
	int mFingerMovedY;
	boolean mDoMinMovement = true;
	boolean mDoneFingerDrag;
	boolean mDoneFingerScale;
	
	int mFlickDigitDone;
	
	/**
	 * List index of the pressed button, -1 when none.
	 */
	int mButtonDown = -1;
	int mButtonType = -1;

	FlickButton mDownScrollButton = null;
	public ArrayList<FlickButton> mScrollButtons = new ArrayList<>();

	public double GetScreenSize(Activity act) {
        
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
		// Pixels divided by dpi give inches, e.g. 1200x1920 at 240 dpi is 5 x 8 inches, a diagonal
		// of about 9.43. Also stores the pixel size in mScreenWidth/mScreenHeight.
		double x = (double) mScreenWidth/ displayMetrics.densityDpi;
		double y = (double) mScreenHeight / displayMetrics.densityDpi;
		double screenDiagonal = Math.sqrt(x*x + y*y);
		return screenDiagonal;

	}
	
	public boolean getDeviceDefaultOrientation() {

		WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Configuration config = getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		// True when the device's natural orientation is portrait. Landscape at rotation 0/180, or
		// portrait at 90/270, means a landscape-natural device.
		return !(
				((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| 
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
				config.orientation == Configuration.ORIENTATION_PORTRAIT));
	}
	
	public boolean IsTablet() {
		// A diagonal of 7 inches or more counts as a tablet. mMainActivity must already be set.
		return GetScreenSize(mMainActivity) >= 7.0;
	}
	
	MyMeshQuad mTitleMesh = null;
	MyMeshQuad mStarsMesh = null;
	MyMeshQuad[] mFlipDigitMeshes = new MyMeshQuad[10];
	MyMeshQuad[] mFDigitMeshes = new MyMeshQuad[6];
	MyMeshQuad mRingMesh = null;
	MyMeshQuad mBubbleMesh = null;
	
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
	
	public void FreeTexture(MyMesh mesh) {
		int textureIds[] = new int[1];
		if (mesh == null || mesh.mTexId == -1)
			return;
		textureIds[0] = mesh.mTexId;
		GLES20.glDeleteTextures(1, textureIds, 0);
		// Marks the mesh as freed so a repeat call does nothing. GLES20 calls need the GL context
		// current on this thread.
		mesh.mTexId = -1;
	}

	/**
	 * Returns true when the mesh already had a texture name (not -1). glGenTextures writes a new
	 * name into textureId[0] in either case.
	 */
	public boolean GetTextureID(int mTexId, int[] textureId) {
		boolean reset = false;
		if (mTexId != -1) {
			textureId[0] = mTexId;
			reset = true;
		}
		GLES20.glGenTextures(1, textureId, 0);
		return reset;
	}

	public void RequestSample(int sample, boolean btmsg) {
		if (mPlaySamples != null) {
			// Only flags the sample. sample must index the sample arrays, and nothing happens
			// before they are allocated.
			mPlaySamples[sample] = true;
			mSamplesBtMsg[sample] = btmsg;
		}
	}
	
	public void PlaySample(int sample) {
		boolean lp = false;
		if(mSoundPool != null && mPlayingSounds != null) {
			float leftvol = 1.0f;
			float rightvol = 1.0f;
			// The sample index doubles as the SoundPool priority, so higher-numbered samples win
			// when all streams are busy.
			int priority = sample;
			float rate = 1.0f;
			int loop = lp ? -1 : 0;  // 0 == no loop, -1 == loop forever
			float vol = leftvol;
			switch (sample) {
			case 5:
				// Random pitch from 0.75 up to 1.74 (nextInt(100) gives 0..99, e.g. 42 gives
				// 1.17), within SoundPool's 0.5 to 2.0 rate range.
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 7:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 9:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 10:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 11:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 12:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 15:
				// Higher pitch band: 1.25 up to 1.74.
				rate = 1.25f + (float)mRndNum.nextInt(50) / 100;
				break;
			case 16:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 23:
				rate = 0.75f;
				break;
			case 25:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 26:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 27:
				rate = 1.0f;
				break;
			case 32:
				rate = 0.75f + (float)mRndNum.nextInt(100) / 100;
				break;
			case 35:
			case 36:
			case 37:
				// Lower pitch band: 0.5 up to 1.49.
				rate = 0.5f + (float)mRndNum.nextInt(100) / 100;
				break;
			default:
				break;
			}

			// SoundPool.play returns 0 when the sound could not start, so 0 in mPlayingSounds
			// always means no live stream; volume and start frame are recorded only for a real
			// stream.
			mPlayingSounds[sample] = mSoundPool.play(mSoundIds[sample], leftvol, rightvol, priority, loop, rate);

			if (mPlayingSounds[sample] != 0) {
				mPlayingVolumes[sample] = vol;
				mSoundStarted[sample] = mTimerTask.mFrames;
			}
		}
	}

	public void StopSample(int sample) {
		if (mPlayingSounds != null) {
			if (mSoundPool != null && mPlayingSounds[sample] != 0) {
				mSoundPool.stop(mPlayingSounds[sample]);
				mPlayingSounds[sample] = 0;
			}
		}
	}

	public float SecsSinceSFXStart(int sfx) {
		float t = 0.0f;
		
		if (mTimerTask != null) {
        	// Frames since the sample started divided by the frame rate, e.g. 90 frames at 30 fps
        	// gives 3. Returns 0 when there is no timer.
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
	
	public void StartSFX() {
		// The title tune plays only in view 0.
		if (mView == 0)
			TitleTuneOn();
	}

	public void StopSFX() {
		TitleTuneOff();
	}

	public void SFXEnded(int sfx) {
	}
	
	public void DoObjectSFX(DaveObject dobj) {
		if (dobj == null)
			return;

		int sfx = -1;
    	switch (dobj.mType) {
        case 22:
        	sfx = 29;
        	break;
        case 25:
        case 40:
        case 41:
        case 42:
        	sfx = 21;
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
		// Picks one of samples 40..43.
		int sfx = mRndNum.nextInt(4) + 40;
		RequestSample(sfx, false);
	}
	
	public int AddFont(Font1 font1) {
		// The index is read before adding, so it is the new font's position. mFonts must be
		// non-null.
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
        Font1 font = new Font1(this, -1, 48, 48, 32, expand_chars, -35.0f, true, 0);
        mFont1 = AddFont(font);
	}

    public void CreateButtons() {
    	// Creation order fixes the list index, so index = type - 74. mTouchButtonIndex and
    	// mButtonDown are list indices, not types.
    	mBtnMeshQuads = new ArrayList<MyMeshQuad>();
    	mBtnPlayMesh = CreateButtonMesh(74);
    	mBtnAddMesh = CreateButtonMesh(75);
    	mBtnRemoveMesh = CreateButtonMesh(76);
    	mBtnInfoMesh = CreateButtonMesh(77);
    	mBtnEditorMesh = CreateButtonMesh(78);
    	mBtnQuitMesh = CreateButtonMesh(79);
    	mBtnBuyMesh = CreateButtonMesh(80);
    	mBtnSqueezeMesh = CreateButtonMesh(81);
    	mBtnPushMesh = CreateButtonMesh(82);
    	mBtnSolidMesh = CreateButtonMesh(83);
    	mBtnLiquidMesh = CreateButtonMesh(84);
    	mBtnGasMesh = CreateButtonMesh(85);
    	mBtnPoolasmaMesh = CreateButtonMesh(86);
    	mBtnLoadMesh = CreateButtonMesh(87);
    	mBtnSaveMesh = CreateButtonMesh(88);
    	mBtnSettingsMesh = CreateButtonMesh(89);
    	mBtnTestMesh = CreateButtonMesh(90);
    	mBtnStartMesh = CreateButtonMesh(91);
    	mBtnFinalMesh = CreateButtonMesh(92);
    	mBtnPickMesh = CreateButtonMesh(93);
    	mBtnHelpMesh = CreateButtonMesh(94);
    }
    
    public MyMeshQuad CreateButtonMesh(int type) {

    	// Buttons are scaled to 0.4 on tablets and 0.6 on phones.
    	float screen_size_ratio = IsTablet() ? 0.4f : 0.6f;
		float z = GetButtonZ(type);
        MyMeshQuad mesh = new MyMeshQuad(this, null, true, screen_size_ratio, screen_size_ratio, z, type);
    	mesh.SetFixedDisplay(GLES20.GL_LINEAR);
        mBtnMeshQuads.add(mesh);		
        return mesh;
    }
    
    public float GetButtonZ(int type) {
    	float z = -7.0f;
        if (IsTablet()) {
            z += 0.0f;
        }
        // Types 83..86 and 87..94 sit at z = -9 instead of -7.
        if (type >= 83 && type <= 86) {
        	z -= 2.0f;
        }
        if (type >= 87 && type <= 94) {
        	z -= 2.0f;
        }
        return z;
    }

    public void SetButtonsCoords(MyRenderer renderer) {
    	// Position buttons with 3D coords. Note that the Phone and Tablet versions are different. 
    	float z = 0.0f;

    	// Set the render for all the buttons and find the button coords
    	for (int i = 0; i < mBtnMeshQuads.size(); i++) {
    		// CalculateScreen must run before the mQuadLX/mQuadLY/mHeight values below are read.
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
            // On tablets Squeeze and Push are re-centred vertically after being placed above.
            mBtnSqueezeMesh.mWorldCoords[1] = 0;
            mBtnPushMesh.mWorldCoords[1] = 0;
            mBtnSolidMesh.SetWorldCoords(mBtnSolidMesh.mQuadLX + f, (mBtnSolidMesh.mHeight) * s, z);
            mBtnLiquidMesh.SetWorldCoords(mBtnLiquidMesh.mQuadLX + f, -(mBtnLiquidMesh.mHeight) * s,  z);
            mBtnGasMesh.SetWorldCoords(-mBtnGasMesh.mQuadLX - f, -(mBtnGasMesh.mHeight) * s,  z);
            mBtnPoolasmaMesh.SetWorldCoords(-mBtnPoolasmaMesh.mQuadLX - f, (mBtnPoolasmaMesh.mHeight) * s,  z);
        }
        else {
        	// On phones the gap is a sixth of the Solid button's width.
        	f = f / 3;
            mBtnSolidMesh.SetWorldCoords(mBtnSolidMesh.mQuadLX + f, mBtnSolidMesh.mQuadLY + (mBtnSolidMesh.mHeight) * s + f,  z);
            mBtnLiquidMesh.SetWorldCoords(mBtnLiquidMesh.mQuadLX + mBtnLiquidMesh.mWidth * s + f, mBtnLiquidMesh.mQuadLY + f, z);
            mBtnGasMesh.SetWorldCoords(-mBtnGasMesh.mQuadLX - mBtnGasMesh.mWidth * s - f, mBtnGasMesh.mQuadLY + f, z);
            mBtnPoolasmaMesh.SetWorldCoords(-mBtnPoolasmaMesh.mQuadLX - f, mBtnPoolasmaMesh.mQuadLY + (mBtnPoolasmaMesh.mHeight) * s + f, z);
        }
        

        // Find the button screen coords
    	for (int i = 0; i < mBtnMeshQuads.size(); i++) {
    		// Fills mScreenCoords (lx, ly, hx, hy), which every hit test reads. Must follow the
    		// world coords above.
    		MyMeshQuad mesh = mBtnMeshQuads.get(i);
    		mesh.GetScreenCoords();
    	}
    }

    public void GetFlipDigitsCoords(MyRenderer renderer) {
    	// Set the render for the first flip digit and find its coords
    	MyMeshQuad mesh = mFlipDigitMeshes[0];
		mesh.SetRenderer(renderer);
		mesh.CalculateScreen();
    }
    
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
    
    public int CheckFlickDigits(int x, int y) {
		int digit = -1;
		
    	for (int i = 0; i < 6; i++) {
    		MyMeshQuad mesh = mFDigitMeshes[i];
        	int lx = mesh.mScreenCoords[0];
        	int ly = mesh.mScreenCoords[1];
        	int hx = mesh.mScreenCoords[2];
        	int hy = mesh.mScreenCoords[3];
        	
    		// Bounds are inclusive. The first matching digit wins, and -1 means none was hit.
    		boolean on = (x >= lx && x <= hx && y >= ly && y <= hy); 
    		
    		if (on) {
				digit = i;
    			break;
    		}
    	}

		return digit;
    }
    
    int mTouchButtonIndex;
    
    public boolean CheckButtonsCoords(int x, int y) {
    	boolean done = false;
    	
    	for (int i = 0; i < mBtnMeshQuads.size(); i++) {
    		MyMeshQuad mesh = mBtnMeshQuads.get(i);
    		// Hidden buttons are skipped so they cannot be pressed. On a miss mTouchButtonIndex
    		// keeps its old value.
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
    		
    	return done;
    }
    
    boolean IsButtonOn(int btn) {
    	boolean on = false;

    	switch(btn) {
    	case 74:
        	on = mView == 0 || mView == 3;
    		break;
    	case 75:
        	// Add and Remove are never shown.
        	on = false;
    		break;
    	case 76:
        	on = false;
    		break;
    	case 77:
        	on = mView == 0;
    		break;
    	case 78:
        	on = mView == 0;
    		break;
    	case 79:
        	on = mView == 0 || mView == 2 || mView == 1 || mView == 3;
    		break;
    	case 80:
        	on = mView == 0 && !mIsRegistered;
    		break;
    	case 81:
    	case 82:
    	case 83:
    	case 84:
    	case 85:
    	case 86:
        	on = mView == 4;
    		break;
    	case 87:
    	case 88:
    	case 89:
    	case 90:
    	case 91:
    	case 92:
    	case 93:
    	case 94:
    			// mTurdEditor must be non-null whenever mView is 5.
    			on = mView == 5 && !mTurdEditor.mDrawStats;
    		break;
		default:
			break;
    	}
    	
    	return on;
    }    

    
    public void ResetFingerMoved() {
    	mFingerDownCount = 0;
    	mFingerIsDown = false;
    	mPointerIsDown = false;
    	mDoneFingerDrag = false;
    	mDoneFingerScale = false;
    	mDoMinMovement = true;
    }
    
    public void PointerDown(int x, int y) {
    	if (CheckButtonsCoords(x, y)) {

    	}
    }

    public void FingerDown(int x, int y) {
    	// Touches are ignored while the screen fades.
    	if (ScreenIsFading())
    		return;
    	
    	// Clears gesture state so this touch starts a fresh count of 1.
    	ResetFingerMoved();

    	mFingerDownCount++;
    	mFingerMovedX = x;
    	mFingerDownX = x;
    	mFingerMovedY = y;
    	mFingerDownY = y;
    	mFlickDigitDone = -1;
    	// mTurdEditor must exist in every view, not only the editor.
    	mTurdEditor.mEditObjectsMoved = 0;
    	
    	// Visible buttons take precedence over view-specific handling.
    	if (CheckButtonsCoords(x, y)) {
    		DoButton(mTouchButtonIndex, true);
    		mButtonDown = mTouchButtonIndex;
    		MyMeshQuad mmq = mBtnMeshQuads.get(mButtonDown);
    		mButtonType = mmq.mQuadType;
    	}
    	else {
    		int btn = -1;

    		switch (mView) {
    		case 3:
    			// Flick digits exist only on level 0. Scroll buttons are tried only when no digit
    			// was hit.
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
    		case 5:
    			if (mTurdEditor.mDrawStats) {
    				Slider sld = mTurdEditor.CheckBarCoords(x, y);
    				if (sld != null)
    					mTurdEditor.SliderFingerDown(sld, x, y);
    			}
    			else {
    				// Touches at or above the edit-objects strip height are not sent to the map.
    				if (y > mTurdEditor.mEditObjectsHeight) {
	    	    		mTurdEditor.FingerMap(x, y);
	    			}
    			}
    			break;
    		}

    	}
    	
    }
}
