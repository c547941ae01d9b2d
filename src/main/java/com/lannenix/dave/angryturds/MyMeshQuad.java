/*
 * Builds and draws one textured rectangle whose behaviour is chosen by the integer quad type
 * passed to the constructor. The constructor records size and depth, picks shader inputs from the
 * type, fills the vertex, normal, colour, texture-coordinate and index arrays, creates buffers,
 * and adds a collision outline for two types. CreateTextures runs later. For button types it
 * generates a texture by blending an icon into a round button image. For other types it builds the
 * texture from the supplied bitmap. After construction, texture coordinates can be replaced,
 * squared, inset or scrolled, and GetClxnVertex reads the collision outline back in world space.
 * OnDrawFrame and OnDrawnFrame bracket each draw of the turd type, saving and restoring its world
 * position.
 */
package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

public class MyMeshQuad extends MyMesh {

    /**
     * Quad type ids stored in mQuadType. Several checks test contiguous ranges, such as MMQT_APPLE
     * to MMQT_WATERMELON or MMQT_BTNPLAY to MMQT_BTNLAST. Renumbering or inserting a type
     * therefore changes the shader usage and texture path of every type inside those ranges.
     */
    public static final int MMQT_BLANK = 0;
    public static final int MMQT_SCREEN = 1;
    public static final int MMQT_TITLE = 2;
    public static final int MMQT_STARS = 3;
    public static final int MMQT_WATER = 4;
    public static final int MMQT_BAR = 5;
    public static final int MMQT_DIGIT = 6;
    public static final int MMQT_LED = 7;
    public static final int MMQT_STATE = 8;
    public static final int MMQT_FDIGIT = 9;
    public static final int MMQT_FLICKBUTTON = 10;
    public static final int MMQT_FONT1 = 11;
    public static final int MMQT_TURD = 12;
    public static final int MMQT_TURDEYE = 13;
    public static final int MMQT_TURDEYEBROW = 14;
    public static final int MMQT_EDITTURD = 15;
    public static final int MMQT_POOLASMA = 16;
    public static final int MMQT_SKIDMARK = 17;
    public static final int MMQT_EXPLOSION = 18;
    public static final int MMQT_SMOKE = 19;
    public static final int MMQT_SMOKERING = 20;
    public static final int MMQT_GAS = 21;
    public static final int MMQT_BUBBLE = 22;
    /**
     * MMQT_MAPFIRST and MMQT_MAPLAST share values with the first and last map tile types. They
     * only bound the range that SetShaderUsage tests and are not separate types.
     */
    public static final int MMQT_MAPFIRST = 23;
    public static final int MMQT_BACKGROUND = 23;
    public static final int MMQT_CRUST = 24;
    public static final int MMQT_METAL = 25;
    public static final int MMQT_BRICK = 26;
    public static final int MMQT_DMGDBRICK = 27;
    public static final int MMQT_SOIL = 28;
    public static final int MMQT_BOULDER = 29;
    public static final int MMQT_GRATE = 30;
    public static final int MMQT_FAN = 31;
    public static final int MMQT_ICE = 32;
    public static final int MMQT_DOOR = 33;
    public static final int MMQT_KEY = 34;
    public static final int MMQT_RING = 35;
    public static final int MMQT_EXPLOSIVE = 36;
    public static final int MMQT_EXIT = 37;
    public static final int MMQT_SPONGE = 38;
    public static final int MMQT_PILL = 39;
    public static final int MMQT_BARREL = 40;
    public static final int MMQT_MAGNETUP = 41;
    public static final int MMQT_MAGNETDOWN = 42;
    public static final int MMQT_MAGNETLEFT = 43;
    public static final int MMQT_MAGNETRIGHT = 44;
    public static final int MMQT_STARSOLID = 45;
    public static final int MMQT_STARLIQUID = 46;
    public static final int MMQT_STARGAS = 47;
    public static final int MMQT_STARPOOLASMA = 48;
    public static final int MMQT_APPLE = 49;
    public static final int MMQT_BANANA = 50;
    public static final int MMQT_BLACKBERRY = 51;
    public static final int MMQT_GRAPES = 52;
    public static final int MMQT_MANGO = 53;
    public static final int MMQT_ORANGE = 54;
    public static final int MMQT_PEACH = 55;
    public static final int MMQT_PEAR = 56;
    public static final int MMQT_PINEAPPLE = 57;
    public static final int MMQT_PURPLEBERRY = 58;
    public static final int MMQT_STRAWBERRY = 59;
    public static final int MMQT_WATERMELON = 60;
    public static final int MMQT_MUSHROOM = 61;
    public static final int MMQT_MAGGOT = 62;
    public static final int MMQT_WALLS = 63;
    public static final int MMQT_MUD = 64;
    public static final int MMQT_BACKGIRDER = 65;
    public static final int MMQT_BACKARCH = 66;
    public static final int MMQT_MAPLAST = 66;
    public static final int MMQT_CURSOR1 = 67;
    public static final int MMQT_SLIDER0 = 68;
    public static final int MMQT_SLIDER1 = 69;
    public static final int MMQT_SLIDERKNOB = 70;
    public static final int MMQT_SLIDERICON = 71;
    public static final int MMQT_GRID = 72;
    public static final int MMQT_MAP = 73;
    /**
     * MMQT_BTNFIRST, MMQT_BTNEDITFIRST, MMQT_BTNEDITLAST and MMQT_BTNLAST are aliases of real
     * button ids. CreateTextures treats every id from MMQT_BTNPLAY to MMQT_BTNLAST as a generated
     * button.
     */
    public static final int MMQT_BTNFIRST = 74;
    public static final int MMQT_BTNPLAY = 74;
    public static final int MMQT_BTNADD = 75;
    public static final int MMQT_BTNREMOVE = 76;
    public static final int MMQT_BTNINFO = 77;
    public static final int MMQT_BTNEDITOR = 78;
    public static final int MMQT_BTNQUIT = 79;
    public static final int MMQT_BTNBUY = 80;
    public static final int MMQT_BTNSQUEEZE = 81;
    public static final int MMQT_BTNPUSH = 82;
    public static final int MMQT_BTNSOLID = 83;
    public static final int MMQT_BTNLIQUID = 84;
    public static final int MMQT_BTNGAS = 85;
    public static final int MMQT_BTNPOOLASMA = 86;
    public static final int MMQT_BTNLOAD = 87;
    public static final int MMQT_BTNEDITFIRST = 87;
    public static final int MMQT_BTNSAVE = 88;
    public static final int MMQT_BTNSETTINGS = 89;
    public static final int MMQT_BTNTEST = 90;
    public static final int MMQT_BTNSTART = 91;
    public static final int MMQT_BTNFINAL = 92;
    public static final int MMQT_BTNPICK = 93;
    public static final int MMQT_BTNEDITLAST = 94;
    public static final int MMQT_BTNHELP = 94;
    public static final int MMQT_BTNLAST = 94;

