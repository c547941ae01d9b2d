/*
 * Builds and holds one OpenGL ES 2.0 mesh: its geometry arrays, the direct buffers handed to GL,
 * its world transform and its texture. A caller first sets the usage flags and element counts,
 * then calls CreateArrays, then fills the arrays through the face and quad builders, which share
 * the mNext* cursors so each call appends after the last. MeshDefined then derives normals from
 * the filled triangles, copies every array into its direct buffer and decodes the optional bitmap.
 * CreateTextures later uploads that bitmap to GL, and the position, rotation and scale fields are
 * kept apart from the geometry so a mesh can be moved without rebuilding it. GetScreenCoords
 * projects a rectangle around the position into view pixels.
 */
package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MyMesh {
    public static final int MMT_LINES = 0;
    public static final int MMT_QUAD = 1;
    public static final int MMT_CUBE = 2;
    /**
     * Starts at -1 from the constructor and is not read anywhere in this class.
     */
    int mGameMeshType;
    public static final int MMT_RING = 3;
    public static final int MMT_CONE = 4;
    public static final int MMT_CYLINDER = 5;
    public static final int MMT_SPHERE = 6;
    /**
     * Float offsets of a quad's four vertices inside its 12-float run of mVertices; vertex n
     * starts at n*3, so the values are 0, 3, 6 and 9.
     */
    public static final int VO_TOPLEFT = 0;
    public static final int VO_TOPRIGHT = 3;
    public static final int VO_BTMLEFT = 6;
    public static final int VO_BTMRIGHT = 9;
    /**
     * Scratch product of projection and view, refilled by GetDrawMatrix on each GetScreenCoords
     * call.
     */
    float[] mDrawMatrix;
    /**
     * Pixel rectangle from GetScreenCoords: [0],[1] hold the projected corner at (x - width/2, y -
     * height/2), and [2],[3] the corner at (x + width/2, y + height/2).
     */
    int[] mScreenCoords;
    float mWidth;
    float mHeight;
    float mZ;
    /**
     * GL program and attribute/uniform handles; the constructor sets each to -1 until shader setup
     * or CopyShadersFrom fills them.
     */
    int mProgId;
    int mPosition;
    int mNormal;
    int mColor;
    int mTexCoords;
    int mMVPMatrix;
    int mMMatrix;
    int mLightPos;
    int mAmbLight;
    int mAlpha;
    int mMeshCol;
    /**
     * GL texture name; -1 until CreateTextures or CopyTextureFrom assigns one.
     */
    int mTexId;
    int mTexLoc;
    int mTexLoc2;
    int mTexLevel;
    int mU1Pixel;
    int mV1Pixel;
    int mCenterX;
    int mCenterY;
    int mRadius;
    int mWaterX;
    int mWaterY;
    int mSurfaceY;
    int mWaterR1;
    int mWaterG1;
    int mWaterB1;
    int mWaterR2;
    int mWaterG2;
    int mWaterB2;
    int mWaterAll;
    int[] edge_alphas8 = {0x1f, 0x3f, 0x5f, 0x7f, 0x9f, 0xbf, 0xdf, 255};  //  8 pixel edge
    int[] edge_alphas16 = {0x0f, 0x1f, 0x2f, 0x3f, 0x4f, 0x5f, 0x6f, 0x7f, 0x8f, 0x9f, 0xaf, 0xbf, 0xcf, 0xdf, 0xef, 255};  // 16 pixel edge
    /**
     * Shared game state; set by MeshDefined and needed by normals, textures, SetRenderer and
     * screen projection.
     */
    Global mGlobal;
    Bitmap mBitmap;
    int mType;
    /**
     * Position of the mesh; mWorldCoords2 is a one-slot save area written by PutWorldCoords and
     * read back by GetWorldCoords.
     */
    float[] mWorldCoords;
    float[] mWorldCoords2;
    /**
     * Only set or zeroed in this class.
     */
    float[] mWorldMove;
    float[] mWorldMoved;
    /**
     * 4x4 column-major rotation; columns 0-2, 4-6 and 8-10 hold the mesh's own X, Y and Z axes, as
     * the SetXAxis/GetXAxis family shows.
     */
    float[] mWorldRotation;
    float[] mWorldRotation2;
    float[] mWorldRotationCopy;
    boolean mAutoRotate;
    /**
     * Per-axis scale and its matching matrix; SetScales keeps the two in step, so write them only
     * through SetScales or ResetScales.
     */
    float[] mScale;
    float[] mScaleMatrix;
    boolean mFixedCoords;
    boolean mFixedRotation;
    boolean mNoDepthReadWrite;
    boolean mReadZNotWrite;
    /**
     * Bit flags from MyShaders; SetUsage decodes them into the mUse* booleans that decide which
     * optional arrays and buffers exist.
     */
    int mShaderUsage;
    int mTexMinFilter;
    int mTexMagFilter;
    float mLineRed;
    float mLineGreen;
    float mLineBlue;
    float mAlphaValue;
    float mAmbientLight;
    float[] mMeshColour;
    String mTextureName;
    boolean mDaveObjectUsed;
    int mTxtWidth;
    int mTxtHeight;
    /**
     * Write cursors into the arrays, counted in array elements, not vertices; CreateArrays resets
     * them to 0 and each builder advances them.
     */
    int mNextVertex;
    int mNextNormal;
    int mNextColour;
    int mNextTCoord;
    int mNextIndex;
    /**
     * Array lengths in elements: three floats per vertex or normal, four per colour, two per
     * texture coordinate, one short per index; they must be set before CreateArrays.
     */
    int mVertexCount;
    int mNormalCount;
    int mColourCount;
    int mTCoordCount;
    int mIndexCount;
    int mReserved1Count;
    int mReserved2Count;
    int mReserved3Count;
    /**
     * Source data; each array is copied into the matching direct buffer by the Load* methods, so
     * edits reach GL only after a reload.
     */
    float[] mVertices;
    float[] mNormals;
    float[] mColours;
    float[] mTCoords;
    short[] mIndices;
    /**
     * Snapshot of mTCoords taken by ToTCoordsCopy so FromTCoordsCopy can undo RangeTCoords.
     */
    float[] mTCoordsCopy;
    /**
     * Direct, native-order buffers as GL vertex pointers need; allocated by CreateBuffers.
     */
    FloatBuffer mVerticesBuffer;
    FloatBuffer mNormalsBuffer;
    FloatBuffer mColoursBuffer;
    FloatBuffer mTCoordsBuffer;
    ShortBuffer mIndicesBuffer;
    MyRenderer mRenderer;
    /**
     * Set when an array was changed without reloading its buffer; this class sets them but leaves
     * clearing them to other code.
     */
    boolean mDirtyVertices;
    boolean mDirtyNormals;
    boolean mDirtyTCoords;
    boolean mDirtyColours;
    boolean mDirtyIndices;
    boolean mDirtyShaders;
    boolean mDirtyTextures;
    float mZSpin;       // rotation vector angle when rotated around Z axis
    float mYSpin;       // rotation vector angle when rotated around Y axis
    float mXSpin;       // rotation vector angle when rotated around X axis
    /**
     * Decoded from the usage flags; normals, colours and texture coordinates are only allocated,
     * filled and loaded when their flag is on.
     */
    boolean mUseNormals;
    boolean mUseColours;
    boolean mUseTCoords;
    boolean mUseLighting;
    boolean mUseAlpha;
    boolean mUseMeshColour;
    boolean mOutsideVisible;
    /**
     * Stored by SetFaceCamera; not read in this class.
     */
    int mFaceCamera;

    /**
     * Sets defaults: identity rotation and scale, origin position, white line and mesh colour,
     * linear filtering and the default shader usage.
     */
    public MyMesh() {
        mGameMeshType = -1;
        mDrawMatrix = new float[16];
        mScreenCoords = new int[4];
        mProgId = -1;
        mPosition = -1;
        mNormal = -1;
        mColor = -1;
        mTexCoords = -1;
        mMVPMatrix = -1;
        mMMatrix = -1;
        mLightPos = -1;
        mAmbLight = -1;
        mAlpha = -1;
        mMeshCol = -1;
        mTexId = -1;
        mTexLoc = -1;
        mTexLoc2 = -1;
        mTexLevel = -1;
        mU1Pixel = -1;
        mV1Pixel = -1;
        mCenterX = -1;
        mCenterY = -1;
        mRadius = -1;
        mWaterX = -1;
        mWaterY = -1;
        mSurfaceY = -1;
        mWaterR1 = -1;
        mWaterG1 = -1;
        mWaterB1 = -1;
        mWaterR2 = -1;
        mWaterG2 = -1;
        mWaterB2 = -1;
        mWaterAll = -1;
        // Rebuilds the edge fade tables with the same values as their field initialisers.
        edge_alphas8 = new int[]{0x1f, 0x3f, 0x5f, 0x7f, 0x9f, 0xbf, 0xdf, 255};
        edge_alphas16 = new int[]{0x0f, 0x1f, 0x2f, 0x3f, 0x4f, 0x5f, 0x6f, 0x7f, 0x8f, 0x9f, 0xaf, 0xbf, 0xcf, 0xdf, 0xef, 255};
        mGlobal = null;
        mBitmap = null;
        mType = -1;
        mWorldCoords = new float[3];
        mWorldCoords2 = new float[3];
        mWorldMove = new float[3];
        mWorldMoved = new float[3];
        mWorldRotation = new float[16];
        mWorldRotation2 = new float[16];
        mWorldRotationCopy = new float[16];
        mScale = new float[3];
        mScaleMatrix = new float[16];
        mMeshColour = new float[3];
        mVertexCount = 0;
        mNormalCount = 0;
        mColourCount = 0;
        mTCoordCount = 0;
        mIndexCount = 0;
        mReserved1Count = 0;
        mReserved2Count = 0;
        mReserved3Count = 0;
        mVertices = null;
        mNormals = null;
        mColours = null;
        mTCoords = null;
        mIndices = null;
        mTCoordsCopy = null;
        mVerticesBuffer = null;
        mNormalsBuffer = null;
        mColoursBuffer = null;
        mTCoordsBuffer = null;
        mIndicesBuffer = null;
        mRenderer = null;
        mTexId = -1;
        mTexLevel = -1;
        mDirtyShaders = true;
        mDirtyTextures = true;
        mZSpin = 0.0f;
        mYSpin = 0.0f;
        mXSpin = 0.0f;
        SetWorldCoords(0.0f, 0.0f, 0.0f);
        ResetWorldMove();
        ResetWorldMoved();
        ResetWorldRotation();
        SetScales(1.0f, 1.0f, 1.0f);
        SetFixedCoords(false);
        SetFixedRotation(false);
        SetNoDepthReadWrite(false);
        mReadZNotWrite = false;
        // SetUsage runs before SetMeshColour, so the white colour set below leaves mUseMeshColour
        // false whatever the default flags hold.
        SetUsage(MyShaders.VSF_DEFAULT);
        SetTexMinMagFilters(GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        mAlphaValue = 255.0f;
        mAmbientLight = 0.0f;
        SetLineColour(1.0f, 1.0f, 1.0f);
        SetMeshColour(1.0f, 1.0f, 1.0f);
        SetFaceCamera(0);
    }

    public void SetLineColour(float red, float green, float blue) {
        mLineRed = red;
        mLineGreen = green;
        mLineBlue = blue;
    }

    /**
     * Colour channels are stored as given; the mesh colour flag is on only when some channel
     * differs from 1.0, e.g. (1, 0.5, 1) turns it on and (1, 1, 1) turns it off.
     */
    public void SetMeshColour(float red, float green, float blue) {
        mMeshColour[0] = red;
        mMeshColour[1] = green;
        mMeshColour[2] = blue;
        // This overrides the VSF_MESHCOLOUR bit that SetUsage decoded; whichever of the two
        // methods runs last decides.
        mUseMeshColour = mMeshColour[0] != 1.0f || mMeshColour[1] != 1.0f || mMeshColour[2] != 1.0f;
    }

    public void SetTextureName(String name) {
        mTextureName = name;
    }

    public void SetFaceCamera(int face) {
        mFaceCamera = face;
    }

    /**
     * Finishes a mesh whose arrays are already filled; texture is a resource id, or -1 for none.
     */
    public void MeshDefined(Global global, int type, int texture, boolean outsidevisible) {
        // mGlobal must be set before DefineNormals, which uses its maths helper.
        mGlobal = global;
        mType = type;
        mOutsideVisible = outsidevisible;
        // Normals are derived before the buffers are built so the computed values are the ones
        // copied into mNormalsBuffer.
        DefineNormals();
        CreateBuffers();
        // Only decodes the bitmap here; the GL texture is made later by CreateTextures.
        if(texture != -1)
            mBitmap = BitmapFactory.decodeResource(mGlobal.getResources(), texture);
    }

    public void SetWorldCoords(float[] coords) {
        mWorldCoords[0] = coords[0];
        mWorldCoords[1] = coords[1];
        mWorldCoords[2] = coords[2];
    }

    public void SetWorldCoords(float x, float y, float z) {
        mWorldCoords[0] = x;
        mWorldCoords[1] = y;
        mWorldCoords[2] = z;
    }

    public void ResetWorldMove() {
        SetWorldMove(0.0f, 0.0f, 0.0f);
    }

    public void SetWorldMove(float x, float y, float z) {
        mWorldMove[0] = x;
        mWorldMove[1] = y;
        mWorldMove[2] = z;
    }

    public void ResetWorldMoved() {
        SetWorldMoved(0.0f, 0.0f, 0.0f);
    }

    public void SetWorldMoved(float x, float y, float z) {
        mWorldMoved[0] = x;
        mWorldMoved[1] = y;
        mWorldMoved[2] = z;
    }

    /**
     * Saves the position into mWorldCoords2; GetWorldCoords restores it.
     */
    public void PutWorldCoords() {
        mWorldCoords2[0] = mWorldCoords[0];
        mWorldCoords2[1] = mWorldCoords[1];
        mWorldCoords2[2] = mWorldCoords[2];
    }

    public void GetWorldCoords() {
        mWorldCoords[0] = mWorldCoords2[0];
        mWorldCoords[1] = mWorldCoords2[1];
        mWorldCoords[2] = mWorldCoords2[2];
    }

    public void ResetWorldRotation() {
        Matrix.setIdentityM(mWorldRotation, 0);
    }

    /**
     * Copies the 16 floats starting at index 0 of rotate; the overload below starts at off.
     */
    public void SetWorldRotation(float[] rotate) {
        for (int i = 0; i < 16; i++)
            mWorldRotation[i] = rotate[i];
    }

    public void SetWorldRotation(float[] rotate, int off) {
        for (int i = 0; i < 16; i++)
            mWorldRotation[i] = rotate[off + i];
    }

    public void SetScales(float[] scales) {
        SetScales(scales[0], scales[1], scales[2]);
    }

    /**
     * The scale matrix is rebuilt from identity each call, so scales replace earlier ones rather
     * than multiply onto them; e.g. (2, 1, 1) gives a diagonal of 2, 1, 1, 1.
     */
    public void SetScales(float x, float y, float z) {
        ResetScales();
        mScale[0] = x;
        mScale[1] = y;
        mScale[2] = z;
        // All-1 scales leave the identity from ResetScales untouched.
        if ((x != 1.0f) || (y != 1.0f) || (z != 1.0f)) {
            Matrix.scaleM(mScaleMatrix, 0, x, y, z);
        }
    }

    public void ResetScales() {
        mScale[0] = 1.0f;
        mScale[1] = 1.0f;
        mScale[2] = 1.0f;
        Matrix.setIdentityM(mScaleMatrix, 0);
    }

    /**
     * Writes one axis column of the rotation matrix directly; nothing re-normalises the other
     * axes, so the caller keeps them consistent.
     */
    public void SetXAxis(float x, float y, float z) {
        mWorldRotation[0] = x;
        mWorldRotation[1] = y;
        mWorldRotation[2] = z;
    }

    public void SetYAxis(float x, float y, float z) {
        mWorldRotation[4] = x;
        mWorldRotation[5] = y;
        mWorldRotation[6] = z;
    }

    public void SetZAxis(float x, float y, float z) {
        mWorldRotation[8] = x;
        mWorldRotation[9] = y;
        mWorldRotation[10] = z;
    }

    public void GetXAxis(float[] v) {
        v[0] = mWorldRotation[0];
        v[1] = mWorldRotation[1];
        v[2] = mWorldRotation[2];
    }

    public void GetYAxis(float[] v) {
        v[0] = mWorldRotation[4];
        v[1] = mWorldRotation[5];
        v[2] = mWorldRotation[6];
    }

    public void GetZAxis(float[] v) {
        v[0] = mWorldRotation[8];
        v[1] = mWorldRotation[9];
        v[2] = mWorldRotation[10];
    }

    /**
     * Switches the mesh to a fixed screen display: position and rotation fixed, depth neither read
     * nor written, and one filter used for both minification and magnification.
     */
    public void SetFixedDisplay(int filter) {
        SetFixedCoords(true);
        SetFixedRotation(true);
        SetNoDepthReadWrite(true);
        SetTexMinMagFilters(filter, filter);
    }

    public void SetFixedCoords(boolean f) {
        mFixedCoords = f;
    }

    public void SetFixedRotation(boolean f) {
        mFixedRotation = f;
    }

    public void SetNoDepthReadWrite(boolean nodepth) {
        mNoDepthReadWrite = nodepth;
    }

    /**
     * Each boolean mirrors one bit of vsflags, so later array creation follows the flags set here.
     */
    public void SetUsage(int vsflags) {
        mShaderUsage = vsflags;
        mUseNormals = (vsflags & MyShaders.VSF_NORMAL) != 0;
        mUseColours = (vsflags & MyShaders.VSF_COLOURS) != 0;
        mUseTCoords = (vsflags & MyShaders.VSF_TCOORDS) != 0;
        mUseLighting = (vsflags & MyShaders.VSF_LIGHTING) != 0;
        mUseAlpha = (vsflags & MyShaders.VSF_MESHALPHA) != 0;
        mUseMeshColour = (vsflags & MyShaders.VSF_MESHCOLOUR) != 0;
    }

    /**
     * Stores the filters only; applying them is left to the texture binding code.
     */
    public void SetTexMinMagFilters(int minf, int magf) {
        mTexMinFilter = minf;
        mTexMagFilter = magf;
    }

    /**
     * mVertexCount counts floats, so dividing by 3 gives vertices; e.g. 72 floats give 24 vertex
     * colours.
     */
    public void SetVerticesColours(float[] colour) {
        for (int i = 0; i < mVertexCount / 3; i++)
            SetVertexColour(i, colour);
    }

    /**
     * Each vertex owns four colour floats, so vertex 5 fills mColours[20..23]; colour must hold at
     * least four values.
     */
    public void SetVertexColour(int pnVertex, float[] colour) {
        for (int i = 0; i < 4; i++) {
            mColours[(pnVertex * 4) + i] = colour[i];
        }
        mDirtyColours = true;
    }

    /**
     * Turns the mesh in world space: the combined X, Y, Z rotation is multiplied on the left of
     * the current rotation.
     */
    public void Rotate(float x, float y, float z) {
        // With all angles zero no matrix is built and the rotation is left as it is.
        if ((x != 0.0f) || (y != 0.0f) || (z != 0.0f)) {
            float rotate[] = new float[16];
            Matrix.setIdentityM(rotate, 0);
            // Each rotateM post-multiplies, so the result is Rx * Ry * Rz and the Z turn is
            // applied to a vector first.
            if (x != 0.0f)
                Matrix.rotateM(rotate, 0, x, 1.0f, 0.0f, 0.0f);
            if (y != 0.0f)
                Matrix.rotateM(rotate, 0, y, 0.0f, 1.0f, 0.0f);
            if (z != 0.0f)
                Matrix.rotateM(rotate, 0, z, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMM(mWorldRotation, 0, rotate, 0, mWorldRotation, 0);
        }
    }

    /**
     * Moves the position around the point (ox, oy, oz) and leaves the orientation unchanged; e.g.
     * position (1, 0, 0), origin 0 and z = 90 gives about (0, 1, 0).
     */
    public void Rotate(float x, float y, float z, float ox, float oy, float oz) {
        float rotate[] = new float[16];
        float inVert[] = new float[4];
        float outVert[] = new float[4];
        Matrix.setIdentityM(rotate, 0);
        Matrix.rotateM(rotate, 0, x, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(rotate, 0, y, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(rotate, 0, z, 0.0f, 0.0f, 1.0f);
        inVert[0] = mWorldCoords[0];
        inVert[1] = mWorldCoords[1];
        inVert[2] = mWorldCoords[2];
        // Shift so the pivot sits at the origin, rotate, then shift back below.
        inVert[0] -= ox;
        inVert[1] -= oy;
        inVert[2] -= oz;
        Matrix.multiplyMV(outVert, 0, rotate, 0, inVert, 0);
        outVert[0] += ox;
        outVert[1] += oy;
        outVert[2] += oz;
        mWorldCoords[0] = outVert[0];
        mWorldCoords[1] = outVert[1];
        mWorldCoords[2] = outVert[2];
    }

    /**
     * Same world-space turn as Rotate, but builds the matrix even when all angles are zero.
     */
    public void RotateWorld(float x, float y, float z) {
        float rotate[] = new float[16];
        Matrix.setIdentityM(rotate, 0);
        Matrix.rotateM(rotate, 0, x, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(rotate, 0, y, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(rotate, 0, z, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mWorldRotation, 0, rotate, 0, mWorldRotation, 0);
    }

    /**
     * The axis is the mesh's current X column, so the turn is about its own X axis as it now
     * points in the world.
     */
    public void RotateOwnXAxis(float angle) {
        float rotate[] = new float[16];
        Matrix.setRotateM(rotate, 0, angle, mWorldRotation[0], mWorldRotation[1], mWorldRotation[2]);
        Matrix.multiplyMM(mWorldRotation, 0, rotate,0, mWorldRotation, 0);
    }

    public void RotateOwnYAxis(float angle) {
        float rotate[] = new float[16];
        Matrix.setRotateM(rotate, 0, angle, mWorldRotation[4], mWorldRotation[5], mWorldRotation[6]);
        Matrix.multiplyMM(mWorldRotation, 0, rotate, 0, mWorldRotation, 0);
    }

    public void RotateOwnZAxis(float angle) {
        float rotate[] = new float[16];
        Matrix.setRotateM(rotate, 0, angle, mWorldRotation[8], mWorldRotation[9], mWorldRotation[10]);
        Matrix.multiplyMM(mWorldRotation, 0, rotate, 0, mWorldRotation, 0);
    }

    public void CreateMesh() {
    }

    /**
     * Counts must already reflect the usage flags; arrays for switched-off data are not created
     * and keep their previous value.
     */
    public void CreateArrays() {
        mVertices = new float[mVertexCount];
        if (mUseNormals)
            mNormals = new float[mNormalCount];
        if (mUseColours)
            mColours = new float[mColourCount];
        if (mUseTCoords)
            mTCoords = new float[mTCoordCount];
        mIndices = new short[mIndexCount];
        // Reset cursors so the builders start writing at element 0.
        mNextVertex = 0;
        mNextNormal = 0;
        mNextColour = 0;
        mNextTCoord = 0;
        mNextIndex = 0;
    }

    /**
     * Sizes are in bytes: four per float and two per short index.
     */
    public void CreateBuffers() {
        mVerticesBuffer = ByteBuffer.allocateDirect(mVertexCount*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        if (mUseNormals)
            mNormalsBuffer = ByteBuffer.allocateDirect(mNormalCount*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        if (mUseColours)
            mColoursBuffer = ByteBuffer.allocateDirect(mColourCount*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        if (mUseTCoords)
            mTCoordsBuffer = ByteBuffer.allocateDirect(mTCoordCount*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mIndicesBuffer = ByteBuffer.allocateDirect(mIndexCount*2).order(ByteOrder.nativeOrder()).asShortBuffer();
        // Copies the current arrays in at once, so the arrays must be filled before this call.
        LoadBuffers();
    }

    /**
     * Loads only the streams whose usage flag is on, matching the buffers CreateBuffers made.
     */
    public void LoadBuffers(){
        LoadVertices();
        if (mUseNormals)
            LoadNormals();
        if (mUseColours)
            LoadColours();
        if (mUseTCoords)
            LoadTCoords();
        LoadIndices();
    }

    public void LoadVertices(){
        // put leaves the position at the end; resetting to 0 lets GL read from the first element.
        mVerticesBuffer.put(mVertices).position(0);
    }

    public void LoadNormals(){
        mNormalsBuffer.put(mNormals).position(0);
    }

    public void LoadColours(){
        mColoursBuffer.put(mColours).position(0);
    }

    public void LoadTCoords(){
        mTCoordsBuffer.put(mTCoords).position(0);
    }

    public void LoadIndices(){
        mIndicesBuffer.put(mIndices).position(0);
    }

    /**
     * offset and count are in elements and apply to both the array and the buffer, so element i of
     * the array lands at element i of the buffer.
     */
    public void LoadVertices(int offset, int count) {
        mVerticesBuffer.position(offset);
        mVerticesBuffer.put(mVertices, offset, count).position(0);
    }

    public void LoadNormals(int offset, int count) {
        mNormalsBuffer.position(offset);
        mNormalsBuffer.put(mNormals, offset, count).position(0);
    }

    public void LoadColours(int offset, int count) {
        mColoursBuffer.position(offset);
        mColoursBuffer.put(mColours, offset, count).position(0);
    }

    public void LoadTCoords(int offset, int count) {
        mTCoordsBuffer.position(offset);
        mTCoordsBuffer.put(mTCoords, offset, count).position(0);
    }

    public void LoadIndices(int offset, int count) {
        mIndicesBuffer.position(offset);
        mIndicesBuffer.put(mIndices, offset, count).position(0);
    }

    /**
     * Allocates a fresh snapshot each call; mTCoords must exist.
     */
    public void ToTCoordsCopy(){
        mTCoordsCopy = new float[mTCoordCount];
        for(int i=0;i<mTCoordCount;i++)
            mTCoordsCopy[i] = mTCoords[i];
    }

    /**
     * Does nothing until ToTCoordsCopy has run once.
     */
    public void FromTCoordsCopy(){
        if(mTCoordsCopy != null) {
            for (int i = 0; i < mTCoordCount; i++)
                mTCoords[i] = mTCoordsCopy[i];
        }
    }

    /**
     * Maps every coordinate from 0..1 into u1..u2 and v1..v2; e.g. u1 = 0.25, u2 = 0.5 sends u = 1
     * to 0.5 and u = 0 to 0.25.
     */
    public void RangeTCoords(float u1, float v1, float u2, float v2){
        for(int i=0;i<mTCoordCount;i+=2){
            // Works on the current values, so calling twice compounds; FromTCoordsCopy first gives
            // a clean mapping.
            mTCoords[i] = (mTCoords[i] * (u2-u1)) + u1;
            mTCoords[i+1] = (mTCoords[i+1] * (v2-v1)) + v1;
        }
        mDirtyTCoords = true;
    }

    /**
     * Needs a current GL context, as glTexImage2D inside CreateBitmapTexture does.
     */
    public void CreateTextures(MyRenderer renderer) {
        mRenderer = renderer;
        if (mBitmap != null)
            mTexId = CreateBitmapTexture(mBitmap,0);
    }

    /**
     * Shares another mesh's texture handles; clearing the dirty flag marks this mesh's texture as
     * already set up.
     */
    public void CopyTextureFrom(MyMesh other) {
        mTexId = other.mTexId;
        mTexLoc = other.mTexLoc;
        mTexCoords = other.mTexCoords;
        mRenderer = other.mRenderer;
        mDirtyTextures = false;
    }

    /**
     * Shares another mesh's program and shader handles and clears mDirtyShaders the same way; the
     * texture handles are copied separately.
     */
    public void CopyShadersFrom(MyMesh other) {
        mProgId = other.mProgId;
        mPosition = other.mPosition;
        mNormal = other.mNormal;
        mColor = other.mColor;
        mMVPMatrix = other.mMVPMatrix;
        mMMatrix = other.mMMatrix;
        mLightPos = other.mLightPos;
        mAmbLight = other.mAmbLight;
        mAlpha = other.mAlpha;
        mDirtyShaders = false;
    }

    public void CopyTextureIDs(MyMesh other) {
        if (other != null)
            mTexId = other.mTexId;
    }

    /**
     * Copies the bitmap's pixels, optionally rewrites their alpha, and uploads them as an RGBA
     * texture; returns the GL name left in texHandles[0], or -1 for a null bitmap.
     */
    public int CreateBitmapTexture(Bitmap bitmap, int mode) {
        int[] texHandles = {-1};
        int width = 0;
        int height = 0;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // A heap buffer so its backing array can be edited in place by SetTextureAlpha.
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            byte[] pa = pixels.array();
            if(mode != 0)
                SetTextureAlpha(mode, width, height, pa);
            // Sized width * height * 4, so the pixel data must be four bytes per pixel for the put
            // below to fit.
            pixels = ByteBuffer.allocateDirect(width * height * 4);
            pixels.put(pa).position(0);
            // texHandles[0] starts at -1 and is whatever GetTextureID leaves there that gets
            // bound, filled and returned.
            if (mGlobal.GetTextureID(mTexId, texHandles))
                mTexId = -1;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texHandles[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // Unbinding afterwards keeps later texture calls from altering this texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        return texHandles[0];
    }


    /**
     * Like CreateBitmapTexture, but mode is a drawable resource id whose pixels are laid over this
     * bitmap, and no alpha rewrite is done.
     */
    public int CreateBitmapTexture2(Bitmap bitmap, int mode) {
        int[] texHandles = {-1};
        int width = 0;
        int height = 0;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            byte[] pa = pixels.array();

            ByteBuffer pixels2 = ByteBuffer.allocateDirect(width * height * 4);
            // overlay the non-zero pixels of the resource bitmap onto this one
            bitmap = BitmapFactory.decodeResource(mGlobal.mMainActivity.getResources(), mode);
            // The overlay is indexed with this bitmap's width and height, so it must be at least
            // as large.
            ByteBuffer pixels3 = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels3);
            byte[] pa3 = pixels3.array();
            for(int y=0;y<height;y++){
                for(int x=0;x<width;x++) {
                    int offs = (y * width + x) * 4;
                    // A pixel is taken from the overlay only when its first byte is non-zero; the
                    // three colour bytes are copied and this bitmap's alpha byte is kept.
                    if(pa3[offs] != 0) {
                        pa[offs] = pa3[offs];
                        pa[offs + 1] = pa3[offs + 1];
                        pa[offs + 2] = pa3[offs + 2];
                    }
                }
            }

            pixels2.put(pa).position(0);
            if (mGlobal.GetTextureID(mTexId, texHandles))
                mTexId = -1;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texHandles[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        return texHandles[0];
    }

    /**
     * Rewrites bytes of a four-bytes-per-pixel array in place; modes not listed, like 0, leave it
     * unchanged.
     */
    public void SetTextureAlpha(int mode, int width, int height, byte[] pixels) {
        int i, x, y;
        switch (mode) {
            case 0:
                // do nothing
                break;
            // Bytes are ORed, so e.g. 0x10, 0x20, 0x01 give alpha 0x31.
            case 1: // alpha from all of RGB
                for (i = 0; i < width * height * 4; i += 4)
                    pixels[i + 3] = (byte) (pixels[i] | pixels[i + 1] | pixels[i + 2]);
                break;
            case 2: // fully opaque
                for (i = 0; i < width * height * 4; i += 4)
                    pixels[i + 3] = (byte) 255;
                break;
            // Any non-zero colour byte gives 255.
            case 3: // black transparent, the rest opaque
                for (i = 0; i < width * height * 4; i += 4)
                    pixels[i + 3] = (pixels[i] | pixels[i + 1] | pixels[i + 2]) != 0 ? (byte) 255 : 0;
                break;
            // Alpha from the ORed colour bytes, then the third byte of the pixel is cleared.
            case 4:
                for (i = 0; i < width * height * 4; i += 4) {
                    pixels[i + 3] = (byte) (pixels[i] | pixels[i + 1] | pixels[i + 2]);
                    pixels[i + 2] = 0;
                }
                break;
            // As mode 4, but also clears the second byte.
            case 5:
                for (i = 0; i < width * height * 4; i += 4) {
                    pixels[i + 3] = (byte) (pixels[i] | pixels[i + 1] | pixels[i + 2]);
                    pixels[i + 2] = 0;
                    pixels[i + 1] = 0;
                }
                break;
            // As mode 5, but also clears the first byte, leaving only alpha.
            case 6:
                for (i = 0; i < width * height * 4; i += 4) {
                    pixels[i + 3] = (byte) (pixels[i] | pixels[i + 1] | pixels[i + 2]);
                    pixels[i + 2] = 0;
                    pixels[i + 1] = 0;
                    pixels[i] = 0;
                }
                break;
            // Alpha from the ORed colour bytes; faint pixels are then cleared entirely.
            case 7:
                for (i = 0; i < width * height * 4; i += 4) {
                    pixels[i + 3] = (byte) (pixels[i] | pixels[i + 1] | pixels[i + 2]);
                    // Bytes are signed, so only alphas 0x01 to 0x1f match; 0x80 and above read as
                    // negative and stay.
                    if (pixels[i + 3] > 0 & pixels[i + 3] < 0x20) {
                        pixels[i + 3] = 0;
                        pixels[i + 2] = 0;
                        pixels[i + 1] = 0;
                        pixels[i] = 0;
                    }
                }
                break;
            case 8: // inverted alpha from all of RGB
                for (i = 0; i < width * height * 4; i += 4)
                    pixels[i + 3] = (byte) (255 - (byte) (pixels[i] | pixels[i + 1] | pixels[i + 2]));
                break;
            // Only alpha is written; colour bytes stay and pixels are walked in order with a
            // running offset.
            case 9: // fade 8 or 16 edge pixels to transparent
                int[] edge_alphas;
                int offset = 0;
                // te is fixed at 8, so the 16-step table is not used here.
                int te = 8;
                if (te == 8)           // fade the edge
                    edge_alphas = edge_alphas8;
                else
                    edge_alphas = edge_alphas16;
                int alpha;
                for (y = 0; y < height; y++) {
                    for (x = 0; x < width; x++) {
                        alpha = 255;
                        if (x < te) {
                            if (edge_alphas[x] < alpha)
                                alpha = edge_alphas[x];
                        }
                        // Right and bottom edges read the table backwards; e.g. width 64: x = 63
                        // uses 0x1f, x = 60 uses index 3, 0x7f.
                        if (x > width-te) {
                            if (edge_alphas[width-1-x] < alpha)
                                alpha = edge_alphas[width-1-x];
                        }
                        if (y < te) {
                            if (edge_alphas[y] < alpha)
                                alpha = edge_alphas[y];
                        }
                        if (y > height-te) {
                            if (edge_alphas[height-1-y] < alpha)
                                alpha = edge_alphas[height-1-y];
                        }
                        // Corners take the smaller of the edge values, so pixel (0, 0) gets 0x1f.
                        pixels[offset+3] = (byte) alpha;
                        offset += 4;
                    }
                }
                break;
            case 10:
                {
                    // Alpha comes from a stored array looked up by the current index; only every
                    // fourth byte of it is used, so it must be at least width * height * 4 long.
                    byte[] ta = mGlobal.mTextureAlphaArrays.get(mGlobal.mTextureAlphaArray);
                    if (ta != null)
                        for (i = 0; i < width * height * 4; i += 4)
                            pixels[i + 3] = ta[i];
                }
                break;
            case 11:
                for (i = 0; i < width * height * 4; i += 4) {
                    // Masking with 0xff reads the first byte as 0..255 before doubling; e.g. 96
                    // gives 192 and 144 clamps to 255.
                    int level = pixels[i] & 0xff;
                    level *= 2;
                    if(level > 255)
                        level = 255;
                    pixels[i + 3] = (byte) level;
                }
                break;
        }
    }

    /**
     * Writes one quad's UVs in vertex order: (0,0), (1,0), (0,1), (1,1).
     */
    public void CreateQuadTCoords() {
        mTCoords[mNextTCoord++] = 0.0f;
        mTCoords[mNextTCoord++] = 0.0f;
        mTCoords[mNextTCoord++] = 1.0f;
        mTCoords[mNextTCoord++] = 0.0f;
        mTCoords[mNextTCoord++] = 0.0f;
        mTCoords[mNextTCoord++] = 1.0f;
        mTCoords[mNextTCoord++] = 1.0f;
        mTCoords[mNextTCoord++] = 1.0f;
    }

    /**
     * The same four corners in a quarter-turned order, so the texture appears rotated on the quad.
     */
    public void CreateQuadTCoords90() {
        mTCoords[mNextTCoord++] = 1.0f;
        mTCoords[mNextTCoord++] = 0.0f;
        mTCoords[mNextTCoord++] = 1.0f;
        mTCoords[mNextTCoord++] = 1.0f;
        mTCoords[mNextTCoord++] = 0.0f;
        mTCoords[mNextTCoord++] = 0.0f;
        mTCoords[mNextTCoord++] = 0.0f;
        mTCoords[mNextTCoord++] = 1.0f;
    }

    /**
     * Unpacks ARGB into per-vertex RGBA floats in the 0..255 range the face builders use; e.g.
     * 0x80FF0000 gives 255, 0, 0, 128.
     */
    public void SetColours(int argb){
        if(mUseColours) {
            for (int i = 0; i < mColourCount; i += 4) {
                mColours[i] = (argb >> 16) & 255;
                mColours[i+1] = (argb >> 8) & 255;
                mColours[i+2] = (argb >> 0) & 255;
                mColours[i+3] = (argb >> 24) & 255;
            }
            mDirtyColours = true;
        }
    }

    /**
     * v is a vertex number, not a float offset; the two triangles share vertices 0 and 3 of the
     * quad.
     */
    public void CreateQuadIndices(int v, boolean outsideVisible) {
        // The inside-visible branch uses the reverse winding so the other side faces front; e.g. v
        // = 4 gives 4,6,7,4,7,5 outside.
        if (outsideVisible) {
            mIndices[mNextIndex++] = (short) (v + 0);
            mIndices[mNextIndex++] = (short) (v + 2);
            mIndices[mNextIndex++] = (short) (v + 3);
            mIndices[mNextIndex++] = (short) (v + 0);
            mIndices[mNextIndex++] = (short) (v + 3);
            mIndices[mNextIndex++] = (short) (v + 1);
        } else {
            mIndices[mNextIndex++] = (short) (v + 1);
            mIndices[mNextIndex++] = (short) (v + 3);
            mIndices[mNextIndex++] = (short) (v + 2);
            mIndices[mNextIndex++] = (short) (v + 1);
            mIndices[mNextIndex++] = (short) (v + 2);
            mIndices[mNextIndex++] = (short) (v + 0);
        }
    }

    /**
     * A box of half-extents xhratio, yhratio, zhratio around centre: 24 vertices and 36 indices,
     * so the counts must allow 72 vertex and normal floats, 96 colour floats, 48 texture floats
     * and 36 indices.
     */
    public void CreateRectoid(float[] centre, float xhratio, float yhratio, float zhratio) {
        CreateNegX(centre, xhratio, yhratio, zhratio);
        CreatePosX(centre, xhratio, yhratio, zhratio);
        CreateNegY(centre, xhratio, yhratio, zhratio);
        CreatePosY(centre, xhratio, yhratio, zhratio);
        CreateNegZ(centre, xhratio, yhratio, zhratio);
        CreatePosZ(centre, xhratio, yhratio, zhratio);
    }

    // Face NegX
    public void CreateNegX(float[] centre, float xhratio, float yhratio, float zhratio) {
        // Vertex number of this face's first vertex, taken before the cursor moves, so indices
        // match the vertices written next.
        int v = mNextVertex / 3;
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        // Texture, normal and colour cursors are separate, so the order of these blocks does not
        // change the result.
        if (mUseTCoords)
            CreateQuadTCoords();
        if (mUseNormals) {
            for (int i = 0; i < 4; i++) {
                mNormals[mNextNormal++] = -1.0f;
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = 0.0f;
            }
        }
        // Four vertices times four channels, all 255: white and opaque.
        if (mUseColours){
            for(int i=0;i<16;i++) {
                mColours[mNextColour++] = 255.0f;
            }
        }
        CreateQuadIndices(v, mOutsideVisible);
    }

    // Face PosX
    public void CreatePosX(float[] centre, float xhratio, float yhratio, float zhratio) {
        // The same pattern as CreateNegX: 12 vertex floats, 12 normal floats, 16 colour floats, 8
        // texture floats and 6 indices.
        int v = mNextVertex / 3;
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        if (mUseNormals) {
            for (int i = 0; i < 4; i++) {
                mNormals[mNextNormal++] = 1.0f;
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = 0.0f;
            }
        }
        if (mUseColours) {
            for (int i = 0; i < 16; i++) {
                mColours[mNextColour++] = 255.0f;
            }
        }
        if (mUseTCoords)
            CreateQuadTCoords();
        CreateQuadIndices(v, mOutsideVisible);
    }

    // Face NegY
    public void CreateNegY(float[] centre, float xhratio, float yhratio, float zhratio) {
        // Bottom face at -yhratio with normal (0, -1, 0).
        int v = mNextVertex / 3;
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        if (mUseTCoords)
            CreateQuadTCoords();
        if (mUseNormals) {
            for (int i = 0; i < 4; i++) {
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = -1.0f;
                mNormals[mNextNormal++] = 0.0f;
            }
        }
        if (mUseColours){
            for(int i=0;i<16;i++) {
                mColours[mNextColour++] = 255.0f;
            }
        }
        CreateQuadIndices(v, mOutsideVisible);
    }

    // Face PosY
    public void CreatePosY(float[] centre, float xhratio, float yhratio, float zhratio) {
        // Top face at +yhratio with normal (0, 1, 0).
        int v = mNextVertex / 3;
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        if (mUseTCoords)
            CreateQuadTCoords();
        if (mUseNormals) {
            for (int i = 0; i < 4; i++) {
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = 1.0f;
                mNormals[mNextNormal++] = 0.0f;
            }
        }
        if (mUseColours){
            for(int i=0;i<16;i++) {
                mColours[mNextColour++] = 255.0f;
            }
        }
        CreateQuadIndices(v, mOutsideVisible);
    }

    // Face NegZ
    public void CreateNegZ(float[] centre, float xhratio, float yhratio, float zhratio) {
        // Back face at -zhratio with normal (0, 0, -1).
        int v = mNextVertex / 3;
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = -zhratio + centre[2];
        if (mUseTCoords)
            CreateQuadTCoords();
        if (mUseNormals) {
            for (int i = 0; i < 4; i++) {
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = -1.0f;
            }
        }
        if (mUseColours){
            for(int i=0;i<16;i++) {
                mColours[mNextColour++] = 255.0f;
            }
        }
        CreateQuadIndices(v, mOutsideVisible);
    }

    // Face PosZ
    public void CreatePosZ(float[] centre, float xhratio, float yhratio, float zhratio) {
        // Front face at +zhratio with normal (0, 0, 1).
        int v = mNextVertex / 3;
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = -xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        mVertices[mNextVertex++] = xhratio + centre[0];
        mVertices[mNextVertex++] = -yhratio + centre[1];
        mVertices[mNextVertex++] = zhratio + centre[2];
        if (mUseTCoords)
            CreateQuadTCoords();
        if (mUseNormals) {
            for (int i = 0; i < 4; i++) {
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = 0.0f;
                mNormals[mNextNormal++] = 1.0f;
            }
        }
        if (mUseColours){
            for(int i=0;i<16;i++) {
                mColours[mNextColour++] = 255.0f;
            }
        }
        CreateQuadIndices(v, mOutsideVisible);
    }

    // Grid quad at column x, row y; four vertices per quad, rowLength quads per row
    public void CreateQuadIndices(int x, int y, boolean quad, int columns, int rowLength) {
        // -1 asks for the slot to be computed from the grid; e.g. x = 2, y = 1, columns = 4 gives
        // index 36. After writing, the cursor holds the next slot, so later calls append unless it
        // is set to -1 again.
        if (mNextIndex == -1)
            mNextIndex = ((y*columns)+x)*6;
        // The base vertex is (y * rowLength + x) * 4; e.g. rowLength 4, x = 2, y = 1 gives 24.
        if(mOutsideVisible) {
            // quad splits along the diagonal from vertex 1 to 2; otherwise the split runs from
            // vertex 0 to 3.
            if (quad) {
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 0);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 2);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 1);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 1);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 2);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 3);
            } else {
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 0);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 2);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 3);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 0);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 3);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 1);
            }
        } else {
            // Inside-visible reverses the winding of both splits.
            if (!quad) {
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 1);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 3);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 0);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 0);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 3);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 2);
            } else {
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 1);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 3);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 2);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 1);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 2);
                mIndices[mNextIndex++] = (short) ((y * rowLength * 4) + x * 4 + 0);
            }
        }
    }

    /**
     * Gives every vertex of each triangle the same face normal; a vertex shared by several
     * triangles keeps the last one written.
     */
    public void DefineNormals(){
        float normal[] = new float[3];
        int offset1,offset2, offset3;
        for(int i=0; i<mIndexCount/3; i++) {
            // Index values are vertex numbers; multiplying by 3 below turns them into float
            // offsets, e.g. index 2 becomes offset 6.
            offset1 = mIndices[(i * 3) + 0];
            offset2 = mIndices[(i * 3) + 1];
            offset3 = mIndices[(i * 3) + 2];
            offset1 *= 3;
            offset2 *= 3;
            offset3 *= 3;
            // Offsets are passed as first, third, second, and the result is stored to all three
            // vertices; mNormals must exist even when the normal flag is off.
            mGlobal.mMyMaths.UnitNormal(mVertices, offset1, offset3, offset2, normal);
            mNormals[offset1+0] = normal[0];
            mNormals[offset1+1] = normal[1];
            mNormals[offset1+2] = normal[2];
            mNormals[offset2+0] = normal[0];
            mNormals[offset2+1] = normal[1];
            mNormals[offset2+2] = normal[2];
            mNormals[offset3+0] = normal[0];
            mNormals[offset3+1] = normal[1];
            mNormals[offset3+2] = normal[2];
        }
    }

    public void OnDrawFrame() {
    }

    public void OnDrawnFrame() {
    }

    /**
     * A null renderer falls back to the surface view's renderer, which needs mGlobal set.
     */
    public void SetRenderer(MyRenderer renderer) {
        if(renderer == null)
            mRenderer = mGlobal.mSurfaceView.mRenderer;
        else
            mRenderer = renderer;
    }

    public void SetAutoRotate(boolean autorotate) {
        mAutoRotate = autorotate;
    }

    /**
     * When the Y scale is not 1, shifts the position along the mesh's own Y axis; e.g. height 2
     * and scale 0.5 give off = 0.5, passed as -0.5.
     */
    public void FloorTurdMeshScale(float height){
        if (mScale[1] != 1.0f) {
            float vec[] = new float[3];
            float off = height / 2.0f * (1.0f - mScale[1]);
            this.GetYAxis(vec);
            // vec, the mesh's Y axis, is handed to UnitVector3 with -off and then added to the
            // position.
            mGlobal.mMyMaths.UnitVector3(vec, -off);
            for(int i=0;i<3;i++)
                mWorldCoords[i] += vec[i];
        }
    }

    /**
     * Projects an axis-aligned rectangle of mWidth by mHeight at depth mZ, centred on the
     * position's x and y; rotation and scale are not used.
     */
    public void GetScreenCoords() {
        float inVert1[] = new float[4];
        float inVert2[] = new float[4];
        float outVert[] = new float[4];
        GetDrawMatrix();         // Note: Starts with projection matrix!
        // Half the view size in whole pixels, the offset from the centre to the rectangle's edge.
        int mv2w = mGlobal.mViewWidth / 2;
        int mv2h = mGlobal.mViewHeight / 2;
        float worldx = mWorldCoords[0];
        float worldy = mWorldCoords[1];
        inVert1[0] = worldx - (mWidth / 2.0f);
        inVert1[1] = worldy - (mHeight / 2.0f);
        inVert1[2] = mZ;
        inVert1[3] = 1.0f;
        Matrix.multiplyMV(outVert, 0, mDrawMatrix, 0, inVert1, 0);
        ProjectXY(outVert);
        // Adds the centre offset so coordinates run from 0 with y pointing up; e.g. view width 800
        // and projected x 200 give 600.
        mScreenCoords[0] = mv2w + (int) (outVert[0]);
        mScreenCoords[1] = mv2h + (int) (outVert[1]);
        inVert2[0] = worldx + (mWidth / 2.0f);
        inVert2[1] = worldy + (mHeight / 2.0f);
        inVert2[2] = mZ;
        inVert2[3] = 1.0f;
        Matrix.multiplyMV(outVert, 0, mDrawMatrix, 0, inVert2, 0);
        ProjectXY(outVert);
        mScreenCoords[2] = mv2w + (int) (outVert[0]);
        mScreenCoords[3] = mv2h + (int) (outVert[1]);
    }

    /**
     * The camera sits at the origin looking down -Z with Y up, which adds no transform, so the
     * result equals the renderer's projection.
     */
    public void GetDrawMatrix() {
        float[] viewMatrix = new float[16];
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0.0f);
        Matrix.multiplyMM(mDrawMatrix, 0, mRenderer.mProjMatrix, 0, viewMatrix, 0);
    }

    /**
     * Divides by W to reach normalised device coordinates, then scales X and Y to half the view in
     * pixels; a W of 0 yields infinities or NaN.
     */
    public void ProjectXY(float[] vec4) {
        vec4[0] /= vec4[3]; // X
        vec4[1] /= vec4[3]; // Y
        vec4[2] /= vec4[3]; // Z
        vec4[3] /= vec4[3]; // W
        // The view size is halved in integer maths before the cast, so an odd width of 801 scales
        // by 400.
        vec4[0] *= (float) (mGlobal.mViewWidth / 2);
        vec4[1] *= (float) (mGlobal.mViewHeight / 2);
    }

    public MyShaderProgram CreateShaders(MyRenderer renderer) {
        return null;
    }

    public boolean BindTextures(MyRenderer renderer) {
        return false;
    }
}
