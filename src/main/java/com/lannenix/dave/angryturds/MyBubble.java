/*
 * Holds one bubble's state: a copied position, a size, a random starting rotation between -360 and
 * 360, and an alpha that starts fully opaque at 255.
 */
package com.lannenix.dave.angryturds;

public class MyBubble {
    Global mGlobal;

    float[] mCoords = new float[3];
    float mSize;
    float mRotn;
    float mAlpha;

    public MyBubble(Global global, float[] coords, float size) {
        mGlobal = global;

        mCoords[0] = coords[0];
        mCoords[1] = coords[1];
        mCoords[2] = coords[2];
        mSize = size;

        mRotn = mGlobal.mMyMaths.RandomFloat(-360.0f, 360.0f);
        mAlpha = 255.0f;
    }
}