    /**
     * Offsets found by CalculateScreen: how far the quad can move left and down before its edge
     * leaves the view.
     */
    float mQuadLX;
    float mQuadLY;

    /**
     * Collision outline as flat x, y, z triples in quad-local coordinates. It is null until
     * AddClxnVertices or AddClxnVertices2 runs, and until then GetClxnVertex does nothing.
     */
    float []mClxnVertices = null;

    int mQuadType;
    /**
     * Pixel size of the texture, used by ClampTexture to compute one texel. CreateButtonTexture
     * sets both to 128.
     */
    int mTxtWidth;
    int mTxtHeight;

    /**
     * The call order matters. SetSizes must come before CreateMesh because CreateVertices reads
     * mWidth and mHeight. SetShaderUsage comes before CreateMesh so the usage chosen from the type
     * is in place when CreateMesh reads the mUse flags. CreateBuffers runs after the arrays are
     * filled. Only MMQT_TURD and MMQT_MAGGOT get a collision outline here.
     */
    public MyMeshQuad(Global global, Bitmap bmp, boolean outsidevisible, float x, float y, float z, int type)
    {
        mGlobal = global;
        mBitmap = bmp;
        mOutsideVisible = outsidevisible;
        mZ = z;
        mType = MMT_QUAD;
        mQuadType = type;
        SetSizes(x, y);
        SetShaderUsage();
        CreateMesh();
        CreateBuffers();
        switch (mQuadType)
        {
            case MMQT_TURD:
                AddTurdClxnVertices();
                break;
            case MMQT_MAGGOT:
                AddMaggotClxnVertices();
                break;
        }
    }

    public void SetSizes(float x, float y)
    {
        mWidth = x;
        mHeight = y;
    }

