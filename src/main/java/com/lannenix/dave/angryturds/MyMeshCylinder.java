/*
 * Builds a cylinder, cone or partial tube around the Z axis, with its near end at +length/2 and
 * its far end at -length/2. The constructor records the shape, then CreateMesh sizes the arrays
 * and fills them. CreateQuads writes the side quads from vertex 0, but only when both radii are
 * non-zero. CreateTris then appends one triangle fan for each non-zero-radius cap when ends are
 * wanted, and CreateBuffers is called last. Each vertex starts on the +Y axis and is rotated about
 * Z by a fraction of mAngle, so an angle under 360 leaves an open arc.
 */
package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;

public class MyMeshCylinder extends MyMesh{

    /**
     * Values for mCylinderType: only MMCT_BARREL changes the V range and only MMCT_BACKCYL changes
     * the U repeat, so cylinder and cone are handled alike here.
     */
    public static final int MMCT_CYLINDER = 0;
    public static final int MMCT_CONE = 1;
    public static final int MMCT_BARREL = 2;
    public static final int MMCT_BACKCYL = 3;


    float mNearRadius;
    float mFarRadius;
    float mLength;
    float mAngle;
    int mSections;
    int mCylinderType;
    boolean mEnds;
    boolean mCone;
    /**
     * Side texture range: U runs across the sections from mLU toward mHU, and V runs from mLV at
     * the far end to mHV at the near end.
     */
    float mLU = 0.0f, mHU = 1.0f;
    float mLV = 0.0f, mHV = 1.0f;

    MyMeshCylinder( Global global, Bitmap bitmap, boolean outside,
                    float nradius, float fradius, float length, float angle, int sections,
                    int type, boolean ends ){
        mGlobal = global;
        mBitmap = bitmap;
        mOutsideVisible = outside;
        mType = MMT_CYLINDER;
        mCylinderType = type;
        mNearRadius = nradius;
        mFarRadius = fradius;
        mLength = length;
        mAngle = angle;
        mSections = sections;
        mEnds = ends;
        // A zero radius at either end counts as a cone, which sizes CreateMesh with three vertices
        // and three indices per section.
        mCone = mNearRadius == 0.0f || mFarRadius == 0.0f;
        switch( mCylinderType ){
            case MMCT_BARREL:
                mLV = 0.13085938f;
                mHV = 0.8652344f;
                break;
        }
        CreateMesh();
        CreateBuffers();
    }

    @Override
    public void CreateMesh(){
        int capverts = 0;
        int vpplain  = mCone ? 3 : 4; // vertices per plain
        int ipplain  = mCone ? 3 : 6; // indices per plain


        // Each cap needs a centre vertex plus one per section edge, so 8 sections give 10 per cap.
        if( mNearRadius != 0 ){
            capverts += mSections+2;
        }
        if( mFarRadius != 0 ) {
            capverts += mSections + 2;
        }
        if( !mEnds ){
            capverts = 0;
        }
        // These are float counts, not vertex counts. For example, 8 sections with both caps give
        // (4*8+20)*3 = 156 floats.
        mVertexCount = ((vpplain * mSections)+capverts) * 3;
        if( mUseNormals ){
            mNormalCount = ((vpplain * mSections)+capverts) * 3;
        }
        if( mUseColours ){
            mColourCount = ((vpplain * mSections)+capverts) * 4;
        }
        if( mUseTCoords ){
            mTCoordCount = ((vpplain * mSections)+capverts) * 2;
        }
        // For 8 sections with both caps this gives 6*8 + 20*3 = 108 indices.
        mIndexCount = ((ipplain * mSections) +(capverts*3));
        CreateArrays();


        CreateQuads();
        if( mEnds ){
            if( mNearRadius != 0 ){
                CreateTris( true );
            }
            if( mFarRadius != 0 ){
                CreateTris( false );
            }
        }
    }

