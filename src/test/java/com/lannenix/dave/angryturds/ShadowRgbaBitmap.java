package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

// The host's part: on Android an ARGB_8888 bitmap's bytes go to and from a buffer as R, G, B, A,
// which the app's readers rely on; Robolectric's bitmap gives A, R, G, B. Set in
// robolectric.properties.
@Implements(Bitmap.class)
public class ShadowRgbaBitmap extends ShadowLegacyBitmap
{
	@RealObject Bitmap mBitmap;

	@Implementation
	protected void copyPixelsToBuffer(Buffer dst)
	{
		int[] p = new int[mBitmap.getWidth() * mBitmap.getHeight()];
		mBitmap.getPixels(p, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		for (int c : p)
			((ByteBuffer) dst).put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
	}

	@Implementation
	protected void copyPixelsFromBuffer(Buffer src)
	{
		ByteBuffer b = (ByteBuffer) src;
		int[] p = new int[mBitmap.getWidth() * mBitmap.getHeight()];
		for (int i = 0; i < p.length; i++)
			p[i] = (b.get() & 255) << 16 | (b.get() & 255) << 8 | (b.get() & 255) | b.get() << 24;
		mBitmap.setPixels(p, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	}
}
