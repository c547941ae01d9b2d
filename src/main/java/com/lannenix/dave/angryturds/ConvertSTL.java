/*
 * Parses an ASCII STL model held in memory into flat vertex, normal and index arrays, and copies
 * them, scaled, into a MyMesh. LoadSTL reads the whole file into mSTL. ExtractSTL then walks that
 * byte array with a one-element int array that serves as a shared cursor, using GetWord for
 * keywords and GetNumber or Get3Numbers for coordinates. While the arrays are null ExtractSTL only
 * counts, so the order is ExtractSTL, then CreateArrays, then ExtractSTL again to fill the arrays,
 * then SaveMyMeshHeader.
 */
package com.lannenix.dave.angryturds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ConvertSTL
{
	/**
	 * Each keyword id is its position in stl_table, and STL_COUNT is the table's length, so
	 * GetWord returns these values directly.
	 */
	static public final int STL_ASCENE = 0;
	static public final int STL_SOLID = 1;
	static public final int STL_ENDSOLID = 2;
	static public final int STL_FACET = 3;
	static public final int STL_ENDFACET = 4;
	static public final int STL_VERTEX = 5;
	static public final int STL_NORMAL = 6;
	static public final int STL_OUTER = 7;
	static public final int STL_LOOP = 8;
	static public final int STL_ENDLOOP = 9;
	static public final int STL_COUNT = 10;

	Global mGlobal;

	/**
	 * Vertex and normal counts are in floats (9 per face); the index count is in entries (3 per
	 * face).
	 */
	int mVertexCount, mNormalCount, mIndexCount; // Counts for the number of data points in each array
	byte[] mSTL = null; // Byte array for the loaded STL file

	float mVertices[] = null; // Vertex array for vertices of the model (3 floats per vertex, 3 vertices per face)
	float mNormals[] = null; // Normal array for normals for the model (3 floats per vertex, 3 vertices per face)
	short mIndices[] = null; // Indices for the model
	String stl_table[] = new String[] { "AssimpScene\n", "solid", "endsolid", "facet", "endfacet", "vertex", "normal", "outer", "loop", "endloop" }; // STL keywords

	public ConvertSTL(Global global)
	{
		mGlobal = global;
	}

	/**
	 * Reads the whole file, named relative to the mesh path, into mSTL. Returns false only when
	 * opening or reading throws.
	 */
	public boolean LoadSTL(String filename)
	{
		boolean fLoaded = false;
		String basename = mGlobal.GetMeshPathName();
		File file = new File(basename + "/" + filename); // Load file
		int size = (int)file.length(); // Get file size
		mSTL = new byte[size]; // Create byte array to store
		try
		{
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(mSTL, 0, mSTL.length);
			buf.close();
			fLoaded = true;
		}
		catch(FileNotFoundException e)
		{
		}
		catch(IOException e)
		{
		}

		return (fLoaded);
	}

	/**
	 * Fills out_offset to out_offset+2 in order and stops at the first number that fails to parse.
	 */
	public boolean Get3Numbers(int[] stl, float[] out_numbers, int out_offset) // Extract 3 numbers from byte array
	{
		boolean fGot3 = false;
		if(GetNumber(stl, out_numbers, out_offset))
		{
			if(GetNumber(stl, out_numbers, out_offset + 1))
			{
				if(GetNumber(stl, out_numbers, out_offset + 2))
				{
					fGot3 = true;
				}
			}
		}

		return (fGot3);
	}

	/**
	 * stl[0] is the shared cursor, and it is moved past the number and the spaces after it. Digits
	 * before the point build the integer part, and later digits add d/scale, with scale growing
	 * 10, 100 and so on. The sign is applied at the end. For "1.5 " the value goes 1, then 1 +
	 * 5/10 = 1.5, and the space ends it.
	 */
	public boolean GetNumber(int[] stl, float[] out_number, int out_offset) // Extract a number from the byte array
	{
		boolean fGotNumber = false;
		boolean fDP = false;
		int expo = 0;
		boolean fExponent = false, fNegExponent = false;
		boolean fNeg = false;
		int depth = 0;
		float scale = 10.0f;
		out_number[out_offset] = 0.0f;
		// A terminator sets depth to -2, so the increment at the bottom leaves -1 and ends the
		// loop.
		while(depth >= 0)
		{
			byte ch = mSTL[stl[0]];
			if((ch == ' ') || (ch == '\n'))
			{
				if(depth > 0)
				{
					fGotNumber = true;
					depth = -2;
				}
			}
			else if(ch == '-')
			{
				fNeg = true;
			}
			else if(ch == '.')
			{
				fDP = true;
			}
			else if(ch == 'e')
			{
				ch = mSTL[stl[0] + 1];
				if(ch == '-')
				{
					fNegExponent = true;
				}
				else if(ch == '+')
				{
					fExponent = true;
				}
				if(fNegExponent || fExponent)
				{
					expo = 0;
					stl[0] += 2;
					expo += (mSTL[stl[0]] - '0') * 10;
					expo += mSTL[stl[0] + 1] - '0';
					if(fNegExponent)
					{
						for(int loop = 0; loop < expo; loop++)
						{
							out_number[out_offset] /= 10.0f;
						}
					}
					else
					{
						for(int loop = 0; loop < expo; loop++)
						{
							out_number[out_offset] *= 10.0f;
						}
					}
					// Together with the shared increment below, this moves the cursor past both
					// exponent digits.
					stl[0]++;
					fGotNumber = true;
					depth = -2;
				}
			}
			else if((ch >= '0') && (ch <= '9'))
			{
				if(!fDP)
				{
					out_number[out_offset] *= 10;
					out_number[out_offset] += ch - '0';
				}
				else
				{
					out_number[out_offset] += (ch - '0') / scale;
					scale *= 10;
				}
			}
			else
			{
				if(depth > 0)
				{
					stl[0]++;
					fGotNumber = true;
				}
				depth = -2;
			}

			stl[0]++;
			depth++;
			if(fGotNumber)
			{
				PassSpaces(stl);
				if(fNeg)
				{
					out_number[out_offset] *= -1.0f;
				}
			}
		}
		return (fGotNumber);
	}

	/**
	 * Keywords are tried in table order. A match needs the whole keyword followed by a space or a
	 * newline, so a longer word such as "facets" is not taken as "facet". On a match the cursor
	 * moves past the keyword and the spaces after it; otherwise the cursor is left unchanged.
	 */
	public int GetWord(int[] stl) // Get a word from the STL file and return its number or -1 if not found
	{
		int stl_out = -1;
		int loop1 = 0;
		while((loop1 >= 0) && (loop1 < STL_COUNT))
		{
			String teststr = stl_table[loop1];
			int teststrlen = teststr.length();
			int start = stl[0];
			int loop2;
			for(loop2 = 0; (loop2 >= 0) && (loop2 < teststrlen); loop2++)
			{
				if(teststr.charAt(loop2) != mSTL[start])
				{
					loop2 = -1;
					break;
				}
				start++;
			}
			if((loop2 > 0) && (loop2 == teststrlen) && ((mSTL[start] == ' ') || (mSTL[start] == '\n')))
			{
				stl[0] = start + 1;
				PassSpaces(stl);
				stl_out = loop1;
				loop1 = -1;
			}
			else
			{
				loop1++;
			}
		}
		return (stl_out);
	}

	public void PassSpaces(int[] stl)
	{
		while((mSTL[stl[0]] == ' ') || (mSTL[stl[0]] == '\n'))
		{
			stl[0]++;
		}
	}

	/**
	 * A face is emitted once a normal and three vertices have been read. Its normal is copied to
	 * all three vertices, and the face gets the next three sequential indices. Returns true only
	 * when endsolid is reached, not when the data runs out or a number fails to parse.
	 */
	public boolean ExtractSTL()
	{
		float[] verts = new float[9];
		float[] norms = new float[3];
		int[] stl = new int[1];
		int vertnum = 0;
		boolean fPassed = true;
		boolean fNorm = false;
		boolean fOK = false;
		mVertexCount = 0;
		mNormalCount = 0;
		mIndexCount = 0;
		int len = mSTL.length;
		stl[0] = 0;
		while(fPassed && (stl[0] < len))
		{
			int commandid = GetWord(stl);

			switch(commandid)
			{
			case -1:
				// An unknown word, such as the solid's name, is passed over with the spaces after it
				while((stl[0] < len) && (mSTL[stl[0]] != ' ') && (mSTL[stl[0]] != '\n'))
				{
					stl[0]++;
				}
				while((stl[0] < len) && ((mSTL[stl[0]] == ' ') || (mSTL[stl[0]] == '\n')))
				{
					stl[0]++;
				}
				// Any unrecognised word discards a normal read but not yet used, so that face
				// needs a new normal before it is emitted.
				fNorm = false;
				break;
			case STL_ENDSOLID:
				fOK = true;
				fPassed = false;
				break;
			case STL_VERTEX:
				if(!Get3Numbers(stl, verts, vertnum * 3))
				{
					fPassed = false;
				}
				else
				{
					vertnum++;
				}
				break;
			case STL_NORMAL:
				if(!Get3Numbers(stl, norms, 0))
				{
					fPassed = false;
				}
				else
				{
					fNorm = true;
				}
				break;
			}
			if(fNorm && (vertnum == 3))
			{
				int loop;
				if(mVertices != null)
				{
					for(loop = 0; loop < 9; loop++)
					{
						mVertices[mVertexCount + loop] = verts[loop];
					}
				}
				if(mNormals != null)
				{
					for(loop = 0; loop < 9; loop++)
					{
						mNormals[mNormalCount + loop] = norms[loop % 3];
					}
				}
				if(mIndices != null)
				{
					for(loop = 0; loop < 3; loop++)
					{
						// mVertexCount/3 is the number of vertices stored so far; for the second
						// face it is 9/3 = 3, giving indices 3, 4 and 5.
						mIndices[mIndexCount + loop] = (short)((mVertexCount / 3) + loop);
					}
				}
				mVertexCount += 9;
				mNormalCount += 9;
				mIndexCount += 3;
				vertnum = 0;
				fNorm = false;
			}
		}

		return (fOK);
	}

	public void CreateArrays()
	{
		mVertices = new float[mVertexCount];
		mNormals = new float[mNormalCount];
		mIndices = new short[mIndexCount];
	}

	public boolean SaveMyMeshHeader(String filename, int type, float scalex, float scaley, float scalez)
	{
		boolean fOK = false;
		MyMesh mesh = new MyMesh();
		mesh.mGlobal = mGlobal;
		mesh.mType = type;
		mesh.mVertexCount = mVertexCount;
		mesh.mNormalCount = mNormalCount;
		// mVertexCount/3 is the vertex count, giving four colour values and two texture
		// coordinates per vertex.
		mesh.mColourCount = (mVertexCount / 3) * 4;
		mesh.mTCoordCount = (mVertexCount / 3) * 2;
		mesh.mIndexCount = mIndexCount;
		mesh.CreateArrays();
		// Steps by 3 so that x, y and z each get their own scale factor.
		for(int loop = 0; loop < mVertexCount; loop += 3)
		{
			mesh.mVertices[loop] = mVertices[loop] * scalex;
			mesh.mVertices[loop + 1] = mVertices[loop + 1] * scaley;
			mesh.mVertices[loop + 2] = mVertices[loop + 2] * scalez;
		}
		for(int loop = 0; loop < mNormalCount; loop++)
		{
			mesh.mNormals[loop] = mNormals[loop];
		}
		for(int loop = 0; loop < mesh.mColourCount; loop++)
		{
			mesh.mColours[loop] = 255.0f;
		}
		for(int loop = 0; loop < mesh.mTCoordCount; loop++)
		{
			mesh.mTCoords[loop] = 0.0f;
		}
		for(int loop = 0; loop < mIndexCount; loop++)
		{
			mesh.mIndices[loop] = mIndices[loop];
		}

		return (fOK);
	}

}