    /**
     * Chooses the vertex shader inputs through an else-if chain, so the first matching branch
     * wins. For example, MMQT_ICE (32) lies in the map range but matches the first branch, so it
     * gets texture coordinates plus mesh alpha rather than texture coordinates alone. Types that
     * match no branch, such as MMQT_BLANK, the buttons and the sliders, make no SetUsage call
     * here.
     */
    public void SetShaderUsage()
    {
        if (((mQuadType >= MMQT_APPLE) && (mQuadType <= MMQT_WATERMELON)) ||
                ((mQuadType >= MMQT_STARSOLID) && (mQuadType <= MMQT_STARPOOLASMA)) ||
                (mQuadType == MMQT_SPONGE) || (mQuadType == MMQT_DMGDBRICK) ||
                (mQuadType == MMQT_SOIL) || (mQuadType == MMQT_MUSHROOM) ||
                (mQuadType == MMQT_KEY) || (mQuadType == MMQT_PILL) || (mQuadType == MMQT_RING) ||
                (mQuadType == MMQT_ICE) ||
                (mQuadType == MMQT_MAGGOT) ||(mQuadType == MMQT_EXIT) ||
                (mQuadType == MMQT_GRID) || (mQuadType == MMQT_SKIDMARK) ||
                (mQuadType == MMQT_TITLE) || (mQuadType == MMQT_SCREEN) || (mQuadType == MMQT_WATER) ||
                (mQuadType == MMQT_FONT1) || (mQuadType == MMQT_FLICKBUTTON)
            )
            SetUsage(MyShaders.VSF_TCOORDS | MyShaders.VSF_MESHALPHA);
        else
        if (((mQuadType >= MMQT_TURD) && (mQuadType <= MMQT_POOLASMA)) && (mQuadType != MMQT_EDITTURD))
            SetUsage(MyShaders.VSF_TCOORDS | MyShaders.VSF_MESHALPHA | MyShaders.VSF_MESHCOLOUR);
        else
        if ((mQuadType == MMQT_SMOKE) || (mQuadType == MMQT_SMOKERING) || (mQuadType == MMQT_GAS) ||
                (mQuadType == MMQT_BUBBLE))
            SetUsage(MyShaders.VSF_TCOORDS | MyShaders.VSF_MESHALPHA | MyShaders.VSF_MESHCOLOUR);
        else
        if ((mQuadType == MMQT_STARS) || (mQuadType == MMQT_EXPLOSION))
            SetUsage(MyShaders.VSF_TCOORDS);
        else
        if (((mQuadType >= MMQT_BAR) && (mQuadType <= MMQT_LED)) || (mQuadType == MMQT_FDIGIT))
            SetUsage(MyShaders.VSF_TCOORDS);
        else
        if ((mQuadType >= MMQT_MAPFIRST) && (mQuadType <= MMQT_MAPLAST))
            SetUsage(MyShaders.VSF_TCOORDS);
    }

    /**
     * Sizes the arrays for four corners and two triangles: 12 position floats, 6 indices, and,
     * when the matching mUse flag is on, 12 normal floats, 16 colour values and 8 texture floats.
     * Normals point along +z when mOutsideVisible is set and along -z otherwise, matching the
     * winding CreateIndices picks. Every colour component starts at 255.
     */
    @Override
    public void CreateMesh()
    {
        mVertexCount = 4 * 3;
        if (mUseNormals) mNormalCount = 4 * 3;
        if (mUseColours) mColourCount = 4 * 4;
        if (mUseTCoords) mTCoordCount = 4 * 2;
        mIndexCount = 3 * 2;
        // CreateArrays allocates from the counts set above, so those counts must be in place
        // first.
        CreateArrays();
        CreateVertices();
        if (mUseNormals)
        {
            for (int il = 0; il < 4; il++)
            {
                if (mOutsideVisible)
                {
                    mNormals[mNextNormal++] = 0;
                    mNormals[mNextNormal++] = 0;
                    mNormals[mNextNormal++] = 1;
                }
                else
                {
                    mNormals[mNextNormal++] = 0;
                    mNormals[mNextNormal++] = 0;
                    mNormals[mNextNormal++] = -1;
                }
            }
        }
        if (mUseColours)
        {
            for (int il = 0; il < mColourCount; il++)
                mColours[mNextColour++] = 255;
        }
        if (mUseTCoords)
            CreateQuadTCoords();
        CreateIndices();
    }

    /**
     * Writes the corners in the order top-left, top-right, bottom-left, bottom-right, centred on
     * the origin at depth mZ. Width 2 and height 1 give (-1, 0.5), (1, 0.5), (-1, -0.5), (1,
     * -0.5). It appends at mNextVertex, so any refill after the first must reset that index first,
     * as ResizeVertices does.
     */
    public void CreateVertices()
    {
        mVertices[mNextVertex++] = -mWidth / 2;
        mVertices[mNextVertex++] = mHeight / 2;
        mVertices[mNextVertex++] = mZ;
        mVertices[mNextVertex++] = mWidth / 2;
        mVertices[mNextVertex++] = mHeight / 2;
        mVertices[mNextVertex++] = mZ;
        mVertices[mNextVertex++] = -mWidth / 2;
        mVertices[mNextVertex++] = -mHeight / 2;
        mVertices[mNextVertex++] = mZ;
        mVertices[mNextVertex++] = mWidth / 2;
        mVertices[mNextVertex++] = -mHeight / 2;
        mVertices[mNextVertex++] = mZ;
    }

    public void CreateIndices()
    {
        // Reset because the whole index array is rewritten from the start on each call.
        mNextIndex = 0;

        // *must* match the vertex layout:
        //
        //  0 1
        //  2 3

        if (mOutsideVisible)
        {
            // Triangles 0-2-3 and 0-3-1. With y up, top-left to bottom-left to bottom-right runs
            // counter-clockwise seen from +z, which is OpenGL's default front face, so the front
            // faces the +z normal set in CreateMesh.
            mIndices[mNextIndex++] = 0;
            mIndices[mNextIndex++] = 2;
            mIndices[mNextIndex++] = 3;
            mIndices[mNextIndex++] = 0;
            mIndices[mNextIndex++] = 3;
            mIndices[mNextIndex++] = 1;
        }
        else // reversed winding
        {
            // The same triangles with two corners swapped, which turns the front toward -z.
            mIndices[mNextIndex++] = 0;
            mIndices[mNextIndex++] = 3;
            mIndices[mNextIndex++] = 2;
            mIndices[mNextIndex++] = 0;
            mIndices[mNextIndex++] = 1;
            mIndices[mNextIndex++] = 3;
        }
    }

