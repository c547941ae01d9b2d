package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;

//-------------------------------------------------------------------------------------------------

public class MyMeshSphere extends MyMesh
{

	//-------------------------------------------------------------------------------------------------
	// Defined types of sphere

	public static final int MMST_TURDSOLID = 0;
	public static final int MMST_TURDLIQUID = 1;
	public static final int MMST_TURDGAS = 2;
	
	int mSphereType;

	//-------------------------------------------------------------------------------------------------
	// These are are the quad corner vertices

	public static final int QV_TOPLEFT = 0;
	public static final int QV_TOPRIGHT = 1;
	public static final int QV_BTMLEFT = 2;
	public static final int QV_BTMRIGHT = 3;
	public static final int QV_NONE = -1;

	//-------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------
	// Sphere construct of bitmap and other data

	int mX, mY;
	int mColumns, mRows;
	int mQuads;
	float mRadius;
	float mXScale, mYScale, mZScale;
	float mDegreesX, mDegreesY;
	float mDistanceX, mDistanceY;
	int mNextQuad;

	// Create this only once

	float[] mPrevCoords = null;

	//-------------------------------------------------------------------------------------------------

	/** Constructor */

	public MyMeshSphere(Global global, Bitmap bitmap, boolean isOutside, int x, int y, float radius, int sphereType,
			float xscale, float yscale, float zscale, float degrees)
	{

		// Keep the global data

		mGlobal = global;

		// Set details of bitmap and sphere
	
		mBitmap = bitmap;
		mOutsideVisible = isOutside;

		// Mark the type of a sphere
		
		mType = MMT_SPHERE;
		// mSphereType must be set before SetShaderUsage and Initialise, since both read it.
		mSphereType = sphereType;
		SetShaderUsage();

		mX = x; mY = y;
		mRadius = radius;
		mXScale = xscale;
		mYScale = yscale;
		mZScale = zscale;
		
		// Columns wrap all the way round, so there are mX of them. Rows are the bands between mY
		// rings, so there are mY - 1.
		mColumns = mX;
		mRows = mY - 1;
	
		mQuads = mColumns * mRows;

		// With mX 16, each column is 22.5 degrees. With mY 9 and degrees 180, each row is also
		// 22.5 degrees.
		mDegreesX = 360.0f / (float)mX;
		mDegreesY = degrees / (float)(mY - 1);

		// Calculate how far apart vertices are in a flat bitmap

		mDistanceX = (float)(Math.PI * mRadius * 2) * (mDegreesX / 360.0f);
		mDistanceY = (float)(Math.PI * mRadius * 2) * (mDegreesY / 360.0f);

		mNextQuad = 0;

		// Create coords sampler

		mPrevCoords = new float[3];

		// This must run after every field above is set, because CreateVertex reads the angles,
		// radius and scales. Null angle tables mean even spacing.
		Initialise(null, null);

		// Create the normal vectors if required

		if (xscale != 1.0f || yscale != 1.0f || zscale != 1.0f)
		{
			DefineNormals();
		}

	}

	//-------------------------------------------------------------------------------------------------

	public void SetShaderUsage()
	{

		// Set the type of shader usage

		switch (mSphereType)
		{

		// MMST_TURDSOLID has no case, so SetUsage is not called for it.
		case MMST_TURDLIQUID:
			SetUsage(MyShaders.VSF_TCOORDS | MyShaders.VSF_MESHALPHA | MyShaders.VSF_MESHCOLOUR);
		break;

		case MMST_TURDGAS:
			SetUsage(MyShaders.VSF_TCOORDS | MyShaders.VSF_MESHALPHA | MyShaders.VSF_MESHCOLOUR);
		break;

		}

	}

	//-------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------
	// Initialise mesh structures

	public void Initialise(float[] degx, float[] degy)
	{

		// Create the mesh and create buffers

		CreateMesh(degx, degy);
		CreateBuffers();
		
	}

	//-------------------------------------------------------------------------------------------------

	@Override
	public void CreateMesh()
	{
	}

