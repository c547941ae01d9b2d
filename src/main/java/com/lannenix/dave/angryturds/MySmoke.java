/*
 * A single smoke puff with a world position, a velocity added once per update, a size that grows
 * and a spinning angle. SetCoords, SetMove and Init set the starting state, and Update advances it
 * each tick. When animation is on, Update counts frames and reports the puff as finished after 24.
 */
package com.lannenix.dave.angryturds;

public class MySmoke {

	float[] mWorldCoords = new float[3];
	float[] mWorldMove = new float[3];

	float  mSize	= 1.0f;
	float  mAngle	= 0;
	float  mSpin	= 0;
	int    mFrame	= 0;
	
	public void SetCoords(float coords[]) {
		mWorldCoords[0] = coords[0]; 
		mWorldCoords[1] = coords[1];
		mWorldCoords[2] = coords[2];
	}
	
	public void SetCoords(float x, float y, float z) {
		mWorldCoords[0] = x; 
		mWorldCoords[1] = y;
		mWorldCoords[2] = z;
	}

	public void SetMove(float coords[]) {
		mWorldMove[0] = coords[0]; 
		mWorldMove[1] = coords[1];
		mWorldMove[2] = coords[2];
	}
	
	public void SetMove(float x, float y, float z) {
		mWorldMove[0] = x; 
		mWorldMove[1] = y;
		mWorldMove[2] = z;
	}

	public void Init(float size, float angle, float spin) {
		mSize	= size;
		mAngle	= angle;
		mSpin	= spin;
	}
	
	/**
	 * Returns true once 24 animated calls have been made, and that call leaves position, angle and
	 * size unchanged. Calls with anim false never count frames and always return false.
	 */
	public boolean Update(boolean anim) {
		if (anim==true) {
			mFrame++;
			if (mFrame>=24) {
				return true;
			}
		}
		UpdateMove();
		mAngle+=mSpin;
		// Size grows linearly, so a puff started at 1.0 reaches 2.0 after four updates.
		mSize+=(0.25f);
		return false;		
	}
	public void UpdateMove() {
		mWorldCoords[0] += mWorldMove[0]; 
		mWorldCoords[1] += mWorldMove[1];
		mWorldCoords[2] += mWorldMove[2];		
	}
}