    /**
     * Picks one of three texture sources. Types from MMQT_BTNPLAY to MMQT_BTNLAST get a generated
     * button texture. Other types with a bitmap get a texture built from mBitmap. MMQT_FONT1
     * without a bitmap uses the renderer's shared font texture. Any other type without a bitmap
     * leaves mTexId unchanged.
     */
    @Override
    public void CreateTextures(MyRenderer mr) {
        mRenderer = mr;
        if ((mQuadType >= MMQT_BTNPLAY) && (mQuadType <= MMQT_BTNLAST))
            mTexId = CreateButtonTexture(true);
        else
        if (mBitmap != null)
        {
            // Selects the alpha treatment handed to CreateBitmapTexture; types not listed below
            // use 0.
            int alpha_choice = 0;
            if (mQuadType == MMQT_FDIGIT)
            {
                // The digit alpha table is pushed into the global list and selected as index 0
                // before the texture is built. The list is cleared afterwards, so the table
                // applies only to this one texture.
                mGlobal.mTextureAlphaArrays.add(mGlobal.mFDigitsAlpha);
                mGlobal.mTextureAlphaArray = 0;
                alpha_choice = 10;
            }
            else
            if (mQuadType == MMQT_ICE)
                alpha_choice = 9;
            else
            if (mQuadType == MMQT_SMOKERING)
                alpha_choice = 1;
            else
            if (mQuadType == MMQT_STARS)
                alpha_choice = 2;
            else
            if (mQuadType == MMQT_BUBBLE)
                alpha_choice = 1;
            else
            if (mQuadType == MMQT_TURD)
                alpha_choice = 1;
            else
            if (mQuadType == MMQT_CURSOR1)
                alpha_choice = 1;
            else
            if (mQuadType == MMQT_SLIDER0)
                alpha_choice = 3;
            else
            if (mQuadType == MMQT_SLIDER1)
                alpha_choice = 3;
            mTexId = CreateBitmapTexture(mBitmap, alpha_choice);
            // Cleared after every bitmap texture, so an alpha array never carries over to the next
            // quad.
            mGlobal.mTextureAlphaArrays.clear();
        }
        else
        switch (mQuadType)
        {
            case MMQT_FONT1:
                mTexId = mRenderer.mFont1Texture;
                break;
        }
    }

