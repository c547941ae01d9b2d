/*
 * Keeps a level as a grid of squares, each holding the head of a singly linked list of objects
 * chained through mNext, with world coordinates centred on the origin and derived from the square
 * size. Objects enter and leave squares through SetMapObject and RemoveMapObject; emptying a
 * square runs the fall checks, which hand objects to Global's moving-object records, and those
 * records relink objects through AddDaveObjectMoving and RemoveDaveObjectMoving. Each frame Update
 * advances mobile objects near a given position, and Draw gathers the nearby squares into a list
 * sorted by texture that DrawVisibleObjects renders and then clears. Meshes and textures live in
 * index-addressed lists shared with the objects, so RemoveUnused must remap object mesh indices
 * whenever it compacts the mesh list.
 */
package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.HashSet;

public class DaveLevel{
	Global mGlobal = null;
	/**
	 * One list head per square, at offset y * mWidth + x. A static object is stored without
	 * touching mNext, so one static instance can fill many squares.
	 */
	DaveObject[] mObjects = null;
	/**
	 * Per-square count of moving records that use the square as source or destination;
	 * mDaveObjectMoveCount holds the total, which moves by two per record.
	 */
	int[] mDaveObjectMovings = null;
	int mDaveObjectMoveCount = 0;
	/**
	 * Index 0 holds a null placeholder, so AddMesh returns indices from 1 upward and loops over
	 * meshes skip null.
	 */
	ArrayList<MyMesh> mMeshes = null;
	ArrayList<DaveObject> mRefDaveObjects = null;
	/**
	 * Raised and lowered around each maggot test in TurdStateClxnObject, so it is non-zero only
	 * while that test runs.
	 */
	int mMaggotsLock  = 0;	//use during object clxns
	MyRenderer mDrawRenderer;
	/**
	 * Parallel to mTextureAlpha and mTextureOgl: one index from AddTexture addresses all three,
	 * and -1 in mTextureOgl means the GL texture has not been created yet.
	 */
	ArrayList<Integer> mTextureRes = null;
	ArrayList<Integer> mTextureAlpha = null;
	ArrayList<Integer> mTextureOgl = null;
	/**
	 * Set from the constructor's argument only for the back, play and fore level types, and set by
	 * RecreateTextures.
	 */
	boolean mCreateTextures = false;
	int mType;
	float mXYSize;
	float mWorldZ;
	int mWidth, mHeight;
	/**
	 * Symmetric about the origin: mHighX is -mLowX and mHighY is -mLowY.
	 */
	float mLowX, mLowY, mHighX, mHighY;	//world coords boundery
	/**
	 * Update and Draw scan from -mVisibleWidth to +mVisibleWidth around the centre square, so the
	 * window covers 2 * mVisibleWidth + 1 columns.
	 */
	int mVisibleWidth, mVisibleHeight;	//from centre
	float[] mStartCoords = new float[3];	//where dave starts on this level
	float mWaterWorldY = 0;
	float mWaterWaveY = 1 * 1;
	int mRingsRequired = 1;
	int mRingsCount = 0;
	int mTimeMins = 3;	//starting time on level
	int mTimeSecs = 30;
	int mStartSolid = 0;
	int mStartLiquid = 0;
	int mStartGas = 0;
	int mStartPoolasma = 0;
	int usedlx = -1, usedly = -1, usedhx = -1, usedhy = -1;
	/**
	 * Rebuilt each Draw in ascending texture order by AddVisibleObject and emptied at the end of
	 * DrawVisibleObjects.
	 */
	ArrayList<VisibleObject> mVisObjects = null;
	/**
	 * Largest texture added to mVisObjects this frame; Draw resets it to -1 while the list is
	 * empty.
	 */
	int mHighVisObjectTxt;
	boolean flag = true;
	
	public DaveLevel(Global glob, int type, float xysize, float worldz, int w, int h, boolean textures)
	{
		mGlobal = glob;
		mType = type;
		mXYSize = xysize;
		mWorldZ = worldz;

		// OR with 1 makes width and height odd, so a centre square straddles the origin: w = 20
		// gives 21 columns.
		mWidth = w | 1;
		mHeight = h | 1;
		mWaterWaveY = mXYSize * 1;
		mWaterWorldY = 0;
		
		// Half the total extent on each side: 21 columns of size 2 give mLowX = -21 and mHighX =
		// 21.
		mLowX = -(mWidth * xysize) / 2;
		mLowY = -(mHeight * xysize) / 2;
		mHighX = -mLowX;
		mHighY = -mLowY;
		
		mObjects = new DaveObject[mWidth * mHeight];
		mDaveObjectMovings = new int[mWidth * mHeight];
		mMeshes = new ArrayList<MyMesh>();
		// Reserves mesh index 0 so that no real mesh sits there.
		mMeshes.add(null);
		
		mTextureRes = new ArrayList<Integer>();
		mTextureAlpha = new ArrayList<Integer>();
		mTextureOgl = new ArrayList<Integer>();
		mVisObjects = new ArrayList<VisibleObject>();

		switch(mType)
		{
		case Global.DLEVEL_BACK:
		case Global.DLEVEL_PLAY:
		case Global.DLEVEL_FORE:
			mCreateTextures = textures;
			break;
		}
	}
	
	public void AddRefDaveObject(DaveObject dobj)
	{
	}
	
	public void AddRefDaveObject(DaveObject[] dobjs)
	{
	}
	
	/**
	 * When loaded is false, w and h are full on-screen extents in squares: two margin squares are
	 * added, the value forced odd and halved to a reach from centre. For example w = 10 gives 12,
	 * then 13, then 6, a 13-column scan. When loaded is true the values are taken as reaches
	 * already, which Copy relies on.
	 */
	public void SetVisibleSizes(int w, int h, boolean loaded)
	{
		mVisibleWidth = w;
		mVisibleHeight = h;
		if(!loaded)
		{
			mVisibleWidth += 2;
			mVisibleHeight += 2;
			mVisibleWidth = (mVisibleWidth | 1) / 2;
			mVisibleHeight = (mVisibleHeight | 1) / 2;
		}
	}
	
	public void SetStartCoords(float x, float y)
	{
		// Z is not passed in; it always comes from the level's depth.
		mStartCoords[0] = x;
		mStartCoords[1] = y;
		mStartCoords[2] = mWorldZ;
	}
	
	public int AddMesh(MyMesh mesh)
	{
		mMeshes.add(mesh);
		return mMeshes.size() - 1;
	}
	
	/**
	 * The GL id starts at -1 and is filled in by the next CreateTextures.
	 */
	public int AddTexture(int res, int alpha)
	{
		mTextureRes.add(res);
		mTextureAlpha.add(alpha);
		mTextureOgl.add(-1);
		return mTextureRes.size() - 1;
	}
	
	/**
	 * Marks every entry uncreated without deleting any GL name, so the next CreateTextures decodes
	 * and uploads every resource again.
	 */
	public void RecreateTextures()
	{
		for(int i = 0; i < mTextureOgl.size(); i++)
		{
			mTextureOgl.set(i, -1);
		}
		mCreateTextures = true;
	}
	
	/**
	 * Only entries whose GL id is -1 are built, so repeated calls create nothing new. The blank
	 * quad exists only to reach its texture-creation helpers.
	 */
	public void CreateTextures()
	{
		MyMeshQuad mm = new MyMeshQuad(mGlobal, null, true, 1, 1, 0, MyMeshQuad.MMQT_BLANK);
		
		for(int i = 0; i < mTextureRes.size(); i++)
		{
			if(mTextureOgl.get(i) == -1)
			{
				int res = mTextureRes.get(i);
				Bitmap bmp = BitmapFactory.decodeResource(mGlobal.getResources(), res);
				int texid = -1;
				// Four resources are paired with a second drawable and built by
				// CreateBitmapTexture2; all others use the alpha value stored with them.
				switch(res)
				{
				case R.drawable.stargas: texid = R.drawable.gas2; break;
				case R.drawable.starliquid: texid = R.drawable.liquid2; break;
				case R.drawable.starpoolasma: texid = R.drawable.poolasma2; break;
				case R.drawable.starsolid: texid = R.drawable.solid2; break;
				}
				int t;
				if(texid != -1)
				{
					t = mm.CreateBitmapTexture2(bmp, texid);
				}
				else
				{
					int alpha = mTextureAlpha.get(i);
					t = mm.CreateBitmapTexture(bmp, alpha);
				}
				mTextureOgl.set(i, t);
			}
		}
		
	}
	