	//-------------------------------------------------------------------------------------------------
	// Create whole table mesh

	public void CreateMesh(float degx[], float degy[])
	{

		// Add four vertices per row/column

		mVertexCount = (mX * 4) * mY;
		mVertexCount *= 3;

		// Add the normals if required

		if (mUseNormals)
		{
			mNormalCount = (mX * 4) * mY;
			mNormalCount *= 3;
		}

		// Add the colours if required

		if (mUseColours)
		{
			mColourCount = (mX * 4) * mY;
			mColourCount *= 4;
		}

		// Add the texture coordinates

		if (mUseTCoords)
		{
			mTCoordCount = (mX * 4) * mY;
			mTCoordCount *= 2;
		}

		// Add two triangles per row/column

		mIndexCount = mX * (mY - 1);
		mIndexCount *= (3 * 2);

		// Create the arrays

		CreateArrays();

		// Add the positions and indices

		for (int j = 0; j < mY; j++)
		{

			for (int i = 0; i < mX; i++)
			{

				// Add the data for the four vertices of this quad

				CreateVertex(j, i, QV_TOPLEFT, degx, degy);
				// Corners reach x = mX and y = mY, so any degx passed in needs at least mX + 1
				// entries and any degy at least mY + 1.
				CreateVertex(j, i + 1, QV_TOPRIGHT, degx, degy);
				CreateVertex(j + 1, i, QV_BTMLEFT, degx, degy);
				CreateVertex(j + 1, i + 1, QV_BTMRIGHT, degx, degy);

				// Add the indices for two triangles in this quad

				if (i != mX && j != mY - 1)
					CreateQuadIndices(i, j, false, mColumns, mX);

			}

		}

	}

	//-------------------------------------------------------------------------------------------------
	// Set x y and z coords of a vertice