    /**
     * Builds a 128x128 RGBA button texture and returns its GL texture id. The button2 image is cut
     * to a disc by writing a radial alpha falloff, and the icon for the type, if any, is blended
     * over its colour channels. Pixels are indexed as (y * 128 + x) * 4, so both decoded images
     * must hold at least 128*128*4 bytes.
     */
    public int CreateButtonTexture(boolean withborder)
    {
        int []rts = new int[1];
        int id = -1;

        mTxtWidth = 128;
        mTxtHeight = 128;

        // Types with no case here, such as MMQT_BTNREMOVE, keep id -1 and get the plain button
        // with no icon. MMQT_BTNTEST and MMQT_BTNHELP reuse the play and info icons.
        switch (mQuadType)
        {
            case MMQT_BTNPLAY: id = R.drawable.play1; break;
            case MMQT_BTNADD: id = R.drawable.add1; break;
            case MMQT_BTNINFO: id = R.drawable.info1; break;
            case MMQT_BTNEDITOR: id = R.drawable.editor1; break;
            case MMQT_BTNQUIT: id = R.drawable.quit1; break;
            case MMQT_BTNBUY: id = R.drawable.buy1; break;
            case MMQT_BTNSQUEEZE: id = R.drawable.squeeze1; break;
            case MMQT_BTNPUSH: id = R.drawable.push1; break;
            case MMQT_BTNSOLID: id = R.drawable.solid1; break;
            case MMQT_BTNLIQUID: id = R.drawable.liquid1; break;
            case MMQT_BTNGAS: id = R.drawable.gas1; break;
            case MMQT_BTNPOOLASMA: id = R.drawable.poolasma1; break;
            case MMQT_BTNLOAD: id = R.drawable.load1; break;
            case MMQT_BTNSAVE: id = R.drawable.save1; break;
            case MMQT_BTNSETTINGS: id = R.drawable.settings1; break;
            case MMQT_BTNTEST: id = R.drawable.play1; break;
            case MMQT_BTNSTART: id = R.drawable.start1; break;
            case MMQT_BTNFINAL: id = R.drawable.tick1; break;
            case MMQT_BTNPICK: id = R.drawable.dropper1; break;
            case MMQT_BTNHELP: id = R.drawable.info1; break;
        }
        Bitmap pic2bmp = null;
        byte[] pic2arr = null;
        if (id != -1)
        {
            pic2bmp = BitmapFactory.decodeResource(mGlobal.mMainActivity.getResources(), id);
            // The pixel bytes are copied into a heap buffer so each channel can be read and
            // rewritten by index below.
            ByteBuffer pic2argb = ByteBuffer.allocate(pic2bmp.getByteCount());
            pic2bmp.copyPixelsToBuffer(pic2argb);
            pic2arr = pic2argb.array();
        }

        Bitmap picbmp = BitmapFactory.decodeResource(mGlobal.mMainActivity.getResources(), R.drawable.button2);
        ByteBuffer picargb = ByteBuffer.allocate(picbmp.getByteCount());
        picbmp.copyPixelsToBuffer(picargb);
        byte []picarr = picargb.array();

        int x, y;
        int p_off;
        float fx, fy, mag, a, b, f;

        for (y = 0; y < mTxtHeight; y++)
            for (x = 0; x < mTxtWidth; x++)
            {
                fx = x;
                fy = y;
                // Byte offset of the pixel. fx and fy then map the pixel to the range -1..1 across
                // the texture, so mag is its distance from the centre in half-widths.
                p_off = (y * mTxtWidth + x) * 4;
                fx = 2.0f * ((fx / mTxtWidth) - 0.5f);
                fy = 2.0f * ((fy / mTxtHeight) - 0.5f);
                mag = (float)Math.sqrt(fx * fx + fy * fy);
                a = 0.875f;
                b = 0.984375f;
                // Alpha factor: 1 inside radius 0.875, 0 from 0.984375 outward, and linear
                // between. At mag 0.9296875, midway through the band, f = 1 - 0.0546875 / 0.109375
                // = 0.5, so with a border the alpha byte is (byte)(255 * 0.5) = 127. The centre
                // pixel (64, 64) has mag 0 and alpha 255, and the edge pixel (0, 64) has mag 1 and
                // alpha 0.
                if (mag < a)
                    f = 1.0f; // inner circle
                else
                if (mag >= b)
                    f = 0.0f; // beyond border
                else
                    f = 1.0f - (mag - a) / (b - a); // border area
                // a is reused here as the peak alpha: 255 with a border and 127 without, which
                // halves every alpha value.
                a = withborder ? 255 : 127;
                picarr[p_off + 3] = (byte)(a * f);
                if (pic2bmp != null)
                {
                    // The icon weight is the bitwise OR of its three colour bytes. Bytes are
                    // signed, so the OR is negative whenever any byte has its top bit set, and
                    // adding 256 brings it back into 0..255. For bytes 0x80, 0, 0 the OR is -128,
                    // which becomes 128, giving mag of about 0.502.
                    mag = (pic2arr[p_off] | pic2arr[p_off+1] | pic2arr[p_off+2]);
                    if (mag < 0) mag += 256;
                    mag /= 255; // normalise
                    // Each colour channel becomes a mix of button and icon weighted by mag. A
                    // black icon pixel keeps the button colour, and a pixel whose channels OR to
                    // 255 replaces it fully.
                    for (int il = 0; il < 3; il++)
                    {
                        a = (picarr[p_off + il] & 255) * (1 - mag);
                        b = (pic2arr[p_off + il] & 255) * mag;
                        picarr[p_off + il] = (byte)(a + b);
                    }
                }
            }

        // glTexImage2D reads from a direct buffer, so the bytes are copied into one and rewound to
        // position 0 first.
        ByteBuffer temp = ByteBuffer.allocateDirect(mTxtWidth * mTxtHeight * 4);
        temp.put(picarr).position(0);

        // GetTextureID fills rts[0] with the id that is bound and filled below; when it returns
        // true, mTexId is set to -1.
        if (withborder)
            if (mGlobal.GetTextureID(mTexId, rts))
                mTexId = -1;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rts[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mTxtWidth, mTxtHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, temp);
        // Binding 0 afterwards leaves no texture bound, so later GL texture calls do not alter
        // this one.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return rts[0];
    }

    /**
     * Takes the first corner (elements 0-1) and last corner (elements 6-7) of a coordinate set,
     * orders them, and widens the shorter side so the region is square around its centre. For u
     * 0.2..0.6 and v 0.1..0.3, the v centre is 0.2, so v becomes 0.0..0.4. The result puts hu at
     * corner 0 and lu at corner 1, the reverse of SetTCoords, so the image appears mirrored left
     * to right.
     */
    public void SetFruitTCoords(float []tex_coords)
    {
        float lu = tex_coords[0];
        float lv = tex_coords[1];
        float hu = tex_coords[6];
        float hv = tex_coords[7];
        float t;
        // ensure lu/lv are the lower and hu/hv the higher values
        if (lu > hu)
        {
            t = lu;
            lu = hu;
            hu = t;
        }
        if (lv > hv)
        {
            t = lv;
            lv = hv;
            hv = t;
        }
        // make the texture area square around its centre
        if ((hu - lu) > (hv - lv))
        {
            t = lv + (hv - lv) / 2;
            lv = t - (hu - lu) / 2;
            hv = t + (hu - lu) / 2;
        }
        else
        if ((hu - lu) < (hv - lv))
        {
            t = lu + (hu - lu) / 2;
            lu = t - (hv - lv) / 2;
            hu = t + (hv - lv) / 2;
        }
        mTCoords[0] = hu;
        mTCoords[1] = lv;
        mTCoords[2] = lu;
        mTCoords[3] = lv;
        mTCoords[4] = hu;
        mTCoords[5] = hv;
        mTCoords[6] = lu;
        mTCoords[7] = hv;
        // Marks the coordinates as changed. Unlike OffsetTCoords, this method does not call
        // LoadTCoords.
        mDirtyTCoords = true;
    }