	/**
	 * Deletes every created GL texture, then empties all three lists, so every index returned
	 * earlier by AddTexture becomes invalid.
	 */
	public void FreeTextures()
	{
		int[] id = new int[1];

		for(int i = 0; i < mTextureRes.size(); i++)
		{
			if(mTextureOgl.get(i) != -1)
			{
				id[0] = mTextureOgl.get(i);
				GLES20.glDeleteTextures(1, id, 0);
			}
		}
		
		mTextureRes.clear();
		mTextureAlpha.clear();
		mTextureOgl.clear();
	}
	
	/**
	 * Marking phase: meshes of game type 32 start unused and all others start used; then each mesh
	 * referenced by an object at the head of a square is marked used.
	 */
	public void RemoveUnused()
	{
		int i, x = 0, y = 0;
		MyMesh mm;
		for(i = 0; i < mMeshes.size(); i++)
		{
			mm = mMeshes.get(i);
			if(mm == null) continue;
			if(mm.mGameMeshType == 32)
			{
				mm.mDaveObjectUsed = false;
			}
			else
			{
				mm.mDaveObjectUsed = true;
			}
		}
		for(y = 0; y < mHeight; y++)
		{
			for(x = 0; x < mWidth; x++)
			{
				DaveObject dobj = GetMapObject(x, y);
				if(dobj != null)
				{
					mm = mMeshes.get(dobj.mMesh);
					mm.mDaveObjectUsed = true;
					
				}
			}
		}
		// Builds an old-to-new index table: each unused mesh maps to -1 and every later index
		// shifts down by one. Meshes [null, A, B unused, C] give [0, 1, -1, 2].
		int[] indices = new int[mMeshes.size()];
		for(i = 0; i < indices.length; i++)
		{
			indices[i] = i;
		}
		for(i = 0; i < mMeshes.size(); i++)
		{
			mm = mMeshes.get(i);
			if(mm == null) continue;
			if(mm.mDaveObjectUsed == false)
			{
				indices[i] = -1;
				for(int j = i + 1; j < indices.length; j++)
				{
					indices[j]--;
				}
			}
		}
		// Removes from the end so the positions still to be visited do not shift during removal.
		for(i = mMeshes.size() - 1; i >= 0; i--)
		{
			mm = mMeshes.get(i);
			if(mm == null) continue;
			if(mm.mDaveObjectUsed == false)
			{
				mMeshes.remove(i);
			}
		}
		// A shared static object fills many squares, so each object is remapped once.
		HashSet<DaveObject> remapped = new HashSet<DaveObject>();
		for(y = 0; y < mHeight; y++)
		{
			for(x = 0; x < mWidth; x++)
			{
				DaveObject dobj = GetMapObject(x, y);
				if((dobj != null) && remapped.add(dobj))
				{
					dobj.mMesh = indices[dobj.mMesh];
					if((dobj.mMesh >= 0) && (dobj.mMesh >= mMeshes.size()))
					{
					}
				}
			}
		}
	}
	
	/**
	 * Pushes every game-type-32 mesh to the renderer again through UpdateMesh.
	 */
	public void UpdateMobileMeshes(MyRenderer mr)
	{
		for(int i = 0; i < mMeshes.size(); i++)
		{
			MyMesh mm = mMeshes.get(i);
			if(mm == null) continue;
			if(mm.mGameMeshType == 32)
			{
				mr.UpdateMesh(mm, true, false, -1);
			}
		}
	}
	
	/**
	 * Inverse of the y * mWidth + x offset: with width 21, offset 47 is x 5, y 2.
	 */
	public int GetMapOffsetX(int offset)
	{
		return offset % mWidth;
	}
	
	public int GetMapOffsetY(int offset)
	{
		return offset / mWidth;
	}
	
	/**
	 * Truncation toward zero maps a point less than one square left of mLowX to column 0 rather
	 * than -1. With mLowX -21 and size 2, x 0 gives 10.5 and so column 10, the centre of 21.
	 */
	public int GetMapX(float worldx)
	{
		return (int)((worldx - mLowX) / mXYSize);
	}
	
	/**
	 * Rows run top to bottom while world y rises, so the row is flipped: a y just above mLowY
	 * lands in row mHeight - 1.
	 */
	public int GetMapY(float worldy)
	{
		return (mHeight - 1) - (int)((worldy - mLowY) / mXYSize);
	}
	
	/**
	 * Centre of the column: with mLowX -21 and size 2, column 0 is at -20.
	 */
	public float GetWorldX(int mapx)
	{
		return mLowX + (mXYSize / 2) + (float)mapx * mXYSize;
	}
	
	/**
	 * Row 0 is the top row, so its centre lies half a square below mHighY.
	 */
	public float GetWorldY(int mapy)
	{
		return mHighY - (mXYSize / 2) - (float)mapy * mXYSize;
	}
	
	/**
	 * Walks the square's list keeping the previous node so dobj can be unlinked from the middle.
	 * If dobj is null or not in the list, the list is left alone and Global's serious-error flag
	 * is set.
	 */
	public void RemoveMapObject(DaveObject dobj, int mapx, int mapy, boolean checkfall)
	{
		int offs = mWidth * mapy + mapx;
		
		DaveObject pdobj = null;
		DaveObject cdobj = mObjects[offs];
		while((cdobj != null) && (cdobj != dobj))
		{
			pdobj = cdobj;
			cdobj = cdobj.mNext;
		}
		if((cdobj == null) || (dobj == null))
		{
			//Object not in map square
			mGlobal.mSeriousError = true;
		}
		else
		{
			if(pdobj != null) pdobj.mNext = dobj.mNext;		//remove from list
			else mObjects[offs] = dobj.mNext;
			dobj.mNext = null;
		}
		
		// The fall checks run only when the square is left empty, so removing one object from a
		// shared square moves nothing.
		if(checkfall)	//i.e. not when destroying object
		{
			if(mObjects[offs] == null)
			{
				CheckDaveObjectFall(mapx, mapy);
			}
		}
	}
	