	public void CreateVertex(int y, int x, int quad, float degx[], float degy[])
	{

		// Get the degrees for this row and column

		float rowdeg;
		if (degy != null)
			rowdeg = degy[y];
		else
			rowdeg = (float)y * mDegreesY;

		float degrees = rowdeg;
		// The angle is negated so that row 0 sits at the top point (0, 1), 90 degrees lands on (1,
		// 0) at the equator, and 180 degrees lands on (0, -1).
		degrees = -(float)Math.toRadians(degrees);

		float px, py, pz;

		px = 0.0f;
		py = 1.0f;
		pz = 0.0f;

		float qx = (float)(px * Math.cos(degrees) - py * Math.sin(degrees));
		float qy = (float)(px * Math.sin(degrees) + py * Math.cos(degrees));

		// Get the degrees for this column

		float coldeg;
		if (degx != null)
			coldeg = degx[x];
		else
			coldeg = ((mDegreesX / 2.0f) + (float)x * mDegreesX);

		degrees = coldeg;
		degrees = (float)Math.toRadians(degrees);

		// pz is always 0 here, so this reduces to rx = qx * cos and rz = -qx * sin.
		float rx = (float)(qx * Math.cos(degrees) + pz * Math.sin(degrees));
		float rz = (float)(qx * -Math.sin(degrees) + pz * Math.cos(degrees));

		// Store the coordinates

		mVertices[mNextVertex++] = (mRadius * rx * mXScale);
		mVertices[mNextVertex++] = (mRadius * qy * mYScale);
		mVertices[mNextVertex++] = (mRadius * rz * mZScale);

		// Calculate the normal

		if (mUseNormals)
		{
			// (rx, qy, rz) is taken before radius and scale are applied, so its length is 1. The
			// normal therefore ignores mXScale, mYScale and mZScale.
			float length = (float)Math.sqrt(rx * rx + qy * qy + rz * rz);
			mNormals[mNextNormal++] = rx / length;
			mNormals[mNextNormal++] = qy / length;
			mNormals[mNextNormal++] = rz / length;
		}

		// Store the colour (always white)

		if (mUseColours)
		{
			for (int i = 0; i < 4; i++)
			{
				mColours[mNextColour++] = 255.0f;
			}
		}
		
		// Pick the texture mapping for this type of sphere

		int t = 0;
		
		// Known sphere types map to layout 6 or 7; any other type gets layout 0.
		switch (mSphereType)
		{

		case MMST_TURDSOLID:
			t = 6;
		break;

		case MMST_TURDLIQUID:
			t = 7;
		break;

		case MMST_TURDGAS:
			t = 6;
		break;		

		}

		// Store the TCOORDS using full bitmap

		if (mUseTCoords)
		{

			 switch (t)
			 {
			 
			 // Layouts 0 to 3 stretch the whole bitmap over each quad, each turned a quarter turn
			 // from the last.
			 case 0:

				switch (quad)
				{

				case QV_TOPRIGHT:
					mTCoords[mNextTCoord++] = 1.0f;
					mTCoords[mNextTCoord++] = 0.0f;
				break;

				case QV_BTMLEFT:
					mTCoords[mNextTCoord++] = 0.0f;
					mTCoords[mNextTCoord++] = 1.0f;
				break;

				case QV_BTMRIGHT:
					mTCoords[mNextTCoord++] = 1.0f;
					mTCoords[mNextTCoord++] = 1.0f;
				break;

				default:
					mTCoords[mNextTCoord++] = 0.0f;
					mTCoords[mNextTCoord++] = 0.0f;
				break;

				}

			 break;

			 case 1:

				switch (quad)
				{

				case QV_TOPRIGHT:
					mTCoords[mNextTCoord++] = 1.0f;
					mTCoords[mNextTCoord++] = 1.0f;
				break;

				case QV_BTMLEFT:
					mTCoords[mNextTCoord++] = 0.0f;
					mTCoords[mNextTCoord++] = 0.0f;
				break;

				case QV_BTMRIGHT:
					mTCoords[mNextTCoord++] = 0.0f;
					mTCoords[mNextTCoord++] = 1.0f;
				break;

				default:
					mTCoords[mNextTCoord++] = 1.0f;
					mTCoords[mNextTCoord++] = 0.0f;
				break;

				}

			 break;

			 case 2:

				switch (quad)
				{

				case QV_TOPRIGHT:
					mTCoords[mNextTCoord++] = 0.0f;
					mTCoords[mNextTCoord++] = 1.0f;
				break;

				case QV_BTMLEFT:
					mTCoords[mNextTCoord++] = 1.0f;
					mTCoords[mNextTCoord++] = 0.0f;
				break;

				case QV_BTMRIGHT:
					mTCoords[mNextTCoord++] = 0.0f;
					mTCoords[mNextTCoord++] = 0.0f;
				break;

				default:
					mTCoords[mNextTCoord++] = 1.0f;
					mTCoords[mNextTCoord++] = 1.0f;
				break;

				}

			 break;

			 case 3:

				switch (quad)
				{

				case QV_TOPRIGHT:
					mTCoords[mNextTCoord++] = 0.0f;
					mTCoords[mNextTCoord++] = 0.0f;
				break;

				case QV_BTMLEFT:
					mTCoords[mNextTCoord++] = 1.0f;
					mTCoords[mNextTCoord++] = 1.0f;
				break;

				case QV_BTMRIGHT:
					mTCoords[mNextTCoord++] = 1.0f;
					mTCoords[mNextTCoord++] = 0.0f;
				break;

				default:
					mTCoords[mNextTCoord++] = 0.0f;
					mTCoords[mNextTCoord++] = 1.0f;
				break;

				}

			 break;

			 case 4:
				 mTCoords[mNextTCoord++] = coldeg / 360.0f;
				 mTCoords[mNextTCoord++] = rowdeg / 180.0f;
			 break;

			 case 5:
				 mTCoords[mNextTCoord++] = 0.0f;
				 mTCoords[mNextTCoord++] = 0.0f;
			 break;

			 case 6:
				 // u reaches 2.0 at 360 degrees. A row at 90 degrees gives v 0.5.
				 mTCoords[mNextTCoord++] = coldeg / 180.0f;
				 mTCoords[mNextTCoord++] = rowdeg / 180.0f;
			 break;

			 case 7:
				 // Both axes are divided by 360, so a row at 90 degrees gives v 0.25.
				 mTCoords[mNextTCoord++] = coldeg / 360.0f;
				 mTCoords[mNextTCoord++] = rowdeg / 360.0f;
			 break;

			 }

		}

	}