    /**
     * Moves each texture corner by one texel: 1/mTxtWidth across and 1/mTxtHeight down, which is
     * 1/128 = 0.0078125 for a button texture. The signs pull every corner inward only for the
     * corner order SetTCoords writes, with low u and v at corner 0. Does nothing without texture
     * coordinates or with a zero texture size. load chooses whether LoadTCoords uploads the result
     * at once.
     */
    public void ClampTexture(boolean load)
    {
        if (mUseTCoords && (mTxtWidth != 0) && (mTxtHeight != 0))
        {
            float xspace = 1.0f / mTxtWidth;
            float yspace = 1.0f / mTxtHeight;

            mTCoords[0] += xspace;
            mTCoords[1] += yspace;
            mTCoords[2] -= xspace;
            mTCoords[3] += yspace;
            mTCoords[4] += xspace;
            mTCoords[5] -= yspace;
            mTCoords[6] -= xspace;
            mTCoords[7] -= yspace;

            if (load)
                LoadTCoords();
        }
    }

    /**
     * Maps (lu, lv) to the top-left corner and (hu, hv) to the bottom-right, in the corner order
     * CreateVertices uses. Passing hu < lu or hv < lv flips the image on that axis.
     */
    public void SetTCoords(float lu, float lv, float hu, float hv)
    {
        mTCoords[0] = lu;
        mTCoords[1] = lv;
        mTCoords[2] = hu;
        mTCoords[3] = lv;
        mTCoords[4] = lu;
        mTCoords[5] = hv;
        mTCoords[6] = hu;
        mTCoords[7] = hv;
        mDirtyTCoords = true;
    }

    /**
     * Scrolls the texture. The offsets are added to the u of corners 0 and 2 and the v of corners
     * 0 and 1, and any value that reaches 1.0 is wrapped back by one. The paired corner on each
     * axis is then set exactly 1.0 further, so each axis spans 1.0 in texture space. For u 0.9 and
     * off_u 0.2, corner 0 becomes 0.1 and corner 1's u becomes 1.1. The result is uploaded at once
     * through LoadTCoords.
     */
    public void OffsetTCoords(float off_u, float off_v)
    {
        mTCoords[0] += off_u;
        if (mTCoords[0] >= 1.0f)
            mTCoords[0] -= 1.0f;
        mTCoords[2] = mTCoords[0] + 1.0f;
        mTCoords[1] += off_v;
        if (mTCoords[1] >= 1.0f)
            mTCoords[1] -= 1.0f;
        mTCoords[5] = mTCoords[1] + 1.0f;
        mTCoords[4] += off_u;
        if (mTCoords[4] >= 1.0f)
            mTCoords[4] -= 1.0f;
        mTCoords[6] = mTCoords[4] + 1.0f;
        mTCoords[3] += off_v;
        if (mTCoords[3] >= 1.0f)
            mTCoords[3] -= 1.0f;
        mTCoords[7] = mTCoords[3] + 1.0f;

        LoadTCoords();
    }

    /**
     * Rewrites only the corner positions for the new width and height, then uploads them.
     * mNextVertex is reset first because CreateVertices appends from that index and would
     * otherwise write past the 12-float array.
     */
    public void ResizeVertices(float w, float h)
    {
        mWidth = w;
        mHeight = h;
        mNextVertex = 0;
        CreateVertices();
        LoadVertices();
    }

