/*
 * Runs a map editor: it turns taps and device tilt into placements, removals or start moves on the
 * play level's grid, draws that level with a snap grid, overview map, object carousel and settings
 * panel, and builds, shrinks, saves and loads levels. Both levels live on the shared Global, as do
 * the prototype DaveObjects that CreateDaveLevelDaveObjects makes and that placing, picking and
 * loading index directly. Saves write a version int, both levels, then level and editor settings,
 * and loads read them back in that order. Shrinking is split: BtnFinal records a rectangle in
 * Global, and ResizeDaveLevel later applies it and clears it.
 */
package com.lannenix.dave.angryturds;

import android.content.Intent;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Editor state such as the selection, cursor and sliders is held per instance, but the levels and
 * prototypes it edits sit on the Global passed to the constructor. That Global also keeps a
 * reference back to the editor as mTurdEditor, which ResizeDaveLevel uses.
 */
public class TurdEditor {
    // 
    // Fields. 
    //   

  	Global mGlobal;
  	
  	/**
  	 * Maggot used only to draw the maggot entry of the carousel. DrawEditorObject is handed
  	 * mMaggotMesh along with it, so the mesh index 0 given here is never looked up in a level.
  	 */
  	DaveObject mMaggotDaveObject = null;
  	MyMeshQuad mMaggotMesh = null; 

  	/**
  	 * Turd entry of the carousel, with type -1 to match the editor_objects value that
  	 * FingerMapObject treats as moving the start point. Its quad is 2 by 2 and set to draw without
  	 * depth read or write.
  	 */
  	DaveObject mTurdDaveObject = null;
  	MyMeshQuad mTurdMesh = null; 

  	/**
  	 * Name shown on the map overview. SetEditorMapName strips the extension and turns underscores
  	 * into spaces, and BtnLoad and BtnSave hand it to the file explorer as the default file.
  	 */
  	String mMapName = "Untitled";   
    
	/**
	 * World x, y, z that Draw moves the camera to on every frame. Tilt, overview taps, BtnStart,
	 * loading, resizing and FinishTest all set it, and every caller of SetEditCoords passes 0 for
	 * z.
	 */
	float[] mEditCoords = new float[3];      // Current edit coords.  
    int mEditObjectsHeight = 100;   
    /**
     * Index into editor_objects. Draw wraps it back into range after applying carousel scroll, and
     * GetEditorDaveObjectType wraps whatever value it is given, so neighbour indices such as
     * mEditObject - 5 are also safe to pass.
     */
    int mEditObject = 1;                     // Current edit selection.  
    /**
     * Entry seen by the previous Draw. A mismatch with mEditObject plays one click and is then
     * copied across, so each change of selection clicks once.
     */
    int mEditObjectDrawn = 0;                // Object last drawn. 
    /**
     * Carousel offset below one step, in world units. Draw turns each whole step of 1.5 squares
     * into a change of mEditObject and keeps the remainder strictly between minus one step and
     * plus one step.
     */
    float mEditObjectsX = 0.0f;              // Current edit position.  
    /**
     * Net carousel scroll since InitEditor. FingerUp toggles the selected entry only while this is
     * exactly 0, so after any scroll, taps on the cursor do nothing until InitEditor resets it or
     * an equal scroll back cancels it out.
     */
    float mEditObjectsMoved = 0.0f;          // Positions scrolled.      
    
    /**
     * Fruit type from 6 to 17. GetEditorDaveObject subtracts 6 to index fruitdobjs, and each fruit
     * placed re-rolls it.
     */
    int mEditorFruit = 6;                    // Current fruit type.
    /**
     * Star type from 2 to 5. FingerUp cycles it and GetEditorDaveObject subtracts 2 to index
     * stardobjs.
     */
    int mEditorStar = 2;                     // Current star type.    
    /**
     * Magnet type from 33 to 36. FingerUp cycles it and GetEditorDaveObject subtracts 33 to index
     * magnetdobjs.
     */
    int mEditorMagnet = 33;                  // Current magnet type. 
    
    /**
     * These four are indices into the Global metal, brick, soil and boulder prototype arrays,
     * bounded by the lengths of the matching resource lists below. FingerMapPick sets them from a
     * tapped texture, and DoSaveMap and LoadMapIS save and restore them with the map.
     */
    int mEditorMetal = 0;                    // Current metal index.  
    int mEditorBrick = 0;                    // Current brick index.  
    int mEditorSoil = 0;                     // Current soil index.  
    int mEditorBoulder = 0;                  // Current boulder index.  

    /**
     * Map square of the last edit touch, or -1 when none. FingerMapObject ignores a touch on this
     * same square, so a held or dragging finger acts on each square once per visit.
     */
    int mEditFingerMapX = -1;
    int mEditFingerMapY = -1; 

    /**
     * Screen rectangle of the cursor under the selected carousel entry. DrawEditorObject sets it
     * each frame the cursor is drawn, and FingerUp tests taps against it with inclusive bounds.
     */
    int mEditCursorHX;     // Screen coords of current edit object.     
    int mEditCursorHY; 
    int mEditCursorLX; 
    int mEditCursorLY;     
    
    /**
     * CreateSliders fills this in creation order. CheckBarCoords returns the first slider whose
     * bar holds the point, so where bars overlap the earlier slider wins.
     */
    ArrayList<Slider> mSliders = new ArrayList<Slider>();     // Edit screen value sliders.  
    /**
     * 0 means the press landed on the knob itself, which SliderFingerMove requires before it
     * drags. SliderFingerUp reads the same test's sign, with below zero stepping down and above
     * zero stepping up.
     */
    int mSliderFingerDown;                   // Knob check result at finger down.  
    				
    Slider mTimeSlider = null;        // Sliders. 
    Slider mRingsSlider = null; 
    Slider mWaterSlider = null;
    Slider mWaveSlider = null;
	Slider mSolidSlider = null;
	Slider mLiquidSlider = null;
	Slider mGasSlider = null;
	Slider mPoolasmaSlider = null;
		    
    boolean mDrawStats = false;  // True if info should be shown.
    boolean mEditorHelp = false;  // True if help mode set.     
	/**
	 * When set, the next tap inside the map selects the tapped object's entry through
	 * FingerMapPick instead of editing the square. The pick clears it again.
	 */
	boolean mEditorPick = false; 
	
	/**
	 * Set whenever the overview map must be rebuilt: by InitEditor, after ResizeDaveLevel, and
	 * after DoLoadMap succeeds.
	 */
	boolean mDefineMapWindow = false;   // Set to true to redefine the map window. 
			
	// 
	// Texture ids. 
	// 
	
    int backs[] = {
    		R.drawable.background1, 
    		R.drawable.background2, 
    		R.drawable.background3, 
    		R.drawable.background4, 
    		R.drawable.background5, 
    		R.drawable.background6, 
    		R.drawable.background7, 
    		R.drawable.background8, 
    		R.drawable.background9, 
    		R.drawable.background10, 
    		R.drawable.background11, 
    		R.drawable.background0
    };
    /**
     * Background girder textures. CreateDaveLevelDaveObjects turns each entry into one type 52
     * DaveObject, and the arrays below follow the same pattern with their own types.
     */
    int backgirders[] = {
    		R.drawable.girder1, 
    		R.drawable.girder2, 
    		R.drawable.girder3, 
    		R.drawable.girder4, 
    		R.drawable.girder5, 
    		R.drawable.girder6, 
    		R.drawable.girder7
    };    
    int backarches[] = {
    		R.drawable.arch1, 
    		R.drawable.arch2, 
    		R.drawable.arch3, 
    		R.drawable.arch4
    };    
    /**
     * Order matters here. Entry i becomes mesh type 43 + i, so entries 0-1, 2-3, 4-5 and 6-7 form
     * the pairs that FingerMapObject, the demo scatter and GetLoadDaveObject treat as one group.
     * Those pairs need their support below, above, toward -x and toward +x respectively.
     */
    int mushrooms[] = {
    		R.drawable.mushroomup1, 
    		R.drawable.mushroomup2, 
    		R.drawable.mushroomdown1, 
    		R.drawable.mushroomdown2, 
    		R.drawable.mushroomleft1, 
    		R.drawable.mushroomleft2, 
    		R.drawable.mushroomright1, 
    		R.drawable.mushroomright2, 
    };
    int metals[] = {
    		R.drawable.metal1, 
    		R.drawable.metal2, 
    		R.drawable.metal3
    };
    /**
     * Entry i becomes type 2 + i, which is why mEditorStar runs from 2 to 5.
     */
    int stars[] = {
    		R.drawable.starsolid, 
    		R.drawable.starliquid, 
    		R.drawable.stargas,
    		R.drawable.starpoolasma
    };
    /**
     * Entry i becomes type 33 + i. The demo puts entries 0 and 1 along rows and entries 2 and 3
     * down columns.
     */
    int magnets[] = {
    		R.drawable.magnetup1, 
    		R.drawable.magnetdown1, 
    		R.drawable.magnetleft1, 
    		R.drawable.magnetright1
    };
    /**
     * Solid brick textures for type 19. mEditorBrick, the demo's single brick pick and
     * LoadDaveLevel's brick pick all index this list.
     */
    int bricks[] = {   		
    		R.drawable.brick1, 
    		R.drawable.brick2, 
    		R.drawable.brick3, 
    		R.drawable.brick4, 
    		R.drawable.brick5
    };  
    int dbricks[] = {   		
    		R.drawable.brick1b, 
    		R.drawable.brick2b, 
    		R.drawable.brick3b, 
    		R.drawable.brick4b, 
    		R.drawable.brick5b
    };  
    int soils[] = {   		
    		R.drawable.soil1, 
    		R.drawable.soil2, 
    		R.drawable.soil3, 
    		R.drawable.soil4, 
    		R.drawable.soil5
    };  
    int boulders[] = {  		
    		R.drawable.boulder1, 
    		R.drawable.boulder2, 
    		R.drawable.boulder3, 
    		R.drawable.boulder4, 
    		R.drawable.boulder5
    };  
    // Which fruits may hang below a brick. 
    boolean hangingfruit[] = {
    		true,  
    		true,  
    		true,  
    		true,  
    		false, 
    		true,  
    		false, 
    		true,  
    		false, 
    		true,  
    		false, 
    		false  
    }; 
    
    // 
    // Constructor. 
    // 
    
    public TurdEditor(Global mGlobalObj) {
        mGlobal = mGlobalObj;
        
        // The maggot and turd carousel meshes belong to the editor itself, not to any level, so
        // creating or replacing levels leaves them in place.
        mMaggotMesh = mGlobal.CreateMaggotMesh(); 
        mMaggotDaveObject = new DaveObject(32, 0, 0, false); 
                    
        mTurdMesh = new MyMeshQuad(mGlobal, null, false, 2.0f, 2.0f, 0.0f, MyMeshQuad.MMQT_EDITTURD); 
        mTurdMesh.SetNoDepthReadWrite(true); 
        mTurdDaveObject = new DaveObject(-1, 0, 0, false); 
        
    	InitEditor(); 
    	
    	// Sliders are made once, here. CreateSliders appends to mSliders, so a second call would
    	// add a second set.
    	CreateSliders(); 
    }
    
    // 
    // TurdEditor$InitEditor... Initialise current edit state.  
    // 
    
    public void InitEditor() {
    	// Resets the selection to carousel entry 1 and zeroes the scroll sum, which lets FingerUp
    	// toggle the selected entry again.
    	mEditObject = 1; 
    	mEditObjectsMoved = 0.0f; 
       	
        SetEditCoords(0, 0, 0); 
                
    	mDrawStats = false;  
    	mEditorHelp = false; 
		mEditorPick = false; 
		
		mDefineMapWindow = true;    // Redefine the map window. 
				
		// Forgets the last touched square, so the first tap after a reset is never taken as a
		// repeat.
		ResetFingerMap(); 
    }
    
    // 
    // TurdEditor$SetEditCoords... Sets new current edit coords.   
    // 
    
    public void SetEditCoords(float ex, float ey, float ez) {
        mEditCoords[0] = ex; 
        mEditCoords[1] = ey; 
        mEditCoords[2] = ez; 
    }
    
    // 
    // TurdEditor$CreateSliders... Create edit slider array.  
	//

    public void CreateSliders() {
    	// Lays out two columns of four sliders at z -40, with rows at y 3, 1, -1 and -3 times
    	// size. The left column at x -5.5 holds time, rings, water and wave, and the right column
    	// at x 5.5 holds the four start state counts.
    	float coords[] = new float[3]; 
    	float size = 1.0f; 
    	float width = GetSliderWidth(); 
    	
    	if (mGlobal.IsTablet()) {
    		coords[0] = -5.5f;
    	}
    	else {
    		coords[0] = -5.5f;
    	}
    	
    	coords[2] = -40.0f; 
    	
    	coords[1] = 3.0f * size; 
    	mTimeSlider = new Slider(mGlobal, Slider.SLD_TIME, coords, width, 0.5f, 0, 
    			1800.0f, 0.5f); 
    	mSliders.add(mTimeSlider); 
    	
    	coords[1] = size; 
    	mRingsSlider = new Slider(mGlobal, Slider.SLD_RINGS, coords, width, 0.5f, 1, 
    			100.0f, 1); 
    	mSliders.add(mRingsSlider); 
    	
    	coords[1] = -size; 
    	mWaterSlider = new Slider(mGlobal, Slider.SLD_WATER, coords, width, 0.5f, 0, 
    			100.0f, 0.5f); 
    	mSliders.add(mWaterSlider); 
    	
    	coords[1] = -size * 3; 
    	mWaveSlider = new Slider(mGlobal, Slider.SLD_WAVE, coords, width, 0.5f, 0, 
    			100.0f, 0.5f); 
    	mSliders.add(mWaveSlider); 
    	
    	coords[0] = 5.5f;
    	
    	coords[1] = 3 * size; 
    	mSolidSlider = new Slider(mGlobal, Slider.SLD_SOLID, coords, width, 0.5f, 0, 99, 0); 
    	mSliders.add(mSolidSlider); 
    	
    	coords[1] = size; 
    	mLiquidSlider = new Slider(mGlobal, Slider.SLD_LIQUID, coords, width, 0.5f, 0, 99, 0); 
    	mSliders.add(mLiquidSlider); 
    	
    	coords[1] = -size; 
    	mGasSlider = new Slider(mGlobal, Slider.SLD_GAS, coords, width, 0.5f, 0, 99, 0); 
    	mSliders.add(mGasSlider); 
    	
    	coords[1] = -size * 3; 
    	mPoolasmaSlider = new Slider(mGlobal, Slider.SLD_POOLASMA, coords, width, 0.5f, 0, 99, 0); 
    	mSliders.add(mPoolasmaSlider); 
    }

    /**
     * Bar width is 9.5 on tablets and 9.0 otherwise, and every slider gets the same width.
     */
    public float GetSliderWidth() {
        return mGlobal.IsTablet() ? 9.5f : 9.0f;
    }

    /**
     * BtnSettings calls this each time it opens the stats panel, right after recounting rings.
     */
    public void SetSliderPositions() {
    	for (int i = 0; i < mSliders.size(); i++) {
    		Slider sld = mSliders.get(i);  
            sld.SetPosition(); 
    	}
    }
    
    // 
    // TurdEditor$CheckBarCoords... See if screen coords is for a slider bar.  
    // 

    public Slider CheckBarCoords(int x, int y) {
    	Slider sld; 
    	Slider psld = null; 
    	
    	for (int i = 0; i < mSliders.size(); i++) {
    		sld = mSliders.get(i);  

	        // Bounds are inclusive on all four sides. A slider whose bar has no screen coords yet
	        // is passed over, and the result is null when no bar contains the point.
	        if (sld.mBarScreenDefined && 
	        		x >= sld.mBarScreenLX && x <= sld.mBarScreenHX && 
	        		y >= sld.mBarScreenLY && y <= sld.mBarScreenHY) {
	        	psld = sld; 
	        	break; 
	        }
    	}
    	
    	return psld; 
    }

    // 
    // TurdEditor$SliderFingerDown/-Move/-Up.... Manage clicks inside slider area.  
    // 
    
    public void SliderFingerDown(Slider sld, int x, int y) {
    	// Keeps the knob test from the press so that later moves know whether the drag began on
    	// the knob.
    	mSliderFingerDown = sld.CheckKnobCoords(x, y); 
    }
    
    /**
     * Uses the release point, not the press point. A release to either side of the knob steps the
     * value once, and a release on the knob (result 0) leaves the value to the drag.
     */
    public void SliderFingerUp(Slider sld, int x, int y) {
    	int k = sld.CheckKnobCoords(x, y); 
    	
    	if (k < 0)
    		sld.Decrease(); 
    	if (k > 0)
    		sld.Increase(); 
    }
    
    /**
     * Dragging follows x only, and only when the press began on the knob.
     */
    public void SliderFingerMove(Slider sld, int x, int y) {
    	if (mSliderFingerDown == 0)   // Only drag knob if had touched it. 
    		sld.Update(x); 
    }
    
    // 
    // TurdEditor$SetEditorMapName... Set name on map overview window. 
    // 
    
    public void SetEditorMapName(String name) {
        // Both steps go through Global helpers. For example, my_first_map with its extension ends
        // up shown as my first map.
        mMapName = mGlobal.RemoveExtn(name); 
	    mMapName = mGlobal.ReplaceUScoresWithSpaces(mMapName); 
    }

