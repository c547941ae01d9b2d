package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Builds the foreground layer of mud and brick edges. Each tile gets a DaveObject whose mType is a
 * 12-bit FDLB_ mask. Tiles with the same mask share one object and one texture.
 */
public class DaveLevelFore
{
	// Surround position identifiers
	static public final int FDLS_ABOVELEFT = 0;
	static public final int FDLS_ABOVE = 1;
	static public final int FDLS_ABOVERIGHT = 2;
	static public final int FDLS_LEFT = 3;
	static public final int FDLS_RIGHT = 4;
	static public final int FDLS_BELOWLEFT = 5;
	static public final int FDLS_BELOW = 6;
	static public final int FDLS_BELOWRIGHT = 7;

	// Mud mask identifiers (bit numbers in the type of a mud DaveObject)
	static public final int FDLB_STRAIGHTTOP = 0;
	static public final int FDLB_STRAIGHTRIGHT = 1;
	static public final int FDLB_STRAIGHTBOTTOM = 2;
	static public final int FDLB_STRAIGHTLEFT = 3;
	static public final int FDLB_CORNEROUT_TL = 4;
	static public final int FDLB_CORNEROUT_TR = 5;
	static public final int FDLB_CORNEROUT_BL = 6;
	static public final int FDLB_CORNEROUT_BR = 7;
	static public final int FDLB_JOINV1 = 8;
	static public final int FDLB_JOINV2 = 9;
	static public final int FDLB_JOINH1 = 10;
	static public final int FDLB_JOINH2 = 11;
	static public final int FDLB_COUNT = 12;

	Global mGlobal;

	/**
	 * 4096 = 1 << FDLB_COUNT, one slot for every possible mask. -1 means no object exists yet for
	 * that mask.
	 */
	int[] mMudDaveObjectIndices = new int[4096]; // Array to store indices into DaveObject array
	ArrayList<DaveObject> mMudDaveObjects = new ArrayList<DaveObject>(); // Array to store mud dave objects
	MyMeshQuad mMeshQuad = null; // MyMeshQuad class for the mud
	Bitmap mMudBitmap = null; // Bitmap for the texture of the mud
	ByteBuffer mMudPixels = null; // Buffer for the output mud pixels
	ByteBuffer mMudBuffer = null; // Buffer for the mud texture
	ByteBuffer[] mMudMaskPixels = new ByteBuffer[FDLB_COUNT]; // Buffer for the mud mask pixels
	ArrayList<byte[]> mMudMasksMerged = new ArrayList<byte[]>(); // Array to hold the merged masks used for the mud texture
	int mMudPixelsWidth, mMudPixelsHeight; // Size of the mud bitmap in pixels

	/**
	 * Pair i is the (dx, dy) for surround bit i. Bit 1 is (0,-1), bit 6 is (0,+1), bit 3 is (+1,0)
	 * and bit 4 is (-1,0).
	 */
	int[] map_surrounds = new int[] { 1, -1, 0, -1, -1, -1, 1, 0, -1, 0, 1, 1, 0, 1, -1, 1 };

	// Mud texture resources
	int mud_textures[] = new int[] { R.drawable.mud1, R.drawable.mud2, R.drawable.mud3, R.drawable.mud4, R.drawable.mud5, R.drawable.mud6, R.drawable.mud7, R.drawable.mud8, R.drawable.mud9, R.drawable.mud10, R.drawable.mud11, R.drawable.mud12, R.drawable.mud13, R.drawable.mud14, R.drawable.mud15 };
	// Mud mask resources
	int mud_masks[] = new int[] { R.drawable.mudmask1, R.drawable.mudmask2, R.drawable.mudmask3, R.drawable.mudmask4, R.drawable.mudmask5, R.drawable.mudmask6, R.drawable.mudmask7, R.drawable.mudmask8, R.drawable.mudmask9, R.drawable.mudmask10, R.drawable.mudmask11, R.drawable.mudmask12 };