    /**
     * Finds how far the quad can shift left (mQuadLX) and down (mQuadLY) before its edge leaves
     * the view. Starting at offset 0, each loop steps by a tenth of the size, transforms the
     * left-edge point (x - width/2, 0, mZ) or the bottom-edge point through mDrawMatrix, and
     * projects it. It stops at the first offset whose point lies past the view edge, then steps
     * back once. For width 10 (step 1), if offsets 0, -1 and -2 stay inside and -3 falls outside,
     * mQuadLX is -2.
     */
    public void CalculateScreen()
    {
        float []xyz = new float[4];
        float []vec = new float[4];
        float x = 0.0f;
        float y = 0.0f;
        // xclamp and yclamp pull the edge test inward by that amount; both are 0 here.
        int xclamp = 0;
        int yclamp = 0;
        float step;
        boolean cont = true;

        // Called before the loops because both of them transform points by mDrawMatrix.
        GetDrawMatrix();

        float swidth = mWidth;
        float sheight = mHeight;
        step = swidth / 10;
        while (cont)
        {
            xyz[0] = x - swidth / 2;
            xyz[1] = 0;
            xyz[2] = mZ;
            xyz[3] = 1;
            // w is set to 1 so multiplyMV applies the translation; the projected x is then
            // compared against half the view width.
            Matrix.multiplyMV(vec, 0, mDrawMatrix, 0, xyz, 0);
            ProjectXY(vec);
            if (vec[0] < -(mGlobal.mViewWidth / 2 - xclamp))
            {
                x += step;
                break;
            }
            x -= step;
        }
        mQuadLX = x;
        step = sheight / 10;
        while (cont)
        {
            xyz[0] = 0;
            xyz[1] = y - sheight / 2;
            xyz[2] = mZ;
            xyz[3] = 1;
            Matrix.multiplyMV(vec, 0, mDrawMatrix, 0, xyz, 0);
            ProjectXY(vec);
            if (vec[1] < -(mGlobal.mViewHeight / 2 - yclamp))
            {
                y += step;
                break;
            }
            y -= step;
        }
        mQuadLY = y;
    }

    @Override
    public void OnDrawFrame()
    {
        // For the turd type only, world coordinates are copied to mWorldCoords2 before
        // FloorTurdMeshScale runs. OnDrawnFrame copies them back, so any change to mWorldCoords
        // during this draw is undone. The two calls must bracket each draw.
        if (mQuadType == MMQT_TURD)
        {
            // make a copy of our world coordinates
            for (int il = 0; il < 3; il++)
                mWorldCoords2[il] = mWorldCoords[il];
            FloorTurdMeshScale(mHeight);
        }
    }

    @Override
    public void OnDrawnFrame()
    {
        if (mQuadType == MMQT_TURD)
        {
            // restore the world coordinates
            for (int il = 0; il < 3; il++)
                mWorldCoords[il] = mWorldCoords2[il];
        }
    }

    /**
     * Places eight outline points on a circle of radius width/2. Each point starts at (r, 0, 0)
     * and is passed to RotateVectorZ with angle 45 * il, giving 0, 45, ..., 315.
     */
    public void AddTurdClxnVertices()
    {
        float []vertices = new float[4 * 3 * 4];
        float r = mWidth / 2;
        float ang, incr = 360.0f / 8;
        for (int il = 0; il < 8; il++)
        {
            ang = incr * il;
            vertices[il*3+0] = r;
            vertices[il*3+1] = 0.0f;
            vertices[il*3+2] = 0.0f;
            mGlobal.mMyMaths.RotateVectorZ(vertices, (il*3), ang);
        }

        AddClxnVertices(vertices);
    }

    /**
     * Builds a rectangle smaller than the quad, with its half-sizes scaled by 0.5859375 and
     * 0.546875; a width of 128 gives lx = 64 * 0.5859375 = 37.5. The corners run top-left,
     * top-right, bottom-right, bottom-left, going around the edge rather than in the mesh's row
     * order.
     */
    public void AddMaggotClxnVertices()
    {
        float []vertices = new float[4 * 3];
        float lx = mWidth / 2 * 0.5859375f;
        float ly = mHeight / 2 * 0.546875f;
        vertices[0] = -lx;
        vertices[1] = ly;
        vertices[2] = 0;
        vertices[3] = lx;
        vertices[4] = ly;
        vertices[5] = 0;
        vertices[6] = lx;
        vertices[7] = -ly;
        vertices[8] = 0;
        vertices[9] = -lx;
        vertices[10] = -ly;
        vertices[11] = 0;

        AddClxnVertices(vertices);
    }

    /**
     * Copies the values so later changes to the caller's array do not alter the outline. Any
     * previous outline is replaced.
     */
    public void AddClxnVertices(float []vertices)
    {
        int v = vertices.length;
        mClxnVertices = new float[v];

        for (int il = 0; il < v; il++)
            mClxnVertices[il] = vertices[il];
    }

    /**
     * Takes points in image space, with x and y from 0 to 1 and y growing downward, and converts
     * them to quad-local coordinates centred on the origin with y up; z is copied unchanged. For
     * width 2 and height 4, the point (0.25, 0.75) becomes (-1 + 0.5, 2 - 3) = (-0.5, -1).
     */
    public void AddClxnVertices2(float []vertices)
    {
        int v = vertices.length;

        mClxnVertices = new float[v];

        float lx = mWidth / 2;
        float ly = mHeight / 2;
        int il;

        for (il = 0; il < v; il++)
            mClxnVertices[il] = vertices[il];

        for (il = 0; il < v; il += 3) // Image2D to OpenGL coordinates
        {
            mClxnVertices[il] = -lx + mClxnVertices[il] * mWidth;
            mClxnVertices[il+1] = ly - mClxnVertices[il+1] * mHeight;
        }
    }