	public boolean MapSquareEmpty(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx, mapy);
		return dobj == null;
	}
	
	/**
	 * Returns the type-22 object at the square only when the head of the square below is also type
	 * 22; otherwise null. Only list heads are examined.
	 */
	public DaveObject MapSquareBoulderOnBoulder(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx, mapy);
		if(dobj != null)
		{
			if(dobj.mType == 22)
			{
				DaveObject dobj2 = GetMapObject(mapx, mapy + 1);
				if(dobj2 != null)
				{
					if(dobj2.mType == 22) return dobj;
				}
			}
		}
		return null;
	}
	
	/**
	 * Order matters. The result of the below check is not used. A square reserved by the poolasma
	 * stops everything, and a fall from directly above ends the search. After that, if the square
	 * below is empty and unreserved, a boulder resting on a boulder to the left, then the right,
	 * rolls sideways in. Last, if the square above is empty and unreserved, a stacked boulder
	 * diagonally below-left of it, else below-right, rolls into it.
	 */
	public void CheckDaveObjectFall(int emptyx, int emptyy)
	{
		CheckDaveObjectFallBelow(emptyx, emptyy);
		if(PoolasmaBlockEmptySquare(emptyx, emptyy)) return;
		if(CheckDaveObjectFallAbove(emptyx, emptyy)) return;
			
		if(MapSquareEmpty(emptyx, emptyy + 1) == true)
		{
			if(PoolasmaBlockEmptySquare(emptyx, emptyy + 1) == false)
			{
				//look for boulder on boulder on the left
				DaveObject dobj = MapSquareBoulderOnBoulder(emptyx - 1, emptyy);
				if(dobj != null)
				{
					mGlobal.CreateDaveObjectMoving(dobj, emptyx - 1, emptyy, emptyx, emptyy, false);
					return;
				}
				//look for boulder on boulder on the right
				DaveObject dobjRight = MapSquareBoulderOnBoulder(emptyx + 1, emptyy);
				if(dobjRight != null)
				{
					mGlobal.CreateDaveObjectMoving(dobjRight, emptyx + 1, emptyy, emptyx, emptyy, false);
					return;
				}
			}
		}
		
		if(MapSquareEmpty(emptyx, emptyy - 1) == true)
		{
			if(PoolasmaBlockEmptySquare(emptyx, emptyy - 1) == false)
			{
				//check for boulder beneath and moving to the right/up
				DaveObject dobj = MapSquareBoulderOnBoulder(emptyx - 1, emptyy - 1);
				if(dobj != null)
				{
					mGlobal.CreateDaveObjectMoving(dobj, emptyx - 1, emptyy - 1, emptyx, emptyy - 1, false);
				}
				//check for boulder beneath and moving to the left/up
				else
				{
					dobj = MapSquareBoulderOnBoulder(emptyx +1, emptyy - 1);
					if(dobj != null)
					{
						mGlobal.CreateDaveObjectMoving(dobj, emptyx + 1, emptyy - 1, emptyx, emptyy - 1, false);
					}
				}
			}
		}
	}
	
	/**
	 * Drops the object one row below the emptied square into the square two rows below, provided
	 * that target is empty, not reserved by the poolasma and not in the bottom row. The mover must
	 * be alone in its square and of type 6 to 17, the range drawn with fruit textures.
	 */
	public boolean CheckDaveObjectFallBelow(int emptyx, int emptyy)
	{
		if(emptyy + 2 < mHeight - 1)
		{
			if(mGlobal.mTurdState == Global.TSTATE_POOLASMA)
			{
				MyMeshQuad mmq = mGlobal.mTurdMeshes[1];
				if((emptyx == mGlobal.mTurdPoolasmaDestX) && (emptyy + 2 == mGlobal.mTurdPoolasmaDestY)) return false;

				int mx = GetMapX(mmq.mWorldCoords[0]);
				int my = GetMapY(mmq.mWorldCoords[1]);
				if((emptyx == mx) && (emptyy + 2 == my)) return false;
			}
			
			DaveObject dobj = GetMapObject(emptyx, emptyy + 2);
			if(dobj == null)
			{
				dobj = GetMapObject(emptyx, emptyy + 1);
				if(dobj != null)
				{
					if(dobj.mNext == null)
					{
						if((dobj.mType >= 6) && (dobj.mType <= 17))
						{
							mGlobal.CreateDaveObjectMoving(dobj, emptyx, emptyy + 1, emptyx, emptyy + 2, true);
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * emptyy > 1 means the source row emptyy - 1 is at least 1, so objects in row 0 never fall
	 * here. The mover must be alone in its square and flagged in fallable_objs.
	 */
	public boolean CheckDaveObjectFallAbove(int emptyx, int emptyy)
	{
		if(emptyy > 1)
		{
			if(PoolasmaBlockEmptySquare(emptyx, emptyy) == false)
			{
				DaveObject dobj = GetMapObject(emptyx, emptyy - 1);
				if(dobj != null)
				{
					if(dobj.mNext == null)
					{
						if(mGlobal.mGameMeshConstants.fallable_objs[dobj.mType] == true)
						{
							mGlobal.CreateDaveObjectMoving(dobj, emptyx, emptyy - 1, emptyx, emptyy, true);
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * In the poolasma state a square counts as reserved when it is the recorded destination or the
	 * square now under turd mesh 1's centre; in every other state nothing is reserved.
	 */
	public boolean PoolasmaBlockEmptySquare(int emptyx, int emptyy)
	{
		if(mGlobal.mTurdState == Global.TSTATE_POOLASMA)
		{
			MyMeshQuad mmq = mGlobal.mTurdMeshes[1];
			if((emptyx == mGlobal.mTurdPoolasmaDestX) && (emptyy == mGlobal.mTurdPoolasmaDestY)) return true;
			
			int mx = GetMapX(mmq.mWorldCoords[0]);
			int my = GetMapY(mmq.mWorldCoords[1]);
			if((emptyx == mx) && (emptyy == my)) return true;
		}
		return false;
	}
	
	/**
	 * Off-map squares read as null, so the neighbour tests below treat the map edge as empty.
	 */
	public DaveObject GetMapObject(int mapx, int mapy)
	{
		DaveObject dobj = null;
		if(mObjects != null)
		{
			if((mapx >= 0) && (mapx < mWidth) && (mapy >= 0) && (mapy < mHeight))
			{
				dobj = mObjects[mWidth * mapy + mapx];
			}
		}
		return dobj;
	}
	
	/**
	 * No bounds check: the caller must pass an offset below mWidth * mHeight.
	 */
	public DaveObject GetMapObject(int o)
	{
		return mObjects[o];
	}
	
	/**
	 * Writes the square's offset to o[0] only when the square is on the map; otherwise o[0] keeps
	 * its earlier value.
	 */
	public DaveObject GetMapObject(int mapx, int mapy, int[] o)
	{
		DaveObject dobj = null;
		if(mObjects != null)
		{
			if((mapx >= 0) && (mapx < mWidth) && (mapy >= 0) && (mapy < mHeight))
			{
				o[0] = mWidth * mapy + mapx;
				dobj = mObjects[o[0]];
			}
		}
		return dobj;
	}

	/**
	 * A static object goes only into an empty square and keeps its mNext. A mobile one is pushed
	 * onto the front of the list, unless onlyifempty finds the square full, and its mesh is moved
	 * to the square centre and dropped to the floor. A null dobj clears the whole square when
	 * onlyifempty is false.
	 */
	public boolean SetMapObject(int x, int y, DaveObject dobj, boolean onlyifempty)
	{
		boolean set = false;
		if((x < 0) || (x >= mWidth)) return set;
		if((y < 0) || (y >= mHeight)) return set;
		
		int o = y * mWidth + x;
		boolean ok = true;
		if((dobj != null) && dobj.mStatic)
		{
			ok = (mObjects[o] == null);	//static objects only go into a free square
		}
		else
		{
			if(onlyifempty) ok = (mObjects[o] == null);	//try to set a free square
		}
		
		if(ok)
		{
			if(dobj != null)
			{
				if(dobj.mStatic == false)
				{
					dobj.mNext = mObjects[o];
					MyMesh mm = mMeshes.get(dobj.mMesh);
					float wx = GetWorldX(x);
					float wy = GetWorldY(y);
					mm.SetWorldCoords(wx, wy, mWorldZ);
					
					FloorDaveObject(dobj);
				}
			}
			mObjects[o] = dobj;
			set = true;
		}
		
		return set;
	}
	
	/**
	 * Negative x or y count back from the right or bottom edge, and w <= 0 counts back from the
	 * width: width 21 with w 0 fills 21 squares and w -2 fills 19. Occupied squares are skipped.
	 */
	public void HoriMapObjects(int x, int y, int w, DaveObject dobj)
	{
		if(x < 0) x+= mWidth;
		if(y < 0) y+= mHeight;
		if(w <= 0) w+= mWidth;
		for(int i = 0; i < w; i++)
		{
			SetMapObject(x++, y, dobj, true);
		}
	}

	public void VertMapObjects(int x, int y, int h, DaveObject dobj)
	{
		if(x < 0) x+= mWidth;
		if(y < 0) y+= mHeight;
		if(h <= 0) h+= mHeight;
		for(int i = 0; i < h; i++)
		{
			SetMapObject(x, y++, dobj, true);
		}
	}
	
	public void Update(float worldx, float worldy, int frame)
	{
		int x = GetMapX(worldx);	//dave pos on map
		int y = GetMapY(worldy);

		// Only the head of each square's list is updated. A false result means the object was
		// removed, so it must not be relinked. One moved into the next square is not updated again.
		DaveObject moved = null;
		for(int h = -mVisibleHeight; h <= mVisibleHeight; h++)
		{
			int my = y + h;
			for(int w = -mVisibleWidth; w <= mVisibleWidth; w++)
			{
				int mx = x + w;
				DaveObject dobj = GetMapObject(mx, my);
				if((dobj != null) && (dobj != moved))
				{
					if(dobj.mStatic == false)
					{
						MyMesh mesh = mMeshes.get(dobj.mMesh);
						// The update may move the mesh, so its centre is mapped back to a square
						// and the object relinked when it has crossed into another.
						if(UpdateMobileDaveObject(dobj, mesh, frame))
						{
							int mx2 = GetMapX(mesh.mWorldCoords[0]);
							int my2 = GetMapY(mesh.mWorldCoords[1]);
							if((mx != mx2) || (my != my2))
							{
								MoveMobileDaveObject(dobj, mx, my, mx2, my2);
								moved = dobj;
							}
						}
					}
				}
			}
		}
		

	}
	
	/**
	 * The old square is emptied without fall checks, and the new square is not bounds-checked
	 * before the push onto its list.
	 */
	public void MoveMobileDaveObject(DaveObject dobj, int oldmx, int oldmy, int newmx, int newmy)
	{
		int newo = mWidth * newmy + newmx;
		RemoveMapObject(dobj, oldmx, oldmy, false);
		dobj.mNext = mObjects[newo];
		mObjects[newo] = dobj;
	}
	
	/**
	 * Only type 32 is animated, only while its quad is at full scale, and only on even frames. The
	 * result is false when the object was taken off the map.
	 */
	public boolean UpdateMobileDaveObject(DaveObject dobj, MyMesh mesh, int frame)
	{
		boolean exists = true;
		
		switch(dobj.mType)
		{
		case 32:
			MyMeshQuad mmq = (MyMeshQuad)mesh;
			if(mmq.mScale[0] == 1)
			{
				if((frame & 1) == 0)
				{
					exists = UpdateMDOMaggot(dobj, mmq);
				}
			}
			break;
		}
		
		return exists;
	}
	
	/**
	 * The texture index doubles as the animation frame between first and last, and the texture's
	 * ID chooses the behaviour. IDs 0 and 1 walk in -x and +x during the second half of the cycle,
	 * size / (frames / 2 + 1) per step: 8 frames move on frames 4 to 7, a fifth of a square each.
	 * At frame 0 a blocked or unsupported square ahead jumps to texture 30 or 45 instead. IDs 2
	 * and 3 run once and jump to 15 or 0 at their last frame.
	 */
	public boolean UpdateMDOMaggot(DaveObject dobj, MyMeshQuad mmq)
	{
		float movex = 0;
		int txt = dobj.mTexture;
		int first = mGlobal.mTextureConstants.GetMaggotTextureFirst(txt);
		int last = mGlobal.mTextureConstants.GetMaggotTextureLast(txt);
		int frames = last - first + 1;
		int frame = txt - first;
		boolean end = (txt == last);
		boolean update = true;
		boolean turn = false;
		boolean exists = true;
		switch(mGlobal.mTextureConstants.GetMaggotTextureID(txt))
		{
		case 0:
			if((frame == 0) && (MaggotEnterableSquareRight(mmq, true) == false)) turn = true;
			else if(frame >= frames / 2) movex = -mXYSize / ((frames / 2) + 1);
			if(turn)
			{
				dobj.mTexture = 30;
				update = false;
			}
			break;
		case 1:
			if((frame == 0) && (MaggotEnterableSquareLeft(mmq, true) == false)) turn = true;
			else if(frame >= frames / 2) movex = mXYSize / ((frames / 2) + 1);
			if(turn)
			{
				dobj.mTexture = 45;
				update = false;
			}
			break;
		case 2:
			if(end)
			{
				dobj.mTexture = 15;
				update = false;
			}
			break;
		case 3:
			if(end)
			{
				dobj.mTexture = 0;
				update = false;
			}
			break;
		}
		mmq.mWorldCoords[0] += movex;
		// update is false after a jump so the jumped-to texture is kept. Otherwise the frame
		// advances, wrapping from last back to first.
		if(update)
		{
			if(end)
			{
				dobj.mTexture = first;
			}
			else
			{
				dobj.mTexture++;
			}
		}
		// After moving, a maggot whose square has nothing below, or a below object not flagged in
		// supportmaggot_objs, starts dying and reports false.
		if(mmq.mScale[0] == 1)
		{
			int mx = GetMapX(mmq.mWorldCoords[0]);
			int my = GetMapY(mmq.mWorldCoords[1]);
			DaveObject below = GetMapObject(mx, my + 1);
			if((below == null) || (mGlobal.mGameMeshConstants.supportmaggot_objs[below.mType] == false))
			{
				StartMaggotDying(dobj, mmq);
				exists = false;
			}
		}
		
		return exists;
	}
	
	/**
	 * Tests the square one column toward +x, which ID 1's positive movex walks into.
	 */
	public boolean MaggotEnterableSquareLeft(MyMesh mm, boolean supported)
	{
		int mx = GetMapX(mm.mWorldCoords[0]) + 1;
		int my = GetMapY(mm.mWorldCoords[1]);	//same height
		return MaggotEnterableSquare(mx, my, supported);
	}
	
	/**
	 * Tests the square one column toward -x, which ID 0's negative movex walks into.
	 */
	public boolean MaggotEnterableSquareRight(MyMesh mm, boolean supported)
	{
		int mx = GetMapX(mm.mWorldCoords[0]) - 1;
		int my = GetMapY(mm.mWorldCoords[1]);	//same height
		return MaggotEnterableSquare(mx, my, supported);
	}
	
	/**
	 * A square is enterable only when it is empty and, if supported is true, its head below is
	 * flagged in supportmaggot_objs.
	 */
	public boolean MaggotEnterableSquare(int mx, int my, boolean supported)
	{
		boolean result = false;
		DaveObject dobj;
		
		if(supported)
		{
			//Check there is something suitable below to support the maggot
			dobj = GetMapObject(mx, my  + 1);
			if((dobj == null) || (mGlobal.mGameMeshConstants.supportmaggot_objs[dobj.mType] == false)) return result;
		}
		//Check for a clear square
		dobj = GetMapObject(mx, my);
		if(dobj == null) result = true;
		return result;
	}
	
	public boolean CanSupportMaggot(int mx, int my)
	{
		DaveObject dobj = GetMapObject(mx, my + 1);
		if((dobj != null) && mGlobal.mGameMeshConstants.supportmaggot_objs[dobj.mType]) return true;
		return false;
	}

	/**
	 * StartMaggotDying unlinks the object and clears its mNext, so the walk restarts from the head
	 * of the square. Maggots not at full scale are passed over, which ends the walk.
	 */
	public void KillAllMaggots(int mapx, int mapy)
	{
		for(DaveObject dobj = GetMapObject(mapx, mapy); dobj != null; )
		{
			if(dobj.mType == 32)
			{
				MyMeshQuad maggot = (MyMeshQuad) mMeshes.get(dobj.mMesh);
				if(maggot.mScale[0] == 1)
				{
					StartMaggotDying(dobj, maggot);
					dobj = GetMapObject(mapx, mapy);
					continue;
				}
			}
			dobj = dobj.mNext;
		}
	}
	
	/**
	 * Unlike Update, every object in each square's list is queued, not only the head. The worldx
	 * and worldy parameters are reused to hold each object's draw position.
	 */
	public void Draw(MyRenderer renderer, float worldx, float worldy)
	{
		int x = GetMapX(worldx);	//dave pos on map
		int y = GetMapY(worldy);
		
		mDrawRenderer = renderer;

		mHighVisObjectTxt = -1;
		for(int h = -mVisibleHeight; h <= mVisibleHeight; h++)
		{
			int my = y + h;
			for(int w = -mVisibleWidth; w <= mVisibleWidth; w++)
			{
				int mx = x + w;
				for(DaveObject dobj = GetMapObject(mx, my); dobj != null; dobj = dobj.mNext)
				{
					DaveObject dobj2 = dobj;
					MyMesh mesh;
					int txt = -1;
					
					// The fore level draws each object with the fore level's shared quad and a mud
					// texture picked by the object's texture index.
					if(mType == Global.DLEVEL_FORE)
					{
						mesh = mGlobal.mDaveLevelFore.mMeshQuad;
						txt = mDrawRenderer.mMudTextures.get(dobj.mTexture);
						worldx = GetWorldX(mx);
						worldy = GetWorldY(my);
					}
					else
					{
						if(dobj.mType == 19)
						{
							txt = mDrawRenderer.mWallsTexture[0];
						}
						else if(dobj.mType == 20)
						{
							txt = mDrawRenderer.mWallsTexture[1];
							if(txt == -1) txt = mDrawRenderer.mWallsTexture[0];
						}
						// Types 19 and 20 use one of 64 shared wall meshes chosen by (my & 7) * 8
						// + (mx & 7), so the pattern repeats every 8 squares: mx 10, my 3 picks
						// 26.
						if(txt != -1)
						{
							int i = ((my & 7) * 8) + (mx & 7);
							mesh = mGlobal.mWallMeshes.get(i);
							dobj2 = mGlobal.walldobjs[i];
							worldx = GetWorldX(mx);
							worldy = GetWorldY(my);
						}
						else
						{
							mesh = mMeshes.get(dobj.mMesh);
							// A static object is drawn at its square's centre plus the offset of
							// any move record ending there, which slides it in from its source.
							if(dobj.mStatic)
							{
								worldx = GetWorldX(mx);
								worldy = GetWorldY(my);
								
								DaveObjectMoving dom = FindDaveObjectMoving(mx, my);
								if(dom != null)
								{
									worldx += DaveObjectMovingXOffset(dom);
									worldy += DaveObjectMovingYOffset(dom);
								}
							}
							txt = GetDaveObjectTexture(dobj, mx, my);
						}
					}
					
					VisibleObject vo = new VisibleObject(mesh, dobj2, worldx, worldy, txt);
					AddVisibleObject(vo);
				}
			}
		}
		
		DrawVisibleObjects();
	}
	
	/**
	 * Types 6 to 17 use fruit textures, 29 a ring texture chosen by Global from the square, 32
	 * maggot textures, and everything else this level's GL texture at the object's texture index.
	 */
	public int GetDaveObjectTexture(DaveObject dobj, int mx, int my)
	{
		int txt;
		
		if((dobj.mType >= 6) && (dobj.mType <= 17))
		{
			txt = mDrawRenderer.mFruitTextures[dobj.mTexture];
		}
		else
		{
			switch(dobj.mType)
			{
			case 29:
				txt = mDrawRenderer.mRingTextures[mGlobal.GetRingTexture(mx, my)];
				break;
			case 32:
				txt = mDrawRenderer.mMaggotTextures[dobj.mTexture];
				break;
			default:
				txt = mTextureOgl.get(dobj.mTexture);
				break;
			}
		}
		return txt;
	}

	/**
	 * Keeps mVisObjects in ascending texture order so draws that share a texture sit together. A
	 * texture at or above the current highest is appended. Otherwise it goes before the first
	 * entry at or above it, which always exists since the highest is in the list: [3, 5, 9] plus 5
	 * gives [3, 5, 5, 9].
	 */
	public void AddVisibleObject(VisibleObject vo)
	{
		int v = mVisObjects.size();
		if(v == 0)
		{
			mVisObjects.add(vo);
		}
		else
		{
			if(vo.mTexture < mHighVisObjectTxt)
			{
				for(int i = 0; i < v; i++)
				{
					VisibleObject vo2 = mVisObjects.get(i);
					if(vo.mTexture <= vo2.mTexture)
					{
						mVisObjects.add(i, vo);
						break;
					}
				}
			}
			else
			{
				mVisObjects.add(v, vo);
			}

		}
		if(vo.mTexture >= mHighVisObjectTxt) mHighVisObjectTxt = vo.mTexture;
	}
	
	public void DrawVisibleObjects()
	{
		for(int i = 0; i < mVisObjects.size(); i++)
		{
			VisibleObject vo = mVisObjects.get(i);
			MyMesh mesh = vo.mMesh;
			DaveObject dobj = vo.mDaveObject;
			// Static objects share meshes, so each draw first moves the mesh to that object's
			// position.
			if(dobj.mStatic)
			{
				mesh.SetWorldCoords(vo.mX, vo.mY, mWorldZ);		//world coords of mesh
			}
			// The rotation is reset on every draw so that per-type rotations do not build up
			// across frames.
			Matrix.setIdentityM(mesh.mWorldRotation, 0);
			switch(mType)
			{
			case Global.DLEVEL_BACK:
				switch(dobj.mType)
				{
				case 51:
					mesh.Rotate(0, 0, 90);	//turn on side
					mesh.Rotate(90, 0, 0);	//rotate from front to bottom
					break;
				}
				break;
			case Global.DLEVEL_PLAY:
				switch(dobj.mType)
				{
				case 1:
					{
						// Maps the square's bounds into 0..1 over the whole level and writes them
						// as the quad's texture coordinates, so one texture spans the level. With
						// bounds -21..21 and size 2, the square centred at -20 gets u from 0 to
						// about 0.048.
						float lx = mesh.mWorldCoords[0] - mXYSize / 2;
						float ly = mesh.mWorldCoords[1] - mXYSize / 2;
						float hx = mesh.mWorldCoords[0] + mXYSize / 2;
						float hy = mesh.mWorldCoords[1] + mXYSize / 2;
						float xr = mHighX - mLowX;
						float yr = mHighY - mLowY;
						lx = (lx - mLowX) / xr;
						ly = (ly - mLowY) / yr;
						hx = (hx - mLowX) / xr;
						hy = (hy - mLowY) / yr;
						mesh.mTCoords[0] = lx;
						mesh.mTCoords[1] = ly;
						mesh.mTCoords[2] = hx;
						mesh.mTCoords[3] = ly;
						mesh.mTCoords[4] = lx;
						mesh.mTCoords[5] = hy;
						mesh.mTCoords[6] = hx;
						mesh.mTCoords[7] = hy;
						mesh.LoadTCoords();
					}
					break;
				case 22:
					{
						int mx = GetMapX(vo.mX);
						int my = GetMapY(vo.mY);
						DaveObjectMoving dom = FindDaveObjectMoving(mx, my);
						if(dom != null)
						{
							float zrotn = 0;
							// Spins by mFrame * 360 degrees about z, negative for DOM_LEFT and
							// positive for DOM_RIGHT.
							if(dom.mDirection == DaveObjectMoving.DOM_LEFT) zrotn = -dom.mFrame * 360;
							if(dom.mDirection == DaveObjectMoving.DOM_RIGHT) zrotn = dom.mFrame * 360;
							if(zrotn != 0)
							{
								Matrix.rotateM(mesh.mWorldRotation, 0, zrotn, 0, 0, 1);
							}
						}
					}
					break;
				case 24:
					mesh.Rotate(0, 0, (mDrawRenderer.mFrameCount * 20) % 360);	//rotate fan 20 degrees per frame
					break;
				case 25:
				case 40:
				case 41:
				case 42:
					// nextInt(32) gives 0 to 31, so alpha flickers between 223 and 254.
					mesh.mAlphaValue = mGlobal.mRndNum.nextInt(32) + (255 - 32);
					break;
				case 30:
					{
						if(mGlobal.mRingsRequired > 0)
						{
							mesh.mAlphaValue = 255;
						}
						else
						{
							// Triangle wave over 64 frames: frame 0 gives 0, 31 and 32 give 1, and
							// 63 gives 0 again.
							float alpha = mDrawRenderer.mFrameCount % 64;
							if(alpha < 32)
							{
								alpha /= 31;
							}
							else
							{
								alpha = 1 - ((alpha - 32) / 31);
							}
							mesh.mAlphaValue = 255 * alpha;
						}
					}
					break;
				case 39:
					// While Global holds fewer than MAX_MYGASES gases, each draw has a one-in-100
					// chance to call CheckGasLeak for this square.
					if(mGlobal.mMyGases.size() < MyGas.MAX_MYGASES)
					{
						if(mGlobal.mRndNum.nextInt(100) == 0)
						{
							int mx = GetMapX(vo.mX);
							int my = GetMapY(vo.mY);
							mGlobal.CheckGasLeak(mx, my);
						}
					}
					break;
				}
				break;
			}
			// The texture is set only for this draw call and then reset to -1, since the mesh may
			// be shared by other objects.
			mesh.mTexId = vo.mTexture;
			mDrawRenderer.DrawMesh(mesh);
			mesh.mTexId = -1;
			
			if(mesh.mType == MyMesh.MMT_QUAD)
			{
				//Draw the clxn box of a quad mesh
				MyMeshQuad mmq = (MyMeshQuad)mesh;
				mDrawRenderer.DrawClxnBox(mmq);
			}

		}

		mVisObjects.clear();
	}
	
	//Returns a bit mask of the clxn vertices that hit and sets dobjectOut
	public int CheckMeshQuadClxn(MyMeshQuad mmq, float[] center, boolean all, DaveObject[] dobjectOut, int[] offs, int[] mapxy)
	{
		int clxn = 0;
		float[] world = new float[4];
		float[] world2 = new float[4];
		float[] inter = new float[3];
		float[] vec1 = new float[3];
		float[] vec2 = new float[3];
		int v = mmq.mClxnVertices.length / 3;
		int mx = 0, my = 0;
		DaveObject dobj = null;
		dobjectOut[0] = null;
		for(int i = 0; i < v; i++)
		{
			boolean gotclxn = false;
			
			mmq.GetClxnVertex(i, false, world);	//get world coords of a clxn vertex
			if(mGlobal.mSkidMarks.size() > 0)
			{
				mmq.GetClxnVertex((i + 1) % v, false, world2);
				if(mGlobal.SkidMarksClxn(mmq, world, world2, inter))
				{
					mx = GetMapX(inter[0]);
					my = GetMapY(inter[1]);
					dobj = null;
					gotclxn = true;
				}
			}
			
			if(gotclxn == false)
			{
				mx = GetMapX(world[0]);
				my = GetMapY(world[1]);
				dobj = GetMapObject(mx, my, offs);		//get the object in the offending map square
				if(dobj != null)
				{
					// TurdStateClxnObject can kill a maggot and start the turd dying, so these
					// tests have side effects even during the neighbour search.
					gotclxn = TurdStateClxnObject(mmq, dobj);
				}
				if(gotclxn == false)		//turd may be partially in a neighbouring square
				{
					DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
					DaveObject near = null;
					float limit = dlev.mXYSize / 2;
					float dist = 1000000;
					int nx = 0, ny = 0;
					for(int y = -1; y <= 1; y++)
					{
						for(int x = -1; x <= 1; x++)
						{
							if((x != 0) || (y != 0))
							{
								dobj = GetMapObject(mx + x, my + y, offs);
								if((dobj != null) && TurdStateClxnObject(mmq, dobj))
								{
									float d = MapSquareDistance(world[0], world[1], mx + x, my + y);
									if(d <= limit)
									{
										if((near == null) || (d < dist))
										{
											near = dobj;
											dist = d;
											nx = mx + x;
											ny = my + y;
										}
									}
								}
							}
						}
					}
					if(near != null)
					{
						dobj = near;
						gotclxn = true;
						mx = nx;
						my = ny;
					}
				}
			}
			
			if(gotclxn)
			{
				clxn |= (1 << i);
			}
			// In first-hit mode, center takes the tested square's centre. A hit is dropped when
			// the mesh is moving and the square centre lies more than 90 degrees from the
			// direction of motion, that is, behind it. The first hit left returns with its object
			// and square.
			if(all == false)
			{
				center[0] = GetWorldX(mx);
				center[1] = GetWorldY(my);
				center[2] = mWorldZ;
				if(mGlobal.mMyMaths.LengthVector3(mmq.mWorldMove) != 0)
				{
					vec1[0] = center[0] - mmq.mWorldCoords[0];
					vec1[1] = center[1] - mmq.mWorldCoords[1];
					vec1[2] = center[2] - mmq.mWorldCoords[2];
					vec2[0] = mmq.mWorldMove[0];
					vec2[1] = mmq.mWorldMove[1];
					vec2[2] = mmq.mWorldMove[2];
					if(mGlobal.mMyMaths.AngleBetweenVector3(vec1, vec2) > 90)
					{
						clxn &= ~(1 << i);
					}
				}

				if(clxn != 0)
				{
					dobjectOut[0] = dobj;
					mapxy[0] = mx;
					mapxy[1] = my;
					return clxn;
				}
			}
		}
		
		return clxn;
	}
	
	/**
	 * A maggot collides only when TurdClxnMaggot finds real overlap, which also starts the turd
	 * dying. Other objects use per-type tables in the liquid and gas states and collide in every
	 * other state.
	 */
	public boolean TurdStateClxnObject(MyMeshQuad turd, DaveObject dobj)
	{
		boolean clxn = true;
		if(dobj.mType == 32)
		{
			clxn = false;
			mMaggotsLock++;
			if(TurdClxnMaggot(turd, dobj))
			{
				mGlobal.StartTurdDying();
				clxn = true;
			}
			mMaggotsLock--;
		}
		else
		{
			switch(mGlobal.mTurdState)
			{
			case Global.TSTATE_LIQUID:
				clxn = mGlobal.mGameMeshConstants.clxnliquid_objs[dobj.mType];
				break;
			case Global.TSTATE_GAS:
				clxn = mGlobal.mGameMeshConstants.clxngas_objs[dobj.mType];
				break;
			}
		}
		
		return clxn;
	}
	
	/**
	 * Maggot collision vertices 3 and 1 are taken as the low and high corners of its box. Any turd
	 * vertex inside the box kills the maggot and gives true; a maggot not at full scale never
	 * collides.
	 */
	public boolean TurdClxnMaggot(MyMeshQuad turd, DaveObject dobj)
	{
		boolean result = true;
		
		DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		MyMeshQuad maggot = (MyMeshQuad)dlev.mMeshes.get(dobj.mMesh);
		if(maggot.mScale[0] == 1)
		{
			float[] mlow = new float[4];
			float[] mhigh = new float[4];
			float[] tclxn = new float[4];
			
			if(mGlobal.mTurdState == Global.TSTATE_POOLASMA)
			{}
			
			//Test each turd clxn vertex against the maggot's clxn box
			maggot.GetClxnVertex(3, true, mlow);
			maggot.GetClxnVertex(1, true, mhigh);
			for(int i = 0; i < turd.mClxnVertices.length; i += 3)
			{
				turd.GetClxnVertex(i / 3, true, tclxn);
				if((tclxn[0] >= mlow[0]) && (tclxn[0] <= mhigh[0]))
				{
					if((tclxn[1] >= mlow[1]) && (tclxn[1] <= mhigh[1]))
					{
						dlev.StartMaggotDying(dobj, maggot);
						return result;
					}
				}
			}
			
		}
		
		return false;
	}
	
	/**
	 * Does nothing unless the quad is at full scale, so a second call on the same maggot cannot
	 * unlink it twice. The map square comes from the maggot mesh's own centre.
	 */
	public void StartMaggotDying(DaveObject dobj, MyMeshQuad maggot)
	{
		if(maggot.mScale[0] == 1)
		{
			int mx = GetMapX(maggot.mWorldCoords[0]);
			int my = GetMapY(maggot.mWorldCoords[1]);
			PickedUpObject puo = mGlobal.CreatePickedUpObject(mx, my, dobj.mType, dobj.mTexture);
			puo.mCoords[0] = maggot.mWorldCoords[0];
			puo.mCoords[1] = maggot.mWorldCoords[1];
			RemoveMapObject(dobj, mx, my, false);
			mGlobal.RequestSample(Global.SFX_MAGGOT1, false);
		}
	}
	
	/**
	 * Offset from the centre of the containing square: with mLowX -21 and size 2, x 0.3 lies in
	 * column 10, centred at 0, giving 0.3.
	 */
	public float MapSquareXOffset(float x)
	{
		int mx = GetMapX(x);
		float cx = GetWorldX(mx);
		return x - cx;
	}
	
	public float MapSquareYOffset(float y)
	{
		int my = GetMapY(y);
		float cy = GetWorldY(my);
		return y - cy;
	}
	
	public float MapSquareDistance(float wx, float wy, int mapx, int mapy)
	{
		float worldx = GetWorldX(mapx);
		float worldy = GetWorldY(mapy);
		float dx = worldx - wx;
		float dy = worldy - wy;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	public float MapSquareDistance(MyMesh mesh, int mapx, int mapy)
	{
		float worldx = GetWorldX(mapx);
		float worldy = GetWorldY(mapy);
		float dx = worldx - mesh.mWorldCoords[0];
		float dy = worldy - mesh.mWorldCoords[1];
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Lowers the mesh so its lowest collision vertex rests on the square's bottom edge. With size
	 * 2 and lowest local y -0.5, the centre drops by 0.5, putting that vertex one unit below the
	 * square centre. For maggots the value is also stored in Global.
	 */
	public void FloorDaveObject(DaveObject dobj)
	{
		MyMesh mesh = mMeshes.get(dobj.mMesh);
		if(mesh.mType == MyMesh.MMT_QUAD)
		{
			MyMeshQuad mmq = (MyMeshQuad)mesh;
			if(mmq.mClxnVertices != null)
			{
				float y = mmq.GetClxnVerticesLowY();
				mmq.mWorldCoords[1] -= (mXYSize / 2) + y;
				if(dobj.mType == 32)
				{
					mGlobal.MaggotYOffset = y;
				}
			}
		}
	}
	
	public void CeilingDaveObject(DaveObject dobj)
	{
		MyMesh mesh = mMeshes.get(dobj.mMesh);
		if(mesh.mType == MyMesh.MMT_QUAD)
		{
			MyMeshQuad mmq = (MyMeshQuad)mesh;
			if(mmq.mClxnVertices != null)
			{
				float y = mmq.GetClxnVerticesHighY();
				// The highest clxn vertex is placed on the top edge of the square.
				mmq.mWorldCoords[1] += (mXYSize / 2) - y;
			}
		}
	}
	
	/**
	 * As with the three tests below, a neighbour off the map counts as empty.
	 */
	public boolean IsEmptyAbove(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx, mapy - 1);
		return dobj == null;
	}
	
	public boolean IsEmptyBelow(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx, mapy + 1);
		return dobj == null;
	}
	
	public boolean IsEmptyLeft(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx - 1, mapy);
		return dobj == null;
	}
	
	public boolean IsEmptyRight(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx + 1, mapy);
		return dobj == null;
	}
	
	public boolean HasPlatformBeneath(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx, mapy + 1);
		return DaveObjectIsPlatform(dobj);
	}
	
	public boolean HasBoulderBeneath(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx, mapy + 1);
		return (dobj != null) && (dobj.mType == 22);
	}
	
	public boolean HasBlockedBeneath(int mapx, int mapy)
	{
		DaveObject dobj = GetMapObject(mapx, mapy + 1);
		return DaveObjectIsBlocked(dobj, false);
	}
	
	/**
	 * True when any of the four orthogonal neighbours is blocked; up, down, left and right are
	 * tested in that order, stopping at the first.
	 */
	public boolean HasBlockedNextTo(int mapx, int mapy)
	{
		boolean result = true;
		
		DaveObject dobj = GetMapObject(mapx, mapy - 1);
		if(DaveObjectIsBlocked(dobj, false) == false)
		{
			dobj = GetMapObject(mapx, mapy + 1);
			if(DaveObjectIsBlocked(dobj, false) == false)
			{
				dobj = GetMapObject(mapx - 1, mapy);
				if(DaveObjectIsBlocked(dobj, false) == false)
				{
					dobj = GetMapObject(mapx + 1, mapy);
					if(DaveObjectIsBlocked(dobj, false) == false)
					{
						result = false;
					}
				}
			}
		}
		return result;
	}
	
	public boolean HasBrickOrSoil(int mx, int my)
	{
		DaveObject dobj = GetMapObject(mx, my);
		if((dobj != null) && ((dobj.mType == 19) || (dobj.mType == 21))) return true;
		return false;
	}
	
	/**
	 * Types 43 to 50 come in pairs, each anchored to a neighbour: 43 and 44 below, 45 and 46
	 * above, 47 and 48 left, 49 and 50 right. If the anchor's head is not type 19 or 21, the whole
	 * square is cleared and fall checks run; with animate a picked-up effect and still brown gas
	 * are also made.
	 */
	public void CheckSquareMushroom(int mx, int my, boolean animate)
	{
		DaveObject odobj;
		DaveObject dobj = GetMapObject(mx, my);
		int ox = 0, oy = 0;
		if(dobj != null)
		{
			if((dobj.mType == 43) || (dobj.mType == 44)) oy = 1;
			if((dobj.mType == 45) || (dobj.mType == 46)) oy = -1;
			if((dobj.mType == 47) || (dobj.mType == 48)) ox = -1;
			if((dobj.mType == 49) || (dobj.mType == 50)) ox = 1;
			
			if((ox != 0) || (oy != 0))
			{
				odobj = GetMapObject(mx + ox, my + oy);
				if((odobj == null) || ((odobj.mType != 19) && (odobj.mType != 21)))
				{
					if(animate)
					{
						mGlobal.CreatePickedUpObject(mx, my, dobj.mType, dobj.mTexture);
						float[] coords = new float[3];
						float[] mve = new float[3];
						coords[0] = GetWorldX(mx);
						coords[1] = GetWorldY(my);
						coords[2] = mWorldZ;
						mGlobal.CreateMyGas(coords, mve, MyGas.MG_BROWN);
					}
					SetMapObject(mx, my, null, false);
					CheckDaveObjectFall(mx, my);
					mGlobal.RandomMushroomSFX();
				}
			}
		}
	}
	
	/**
	 * Type 23 counts as blocked for the turd in the solid state whatever the table says; a null
	 * object is never blocked.
	 */
	public boolean DaveObjectIsBlocked(DaveObject dobj, boolean turd)
	{
		if(dobj != null)
		{
			if(turd && (mGlobal.mTurdState == Global.TSTATE_SOLID) && (dobj.mType == 23)) return true;
			return mGlobal.mGameMeshConstants.blocked_objs[dobj.mType];
		}
		return false;
	}

	/**
	 * Unlike DaveObjectIsBlocked, type 23 counts as a platform in the solid state with no turd
	 * flag involved.
	 */
	public boolean DaveObjectIsPlatform(DaveObject dobj)
	{
		if(dobj != null)
		{
			if((mGlobal.mTurdState == Global.TSTATE_SOLID) && (dobj.mType == 23))
			{
				return true;
			}
			return mGlobal.mGameMeshConstants.platform_objs[dobj.mType];
		}
		return false;
	}
	
	public boolean DaveObjectCanRollUpDown(DaveObject dobj)
	{
		if(dobj != null)
		{
			return mGlobal.mGameMeshConstants.rollupdown_objs[dobj.mType];
		}
		return false;
	}
	
	/**
	 * Explosions remove type 21, remove type 39 with a picked-up effect, and swap type 19 for the
	 * damaged object at the same index in Global's parallel brick lists. Everything else, and
	 * every non-explosive hit: maggots die, 28 explodes and 38 becomes the damaged barrel unless a
	 * move ends on the square, and 43 to 50 are removed with gas.
	 */
	public void DamageMapSquare(int mapx, int mapy, boolean explosion)
	{
		DaveObject dobj = GetMapObject(mapx, mapy);
		boolean done = false;
		if(dobj != null)
		{
			if(explosion)
			{
				if(dobj.mType == 21)
				{
					mGlobal.CreateDaveObjectRemove(dobj, mapx, mapy);
					done = true;
				}
				if(dobj.mType == 39)
				{
					mGlobal.CreatePickedUpObject(mapx, mapy, dobj.mType, dobj.mTexture);
					mGlobal.CreateDaveObjectRemove(dobj, mapx, mapy);
					done = true;
				}
				else if(dobj.mType == 19)
				{
					for(int i = 0; i < mGlobal.mBrickDaveObjs.size(); i++)
					{
						if(dobj == mGlobal.mBrickDaveObjs.get(i))
						{
							DaveObject ddobj = mGlobal.mDmgdBrickDObjs.get(i);
							ReplaceMapObject(dobj, ddobj, mapx, mapy);
							mGlobal.AddUpdateMudSquare(mapx, mapy, 15);
							done = true;
							break;
						}
					}
				}
			}
			if(!done)
			{
				if(dobj.mType == 32)
				{
					MyMeshQuad maggot = (MyMeshQuad) mMeshes.get(dobj.mMesh);
					if(maggot.mScale[0] == 1)
					{
						StartMaggotDying(dobj, maggot);
					}
				}
				else if(dobj.mType == 28)
				{
					if(FindDaveObjectMoving(mapx, mapy) == null)
					{
						ExplodeExplosive(dobj, mapx, mapy);
					}
				}
				else if(dobj.mType == 38)
				{
					if(FindDaveObjectMoving(mapx, mapy) == null)
					{
						ReplaceMapObject(dobj, mGlobal.mDmgdBarrelDObj, mapx, mapy);
						mGlobal.RequestSample(Global.SFX_BARREL1, false);
					}
				}
				else if((dobj.mType >= 43) && (dobj.mType <= 50))
				{
					mGlobal.CreatePickedUpObject(mapx, mapy, dobj.mType, dobj.mTexture);
					mGlobal.CreateDaveObjectRemove(dobj, mapx, mapy);
					float[] coords = new float[3];
					float[] mve = new float[3];
					coords[0] = GetWorldX(mapx);
					coords[1] = GetWorldY(mapy);
					coords[2] = mWorldZ;
					mGlobal.CreateMyGas(coords, mve, MyGas.MG_BROWN);
					mGlobal.RandomMushroomSFX();
				}
			}
		}
	}
	
	/**
	 * Removal skips the fall checks. A static replacement is placed only if the square is empty
	 * once the old object is gone.
	 */
	public void ReplaceMapObject(DaveObject odobj, DaveObject ndobj, int mapx, int mapy)
	{
		RemoveMapObject(odobj, mapx, mapy, false);
		SetMapObject(mapx, mapy, ndobj, false);
	}
	
	public void ExplodeExplosive(DaveObject dobj, int mapx, int mapy)
	{
		mGlobal.CreateMyExplosion(mapx, mapy);
		mGlobal.CreateDaveObjectRemove(dobj, mapx, mapy);
	}
	
	public int GetMagnetXOffset(DaveObject dobj)
	{
		int x = 0;
		switch(dobj.mType)
		{
		case 35:
			x = 1;
			break;
		case 36:
			x = -1;
			break;
		}
		return x;
	}
	
	/**
	 * Rows grow downward, so type 33 points one row up and 34 one row down.
	 */
	public int GetMagnetYOffset(DaveObject dobj)
	{
		int y = 0;
		switch(dobj.mType)
		{
		case 33:
			y = -1;
			break;
		case 34:
			y = 1;
			break;
		}
		return y;
	}
	
	/**
	 * The object at the head of the source square is relinked to the destination at once; the
	 * counters mark both squares busy until RemoveDaveObjectMoving. The source gets fall checks
	 * only if checkfall is set.
	 */
	public void AddDaveObjectMoving(DaveObjectMoving dom, boolean checkfall)
	{
		int soffs = dom.mSrceY * mWidth + dom.mSrceX;
		int doffs = dom.mDestY * mWidth + dom.mDestX;
		mDaveObjectMovings[soffs]++;
		mDaveObjectMovings[doffs]++;
		mDaveObjectMoveCount += 2;
		DaveObject dobj = GetMapObject(soffs);
		RemoveMapObject(dobj, dom.mSrceX, dom.mSrceY, checkfall);
		SetMapObject(dom.mDestX, dom.mDestY, dobj, false);
	}
	
	/**
	 * Only the counters are undone; the object already sits at the destination.
	 */
	public void RemoveDaveObjectMoving(DaveObjectMoving dom)
	{
		int soffs = dom.mSrceY * mWidth + dom.mSrceX;
		int doffs = dom.mDestY * mWidth + dom.mDestX;
		mDaveObjectMovings[soffs]--;
		mDaveObjectMovings[doffs]--;
		mDaveObjectMoveCount -= 2;
	}
	
	/**
	 * Matches on the destination square only and returns the first record found in Global's list.
	 */
	public DaveObjectMoving FindDaveObjectMoving(int mx, int my)
	{
		DaveObjectMoving dom = null;
		for(int i = 0; i < mGlobal.mDaveObjectMovings.size(); i++)
		{
			DaveObjectMoving dom2 = mGlobal.mDaveObjectMovings.get(i);
			if((dom2.mDestX == mx) && (dom2.mDestY == my))
			{
				dom = dom2;
				break;
			}
		}
		return dom;
	}
	
	/**
	 * A full square at mFrame 0, negative for DOM_LEFT and positive for DOM_RIGHT, shrinking
	 * linearly to 0 at mFrame 1: size 2 at frame 0.25 gives 1.5.
	 */
	public float DaveObjectMovingXOffset(DaveObjectMoving dom)
	{
		float x = 0;
		switch(dom.mDirection)
		{
		case DaveObjectMoving.DOM_LEFT:
			x = -mXYSize * (1 - dom.mFrame);
			break;
		case DaveObjectMoving.DOM_RIGHT:
			x = mXYSize * (1 - dom.mFrame);
			break;
		}
		return x;
	}

	/**
	 * Only DOM_DOWN gives a y offset, a positive one, which puts the drawing above the destination
	 * because world y rises as rows descend.
	 */
	public float DaveObjectMovingYOffset(DaveObjectMoving dom)
	{
		float y = 0;
		switch(dom.mDirection)
		{
		case DaveObjectMoving.DOM_DOWN:
			y = mXYSize * (1 - dom.mFrame);
			break;
		}
		return y;
	}
	
	/**
	 * Counts the nodes from dobj to the end of its list; null gives 0.
	 */
	public int CountDaveObjects(DaveObject dobj)
	{
		int objs = 0;
		while(dobj != null)
		{
			dobj = dobj.mNext;
			objs++;
		}
		return objs;
	}
	
	/**
	 * Only the head of each square is counted.
	 */
	public int CountRings()
	{
		int rings = 0;
		for(int y = 0; y < mHeight; y++)
		{
			for(int x = 0; x < mWidth; x++)
			{
				DaveObject dobj = GetMapObject(x, y);
				if(dobj != null)
				{
					if(dobj.mType == 29)
					{
						rings++;
					}
				}
			}
		}
		return rings;
	}

	/**
	 * Passing textures false leaves the copy's mCreateTextures off, and loaded true keeps the
	 * visible reaches unchanged. Texture lists, GL ids included, are copied entry by entry, and
	 * the mesh list is replaced by the same mesh references, its null slot included, so indices
	 * line up. Only each square's head is placed, and only maggots get a fresh mesh and a new
	 * object; other objects are the same instances.
	 */
	public DaveLevel Copy()
	{
		DaveLevel dlev = new DaveLevel(mGlobal, mType, mXYSize, mWorldZ, mWidth, mHeight, false);
		dlev.SetVisibleSizes(mVisibleWidth, mVisibleHeight, true);
		dlev.mWaterWorldY = mWaterWorldY;
		dlev.mWaterWaveY = mWaterWaveY;
		dlev.mStartCoords[0] = mStartCoords[0];
		dlev.mStartCoords[1] = mStartCoords[1];
		dlev.mStartCoords[2] = mStartCoords[2];
		dlev.mRingsRequired = mRingsRequired;
		dlev.mRingsCount = mRingsCount;
		dlev.mTimeMins = mTimeMins;
		dlev.mTimeSecs = mTimeSecs;
		dlev.mStartSolid = mStartSolid;
		dlev.mStartLiquid = mStartLiquid;
		dlev.mStartGas = mStartGas;
		dlev.mStartPoolasma = mStartPoolasma;
		
		dlev.mTextureRes.clear();
		for(int i = 0; i < mTextureRes.size(); i++)
		{
			dlev.mTextureRes.add(mTextureRes.get(i));
		}
		dlev.mTextureAlpha.clear();
		for(int i = 0; i < mTextureAlpha.size(); i++)
		{
			dlev.mTextureAlpha.add(mTextureAlpha.get(i));
		}
		dlev.mTextureOgl.clear();
		for(int i = 0; i < mTextureOgl.size(); i++)
		{
			dlev.mTextureOgl.add(mTextureOgl.get(i));
		}
		
		dlev.mMeshes.clear();
		for(int i = 0; i < mMeshes.size(); i++)
		{
			dlev.mMeshes.add(mMeshes.get(i));
		}
		
		for(int y = 0; y < mHeight; y++)
		{
			for(int x = 0; x < mWidth; x++)
			{
				DaveObject dobj = GetMapObject(x, y); 
				if(dobj != null)
				{
					if(dobj.mType == 32)
					{
						//each maggot in the copy gets its own mesh
						int g = 32;
						MyMeshQuad mmq = mGlobal.CreateMaggotMesh();
						int m = dlev.AddMesh(mmq);
						dobj = new DaveObject(g, m, 52, false);
					}
				}
				dlev.SetMapObject(x, y, dobj, false);
			}
		}

		return dlev;
	}
	
	public void GetPlatformedMapSquares(ArrayList<Integer> xys)
	{
	}
}
