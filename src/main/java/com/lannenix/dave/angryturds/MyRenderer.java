/*
 * Runs the game's GL side. onDrawFrame applies any pending view change, then Update, then Draw.
 * Update starts a game when asked, builds level textures and shaders that were requested, and
 * moves the queued effects into their live lists. It ages those effects, refills damaged mud and
 * patches the editor's map texture. Draw then picks the view and sends every mesh through
 * DrawMesh, which builds a mesh's shaders and textures on first use. The GL context has to exist
 * first, so onSurfaceCreated and onSurfaceChanged run before any frame, and most lists are merged
 * only while their lock counter is zero.
 */
package com.lannenix.dave.angryturds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's renderer: each frame it does the per-frame work nothing else does (view changes,
 * game start, queues, turd updates) and draws the current view, its buttons and the fade. Only
 * onPause, FreeTextures, SetCameraCoords and ScreenToWorld are called off the GL thread, and
 * they make no GL call.
 */
public class MyRenderer implements GLSurfaceView.Renderer {
	/**
	 * Application-wide state that this renderer shares with the rest of the game: levels, meshes,
	 * queues, locks and view size.
	 */
	Global mGlobal;
	MyShaders mShaders = null;
	/**
	 * Counts drawn frames. It sets the phase of the stars (every 1024 frames), the water ripple
	 * (every 512) and the water texture frame.
	 */
	int mFrameCount = 0;
	/**
	 * -1 means unknown, so the next DrawMesh binds again. It is reset wherever a texture is bound
	 * outside DrawMesh: at each frame start, onSurfaceChanged, UpdateMesh and LoadTextures.
	 */
	int mTextureId = -1;								// texture bound on unit 0
	/**
	 * Used alone for fixed-coordinate meshes. SetCameraCoords multiplies it into mProjView, so a
	 * new projection reaches the world meshes only at the next SetCameraCoords call.
	 */
	float[] mProjMatrix = new float[16];
	float[] mProjView = new float[16];					// projection x camera view
	/**
	 * Camera eye in world units. SetCameraCoords also copies it into mLightSource, so the light
	 * moves with the camera.
	 */
	float mCameraX, mCameraY, mCameraZ;
	float[] mLightSource = new float[3];
	/**
	 * Scratch matrices that each DrawMesh overwrites; they hold nothing between draws.
	 */
	float[] mModel = new float[16], mMVP = new float[16];

	// renderer's own textures
	int[] water_textures = new int[] {R.drawable.water1};
	/**
	 * Texture names filled by LoadTextures. Several arrays repeat one name through Fill, so any
	 * index within their length reads the same texture.
	 */
	int[] mWaterTextures, mFruitTextures, mRingTextures, mMaggotTextures, mLEDTextures2, mSliderTextures;
	/**
	 * mMapTexture stays null until the editor's DefineMapWindow makes it, and FreeTextures nulls
	 * it again.
	 */
	int[] mTurdTextures, mTurdEyebrowTextures, mGridTextures, mWallsTexture, mMapTexture = null;
	int mFont1Texture;
	/**
	 * Cleared by FreeTextures(true), since names from a lost context are no longer valid.
	 */
	ArrayList<Integer> mMudTextures = new ArrayList<Integer>();
	int mSkidTexture;
	/**
	 * 0 means no texture yet. The width and height are the powers of two at or above the view
	 * size; for example a 1080 by 1920 view gets 2048 by 2048.
	 */
	int mScreenTexture = 0, mScreenW, mScreenH;			// power-of-two copy of the view, for the fade and water

	/**
	 * A blank quad used only through Tex, to turn bitmaps into GL textures.
	 */
	MyMeshQuad mTexMaker;
	/**
	 * Weak keys let meshes dropped elsewhere be collected. FreeTextures marks every mesh still
	 * here dirty, so each one rebuilds in the new context.
	 */
	WeakHashMap<MyMesh, Boolean> mGLMeshes = new WeakHashMap<MyMesh, Boolean>();	// meshes holding GL state
	/**
	 * Texture offset passed to DrawBackgroundStars on each title or levels frame, so the stars
	 * creep steadily.
	 */
	float[] mStarsDrift = {0.0005f, 0.0005f};

	/**
	 * Light position for fixed-coordinate meshes.
	 */
	static final float[] ORIGIN = {0, 0, 0};
	/**
	 * Per-state alphas for DrawTurd when states is false: full at index 0 and zero elsewhere.
	 */
	static final float[] SOLID = {255, 0, 0, 0};
	/**
	 * ARGB colours that LoadTextures turns into fruit spots. The loop reads
	 * TextureConstants.TXT_FRUITS entries, so the array needs at least that many.
	 */
	int[] fruit_colours = {0xFFD02020, 0xFFF0E040, 0xFF301040, 0xFF70B030, 0xFFF0A020, 0xFFFF8000,
			0xFFFFB090, 0xFFB0D040, 0xFFD0B040, 0xFF8030A0, 0xFFE02050, 0xFF30A040};
	/**
	 * Indexed by MyGas.mColour. DrawGame splits each entry into 0-to-1 red, green and blue values
	 * for the gas mesh.
	 */
	int[] gas_colours = {0xFFFF3030, 0xFF30FF30, 0xFF3030FF, 0xFF934D25, 0xFF808080};	// MyGas.MG_*