    /**
     * Writes collision point off in world space into array, which needs at least four elements
     * because multiplyMV writes x, y, z and w. The local x and y, optionally multiplied by mScale,
     * are placed at z 0 and w 1, rotated by mWorldRotation, divided by w when it differs from 1,
     * and offset by mWorldCoords. The stored z is ignored. With no outline, array is left
     * untouched.
     */
    public void GetClxnVertex(int off, boolean scaled, float []array)
    {
        float []xyz = new float[4];

        if (mClxnVertices != null)
        {
            int idx = off * 3;
            if (scaled)
            {
                xyz[0] = mClxnVertices[idx++] * mScale[0];
                xyz[1] = mClxnVertices[idx++] * mScale[1];
            }
            else
            {
                xyz[0] = mClxnVertices[idx++];
                xyz[1] = mClxnVertices[idx++];
            }
            xyz[2] = 0;
            xyz[3] = 1;
            Matrix.multiplyMV(array, 0, mWorldRotation, 0, xyz, 0);
            if (array[3] != 1)
            {
                array[0] /= array[3];
                array[1] /= array[3];
                array[2] /= array[3];
            }
            array[0] += mWorldCoords[0];
            array[1] += mWorldCoords[1];
            array[2] += mWorldCoords[2];
        }
    }

    /**
     * Returns the smallest local y among the outline points, reading every third element starting
     * at index 1. It ignores scale, rotation and position, and returns the 1000000 start value for
     * an empty outline. mClxnVertices must not be null.
     */
    public float GetClxnVerticesLowY()
    {
        float yval = 1000000;

        for (int il = 1; il < mClxnVertices.length; il += 3)
            if (mClxnVertices[il] < yval)
                yval = mClxnVertices[il];

        return yval;
    }

    /**
     * Largest local y, computed the same way as GetClxnVerticesLowY but starting from -1000000.
     */
    public float GetClxnVerticesHighY()
    {
        float yval = -1000000;

        for (int il = 1; il < mClxnVertices.length; il += 3)
            if (mClxnVertices[il] > yval)
                yval = mClxnVertices[il];

        return yval;
    }

    /**
     * Writes the midpoint of xyz points point1 and point2 into slot halfway of the same flat
     * array; (0, 0, 0) and (2, 4, 6) give (1, 2, 3). Slots are triple indices, so halfway may
     * equal either input and overwrite it.
     */
    public void GetHalfwayPoint(float []array, int point1, int point2, int halfway)
    {
        int array1 = point1 * 3;
        int array2 = point2 * 3;
        int array3 = halfway * 3;

        array[array3] = array[array1] + (array[array2] - array[array1]) / 2;
        array[array3+1] = array[array1+1] + (array[array2+1] - array[array1+1]) / 2;
        array[array3+2] = array[array1+2] + (array[array2+2] - array[array1+2]) / 2;
    }

    /**
     * Only the screen, stars, water and two background types get a dedicated shader program here;
     * every other type returns null.
     */
    @Override
    public MyShaderProgram CreateShaders(MyRenderer mr)
    {
        MyShaderProgram msp = null;

        switch (mQuadType)
        {
            case MMQT_SCREEN:
                msp = mr.mShaders.CreateShader(this, MyShaders.VSAlpha_FSScreen);
                break;
            case MMQT_STARS:
                msp = mr.mShaders.CreateShader(this, MyShaders.VSDefault_FSStars);
                break;
            case MMQT_WATER:
                msp = mr.mShaders.CreateShader(this, MyShaders.VSAlpha_FSWater);
                break;
            case MMQT_BACKGIRDER:
            case MMQT_BACKARCH:
                msp = mr.mShaders.CreateShader(this, MyShaders.VSDefault_FSArch);
                break;
        }

        return msp;
    }

    /**
     * For the stars type, binds its own texture to unit 0 and one water animation frame to unit 1,
     * points the two sampler uniforms at those units, and draws through DrawMeshFilter. Dividing
     * the frame count by 2 holds each water frame for two counts: frame count 7 with four textures
     * gives 7 / 2 = 3, and 3 % 4 = 3.
     */
    @Override
    public boolean BindTextures(MyRenderer mr)
    {
        boolean rc = true;

        switch (mQuadType)
        {
            case MMQT_STARS:
                int water_tex_id;

                mr.mTextureId = -1;

                // animation frame chosen from the renderer's frame count
                water_tex_id = mr.mWaterTextures[(mr.mFrameCount / 2) % mr.water_textures.length];

                GLES20.glUseProgram(mProgId);
                GLES20.glUniform1i(mTexLoc, 0);
                GLES20.glUniform1i(mTexLoc2, 1);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexId);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, water_tex_id);
                mr.DrawMeshFilter(this);
                // Unit 0 is made active again so later texture binds go to the default unit.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                mr.DrawMeshFilter(this);
                break;
            default:
                // True means this method has already bound the textures; the renderer draws once.
                rc = false; // execute standard rendering path
                break;
        }

        return rc;
    }
}
