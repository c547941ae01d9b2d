/*
 * Holds one explosion's state: a copied position, a size, a random starting rotation between -360
 * and 360, and a frame counter that starts at 0.
 */
package com.lannenix.dave.angryturds;

public class MyExplosion {
    Global mGlobal;

    float[] mCoords = new float[3];
    float mSize;
    float mRotn;
    int mFrame;

    public MyExplosion(Global global, float[] coords, float size) {
        mGlobal = global;

        mCoords[0] = coords[0];
        mCoords[1] = coords[1];
        mCoords[2] = coords[2];
        mSize = size;

        mRotn = mGlobal.mMyMaths.RandomFloat(-360.0f, 360.0f);
        mFrame = 0;
    }
}