	/**
	 * The application object must be a Global, or the cast fails. The camera starts at (0, 0,
	 * CAMERA_Z), where the title view puts it.
	 */
	public MyRenderer(Context context) {
		mGlobal = (Global) context.getApplicationContext();
		mTexMaker = new MyMeshQuad(mGlobal, null, true, 1, 1, 0, MyMeshQuad.MMQT_BLANK);
		SetCameraCoords(0, 0, Global.CAMERA_Z);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// a new context: nothing made in an old one is kept
		FreeTextures(true);
		mShaders = new MyShaders(this);
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Standard alpha blending, so each mesh's alpha value fades it over what is already drawn.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// LEQUAL lets DrawFace draw the face and brows on the same quad, at the same depth,
		// without failing the depth test.
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		LoadTextures();
		// Mud textures are rebuilt here only when a fore level exists. Otherwise the game start in
		// Update makes them.
		if (mGlobal.mDaveLevels[Global.DLEVEL_FORE] != null)
			mGlobal.mDaveLevelFore.CreateMudTextures(this);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Global g = mGlobal;
		GLES20.glViewport(0, 0, w, h);
		// Stored for the projection, CopyScreen, WaterV and ScreenToWorld.
		g.mViewWidth = w;
		g.mViewHeight = h;
		g.SetProjectionMatrix();
		// Repeated with the same eye so that mProjView picks up the new projection.
		SetCameraCoords(mCameraX, mCameraY, mCameraZ);
		mScreenW = Pot(w);
		mScreenH = Pot(h);
		// Generated once per context: FreeTextures sets it to 0, so a new context gets a new name.
		if (mScreenTexture == 0) {
			int[] t = new int[1];
			GLES20.glGenTextures(1, t, 0);
			mScreenTexture = t[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mScreenTexture);
		// Null data only allocates storage at the new size; CopyScreen fills it each time it is
		// used.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mScreenW, mScreenH, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// Binding the screen texture here leaves the unit-0 cache stale.
		mTextureId = -1;
		g.CreateScreenMesh(this);
		g.CreateWaterMesh(this);
		// Both quads sample only the part of the texture the view fills; for example a 1080-wide
		// view in 2048 gives u up to about 0.527.
		for (MyMeshQuad m : new MyMeshQuad[] {g.mScreenMesh, g.mWaterMesh}) {
			m.mTexId = mScreenTexture;
			m.RangeTCoords(0, 0, (float) w / mScreenW, (float) h / mScreenH);
		}
		g.SetButtonsCoords(this);
		g.GetFlipDigitsCoords(this);
		g.GetFlickDigitsCoords(this);
		for (Font1 f : g.mFonts) {
			f.SetRenderer(this);
			f.CalculateScreen(w, h);
		}
		for (Slider s : g.mTurdEditor.mSliders)
			s.GetBarScreenCoords(this);
		// Asks Update to rebuild the editor's map window for the new size.
		g.mTurdEditor.mDefineMapWindow = true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Global g = mGlobal;
		// While rendering is switched off, a frame draws nothing and the queues are left alone.
		if (!g.mDoRendering)
			return;
		g.mAreRendering = true;
		mFrameCount++;
		// A view change asked for from elsewhere is applied only here, so Update and Draw see the
		// same view for the whole frame.
		if (g.mChangeView != -1) {
			g.mView = g.mChangeView;
			g.mChangeView = -1;
		}
		Update();
		Draw();
		// Runs after Draw, so this frame's fade uses the alpha from the previous frame.
		g.UpdateScreenAlpha();
		// Read back after drawing, from the bottom-left corner, into mSaveScreenB. mSavedScreen
		// then tells the requester the pixels are ready.
		if (g.mSaveScreen) {
			GLES20.glReadPixels(0, 0, g.mSaveScreenWidth, g.mSaveScreenHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(g.mSaveScreenB));
			g.mSaveScreen = false;
			g.mSavedScreen = true;
		}
		g.mAreRendering = false;
	}

	// UI thread, no GL: the GL objects go with the context, and onSurfaceCreated makes them again
	public void onPause() {
	}

	// No GL call, as the names die with their context: forgets the map and screen textures, and
	// with all the mud textures too, and has every mesh and level make its GL objects again
	public void FreeTextures(boolean all) {
		mMapTexture = null;
		mScreenTexture = 0;
		// A partial free forgets only the map and screen textures. The mud textures and all the
		// meshes keep theirs.
		if (!all)
			return;
		mMudTextures.clear();
		for (MyMesh m : mGLMeshes.keySet())
			m.mDirtyShaders = m.mDirtyTextures = true;
		// Each level is asked to remake its own GL textures.
		for (DaveLevel d : mGlobal.mDaveLevels)
			if (d != null)
				d.RecreateTextures();
	}

	// Per-frame work, before drawing
	void Update() {
		Global g = mGlobal;
		TurdEditor te = g.mTurdEditor;
		DaveLevel[] dl = g.mDaveLevels;
		// One game start per request. The flag is cleared before InitialiseGame so that the
		// request is consumed even if the start fails.
		if (g.mInitialiseGame) {
			g.mInitialiseGame = false;
			g.InitialiseGame();
			g.mWaterWorldY = dl[Global.DLEVEL_PLAY].mWaterWorldY;
			// The timer runs no view logic until all three levels exist, so editing and test play
			// get a fore level from the play level too.
			if (g.mPlayingEditor || dl[Global.DLEVEL_FORE] == null) {
				g.mDaveLevelFore.CreateForeDaveLevel();
				g.mDaveLevelFore.CreateMudDaveObjects(dl[Global.DLEVEL_PLAY], dl[Global.DLEVEL_FORE]);
			}
			// Mud textures are rebuilt at every game start, whichever branch built the fore level.
			g.mDaveLevelFore.CreateMudTextures(this);
		}
		if (g.mResizeDLevelWidth != 0)
			te.ResizeDaveLevel();
		// Level textures are flagged from elsewhere and built here, on the GL thread.
		for (DaveLevel d : dl)
			if (d != null && d.mCreateTextures) {
				d.CreateTextures();
				d.mCreateTextures = false;
			}
		// Meshes queued for shaders get them before any draw this frame, and the queue is emptied
		// after.
		for (MyMesh m : g.mCreateShaderMeshes)
			UpdateMesh(m, true, false, -1);
		g.mCreateShaderMeshes.clear();
		if (g.mChangeTurdState != -1)
			g.ChangeTurdState();
		for (int i = 0; i < g.mNumPlayers; i++)
			if (g.mTurdMeshesUpdated[i]) {
				g.mTurdMesh.TurdUpdated(i);
				g.mTurdMeshesUpdated[i] = false;
			}
		// Outside the game all four turd slots are kept up to date, since the title draws four
		// turds.
		g.mTurdMesh.UpdateTurdTextures(g.mView == Global.VIEW_GAME ? g.mNumPlayers : 4);
		// The old buttons and their textures are released before the new ones are merged, so the
		// two lists never mix.
		if (g.mFreeScrollButtons) {
			for (FlickButton fb : g.mScrollButtons)
				g.FreeTexture(fb.mMeshQuad);
			g.mScrollButtons.clear();
			g.mFreeScrollButtons = false;
		}
		Merge(g.mScrollButtonsAdd, g.mScrollButtons, g.mScrollButtonsAddLock);
		// Iterating from the end lets removal by index skip no element.
		for (int i = g.mScrollButtons.size() - 1; i >= 0; i--) {
			g.mScrollButtons.get(i).Update();
			if (g.mScrollButtons.get(i).mDead)
				g.mScrollButtons.remove(i);
		}

		// The rest needs a play level; without one the queues below wait.
		DaveLevel d1 = dl[Global.DLEVEL_PLAY];
		if (d1 == null)
			return;
		// In the editor the water line follows the level as it is edited.
		if (g.mView == Global.VIEW_EDITOR)
			g.mWaterWorldY = d1.mWaterWorldY;
		// Each removed object is taken off the map, then the square is checked so that whatever
		// rested on it can fall.
		if (g.mDaveObjectRemovesLock == 0) {
			Merge(g.mDaveObjectRemovesAdd, g.mDaveObjectRemoves, 0);
			for (DaveObjectRemove r : g.mDaveObjectRemoves) {
				d1.RemoveMapObject(r.mDaveObject, r.mMapX, r.mMapY, true);
				d1.CheckDaveObjectFall(r.mMapX, r.mMapY);
			}
			g.mDaveObjectRemoves.clear();
		}
		// Only the game view moves the mini turds and the level, and the level update uses player
		// one's turd position.
		if (g.mView == Global.VIEW_GAME) {
			MyMeshQuad t = g.mTurdMeshes[0];
			g.UpdateMiniTurds();
			d1.Update(t.mWorldCoords[0], t.mWorldCoords[1], mFrameCount);
		}
		// New moving objects are registered with the level before any update. Update returns true
		// once an object has arrived, and then it leaves both the level and the list.
		while (g.mDaveObjectMovingsAdd.size() > 0) {
			DaveObjectMoving dom = g.mDaveObjectMovingsAdd.remove(0);
			d1.AddDaveObjectMoving(dom, dom.mFalling);
			g.mDaveObjectMovings.add(dom);
		}
		for (int i = g.mDaveObjectMovings.size() - 1; i >= 0; i--) {
			DaveObjectMoving dom = g.mDaveObjectMovings.get(i);
			if (dom.Update(g)) {
				d1.RemoveDaveObjectMoving(dom);
				g.mDaveObjectMovings.remove(i);
			}
		}
		Merge(g.mMyExplosionsAdd, g.mMyExplosions, g.mMyExplosionsLock);
		for (int i = g.mMyExplosions.size() - 1; i >= 0; i--) {
			MyExplosion e = g.mMyExplosions.get(i);
			// On its first frame the blast damages its own square and the eight around it.
			if (e.mFrame++ == 0)
				for (int k = 0; k < 9; k++)
					d1.DamageMapSquare(d1.GetMapX(e.mCoords[0]) + k % 3 - 1, d1.GetMapY(e.mCoords[1]) + k / 3 - 1, true);
			// A blast lives for 17 updates, or longer while the list is locked.
			if (e.mFrame > 16 && g.mMyExplosionsLock == 0)
				g.mMyExplosions.remove(i);
		}
		Merge(g.mMySmokesAdd, g.mMySmokes, 0);
		for (int i = g.mMySmokes.size() - 1; i >= 0; i--)
			if (g.mMySmokes.get(i).Update(true))
				g.mMySmokes.remove(i);
		Merge(g.mMyRingsAdd, g.mMyRings, 0);
		for (int i = g.mMyRings.size() - 1; i >= 0; i--) {
			// Rings grow by 0.05 and lose 8 alpha per frame; one that starts at 255 is gone after
			// 32 frames.
			MyRing r = g.mMyRings.get(i);
			r.mSize += 0.05f;
			if ((r.mAlpha -= 8) <= 0)
				g.mMyRings.remove(i);
		}
		Merge(g.mMyBubblesAdd, g.mMyBubbles, 0);
		for (int i = g.mMyBubbles.size() - 1; i >= 0; i--) {
			MyBubble b = g.mMyBubbles.get(i);
			// Bubbles rise 0.05 per frame and go when they fade out or pass the water line.
			b.mCoords[1] += 0.05f;
			if ((b.mAlpha -= 2) <= 0 || b.mCoords[1] > g.mWaterWorldY)
				g.mMyBubbles.remove(i);
		}
		Merge(g.mPickedUpObjectsAdd, g.mPickedUpObjects, 0);
		for (int i = g.mPickedUpObjects.size() - 1; i >= 0; i--) {
			PickedUpObject p = g.mPickedUpObjects.get(i);
			// Each grows by its own mUpdate and fades by 0.03; from alpha 1 it is gone after 34
			// frames.
			p.mScale += p.mUpdate;
			if ((p.mAlpha -= 0.03f) <= 0)
				g.mPickedUpObjects.remove(i);
		}
		if (g.mSkidMarksLock == 0) {
			Merge(g.mSkidMarksAdd, g.mSkidMarks, 0);
			for (int i = g.mSkidMarks.size() - 1; i >= 0; i--)
				if ((g.mSkidMarks.get(i).mAlphaValue -= 0.25f) <= 0)
					g.mSkidMarks.remove(i);
		}
		if (g.mMyGasesLock == 0) {
			Merge(g.mMyGasesAdd, g.mMyGases, 0);
			for (int i = g.mMyGases.size() - 1; i >= 0; i--)
				if (g.mMyGases.get(i).Update(g))
					g.mMyGases.remove(i);
		}
		// Damaged mud squares wait, then they and their neighbours get new mud.
		DaveLevel d2 = dl[Global.DLEVEL_FORE];
		if (d2 != null) {
			// mUpdateMudSquares and mUpdateMudWaits are parallel lists: index i pairs a packed
			// square with its wait. Both are merged and removed together, so the indexes stay
			// lined up.
			Merge(g.mUpdateMudSquaresAdd, g.mUpdateMudSquares, 0);
			Merge(g.mUpdateMudWaitsAdd, g.mUpdateMudWaits, 0);
			for (int i = g.mUpdateMudSquares.size() - 1; i >= 0; i--) {
				// Counts the wait down; the square is refilled on the frame it reaches 0 or below.
				int w = g.mUpdateMudWaits.get(i) - 1;
				g.mUpdateMudWaits.set(i, w);
				if (w > 0)
					continue;
				int sq = g.mUpdateMudSquares.remove(i);
				g.mUpdateMudWaits.remove(i);
				for (int k = 0; k < 9; k++) {
					// A square is packed as x << 16 | y; for example 0x00030005 is x 3, y 5, and
					// its block runs from (2, 4) to (4, 6).
					int x = (sq >> 16) + k % 3 - 1, y = (sq & 0xffff) + k / 3 - 1;
					// Each square is first cleared in the fore level, then given the mud made from
					// the same square of the play level, if any.
					DaveObject o = g.mDaveLevelFore.CreateMudDaveObject(d1, x, y);
					d2.SetMapObject(x, y, null, false);
					if (o != null) {
						d2.SetMapObject(x, y, o, true);
						// -1 means the mud object has no texture yet.
						if (o.mTexture == -1)
							g.mDaveLevelFore.CreateMudTexture(this, o);
					}
				}
			}
		}
		if (g.mView == Global.VIEW_EDITOR && te.mDefineMapWindow)
			DefineMapWindow(d1);
		// While the list is locked, pending pixel updates stay queued for a later frame.
		if (g.mUpdateMapXYLock == 0) {
			if (mMapTexture != null) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMapTexture[0]);
				for (int sq : g.mUpdateMapXY) {
					// x is mirrored so the pixel lands where DefineMapWindow's full redraw put it.
					int x = sq >> 16, y = sq & 0xffff, c = MapColour(d1.GetMapObject(x, y));
					ByteBuffer b = ByteBuffer.allocateDirect(4);
					// Reorders the ARGB int into R, G, B, A bytes; for example 0xFF3A6B95 goes in
					// as 3A 6B 95 FF.
					b.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24)).position(0);
					GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, d1.mWidth - 1 - x, y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, b);
				}
			}
			g.mUpdateMapXY.clear();
		}
	}

	// Moves queued items into their live list unless the list is locked
	<T> void Merge(ArrayList<T> add, ArrayList<T> live, int lock) {
		// A nonzero lock leaves everything queued. Items move one at a time from the front, so
		// they keep their order.
		while (lock == 0 && add.size() > 0)
			live.add(add.remove(0));
	}

	// The editor's map window: outlines, the map quad and its texture (level x mirrored, as on
	// screen), and the screen box FingerMap tests
	void DefineMapWindow(DaveLevel d1) {
		Global g = mGlobal;
		MyMeshLines ml = g.mMapLinesMesh;
		g.mTurdEditor.mDefineMapWindow = false;
		g.DefineMapLinesMesh();
		g.DefineWindowLinesMesh();
		ml.LoadVertices();
		g.mWindowLinesMesh.LoadVertices();
		// hh is the top edge at depth z in the same units DrawHUD uses, and hh times the aspect
		// ratio is the right edge.
		float z = -40, hh = -z / Global.NEAR_Z;
		g.mMapMeshZ = ml.mZ = z;
		// top right, clear of the editor's right-hand buttons (about 2.7 wide at this depth)
		g.mMapMeshX = hh * g.mViewWidth / g.mViewHeight - ml.mWidth / 2 - 3.2f;
		g.mMapMeshY = hh - ml.mHeight / 2 - 0.5f;
		g.mMapMesh.ResizeVertices(ml.mWidth, ml.mHeight);
		ml.SetWorldCoords(g.mMapMeshX, g.mMapMeshY, z);
		ml.SetRenderer(this);
		ml.GetScreenCoords();
		// A square power-of-two texture covering the longer side of the level; a 40 by 25 level
		// gets 64.
		int s = Pot(Math.max(d1.mWidth, d1.mHeight));
		Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < d1.mHeight; y++)
			for (int x = 0; x < d1.mWidth; x++)
				b.setPixel(d1.mWidth - 1 - x, y, MapColour(d1.GetMapObject(x, y)));
		// The old map texture is deleted before being replaced.
		if (mMapTexture != null)
			GLES20.glDeleteTextures(1, mMapTexture, 0);
		mMapTexture = new int[] {Tex(b, 0)};
		// Texture coordinates are limited to the level's part of the bitmap; for 40 by 25 in 64, u
		// runs to 0.625 and v to about 0.39.
		g.mMapMesh.SetTCoords(0, 0, (float) d1.mWidth / s, (float) d1.mHeight / s);
	}

	/**
	 * Smallest power of two at or above n; 600 gives 1024, and n of 1 or less gives 1.
	 */
	int Pot(int n) {
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}

	// Map colour of a square: dark when empty, else one colour per object type
	int MapColour(DaveObject o) {
		// The multiply happens first, then the mask to 24 bits, then opaque alpha is added; type 0
		// gives 0xFF3A6B95 and type 1 gives 0xFF74D72A.
		return o == null ? 0xFF101018 : 0xFF000000 | (o.mType + 1) * 0x3A6B95 & 0xFFFFFF;
	}

	// Draws the view and its buttons, then the fade
	void Draw() {
		Global g = mGlobal;
		// The cache is reset each frame because code outside DrawMesh may have bound textures
		// since the last frame.
		mTextureId = -1;
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		switch (g.mView) {
		case Global.VIEW_TITLE:
		case Global.VIEW_LEVELS:
			SetCameraCoords(0, 0, Global.CAMERA_Z);
			DrawBackgroundStars(mStarsDrift);
			if (g.mView == Global.VIEW_TITLE) {
				DrawMesh(g.mTitleMesh);
				for (int i = 0; i < 4; i++) {
					MyMeshQuad q = g.mTurdMeshes[i];
					// Four turds at x 12, 4, -4 and -12, each at 1.5 times its size, reset from
					// any earlier pose.
					q.SetWorldCoords(12 - 8 * i, -8, 0);
					q.ResetWorldRotation();
					q.SetScales(1.5f, 1.5f, 1.5f);
					DrawTurd(i, i, false);
				}
			}
			else {
				for (FlickButton fb : g.mScrollButtons)
					DrawMesh(fb.mMeshQuad);
				// the demo's six digits, each with its digit's flip texture
				for (int i = 0; i < 6 && g.mSelectedLevel == 0; i++) {
					MyMeshQuad d = g.mFlipDigitMeshes[g.mDemoLevelDigits[i]];
					UseProgram(d);
					g.mFDigitMeshes[i].mTexId = d.mTexId;
					DrawMesh(g.mFDigitMeshes[i]);
				}
			}
			break;
		case Global.VIEW_GAME:
			if (g.mDaveLevels[Global.DLEVEL_PLAY] != null)
				DrawGame(g.mDaveLevels[Global.DLEVEL_PLAY]);
			break;
		case Global.VIEW_EDITOR:
			g.mFrameHasWater = WaterV() > 0;
			g.mTurdEditor.Draw(this);
			break;
		}
		// Buttons are drawn after the view, each one only while it is switched on.
		for (MyMeshQuad b : g.mBtnMeshQuads)
			if (g.IsButtonOn(b.mQuadType))
				DrawMesh(b);
		// The fade: the frame is copied and drawn back at the screen alpha.
		if (g.mScreenAlpha < 1) {
			MyMeshQuad m = g.mScreenMesh;
			// The copy is blended back over a cleared screen, so a lower alpha darkens the frame;
			// an alpha of 0.5 gives mAlphaValue 127.5.
			CopyScreen();
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			UseProgram(m);
			GLES20.glUniform1f(m.mU1Pixel, 1f / mScreenW);
			GLES20.glUniform1f(m.mV1Pixel, 1f / mScreenH);
			GLES20.glUniform1f(m.mRadius, 0);
			m.mAlphaValue = g.mScreenAlpha * 255;
			DrawMesh(m);
		}
	}

	// Game view: the camera follows the turd, jolted for a frame by a hit
	void DrawGame(DaveLevel d1) {
		Global g = mGlobal;
		MyMeshQuad t = g.mTurdMeshes[0];
		// Collision offsets move the camera by 0.2 of their value, with y reversed. They are
		// zeroed right after, so the jolt lasts one frame.
		SetCameraCoords(t.mWorldCoords[0] + g.mScreenXClxnFrame * 0.2f, t.mWorldCoords[1] - g.mScreenYClxnFrame * 0.2f, Global.CAMERA_Z);
		g.mScreenXClxnFrame = g.mScreenYClxnFrame = 0;
		// Worked out before drawing, as the levels may read mFrameHasWater.
		g.mFrameHasWater = WaterV() > 0;
		for (DaveLevel d : g.mDaveLevels)
			if (d != null)
				d.Draw(this, mCameraX, mCameraY);
		for (MyMeshQuad m : g.mSkidMarks) {
			m.mTexId = mSkidTexture;
			DrawMesh(m);
		}
		for (PickedUpObject p : g.mPickedUpObjects) {
			MyMesh m = g.mGameMeshes.get(p.mType);
			// The game mesh is shared with level drawing, so after the draw its scale, alpha and
			// texture are put back.
			m.mTexId = d1.GetDaveObjectTexture(new DaveObject(p.mType, 0, p.mTexture, true), p.mMapX, p.mMapY);
			DrawSprite(m, p.mCoords, 0, p.mScale, p.mAlpha * 255);
			m.SetScales(1, 1, 1);
			m.mAlphaValue = 255;
			m.mTexId = -1;
		}
		for (MyExplosion e : g.mMyExplosions)
			DrawSprite(g.mExplosionMesh, e.mCoords, e.mRotn, e.mSize * e.mFrame / 8, 255);
		for (MySmoke s : g.mMySmokes)
			DrawSprite(g.mSmokeMesh, s.mWorldCoords, s.mAngle, s.mSize, 255 - s.mFrame * 10);
		for (MyRing r : g.mMyRings)
			DrawSprite(g.mRingMesh, r.mCoords, r.mRotation, r.mSize, r.mAlpha);
		for (MyBubble b : g.mMyBubbles)
			DrawSprite(g.mBubbleMesh, b.mCoords, b.mRotn, b.mSize, b.mAlpha);
		for (MyGas s : g.mMyGases) {
			int c = gas_colours[s.mColour];
			g.mGasMesh.SetMeshColour((c >> 16 & 255) / 255f, (c >> 8 & 255) / 255f, (c & 255) / 255f);
			DrawSprite(g.mGasMesh, s.mCoords, 0, 1, Math.max(0, s.mAlpha));
		}
		DrawTurdMeshes();
		// The water redraws everything so far below the water line, so it comes after the world
		// and before the HUD, which stays clear of it.
		if (g.mFrameHasWater)
			DrawWater();
		DrawHUD(d1);
	}

	// Timer, score, rings, lives and keys along the top; state counts above their buttons; push
	// fuel above Push
	void DrawHUD(DaveLevel d1) {
		Global g = mGlobal;
		MyMeshQuad led = g.mLEDMesh, led2 = g.mLEDMesh2, icon = g.mStateMesh, dig = g.mDigitMesh;
		MyMeshQuad bar = g.mBarMesh, push = g.mBtnPushMesh;
		// hh is the top edge at the LED depth and y the top row, and x the right edge at that
		// depth.
		float hh = -led.mZ / Global.NEAR_Z, y = hh - led.mHeight;
		float x = hh * g.mViewWidth / g.mViewHeight;
		// Ring counts are capped at 99 to fit two LED characters.
		int m = g.mGameTimerMins, s = g.mGameTimerSecs, r = Math.min(99, g.mRingsRequired);
		// Index 10 in mLEDTextures2 is the colon, so the time reads mm:ss with minutes taken mod
		// 100.
		DrawLEDs(led, -x + led.mWidth / 2, y, m / 10 % 10, m % 10, 10, s / 10, s % 10);
		// The score starts five digit widths left of centre.
		DrawLEDs(dig, -dig.mWidth * 5, -dig.mZ / Global.NEAR_Z - dig.mHeight, g.mScoreDigits);
		// x moves back by the three icons and four LED characters drawn after it, so the rings,
		// turds and keys row ends where x started.
		x -= 3 * icon.mWidth + 4 * led.mWidth;
		x = DrawLEDs(led, DrawQuad(icon, x, y, mRingTextures[0]), y, r / 10, r % 10);
		x = DrawLEDs(led, DrawQuad(icon, x, y, mTurdTextures[Global.TURD_FORWARD]), y, g.mTurdsCount % 10);
		DrawLEDs(led, DrawQuad(icon, x, y, d1.mTextureOgl.get(g.mKeyTexture)), y, g.mKeysCount % 10);
		MyMeshQuad[] btns = {g.mBtnSolidMesh, g.mBtnLiquidMesh, g.mBtnGasMesh, g.mBtnPoolasmaMesh};
		for (int i = 0; i < Global.TSTATE_COUNT; i++) {
			int n = Math.min(99, g.mTurdStateCounts[i]);
			// The two characters are centred on the button, lifted by half the button's height
			// plus half their own.
			DrawLEDs(led2, btns[i].mWorldCoords[0] - led2.mWidth, btns[i].mWorldCoords[1] + (btns[i].mHeight + led2.mHeight) / 2, n / 10, n % 10);
		}
		bar.SetWorldCoords(push.mWorldCoords[0], push.mWorldCoords[1] + push.mHeight * 0.7f, push.mZ);
		// The width scales with the remaining push fuel, so at an mTurdPush of 0.5 the bar spans
		// half the button's width.
		bar.SetScales(g.mTurdPush * push.mWidth, push.mHeight / 10, 1);
		DrawMesh(bar);
	}

	// LED characters (mLEDTextures2 indexes) left to right from x; returns the x after them
	float DrawLEDs(MyMeshQuad m, float x, float y, int... n) {
		for (int i : n)
			x = DrawQuad(m, x, y, mLEDTextures2[i]);
		return x;
	}

	float DrawQuad(MyMeshQuad m, float x, float y, int texture) {
		// The quad's left edge goes at x, and the right edge is returned so that calls can chain.
		m.SetWorldCoords(x + m.mWidth / 2, y, 0);
		m.mTexId = texture;
		DrawMesh(m);
		return x + m.mWidth;
	}

	void DrawSprite(MyMesh m, float[] coords, float rotation, float size, float alpha) {
		m.SetWorldCoords(coords);
		// The rotation is reset first, so angles don't build up on shared meshes.
		m.ResetWorldRotation();
		m.Rotate(0, 0, rotation);
		m.SetScales(size, size, 1);
		m.mAlphaValue = alpha;
		DrawMesh(m);
	}

	// The turds (cross-fading between states) and the mini turds
	public void DrawTurdMeshes() {
		Global g = mGlobal;
		for (int s = 0; s < Global.TSTATE_COUNT; s++)
			g.mTurdStateAlphas[s] = Math.max(0, Math.min(255, g.mTurdStateAlphas[s] + (s == g.mTurdState ? 16 : -16)));
		g.mTurdGasRotns[0] = (g.mTurdGasRotns[0] + 4) % 360;
		// The two poolasma layers turn 6 degrees per frame in opposite directions, since 354 is -6
		// mod 360.
		g.mTurdPoolasmaRotns[0] = (g.mTurdPoolasmaRotns[0] + 6) % 360;
		g.mTurdPoolasmaRotns[1] = (g.mTurdPoolasmaRotns[1] + 354) % 360;
		for (int i = 0; i < g.mNumPlayers; i++)
			DrawTurd(i, i * 2, true);
		for (int i = 0; i < Global.MAX_MINITURDS; i++)
			if (g.mMiniTurdsFlags[i]) {
				g.GetMiniTurdCoords(g.mTurdMeshes[0], g.mMiniTurdMesh, i);
				g.mMiniTurdMesh.ResetWorldRotation();
				g.mMiniTurdMesh.Rotate(0, 0, g.mMiniTurdsRotations[i]);
				DrawMesh(g.mMiniTurdMesh);
			}
	}

	// Turd i at mesh slot s: its state shapes (solid only when !states), face, brows and, while
	// dying, its eyes flying off
	void DrawTurd(int i, int s, boolean states) {
		Global g = mGlobal;
		MyMeshQuad q = g.mTurdMeshes[s];
		// Outside the game only the solid shape shows.
		float[] a = states ? g.mTurdStateAlphas : SOLID;
		boolean dying = states && g.mTurdDying > 0;
		DrawAt(g.mTurdSolidSphereMeshes[s], q, a[Global.TSTATE_SOLID], 0);
		DrawAt(g.mTurdLiquidSphereMeshes[s], q, a[Global.TSTATE_LIQUID], 0);
		DrawAt(g.mTurdGasSphereMeshes[s], q, a[Global.TSTATE_GAS], g.mTurdGasRotns[0]);
		// The poolasma layers come from quads 0 and 2 whatever slot s is.
		DrawAt(g.mTurdPoolasmaQuadMeshes[0], q, a[Global.TSTATE_POOLASMA], g.mTurdPoolasmaRotns[0]);
		DrawAt(g.mTurdPoolasmaQuadMeshes[2], q, a[Global.TSTATE_POOLASMA], g.mTurdPoolasmaRotns[1]);
		// While dying or blinking the face is the empty texture, and the brows are skipped.
		int f = dying || g.mTurdBlink[i] ? Global.TURD_EMPTY : g.mTurdMesh.mTurdTexture[i];
		DrawFace(q, mTurdTextures[f]);
		if (g.mTurdBrows[i] && f != Global.TURD_EMPTY)
			DrawFace(q, mTurdEyebrowTextures[f]);
		if (dying) {
			// Each eye is drawn moved from the saved position along its direction times
			// mTurdDying. For example, at 3 with direction (0.1, 0.2, 0) it moves by (0.3, 0.6,
			// 0). The quad is put back afterwards.
			float[] c = q.mWorldCoords.clone();
			for (int e = 0; e < 2; e++) {
				float[] d = e == 0 ? g.mTurdDeadEye1 : g.mTurdDeadEye2;
				for (int k = 0; k < 3; k++)
					q.mWorldCoords[k] = c[k] + d[k] * g.mTurdDying;
				DrawFace(q, mTurdTextures[Global.TURD_EYEL + e]);
			}
			q.SetWorldCoords(c);
		}
	}

	void DrawFace(MyMeshQuad q, int texture) {
		q.mTexId = texture;
		q.mAlphaValue = 255;
		DrawMesh(q);
		// The texture is cleared so that the shared quad doesn't keep the face.
		q.mTexId = -1;
	}

	// Draws m where q is, turned by rotation about z, unless alpha is 0
	void DrawAt(MyMesh m, MyMesh q, float alpha, float rotation) {
		if (alpha <= 0)
			return;
		m.SetWorldCoords(q.mWorldCoords);
		// Copies q's pose, then adds the extra turn about z; the scale is copied too.
		m.SetWorldRotation(q.mWorldRotation);
		m.Rotate(0, 0, rotation);
		System.arraycopy(q.mScale, 0, m.mScale, 0, 3);
		m.mAlphaValue = alpha;
		DrawMesh(m);
	}

	// Stars scrolled by cp (camera move / 100), the water texture rippling through them
	public void DrawBackgroundStars(float[] cp) {
		Global g = mGlobal;
		MyMeshQuad m = g.mStarsMesh;
		UseProgram(m);
		m.OffsetTCoords(cp[0], cp[1]);
		// A phase from 0 up to 1 that repeats every 1024 frames.
		g.mStarsY = (mFrameCount % 1024) / 1024f;
		GLES20.glUniform1f(m.mWaterY, g.mStarsY);
		// The size of one texel, taken from the stars bitmap.
		GLES20.glUniform1f(m.mU1Pixel, 1f / m.mBitmap.getWidth());
		GLES20.glUniform1f(m.mV1Pixel, 1f / m.mBitmap.getHeight());
		DrawMesh(m);
	}

	// Redraws the frame so far through the water shader, below the water line
	public void DrawWater() {
		Global g = mGlobal;
		MyMeshQuad m = g.mWaterMesh;
		// The water mesh samples the screen texture, so the frame is copied first.
		CopyScreen();
		UseProgram(m);
		// The water line is turned from a fraction of the view into a fraction of the texture; for
		// example 0.5 of a 1920-high view in 2048 gives about 0.469.
		g.mSurfaceY = WaterV() * g.mViewHeight / mScreenH;
		g.mWaterY = (mFrameCount % 512) / 512f;
		GLES20.glUniform1f(m.mU1Pixel, 1f / mScreenW);
		GLES20.glUniform1f(m.mV1Pixel, 1f / mScreenH);
		GLES20.glUniform1f(m.mWaterX, g.mWaterX);
		GLES20.glUniform1f(m.mWaterY, g.mWaterY);
		GLES20.glUniform1f(m.mSurfaceY, g.mSurfaceY);
		GLES20.glUniform1f(m.mWaterR1, g.mWaterR1);
		GLES20.glUniform1f(m.mWaterG1, g.mWaterG1);
		GLES20.glUniform1f(m.mWaterB1, g.mWaterB1);
		GLES20.glUniform1f(m.mWaterR2, g.mWaterR2);
		GLES20.glUniform1f(m.mWaterG2, g.mWaterG2);
		GLES20.glUniform1f(m.mWaterB2, g.mWaterB2);
		GLES20.glUniform1f(m.mWaterAll, 1);
		// The second sampler reads unit 1, which holds the current water texture. Its filters are
		// set while it is bound, then unit 0 is made active again for the screen texture that
		// CopyScreen bound.
		GLES20.glUniform1i(m.mTexLoc2, 1);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mWaterTextures[(mFrameCount / 2) % water_textures.length]);
		DrawMeshFilter(m);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		DrawMesh(m);
	}

	// Height of the water line on screen under the camera, 0 at the bottom to 1 at the top
	float WaterV() {
		// A world point at the camera's x on the water line goes through projection and view. Clip
		// y over w is mapped from -1..1 to 0..1, and results outside that range mean the line is
		// off screen.
		float[] w = {mCameraX, mGlobal.mWaterWorldY, 0, 1}, s = new float[4];
		Matrix.multiplyMV(s, 0, mProjView, 0, w, 0);
		return (s[1] / s[3] + 1) / 2;
	}

	void CopyScreen() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId = mScreenTexture);
		// Copies the whole view into the lower-left corner of the texture that onSurfaceChanged
		// allocated, and records the binding in the cache.
		GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, mGlobal.mViewWidth, mGlobal.mViewHeight);
	}

	void UseProgram(MyMesh m) {
		// Shaders or textures still flagged are built on the mesh's first use.
		if (m.mDirtyShaders || m.mDirtyTextures)
			UpdateMesh(m, m.mDirtyShaders, m.mDirtyTextures, -1);
		GLES20.glUseProgram(m.mProgId);
	}

	public void DrawMesh(MyMesh m) {
		UseProgram(m);
		// Buffers are uploaded only after they change, then marked clean.
		if (m.mDirtyVertices || m.mDirtyNormals || m.mDirtyColours || m.mDirtyTCoords || m.mDirtyIndices) {
			m.LoadBuffers();
			m.mDirtyVertices = m.mDirtyNormals = m.mDirtyColours = m.mDirtyTCoords = m.mDirtyIndices = false;
		}
		m.OnDrawFrame();
		// model = translate x rotation x scale; fixed meshes are seen from the origin
		Matrix.setIdentityM(mMVP, 0);
		Matrix.translateM(mMVP, 0, m.mWorldCoords[0], m.mWorldCoords[1], m.mWorldCoords[2]);
		Matrix.multiplyMM(mModel, 0, mMVP, 0, m.mWorldRotation, 0);
		Matrix.scaleM(mModel, 0, m.mScale[0], m.mScale[1], m.mScale[2]);
		// Fixed meshes skip the camera view and are lit from the origin.
		Matrix.multiplyMM(mMVP, 0, m.mFixedCoords ? mProjMatrix : mProjView, 0, mModel, 0);
		GLES20.glUniformMatrix4fv(m.mMVPMatrix, 1, false, mMVP, 0);
		GLES20.glUniformMatrix4fv(m.mMMatrix, 1, false, mModel, 0);
		GLES20.glUniform3fv(m.mLightPos, 1, m.mFixedCoords ? ORIGIN : mLightSource, 0);
		GLES20.glUniform3f(m.mAmbLight, m.mAmbientLight, m.mAmbientLight, m.mAmbientLight);
		GLES20.glUniform1f(m.mAlpha, m.mAlphaValue);
		GLES20.glUniform3fv(m.mMeshCol, 1, m.mMeshColour, 0);
		// Line meshes take one uniform colour, with alpha on a 0 to 1 scale; other meshes use
		// per-vertex colours.
		if (m.mType == MyMesh.MMT_LINES)
			GLES20.glUniform4f(m.mColor, m.mLineRed, m.mLineGreen, m.mLineBlue, m.mAlphaValue / 255);
		else
			Attrib(m.mColor, 4, m.mColoursBuffer);
		Attrib(m.mPosition, 3, m.mVerticesBuffer);
		Attrib(m.mNormal, 3, m.mNormalsBuffer);
		Attrib(m.mTexCoords, 2, m.mTCoordsBuffer);
		// BindTextures returns true when the mesh has bound its own textures. Otherwise unit 0
		// gets the mesh's texture, skipping the bind when the cache already matches.
		if (!m.BindTextures(this)) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			if (m.mTexId != mTextureId)
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId = m.mTexId);
			GLES20.glUniform1i(m.mTexLoc, 0);
			DrawMeshFilter(m);
		}
		if (m.mNoDepthReadWrite)
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		else
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// Depth writes are off for meshes that skip depth, or that only read it.
		GLES20.glDepthMask(!m.mNoDepthReadWrite && !m.mReadZNotWrite);
		// Indices are unsigned shorts, so a mesh can address at most 65536 vertices.
		GLES20.glDrawElements(m.mType == MyMesh.MMT_LINES ? GLES20.GL_LINE_STRIP : GLES20.GL_TRIANGLES, m.mIndexCount, GLES20.GL_UNSIGNED_SHORT, m.mIndicesBuffer);
		Detach(m.mPosition);
		Detach(m.mNormal);
		Detach(m.mTexCoords);
		if (m.mType != MyMesh.MMT_LINES)
			Detach(m.mColor);
		m.OnDrawnFrame();
	}

	void Attrib(int location, int size, Buffer b) {
		// A negative location means the shader has no such attribute, and a null buffer means the
		// mesh has none; either is skipped.
		if (location >= 0 && b != null) {
			GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, b);
			GLES20.glEnableVertexAttribArray(location);
		}
	}

	// Arrays are left off after a draw, so none points into a mesh that has gone
	void Detach(int location) {
		if (location >= 0)
			GLES20.glDisableVertexAttribArray(location);
	}

	// Sets up the bound texture from the mesh's filters; a wrap mode there (the mud) is used as the
	// wrap, otherwise textures repeat
	public void DrawMeshFilter(MyMesh m) {
		int f = m.mTexMinFilter;
		// The mud keeps its wrap mode in the min-filter field; such textures are then filtered
		// linearly.
		boolean wrap = f == GLES20.GL_CLAMP_TO_EDGE || f == GLES20.GL_REPEAT || f == GLES20.GL_MIRRORED_REPEAT;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, wrap ? GLES20.GL_LINEAR : f);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, wrap ? GLES20.GL_LINEAR : m.mTexMagFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap ? f : GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap ? f : GLES20.GL_REPEAT);
	}

	// Outline of a quad's collision vertices, in debug builds only
	public void DrawClxnBox(MyMeshQuad m) {
		if (!Global.mDoDebug || m.mClxnVertices == null)
			return;
		int n = m.mClxnVertices.length / 3;
		// The first vertex is repeated at the end to close the outline; 4 vertices give 15 floats.
		float[] v = Arrays.copyOf(m.mClxnVertices, n * 3 + 3);
		System.arraycopy(v, 0, v, n * 3, 3);
		DrawAt(new MyMeshLines(mGlobal, n, v, MyMeshLines.MMLT_LINE), m, 255, 0);
	}

	// GL side of a mesh: shaders (its own, else one for its usage bits) with their locations, and
	// its texture (n is -1 at every call)
	public void UpdateMesh(MyMesh m, boolean shaders, boolean textures, int n) {
		m.mRenderer = this;
		if (shaders) {
			// A program the mesh makes itself comes first; otherwise one is chosen from its usage
			// bits. The locations are copied so that DrawMesh never looks them up.
			MyShaderProgram p = m.CreateShaders(this);
			if (p == null)
				p = mShaders.CreateShader(m, ShaderType(m));
			m.mProgId = p.mProgId; m.mPosition = p.mPosition; m.mNormal = p.mNormal; m.mColor = p.mColor;
			m.mTexCoords = p.mTexCoords; m.mMVPMatrix = p.mMVPMatrix; m.mMMatrix = p.mMMatrix;
			m.mLightPos = p.mLightPos; m.mAmbLight = p.mAmbLight; m.mAlpha = p.mAlpha; m.mMeshCol = p.mMeshCol;
			m.mTexLoc = p.mTexLoc; m.mTexLoc2 = p.mTexLoc2; m.mU1Pixel = p.mU1Pixel; m.mV1Pixel = p.mV1Pixel;
			m.mCenterX = p.mCenterX; m.mCenterY = p.mCenterY; m.mRadius = p.mRadius;
			m.mWaterX = p.mWaterX; m.mWaterY = p.mWaterY; m.mSurfaceY = p.mSurfaceY;
			m.mWaterR1 = p.mWaterR1; m.mWaterG1 = p.mWaterG1; m.mWaterB1 = p.mWaterB1;
			m.mWaterR2 = p.mWaterR2; m.mWaterG2 = p.mWaterG2; m.mWaterB2 = p.mWaterB2; m.mWaterAll = p.mWaterAll;
			m.mDirtyShaders = false;
		}
		if (textures) {
			m.CreateTextures(this);
			m.mDirtyTextures = false;
			// Making textures binds them, so the unit-0 cache is stale.
			mTextureId = -1;
		}
		// Registered so that FreeTextures can mark the mesh dirty when the context is lost.
		mGLMeshes.put(m, Boolean.TRUE);
	}

	int ShaderType(MyMesh m) {
		// Usage bits must match exactly. Any other combination falls through to the lit shaders,
		// with mesh colour when mUseMeshColour is set.
		switch (m.mShaderUsage) {
		case MyShaders.VSF_TCOORDS:
			return MyShaders.VSDefault_FSDefault;
		case MyShaders.VSF_TCOORDS | MyShaders.VSF_MESHALPHA:
			return MyShaders.VSAlpha_FSAlpha;
		case MyShaders.VSF_TCOORDS | MyShaders.VSF_MESHALPHA | MyShaders.VSF_MESHCOLOUR:
			return MyShaders.VSAlphaMColour_FSAlphaMColour;
		}
		return m.mUseMeshColour ? MyShaders.VSLightColour_FSLight : MyShaders.VSLight_FSLight;
	}

	public int LoadProgram(String vertex, String fragment) {
		// Compiles both shaders, attaches them and links, returning the program name.
		int p = GLES20.glCreateProgram();
		GLES20.glAttachShader(p, LoadShader(GLES20.GL_VERTEX_SHADER, vertex));
		GLES20.glAttachShader(p, LoadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
		GLES20.glLinkProgram(p);
		return p;
	}

	int LoadShader(int type, String source) {
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, source);
		GLES20.glCompileShader(s);
		return s;
	}

	// Camera eye, looking along +z at the levels (so world x runs right to left on screen); the
	// light stays at the eye
	public void SetCameraCoords(float x, float y, float z) {
		float[] view = new float[16];
		mLightSource[0] = mCameraX = x;
		mLightSource[1] = mCameraY = y;
		mLightSource[2] = mCameraZ = z;
		// Looks at the point one unit further along z, with +y up.
		Matrix.setLookAtM(view, 0, x, y, z, x, y, z + 1, 0, 1, 0);
		Matrix.multiplyMM(mProjView, 0, mProjMatrix, 0, view, 0);
	}

	// Near and far world points of the pick ray through view pixel x, y (y 0 at the bottom)
	public void ScreenToWorld(int x, int y, float[] p1, float[] p2) {
		float[] inv = new float[16];
		Matrix.invertM(inv, 0, mProjView, 0);
		for (int i = 0; i < 2; i++) {
			float[] p = i == 0 ? p1 : p2;
			// x and y are mapped to -1..1, with z at -1 for the near point and +1 for the far one.
			// Each result is divided by its w; a pixel at the view's centre gives x and y of 0.
			float[] ndc = {2f * x / mGlobal.mViewWidth - 1, 2f * y / mGlobal.mViewHeight - 1, i * 2 - 1, 1};
			Matrix.multiplyMV(p, 0, inv, 0, ndc, 0);
			for (int k = 0; k < 3; k++)
				p[k] /= p[3];
			p[3] = 1;
		}
	}

	// The renderer's own textures: resources where one fits, plain bitmaps made here otherwise
	void LoadTextures() {
		Global g = mGlobal;
		Resources res = g.getResources();
		// Shared textures: a full white square, a white spot of radius 30 and a full brown square.
		int white = Spot(0xFFFFFFFF, 0), spot = Spot(0xFFFFFFFF, 30), brown = Spot(0xFF8B5A2B, 0);
		mSkidTexture = Spot(0xFF5A3010, 30);
		mGridTextures = new int[] {white};
		mFruitTextures = new int[TextureConstants.TXT_FRUITS];
		for (int i = 0; i < TextureConstants.TXT_FRUITS; i++)
			mFruitTextures[i] = Spot(fruit_colours[i], 15);
		// The same ring texture is repeated 24 times.
		mRingTextures = Fill(24, Tex(BitmapFactory.decodeResource(res, R.drawable.ring2), 1));
		mMaggotTextures = Fill(TextureConstants.TXT_MAGGOTS, Spot(0xFF90E070, 30));
		mWaterTextures = new int[water_textures.length];
		for (int i = 0; i < water_textures.length; i++)
			mWaterTextures[i] = Tex(BitmapFactory.decodeResource(res, water_textures[i]), 0);
		mLEDTextures2 = new int[12];
		for (int i = 0; i < 12; i++)
			mLEDTextures2[i] = Tex(Text(new String[] {"0123456789:/".substring(i, i + 1)}, 32, 64, 32, 64, 0xFFFF3020), 0);
		// Printable ASCII, 32 to 126. Cells of 48 in 512 give 10 per row, so the 95 characters
		// need ten rows.
		String[] chars = new String[95];
		for (int i = 0; i < chars.length; i++)
			chars[i] = String.valueOf((char) (32 + i));
		mFont1Texture = Tex(Text(chars, 512, 512, 48, 48, 0xFFFFFFFF), 0);
		String[] words = {"TIME", "RINGS", "WATER", "WAVE"};
		int[] icons = {R.drawable.solid1, R.drawable.liquid1, R.drawable.gas1, R.drawable.poolasma1};
		mSliderTextures = new int[8];
		for (int i = 0; i < 4; i++) {
			// Slider textures 0 to 3 are the words and 4 to 7 the state icons.
			mSliderTextures[i] = Tex(Text(new String[] {words[i]}, 128, 128, 128, 128, 0xFFFFFFFF), 0);
			mSliderTextures[i + 4] = Tex(BitmapFactory.decodeResource(res, icons[i]), 1);
		}
		// Turd faces: one white image the size of the eye maps, its alpha from each map in turn.
		Bitmap eyes = BitmapFactory.decodeResource(res, R.drawable.poo1ea);
		Bitmap b = Bitmap.createBitmap(eyes.getWidth(), eyes.getHeight(), Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		byte[][] alphas = {g.mTurdEyesAlpha1, g.mTurdEyesAlpha2, g.mTurdEyesAlpha3, g.mTurdEyesAlpha4,
				g.mTurdEyesAlpha5, g.mTurdEyesAlpha6, g.mTurdEyesAlpha7};
		mTurdTextures = new int[alphas.length];
		for (int i = 0; i < alphas.length; i++) {
			// The list holds one alpha array at a time, so index 0 always picks the current one
			// for Tex's alpha mode 10.
			g.mTextureAlphaArrays.add(alphas[i]);
			g.mTextureAlphaArray = 0;
			mTurdTextures[i] = Tex(b, 10);
			g.mTextureAlphaArrays.clear();
		}
		b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(0xFF302010);
		// Two dark bars, at x 12 to 28 and 36 to 52 and y 10 to 16; five entries share them.
		c.drawRect(12, 10, 28, 16, p);
		c.drawRect(36, 10, 52, 16, p);
		mTurdEyebrowTextures = Fill(5, Tex(b, 0));
		// With wall textures off, both entries are -1. Tile also returns -1 when its image fails
		// to decode.
		mWallsTexture = Global.mDoWallsTexture ? new int[] {Tile(R.drawable.brick1), Tile(R.drawable.brick1b)} : new int[] {-1, -1};
		if (Global.mDoWallsTexture && mWallsTexture[1] == -1)
			g.SendMessage(17);
		// meshes with no bitmap of their own
		g.mExplosionMesh.mTexId = Spot(0xFFFF9020, 30);
		g.mSmokeMesh.mTexId = g.mGasMesh.mTexId = spot;
		g.mBarMesh.mTexId = white;
		g.mMiniTurdMesh.mTexId = brown;
		for (int i = 0; i < 4; i++) {
			g.mTurdSolidSphereMeshes[i].mTexId = brown;
			g.mTurdLiquidSphereMeshes[i].mTexId = g.mTurdGasSphereMeshes[i].mTexId = white;
		}
		mTextureId = -1;
	}

	int Tex(Bitmap b, int alphaMode) {
		// The alpha mode is passed through to CreateBitmapTexture.
		return mTexMaker.CreateBitmapTexture(b, alphaMode);
	}

	int[] Fill(int n, int texture) {
		int[] a = new int[n];
		Arrays.fill(a, texture);
		return a;
	}

	// 64 pixel square of one colour: a round spot of radius r, or filled when r is 0
	int Spot(int colour, int r) {
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(colour);
		// A new bitmap starts transparent, so with r above 0 only the circle is coloured; radius
		// 30 leaves a 2-pixel margin.
		if (r == 0)
			b.eraseColor(colour);
		else
			new Canvas(b).drawCircle(32, 32, r, p);
		return Tex(b, 0);
	}

	// w by h image with each string of t centred in its own cw by ch cell, left to right, then down
	Bitmap Text(String[] t, int w, int h, int cw, int ch, int colour) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(colour);
		p.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < t.length; i++) {
			// The size is set first so that measureText measures at it. It then shrinks until the
			// text spans 0.7 of the cell width, without going above 0.8 of the cell height.
			p.setTextSize(ch * 0.8f);
			p.setTextSize(Math.min(ch * 0.8f, ch * 0.7f * cw / Math.max(1, p.measureText(t[i]))));
			// Cell i is at column i % (w / cw) and row i / (w / cw); with 10 per row, character 23
			// sits at column 3, row 2.
			c.drawText(t[i], i % (w / cw) * cw + cw / 2f, i / (w / cw) * ch + (ch + p.getTextSize() * 0.7f) / 2, p);
		}
		return b;
	}

	// The walls sheet: 8 by 8 copies of one brick image (TextureConstants.TXT_WALLS_*)
	int Tile(int resource) {
		Bitmap t = BitmapFactory.decodeResource(mGlobal.getResources(), resource);
		if (t == null)
			return -1;
		// s is the side of one square; 64 copies fill an 8 by 8 grid, and the sheet is made with
		// alpha mode 2.
		int s = TextureConstants.TXT_WALLS_WIDTH / TextureConstants.TXT_WALLS_SQUARESX;
		Bitmap b = Bitmap.createBitmap(TextureConstants.TXT_WALLS_WIDTH, TextureConstants.TXT_WALLS_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		for (int i = 0; i < 64; i++)
			c.drawBitmap(t, null, new Rect(i % 8 * s, i / 8 * s, i % 8 * s + s, i / 8 * s + s), null);
		return Tex(b, 2);
	}
}