    // 
    // TurdEditor$FingerUp... Detect screen finger up for editor icon. 
    // 

    public void FingerUp(int x, int y) {
    	// If no scrolling, and tapped on the current object, toggle its state! 

    	if (mEditObjectsMoved == 0 && x >= mEditCursorLX && x <= mEditCursorHX && 
    			y >= mEditCursorLY && y <= mEditCursorHY) {
    		// Only the star and magnet entries respond to a tap. Stars run 2, 3, 4, 5 and back to
    		// 2, and magnets run 33 to 36 and back to 33, which changes the prototype
    		// GetEditorDaveObject returns for the next placement.
    		switch (GetEditorDaveObjectType(mEditObject)) {
    		case 2: 
    			if (mEditorStar == 5)
    				mEditorStar = 2; 
    			else
    				mEditorStar++; 
    			break; 
    			
    		case 33: 
    			if (mEditorMagnet == 36)
    				mEditorMagnet = 33; 
    			else
    				mEditorMagnet++; 
    			break; 
    		}    		
    	}
    }
     
    // 
    // TurdEditor$RandomEditorObjects... Set random values for edit map creation. 
    // 

    public void RandomEditorObjects() {
		// Each index is drawn from 0 to its list length minus 1, so metal falls in 0 to 2 and
		// brick, soil and boulder in 0 to 4.
		mEditorMetal = mGlobal.mRndNum.nextInt(metals.length);
		mEditorMetal = mGlobal.mRndNum.nextInt(metals.length);
		mEditorBrick = mGlobal.mRndNum.nextInt(bricks.length);
		mEditorSoil = mGlobal.mRndNum.nextInt(soils.length);		
		mEditorBoulder = mGlobal.mRndNum.nextInt(boulders.length);
    }

    // 
    // TurdEditor$UpdateEditorTilt... Update position of edit cursor from phone tilt. 
    // 

    public void UpdateEditorTilt() {
		DaveLevel dlev; 
		float ex, ey, exx, eyy; 
		float min = 10.0f; 

    	// Does nothing without a play level, or while the screen alpha is anything other than
    	// exactly 1.
    	dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 

    	if (dlev == null)
    		return; 
    	if (mGlobal.mScreenAlpha != 1.0f) 
    		return; 
    	
		ex = mEditCoords[0]; 
		ey = mEditCoords[1]; 
		
   		// Readings under 10 in size on either axis are a dead zone. Beyond it, the move is the
   		// whole reading over 20: an x tilt of 15 takes 0.75 off x, and a z tilt of -12 moves y by
   		// -0.6 on that call.
   		if (mGlobal.mTiltXAngle <= -min)   //  Sensor values
   			ex -= mGlobal.mTiltXAngle / 20.0f;
   		else if (mGlobal.mTiltXAngle >= min)
   			ex -= mGlobal.mTiltXAngle / 20.0f;
   		
   		if (mGlobal.mTiltZAngle <= -min) 
   			ey += mGlobal.mTiltZAngle / 20.0f;
   		else if (mGlobal.mTiltZAngle >= min) 
   			ey += mGlobal.mTiltZAngle / 20.0f;
   		
   		// Clamps symmetrically about 0, to the level's high edge less half a square. For example,
   		// mHighX 50 with mXYSize 2 keeps x between -49 and 49.
   		exx = dlev.mHighX - dlev.mXYSize / 2.0f; 
   		eyy = dlev.mHighY - dlev.mXYSize / 2.0f; 
   	
   		if (ex < -exx) 
   			ex = -exx; 
   		if (ex > exx) 
   			ex = exx; 
   			
   		if (ey < -eyy) 
   			ey = -eyy; 
   		if (ey > eyy) 
   			ey = eyy; 
	
		SetEditCoords(ex, ey, 0); 
	}

    // 
    // TurdEditor$ResetFingerMap ... Clear where finger last touched in map. 
    // 
    
    public void ResetFingerMap() {
    	mEditFingerMapX = -1; 
    	mEditFingerMapY = -1; 
    }
    
    // 
    // TurdEditor$FingerMap... Adjust map position for chosen object. 
    // 

    public void FingerMap(int x, int y) {
		DaveLevel dlev; 
		float wx, wy; 
		float worldcoords1[] = new float[4]; 
		float worldcoords2[] = new float[4]; 
		float intercept[] = new float[3]; 
		int dx, dy; 
		DaveObject dobj; 
		MyRenderer mr; 
		MyMeshLines mml; 
		
		dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
		mml = mGlobal.mMapLinesMesh; 
		
		if (dlev == null) 
			return; 
		
		// A tap inside the overview window jumps the edit point. The tap's fraction across the
		// window runs from mHighX toward lower x, and its fraction down the window from mLowY
		// upward. For example, 0.25 across a 100 square level of size 2 gives x = mHighX - 50.
		if (x >= mml.mScreenCoords[0] && x <= mml.mScreenCoords[2] && 
				y >= mml.mScreenCoords[1] && y <= mml.mScreenCoords[3]) {
			wx = (float)(x - mml.mScreenCoords[0]) / (float)(mml.mScreenCoords[2] - mml.mScreenCoords[0]); 
			wy = (float)(y - mml.mScreenCoords[1]) / (float)(mml.mScreenCoords[3] - mml.mScreenCoords[1]); 
			
			mEditCoords[0] = dlev.mHighX - dlev.mWidth * dlev.mXYSize * wx; 
			mEditCoords[1] = dlev.mLowY + dlev.mHeight * dlev.mXYSize * wy; 
			
			return; 
		}
		  
		// Any other tap is cast as a ray from the screen point and met with the plane z = mWorldZ,
		// and the square holding that point is the one edited.
		mr = mGlobal.mSurfaceView.mRenderer; 
		mr.ScreenToWorld(x, y, worldcoords1, worldcoords2); 
		mGlobal.mMyMaths.PointAlongLineAtZ(worldcoords1, worldcoords2, dlev.mWorldZ, intercept); 
		
		dx = dlev.GetMapX(intercept[0]); 
		dy = dlev.GetMapY(intercept[1]); 

		// Only squares 1 to mWidth - 1 and 1 to mHeight - 1 go on to be picked or edited, so row 0
		// and column 0 are never touched by a tap.
		if (dx <= 0 || dx >= dlev.mWidth || dy <= 0 || dy >= dlev.mHeight) 
			return; 
		
	    dobj = dlev.GetMapObject(dx, dy); 
	    
	    // In pick mode the tapped square is only read, never changed.
	    if (mEditorPick)
		    FingerMapPick(dobj); 
	    else
		    FingerMapObject(dlev, dobj, dx, dy); 
    }

    // 
    // TurdEditor$FingerMapObject... Place or erase currently selected object. 
    // 
    
    public void FingerMapObject(DaveLevel dlev, DaveObject dobj, int dx, int dy) {
		DaveObject edobj; 
		DaveObject odobj; 
		int g; 
		int m; 
    	boolean fallable; 
    	boolean set;
    	int ox, oy; 
    	MyMeshQuad mmq; 
    	
    	// Ignore repeated touches on the same square.  
    	
    	if (mEditFingerMapX == dx && mEditFingerMapY == dy)
    		return; 
    	
		// Stored before any check, so a refused placement also blocks retries on this square until
		// the finger reaches another one or ResetFingerMap runs.
		mEditFingerMapX = dx; 
		mEditFingerMapY = dy; 
		
		// The turd entry moves the start point instead of editing the map, and only onto an empty
		// square. The first turd mesh follows it, and the square is not queued for update.
		if (GetEditorDaveObjectType(mEditObject) == -1) {
			// Place turd. 
			
			if (dobj == null) {
		   		dlev.mStartCoords[0] = dlev.GetWorldX(dx); 
		   		dlev.mStartCoords[1] = dlev.GetWorldY(dy); 
		   		mGlobal.mTurdMeshes[0].SetWorldCoords(dlev.mStartCoords); 
			}

			// usedlx of -1 marks the used area box as stale, so DrawMapWindow recomputes it on the
			// next frame.
			mGlobal.mDaveLevels[Global.DLEVEL_PLAY].usedlx = -1; 
	   		return; 
		}
		
		edobj = GetEditorDaveObject(mEditObject); 
		
		// Global's update lock stays raised for the whole edit. There is no return between here
		// and the decrement, so each raise is matched once the method runs to its end.
		mGlobal.mUpdateMapXYLock++; 
		
		if (edobj != null) {
			// Whether the chosen type falls comes from the shared fallable_objs table, indexed by
			// type.
			fallable = mGlobal.mGameMeshConstants.fallable_objs[edobj.mType];
			
			// Maggots... Must be placed on top of other objects, which are the 
			// objects they are supported by if not falling.  
			
			if (edobj.mType == 32) {
				// A maggot is placed only where CanSupportMaggot allows it. Each placement then
				// builds a new DaveObject with its own maggot mesh, registered in the level and
				// queued in mCreateShaderMeshes, so every placed maggot has its own object and
				// mesh. It is also treated as fallable, so an empty square below it gets a brick.
				if (dlev.CanSupportMaggot(dx, dy)) {
					fallable = true; 
					
					g = 32;  
					mmq = mGlobal.CreateMaggotMesh(); 
					mGlobal.mCreateShaderMeshes.add(mmq); 
					m = dlev.AddMesh(mmq); 
	                edobj = new DaveObject(g, m, 52, false); 
	                dlev.AddRefDaveObject(edobj); 					
				}
				else
					edobj = null; 				
			}
			
			// Mushrooms... Need a supporting brick or soil next to them.   
			
			ox = 0; 
			oy = 0; 
			
			// A mushroom needs a brick (type 19) or soil (type 21) beside it. Types 43 and 44 look
			// one square down in y, 45 and 46 one square up, 47 and 48 toward -x, and 49 and 50
			// toward +x; without such a neighbour the placement is dropped.
			if (edobj != null && (edobj.mType == 43 || edobj.mType == 44))  
				oy = 1; 
			if (edobj != null && (edobj.mType == 45 || edobj.mType == 46)) 
				oy = -1; 
			if (edobj != null && (edobj.mType == 47 || edobj.mType == 48)) 
				ox = -1; 
			if (edobj != null && (edobj.mType == 49 || edobj.mType == 50)) 
				ox = 1; 
			
			if (ox != 0 || oy != 0) {
				odobj = dlev.GetMapObject(dx + ox, dy + oy); 
				
				if (odobj == null)
					edobj = null; 
				else if (odobj.mType != 19 && odobj.mType != 21) 
					edobj = null; 
			}
			
			// Nothing happens when the square's first object is already this very prototype, so
			// tapping the same square again with the same entry changes nothing.
			if (edobj != null && dobj != edobj) {
				set = true; 
				
				// A faller over an empty square first gets a brick of the current brick choice
				// beneath it. If that brick is refused, set is false and the object is not placed.
				if (fallable) {
					if (dlev.MapSquareEmpty(dx, dy + 1)) {
						// Place temporary brick to support this object. 
				
						set = dlev.SetMapObject(dx, dy + 1, mGlobal.brickdobjs[mEditorBrick], true);
				        // Squares are queued as x in the high 16 bits and y in the low 16, so (3,
				        // 7) becomes 0x30007. AddRandomFruit unpacks the same form.
				        mGlobal.mUpdateMapXY.add( dx << 16 | (dy + 1)); 
			        }
				}
					
				if (set) {
					// An occupied square is emptied before the new object is set, and so is every
					// maggot square.
					if (dobj != null || edobj.mType == 32)  
						dlev.SetMapObject(dx, dy, null, false); 

					// Neighbouring mushrooms are rechecked only when SetMapObject accepts the
					// object.
					if (dlev.SetMapObject(dx, dy, edobj, true)) 
			        	EditorObjectAdded(dlev, edobj, dx, dy); 
				
					// Placing any fruit re-rolls mEditorFruit to a random type from 6 to 17, so
					// fruit taps in a row give varied fruit.
					if (edobj.mType >= 6 && edobj.mType <= 17)  
						mEditorFruit = mGlobal.mRndNum.nextInt(12) + 6; 
					
			        mGlobal.mUpdateMapXY.add( dx << 16 | dy); 
				}
			}
		}
		else {
			// No object chosen. Remove what is there and clear map square.  
			
			edobj = dlev.GetMapObject(dx, dy); 
			// An entry with no prototype works as an eraser. One example is type 0, which
			// FingerMapPick selects when the tapped square is empty. After the erase,
			// EditorObjectRemoved rechecks neighbouring mushrooms and clears fallers resting
			// above.
			dlev.SetMapObject(dx, dy, null, false); 
        	EditorObjectRemoved(dlev, dx, dy); 
			
	        mGlobal.mUpdateMapXY.add( dx << 16 | dy); 
		}
		
		mGlobal.mUpdateMapXYLock--; 
		mGlobal.mDaveLevels[Global.DLEVEL_PLAY].usedlx = -1; 
    }
    
    // 
    // TurdEditor$EditorObjectAdded... Do housekeeping when an 
    // object is successfully added to editor's map. 
    // 
    
    public void EditorObjectAdded(DaveLevel dlev, DaveObject dobj, int mx, int my) {
		// Reruns CheckSquareMushroom on the squares at y - 1, y + 1, x - 1 and x + 1, so mushrooms
		// next to the new object are evaluated again.
		dlev.CheckSquareMushroom(mx, my - 1, false);     
		dlev.CheckSquareMushroom(mx, my + 1, false);   
		dlev.CheckSquareMushroom(mx - 1, my, false);  
		dlev.CheckSquareMushroom(mx + 1, my, false);  
    }
    
    // 
    // TurdEditor$EditorObjectRemoved... Do editor specific housekeeping when 
    // an object is removed during map design. 
    // 
    
    public void EditorObjectRemoved(DaveLevel dlev, int mx, int my) {
    	DaveObject dobj; 
    	
		dlev.CheckSquareMushroom(mx, my - 1, false);   
		dlev.CheckSquareMushroom(mx, my + 1, false);    
		dlev.CheckSquareMushroom(mx - 1, my, false);   
		dlev.CheckSquareMushroom(mx + 1, my, false);   
		
		// Remove anything above that can no longer be supported. 
		
		my--; 
		
		// Walks upward from the emptied square. If the square above holds a faller or a maggot, it
		// is emptied and the method recurses from there, clearing the whole stack up to the first
		// non-faller. Row 0 is never reached. For example, removing (5, 10) under fruit at (5, 9)
		// and (5, 8) clears both.
		if (my > 0) {
    		dobj = dlev.GetMapObject(mx, my); 
    		
    		if (dobj != null && 
    				(mGlobal.mGameMeshConstants.fallable_objs[dobj.mType] || 
    				dobj.mType == 32)) {
    			dlev.SetMapObject(mx, my, null, false); 
    			EditorObjectRemoved(dlev, mx, my); 
    		}
		}		
    }
    
    // 
    // TurdEditor$FingerMapPick... Select the edit object matching the tapped map object.  
    // 
    
    public void FingerMapPick(DaveObject dobj) {
    	int type, i; 
    	
    	// Pick mode lasts for one tap: it is cleared before the search, whether or not a match is
    	// found.
    	mEditorPick = false; 
    	
    	type = 0; 
    	if (dobj != null)
    	    type = dobj.mType; 
    	
    	// All twelve fruit types share the carousel entry of type 6, and the tapped fruit itself
    	// goes into mEditorFruit. An empty square searches for type 0.
    	if (dobj != null && dobj.mType >= 6 && dobj.mType <= 17) {
    		mEditorFruit = dobj.mType; 
    		type = 6; 
    	}
	
    	// The first editor_objects entry with a matching type wins and also resets the carousel
    	// offset. When nothing matches, the selection is left unchanged.
    	for (i = 0; i < mGlobal.mGameMeshConstants.editor_objects.length; i++) {
    		if (mGlobal.mGameMeshConstants.editor_objects[i] == type) {
    			mEditObject = i; 
    			
           		mEditObjectsX = 0.0f; 
    			
    			// For the four textured families, the tapped object's texture id is mapped back to
    			// its prototype index. dobj is never null here, because these types only come from
    			// a tapped object.
    			switch (type) {
    			case 18: 
    				mEditorMetal = GetEditObjectTexture(mGlobal.metaltxts, dobj.mTexture); 
    				break; 
    				
    			case 19: 
    				mEditorBrick = GetEditObjectTexture(mGlobal.bricktxts, dobj.mTexture); 
    				break; 
    				
    			case 21: 
    				mEditorSoil = GetEditObjectTexture(mGlobal.soiltxts, dobj.mTexture); 
    				break; 
    				
    			case 22: 
    				mEditorBoulder = GetEditObjectTexture(mGlobal.bouldertxts, dobj.mTexture); 
    				break; 
    			}
    			
    			break; 
    		}
    	}
    }
    
    // 
    // GetEditObjectTexture... Returns index of texture in array, else the texture.  
    // 

    public int GetEditObjectTexture(int txts[], int txt) {
    	int i; 
    	
    	// Matches by id and returns on the first hit, for example 1 when txts[1] equals txt.
    	// Without a match the id itself comes back, which is a texture id and not an index into
    	// txts.
    	for (i = 0; i < txts.length; i++) {
    		if (txts[i] == txt) {
    			return (i); 
    		}
    	}
    	    	
    	return (txt); 
    }
    
