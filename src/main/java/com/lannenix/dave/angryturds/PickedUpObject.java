/*
 * Holds one picked-up map object's display state: its type, map cell, texture, its own copy of
 * three world coordinates, alpha, scale and per-update change. The constructor copies the first
 * three coords, so later changes to the caller's array don't move the object.
 */
package com.lannenix.dave.angryturds;

public class PickedUpObject
{
  int mType;
  int mMapX;
  int mMapY;
  int mTexture;
  float[] mCoords;
  float mAlpha;
  float mScale;
  float mUpdate;

  public PickedUpObject(int type, int mx, int my, int texture, float[] coords)
  {
    //have own coords buffer
    mCoords = new float[3];

    //save object details
    mType = type;
    mMapX = mx;
    mMapY = my;
    mTexture = texture;
    for (int i = 0; i < 3; i++)
    {
      mCoords[i] = coords[i];
    }

    mAlpha = 0.99f;       //start min alpha for sprite
    mScale = 1.0f;
    mUpdate = 0.015f;     //update with increase/decrease

    // The type chooses mUpdate: listed types stay at 0, the second group decrease by 0.02, and all
    // others keep the default 0.015 increase.
    switch (mType)
    {
      case 20:              //no update
      case 21:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
        mUpdate = 0.0f;
        break;

      case 25:              //decreasing update
      case 26:
      case 32:
      case 39:
      case 40:
      case 41:
      case 42:
        mUpdate = -0.02f;
        break;
    }
  }
}
