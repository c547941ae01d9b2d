/*
 * Holds a bitmap together with its used width, total width and height, all set by the constructor.
 */
package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;

public class ButtonBitmap {

	Bitmap			mBitmap			= null;
	int				mUsedWidth		= 0;
	int				mTotalWidth		= 0;
	int				mHeight			= 0;

	public	ButtonBitmap (Bitmap bmp, int uwidth, int twidth, int height) {
		mBitmap = bmp;
		mUsedWidth = uwidth;
		mTotalWidth = twidth;
		mHeight = height;
	}
}