	public DaveLevelFore(Global global)
	{
		mGlobal = global;
		float psize = 2.0f;
		mMeshQuad = new MyMeshQuad(mGlobal, null, false, psize, psize, 0.0f, MyMeshQuad.MMQT_MUD);
		mMeshQuad.SetNoDepthReadWrite(true); // Disable depth read/write
		int gltwrap = GLES20.GL_CLAMP_TO_EDGE;
		mMeshQuad.SetTexMinMagFilters(gltwrap, gltwrap); // Set the correct texture wrap mode
		InitDaveObjectIndices();
		// LoadMudMasks sizes its buffers from mMudBitmap, so this must run first.
		// copyPixelsToBuffer throws if a mask has more bytes than the mud bitmap.
		LoadMudBitmap();
		LoadMudMasks();
		// Filled with nulls so that set(mask) and get(mask) work as a cache indexed by mask.
		for(int loop = 0; loop < 4096; loop++)
		{
			mMudMasksMerged.add(null);
		}
	}

	public void InitDaveObjectIndices()
	{
		for(int loop = 0; loop < mMudDaveObjectIndices.length; loop++)
		{
			mMudDaveObjectIndices[loop] = -1;
		}
	}

	public void CreateForeDaveLevel()
	{
		// The fore level goes in slot 2 and takes its size from level 1.
		DaveLevel pdlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		if(pdlev != null)
		{
			DaveLevel fdlev = new DaveLevel(mGlobal, Global.DLEVEL_FORE, Global.FDAVELEVEL_XYSIZE, 0.0f, pdlev.mWidth, pdlev.mHeight, false);
			fdlev.SetVisibleSizes(pdlev.mVisibleWidth, pdlev.mVisibleHeight, true);
			mGlobal.mDaveLevels[Global.DLEVEL_FORE] = fdlev;
		}
	}

	public void CreateMudDaveObjects(DaveLevel pdlev, DaveLevel fdlev)
	{
		for(int loop = 0; loop < 4096; loop++)
		{
			mMudDaveObjectIndices[loop] = -1;
		}
		mMudDaveObjects.clear();

		// The outer ring is skipped so every neighbour lookup at ±1 stays inside the map.
		for(int loopy = 1; loopy < pdlev.mHeight - 1; loopy++) // For each y tile
		{
			for(int loopx = 1; loopx < pdlev.mWidth - 1; loopx++) // For each x tile
			{
				DaveObject dobj = CreateMudDaveObject(pdlev, loopx, loopy);
				if(dobj != null)
				{
					fdlev.SetMapObject(loopx, loopy, dobj, true); // Add DaveObject to fore DaveLevel
				}
			}
		}
	}

