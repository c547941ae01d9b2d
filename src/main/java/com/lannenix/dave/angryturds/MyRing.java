/*
 * Holds one ring's state: its own copy of a position, a rotation, and a size and alpha that start
 * at 1 and 255.
 */
package com.lannenix.dave.angryturds;

//-------------------------------------------------------------------------------------------------

public class MyRing
{

	Global mGlobal;

	float[] mCoords = new float[3];
	float mRotation;
		float mSize;
		float mAlpha;

	public MyRing(Global global, float[] coords, float rotation)
	{

		mGlobal = global;

		// Copies the three values, so later changes to the caller's array leave this ring unmoved;
		// coords needs at least three elements.
		mCoords[0] = coords[0]; mCoords[1] = coords[1]; mCoords[2] = coords[2];
		mRotation = rotation;
		mSize = 1.0f;
		mAlpha = 255.0f;

	}

	//-------------------------------------------------------------------------------------------------

}

//-------------------------------------------------------------------------------------------------