    // 
    // TurdEditor$ScrollEditObjects... Scroll objects horizontally.  
    // 

    public void ScrollEditObjects(int x) {
    	// Each 50 pixels of swipe is one world unit. A 100 pixel swipe moves the offset by -2 and
    	// adds 2 to the scroll sum, so the carousel moves against the sign of x.
    	float dx = x / 50.0f; 
    	
    	mEditObjectsX -= dx; 
    	
    	mEditObjectsMoved += dx; 
    }
    
    // 
    // TurdEditor$Draw... Draw the currently edited map. 
    // 

    public void Draw(MyRenderer mr) {
    	int l; 
		DaveLevel dlev; 
		float xs; 
		float cp[] = new float[3]; 
		
		dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 

		if (dlev != null) {
			xs = dlev.mXYSize; 
	
			// Check for scroll of the editor objects to the left or right.  
			
			l = mGlobal.mGameMeshConstants.editor_objects.length; 
			
			// One carousel step is 1.5 squares. With mXYSize 2 a step is 3, so an offset of 7
			// becomes two steps forward with 1 left over.
			xs *= 1.5f; 
	    	while (mEditObjectsX >= xs) { 
	    		mEditObjectsX -= xs; 
	    		mEditObject += 1; 
	    	}
	    	
	    	while (mEditObjectsX <= -xs) { 
	    		mEditObjectsX += xs; 
	    		mEditObject -= 1; 
	    	}
	    	
	    	// Negative indices are raised by whole lengths before %, because Java's % keeps the
	    	// sign of the left operand. For example, -1 with 20 entries becomes 19.
	    	while (mEditObject < 0) 
	    		mEditObject += l; 
	    	mEditObject = mEditObject % l; 	
	    	
	    	// Sound click. 
	    	
	    	if (mEditObjectDrawn != mEditObject) {
	    		// The click sample plays once per change of selection, during the frame that first
	    		// draws it.
	    		mEditObjectDrawn = mEditObject; 
	    		mGlobal.RequestSample(Global.SFX_PLINK1, false); 
	    	}
		}
		
		// Camera movement for the background stars.   
    	
		cp[0] = (mr.mCameraX - mEditCoords[0]) / 100.0f; 
		// The offset for the background stars is the camera's old position less the new edit
		// point, over 100. It is taken before SetCameraCoords moves the camera.
		cp[1] = (mr.mCameraY - mEditCoords[1]) / 100.0f; 		
		
		// The camera follows the edit point every frame, and the light source is set to the
		// camera's position.
		mr.SetCameraCoords(mEditCoords[0], mEditCoords[1], mr.mCameraZ); 
      	mr.mLightSource[0] = mr.mCameraX; 
       	mr.mLightSource[1] = mr.mCameraY; 
       	mr.mLightSource[2] = mr.mCameraZ; 
		
    	mr.DrawBackgroundStars(cp); 
		
    	// Draws the grid, turds, level and water, then either the overview window and carousel or,
    	// in their place, the stats panel.
    	DrawEditorGrid(mr, mr.mCameraX, mr.mCameraY); 
    	
    	mr.DrawTurdMeshes(); 

    	dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 

		if (dlev != null) 
			dlev.Draw(mr, mr.mCameraX, mr.mCameraY); 

		
		if (mGlobal.mFrameHasWater) 
 	    	mr.DrawWater();    		
     	
		if (!mDrawStats) {
    		if (dlev != null)
    	    	DrawMapWindow(mr, dlev); 
    		
	    	DrawEditorObjects(mr); 
		}
  
		if (mDrawStats)  
	    	DrawStats(mr);    		
    }
    
    // 
    // TurdEditor$DrawEditorGrid... Draw translucent grid in centre for edit snapping. 
    // 
    
    public void DrawEditorGrid(MyRenderer mr, float wx, float wy) {
		DaveLevel dlev; 
		DaveObject dobj; 
		MyMeshQuad mmq; 
		int cx, cy, mx, my, x, y; 
		float alpha; 
		
		dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 

		if (dlev == null)
			return; 
		
		// Borrows the shared game mesh 21, the soil type, and puts its alpha and texture back
		// afterwards, so later users of the mesh see it as it was.
		mmq = (MyMeshQuad)mGlobal.mGameMeshes.get(21); 
		
		cx = dlev.GetMapX(wx); 
    	cy = dlev.GetMapY(wy); 
		
		alpha = mmq.mAlphaValue; 
		mmq.mAlphaValue = 92.0f; 
		mmq.mTexId = mr.mGridTextures[0];  // solid.

		// Covers the visible window of squares around the square under the camera.
		for (y = -dlev.mVisibleHeight; y <= dlev.mVisibleHeight; y++) {
    		my = cy + y; 
    		
    		for (x = -dlev.mVisibleWidth; x <= dlev.mVisibleWidth; x++) {
        		mx = cx + x; 
        		
         		dobj = dlev.GetMapObject(mx, my); 
         		
        		// Only empty squares where x XOR y is even get a tile, and squares on every fifth
        		// row or column are skipped. For example, (2, 4) gets a tile, while (2, 3) and (5,
        		// 1) do not.
        		if (dobj == null && ((mx ^ my) & 1) == 0) {
    				if (mx % 5 == 0 || my % 5 == 0) {
    					continue; 
    				}
    				
        			mmq.SetWorldCoords(dlev.GetWorldX(mx), dlev.GetWorldY(my), dlev.mWorldZ); 
    				mr.DrawMesh(mmq); 
    			}
    		}
		}
		
		mmq.mAlphaValue = alpha; 
		mmq.mTexId = -1; 
    }
    
    /**
     * Draws the overview texture when one exists, then its outline, then a window outline placed
     * by the camera's share of the level's half extent, with the x offset subtracted as in
     * FingerMap. For example, camera x 25 on a 100 square level of size 2, with outline width 10,
     * gives x = 25 / 100 * 5 = 1.25.
     */
    public void DrawMapWindow(MyRenderer mr, DaveLevel dlev) {
    	int cx, cy; 
    	MyMeshQuad mmq; 
    	MyMeshLines mmml, wmml, umml; 
    	float w, h, x, y; 
    	 	
    	mmq = mGlobal.mMapMesh; 
    	mmml = mGlobal.mMapLinesMesh; 
    	
		if (mr.mMapTexture != null) {
	        mmq.SetWorldCoords(mGlobal.mMapMeshX, mGlobal.mMapMeshY, mGlobal.mMapMeshZ); 
	        mmq.mTexId = mr.mMapTexture[0]; 
	        mr.DrawMesh(mmq); 
			mmq.mTexId = -1; 
		}
		
       	mmml.SetWorldCoords(mGlobal.mMapMeshX, mGlobal.mMapMeshY, mGlobal.mMapMeshZ); 
    	mmml.mAlphaValue = 127; 
 	
       	mr.DrawMesh(mmml); 

    	w = mmml.mWidth / 2.0f; 
    	h = mmml.mHeight / 2.0f; 
    	
        wmml = mGlobal.mWindowLinesMesh; 
        
        x = mr.mCameraX / (dlev.mWidth * dlev.mXYSize / 2.0f) * w; 
        y = mr.mCameraY / (dlev.mHeight * dlev.mXYSize / 2.0f) * h; 

       	wmml.SetWorldCoords(mGlobal.mMapMeshX - x, mGlobal.mMapMeshY + y, mGlobal.mMapMeshZ); 
       	mr.DrawMesh(wmml); 

		// A stale box is recomputed here. If FindUsedColumn still returns -1, the box is left
		// undrawn this frame.
		if (dlev.usedlx == -1)
			GetDaveLevelUsedArea(dlev); 
		
		if (dlev.usedlx != -1) {
	        // The used lines mesh is rebuilt each frame from the current box, then placed at the
	        // box's centre square. Integer division means columns 10 to 30 centre on 20 and
	        // columns 10 to 31 on 20 as well.
	        mGlobal.DefineUsedLinesMesh(); 
	        umml = mGlobal.mUsedLinesMesh; 
	        umml.LoadVertices(); 
	        
	    	cx = dlev.usedlx + (dlev.usedhx - dlev.usedlx) / 2; 
	    	cy = dlev.usedly + (dlev.usedhy - dlev.usedly) / 2; 
	    	x = dlev.GetWorldX(cx);  
	    	y = dlev.GetWorldY(cy);  
	    	
	        x = x / (dlev.mWidth * dlev.mXYSize / 2.0f) * w; 
	        y = y / (dlev.mHeight * dlev.mXYSize / 2.0f) * h; 
	        
	       	umml.SetWorldCoords(mGlobal.mMapMeshX - x, mGlobal.mMapMeshY + y, mGlobal.mMapMeshZ); 
	       	umml.mAlphaValue = 127; 
	       	
	       	mr.DrawMesh(umml); 
		}
    }

    // 
    // TurdEditor$DrawStats... Draw the map stats on screen. 
    // 
    
    public void DrawStats(MyRenderer mr) {
    	DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
    	MyMeshQuad led = mGlobal.mLEDMesh2; 
    	float w, x, y, z; 
    	float iconx, icony, iconz, iconsize; 
    	
    	w = led.mWidth; 
    	// Digits run along x from -10.5 LED widths. Each draw helper returns the x just past what
    	// it drew, which chains the figures into one line.
    	x = -w * 10.5f; 
    	y = 1.6f; 
		z = mGlobal.mBtnSolidMesh.mWorldCoords[2]; 
		iconx = -w * 1.5f; 
		icony = -w * 2.5f;   // Up.
		iconz = mGlobal.GetButtonZ(MyMeshQuad.MMQT_BTNSOLID); 		
		iconsize = w * 6.0f; 
				
    	// Time limit.  
    	
        x = DrawLED2Digits(mr, x, y, z, dlev.mTimeMins); 
    	DrawDigitsIcon(mr, x - w / 4.0f, y + icony, z + iconz, iconsize, 0);  // Timer.  
    	x = DrawLED1Digit(mr, x, y, z, 10);  // :.  
        x -= mGlobal.mLEDMesh2.mWidth / 2.0f;
        x = DrawLED2Digits(mr, x, y, z, dlev.mTimeSecs); 
        x = DrawLED1Digit(mr, x, y, z, 12);  
    	
    	// Ring counts, then start state counts. 
    	
        x = DrawLED2Digits(mr, x, y, z, dlev.mRingsRequired); 
    	DrawDigitsIcon(mr, x, y + icony, z + iconz, iconsize, 1);  // Rings.  
    	x = DrawLED1Digit(mr, x, y, z, 11);  // /
        x = DrawLED2Digits(mr, x, y, z, dlev.mRingsCount); 
        x = DrawLED1Digit(mr, x, y, z, 12);  
        
        // The four start state icons are 80% of the size of the timer and ring icons and are
        // shifted by iconx.
        iconsize *= 0.8f; 
        x = DrawLED2Digits(mr, x, y, z, dlev.mStartSolid); 
    	DrawDigitsIcon(mr, x + iconx, y + icony, z + iconz, iconsize, 4);  // Solid.  
        x = DrawLED1Digit(mr, x, y, z, 12);  
        x = DrawLED2Digits(mr, x, y, z, dlev.mStartLiquid); 
    	DrawDigitsIcon(mr, x + iconx, y + icony, z + iconz, iconsize, 5);  // Liquid.  
        x = DrawLED1Digit(mr, x, y, z, 12);  
        x = DrawLED2Digits(mr, x, y, z, dlev.mStartGas); 
    	DrawDigitsIcon(mr, x + iconx, y + icony, z + iconz, iconsize, 6);  // Gas.  
        x = DrawLED1Digit(mr, x, y, z, 12);  
        x = DrawLED2Digits(mr, x, y, z, dlev.mStartPoolasma); 
    	DrawDigitsIcon(mr, x + iconx, y + icony, z + iconz, iconsize, 7);  // Poolasma.   

	    // The sliders are drawn last, over the figures.
	    for (int i = 0; i < mSliders.size(); i++) {
    		Slider sld = mSliders.get(i);  
            sld.Draw(mr); 
	    }
   }

    // 
    // TurdEditor$DrawDigitsIcon... Draw a digits icon.  
    // 
    
    public void DrawDigitsIcon(MyRenderer mr, float x, float y, float z, float size, int ind) {
    	MyMeshQuad mmq; 
    	
    	// All icons share one mesh. Its vertices are rebuilt for the requested size on every call
    	// before the texture mSliderTextures[ind] is applied, and the texture is cleared after
    	// drawing.
    	mmq = mGlobal.mSliderIconMesh; 
        
	    mmq.SetWorldCoords(x, y, z); 
         
    	mmq.SetSizes(size, size); 
		mmq.mNextVertex = 0; 
		mmq.CreateVertices(); 
		
		mmq.LoadVertices(); 
		
		mmq.mTexId = mr.mSliderTextures[ind];  
        mr.DrawMesh(mmq); 
		mmq.mTexId = -1; 
    }
    
    // 
    // TurdEditor$DrawLED1Digit... Draw an LED for a single character.  
    // 
    
    public float DrawLED1Digit(MyRenderer mr, float x, float y, float z, int n) {
    	MyMeshQuad led = mGlobal.mLEDMesh2; 
    	// A negative n draws texture 0. An n past the last texture draws nothing, but the returned
    	// x still moves on by one LED width.
    	int l = mr.mLEDTextures2.length - 1; 
    	
    	if (n < 0) 
    		n = 0; 
    	if (n <= l) {
	        led.SetWorldCoords(x, y, z); 
	        led.mTexId = mr.mLEDTextures2[n]; 
	        mr.DrawMesh(led); 
    	}
    	
    	return (x + led.mWidth);
    }
    
    // 
    // TurdEditor$DrawLED2Digits... Draw 2 LEDs for a value from 0 to 99.  
    // 
    
    public float DrawLED2Digits(MyRenderer mr, float x, float y, float z, int n) {
    	MyMeshQuad led = mGlobal.mLEDMesh2; 
    	
    	// Clamps to 0 to 99, so 123 shows 99 and -4 shows 00. Both digits use the same shared
    	// mesh, one after the other.
    	if (n < 0) 
    		n = 0; 
    	if (n > 99) 
    		n = 99; 
    	
    	// Tens. 
        led.SetWorldCoords(x, y, z); 
        led.mTexId = mr.mLEDTextures2[n / 10]; 
        mr.DrawMesh(led); 
     	
        // Units.  
        x += led.mWidth; 
        led.SetWorldCoords(x, y, z); 
    	led.mTexId = mr.mLEDTextures2[n % 10]; 
        mr.DrawMesh(led); 

    	led.mTexId = -1; 
    	 	
    	return (x + led.mWidth);
    }
 
   
    // 
    // TurdEditor$DrawEditorObjects... Draw sample available objects under the cursor. 
    // 
    
    public void DrawEditorObjects(MyRenderer mr) {		
    	int ei; 
    	DaveLevel dlev; 
    	float ew; 
    	
    	dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
    	
    	if (dlev == null)
    		return; 
    	
    	// Shows the selected entry with the cursor, plus five neighbours on each side 1.5 squares
    	// apart. Entries at positive offsets are lower indices, because they use mEditObject - ei.
    	ew = dlev.mXYSize * 1.5f; 

    	// An alpha of 255 skips the edge fade, and true asks for the cursor and the tap rectangle.
    	DrawEditorObject(mr, 0, 255, mEditObject, true);  
    	
    	for (ei = 1; ei <= 5; ei++) {
    		DrawEditorObject(mr, ew * ei, 0, mEditObject - ei, false);  
    		DrawEditorObject(mr, -ew * ei, 0, mEditObject + ei, false);  
    	}
    }
    
    public void DrawEditorObject(MyRenderer mr, float ox, float alpha, int eo, boolean draw) {
    	int type; 
    	DaveObject dobj; 
    	
		type = GetEditorDaveObjectType(eo); 
		
		if (type == -1)   
			DrawEditorObject(mr, mTurdDaveObject, mTurdMesh, ox, alpha, eo, draw); 

		if (type == 32) 
			DrawEditorObject(mr, mMaggotDaveObject, mMaggotMesh, ox, alpha, eo, draw); 
		else {
			dobj = GetEditorDaveObject(eo);  
			DrawEditorObject(mr, dobj, null, ox, alpha, eo, draw); 
		}
    	
    	return; 
    }
    
