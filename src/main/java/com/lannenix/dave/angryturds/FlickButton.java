/*
 * Shows a text button as a textured quad and slides it toward a target position. Initialise sets
 * position, text, speech, type and id, and Refresh builds the bitmap from text and type, then the
 * mesh sized from that bitmap, so the bitmap must exist before CreateMeshQuad. SetDestCoords
 * starts a move that repeated Update calls carry out, marking the button dead on arrival when it
 * was sent off. PositionRelative and SetDestCoords read mesh sizes, so they need Refresh to have
 * run first.
 */
package com.lannenix.dave.angryturds;

import android.opengl.GLES10;

public class FlickButton {
	public static final int FBP_ABOVE = 0;
	public static final int FBP_BELOW = 1;
	public static final int FBP_LEFT = 2;
	public static final int FBP_RIGHT = 3;
	
	public static final int FBT_NONE = 0;
	public static final int FBT_NOUN = 1;
	public static final int FBT_PRONOUN = 2;
	public static final int FBT_VERB = 3;
	public static final int FBT_ADJECTIVE = 4;
	public static final int FBT_ADVERB = 5;
	public static final int FBT_PREPOSITION = 6;
	public static final int FBT_CONJUNCTION = 7;
	public static final int FBT_INTERJECTION = 8;

	Global mGlobal = null;
	
	float mX = 0;
	float mY = 0;
	boolean mIsMoving = false;
	float mDestX = 0;
	float mDestY = 0;
	float mDestSpeed = 0;
	boolean mDestOff = false;
	String mText = "";
	String mSpeech = "";
	int mType = 0;
	/**
	 * Type as it was at Initialise, kept apart from mType, which SetType can change later.
	 */
	int mInitType = 0;
	int mId = 0;
	/**
	 * Set by Update once a button sent off through SetDestCoords reaches its destination.
	 */
	boolean mDead = false;
	ButtonBitmap mButtonBitmap = null;
	MyMeshQuad mMeshQuad = null;

	public FlickButton(Global global) {		
		mGlobal = global;
		
		return;
	}

	public void Initialise(float x,float y,String text,String speech,int type,int id,boolean refresh) {
		SetCoords(x,y,false);

		SetText(text);
		SetSpeech(speech);
		SetType(type);
		SetId(id);
		
		// Copied after SetType so later SetType calls leave the starting type unchanged.
		mInitType = mType;
		
		if (refresh)
			Refresh();
		
		return;
	}
	
	/**
	 * Puts this button's centre half of each button's height or width away from fb's centre, so
	 * the edges meet; e.g. heights 0.4 and 0.6 placed below fb give y = fb.mY - 0.5. Any unknown
	 * value of where counts as above.
	 */
	public void PositionRelative(FlickButton fb,int where) {
		float x,y;
	
		x = fb.mX;
		y = fb.mY;
	
		switch (where) {
	    	case FBP_BELOW : 
	    		y -= (mMeshQuad.mHeight/2)+(fb.mMeshQuad.mHeight/2);
	    		break;
	    	
	    	case FBP_LEFT : 
	    		x -= (mMeshQuad.mWidth/2)+(fb.mMeshQuad.mWidth/2);
	    		break;
	    	
	    	case FBP_RIGHT :
	    		x += (mMeshQuad.mWidth/2)+(fb.mMeshQuad.mWidth/2);
	    		break;

	    	case FBP_ABOVE : 
	    	default :
	    		y += (mMeshQuad.mHeight/2)+(fb.mMeshQuad.mHeight/2);
	    		break;
		}
	
		SetCoords(x,y,false);
		
		return;
	}

	public void SetCoords(float x,float y,boolean screen) {
		mX = x;
		mY = y;
		if (mMeshQuad != null) {
			// Keeps the mesh's current z so only x and y move; screen coordinates are recomputed
			// only when screen is true.
			mMeshQuad.SetWorldCoords(mX,mY,mMeshQuad.mWorldCoords[2]);
			if (screen)
				mMeshQuad.GetScreenCoords();
		}
		
		return;
	}

	public void SetDestCoords(float x,float y,boolean off) {
		mDestX = x;
		mDestY = y;
		mDestOff = off;
		// The first step may move at most one button height; Update grows this by 20% per step, so
		// a height of 0.5 allows 0.5, then 0.6, then 0.72.
		mDestSpeed = mMeshQuad.mHeight;
		mIsMoving = true;
		
		return;
	}

