/*
 * Reads a binary mesh file into memory in one pass and builds a MyMesh from it. CreateMyMesh reads
 * four header fields at fixed byte positions: the vertex count and offset, and the face count and
 * offset. It keeps them in the fields and sizes the mesh from them. GetVertices and GetIndices
 * then walk the data from those offsets. Every multi-byte value is read little-endian through
 * GetByte, GetWord, GetLong or GetFloat, each of which indexes mData directly.
 */
package com.lannenix.dave.angryturds;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LoadDaveObject
{
    Global mGlobal;
    /**
     * Counts come straight from the header, and the offsets are byte positions in mData.
     */
    int mFaceCount, mFaceOffset;
    int mVertexCount, mVertexOffset;
    byte mData[];
    /**
     * Header layout: vertex count (16-bit) at 36, vertex data offset (32-bit) at 38, face count
     * (16-bit) at 42 and face data offset (32-bit) at 44, so the four fields sit back to back.
     */
    public static final int do_PointsCount = 36;
    public static final int do_PointsOffset = 38;
    public static final int do_FacesCount = 42;
    public static final int do_FacesOffset = 44;

    // ---------------------------------------------------------------------------------------------------------------------
    // Constructor

    public LoadDaveObject(Global global, File f, String name)
    {
        mGlobal = global;

        File file;
        int size;

        file = new File(f, name);
        size = (int)file.length();
        try
        {
            mData = new byte[size];
            FileInputStream fis = new FileInputStream(file);
            fis.read(mData, 0, size);
            fis.close();
        }
        catch (Exception e)
        {
            // Any failure to read leaves mData null, which makes CreateMyMesh return null instead
            // of a mesh.
            mData = null;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // Create and return a mesh in memory

    public MyMesh CreateMyMesh(int type, int col)
    {
        MyMesh M;

        M = null;
        if (mData != null)
        {
            // The header is read first because every count, array size and offset below depends on
            // it.
            mVertexCount = GetWord(do_PointsCount);
            mVertexOffset = GetLong(do_PointsOffset);
            mFaceCount = GetWord(do_FacesCount);
            mFaceOffset = GetLong(do_FacesOffset);
            M = new MyMesh();

            // Mesh counts are array elements, not vertices: 10 vertices give 30 position floats,
            // 30 normal floats, 40 colour floats and 20 texture coordinates, and 5 faces give 15
            // indices.
            M.mVertexCount = mVertexCount * 3;
            if (M.mUseNormals) M.mNormalCount = mVertexCount * 3;
            if (M.mUseColours) M.mColourCount = mVertexCount * 4;
            if (M.mUseTCoords) M.mTCoordCount = mVertexCount * 2;
            M.mIndexCount = mFaceCount * 3;

            // Runs after the counts are set and before the fill steps, which write into
            // M.mVertices, M.mIndices and M.mColours.
            M.CreateArrays();

            GetVertices(M);
            GetIndices(M);

            if (M.mUseColours)
            {
                // Colours are not read from the file, so every channel of every vertex is set to
                // 255.0f.
                for (int i = 0; i < M.mColourCount; i++) M.mColours[i] = 255.0f;
            }

            M.MeshDefined(mGlobal, type, col, true);
        }
        return M;
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public boolean GetVertices(MyMesh M)
    {
        int i, j, o, error;

        // Each vertex is three 4-byte floats, 12 bytes in all. The result is true only if the
        // vertex block ends exactly at the face offset: 10 vertices starting at 48 end at 168, so
        // mFaceOffset must be 168.
        error = 0;
        o = mVertexOffset;
        for (i = 0; i < mVertexCount; i++)
        {
            for (j = 0; j < 3; j++)
            {
                M.mVertices[i * 3 + j] = GetFloat(o);
                o += 4;
            }
        }
        if (o != mFaceOffset) error = 1;
        return (error == 0);
    }

    public boolean GetIndices(MyMesh M)
    {
        int i, j, o, pnts, c, x1, x2, x3, x4;
        int index, error;

        error = 0;
        index = 0;
        o = mFaceOffset;
        // A face record is an 8-byte header (a 2-byte point count, a 2-byte word and four single
        // bytes), then pnts 2-byte indices, then two blocks of pnts * 8 bytes, so a triangle takes
        // 8 + 6 + 48 = 62 bytes.
        for (i = 0; i < mFaceCount; i++)
        {
            pnts = GetWord(o); o += 2;
            x1 = GetWord(o); o += 2;
            x2 = GetByte(o); o += 1;
            x3 = GetByte(o); o += 1;
            x4 = GetByte(o); o += 1;
            c = GetByte(o); o += 1;
            switch (pnts)
            {
            // Only three-point faces put indices into the mesh, in file order.
            case 3:
                for (j = 0; j < pnts; j++)
                {
                    M.mIndices[index] = (short) GetWord(o);
                    index++;
                    o += 2;
                }
                break;
            // Four-point faces skip three index slots and their index bytes, and the method then
            // returns false.
            case 4:
                index += 3;
                o += pnts * 2;
                error = 1;
                break;
            }
            o += pnts * 8;
            o += pnts * 8;
        }
        return (error == 0);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public int GetByte(int offset)
    {
        int i;

        // Java bytes are signed, so adding 256 maps -128..-1 to 128..255 and the result is always
        // 0..255.
        i = mData[offset]; if (i < 0) i += 256;
        return i;
    }

    public int GetWord(int offset)
    {
        int i, j;

        i = mData[offset];     if (i < 0) i += 256;
        j = mData[offset + 1]; if (j < 0) j += 256;
        // Little-endian unsigned 16-bit: bytes 0x34, 0x12 give 0x34 + (0x12 << 8) = 0x1234 = 4660.
        i = i + (j << 8);
        return i;
    }

    public int GetLong(int offset)
    {
        int i, j, k, l;

        i = mData[offset];     if (i < 0) i += 256;
        j = mData[offset + 1]; if (j < 0) j += 256;
        k = mData[offset + 2]; if (k < 0) k += 256;
        l = mData[offset + 3]; if (l < 0) l += 256;
        // Little-endian 32-bit; a top byte of 128 or more shifts into the sign bit and gives a
        // negative int.
        i = i + (j << 8) + (k << 16) + (l << 24);
        return i;
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public float GetFloat(int o)
    {
        ByteBuffer bb;
        byte q[] = new byte [4];
        float f;
        int i;

        // Four bytes from o are copied and decoded as a little-endian IEEE 754 float.
        for (i = 0; i < 4; i++) q[i] = mData[o + i];
        bb = ByteBuffer.wrap(q);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        f = bb.getFloat();
        return f;
    }
}
