package com.lannenix.dave.angryturds;

/**
 * Mud objects keep their FDLB_ mask in mType and a mud texture list index in mTexture.
 */
public class DaveObject
{
	DaveObject mNext = null; // Next DaveObject in the linked list
	int mType; // The DaveObject type
	int mMesh; // Id of the mesh (if there is one)
	int mTexture; // Id of the texture (if there is one)
	boolean mStatic; // Whether the DaveObject is static

	public DaveObject(int type, int mesh, int texture, boolean stat)
	{
		mType = type;
		mMesh = mesh;
		mTexture = texture;
		mStatic = stat;
	}
}