	public void SetText(String text) {
		mText = text;
		return;
	}

	public void SetSpeech(String speech) {
		mSpeech = speech;
		return;
	}

	public void SetType(int type) {
		mType = type;
		return;
	}

	public void SetId(int id) {
		mId = id;
		return;
	}

	public void Refresh() {
		CreateButtonBitmap();
		CreateMeshQuad();
		return;
	}
	
	/**
	 * Rebuilds the bitmap for the current text and type and gives it to the existing mesh, after
	 * recycling both old bitmaps and freeing the mesh texture. It needs mButtonBitmap and
	 * mMeshQuad already built, as after Refresh.
	 */
	public void NewBitmap(MyRenderer renderer) {
		if (mButtonBitmap.mBitmap != null) {
			mButtonBitmap.mBitmap.recycle();
			mButtonBitmap.mBitmap = null;
		}
		
		if (mMeshQuad != null) {
			if (mMeshQuad.mBitmap != null) {
				mMeshQuad.mBitmap.recycle();
				mMeshQuad.mBitmap = null;
			}
			
			mGlobal.FreeTexture(mMeshQuad);
		}

		CreateButtonBitmap();
    		
	    mMeshQuad.mBitmap = mButtonBitmap.mBitmap;      
	    mMeshQuad.mDirtyTextures = true;       		

		renderer.UpdateMesh(mMeshQuad,false,true,-1);

		return;
	}
	
	public void CreateButtonBitmap() {
		mButtonBitmap = mGlobal.mMyBitmaps.CreateButtonBitmap(mText,mType);

		return;
	}

	public void CreateMeshQuad() {
		float scale,width,height,z;

		// With no bitmap the mesh is left as it was.
		if (mButtonBitmap != null) {
			scale = 0.01f;
			// Bitmap pixels become world units at 0.01, so a used width of 200 pixels gives a quad
			// 2.0 wide; tablets take the global button depth instead of -10.5.
			width = scale * mButtonBitmap.mUsedWidth;
			height = scale * mButtonBitmap.mHeight;
			z = mGlobal.IsTablet() ? mGlobal.mButtonZ : -10.5f;
			mMeshQuad = new MyMeshQuad(mGlobal,mButtonBitmap.mBitmap,true,width,height,z,MyMeshQuad.MMQT_FLICKBUTTON);
			mMeshQuad.SetWorldCoords(mX,mY,0.0f);
			mMeshQuad.SetFixedDisplay(GLES10.GL_LINEAR);
			mMeshQuad.SetAutoRotate(true);

			// need to adjust for button bitmap cutting
			mMeshQuad.mTCoords[2] = mMeshQuad.mTCoords[6] = (float)mButtonBitmap.mUsedWidth/(float)mButtonBitmap.mTotalWidth;
			mMeshQuad.mDirtyTCoords = true;

			mMeshQuad.SetRenderer(null);
			mMeshQuad.CalculateScreen();
		}

		return;
	}

	// move slot to new position
	public void Update() {
		float max,min;
		float x,y;
	
		// Does nothing when no move is pending or no mesh is built yet.
		if ((!mIsMoving) || (mMeshQuad == null))
			return;
		
		min = 0.001f;
		max = mDestSpeed;
	
		// moving slot
		x = mDestX-mX;
		y = mDestY-mY;
		// Within 0.001 on both axes the button snaps exactly onto the destination and stops; a
		// send-off marks it dead instead of refreshing its screen coordinates.
		if ((Math.abs(x) < min) && (Math.abs(y) < min)) {
			x = mDestX;
			y = mDestY;
			mIsMoving = false;
			if (mDestOff)
				mDead = true;
			else
				mMeshQuad.GetScreenCoords();
		}
		else {
			// Each axis is clamped to the current speed on its own, so a diagonal move can cover
			// the full speed on both x and y in one step.
			if (x < -max)
				x = -max;
			else
				if (x > max)
					x = max;
		
			if (y < -max)
				y = -max;
			else
				if (y > max)
					y = max;

			x += mX;
			y += mY;
			
			mDestSpeed += (mDestSpeed * 0.2f);
		}

		// Runs for both the snap and a normal step, so screen coordinates follow every move.
		SetCoords(x,y,true);
		
		return;
	}
}