	/**
	 * Types 19, 20 and 21 are brick, damaged brick and mud. Returns null when no mask bit applies.
	 * The result may be an object shared with other tiles.
	 */
	public DaveObject CreateMudDaveObject(DaveLevel pdlev, int loopx, int loopy)
	{
		DaveObject dobj = null;
		DaveObject cdobj = pdlev.GetMapObject(loopx, loopy); // Get centre DaveObject
		boolean flg_cdobj_brick = false; // Set flag if centre map item is a brick
		if((cdobj != null) && (cdobj.mType == 19))
		{
			flg_cdobj_brick = true; // Centre object is a brick
		}
		boolean flg_cdobj_dmgbrick = false; // Set flag if centre map item is a damaged brick
		if((cdobj != null) && (cdobj.mType == 20))
		{
			flg_cdobj_dmgbrick = true; // Centre object is a damaged brick
		}
		boolean flg_cdobj_mud = false; // Set flag if centre map item is mud
		if((cdobj != null) && (cdobj.mType == 21))
		{
			flg_cdobj_mud = true; // Centre object is mud
		}
		int surround = 0;
		int different = 0;
		int drawtype = 0;
		boolean flg_empty = false;
		if(cdobj == null)
		{
			flg_empty = true;
		}
		for(int surrloop = 0; surrloop <= 7; surrloop++)
		{
			int newx = loopx + map_surrounds[surrloop * 2];
			int newy = loopy + map_surrounds[surrloop * 2 + 1];
			DaveObject sdobj = pdlev.GetMapObject(newx, newy); // Get surrounding DaveObject;
			if(sdobj != null)
			{
				if((sdobj.mType == 19) || (sdobj.mType == 20) || (sdobj.mType == 21))
				{
					// surround marks neighbours that are brick or mud. different also marks those
					// that differ from the centre in type or texture, and is only filled when the
					// centre exists. For example, mud with brick above sets bit 1 in both.
					surround += 1 << surrloop; // Surround is a brick or mud object so set bit corresponding to surround identifier
					if(cdobj != null) // If the centre object exists then compare each surrounding object
					{
						if((sdobj.mType != cdobj.mType) || (sdobj.mTexture != cdobj.mTexture)) // If the surrounding object types and texture don't match the centre
						{
							different += 1 << surrloop; // Set the corresponding flag
						}
					}
				}
			}
		}

		if((different & (1 << FDLS_ABOVE)) != 0) // If a direct neighbour differs from the centre then add the matching straight mask
		{
			drawtype |= 1 << FDLB_STRAIGHTTOP;
		}
		if((different & (1 << FDLS_BELOW)) != 0)
		{
			drawtype |= 1 << FDLB_STRAIGHTBOTTOM;
		}
		if((different & (1 << FDLS_LEFT)) != 0)
		{
			drawtype |= 1 << FDLB_STRAIGHTLEFT;
		}
		if((different & (1 << FDLS_RIGHT)) != 0)
		{
			drawtype |= 1 << FDLB_STRAIGHTRIGHT;
		}

		if(flg_cdobj_dmgbrick)
		{
			drawtype |= 1 + 2 + 4 + 8; // A damaged brick always gets all four straight masks
		}
		// For a filled centre, edges go where a neighbour is missing. For an empty centre (else
		// branch), edges go toward the neighbours that exist.
		if(flg_cdobj_brick || flg_cdobj_mud)
		{
			if(!((surround & (1 << FDLS_ABOVE)) != 0))
			{
				drawtype |= 1 << FDLB_STRAIGHTTOP; // If the surround doesn't contain the object above (it is inverted <empty>, it will be solid) then use the top mask
			}
			if(!((surround & (1 << FDLS_BELOW)) != 0))
			{
				drawtype |= 1 << FDLB_STRAIGHTBOTTOM;
			}
			if(!((surround & (1 << FDLS_LEFT)) != 0))
			{
				drawtype |= 1 << FDLB_STRAIGHTLEFT;
			}
			if(!((surround & (1 << FDLS_RIGHT)) != 0))
			{
				drawtype |= 1 << FDLB_STRAIGHTRIGHT;
			}
			if((!((surround & (1 << FDLS_ABOVELEFT)) != 0)) && ((surround & (1 << FDLS_ABOVE)) != 0) && ((surround & (1 << FDLS_LEFT)) != 0))
			{
				drawtype |= 1 << FDLB_CORNEROUT_TL; // If the corner is missing but its two direct neighbours are present then use the corner mask
			}
			if((!((surround & (1 << FDLS_ABOVERIGHT)) != 0)) && ((surround & (1 << FDLS_ABOVE)) != 0) && ((surround & (1 << FDLS_RIGHT)) != 0))
			{
				drawtype |= 1 << FDLB_CORNEROUT_TR;
			}
			if((!((surround & (1 << FDLS_BELOWLEFT)) != 0)) && ((surround & (1 << FDLS_BELOW)) != 0) && ((surround & (1 << FDLS_LEFT)) != 0))
			{
				drawtype |= 1 << FDLB_CORNEROUT_BL;
			}
			if((!((surround & (1 << FDLS_BELOWRIGHT)) != 0)) && ((surround & (1 << FDLS_BELOW)) != 0) && ((surround & (1 << FDLS_RIGHT)) != 0))
			{
				drawtype |= 1 << FDLB_CORNEROUT_BR;
			}
		}
		else
		{
			if((surround & (1 << FDLS_ABOVE)) != 0) // If surround tile (and not inverted surround <filled>, it will be empty) contains a brick or mud object which is ABOVE
			{
				drawtype |= 1 << FDLB_STRAIGHTTOP; // then use the FDLB_STRAIGHT mask (ABOVE)
			}
			if((surround & (1 << FDLS_BELOW)) != 0)
			{
				drawtype |= 1 << FDLB_STRAIGHTBOTTOM;
			}
			if((surround & (1 << FDLS_LEFT)) != 0)
			{
				drawtype |= 1 << FDLB_STRAIGHTLEFT;
			}
			if((surround & (1 << FDLS_RIGHT)) != 0)
			{
				drawtype |= 1 << FDLB_STRAIGHTRIGHT;
			}
			if(((surround & (1 << FDLS_ABOVELEFT)) != 0) && (!((surround & (1 << FDLS_ABOVE)) != 0)) && (!((surround & (1 << FDLS_LEFT)) != 0)))
			{
				drawtype |= 1 << FDLB_CORNEROUT_TL; // If the corner is present AND its two direct neighbours are NOT then use the corner mask
			}
			if(((surround & (1 << FDLS_ABOVERIGHT)) != 0) && (!((surround & (1 << FDLS_ABOVE)) != 0)) && (!((surround & (1 << FDLS_RIGHT)) != 0)))
			{
				drawtype |= 1 << FDLB_CORNEROUT_TR;
			}
			if(((surround & (1 << FDLS_BELOWLEFT)) != 0) && (!((surround & (1 << FDLS_BELOW)) != 0)) && (!((surround & (1 << FDLS_LEFT)) != 0)))
			{
				drawtype |= 1 << FDLB_CORNEROUT_BL;
			}
			if(((surround & (1 << FDLS_BELOWRIGHT)) != 0) && (!((surround & (1 << FDLS_BELOW)) != 0)) && (!((surround & (1 << FDLS_RIGHT)) != 0)))
			{
				drawtype |= 1 << FDLB_CORNEROUT_BR;
			}
		}
		if(drawtype != 0)
		{
			if(flg_empty)
			{
				// Bit values are top 1, right 2, bottom 4 and left 8. So 5 = top+bottom, 13 =
				// 5+left and 7 = 5+right. 10, 11 and 14 are the matching left+right cases.
				if((drawtype == 5) || (drawtype == 13) || (drawtype == 7)) // Top and bottom masks set (with at most one of left/right)
				{
					// The random choice gives one of the two joins or both, so the same layout can
					// use different masks.
					switch(mGlobal.mRndNum.nextInt(3)) // If the centre is empty then add random join debris
					{
					case 0:
						drawtype |= 1 << FDLB_JOINV1;
						break;
					case 1:
						drawtype |= 1 << FDLB_JOINV2;
						break;
					case 2:
						drawtype |= (1 << FDLB_JOINV1) | (1 << FDLB_JOINV2);
						break;
					}
				}
				if((drawtype == 10) || (drawtype == 11) || (drawtype == 14)) // Left and right masks set (with at most one of top/bottom)
				{
					switch(mGlobal.mRndNum.nextInt(3)) // If the centre is empty then add random join debris
					{
					case 0:
						drawtype |= 1 << FDLB_JOINH1;
						break;
					case 1:
						drawtype |= 1 << FDLB_JOINH2;
						break;
					case 2:
						drawtype |= (1 << FDLB_JOINH1) | (1 << FDLB_JOINH2);
						break;
					}
				}
			}
			int objindex = mMudDaveObjectIndices[drawtype]; // Is there an object with that drawtype
			if(objindex == -1)
			{
				// The mask becomes the object's type. The texture stays -1 until CreateMudTexture
				// runs.
				dobj = new DaveObject(drawtype, -1, -1, true); // If not then create a new object
				objindex = mMudDaveObjects.size(); // The index is the size of the array before adding the object
				mMudDaveObjectIndices[drawtype] = objindex; // So set the indices array to value pointing to the object (and remember its drawtype)
				mMudDaveObjects.add(dobj); // Add the object to the objects array
			}
			else
			{
				dobj = mMudDaveObjects.get(objindex); // Use the existing object
			}
		}
		return (dobj);
	}