    public void CreateQuads(){
        float[] vertices = new float[12];

        // A cone fails this test, so it gets caps but no sides.
        if( mNearRadius != 0 && mFarRadius != 0 ) {
            for (int i = 0; i < mSections; i++) {
                // Slots 0-1 are far-end points and slots 2-3 near-end points. Even slots turn to
                // the section's leading angle (i+1) and odd slots to its trailing angle (i), so
                // with mAngle 360 and 8 sections, section 0 spans 0 to 45 degrees.
                vertices[0] = 0.0f;
                vertices[1] = mFarRadius;
                vertices[2] = -mLength / 2.0f;
                vertices[3] = 0.0f;
                vertices[4] = mFarRadius;
                vertices[5] = -mLength / 2.0f;
                vertices[6] = 0.0f;
                vertices[7] = mNearRadius;
                vertices[8] = mLength / 2.0f;
                vertices[9] = 0.0f;
                vertices[10] = mNearRadius;
                vertices[11] = mLength / 2.0f;
                float sangle = mAngle / mSections * (i + 1);
                float fangle = mAngle / mSections * (i);
                mGlobal.mMyMaths.RotateVectorZ(vertices, 0, sangle);
                mGlobal.mMyMaths.RotateVectorZ(vertices, 3, fangle);
                mGlobal.mMyMaths.RotateVectorZ(vertices, 6, sangle);
                mGlobal.mMyMaths.RotateVectorZ(vertices, 9, fangle);
                for( int v=0; v < 12; v++ ){
                    mVertices[mNextVertex++] = vertices[v];
                }
            }
            if( mUseTCoords ) {
                for( int i=0; i < mSections; i++ ){
                    float sangle = mAngle / mSections * (i+1);
                    float fangle = mAngle / mSections * (i);
                    int rpt = 1;
                    // The back-cylinder type doubles U, so the bitmap wraps twice over the full
                    // angle.
                    if( mCylinderType == MMCT_BACKCYL ){
                        rpt = 2;
                    }
                    float lu,hu;
                    // U follows the same fractions as the vertices: with 8 sections, section 0
                    // gets lu = mLU + (mHU-mLU)*0.125 and hu = mLU.
                    lu = mLU + (mHU-mLU)*((sangle / mAngle)*rpt);
                    hu = mLU + (mHU-mLU)*((fangle / mAngle)*rpt);
                    mTCoords[mNextTCoord++] = lu;
                    mTCoords[mNextTCoord++] = mLV;
                    mTCoords[mNextTCoord++] = hu;
                    mTCoords[mNextTCoord++] = mLV;
                    mTCoords[mNextTCoord++] = lu;
                    mTCoords[mNextTCoord++] = mHV;
                    mTCoords[mNextTCoord++] = hu;
                    mTCoords[mNextTCoord++] = mHV;
                }
            }
            if( mUseNormals ) {
                for( int i=0; i < mSections; i++ ){
                    // Normals start as unit +Y and get the same rotations, so each points straight
                    // out from the Z axis, whatever the taper between the radii.
                    vertices[0] = 0.0f;
                    vertices[1] = 1.0f;
                    vertices[2] = 0.0f;
                    vertices[3] = 0.0f;
                    vertices[4] = 1.0f;
                    vertices[5] = 0.0f;
                    vertices[6] = 0.0f;
                    vertices[7] = 1.0f;
                    vertices[8] = 0.0f;
                    vertices[9] = 0.0f;
                    vertices[10] = 1.0f;
                    vertices[11] = 0.0f;
                    float sangle = mAngle / mSections * (i+1);
                    float fangle = mAngle / mSections * (i);
                    mGlobal.mMyMaths.RotateVectorZ(vertices, 0, sangle);
                    mGlobal.mMyMaths.RotateVectorZ(vertices, 3, fangle);
                    mGlobal.mMyMaths.RotateVectorZ(vertices, 6, sangle);
                    mGlobal.mMyMaths.RotateVectorZ(vertices, 9, fangle);
                    for( int v=0; v < 12; v++ ){
                        mNormals[mNextNormal++] = vertices[v];
                    }
                }
            }
            if( mUseColours ){
                // num colours = mSections*4*4
                for( int c=0; c < mSections*4*4; c++ ){
                    mColours[mNextColour++] = 255.0f;
                }
            }
            for( int i=0; i < mSections; i++ ){
                // i*4 is the first vertex of quad i counted from vertex 0, which holds because the
                // quads are written before any cap.
                CreateQuadIndices( i*4, mOutsideVisible );
            }
        }
    }

