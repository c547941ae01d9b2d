/*
 * Draws strings one character at a time from a grid font texture, reusing a single quad and
 * rewriting its texture coordinates for each character. The constructor loads the texture, or
 * assumes 512 by 512 with no bitmap when texture is -1, and builds the quad. SetRenderer must come
 * before GetDrawMatrix, CalculateScreen or DrawText, which all use the renderer. CalculateScreen
 * stores the view size and finds the leftmost and lowest world positions where a character still
 * fits on screen, and DrawText's returned screen rectangles depend on that stored view size.
 */
package com.lannenix.dave.angryturds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.Matrix;

public class Font1 {
    public static final int FT_FONT1 = 0;

    Global mGlobal = null;
    MyRenderer mRenderer = null;
    int mType = 0;
    int mViewWidth = 0;
    int mViewHeight = 0;
    float[] mDrawMatrix = new float[16];
    float mFont1Width = 0.0f;
    float mFont1Height = 0.0f;
    float mFont1Z = 0.0f;
    Bitmap mBitmap = null;
    int mTxtWidth = 0;
    int mTxtHeight = 0;
    MyMeshQuad mQuad = null;
    float mFont1LX = 0.0f;
    float mFont1LY = 0.0f;
    int mChrWidth = 0;
    int mChrHeight = 0;
    int mBaseChr = 0;

    public Font1(Global global,int texture,int chrwidth,int chrheight,int basechr,float scale,float z,boolean usecolours,int type) {
        mGlobal = global;
        
        mChrWidth = chrwidth;
        mChrHeight = chrheight;
        mBaseChr = basechr;
        mType = type;
        
        mFont1Width = scale;
        // Height keeps the cell's aspect ratio; e.g. 16 by 32 pixel cells at scale 0.5 give a
        // height of 1.0.
        mFont1Height = mFont1Width * ((float)mChrHeight / (float)mChrWidth);
        mFont1Z = z;
 
        if (texture != -1) {
        	mBitmap = BitmapFactory.decodeResource(mGlobal.mMainActivity.getResources(),texture);
        	
        	mTxtWidth = mBitmap.getWidth();
        	mTxtHeight = mBitmap.getHeight();
        }
        else {
        	mBitmap = null;

        	mTxtWidth = 512;
        	mTxtHeight = 512;
        	
        	// Without a texture the quad is built at depth 20, while mFont1Z keeps the requested z
        	// for the screen projections.
        	z = 20.0f;
        }
        
        mQuad = new MyMeshQuad(mGlobal,mBitmap,true,mFont1Width,mFont1Height,z,MyMeshQuad.MMQT_FONT1);
		mQuad.SetFixedDisplay(GLES10.GL_LINEAR);
        mQuad.SetNoDepthReadWrite(true);
        
        return;
    }

    public void SetRenderer(MyRenderer renderer) {
        mRenderer = renderer;
        return;
    }

    /**
     * Combines the renderer's projection with a camera at the origin looking down negative z, y
     * up, and stores it in mDrawMatrix for projecting world points to the screen.
     */
    public void GetDrawMatrix() {
    	float viewMatrix[] = new float[16];
    	
        // Set the camera position (View matrix)
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1.0f, 0.0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mDrawMatrix, 0, mRenderer.mProjMatrix, 0, viewMatrix, 0);
        
