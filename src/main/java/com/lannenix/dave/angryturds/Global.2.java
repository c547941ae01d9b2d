package com.lannenix.dave.angryturds;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Global extends Application {
	
	boolean mGotTwitter	= false;
	
	GameMeshConstants mGameMeshConstants =null;
	TurdEditor mTurdEditor = null;
	
	GameLevels mGameLevels = null;
	DaveLevelFore mDaveLevelFore = null;
	
	ArrayList<Font1> mFonts = null;
	
	MyMeshQuad mCursor1Mesh = null;
	
	MyMeshQuad mSlider0Mesh	= null;
	MyMeshQuad mSlider1Mesh	= null;
	MyMeshQuad mSliderKnobMesh	= null;
	MyMeshQuad mSliderIconMesh	= null;
	
	MyBitmaps mMyBitmaps = null;
	
	float mButtonZ = -15.0f;
	
	MyMeshQuad mTitleMesh = null;
	MyMeshQuad mStarsMesh = null;
	MyMeshQuad mBarMesh = null;
	
	MyMeshQuad mDigitMesh = null;
	MyMeshQuad mLEDMesh = null;
	MyMeshQuad mLEDMesh2 = null;
	MyMeshQuad mStateMesh = null;
	
	MyMeshQuad mFlipDigitMeshes[] = new MyMeshQuad[10];
	byte mFDigitsAlpha[] = null;
	
	MyMeshQuad mFDigitMeshes[] = new MyMeshQuad[6];
	
	/**
	 * Six entries, one per mesh in mFDigitMeshes.
	 */
	int mDemoLevelDigits[] = new int[6];
	MyMeshQuad mMapMesh	= null;
	
	MyMeshLines mMapLinesMesh = null;
	MyMeshLines mWindowLinesMesh = null;
	MyMeshLines mUsedLinesMesh = null;
	MyMeshLines m4LinesMesh	= null;
	
	MyMeshQuad mExplosionMesh = null;
	MyMeshQuad mSmokeMesh = null;
	MyMeshQuad mRingMesh = null;
	MyMeshQuad mBubbleMesh = null;
	MyMeshQuad mGasMesh = null;
	
	float mTurdGasRotns[] = new float[4];
	float mTurdPoolasmaRotns[] = new float[2];
	float mTurdPoolasmaMove[] = new float[3];
	 
	MyMeshSphere mTurdSolidSphereMeshes[] = new MyMeshSphere[4];
	MyMeshSphere mTurdLiquidSphereMeshes[] = new MyMeshSphere[4];
	MyMeshSphere mTurdGasSphereMeshes[] = new MyMeshSphere[4];
	MyMeshQuad mTurdPoolasmaQuadMeshes[] = new MyMeshQuad[4];
	MyMeshQuad mTurdMeshes[] = new MyMeshQuad[4];
	boolean mTurdMeshesUpdated[] = new boolean[2];
	
	/**
	 * This is built during field initialisation, before Initialise runs.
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
	
	int mFruitCounts[] = new int[12];

	/**
	 * Index i holds the texture for digit i. There are ten entries, matching mFlipDigitMeshes.
	 */
	int fdigit_textures[] = new int[] { R.drawable.fdigit0,	R.drawable.fdigit1,	R.drawable.fdigit2,	R.drawable.fdigit3,
										R.drawable.fdigit4,	R.drawable.fdigit5,	R.drawable.fdigit6,	R.drawable.fdigit7,
										R.drawable.fdigit8,	R.drawable.fdigit9	};
	
	/**
	 * These are the four corners of a rectangle, three floats each, in 0..1 units; z is always 0.
	 * Here the width is 0.7421875 - 0.25 = 0.4921875.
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
	
	int title_tunes[] = new int[] {R.raw.tune1, };
	
	byte file_bytes[] = new byte[4];
	
	public void Initialise()
	{
		EnsurePaths();
		
		mTurdEditor = new	TurdEditor(this);
		mGameMeshConstants = new GameMeshConstants();
		mGameLevels = new	GameLevels(this);
		mDaveLevelFore = new DaveLevelFore(this);
		
		mFonts = new ArrayList<Font1>();
		
		mMyBitmaps = new MyBitmaps(this);
		
		// Tablets place buttons further back, at -15 rather than -10.
		mButtonZ = IsTablet() ? -15.0f : -10.0f;
		
		CreateFont();
		CreateButtonBitmaps();
		CreateFontBitmaps();
		CreateButtons();
		CreateMeshes();
		LoadHighScore();
		
		// Zeroed before loading, so any digit the load does not set reads as 0.
		for (int i = 0; i < 6; i++)
		{
			mDemoLevelDigits[i] = 0;
		}
		
		LoadDemoLevelDigits();
		
		mGameLevels.LoadLevelsData();
		mGotTwitter = CheckTwitter();
		
		InitTurds(null);
	}
	
	public boolean CheckTwitter()
	{
		final String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", urlEncode("Test ... ting"));
		final Uri uri = Uri.parse(tweetUrl);
			 
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		return ResolveTwitter(intent);
	}
		 
	public boolean ResolveTwitter(Intent intent)
	{
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

		boolean got = false;
		for (final ResolveInfo info : matches)
		{
			// Matches any package beginning with "com.twitter", case-insensitively, and stops at
			// the first one; an empty match list gives false.
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
			{
				if (intent != null)
				{
					// Pins the intent to the matched app so starting it skips the chooser.
					// CheckTwitter discards the intent, so there only the boolean matters.
					intent.setPackage(info.activityInfo.packageName);
				}
			 
				got = true;
				break;
			}
		}
		
		return got;
	}
		 
	public static String urlEncode(String s)
	{
		try
		{
			// Form encoding turns spaces into '+', so "Test ... ting" becomes "Test+...+ting". If
			// the encoding fails, the text is returned unencoded.
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}
	
	
	public void CreateMeshes()
	{
		CreateGameMeshes();
		CreateWallMeshes();
		
		CreateTurdMeshes();
		
		float sx = 1;
		float sy = 1;
		float px = 0;
		
		mExplosionMesh = new MyMeshQuad(this, null, false, sx, sy, px, 18);
		mExplosionMesh.SetNoDepthReadWrite(true);

		mSmokeMesh = new MyMeshQuad(this, null, false, sx, sy, px, 19);
		mSmokeMesh.SetNoDepthReadWrite(true);
		// The colour channels are bytes scaled to 0..1: 0x93, 0x4D and 0x25 give about 0.576,
		// 0.302 and 0.145.
		mSmokeMesh.SetMeshColour(0x93/255.0f, 0x4D/255.0f, 0x25/255.0f);
		
		Bitmap ring = BitmapFactory.decodeResource(getResources(), R.drawable.ring2);		
		mRingMesh = new MyMeshQuad(this, ring, false, sx, sy, px, 20);
		mRingMesh.SetNoDepthReadWrite(true);
		mRingMesh.SetMeshColour(0x93/255.0f, 0x4D/255.0f, 0x25/255.0f);
		
		Bitmap bubble = BitmapFactory.decodeResource(getResources(), R.drawable.bubble1);		
		
		mBubbleMesh = new MyMeshQuad(this, bubble, false, sx, sy, px, 22);
		mBubbleMesh.SetNoDepthReadWrite(true);
		mBubbleMesh.SetMeshColour(0x93/255.0f, 0x4D/255.0f, 0x25/255.0f);
		
		mGasMesh = new MyMeshQuad(this, null, false, 4, 4, px, 21);
		mGasMesh.SetNoDepthReadWrite(true);
		mGasMesh.mUseMeshColour = true;
		
		px = -12.0f;
		boolean outside = true;
		
		Bitmap title = BitmapFactory.decodeResource(getResources(), R.drawable.title2);			
		mTitleMesh = new MyMeshQuad(this, title, outside, 8, 4, px, 2);
		mTitleMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		Bitmap stars = BitmapFactory.decodeResource(getResources(), R.drawable.stars1);			
		mStarsMesh = new MyMeshQuad(this, stars, outside, 8, 8, px, 3);
		mStarsMesh.SetFixedDisplay(GLES20.GL_LINEAR);

		mBarMesh = new MyMeshQuad(this, null, outside, 1, 1, 0.0f, 5);
		mBarMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		px = GetButtonZ(81);
		mDigitMesh = new MyMeshQuad(this, null, outside, 0.15f, 0.3f, px, 6);
		mDigitMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		// Tablets shrink these meshes to 0.75. For example, the LED becomes 0.15 by 0.375, and
		// mLEDMesh2 is 0.6 of that height (0.225 on a tablet, 0.3 on a phone).
		float sc = IsTablet() ? 0.75f : 1.0f;
		px = GetButtonZ(83);
		mLEDMesh = new MyMeshQuad(this, null, outside, 0.2f*sc, 0.5f*sc, px, 7);
		mLEDMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		px = GetButtonZ(83);
		mStateMesh = new MyMeshQuad(this, null, outside, 0.7f*sc, 0.7f*sc, px, 8);
		mStateMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		mLEDMesh2 = new MyMeshQuad(this, null, outside, 0.2f*sc, 0.5f*sc*0.6f, px, 7);
		mLEDMesh2.SetFixedDisplay(GLES20.GL_LINEAR);
		
		px = IsTablet() ? -12.5f : -10.0f;
		
		for (int i = 0; i < 10; i++)
		{
			Bitmap flip = BitmapFactory.decodeResource(getResources(), fdigit_textures[i]);			
			mFlipDigitMeshes[i] = new MyMeshQuad(this, flip, outside, 0.375f, 0.6f, px, 9);
			mFlipDigitMeshes[i].SetFixedDisplay(GLES20.GL_LINEAR);
			mFlipDigitMeshes[i].SetWorldCoords(0, 0, 0);
		}
		
		float x = 0;
		
		for (int i = 0; i < 6; i++)
		{
			mFDigitMeshes[i] = new MyMeshQuad(this, null, outside, 0.375f, 0.6f, -10.0f, 9);
			mFDigitMeshes[i].SetFixedDisplay(GLES20.GL_LINEAR);
			
			if (i == 0)
			{
				// Six digits step one width apart from -2.5 widths, so their x positions run -2.5w
				// to +2.5w and the row is centred on 0. The start is set inside the loop because
				// mWidth exists only after the first mesh is built.
				x = -(mFDigitMeshes[i].mWidth * 2.5f);
			}
			
			mFDigitMeshes[i].SetWorldCoords(x, 0.0f, 0.0f);
			x = x + 1.0f*mFDigitMeshes[i].mWidth;
		}
		
		Bitmap fdigits = BitmapFactory.decodeResource(getResources(), R.drawable.fdigita);
		
		int bytes = fdigits.getByteCount();
		ByteBuffer buf = ByteBuffer.allocate(bytes);
		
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
		mCursor1Mesh = new MyMeshQuad(this, cursor, outside, 2.25f, 2.25f, 0.0f, 67);
		mCursor1Mesh.SetNoDepthReadWrite(true);
		
		// The slider meshes take their width from mTurdEditor, so Initialise must construct the
		// editor before calling CreateMeshes.
		float sw = mTurdEditor.GetSliderWidth();
		
		Bitmap slider = BitmapFactory.decodeResource(getResources(), R.drawable.slider0);
		mSlider0Mesh = new MyMeshQuad(this, slider, outside, sw, 0.5f, 0.0f, 68);
		mSlider0Mesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		slider = BitmapFactory.decodeResource(getResources(), R.drawable.slider1);
		mSlider1Mesh = new MyMeshQuad(this, slider, outside, sw, 0.5f, 0.0f, 69);
		mSlider1Mesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		slider = BitmapFactory.decodeResource(getResources(), R.drawable.sliderknob1);
		mSliderKnobMesh = new MyMeshQuad(this, slider, outside, 1.0f, 1.0f, 0.0f, 70);
		mSliderKnobMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		mSliderIconMesh = new MyMeshQuad(this, null, outside, 4.0f, 4.0f, 0.0f, 71);
		mSliderIconMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		mMapMesh = new MyMeshQuad(this, null, outside, 1.0f, 1.0f, 0.0f, 73);
		mMapMesh.SetFixedDisplay(GLES20.GL_LINEAR);
		
		// All four line meshes receive this same zero-filled array.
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
	
	public byte[] GetBitmapPixelsArray(int resource)
	{
		// decodeResource returns null if the resource cannot be decoded, and the next line would
		// then throw.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resource);
		
		int bytes = bm.getByteCount();
		// A heap buffer sized to getByteCount holds every pixel, and only a heap buffer has a
		// backing array() to return. The bytes follow the bitmap's own pixel format.
		ByteBuffer buf = ByteBuffer.allocate(bytes);
		
		bm.copyPixelsToBuffer(buf);
		
		return buf.array();
	}
	
	public void CreateTurdMeshes()
	{
		float s = 2.0f;
		
		// Each bitmap is decoded once and shared by every quad that uses it. Slots 0 and 1 get
		// ring2, and slots 2 and 3 get poolasma3.
		Bitmap gas = BitmapFactory.decodeResource(getResources(), R.drawable.ring2);
		Bitmap poolasma = BitmapFactory.decodeResource(getResources(), R.drawable.poolasma3);
		
		final float PI2 = 180.0f;
		
		for (int i = 0; i < 4; i++)
		{
			MyMeshQuad gm = new MyMeshQuad(this, null, false, s, s, 0.0f, 12);
			gm.SetNoDepthReadWrite(true);
			
			mTurdMeshes[i] = gm;
			
			// With base radius s/2 = 1, the solid sphere is 1.1, the liquid 1.0 and the gas 1.5.
			// Every slot gets its own mesh instances.
			MyMeshSphere gmm = new MyMeshSphere(this, null, true, 24, 12, (s/2)*1.1f, 0,  1, 1, 1, PI2);
			gmm.SetNoDepthReadWrite(true);
			
			mTurdSolidSphereMeshes[i] = gmm;
			
			gmm = new MyMeshSphere(this, null, true, 24, 12, (s/2), 1,  1, 1, 1, PI2);
			gmm.SetNoDepthReadWrite(true);
			// 0xC0, 0x60 and 0x30 over 255 give about 0.753, 0.376 and 0.188.
			gmm.SetMeshColour(0xC0/255.0f, 0x60/255.0f, 0x30/255.0f);
			
			mTurdLiquidSphereMeshes[i] = gmm;
			
			gmm = new MyMeshSphere(this, null, true, 24, 12, (s/2)*1.5f, 2, 1, 1, 1, PI2);
			gmm.SetNoDepthReadWrite(true);
			gmm.SetMeshColour(0xC0/255.0f, 0x60/255.0f, 0x30/255.0f);
			
			mTurdGasSphereMeshes[i] = gmm;

			
			Bitmap b = (i < 2) ? gas : poolasma;
			
			gm = new MyMeshQuad(this, b, false, s, s, 0.0f, 12);
			gm.SetNoDepthReadWrite(true);
			gm.mAmbientLight = 1.0f;
			gm.SetMeshColour(0xC0/255.0f, 0x60/255.0f, 0x30/255.0f);
			
			mTurdPoolasmaQuadMeshes[i] = gm;
		}
		
		// Radius s/5 = 0.4, at half the segment counts of the full spheres.
		MyMeshSphere mt = new MyMeshSphere(this, null, true, 12, 6, (s/5), 0,  1, 1, 1, PI2);
		mt.SetNoDepthReadWrite(true);
			
		mMiniTurdMesh = mt;
	}
	
}
