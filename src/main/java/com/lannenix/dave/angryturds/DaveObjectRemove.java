/*
 * Holds a DaveObject together with the map column and row it sits at.
 */
package com.lannenix.dave.angryturds;

public class DaveObjectRemove {
    DaveObject mDaveObject;
    int mMapX,mMapY;

    public DaveObjectRemove(DaveObject dobject, int mapx,int mapy) {
        mDaveObject = dobject;
        mMapX = mapx;
        mMapY = mapy;
    }
  
}