	//-------------------------------------------------------------------------------------------------
	// Use a scale factor for the height of a pill vertex

	public void ScaleVertexHeight(int tx, int ty, int v, float f)
	{

		// Point to the correct vertex in the quad

		tx = FixQuadX(tx);
		ty = FixQuadY(ty);

		int i = GetQuadVertex(tx, ty, v);

		mVertices[i] *= f;
		mVertices[i + 1] *= f;
		mVertices[i + 2] *= f;

	}

	//-------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------

	public int FixQuadX(int tx)
	{
		
		// The while loop handles negatives, because Java's % keeps the sign. With mColumns 16, -3
		// becomes 13 and 18 becomes 2. mColumns must be positive.
		while (tx < 0)
			tx += mColumns;

		tx = tx % mColumns;
		return tx;

	}

	//-------------------------------------------------------------------------------------------------

	public int FixQuadY(int ty)
	{
		

		// mRows is mY - 1, so mY must be at least 2.
		while (ty < 0)
			ty += mRows;

		ty = ty % mRows;
		return ty;

	}

	//-------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------
	// Get the index of a quad corner vertex

	public int GetQuadVertex(int tx, int ty, int v)
	{

		// Point to the correct vertex in the quad

		int i = ((mColumns * ty) + tx);
		i *= 3 * 4;

		switch (v)
		{

		case QV_TOPLEFT:
			i += 0;
		break;

		case QV_TOPRIGHT:
			i += 3;
		break;

		case QV_BTMLEFT:
			i += 3 * 2;
		break;

		case QV_BTMRIGHT:
			i += 3 * 3;
		break;

		}

		return i;

	}

	//-------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------
	// Get vertex height above surface

	public float GetVertexHeight(float[] vertices, int vertex)
	{

		// vertex is a float index, such as a GetQuadVertex result, not a vertex number. With unit
		// scales and no height scaling the result equals mRadius.
		float x = vertices[vertex];
		float y = vertices[vertex + 1];
		float z = vertices[vertex + 2];

		return (float)Math.sqrt(x * x + y * y + z * z);

	}

	//-------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------
	// Create the textures for this object

	@Override
	public void CreateTextures(MyRenderer renderer)
	{

		mRenderer = renderer;

		// Make sure an image was provided

		if (mBitmap != null)
		{
			
			// Turd spheres use no alpha
			
			int alpha = 0;

			if (mSphereType >= MMST_TURDSOLID && mSphereType <= MMST_TURDGAS)
				alpha = 0;
			
			mTexId = CreateBitmapTexture(mBitmap, alpha);
		}
		
	}

	//-------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------
	// Scale the mesh to the turd size before drawing

	@Override
	public void OnDrawFrame()
	{

		// Only for turd spheres

		if (mSphereType >= MMST_TURDSOLID && mSphereType <= MMST_TURDGAS)
		{

			// OnDrawnFrame copies these back, so both methods must use the same type test.
			for (int i = 0; i < 3; i++)
				mWorldCoords2[i] = mWorldCoords[i];
			
			// This is the diameter; a radius of 0.5 gives 1.0.
			FloorTurdMeshScale((mRadius * 1.0f) * 2.0f);

		}

	}

	//-------------------------------------------------------------------------------------------------

	@Override
	public void OnDrawnFrame()
	{

		// Restore the saved world coordinates

		if (mSphereType >= MMST_TURDSOLID && mSphereType <= MMST_TURDGAS)
		{

			for (int i = 0; i < 3; i++)
				mWorldCoords[i] = mWorldCoords2[i];

		}

	}

	//-------------------------------------------------------------------------------------------------

}

//-------------------------------------------------------------------------------------------------