    /**
     * Places the mesh 8.5 units below the camera at the carousel offset and draws it. Texture and
     * alpha are then reset to -1 and 255, because prototype meshes are shared with the level.
     */
    public void DrawEditorObject(MyRenderer mr, DaveObject dobj, MyMeshQuad mm, float ox, 
    		float alpha, int eo, boolean draw) {
    	MyMeshQuad mmq; 
    	float wx, lx, hx, s, ambient, z; 
    	DaveLevel dlev; 
    	    	
    	dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
    	
    	wx = mEditObjectsX + ox; 
    	
    	if (dobj != null) {
        	if (mm == null)
        		mmq = (MyMeshQuad)dlev.mMeshes.get(dobj.mMesh); 
        	else
        		mmq = mm; 

    		mmq.SetWorldCoords(mr.mCameraX + wx, mr.mCameraY - 8.5f, 0.0f); 
        	    	
        	// Set alpha. 
        	
        	if (alpha == 0) {
        		// Fade out towards the ends. 
        		
        		lx = dlev.mXYSize * 1.5f * 3; 
            	hx = dlev.mXYSize * 1.5f * 5; 
        	
            	// An alpha of 0 requests a fade by distance: under 3 steps it is 192, past 5 steps
            	// it is 0, and linear in between. With a step of 3, an |wx| of 12 lies halfway
            	// between 9 and 15, giving alpha 96.
            	wx = Math.abs(wx); 
            	
            	if (wx < lx)
            		alpha = 192; 
            	else if (wx > hx)
            		alpha = 0; 
            	else {
            		alpha = (wx - lx) / (hx - lx); 
        			alpha = (1.0f - alpha) * 192.0f; 
            	}
        	}
        	
        	mmq.mAlphaValue = alpha; 

	       	// Set object texture. 
             
	       	if (dobj == mTurdDaveObject)
	       		mmq.mTexId = mr.mTurdTextures[Global.TURD_CROSS];  
	       	else
	       		mmq.mTexId = dlev.GetDaveObjectTexture(dobj, 0, 0); 

	       	mr.DrawMesh(mmq); 
	       	
	       	// Draw turd eyebrows without ambient light.   
			
			if (dobj == mTurdDaveObject) {
	            ambient = mmq.mAmbientLight; 
	            s = mr.mLightSource[2]; 
	            mmq.mAmbientLight = 0.0f; 
				mr.mLightSource[2] = 1000000.0f; 
				
	    		mmq.mTexId = mr.mTurdEyebrowTextures[Global.TURD_RIGHT];   
	    		mr.DrawMesh(mmq); 

	    		mr.mLightSource[2] = s; 
	            mmq.mAmbientLight = ambient; 
			}
			
	       	mmq.mTexId = -1; 
	       	mmq.mAlphaValue = 255; 
    	}
    	
    	// The cursor reuses the first metal prototype's mesh, scaled by 1.35 and given
    	// mCursor1Mesh's texture, and the scale is set back to 1 afterwards.
    	if (draw) {
	       	// Draw cursor. 
          
	       	mmq = (MyMeshQuad)dlev.mMeshes.get(mGlobal.metaldobjs[0].mMesh); 
	       	mmq.SetWorldCoords(mr.mCameraX + wx, mr.mCameraY - 8.5f, 0.0f); 
        	mmq.SetScales(1.35f, 1.35f, 1.0f); 
	       	mmq.mTexId = mGlobal.mCursor1Mesh.mTexId; 
	       	mr.DrawMesh(mmq); 
	       	mmq.mTexId = -1; 
	       	mmq.SetScales(1.0f, 1.0f, 1.0f); 
	       	
	       	// Set screen coords for edit cursor.   
	       		
	       	z = mmq.mZ; 
	       	// Screen bounds are found by making the mesh camera relative with its z set to the
	       	// camera's z, projecting it, and then restoring z.
	       	mmq.mWorldCoords[0] -= mGlobal.mSurfaceView.mRenderer.mCameraX; 
	       	mmq.mWorldCoords[1] -= mGlobal.mSurfaceView.mRenderer.mCameraY; 
	       	mmq.mZ = mGlobal.mSurfaceView.mRenderer.mCameraZ; 
	       	
	       	mmq.GetScreenCoords(); 
	   		mmq.mZ = z; 
			
	       	// x is taken as mViewWidth minus the projected x, so the low and high ends swap.
	       	// FingerUp compares raw tap x against these mirrored bounds.
	       	mEditCursorHX = mGlobal.mViewWidth - mmq.mScreenCoords[0]; 
	       	mEditCursorLY = mmq.mScreenCoords[1]; 
	       	mEditCursorLX = mGlobal.mViewWidth - mmq.mScreenCoords[2]; 
	       	mEditCursorHY = mmq.mScreenCoords[3]; 
    	}
    } 
    
    // 
    // TurdEditor$LimitEditorDaveObject... Limit editor object value to available.  
    // 

    public int LimitEditorDaveObject(int eo) {
    	int l;     	
    	
    	l = mGlobal.mGameMeshConstants.editor_objects.length; 
    	
    	// Wraps any int into 0 to length - 1. With 20 entries, -3 gives 17 and 45 gives 5.
    	while (eo < 0) 
    		eo += l; 
    	eo = eo % l; 	
    	
    	return (eo); 
    }

    // 
    // TurdEditor$GetEditorDaveObjectType... Returns type of editor object.  
    // 
    
    public int GetEditorDaveObjectType(int eo) {
    	eo = LimitEditorDaveObject(eo); 
    	return (mGlobal.mGameMeshConstants.editor_objects[eo]);
    }
    
    // 
    // TurdEditor$GetEditorDaveObject... Returns current dave object to create.  
    // 
    
    public DaveObject GetEditorDaveObject(int eo) { 
    	DaveObject dobj = null; 
    	int eot; 
    	
    	eot = GetEditorDaveObjectType(eo); 
    	
		// Families use the current choice: stars, fruits and magnets subtract their first type
		// from the stored type, and the textured families index by the stored index. Types without
		// a case, such as 0, -1, 20 and 39, give null, which FingerMapObject treats as erase
		// except for the turd.
		switch (eot) {
		case 2:
			dobj = mGlobal.stardobjs[mEditorStar - 2]; 
			break;
			
		case 6:
			dobj = mGlobal.fruitdobjs[mEditorFruit - 6]; 
			break;
			
	    case 18: 
			dobj = mGlobal.metaldobjs[mEditorMetal]; 
			break;
			
	    case 19: 
			dobj = mGlobal.brickdobjs[mEditorBrick]; 
			break;
			
	    case 21: 
			dobj = mGlobal.soildobjs[mEditorSoil]; 
			break;
			
	    case 22: 
			dobj = mGlobal.boulderdobjs[mEditorBoulder]; 
			break;
			
		case 23: 
			dobj = mGlobal.gratedobj; 
			break; 
			
		case 24: 
			dobj = mGlobal.fandobj; 
			break; 
			
		case 25:
			dobj = mGlobal.icedobjs[0]; 
			break; 
	    
		case 26: 
			dobj = mGlobal.doordobj; 
			break; 
						
		case 27: 
			dobj = mGlobal.keydobj; 
			break; 
	    
		case 28: 
			dobj = mGlobal.expldobj; 
			break; 
			
		case 29: 
			dobj = mGlobal.ringdobj; 
			break; 
			
		case 30: 
			dobj = mGlobal.exitdobj; 
			break; 
			
		case 31: 
			dobj = mGlobal.spongedobj; 
			break;     
	    		
	    // Returns the Global maggot prototype. FingerMapObject replaces it with a new object
	    // before placing.
	    case 32: 
			dobj = mGlobal.maggotdobj; 
			break;
			
        case 33:
			dobj = mGlobal.magnetdobjs[mEditorMagnet - 33]; 
			break;
			
		case 37: 
			dobj = mGlobal.pilldobj; 
			break; 
						
		case 38: 
			dobj = mGlobal.barrel1dobj; 
			break; 
			
		case 40:
			dobj = mGlobal.icedobjs[1]; 
			break; 
			
		case 41:
			dobj = mGlobal.icedobjs[2]; 
			break; 
			
		case 42:
			dobj = mGlobal.icedobjs[3]; 
			break; 
			
	    case 43: 
			dobj = mGlobal.mushroomdobjs[0]; 
			break;
			
		case 44: 
			dobj = mGlobal.mushroomdobjs[1]; 
			break;
			
	    case 45: 
			dobj = mGlobal.mushroomdobjs[2]; 
			break;
			
		case 46: 
			dobj = mGlobal.mushroomdobjs[3]; 
			break;
			
	    case 47: 
			dobj = mGlobal.mushroomdobjs[4]; 
			break;
			
		case 48: 
			dobj = mGlobal.mushroomdobjs[5]; 
			break;
			
	    case 49: 
			dobj = mGlobal.mushroomdobjs[6]; 
			break;
			
		case 50: 
			dobj = mGlobal.mushroomdobjs[7]; 
			break;
		}
        
        return (dobj); 
    }

    // 
    // TurdEditor$CreateDemoDaveLevels... Create a demo map.  
    // 
    