	public void CreateMudTextures(MyRenderer mr)
	{
		FreeMudTextures(mr); // Free all the mud textures
		// The merged mask cache is kept. Only the mud picture changes.
		LoadMudBitmap(); // Reload mud bitmap with different random number
		for(int loop = 0; loop < 4096; loop++) // For each fore DaveObject
		{
			int objindex = mMudDaveObjectIndices[loop];
			if(objindex != -1)
			{
				DaveObject dobj = mMudDaveObjects.get(objindex);
				CreateMudTexture(mr, dobj);
			}
		}
	}

	/**
	 * GLES20 calls need the GL context to be current on the calling thread.
	 */
	public void FreeMudTextures(MyRenderer mr)
	{
		int[] texid = new int[1];
		for(int loop = mr.mMudTextures.size() - 1; loop >= 0; loop--)
		{
			texid[0] = mr.mMudTextures.get(loop).intValue();
			GLES20.glDeleteTextures(1, texid, 0);
		}
		mr.mMudTextures.clear();
	}

	public void CreateMudTexture(MyRenderer mr, DaveObject dobj)
	{
		int[] texid = new int[1];

		int bytecount = mMudBitmap.getByteCount();
		mMudBuffer = ByteBuffer.allocate(bytecount);
		mMudBitmap.copyPixelsToBuffer(mMudBuffer); // Read mud bitmap into buffer
		byte[] mudbytearray = mMudBuffer.array();
		// A merged mask is built once per mask value and reused by later calls.
		byte[] maskbytearray = mMudMasksMerged.get(dobj.mType);
		if(maskbytearray == null)
		{
			ByteBuffer mask_buffer = ByteBuffer.allocate(bytecount);
			maskbytearray = mask_buffer.array();
			for(int loop = 0; loop <= FDLB_COUNT - 1; loop++) // Loop through objects bitfield and merge any enabled masks
			{
				if((dobj.mType & (1 << loop)) == (1 << loop))
				{
					byte[] mm_bytearray = mMudMaskPixels[loop].array();
					MergeMudMask(mm_bytearray, maskbytearray);
				}
			}
			mMudMasksMerged.set(dobj.mType, maskbytearray);
		}

		for(int loop = 0; loop < mMudPixelsWidth * mMudPixelsHeight * 4; loop += 4) // Loop through all pixels
		{
			int mud_r = mudbytearray[loop] & 0xff;
			int mud_g = mudbytearray[loop + 1] & 0xff;
			int mud_b = mudbytearray[loop + 2] & 0xff;
			// The first byte of each mask pixel is used as alpha. The colour is premultiplied by
			// it: red 200 with mask 128 gives 200*128/255 = 100.
			int mask_alpha = maskbytearray[loop] & 0xff;
			mud_r *= mask_alpha; // Multiply the mud RGB with the mask alpha scaling it to 255
			mud_g *= mask_alpha;
			mud_b *= mask_alpha;
			mudbytearray[loop] = (byte)(mud_r / 255); // Divide to restore back to 0-255
			mudbytearray[loop + 1] = (byte)(mud_g / 255);
			mudbytearray[loop + 2] = (byte)(mud_b / 255);
			mudbytearray[loop + 3] = (byte)mask_alpha;
		}

		// glTexImage2D reads from a direct buffer at its position, so the position is reset to 0
		// after the put.
		mMudPixels = ByteBuffer.allocateDirect(mMudPixelsWidth * mMudPixelsHeight * 4); // Create our read buffer
		mMudPixels.put(mudbytearray).position(0);

		mGlobal.GetTextureID(-1, texid);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texid[0]); // Bind our texture for pixel transfer

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mMudPixelsWidth, mMudPixelsHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mMudPixels);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// mTexture is an index into mr.mMudTextures, not the GL texture id.
		dobj.mTexture = mr.mMudTextures.size();
		mr.mMudTextures.add(texid[0]);
	}

	/**
	 * Takes the larger value per byte, so the merged mask is the union of all enabled masks.
	 */
	public void MergeMudMask(byte[] byte_array, byte[] output_array)
	{
		for(int loop = 0; loop < mMudPixelsWidth * mMudPixelsHeight * 4; loop++)
		{
			int val1 = byte_array[loop] & 0xff;
			int val2 = output_array[loop] & 0xff;
			if(val2 < val1)
			{
				output_array[loop] = (byte)val1;
			}
		}
	}

	public void LoadMudBitmap()
	{
		// Reseeds before picking, so each reload can pick a different one of the 15 mud textures.
		mGlobal.RandomSeed();
		int index = mGlobal.mRndNum.nextInt(mud_textures.length); // Random mud texture
		mMudBitmap = BitmapFactory.decodeResource(mGlobal.getResources(), mud_textures[index]);
		mMudPixelsWidth = mMudBitmap.getWidth();
		mMudPixelsHeight = mMudBitmap.getHeight();
	}

	public void LoadMudMasks()
	{
		int mask_bytecount = mMudBitmap.getByteCount();
		for(int loop = 0; loop <= FDLB_COUNT - 1; loop++)
		{
			Bitmap mask_mudbitmap = BitmapFactory.decodeResource(mGlobal.getResources(), mud_masks[loop]);
			mMudMaskPixels[loop] = ByteBuffer.allocate(mask_bytecount);
			mask_mudbitmap.copyPixelsToBuffer(mMudMaskPixels[loop]);
		}
	}

}