    /**
     * Builds one end cap: a centre vertex, then one rim vertex per section edge. It is only called when
     * the chosen radius is non-zero, which the division by rad below relies on.
     */
    public void CreateTris( boolean near ){
        float[] vertices = new float[12];

        float rad = near ? mNearRadius : mFarRadius;
        float z = near ? mLength/2.0f : -mLength/2.0f;
        float n = near ? 1.0f : -1.0f;
        // this starts a new tri fan. Set up centre vertex.
        int index = mNextVertex/3;
        mVertices[mNextVertex++] = 0.0f;
        mVertices[mNextVertex++] = 0.0f;
        mVertices[mNextVertex++] = z;
        if( mUseTCoords ) {
            mTCoords[mNextTCoord++] = 0.5f;
            mTCoords[mNextTCoord++] = 0.5f;
        }
        if( mUseNormals ){
            mNormals[mNextNormal++] = 0.0f;
            mNormals[mNextNormal++] = 0.0f;
            mNormals[mNextNormal++] = n;
        }
        if( mUseColours ) {
            for (int c = 0; c < 4; c++) {
                mColours[mNextColour++] = 255.0f;
            }
        }

        // Runs mSections+1 times so the rim has points at both 0 and mAngle; for a full 360 these
        // coincide.
        for( int i=0; i <= mSections; i++ ){
            vertices[0] = 0.0f;
            vertices[1] = rad;
            vertices[2] = z;
            float sangle = mAngle / mSections * (i);
            mGlobal.mMyMaths.RotateVectorZ(vertices, 0, sangle);
            for( int v=0; v < 3; v++ ){
                mVertices[mNextVertex++] = vertices[v];
            }
            if( mUseTCoords ) {
                // The rim point is scaled to the unit circle and shifted from -1..1 into 0..1, so
                // the unrotated point (0, rad) would map to (0.5, 1.0).
                mTCoords[mNextTCoord++] = ( vertices[0]/rad + 1.0f ) /2.0f;
                mTCoords[mNextTCoord++] = ( vertices[1]/rad + 1.0f ) /2.0f;
            }
            if( mUseNormals ){
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = n;
            }
            if( mUseColours ) {
                for (int c = 0; c < 4; c++) {
                    mColours[mNextColour++] = 255.0f;
                }
            }
            // The last rim vertex, at mAngle, only closes the fan.
            if( i == mSections ){
                break;
            }
            // The far cap lists the same three vertices in reverse, flipping the winding to match
            // its -Z normal.
            if( near ) {
                mIndices[mNextIndex++] = (short) (index);
                mIndices[mNextIndex++] = (short) (index + 1 + i);
                mIndices[mNextIndex++] = (short) (index + 2 + i);
            }else{
                mIndices[mNextIndex++] = (short) (index + 2 + i);
                mIndices[mNextIndex++] = (short)(index + 1 + i);
                mIndices[mNextIndex++] = (short) (index);
            }
        }
    }

    @Override
    public void CreateTextures( MyRenderer mr ){
        // Keeps the renderer and stores the id returned for the constructor's bitmap.
        mRenderer = mr;
        mTexId = CreateBitmapTexture(mBitmap,0);
    }

    /**
     * Walks only the first mSections*4 vertices, which are the side quads. For roughly one in
     * three of them, it passes x and y (with z zeroed) to UnitVector3 with 0.8 and writes back x
     * and y only, so each vertex keeps its end of the barrel.
     */
    public void DamageBarrel(){
        float vec[] = new float[3];

        for (int i = 0; i < mSections * 4 * 3; i += 3) {
            if (mGlobal.mRndNum.nextInt(3) == 0) {
                vec[0] = mVertices[i];
                vec[1] = mVertices[i + 1];
                vec[2] = 0.0f;
                mGlobal.mMyMaths.UnitVector3(vec, 0.8f);
                mVertices[i] = vec[0];
                mVertices[i+1] = vec[1];
            }
        }
    }
}
