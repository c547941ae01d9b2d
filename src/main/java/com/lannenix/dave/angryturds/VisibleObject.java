package com.lannenix.dave.angryturds;

//An object that can be drawn: a mesh, its owning object, a position and a texture
public class VisibleObject
{
    MyMesh mMesh;
    DaveObject mDaveObject;
	float mX;
	float mY;
	int mTexture;
	
	/**
	 * The mesh and owning object are held by reference and shared with the caller.
	 */
	public VisibleObject(MyMesh mesh, DaveObject daveObject, float x, float y, int texture)
	{
		mMesh = mesh;
		mDaveObject = daveObject;
		mX = x;
		mY = y;
		mTexture = texture;
	}
}
