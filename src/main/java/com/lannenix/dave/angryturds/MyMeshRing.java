/*
 * Builds a textured torus around the Z axis. The constructor sets the texture repeats for the
 * chosen type. CreateMesh then fills a grid of mBigCircle rings, each with mSmallCircle vertices,
 * and adds two triangles per grid cell. Every circle repeats its first position at 360 degrees, so
 * texture coordinates can run up to their repeat count without wrapping back.
 */
package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;

public class MyMeshRing extends MyMesh{

    public static final int MMRT_RING  = 0;
    /**
     * Only the ring type gets the fourfold texture repeat.
     */
    public static final int MMRT_TURD  = 1;

    int mRingType;
    float mSmallRadius;
    float mBigRadius;
    int mSmallCircle;
    int mBigCircle;

    float mTxtURept; // texture U repeat
    float mTxtVRept; // texture V repeat


    public MyMeshRing( Global global, Bitmap bitmap,
                        float sradius, float bradius,
                        int scircle, int bcircle,
                        int type ) {
        mGlobal = global;
        mBitmap = bitmap;
        mOutsideVisible = true;
        mType   = MMT_RING;
        mRingType = type;
        mSmallRadius = sradius;
        mBigRadius   = bradius;
        // One extra vertex closes each circle: with scircle 8, the vertices sit every 45 degrees
        // from 0 through 360.
        mSmallCircle = scircle + 1;    // number of vertices
        mBigCircle   = bcircle + 1;    //   "     "      "
        mTxtURept = 1.0f;
        mTxtVRept = 1.0f;
        // The ring type wraps the bitmap four times around the big circle and once around the
        // tube.
        if( mRingType == MMRT_RING ){
            mTxtURept = 4.0f;
            mTxtVRept = 1.0f;
        }
        CreateMesh();
        CreateBuffers();
    }

    @Override
    public void CreateMesh( ) {
        float[] origin = new float[3];
        float[] normal = new float[3];
        mVertexCount = mSmallCircle * mBigCircle * 3;
        if( mUseNormals ){
            mNormalCount = mSmallCircle * mBigCircle * 3;
        }
        if( mUseColours ){
            mColourCount = mSmallCircle * mBigCircle * 4;
        }
        if( mUseTCoords ) {
            mTCoordCount = mSmallCircle * mBigCircle * 2;
        }
        mIndexCount  = mSmallCircle * mBigCircle * 6;
        CreateArrays();

        for( int b=0; b < mBigCircle; b++ ){
            // The step is 360 over the segment count, so bcircle must be at least 1; with bcircle
            // 16 the step is 22.5 degrees, and b = 16 lands on 360.
            float bangle = (360.0f / (mBigCircle-1))*b;
            origin[0] = 0.0f;
            // The tube centre lies at mBigRadius minus mSmallRadius from the axis, so the outer
            // edge reaches mBigRadius.
            origin[1] = mBigRadius-mSmallRadius;
            origin[2] = 0.0f;
            mGlobal.mMyMaths.RotateVectorZ( origin, 0, bangle );
            for( int s=0; s < mSmallCircle; s++ ){
                float sangle = (360.0f / (mSmallCircle-1))*s;
                // Vertex b*mSmallCircle + s, times 3 for floats; colours and texture coordinates
                // follow the same order through their running counters.
                int vertex = mSmallCircle * b * 3 + s * 3;
                mVertices[vertex] = 0.0f;
                mVertices[vertex+1] = mSmallRadius;
                mVertices[vertex+2] = 0.0f;
                // The tube point is first turned about X onto the small circle, then the whole
                // circle is turned about Z to its origin.
                mGlobal.mMyMaths.RotateVectorX( mVertices, vertex, sangle );
                mGlobal.mMyMaths.RotateVectorZ( mVertices, vertex, bangle );
                mVertices[vertex] += origin[0];
                mVertices[vertex+1] += origin[1];
                mVertices[vertex+2] += origin[2];
                if( mUseNormals ) {
                    normal[0] = 0.0f;
                    normal[1] = 1.0f;
                    normal[2] = 0.0f;
                    mGlobal.mMyMaths.RotateVectorX(normal, 0, sangle);
                    mGlobal.mMyMaths.RotateVectorZ(normal, 0, bangle);
                    mNormals[vertex] = normal[0];
                    mNormals[vertex + 1] = normal[1];
                    mNormals[vertex + 2] = normal[2];
                }
                if( mUseColours ) {
                    for (int i = 0; i < 4; i++) {
                        mColours[mNextColour++] = 255.0f;
                    }
                }
                if( mUseTCoords ) {
                    // U is the big-circle angle as a fraction of a turn times mTxtURept, so it
                    // runs from 0 to 4 for the ring type; V does the same with the tube angle.
                    mTCoords[mNextTCoord++] = (bangle) / (360.0f / mTxtURept);
                    mTCoords[mNextTCoord++] = (sangle) / (360.0f / mTxtVRept);
                }
            }
        }
        // Now create indices
        for( int b=0; b < mBigCircle-1; b++ ){
            for( int s=0; s < mSmallCircle-1; s++ ){
                // Each cell joins ring b to b+1 and point s to s+1, with no wrap needed thanks to
                // the closing duplicates; with mSmallCircle 9, cell (0,0) uses vertices 0, 9, 1
                // and 10.
                int b0 = b + 1;
                int s0 = s + 1;

                int t0 = b * mSmallCircle + s;
                int t1 = b0 * mSmallCircle + s;
                int t2 = b * mSmallCircle + s0;
                int t3 = b0 * mSmallCircle + s0;

                // Indices are stored as shorts, so the vertex count must stay within the short
                // range.
                mIndices[mNextIndex++] = (short) (t0);
                mIndices[mNextIndex++] = (short) (t2);
                mIndices[mNextIndex++] = (short) (t1);

                mIndices[mNextIndex++] = (short) (t1);
                mIndices[mNextIndex++] = (short) (t2);
                mIndices[mNextIndex++] = (short) (t3);
            }
        }

    }

    @Override
    public void CreateTextures( MyRenderer mr ){
        mRenderer = mr;
        // Without a bitmap no texture is made and mTexId is left unchanged.
        if( mBitmap != null ){
            mTexId = CreateBitmapTexture(mBitmap,1);
        }
    }
}