        return;
    }

    /**
     * Steps left in eighths of a character width until a character's left edge projects more than
     * 4 pixels beyond the view's left edge, then steps back one so mFont1LX is the last fitting
     * position; the same search down y sets mFont1LY. found is never cleared, so only the break
     * ends each loop.
     */
    public void CalculateScreen(int viewwidth,int viewheight) {
    	float[] world = new float[4];
    	float[] screen = new float[4];
    
    	boolean found;
    	float px,py,delta;
    	int edge,margin;
    
    	found = true;
                    
    	px = 0.0f;
    	py = 0.0f;
    
    	edge = 4;
    	margin = 4;
 
    	mViewWidth = viewwidth;
    	mViewHeight = viewheight;
    	
    	GetDrawMatrix();
    	
    	delta = mFont1Width / 8.0f;
    	while (found) {
    		world[0] = px - (mFont1Width / 2.0f);
    		world[1] = 0;
    		world[2] = mFont1Z;
    		world[3] = 1;
            Matrix.multiplyMV(screen, 0, mDrawMatrix, 0, world, 0);
            ProjectXY(screen);

            // Projected coordinates are centred on the view, so its left edge sits at minus half
            // the width.
            if (screen[0] < -((mViewWidth / 2) - edge)) {
            	px += delta;
            	break;
            }

    		px -= delta;
    	}
    
    	mFont1LX = px;
    
    	delta = mFont1Height / 8.0f;
    	while (found) {
    		world[0] = 0;
    		world[1] = py - (mFont1Height / 2.0f);
    		world[2] = mFont1Z;
    		world[3] = 1;
            Matrix.multiplyMV(screen, 0, mDrawMatrix, 0, world, 0);
            ProjectXY(screen);

            if (screen[1] < -((mViewHeight / 2) - margin)) {
            	py += delta;
            	break;
            }

    		py -= delta;
    	}
    
    	mFont1LY = py;
    
    	return;
    }

	/**
	 * Offsets each icon index by mBaseChr to get a character; the array must end with -1, which is
	 * left out, e.g. {0,2,-1} with base 32 gives characters 32 and 34.
	 */
	public String GetIconsText(int[] icons) {
		String text;
		int count;
		
		text = "";
		count = 0;
		
		while (icons[count] != -1) {
			text = text + (char)(icons[count]+mBaseChr);
			count++;
		}

		return text;
	}

	/**
	 * Sets red, green and blue of every colour group of four, leaving each group's fourth value as
	 * it was, then draws as usual.
	 */
	public int[] DrawText(String text,float x,float y,float z,boolean record,boolean horiz,int red,int green,int blue) {
		if (mQuad.mUseColours) {
			for (int i=0; i<mQuad.mColourCount; i+=4) {
				mQuad.mColours[i] = red;
				mQuad.mColours[i+1] = green;
				mQuad.mColours[i+2] = blue;
			}
			mQuad.LoadColours();
		}
		
		return DrawText(text,x,y,z,record,horiz);
	}

	// draw itemised text at world x/y position
	public int[] DrawText(String text,float x,float y,float z,boolean record,boolean horiz) {
		float[] world = null;
		float[] screen = null;

		int[] rect = null;
		int xc, yc;
		int len, stx, sty, ewx, ewy;
		char chr;
		float stu, stv, ewu, ewv, totalw, totalh;
		int viewx, viewy;

		len = text.length();

		// Texture coordinates are shifted by four texels: the cell is widened on u and narrowed on
		// v; in a 512 texture that is 4/512, about 0.0078.
		totalw = 1.0f / mTxtWidth;
		totalh = 1.0f / mTxtHeight;
		totalw *= 4.0f;
		totalh *= 4.0f;

		rect = null;		
		// Recording needs the draw matrix and four ints per character: left and bottom, then right
		// and top, in screen pixels.
		if (record) {
			GetDrawMatrix();
			
			rect = new int[len*4];
			world = new float[4];
			screen = new float[4];
		}
    
    viewx = mViewWidth / 2;
    viewy = mViewHeight / 2;
	
    // Vertical text turns the quad -90 degrees about z.
    if (horiz)
    	Matrix.setRotateM(mQuad.mWorldRotation, 0, 0.0f, 0f, 0f, 1.0f);
    else
		Matrix.setRotateM(mQuad.mWorldRotation,0,-90.0f,0f,0f,1.0f);
        
    for (int i=0; i<len; i++) {
    	// characters are drawn last to first
    	chr = text.charAt((len-1)-i);

    	// calc source position
    	chr -= mBaseChr;
    	// Column and row come from the character offset and the cells per texture row; e.g. a
    	// 512-wide texture with 32-pixel cells has 16 per row, so offset 35 is column 3, row 2.
    	xc = chr % (mTxtWidth / mChrWidth);
    	yc = chr / (mTxtWidth / mChrWidth);

    	// character cell in texture pixels
    	stx = xc * mChrWidth;
    	sty = yc * mChrHeight;
    	// End coordinates are the cell's last pixel, one before the next cell starts.
    	ewx = ((xc + 1) * mChrWidth) - 1;
    	ewy = ((yc + 1) * mChrHeight) - 1;

    	stu = (float)stx / (float)mTxtWidth;
    	stv = (float)sty / (float)mTxtHeight;
    	ewu = (float)ewx / (float)mTxtWidth;
    	ewv = (float)ewy / (float)mTxtHeight;

    	// override texture coords
    	mQuad.mTCoords[0] = stu-totalw;
    	mQuad.mTCoords[1] = stv+totalh;
    	mQuad.mTCoords[2] = ewu+totalw;
    	mQuad.mTCoords[3] = stv+totalh;
    	mQuad.mTCoords[4] = stu-totalw;
    	mQuad.mTCoords[5] = ewv-totalh;
    	mQuad.mTCoords[6] = ewu+totalw;
    	mQuad.mTCoords[7] = ewv-totalh;
		mQuad.LoadTCoords();
    
    	mQuad.SetWorldCoords(x, y, z);
	
		mRenderer.DrawMesh(mQuad);
		
    	// Rectangle slot i belongs to the i-th character drawn, which is the i-th from the end of
    	// text, and is projected at mFont1Z rather than at z.
    	if (rect != null) {
    		// left hand side
    		world[0] = x-(mFont1Width / 2.0f);
    		world[1] = y-(mFont1Height / 2.0f);
    		world[2] = mFont1Z;
    		world[3] = 1.0f;
        	
    		Matrix.multiplyMV(screen, 0, mDrawMatrix, 0, world, 0);
    		
    		ProjectXY(screen);

    		// Adding half the view size turns centred coordinates into ones counted from the
    		// view's left and bottom edges.
    		rect[i*4+0] = (int)screen[0] + viewx;
    		rect[i*4+1] = (int)screen[1] + viewy;
    		
    		// right hand side
    		world[0] = x+(mFont1Width / 2.0f);
    		world[1] = y+(mFont1Height / 2.0f);
    		world[2] = mFont1Z;
    		world[3] = 1.0f;
        	
    		Matrix.multiplyMV(screen, 0, mDrawMatrix, 0, world, 0);
    		
    		ProjectXY(screen);

    		rect[i*4+2] = (int)screen[0] + viewx;
    		rect[i*4+3] = (int)screen[1] + viewy;
    	}
    
    	// The next, earlier, character goes one quad width left, or one height down when vertical,
    	// so x and y mark where the last character is drawn.
    	if (horiz)
    		x -= mQuad.mWidth;
    	else
    		y -= mQuad.mHeight;
    }

    return rect;
	}

	/**
	 * Divides by w for normalised device coordinates, then scales by half the view size, giving
	 * values centred on the view; e.g. 0.5 across a 1080-wide view becomes 270.
	 */
	public void ProjectXY(float[] screen) {
		// perform the perspective divide
		screen[0] /= screen[3];
		screen[1] /= screen[3];
		screen[2] /= screen[3];
		screen[3] /= screen[3];

		// scale normalized device coordinates to view coordinates
		screen[0] *= (float)(mViewWidth / 2);
		screen[1] *= (float)(mViewHeight / 2);

		return;		
	}
}