    public void CreateDemoDaveLevels() {
    	int g, m, t, o, i, x, y, j, k, l; 
		DaveLevel bdlev, pdlev; 
		int metal; 
		int brick; 
		DaveObject tdobj; 
		DaveObject dobj; 
		MyMeshQuad mmq; 
		boolean done; 
		
		// The whole demo uses one metal look and one brick look.
		metal = mGlobal.mRndNum.nextInt(metals.length); 
		brick = mGlobal.mRndNum.nextInt(bricks.length); 
    	
    	RandomWaterColours(); 
    	    	
        // The back level sits at z 15 and the play level at z 0. Neither is installed in Global
        // until the end, so the old levels stay current while this runs.
        bdlev = new DaveLevel(mGlobal, Global.DLEVEL_BACK, Global.BDAVELEVEL_XYSIZE, 15.0f, 
        		Global.BDAVELEVEL_WIDTH, Global.BDAVELEVEL_HEIGHT, false); 
        bdlev.SetVisibleSizes(5, 3, false); 
        
        pdlev = new DaveLevel(mGlobal, Global.DLEVEL_PLAY, Global.PDAVELEVEL_XYSIZE, 0.0f,  
        		Global.PDAVELEVEL_WIDTH, Global.PDAVELEVEL_HEIGHT, false); 
        pdlev.SetVisibleSizes(19, 11, false); 
        pdlev.SetStartCoords(0, 0); 
        
        // The prototypes must exist before any SetMapObject call below, since every placement uses
        // them.
        CreateDaveLevelDaveObjects(bdlev, pdlev); 
        
        // Metal border.  
        
        pdlev.HoriMapObjects(0, 0, 0, mGlobal.metaldobjs[metal]);
        pdlev.HoriMapObjects(0, -1, 0, mGlobal.metaldobjs[metal]);
        pdlev.VertMapObjects(0, 1, -2, mGlobal.metaldobjs[metal]);
        pdlev.VertMapObjects(-1, 1, -2, mGlobal.metaldobjs[metal]);

        l = bricks.length; 

        // 1500 random squares each try a brick. When the brick is accepted, a random fruit may go
        // at y - 1 (1 in 2), and a fruit marked in hangingfruit may go at y + 1 (1 in 2).
        for (i = 0; i < 1500; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 

        	if (pdlev.SetMapObject(x, y, mGlobal.brickdobjs[brick], true)) {
        		// Add a fruit above or below?  
        		
        		if (mGlobal.mRndNum.nextInt(2) == 0) {
            		o = mGlobal.mRndNum.nextInt(12); 
                	pdlev.SetMapObject(x, y - 1, mGlobal.fruitdobjs[o], true); 
        		}
        		if (mGlobal.mRndNum.nextInt(2) == 0) {
            		o = mGlobal.mRndNum.nextInt(12); 
            		if (hangingfruit[o])
                		pdlev.SetMapObject(x, y + 1, mGlobal.fruitdobjs[o], true); 
        		}
        	}

        	// Independently of the brick, 1 in 4 of these squares starts a line of 1 to 50
        	// squares, running along increasing y or increasing x with equal odds.
        	if (mGlobal.mRndNum.nextInt(4) == 0) {
        		k = mGlobal.mRndNum.nextInt(50) + 1; 

        		// Vertical or horizontal? 

        		if (mGlobal.mRndNum.nextInt(2) == 0) {
        			// Vertical column. 

        			for (j = 1; j <= k; j++) {
        				done = false; 
        				
       					// On each square of the line, 1 in 20 gets a magnet. Otherwise the first
       					// four of every ten (j % 10 from 0 to 3) get an object from
       					// GetRandomDaveObject and the rest get bricks, so j 1 to 3 and 10 to 13
       					// hold objects while j 4 to 9 hold bricks.
       					if ((mGlobal.mRndNum.nextInt(20) == 0)) {
          					// Which magnet?  

				            if (mGlobal.mRndNum.nextInt(2) == 0) {
						        pdlev.SetMapObject(x, y + j, mGlobal.magnetdobjs[2], true); 
						        done = true; 
				            }
	            			else {
						        pdlev.SetMapObject(x, y + j, mGlobal.magnetdobjs[3], true); 
						        done = true; 
	            			}
					    }
					    else {
					        if (j % 10 < 4) {
                                tdobj = GetRandomDaveObject(pdlev, x, y + j, mGlobal.brickdobjs[brick], 
					        	        mGlobal.gratedobj, 
									    mGlobal.doordobj, 
									    mGlobal.fandobj, 
									    mGlobal.spongedobj, 
									    mGlobal.expldobj, 
									    mGlobal.ringdobj, 
									    mGlobal.barrel1dobj);  
				
					            pdlev.SetMapObject(x, y + j, tdobj, true); 
					            done = true; 
					        }
					    }
					
					    if (!done) 
					        pdlev.SetMapObject(x, y + j, mGlobal.brickdobjs[brick], true); 
        			}
        		}
        		else {
        			// Horizontal row. 

        			for (j = 1; j <= k; j++) {
        				boolean doice; 
        				
    					doice = false; 

    					// Rows also roll 1 in 5 per square for ice. The ice is set on that square
    					// after the brick, magnet or object.
    					if (mGlobal.mRndNum.nextInt(5) == 0)
    						doice = true; 

        				done = false; 
        				
       					if ((mGlobal.mRndNum.nextInt(20) == 0)) {
          					// Which magnet?  

				            if (mGlobal.mRndNum.nextInt(2) == 0) {
						        pdlev.SetMapObject(x + j, y, mGlobal.magnetdobjs[0], true); 
						        done = true; 
				            }
	            			else {
						        pdlev.SetMapObject(x + j, y, mGlobal.magnetdobjs[1], true); 
						        done = true; 
	            			}
				   		}
				   		else {
					        if (j % 10 < 4) {
                                tdobj = GetRandomDaveObject(pdlev, x + j, y, mGlobal.brickdobjs[brick], 
					        	        mGlobal.gratedobj, 
									    mGlobal.doordobj, 
									    mGlobal.fandobj, 
									    mGlobal.spongedobj, 
									    mGlobal.expldobj, 
									    mGlobal.ringdobj, 
									    mGlobal.barrel1dobj);  

					            pdlev.SetMapObject(x + j, y, tdobj, true); 
					            done = true; 
					        }
					    }

						if (!done) 
				            pdlev.SetMapObject(x + j, y, mGlobal.brickdobjs[brick], true); 
			            
						if (doice) {
				            o = mGlobal.mRndNum.nextInt(4); 
				            pdlev.SetMapObject(x + j, y, mGlobal.icedobjs[o], true); 
	        			}
        			}
        		}
        	}
        }

        // Scatter rings around.   
        
        k = 200;
        
        // Ring pass: up to 20000 random tries, stopping once 200 rings are accepted. Squares where
        // IsEmptyBelow holds get a brick 1 time in 5, and rings are set only where
        // HasBlockedBeneath holds.
        for (i = 0; i < 20000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.IsEmptyBelow(x, y)) {
        		if (mGlobal.mRndNum.nextInt(5) == 0)
        			pdlev.SetMapObject(x, y, mGlobal.brickdobjs[brick], true); 
        	}
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
        		if (pdlev.SetMapObject(x, y, mGlobal.ringdobj, true)) {
        			k--; 
    			
        			if (k == 0)
        				break; 
        		}
        	}
        }
        
        // Scatter barrels. 
        
        k = 200; 

        // Barrels follow the same pattern, with up to 200 accepted within 10000 tries.
        for (i = 0; i < 10000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.IsEmptyBelow(x, y)) {
        		if (mGlobal.mRndNum.nextInt(5) == 0)
        			pdlev.SetMapObject(x, y, mGlobal.brickdobjs[brick], true); 
        	}
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
        		if (pdlev.SetMapObject(x, y, mGlobal.barrel1dobj, true)) {
        			k--; 
        			
        			if (k == 0)
        				break; 
        		}
        	}
        }
        
        // Scatter soil. 

        for (i = 0; i < 10000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	// Soil goes wherever HasBlockedNextTo holds, with a random soil texture and no count
        	// limit.
        	if (pdlev.HasBlockedNextTo(x, y)) {
                o = mGlobal.mRndNum.nextInt(soils.length); 
                pdlev.SetMapObject(x, y, mGlobal.soildobjs[o], true); 
        	}
        }
        
        // Scatter fruits, but only above solid. 

        for (i = 0; i < 5000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
        		o = mGlobal.mRndNum.nextInt(12); 
                pdlev.SetMapObject(x, y, mGlobal.fruitdobjs[o], true); 
        	}
        }
        
        // Scatter mushrooms. 
        
        k = 1000; 
        
        for (i = 0; i < 10000; i++) {
        	// Tries stay one square inside each edge, so all four neighbours exist. The offsets
        	// are (0, 1), (0, -1), (-1, 0) and (1, 0), and the first one with brick or soil picks
        	// mushroom pair j. A brick at y + 1 thus gives type 43 or 44, the support
        	// FingerMapObject asks for. At most 1000 are placed.
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth - 2) + 1; 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight - 2) + 1; 
        	
        	int mxys[] = {0, 1, 0, -1, -1, 0, 1, 0};  // Below, above, left, right.  

        	for (j = 0; j < 4; j++) {
	        	if (pdlev.HasBrickOrSoil(mxys[j * 2] + x, mxys[(j * 2) + 1] + y)) {
	        		// 	Add a mushroom. 
	                
	        		o = (j * 2) + mGlobal.mRndNum.nextInt(2);  
	                if (pdlev.SetMapObject(x, y, mGlobal.mushroomdobjs[o], true)) {
		        			k--; 
		        			break; 
	                }
	        	}
        	}
        	
			if (k == 0)
				break; 
        }
        
        // Scatter pills. 
        
        k = 50; 

        for (i = 0; i < 2500; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
        		if (pdlev.SetMapObject(x, y, mGlobal.pilldobj, true)) {
        			k--; 
        			
        			if (k == 0)
        				break; 
        		}
        	}
        }
        
        // Scatter boulders. 
        
        for (i = 0; i < 10000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
        		o = mGlobal.mRndNum.nextInt(boulders.length); 
        		pdlev.SetMapObject(x, y, mGlobal.boulderdobjs[o], true); 
        	}
        }
        
        // Sprinkle keys. 

        for (i = 0; i < 2500; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
        		pdlev.SetMapObject(x, y, mGlobal.keydobj, true); 
        	}
        }

        // Scatter stars. 

        for (i = 0; i < 2000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
			// Stars need no support and may land on any square.
			o = mGlobal.mRndNum.nextInt(stars.length); 
			pdlev.SetMapObject(x, y, mGlobal.stardobjs[o], true); 
        }

        // Scatter ice. 

        for (i = 0; i < 5000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
	        	o = mGlobal.mRndNum.nextInt(4); 
        		pdlev.SetMapObject(x, y, mGlobal.icedobjs[o], true); 
        	}
        }
        
        // Scatter sponges. 

        for (i = 0; i < 5000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
        		pdlev.SetMapObject(x, y, mGlobal.spongedobj, true); 
        	}
        }
        
        // Scatter explosives. 

        for (i = 0; i < 1500; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
        	if (pdlev.HasBlockedBeneath(x, y)) {
        		pdlev.SetMapObject(x, y, mGlobal.expldobj, true); 
        	}
        }

        // Maggot near the start.   

		g = 32; 
		// The start maggot gets its own mesh. Two squares at x = mWidth / 2 - 4 are emptied before
		// it is set, and the brick row at y + 1, from -10 to -3, lies under it.
		m = pdlev.AddMesh(mGlobal.CreateMaggotMesh()); 
        t = 0; 
        tdobj = new DaveObject(g, m, t, false); 
        pdlev.AddRefDaveObject(tdobj); 
    	pdlev.SetMapObject(pdlev.mWidth / 2 - 4, pdlev.mHeight / 2 - 1, null, false);
    	pdlev.SetMapObject(pdlev.mWidth / 2 - 4, pdlev.mHeight / 2, null, false);
    	pdlev.SetMapObject(pdlev.mWidth / 2 - 4, pdlev.mHeight / 2, tdobj, true);

        // Bricks to the left of the start.  

    	pdlev.SetMapObject(pdlev.mWidth / 2 - 10, pdlev.mHeight / 2, mGlobal.brickdobjs[brick], true);
     	pdlev.SetMapObject(pdlev.mWidth / 2 - 10, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
     	pdlev.SetMapObject(pdlev.mWidth / 2 - 9, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
     	pdlev.SetMapObject(pdlev.mWidth / 2 - 8, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
     	pdlev.SetMapObject(pdlev.mWidth / 2 - 7, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
     	pdlev.SetMapObject(pdlev.mWidth / 2 - 6, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
    	pdlev.SetMapObject(pdlev.mWidth / 2 - 5, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
    	pdlev.SetMapObject(pdlev.mWidth / 2 - 4, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
    	pdlev.SetMapObject(pdlev.mWidth / 2 - 3, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
    	 		
        // Clear a floor from the start to the right.   
          
    	EraseMapObject(pdlev, pdlev.mWidth / 2, pdlev.mHeight / 2);
    	// From the centre outward along +x for 15 squares, the start row and the row below are
    	// erased and the lower row is bricked again, giving a clear floored run. EraseMapObject
    	// also clears fallers stacked above each square.
    	EraseMapObject(pdlev, pdlev.mWidth / 2, pdlev.mHeight / 2 + 1);
    	pdlev.SetMapObject(pdlev.mWidth / 2, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
    	
    	for (i = 1; i < 15; i++) {
     		EraseMapObject(pdlev, pdlev.mWidth / 2 + i, pdlev.mHeight / 2);
     		EraseMapObject(pdlev, pdlev.mWidth / 2 + i, pdlev.mHeight / 2 + 1);
        	pdlev.SetMapObject(pdlev.mWidth / 2 + i, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[brick], true);
     	}
    	 	
     	// Exit.   
     	 	
    	EraseMapObject(pdlev, pdlev.mWidth / 2 - 3, pdlev.mHeight / 2 - 8);    	 		
    	// The exit goes 3 squares toward -x and 8 lower in y than the centre, on a square that has
    	// just been erased.
    	pdlev.SetMapObject(pdlev.mWidth / 2 - 3, pdlev.mHeight / 2 - 8, mGlobal.exitdobj, true);
        
        // Some maggots away from the start. 
        
        k = 500; 
        
        for (i = 0; i < 20000; i++) {
        	x = mGlobal.mRndNum.nextInt(pdlev.mWidth); 
        	y = mGlobal.mRndNum.nextInt(pdlev.mHeight); 
        	
 	        // Extra maggots need both |dx| and |dy| from the centre above 5, an empty square, and
 	        // an object at y + 1 whose type supportmaggot_objs allows. At most 500 are placed,
 	        // each with its own mesh.
 	        if (Math.abs(x - pdlev.mWidth / 2) > 5 && Math.abs(y - pdlev.mHeight / 2) > 5) {
	        	if (pdlev.GetMapObject(x, y) == null) {
		            dobj = pdlev.GetMapObject(x, y + 1); 
	
		            if (dobj != null) {
			            if (mGlobal.mGameMeshConstants.supportmaggot_objs[dobj.mType]) {
		                    // Place a maggot.  
		                    
		            		g = 32; 
		            		mmq = mGlobal.CreateMaggotMesh();
		            		m = pdlev.AddMesh(mmq); 
				            t = 0; 
				            tdobj = new DaveObject(g, m, t, false); 
				            pdlev.AddRefDaveObject(tdobj); 

				            pdlev.SetMapObject(x, y, tdobj, false); 
		    				k--; 
		    				if (k == 0) 
		    					break; 
	    				}
    				}
				}
        	}
        }
        
        // Dave level controls.  
        
        pdlev.mRingsRequired = 30; 
        // The ring count is taken from the finished map rather than tracked while scattering.
        pdlev.mRingsCount = pdlev.CountRings(); 
        pdlev.mTimeMins = 10; 
        pdlev.mTimeSecs = 0; 
        pdlev.mStartSolid = 1; 
        pdlev.mStartLiquid = 1; 
        pdlev.mStartGas = 1; 
        pdlev.mStartPoolasma = 1; 
        
		mGlobal.mDaveLevels[Global.DLEVEL_BACK] = bdlev; 
		mGlobal.mDaveLevels[Global.DLEVEL_PLAY] = pdlev; 
    }
    
    // CreateEditorDaveLevels... Create initial blank Dave level for editor.  
    
    public void CreateEditorDaveLevels(boolean addobjs) {
		DaveLevel bdlev; 
		DaveLevel pdlev; 
    	int y, x; 
    	boolean grid; 
    	int width, height; 
    	
    	RandomWaterColours(); 

        bdlev = new DaveLevel(mGlobal, Global.DLEVEL_BACK, Global.BDAVELEVEL_XYSIZE, 10.0f, 
        		Global.BDAVELEVEL_WIDTH, Global.BDAVELEVEL_HEIGHT, false); 
        bdlev.SetVisibleSizes(5, 3, false); 
        
    	width = Global.PDAVELEVEL_WIDTH; 
    	height = Global.PDAVELEVEL_HEIGHT; 
    	grid = false;  // True to lay out a grid of bricks instead.  
    	
    	// With grid set, a 123 square level gets a brick at every fifth square from 1 to 121 in
    	// both directions, which is 25 by 25 bricks.
    	if (grid) {
    		height = 123; 
    		width = height; 
    	}
        pdlev = new DaveLevel(mGlobal, Global.DLEVEL_PLAY, Global.PDAVELEVEL_XYSIZE, 0.0f,  
        		width, height, false); 
        pdlev.SetVisibleSizes(19, 11, false); 
        pdlev.SetStartCoords(0, 0); 

        CreateDaveLevelDaveObjects(bdlev, pdlev); 
        
        // With addobjs false, the play level is left empty and its controls are not set here.
        if (addobjs) {
	        // Default solid metal border.   

	        MetalBorderDaveLevel(pdlev); 
	        
	        if (grid) {
	        	for (y = 1; y <= 121; y += 5) {
	        		for (x = 1; x <= 121; x += 5) {
	        			pdlev.SetMapObject(x, y, mGlobal.brickdobjs[mEditorBrick], true); 
	        		}
	        	}
	        }
	        else {
		        // Default layout around the centre: a brick under the centre, an exit two squares
		        // toward -x on its own brick, and a ring two squares toward +x on a brick. With
		        // one ring placed, one ring is required.
		        pdlev.SetMapObject(pdlev.mWidth / 2, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[mEditorBrick], true); 

		        pdlev.SetMapObject(pdlev.mWidth / 2 - 2, pdlev.mHeight / 2, mGlobal.exitdobj, true); 
		        pdlev.SetMapObject(pdlev.mWidth / 2 - 2, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[mEditorBrick], true); 

		        pdlev.SetMapObject(pdlev.mWidth / 2 + 2, pdlev.mHeight / 2, mGlobal.ringdobj, true); 
		        pdlev.SetMapObject(pdlev.mWidth / 2 + 2, pdlev.mHeight / 2 + 1, mGlobal.brickdobjs[mEditorBrick], true); 
	        }
	        
	        // Dave level controls.  

	        pdlev.mRingsRequired = 1; 
	        pdlev.mRingsCount = pdlev.CountRings(); 
	        pdlev.mTimeMins = 10; 
	        pdlev.mTimeSecs = 0; 
	        pdlev.mStartSolid = 1; 
	        pdlev.mStartLiquid = 1; 
	        pdlev.mStartGas = 1; 
	        pdlev.mStartPoolasma = 1; 
        }
        
		mGlobal.mDaveLevels[Global.DLEVEL_BACK] = bdlev; 
		mGlobal.mDaveLevels[Global.DLEVEL_PLAY] = pdlev; 
    }
    
    /**
     * Erases the square, then runs the editor's removal housekeeping, so neighbouring mushrooms
     * are rechecked and fallers stacked above are cleared as well.
     */
    public void EraseMapObject(DaveLevel dlev, int mx, int my) {
    	dlev.SetMapObject(mx, my, null, false);
    	EditorObjectRemoved(dlev, mx, my); 
    }
    
    /**
     * Uses the current mEditorMetal, so the border ResizeDaveLevel adds matches the editor's metal
     * choice.
     */
    public void MetalBorderDaveLevel(DaveLevel dlev) {
    	dlev.HoriMapObjects(0, 0, 0, mGlobal.metaldobjs[mEditorMetal]);
    	dlev.HoriMapObjects(0, -1, 0, mGlobal.metaldobjs[mEditorMetal]);
    	dlev.VertMapObjects(0, 1, -2, mGlobal.metaldobjs[mEditorMetal]);
    	dlev.VertMapObjects(-1, 1, -2, mGlobal.metaldobjs[mEditorMetal]);
    }
    
	// GetRandomDaveObject... Returns a random Dave object for a demo column or row.  
	
	public DaveObject GetRandomDaveObject(DaveLevel dlev, int mapx, int mapy, DaveObject brickdobj, 
			DaveObject gratedobj, DaveObject doordobj, DaveObject fandobj, 
			DaveObject spongedobj, DaveObject expldobj, DaveObject ringdobj, DaveObject barreldobj) {
		DaveObject dobj; 
		int r; 

		// Odds out of 16: grate 4, door 3, fan 1, sponge 1, explosive 4, ring 2, barrel 1.
		r = mGlobal.mRndNum.nextInt(16); 

		switch (r) {
			
		case 0:
		case 1:
		case 2:
		case 3:
			dobj = gratedobj; 
			break;
			
		case 4:
		case 5:
		case 6:
			dobj = doordobj; 
			break;
			
		case 7:
			dobj = fandobj; 
			break;
			
		case 8:
			dobj = spongedobj; 
			break;
			
		case 9:
		case 10:
		case 11:
		case 12:
			dobj = expldobj; 
			break;
			
		case 13:
		case 14:
			dobj = ringdobj; 
			break;
			
		case 15:
			dobj = barreldobj; 
			break;
			
		default: 
			dobj = gratedobj; 
			break;
		}

		// Put a brick below? 

		if (r >= 9) {
	        // For rolls of 9 and up (explosive, ring, barrel), the square at mapy + 1 is emptied
	        // and bricked before the caller sets the returned object at mapy.
	        dlev.SetMapObject(mapx, mapy + 1, null, false); 
	        dlev.SetMapObject(mapx, mapy + 1, brickdobj, true); 
		}
		
		return (dobj); 
    }

    // CreateDaveLevelDaveObjects... Create set of DaveObject for specified DaveLevel.  
    
    void CreateDaveLevelDaveObjects(DaveLevel bdlev, DaveLevel pdlev) {
    	int g, m, l, i, t; 
    	int txts[]; 
    	
    	// Create background cylinder objects.   
    	
    	l = backs.length; 
   		mGlobal.backcyldobjs = new DaveObject[l];

   		txts = new int[l]; 
    	// Each family shares one mesh per type but gets its own texture and DaveObject per entry.
    	// The back level holds the column (51), girder (52) and arch (53) families.
    	g = 51; 
        m = bdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        for (i = 0; i < l; i++) {
	        txts[i] = bdlev.AddTexture(backs[i], 2); 
	        mGlobal.backcyldobjs[i] = new DaveObject(g, m, txts[i], true); 
        }
        bdlev.AddRefDaveObject(mGlobal.backcyldobjs); 

        // Create background girder objects.   
    	
    	l = backgirders.length; 
   		mGlobal.backgirderdobjs = new DaveObject[l];

   		txts = new int[l]; 
    	g = 52; 
        m = bdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        for (i = 0; i < l; i++) {
	        txts[i] = bdlev.AddTexture(backgirders[i], 2); 
	        mGlobal.backgirderdobjs[i] = new DaveObject(g, m, txts[i], true); 
        }
        bdlev.AddRefDaveObject(mGlobal.backgirderdobjs); 

        // Create background arch objects.   
    	    	
    	l = backarches.length; 
   		mGlobal.backarchdobjs = new DaveObject[l];

   		txts = new int[l]; 
    	g = 53; 
        m = bdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        for (i = 0; i < l; i++) {
	        txts[i] = bdlev.AddTexture(backarches[i], 0); 
	        mGlobal.backarchdobjs[i] = new DaveObject(g, m, txts[i], true); 
        }
        bdlev.AddRefDaveObject(mGlobal.backarchdobjs); 

		int o; 
		int x, y; 
		
		l = backs.length; 
		
		o = mGlobal.mRndNum.nextInt(l); 
        // Even columns get a column texture that cycles per column from a random start. Half of
        // them, chosen at random, also fill the next odd column with random arches. Girders then
        // go in odd columns on even rows from 2, cycling their own textures.
        for (x = 0; x < bdlev.mWidth; x += 2) {
        	// Random arches beside this column. 

        	boolean arch; 
        	
			if (mGlobal.mRndNum.nextInt(2) == 0) 
        		arch = true; 
        	else
        		arch = false; 
        	
        	for (y = 0; y < bdlev.mHeight; y++) {
		        bdlev.SetMapObject(x, y, mGlobal.backcyldobjs[o], true); 
		        
		        if (arch) {
		        	int a; 
		        	
		        	a = mGlobal.mRndNum.nextInt(backarches.length); 
			        bdlev.SetMapObject(x + 1, y, mGlobal.backarchdobjs[a], true); 
		        }	
        	}
        	
        	o = (o + 1) % l; 
        }
        
		// Girders between the columns. 
 
		l = backgirders.length; 
		o = mGlobal.mRndNum.nextInt(l); 
		
        for (x = 1; x < bdlev.mWidth; x += 2) {
	        for (y = 2; y < bdlev.mHeight; y += 2) {
	        	bdlev.SetMapObject(x, y, mGlobal.backgirderdobjs[o], true); 
	        }
	        
        	o = (o + 1) % l; 
        }  
        
    	// Create mushroom objects.   

    	l = mushrooms.length; 
   		mGlobal.mushroomdobjs = new DaveObject[l];

   		txts = new int[l]; 
   		
        for (i = 0; i < l; i++) {
    		// Each mushroom entry gets mesh type 43 + i and a mesh of its own.
    		g = 43 + i;  
        	m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
	        txts[i] = pdlev.AddTexture(mushrooms[i], 0); 
	        mGlobal.mushroomdobjs[i] = new DaveObject(g, m, txts[i], true); 
        }
        pdlev.AddRefDaveObject(mGlobal.mushroomdobjs); 
     		
    	// Create fruit objects.   
    	    
    	l = 12; 
   		mGlobal.fruitdobjs = new DaveObject[l];
   		
        for (i = 0; i < l; i++) {
    		// Fruits load no texture resource. Their third argument is the fruit index 0 to 11,
    		// and the first fruit's mesh index is also kept in mFirstFruitMesh.
    		g = 6 + i; 
        	m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
	   		mGlobal.fruitdobjs[i] = new DaveObject(g, m, i + 0, true); 
   	 		if (i == 0)
   	 			mGlobal.mFirstFruitMesh = m; 
        }
        pdlev.AddRefDaveObject(mGlobal.fruitdobjs); 
     		
        // Create metal objects.  
        	
        l = metals.length; 
   		mGlobal.metaldobjs = new DaveObject[l];

   		// Metal, brick, soil and boulder texture ids are also kept in Global arrays in step with
   		// the prototypes. FingerMapPick and LoadDaveLevel search them or draw from them by id.
   		mGlobal.metaltxts = new int[l]; 
    	g = 18; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        for (i = 0; i < l; i++) {
	        mGlobal.metaltxts[i] = pdlev.AddTexture(metals[i], 2); 
	        mGlobal.metaldobjs[i] = new DaveObject(g, m, mGlobal.metaltxts[i], true); 
        }
        pdlev.AddRefDaveObject(mGlobal.metaldobjs); 
     		
        // Create star objects.  

        l = stars.length; 
   		mGlobal.stardobjs = new DaveObject[l];

   		txts = new int[l]; 
        for (i = 0; i < l; i++) {
            g = 2 + i;  
        	m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
	        txts[i] = pdlev.AddTexture(stars[i], 0); 
	        mGlobal.stardobjs[i] = new DaveObject(g, m, txts[i], true); 
        }
        pdlev.AddRefDaveObject(mGlobal.stardobjs); 
     		
        // Create magnet objects.  

        l = magnets.length; 
   		mGlobal.magnetdobjs = new DaveObject[l];

   		txts = new int[l]; 
        for (i = 0; i < l; i++) {
            g = 33 + i;  
        	m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
	        txts[i] = pdlev.AddTexture(magnets[i], 3); 
	        mGlobal.magnetdobjs[i] = new DaveObject(g, m, txts[i], true); 
        }
        pdlev.AddRefDaveObject(mGlobal.magnetdobjs); 

        // Create damaged brick objects.   
    	    
        l = dbricks.length; 
   		mGlobal.dbrickdobjs = new DaveObject[l];

   		txts = new int[l]; 
    	g = 20; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        for (i = 0; i < l; i++) {
	        txts[i] = pdlev.AddTexture(dbricks[i], 2); 
	        mGlobal.dbrickdobjs[i] = new DaveObject(g, m, txts[i], true); 
	        // Damaged bricks are also listed in mDmgdBrickDObjs, and solid bricks in
	        // mBrickDaveObjs.
	        mGlobal.mDmgdBrickDObjs.add(mGlobal.dbrickdobjs[i]); 
        }
        pdlev.AddRefDaveObject(mGlobal.dbrickdobjs); 
     		
        // Create solid brick objects.   
    	
   		l = bricks.length; 
   		mGlobal.brickdobjs = new DaveObject[l];
   		
   		mGlobal.bricktxts = new int[l]; 
    	
    	g = 19; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        
        for (i = 0; i < l; i++) {
	        mGlobal.bricktxts[i] = pdlev.AddTexture(bricks[i], 2); 
	        mGlobal.brickdobjs[i] = new DaveObject(g, m, mGlobal.bricktxts[i], true); 
    	    mGlobal.mBrickDaveObjs.add(mGlobal.brickdobjs[i]); 
        }
             		
        pdlev.AddRefDaveObject(mGlobal.brickdobjs); 
     		
        // Create soil objects.   
        	
   		l = soils.length; 
   		mGlobal.soildobjs = new DaveObject[l];

   		mGlobal.soiltxts = new int[l]; 
    	
    	g = 21; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        
        for (i = 0; i < l; i++) {
	        mGlobal.soiltxts[i] = pdlev.AddTexture(soils[i], 2); 
	        mGlobal.soildobjs[i] = new DaveObject(g, m, mGlobal.soiltxts[i], true); 
        }
             		
        pdlev.AddRefDaveObject(mGlobal.soildobjs); 
     		
        // Create boulder objects.   
        	
   		l = boulders.length; 
   		mGlobal.boulderdobjs = new DaveObject[l];

   		mGlobal.bouldertxts = new int[l]; 
    	
    	g = 22; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        
        for (i = 0; i < l; i++) {
	        mGlobal.bouldertxts[i] = pdlev.AddTexture(boulders[i], 3); 
	        mGlobal.boulderdobjs[i] = new DaveObject(g, m, mGlobal.bouldertxts[i], true); 
        }
             		
        pdlev.AddRefDaveObject(mGlobal.boulderdobjs); 
     	
        // Create barrel1 object.
        	  
        g = 38; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.barrel1, 3); 
        mGlobal.barrel1dobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.barrel1dobj); 

        // Create barrel2 object.   
     		  
        g = 39; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.barrel2, 3); 
        mGlobal.barrel2dobj = new DaveObject(g, m, t, true); 
   	 		// The second barrel is also registered as mDmgdBarrelDObj.
   	 		mGlobal.mDmgdBarrelDObj = mGlobal.barrel2dobj; 
        pdlev.AddRefDaveObject(mGlobal.barrel2dobj); 

        // Create crust object.   

        g = 1; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.crust1, 2); 
        mGlobal.crustdobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.crustdobj); 
     		
        // Create pill object.   

        g = 37; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.pill1, 3); 
        mGlobal.pilldobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.pilldobj); 
     		
        // Create grate object.   
    	 		
        g = 23; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.grate1, 3); 
        mGlobal.gratedobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.gratedobj); 
     		
        // Create sponge object.   

        g = 31; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.sponge1, 0); 
        mGlobal.spongedobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.spongedobj); 
     		
        // Create fan object.   

        g = 24; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.fan1, 3); 
        mGlobal.fandobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.fandobj); 
     		
        // Create ice objects... 4 shapes.   

        mGlobal.icedobjs = new DaveObject[4]; 
        
        // The four ice shapes have types 25, 40, 41 and 42 and are stored as icedobjs 0 to 3, the
        // order GetEditorDaveObject uses.
        g = 25; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.ice1, 9); 
        mGlobal.icedobjs[0] = new DaveObject(g, m, t, true); 
        
        g = 40; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.ice2, 9); 
        mGlobal.icedobjs[1] = new DaveObject(g, m, t, true); 
        
        g = 41; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.ice3, 9); 
        mGlobal.icedobjs[2] = new DaveObject(g, m, t, true); 
        
        g = 42; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.ice4, 9); 
        mGlobal.icedobjs[3] = new DaveObject(g, m, t, true); 
     		
        pdlev.AddRefDaveObject(mGlobal.icedobjs[0]); 
        pdlev.AddRefDaveObject(mGlobal.icedobjs[1]); 
        pdlev.AddRefDaveObject(mGlobal.icedobjs[2]); 
        pdlev.AddRefDaveObject(mGlobal.icedobjs[3]); 
     		
        // Create door object.   

        g = 26; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.door1, 3); 
        mGlobal.doordobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.doordobj); 
     		
        // Create exit object.   
    	 		
        g = 30; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.exit1, 2); 
        mGlobal.exitdobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.exitdobj); 
     		        
        // Create ring object.   
     		
        g = 29; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        // The ring has no texture, passing -1 instead of an id.
        mGlobal.ringdobj = new DaveObject(g, m, -1, true); 
        pdlev.AddRefDaveObject(mGlobal.ringdobj); 
     		
        // Create key object.   
     	  		
        g = 27; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.key1, 3); 
        mGlobal.keydobj = new DaveObject(g, m, t, true); 
        // The key's texture id is also kept in mKeyTexture.
        mGlobal.mKeyTexture = t; 
        pdlev.AddRefDaveObject(mGlobal.keydobj); 
     		
        // Create explosive object.   
    
        g = 28; 
        m = pdlev.AddMesh(mGlobal.mGameMeshes.get(g)); 
        t = pdlev.AddTexture(R.drawable.explosive1, 3); 
        mGlobal.expldobj = new DaveObject(g, m, t, true); 
        pdlev.AddRefDaveObject(mGlobal.expldobj); 
     		
	    // Maggot object used by the editor.  
		
		g = 32; 
		// Like every maggot made in this class, it passes false as its last argument, whereas the
		// other prototypes pass true.
		m = pdlev.AddMesh(mGlobal.CreateMaggotMesh()); 
	    mGlobal.maggotdobj = new DaveObject(g, m, 52, false); 
	    pdlev.AddRefDaveObject(mGlobal.maggotdobj); 

		// Create wall objects from the wall meshes. 
				
		l = 64; 
   		mGlobal.walldobjs = new DaveObject[l];

		// 64 wall objects share type 19, the brick type, but each uses its own entry of
		// mWallMeshes and no texture.
		g = 19; 
		
        for (i = 0; i < l; i++) {
		     m = pdlev.AddMesh(mGlobal.mWallMeshes.get(i)); 
	         mGlobal.walldobjs[i] = new DaveObject(g, m, -1, true); 	    
	    }
    }
    
    // BtnSettings ... Button pressed - Toggle Screen Stats. 
    
    public void BtnSettings() {
		// In help mode each button only speaks its description and changes nothing.
		if (mEditorHelp) {
			mGlobal.SpeakText(
    				"Edit the map's settings, which are: time limit, required rings, " + 
    				"water height, wave height, and initial turd state counts. ", 
    				true); 
		}
		else {
		    // Opening the panel recounts rings, refreshes slider positions and cancels pick mode.
		    // Closing it only hides it.
		    if (!mDrawStats) {
		    	DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
		    	dlev.mRingsCount = dlev.CountRings(); 
		    	
		        SetSliderPositions(); 
                mEditorPick = false; 
		    }
		
		    mDrawStats = mDrawStats ? false : true; 
		}
    }
    
    // BtnPick ... Button pressed - Select object in map. 
    
    public void BtnPick() {
		if (mEditorHelp)
			mGlobal.SpeakText("Tap within the map to select the current edit object. ", true); 
		else {
			mEditorPick = true; 
		}
    }
    
	/**
	 * Computes the shrunken map but does not apply it. The used rectangle, plus one square each
	 * side, is grown to at least twice the visible size and made odd, then left in Global's resize
	 * fields for ResizeDaveLevel.
	 */
	public void BtnFinal() {
		int width, height; 
		DaveLevel dlev; 
		
		if (mEditorHelp)
			mGlobal.SpeakText(
    				"Finalise your map by resizing down to the actual used area, plus a metal wall border. " + 
    				"Do not press unless you mean it. ", 
    				true); 
		else {
			dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
			
			if (dlev == null)
				return; 
		
			// Find the used area. Include a border for resizing.   
			
			GetDaveLevelUsedArea(dlev); 
			// Gives up when any side of the used area is missing.
			if (dlev.usedlx == -1 || dlev.usedly == -1 || 
					dlev.usedhx == -1 || dlev.usedhy == -1)
				return; 
			
			// Columns 10 to 20 give a width of 11, which becomes 13 with the border.
			width = dlev.usedhx - dlev.usedlx + 1; 
			height = dlev.usedhy - dlev.usedly + 1; 
			
			width += 2; 
			height += 2; 
			
			// Avoid too small a surface screen.  
			
			while (width < dlev.mVisibleWidth * 2) {
				// Each pass widens by one square per side and pushes past an edge onto the other
				// side. A width of 13 with mVisibleWidth 19 needs 13 passes to reach 39.
				if (dlev.usedlx > 0) 
					dlev.usedlx--; 
				else
					dlev.usedhx++; 

				if (dlev.usedhx < dlev.mWidth - 1) 
					dlev.usedhx++; 
				else
					dlev.usedlx--; 
					
				width += 2; 
			}
			
			// Rows move the low bound only while it is above 1, and the high bound only while it
			// is below mHeight - 2.
			while (height < dlev.mVisibleHeight * 2) {
				if (dlev.usedly > 1) 
					dlev.usedly--; 
				else
					dlev.usedhy++; 

				if (dlev.usedhy < dlev.mHeight - 2) 
					dlev.usedhy++; 
				else
					dlev.usedly--; 
					
				height += 2; 
			}
				
			// Nothing is recorded when the result would span the whole level in both directions.
			if (width >= dlev.mWidth && height >= dlev.mHeight)
				return; 
			
			// For example, a width of 40 takes one more column and becomes 41.
			if ((width & 0x01) == 0) {
	       		// Prefer odd sizes so centre lines up exactly. 
				
				if (dlev.usedlx > 1) 
					dlev.usedlx--; 
				else
					dlev.usedhx++ ; 
			
				width++;
			}

			if ((height & 0x01) == 0) {
				if (dlev.usedly > 1) 
					dlev.usedly--; 
				else
					dlev.usedhy++; 
				
	       		// Prefer odd sizes so centre lines up exactly. 
	    		
	    		height++;
			}

		    // The bounds leave out the border squares. ResizeDaveLevel copies them in from index
		    // 1, leaving the outer ring for the metal border.
		    mGlobal.mResizeDLevelHighY = dlev.usedhy; 
		    mGlobal.mResizeDLevelHighX = dlev.usedhx; 
		    mGlobal.mResizeDLevelLowY = dlev.usedly; 
		    mGlobal.mResizeDLevelLowX = dlev.usedlx; 

	   		mGlobal.mResizeDLevelHeight = height; 
	   		mGlobal.mResizeDLevelWidth = width; 
		}
	}
	
	// GetDaveLevelUsedArea... Find area used.   
	
	public void GetDaveLevelUsedArea(DaveLevel dlev) {
		if (dlev == null)
			return; 
		
		// Each side scans inward from the second square. The start square's row and column always
		// count as used, so an otherwise empty level still gets a box around the start.
		dlev.usedlx = FindUsedColumn(dlev, 1); 
		dlev.usedhx = FindUsedColumn(dlev, -1); 
		dlev.usedly = FindUsedRow(dlev, 1); 
		dlev.usedhy = FindUsedRow(dlev, -1); 
	}
		
	// ResizeDaveLevel... Shrink map to the used area plus border.   
	
	public void ResizeDaveLevel() {
    	DaveLevel dlev, ndlev; 
		DaveObject dobj; 
    	int x, y, nx, ny; 
    	float cx, cy, ncx, ncy; 
		
		dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
		
		if (dlev != null) {
            // The new level keeps the old square size, z and visible sizes, and takes the size
            // BtnFinal recorded.
            ndlev = new DaveLevel(mGlobal, Global.DLEVEL_PLAY, dlev.mXYSize, dlev.mWorldZ, 
           		mGlobal.mResizeDLevelWidth, 
           		mGlobal.mResizeDLevelHeight, 
           		false); 
           	ndlev.SetVisibleSizes(dlev.mVisibleWidth, dlev.mVisibleHeight, true); 

           	// Move over textures etc. 
           	
           	MoveDaveLevelData(dlev, ndlev); 
           	
           	// Move DaveObjects. 
           	
           	for (y = mGlobal.mResizeDLevelLowY; y <= mGlobal.mResizeDLevelHighY; y++) {
           		// Each square's object is set at its shifted place, so the rectangle's low corner
           		// lands on (1, 1). For example, with a low x of 40, column 45 becomes column 6.
           		for (x = mGlobal.mResizeDLevelLowX; x <= mGlobal.mResizeDLevelHighX; x++) {
           			dobj = dlev.GetMapObject(x, y); 
           			
           			if (dobj != null) {
           				nx = x - mGlobal.mResizeDLevelLowX + 1; 
           				ny = y - mGlobal.mResizeDLevelLowY + 1; 
           	           	ndlev.SetMapObject(nx, ny, dobj, false); 
           			}
           		}
           	}
			
	        // Copy level game data. 
	                    
           	CopyDLevelLevelGameData(dlev, ndlev); 
	   	
	   		// The new level is centred on the kept rectangle's middle square. The start point and
	   		// water height are shifted by that square's old world position, so with x from 40 to
	   		// 80 the centre column is 60.
	   		ncx = mGlobal.mResizeDLevelLowX + (mGlobal.mResizeDLevelHighX - mGlobal.mResizeDLevelLowX) / 2; 
	   		ncy = mGlobal.mResizeDLevelLowY + (mGlobal.mResizeDLevelHighY - mGlobal.mResizeDLevelLowY) / 2; 
	   		cx = dlev.GetWorldX((int)ncx); 
	   		cy = dlev.GetWorldY((int)ncy); 
	   		
	   		ndlev.mStartCoords[0] = dlev.mStartCoords[0] - cx; 
	   		ndlev.mStartCoords[1] = dlev.mStartCoords[1] - cy; 
	   		ndlev.mWaterWorldY = dlev.mWaterWorldY - cy; 
	   		
	   		mEditCoords[0] = ndlev.mStartCoords[0]; 
	   		mEditCoords[1] = ndlev.mStartCoords[1]; 
	   		
	   		// The border is laid after the copy, onto the outer ring that the offset of 1 leaves
	   		// empty.
	   		MetalBorderDaveLevel(ndlev); 
	   		
	   		mGlobal.mDaveLevels[Global.DLEVEL_PLAY] = ndlev; 
	        mGlobal.mDaveLevels[Global.DLEVEL_PLAY].usedlx = -1; 
	   	
	        // Textures are rebuilt for the new level, and all four turd meshes are moved to its
	        // start.
	        mGlobal.CreateDaveLevelsTextures(); 
	      
			MyMeshQuad mmq; 
			
			for (int i = 0; i < 4; i++) {
				mmq = mGlobal.mTurdMeshes[i]; 
	            mmq.SetWorldCoords(ndlev.mStartCoords); 
			}
           	
			mGlobal.mTurdEditor.mDefineMapWindow = true; 

           	mGlobal.SendMessage(14); 
		}

		// The resize record is cleared whether or not a play level existed.
		mGlobal.mResizeDLevelHighY = -1; 
		mGlobal.mResizeDLevelHighX = -1; 
		mGlobal.mResizeDLevelLowY = -1; 
		mGlobal.mResizeDLevelLowX = -1; 
		mGlobal.mResizeDLevelHeight = 0; 
		mGlobal.mResizeDLevelWidth = 0; 
	}
	
	// Copy dave level level game data.  
	
	public void CopyDLevelLevelGameData(DaveLevel sdlev, DaveLevel ddlev) {
		// Copies water and the play controls only. The caller sets the start coords.
		ddlev.mWaterWorldY = sdlev.mWaterWorldY; 
		ddlev.mWaterWaveY = sdlev.mWaterWaveY;  
		ddlev.mRingsRequired = sdlev.mRingsRequired; 
		ddlev.mRingsCount = sdlev.mRingsCount; 
		ddlev.mTimeMins = sdlev.mTimeMins; 
		ddlev.mTimeSecs = sdlev.mTimeSecs; 
		ddlev.mStartSolid = sdlev.mStartSolid; 
		ddlev.mStartLiquid = sdlev.mStartLiquid;  
		ddlev.mStartGas = sdlev.mStartGas; 
		ddlev.mStartPoolasma = sdlev.mStartPoolasma; 
	}
	
	// Find first used column from the left (dir 1) or right (dir -1).   
	
	public int FindUsedColumn(DaveLevel dlev, int dir) { 
		int y, usedx, startx; 
		DaveObject dobj; 
		boolean found; 
		
		// Scans from column 1 toward higher x, or from mWidth - 2 toward lower x, so the outer
		// ring is skipped. Returns the first column with an object in rows 1 to mHeight - 2, or
		// the start's column, and -1 if none is found.
		usedx = 1; 
		if (dir != 1) 
            usedx = dlev.mWidth - 2; 
		
		startx = dlev.GetMapX(dlev.mStartCoords[0]); 

		found = false; 
		
		while (usedx > 0 && usedx < dlev.mWidth - 1) {
			for (y = 1; y < dlev.mHeight - 1; y++) {
				dobj = dlev.GetMapObject(usedx, y); 
				
				if (dobj != null || usedx == startx) {
					found = true; 
					break; 
				}
			}
			
			if (found)
				break; 
			
			usedx += dir; 
		}
		
		if (!found) 
			usedx = -1; 
		
		return (usedx); 
	}
	
	// Find first used row from the top (dir 1) or bottom (dir -1).   
	
	public int FindUsedRow(DaveLevel dlev, int dir) { 
		int x, usedy, starty; 
		DaveObject dobj; 
		boolean found; 
		
		// Same scan along rows, from row 1 or from mHeight - 2, and the start square's row counts
		// as used.
		if (dir == 1) 
			usedy = 1; 
		else
            usedy = dlev.mHeight - 2; 
		
		starty = dlev.GetMapY(dlev.mStartCoords[1]); 

		found = false; 
		
		while (usedy > 0 && usedy < dlev.mHeight - 1) {
			for (x = 1; x < dlev.mWidth - 1; x++) {
				dobj = dlev.GetMapObject(x, usedy); 
				
				if (dobj != null || usedy == starty) {
					found = true; 
					break; 
				}
			}
			
			if (found)
				break; 
				
			usedy += dir; 
		}
		
		if (!found) 
			usedy = -1; 
			
		return (usedy); 
	}
	
	// BtnStart ... Move the edit position to the start square. 
	
	public void BtnStart() {
		if (mEditorHelp) {
			mGlobal.SpeakText("Move the camera to the map's start square. ", true); 
		}
		else {
			DaveLevel dlev; 
			MyRenderer mr; 
			
			dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
			mr = mGlobal.mSurfaceView.mRenderer; 
	      	
			// Only the edit point moves here. Draw moves the camera there on the next frame.
			mEditCoords[0] = dlev.mStartCoords[0]; 
			mEditCoords[1] = dlev.mStartCoords[1]; 
		}
	}
	
	// BtnHelp ... Toggle help mode. 
	
	public void BtnHelp() {
		if (mEditorHelp) {
			mEditorHelp = false; 
			mGlobal.SpeakText("Help mode off. ", true); 
		}
		else {
	   		mGlobal.SpeakText("Please press any other button for its description, " +  
    				"ore this button again to exit help mode. ", true); 
			mEditorHelp = true; 
		}
	}
	
	// BtnTest ... Play test the current map. 
	
	public void BtnTest() {
		if (mEditorHelp)
			mGlobal.SpeakText("Play test the current map. ", true); 
		else if (!mGlobal.mIsRegistered) {
			// Without registration a message goes to Global and the test does not start.
			mGlobal.SendMessage(13); 
		} 
		else {
			mEditorPick = false; 
			mEditorHelp = false; 
			mDrawStats = false; 
			
	   		// A copy of the play level is kept in mEditDaveLevel, and FinishTest installs it again
	   		// after the test.
	   		mGlobal.FadeScreen(0, 0.0f, Global.FSE_TESTGAME); 
	   		
	   		mGlobal.mEditDaveLevel = mGlobal.mDaveLevels[Global.DLEVEL_PLAY].Copy(); 
		}
	}

	/**
	 * Puts the copy made by BtnTest back as the play level, moves the camera, the edit point and
	 * the turds to its start, and sets Global's required rings to 1. mEditDaveLevel must be
	 * non-null, which means BtnTest ran first.
	 */
	public void FinishTest() {
		MyRenderer mr; 
		float x, y; 
		
		mr = mGlobal.mSurfaceView.mRenderer; 

   		x = mGlobal.mEditDaveLevel.mStartCoords[0]; 
   		y = mGlobal.mEditDaveLevel.mStartCoords[1]; 
   		
		mGlobal.mRingsRequired = 1; 
		
		mr.SetCameraCoords(x, y, mr.mCameraZ); 

		SetEditCoords(x, y, 0); 

    	mGlobal.InitTurds(mGlobal.mEditDaveLevel); 
		
		mGlobal.mDaveLevels[Global.DLEVEL_PLAY] = mGlobal.mEditDaveLevel; 
		mGlobal.mEditDaveLevel = null; 
	}
	
	// BtnLoad ... Open the file explorer to load a map. 
	
	public void BtnLoad() {
		Intent si; 
		
		if (mEditorHelp)
			mGlobal.SpeakText("Load an existing saved map. ", true); 
		else {
    		// Load and save are refused while any object is moving or queued to move.
    		if (mGlobal.mDaveObjectMovings.size() != 0 || 
    			mGlobal.mDaveObjectMovingsAdd.size() != 0) {
    			return; 
    		}

			// The explorer activity gets its folder, default name and mode through Global fields.
			// DoLoadMap and DoSaveMap later read mExplorerPath and mExplorerFile from Global.
			mGlobal.mExplorerInPath = mGlobal.GetMapsPathName(); 
			mGlobal.mExplorerInFile = mMapName; 
			mGlobal.mExplorerMode = Global.EXM_LOAD; 
		    si = new Intent(mGlobal, AndroidExplorer.class); 
		    si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            mGlobal.mMainActivity.startActivity(si); 
		}
	}
	
	// BtnSave ... Open the file explorer to save the map. 
	
	public void BtnSave() {
		Intent si; 
		
		if (mEditorHelp)
			mGlobal.SpeakText("Save the current map. Please use only letters and spaces for the file name. ", true); 
		else {
    		if (mGlobal.mDaveObjectMovings.size() != 0 || 
        		mGlobal.mDaveObjectMovingsAdd.size() != 0) {
    			return; 
        	}

			mGlobal.mExplorerInPath = mGlobal.GetMapsPathName(); 
			mGlobal.mExplorerInFile = mMapName; 
			mGlobal.mExplorerMode = Global.EXM_SAVE; 
		    si = new Intent(mGlobal, AndroidExplorer.class); 
		    si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            mGlobal.mMainActivity.startActivity(si); 
		}
	}
	
	// Opens the raw resource of a map. 
	
	public boolean LoadResourcesMap(int fileid) {
		boolean error = true; 
		
    	mGlobal.getResources().openRawResource(fileid); 

		return (!error); 
	}

	// DoLoadMap... Load the current file.   
	
	public boolean DoLoadMap() {
		InputStream fis; 
		float sx, sy, cz; 
    	boolean error = true; 
    	String name; 
    	File file; 
    	MyMeshQuad mmq; 
    	
		// Any extension on the chosen name is replaced by the map extension. An empty path or name
		// returns false without opening anything.
		mGlobal.mExplorerFile = mGlobal.RemoveExtn(mGlobal.mExplorerFile); 
		mGlobal.mExplorerFile = mGlobal.mExplorerFile + mGlobal.ExtnMap(); 
			
		if (mGlobal.mExplorerPath.isEmpty() || mGlobal.mExplorerFile.isEmpty())
			return (!error);  
		
		name = mGlobal.mExplorerPath; 
		name += "/"; 
		name += mGlobal.mExplorerFile; 
		
		file = new File(name); 
		
		try {
			fis = new FileInputStream(file); 

			// On success, the edit point, the camera and all four turd meshes move to the loaded
			// start, the used box is marked stale, and the shown name is updated. Any exception,
			// including a missing file, returns false.
			if (LoadMapIS(fis)) {
			    // Reset camera to map start position.   
			
			    sx = mGlobal.mDaveLevels[Global.DLEVEL_PLAY].mStartCoords[0]; 
		        sy = mGlobal.mDaveLevels[Global.DLEVEL_PLAY].mStartCoords[1]; 
			    cz = mGlobal.mSurfaceView.mRenderer.mCameraZ; 
			    SetEditCoords(sx, sy, 0); 
			 
			    mGlobal.mSurfaceView.mRenderer.SetCameraCoords(sx, sy, cz); 
			    
			    cz = mGlobal.mDaveLevels[Global.DLEVEL_PLAY].mStartCoords[2]; 
				for (int i = 0; i < 4; i++) {
					mmq = mGlobal.mTurdMeshes[i]; 
	                mmq.SetWorldCoords(sx, sy, cz); 
				}
								    
			    mGlobal.mDaveLevels[Global.DLEVEL_PLAY].usedlx = -1; 
			    
			    SetEditorMapName(mGlobal.mExplorerFile); 
				mDefineMapWindow = true; 
				error = false; 
			}
		}
		catch (Exception e) {
		}

		return (!error); 
	}
	
	// LoadMapIS ... Load Levels and object descriptions... 

    public boolean LoadMapIS(InputStream fis) {
    	DaveLevel dlevels[]; 
    	boolean error = true; 
    	int version; 
    	int b; 
    	DaveLevel dlev; 
    	
    	// Both levels are read before either is installed, so while reading, the Global slots
    	// still hold the old levels.
    	dlevels = new DaveLevel[2]; 
            
        try {
        	byte bytes[] = new byte[4]; 
        	
		    // The first four bytes hold the version. Only version 1 is read; any other value
		    // returns false with the levels untouched.
		    b = fis.read(bytes, 0, 4);   // Dave object version. 
		    version = mGlobal.mMyMaths.BytesToInt(bytes); 

		    if (version == 1) {
		        // LoadDaveLevel returns null for a level saved with zero size.
		        dlevels[0] = LoadDaveLevel(fis, 0); 
		        dlevels[1] = LoadDaveLevel(fis, 1); 

		        // A map cut short has run dry before the fifteen ints that end it. 
		        if (fis.available() < 15 * 4) 
		        	throw new EOFException(); 

		        // Misc start conditions. 

		        dlev = dlevels[1]; 
		        
		        // Order matches DoSaveMap: eight level controls, then seven editor choices.
		        dlev.mRingsRequired = mGlobal.ReadFileInt(fis); 
		        dlev.mRingsCount = mGlobal.ReadFileInt(fis); 
		        dlev.mTimeMins = mGlobal.ReadFileInt(fis); 
		        dlev.mTimeSecs = mGlobal.ReadFileInt(fis); 
		        dlev.mStartSolid = mGlobal.ReadFileInt(fis); 
		        dlev.mStartLiquid = mGlobal.ReadFileInt(fis); 
		        dlev.mStartGas = mGlobal.ReadFileInt(fis); 
		        dlev.mStartPoolasma = mGlobal.ReadFileInt(fis); 

		        // Saved editor settings.  
		        
		        mEditorFruit = mGlobal.ReadFileInt(fis); 
		        mEditorStar = mGlobal.ReadFileInt(fis); 
		        mEditorMagnet = mGlobal.ReadFileInt(fis); 
		        mEditorMetal = mGlobal.ReadFileInt(fis); 
		        mEditorBrick = mGlobal.ReadFileInt(fis); 
		        mEditorSoil = mGlobal.ReadFileInt(fis); 
		        mEditorBoulder = mGlobal.ReadFileInt(fis); 
	            
		        // The loaded levels are installed with mCreateTextures set, since
		        // MoveDaveLevelData leaves every moved texture with an OpenGL id of -1.
		        if (dlevels[0] != null &&
		        		dlevels[1] != null) {
 			        // Assign newly loaded DaveLevel array to system. 
		        	
			        dlevels[0].mCreateTextures = true; 
			        dlevels[1].mCreateTextures = true; 
			        mGlobal.mDaveLevels[Global.DLEVEL_BACK] = dlevels[0]; 
			        mGlobal.mDaveLevels[Global.DLEVEL_PLAY] = dlevels[1]; 
		        }
		        
		        error = false; 
		    }
		}
		catch (Exception e) {
    		String t = e.toString();    		
    		// Nothing loads: the current levels get back the meshes and textures moved out of them. 
    		for (int i = 0; i < 2; i++) {
    			if (dlevels[i] != null) {
    				MoveDaveLevelData(dlevels[i], mGlobal.mDaveLevels[i]); 
    				mGlobal.mDaveLevels[i].mCreateTextures = true; 
    			}
    		}
		}
		finally {
			// The stream is closed whatever was read. 
			try {
				fis.close(); 
			}
			catch (Exception e) {
			}
		}
    	
		return (!error); 
    }
    
	// DoSaveMap... Save the current file.   
	
	public boolean DoSaveMap() {
		FileOutputStream fos = null; 
		int version = 1; 
		DaveLevel dlev; 
		byte[] bytes; 
		boolean error = false; 
		String name; 
		File file; 
		
		// The name is cleaned in order: extension dropped, made safe, decapitalised, and spaces
		// turned into underscores. mSavedMapName keeps this cleaned name without the extension.
		mGlobal.mExplorerFile = mGlobal.RemoveExtn(mGlobal.mExplorerFile); 
		mGlobal.mExplorerFile = mGlobal.EnsureSafeFileName(mGlobal.mExplorerFile); 
		mGlobal.mExplorerFile = mGlobal.DecapitaliseText(mGlobal.mExplorerFile); 
		mGlobal.mExplorerFile = mGlobal.ReplaceSpacesWithUScores(mGlobal.mExplorerFile); 
		mGlobal.mSavedMapName = mGlobal.mExplorerFile; 
		mGlobal.mExplorerFile = mGlobal.mExplorerFile + mGlobal.ExtnMap(); 
			
		// With no path or name nothing is written. 
		if (mGlobal.mExplorerPath.isEmpty() || mGlobal.mExplorerFile.isEmpty())
			return (false);  
		
		dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
		// Before writing, the play level goes through RemoveUnused and its ring count is
		// refreshed, so the saved count matches the map.
		dlev.RemoveUnused(); 
		dlev.mRingsCount = dlev.CountRings(); 
		
		name = mGlobal.mExplorerPath; 
		
		name += "/"; 
		name += mGlobal.mExplorerFile; 
		
		file = new File(name); 
		
		try {
			// Layout is 4 version bytes, the back level, the play level, then eight level ints and
			// seven editor ints, the order LoadMapIS reads.
			fos = new FileOutputStream(file, false); 

		    bytes = new byte[4]; 
		    
		    mGlobal.mMyMaths.IntToBytes(version, bytes); 
		    fos.write(bytes, 0, 4);   // DaveObject version. 
		        
            dlev = mGlobal.mDaveLevels[Global.DLEVEL_BACK]; 
            // A failed level write marks the save as failed, but the rest is still written.
            if (!SaveDaveLevel(fos, dlev)) 
            	error = true; 
            dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
            if (!SaveDaveLevel(fos, dlev)) 
            	error = true; 
            
            // Other game stuff. 
            
            dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY]; 
    		
    		mGlobal.WriteFileInt(fos, dlev.mRingsRequired); 
    		mGlobal.WriteFileInt(fos, dlev.mRingsCount); 
    		mGlobal.WriteFileInt(fos, dlev.mTimeMins); 
    		mGlobal.WriteFileInt(fos, dlev.mTimeSecs); 
    		mGlobal.WriteFileInt(fos, dlev.mStartSolid); 
    		mGlobal.WriteFileInt(fos, dlev.mStartLiquid); 
    		mGlobal.WriteFileInt(fos, dlev.mStartGas); 
    		mGlobal.WriteFileInt(fos, dlev.mStartPoolasma); 
            
            // Save current editor settings.  
            
    		mGlobal.WriteFileInt(fos, mEditorFruit); 
    		mGlobal.WriteFileInt(fos, mEditorStar); 
    		mGlobal.WriteFileInt(fos, mEditorMagnet); 
    		mGlobal.WriteFileInt(fos, mEditorMetal); 
    		mGlobal.WriteFileInt(fos, mEditorBrick); 
    		mGlobal.WriteFileInt(fos, mEditorSoil); 
    		mGlobal.WriteFileInt(fos, mEditorBoulder); 
            
		    fos.close(); 

		    mGlobal.ReplaceUScoresWithSpaces(mGlobal.mSavedMapName); 
		    // The shown name becomes the cleaned saved name, with underscores turned back into
		    // spaces by SetEditorMapName.
		    SetEditorMapName(mGlobal.mSavedMapName); 
		}
		catch (Exception e) {
            error = true; 
            // A failed write still releases the file. 
            try {
            	if (fos != null)
            		fos.close(); 
            }
            catch (Exception e2) {
            }
		}
            
		return (!error); 
	}
	
	// LoadDaveLevel... Read DaveLevel data into a new DaveLevel from file.  

    public DaveLevel LoadDaveLevel(InputStream fis, int level) {
		float xysize, worldz;  
		int width, height, viswidth, visheight; 
		int y, x, objs, i, type, texture; 
		boolean stat; 
        DaveObject dobj; 
		DaveLevel dlev = null; 
		int metal; 
		int brick; 
		
		// Random metal and brick textures for the loaded map.  
		
    	metal = mGlobal.metaltxts[mGlobal.mRndNum.nextInt(metals.length)]; 
    	brick = mGlobal.bricktxts[mGlobal.mRndNum.nextInt(bricks.length)]; 

    	try {
    		width = mGlobal.ReadFileInt(fis); 
        	height = mGlobal.ReadFileInt(fis);  
        	
        	// A zero width or height marks a level saved as null. Nothing more is read for it, and
        	// null is returned.
        	if (width != 0 && height != 0) {
	        	xysize = mGlobal.ReadFileFloat(fis); 
	        	worldz = mGlobal.ReadFileFloat(fis); 
	        	viswidth = mGlobal.ReadFileInt(fis); 
	        	visheight = mGlobal.ReadFileInt(fis); 
	        	
	        	dlev = new DaveLevel(mGlobal, level, xysize, worldz, 
	        			width, height, false); 
	        	dlev.SetVisibleSizes(viswidth, visheight, true); 
	        	
	        	// The current level's meshes and textures move in order into the new level before
	        	// any square is read, so the mesh indices the Global prototypes hold stay valid
	        	// there.
	        	switch (level) {
	        	case 0: 
		        	MoveDaveLevelData(mGlobal.mDaveLevels[Global.DLEVEL_BACK], dlev); 
		        	break; 
	        		
	        	case 1: 
		        	MoveDaveLevelData(mGlobal.mDaveLevels[Global.DLEVEL_PLAY], dlev); 
		        	break; 
	        	}
			   	dlev.mStartCoords[0] = mGlobal.ReadFileFloat(fis); 
			   	dlev.mStartCoords[1] = mGlobal.ReadFileFloat(fis); 
			   	dlev.mStartCoords[2] = mGlobal.ReadFileFloat(fis); 
	
			   	dlev.mWaterWorldY = mGlobal.ReadFileFloat(fis); 
			   	dlev.mWaterWaveY = mGlobal.ReadFileFloat(fis); 
	
		   		for (y = 0; y < height; y++) {
	        		for (x = 0; x < width; x++) {
	        			// Squares are read row by row, with x changing fastest. Each holds a
	        			// count, then a type, a texture and a flag int for every object.
	        			objs = mGlobal.ReadFileInt(fis); 
	
			   			for (i = 0; i < objs; i++) {
				        	type = mGlobal.ReadFileInt(fis); 
	        	    		texture = mGlobal.ReadFileInt(fis); 
				        	stat = mGlobal.ReadFileInt(fis) != 0 ? true : false; 
	        				
	        				switch (type) {
	        				case 18: 
	        					texture = metal; 
	        					break; 
	        					
	        				case 19: 
	        	        		texture = brick; 
	        					break; 
	        	        			
	        				case 21: 
	        					texture = mGlobal.soiltxts[mGlobal.mRndNum.nextInt(soils.length)]; 
	        					break; 
	        	        			
	        				case 22: 
	        					texture = mGlobal.bouldertxts[mGlobal.mRndNum.nextInt(boulders.length)]; 
	        					break; 
	        	        			
	        				}
	        				
				        	// A zero flag always gives a new maggot with its own mesh, whatever
				        	// the stored type. Other objects resolve to shared prototypes, and a
				        	// null result is skipped.
				        	if (stat)
				        		dobj = GetLoadDaveObject(type, texture);  
				        	else {
			            		int g = 32; 
			            		MyMeshQuad mmq = mGlobal.CreateMaggotMesh();                
			            		int m = dlev.AddMesh(mmq); 
					            dobj = new DaveObject(g, m, 52, false); 
				        	}
					        
				     		if (dobj != null) { 
				     			dlev.SetMapObject(x, y, dobj, true); 
				     		}
			   			}
	        		}
		   		}
        	}
    	}
    	catch (Exception e) {
    		// A failed read gives the current level back its meshes and textures, and stops the load. 
    		if (dlev != null) {
    			MoveDaveLevelData(dlev, mGlobal.mDaveLevels[level]); 
    			mGlobal.mDaveLevels[level].mCreateTextures = true; 
    		}
    		throw e; 
    	}
    	
		return (dlev); 
    }
    
	// SaveDaveLevel... Save DaveLevel data to file.  

    public boolean SaveDaveLevel(FileOutputStream fos, DaveLevel dlev) {
		DaveObject dobj2; 
		int width = 0, height = 0; 
		int y, x, objs; 

	    // Stays all zero and is written as the object count of an empty square.
	    byte[] bytes = new byte[4]; 

	    if (dlev != null) {
		    width = dlev.mWidth; 
		    height = dlev.mHeight; 
	    }
		boolean error = false; 
    	
	    try {
		    mGlobal.WriteFileInt(fos, width); 
	        mGlobal.WriteFileInt(fos, height); 
	
	        if (width != 0 && height != 0) {
	        	// A null level is written with 0 for width & height. 
	        	
			    mGlobal.WriteFileFloat(fos, dlev.mXYSize); 
			    mGlobal.WriteFileFloat(fos, dlev.mWorldZ); 
			    mGlobal.WriteFileInt(fos, dlev.mVisibleWidth); 
			    mGlobal.WriteFileInt(fos, dlev.mVisibleHeight); 
	
			    mGlobal.WriteFileFloat(fos, dlev.mStartCoords[0]); 
			    mGlobal.WriteFileFloat(fos, dlev.mStartCoords[1]); 
			    mGlobal.WriteFileFloat(fos, dlev.mStartCoords[2]); 
	
			    mGlobal.WriteFileFloat(fos, dlev.mWaterWorldY); 
			    mGlobal.WriteFileFloat(fos, dlev.mWaterWaveY); 
	    
		        for (y = 0; y < height; y++) {
		            for (x = 0; x < width; x++) {
		            	dobj2 = dlev.GetMapObject(x, y); 
	
		            	if (dobj2 == null) 
		            		fos.write(bytes, 0, 4); 
		            	else {
							// Every object in the square's chain is written in mNext order after
							// the count, with the flag -1 for static and 0 otherwise.
							objs = dlev.CountDaveObjects(dobj2); 
	
						    mGlobal.WriteFileInt(fos, objs); 
	
		            		while (dobj2 != null) {
							    mGlobal.WriteFileInt(fos, dobj2.mType); 
							    mGlobal.WriteFileInt(fos, dobj2.mTexture); 
							    mGlobal.WriteFileInt(fos, dobj2.mStatic ? -1 : 0); 
							    dobj2 = dobj2.mNext; 
							}		            		
		            	}
	        		}
		        }
	        }
	    }
	    catch (Exception e) {
			// A write error only makes the result false. DoSaveMap still closes the stream.
			error = true; 
		}
    	
		return (!error); 
    }

    // GetLoadDaveObject... Get a static mesh of the specified type.  
    
    public DaveObject GetLoadDaveObject(int type, int texture) {
    	DaveObject dobj = null; 
    	
		// Ice types give a random one of the four shapes, and mushroom types a random one of their
		// pair, keeping the side. Types with no case, such as 32, return null. The texture matters
		// only for types 0, 18 to 22 and 51 to 53.
		switch (type) {
		case 0:
            dobj = GetLoadDaveObject(mGlobal.backdobjs, texture); 
            break; 
            
		case 1:
			dobj = mGlobal.crustdobj; 
			break;

		case 2:
			dobj = mGlobal.stardobjs[0]; 
			break;

		case 3:
			dobj = mGlobal.stardobjs[1]; 
			break;

		case 4:
			dobj = mGlobal.stardobjs[2]; 
			break;

		case 5:
			dobj = mGlobal.stardobjs[3]; 
			break;

		case 6:
			dobj = mGlobal.fruitdobjs[0]; 
			break;

		case 7:
			dobj = mGlobal.fruitdobjs[1]; 
			break;

		case 8:
			dobj = mGlobal.fruitdobjs[2]; 
			break;

		case 9:
			dobj = mGlobal.fruitdobjs[3]; 
			break;

		case 10:
			dobj = mGlobal.fruitdobjs[4]; 
			break;

		case 11:
			dobj = mGlobal.fruitdobjs[5]; 
			break;

		case 12:
			dobj = mGlobal.fruitdobjs[6]; 
			break;

		case 13:
			dobj = mGlobal.fruitdobjs[7]; 
			break;

		case 14:
			dobj = mGlobal.fruitdobjs[8]; 
			break;

		case 15:
			dobj = mGlobal.fruitdobjs[9]; 
			break;

		case 16:
			dobj = mGlobal.fruitdobjs[10]; 
			break;

		case 17:
			dobj = mGlobal.fruitdobjs[11]; 
			break;

		case 18:
			dobj = GetLoadDaveObject(mGlobal.metaldobjs, texture); 
            break; 

		case 19:
			dobj = GetLoadDaveObject(mGlobal.brickdobjs, texture); 
            break; 

		case 20:
			dobj = GetLoadDaveObject(mGlobal.dbrickdobjs, texture); 
            break; 

		case 21:
			dobj = GetLoadDaveObject(mGlobal.soildobjs, texture); 
            break; 

		case 22:
			dobj = GetLoadDaveObject(mGlobal.boulderdobjs, texture); 
            break; 

		case 23:
			dobj = mGlobal.gratedobj; 
			break;

		case 24:
			dobj = mGlobal.fandobj; 
			break;

		case 25:
		case 40:
		case 41:
		case 42:
			dobj = mGlobal.icedobjs[mGlobal.mRndNum.nextInt(4)]; 
			break;

		case 26:
			dobj = mGlobal.doordobj; 
			break;

		case 27:
			dobj = mGlobal.keydobj; 
			break;

		case 28:
			dobj = mGlobal.expldobj; 
			break;

		case 29:
			dobj = mGlobal.ringdobj; 
			break;

		case 30:
			dobj = mGlobal.exitdobj; 
			break;

		case 31:
			dobj = mGlobal.spongedobj; 
			break;

		case 33:
			dobj = mGlobal.magnetdobjs[0]; 
			break;

		case 34:
			dobj = mGlobal.magnetdobjs[1]; 
			break;

		case 35:
			dobj = mGlobal.magnetdobjs[2]; 
			break;

		case 36:
			dobj = mGlobal.magnetdobjs[3]; 
			break;

		case 37:
			dobj = mGlobal.pilldobj; 
			break;

		case 38:
			dobj = mGlobal.barrel1dobj; 
			break;

		case 39:
			dobj = mGlobal.barrel2dobj; 
			break;

		case 43: 
		case 44: 
			dobj = mGlobal.mushroomdobjs[mGlobal.mRndNum.nextInt(2) + 0]; 
			break;
			
	    case 45: 
		case 46: 
			dobj = mGlobal.mushroomdobjs[mGlobal.mRndNum.nextInt(2) + 2]; 
			break;
			
	    case 47: 
		case 48: 
			dobj = mGlobal.mushroomdobjs[mGlobal.mRndNum.nextInt(2) + 4]; 
			break;
			
	    case 49: 
		case 50: 
			dobj = mGlobal.mushroomdobjs[mGlobal.mRndNum.nextInt(2) + 6]; 
			break;

		// Background columns, girders and arches. 
		case 51: 
			dobj = GetLoadDaveObject(mGlobal.backcyldobjs, texture); 
			break; 

		case 52: 
			dobj = GetLoadDaveObject(mGlobal.backgirderdobjs, texture); 
			break; 

		case 53: 
			dobj = GetLoadDaveObject(mGlobal.backarchdobjs, texture); 
			break; 
		}
		
		return (dobj); 
    }

    // GetLoadDaveObject... Get a static mesh of the specified texture.  
    
    public DaveObject GetLoadDaveObject(DaveObject dobjects[], int texture) {
    	DaveObject dobj = null; 
    	int i; 
    	
    	// The first prototype with an equal texture id wins, and no match gives null. Types 20 and
    	// 51 to 53 keep their saved ids, so they load only when those ids match this session's
    	// prototypes.
    	for (i = 0; i < dobjects.length; i++) {
    		if (dobjects[i].mTexture == texture) {
    			dobj = dobjects[i]; 
    			break; 
    		}
    	}
    	
		return (dobj); 
    }

	// MoveDaveLevelData... Move textures, meshes etc to new Dave level.  
	
    public void MoveDaveLevelData(DaveLevel sdlev, DaveLevel ddlev) {
    	MyMesh mm; 
    	int i; 
    	
    	// The destination lists are cleared first. The source's meshes, texture resources and
    	// alpha values then move across in order, leaving the source lists empty, and each moved
    	// texture gets an OpenGL id of -1.
    	ddlev.mMeshes.clear(); 
    	ddlev.mTextureRes.clear(); 
    	ddlev.mTextureOgl.clear(); 
    	ddlev.mTextureAlpha.clear(); 

    	while (sdlev.mMeshes.size() > 0) {
    		mm = sdlev.mMeshes.get(0); 
    		sdlev.mMeshes.remove(0); 
    		ddlev.mMeshes.add(mm); 
    	}
    	
    	while (sdlev.mTextureRes.size() > 0) {
    		i = sdlev.mTextureRes.get(0); 
    		sdlev.mTextureRes.remove(0); 
    		ddlev.mTextureRes.add(i); 
    		ddlev.mTextureOgl.add(-1); 
    	}
    	
    	while (sdlev.mTextureAlpha.size() > 0) {
    		i = sdlev.mTextureAlpha.get(0); 
    		sdlev.mTextureAlpha.remove(0); 
    		ddlev.mTextureAlpha.add(i); 
    	}
    }

    // RandomWaterColours... Randomise water. 

    public void RandomWaterColours() {
    	// Sets two colours, each channel drawn from its own range. The first colour's red, for
    	// example, falls between 0.6 and 0.8.
    	mGlobal.mWaterR1 = mGlobal.mMyMaths.RandomFloat(0.6f, 0.8f); 
    	mGlobal.mWaterG1 = mGlobal.mMyMaths.RandomFloat(0.25f, 0.45f); 
    	mGlobal.mWaterB1 = mGlobal.mMyMaths.RandomFloat(0.0f, 0.1f); 

    	mGlobal.mWaterR2 = mGlobal.mMyMaths.RandomFloat(0.85f, 1.0f); 
    	mGlobal.mWaterG2 = mGlobal.mMyMaths.RandomFloat(0.75f, 1.0f); 
    	mGlobal.mWaterB2 = mGlobal.mMyMaths.RandomFloat(0.1f, 0.25f); 
    }

    public void AddRandomFruits(int numcallers) {
    }

    /**
     * Unpacks a square from x << 16 | y, so 0x50009 is (5, 9), and tries a random fruit type from
     * 6 to 17 there. Returns whether SetMapObject accepted it.
     */
    public boolean AddRandomFruit(DaveLevel dlev, int xy) {
		int x, y, type; 
		boolean set; 
		DaveObject dobj; 
		
		x = (xy >> 16); 
		y = (xy & 0xFFFF); 
		
		type = mGlobal.mRndNum.nextInt(12) + 6; 
		dobj = GetLoadDaveObject(type, -1); 

		set = false; 
		if (dobj != null) 
			set = dlev.SetMapObject(x, y, dobj, true);
		
		return (set); 
    }
    
}
