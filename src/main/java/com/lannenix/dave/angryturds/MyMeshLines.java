/*
 * Holds a line strip with a fixed number of points: n lines use n+1 vertices, indexed 0..n in
 * order and coloured white. The constructor copies caller-supplied points. The later methods
 * overwrite those points in place to form a rectangle outline, a vertex normal or a triangle
 * outline taken from another mesh; the mesh-based ones then call LoadVertices.
 */
package com.lannenix.dave.angryturds;

public class MyMeshLines extends MyMesh{

    /**
     * Values kept in mLinesType; nothing in this class branches on them.
     */
    public static final int MMLT_LINE = 0;
    public static final int MMLT_RECTANGLE = 1;
    public static final int MMLT_MAP = 2;
    public static final int MMLT_WINDOW = 3;
    public static final int MMLT_USED = 4;



    int mLines;     // number of lines
    int mLinesType;

    public MyMeshLines( Global global, int lines, float[] vertices, int type ) {
        int i;
        mGlobal = global;
        mLines = lines;
        mType   = MMT_LINES;
        mLinesType = type;
        SetUsage( 0 );
        CreateMesh();
        // Add supplied vertices to mesh
        for( i=0; i < (lines+1)*3; i++ ){
            // The vertices argument must hold at least (lines+1)*3 floats, or this copy throws.
            mVertices[mNextVertex++] = vertices[i];
        }
        // Add indices
        for( i=0; i < (lines+1); i++ ){
            mIndices[mNextIndex++] = (short)i;
        }
        // Add colours
        if( mColours != null) {
            for (i = 0; i < (lines + 1) * 4; i++) {
                mColours[i] = 255.0f;
            }
        }
       CreateBuffers();
    }

    @Override
    public void CreateMesh( ){
        // n lines joined end to end need n+1 points, so 4 lines give 5 vertices, 15 floats and 5
        // indices.
        mVertexCount = (mLines+1)*3;
        mColourCount = (mLines+1)*4;
        mIndexCount = (mLines+1);
        CreateArrays();
    }

    /**
     * Writes a closed rectangle centred on the origin at depth z, going top-left, top-right,
     * bottom-right, bottom-left and back to top-left, so it needs at least 4 lines.
     */
    public void CreateVertices(float w, float h, float z ){
        mNextVertex = 0;
        mWidth = w;
        mHeight = h;
        mVertices[mNextVertex++] = -w/2.0f;
        mVertices[mNextVertex++] = h/2.0f;
        mVertices[mNextVertex++] = z;
        mVertices[mNextVertex++] = w/2.0f;
        mVertices[mNextVertex++] = h/2.0f;
        mVertices[mNextVertex++] = z;
        mVertices[mNextVertex++] = w/2.0f;
        mVertices[mNextVertex++] = -h/2.0f;
        mVertices[mNextVertex++] = z;
        mVertices[mNextVertex++] = -w/2.0f;
        mVertices[mNextVertex++] = -h/2.0f;
        mVertices[mNextVertex++] = z;
        mVertices[mNextVertex++] = -w/2.0f;
        mVertices[mNextVertex++] = h/2.0f;
        mVertices[mNextVertex++] = z;
    }

    /**
     * dv and sv are point numbers, multiplied by 3 to get float offsets.
     */
    public void DefineVertex( int dv, float[] v, int sv ){
        mVertices[dv*3] = v[sv*3];
        mVertices[dv*3+1] = v[sv*3+1];
        mVertices[dv*3+2] = v[sv*3+2];
    }

    /**
     * Makes the first two points a segment from vertex vert of mm to that vertex plus its normal,
     * so mm must have normals.
     */
    public void VerticesFromMeshVertexNormal( MyMesh mm, int vert ){
        mVertices[0] = mm.mVertices[vert*3];
        mVertices[1] = mm.mVertices[vert*3+1];
        mVertices[2] = mm.mVertices[vert*3+2];
        mVertices[3] = mVertices[0] + mm.mNormals[vert*3];
        mVertices[4] = mVertices[1] + mm.mNormals[vert*3+1];
        mVertices[5] = mVertices[2] + mm.mNormals[vert*3+2];
        LoadVertices();
    }

    /**
     * Reads the three vertex numbers of triangle face from mm's index list and closes the loop by
     * repeating the first point, so this mesh needs at least 3 lines.
     */
    public void VerticesFromMeshFace( MyMesh mm, int face ){
        int verts[] = new int[3];
        verts[0] = mm.mIndices[face*3];
        verts[1] = mm.mIndices[face*3+1];
        verts[2] = mm.mIndices[face*3+2];
        for( int v=0; v < 3; v++ ){
            mVertices[v*3] = mm.mVertices[verts[v]*3];
            mVertices[v*3+1] = mm.mVertices[verts[v]*3+1];
            mVertices[v*3+2] = mm.mVertices[verts[v]*3+2];
        }
        mVertices[9]  = mVertices[0];
        mVertices[10] = mVertices[1];
        mVertices[11] = mVertices[2];
        LoadVertices();
    }


    @Override
    public MyShaderProgram CreateShaders(MyRenderer mr ){
        return mr.mShaders.CreateShader( this, MyShaders.VSLines_FSLines );
    }

}
