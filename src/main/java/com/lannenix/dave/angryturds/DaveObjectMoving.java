package com.lannenix.dave.angryturds;

/**
 * Moving state for one DaveObject sliding one map square from (mSrceX,mSrceY) to (mDestX,mDestY).
 * mFrame runs from 0 to 1 across the move.
 */
public class DaveObjectMoving {
    public static final int DOM_DOWN = 0;
    public static final int DOM_LEFT = 1;
    public static final int DOM_RIGHT = 2;

    DaveObject mDaveObject = null;
    int mDirection;
    int mSrceX,mSrceY;
    int mDestX,mDestY;
    boolean mFalling;
    float mFrame;

    public DaveObjectMoving(DaveObject dobj, int sx,int sy, int dx,int dy, boolean falling) {
        mDaveObject = dobj;
        mSrceX = sx;
        mSrceY = sy;
        mDestX = dx;
        mDestY = dy;
        mFalling = falling;
        mFrame = 0.0f;
        // sx > dx gives DOM_RIGHT and sx < dx gives DOM_LEFT. The side handler steps +1 for
        // DOM_LEFT and -1 otherwise, so these pairings must stay matched.
        if (sx == dx) mDirection = DOM_DOWN;
        else if (sx > dx) mDirection = DOM_RIGHT;
        else mDirection = DOM_LEFT;
        return;
    }

    //
    // moving turd down 1 square
    public boolean Update(Global mGlobal) {
        // Moving objects are only driven against level slot 1.
        DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
        float oy,ny;
        boolean delete;
    
        // oy is read before mFrame advances and ny after, so the splash test compares this step's
        // start and end heights.
        oy = dlev.GetWorldY(mDestY)+dlev.DaveObjectMovingYOffset(this);
        delete = false;
    
        // update frame count
        mFrame += 0.1f;
        // Clamping lets the exact == 1.0f test below fire even when summed 0.1f steps overshoot;
        // it takes about ten calls per square.
        if (mFrame >= 1.0f) mFrame = 1.0f;
        
        // kill any maggots in this square
        dlev.KillAllMaggots(mDestX,mDestY);
        // The square below the destination is cleared as well as the destination itself.
        dlev.KillAllMaggots(mDestX,mDestY+1);
        
        ny = dlev.GetWorldY(mDestY)+dlev.DaveObjectMovingYOffset(this);

        // splash if gone under the water
        if ((oy > mGlobal.mWaterWorldY) && (ny <= mGlobal.mWaterWorldY)) 
             mGlobal.RequestSample(Global.SFX_SPLASH1,false);

        // Follow-on moves are only decided once the current square is fully reached.
        if (mFrame == 1.0f) {
            switch (mDirection) {
                case DOM_DOWN : delete = UpdateDaveObjectMovingDown(mGlobal,dlev); break;
                case DOM_LEFT : delete = UpdateDaveObjectMovingSide(mGlobal,dlev); break;
                case DOM_RIGHT : delete = UpdateDaveObjectMovingSide(mGlobal,dlev); break;
            }
        }

        // True tells the caller to drop this moving object; false means it has been re-queued for
        // another square.
        return delete;        
    }

    /**
     * Returns true when the fall ends here, false when it carries on down or rolls sideways.
     */
    public boolean UpdateDaveObjectMovingDown(Global mGlobal,DaveLevel dlev) {
        DaveObject dobj;
        boolean delete;
        boolean empty;
        
        // update the moving turd
        if (mDestY < dlev.mHeight-2)
        {       
            // The row limit keeps mDestY+1 at or above mHeight-2 before the map is probed.
            empty = dlev.MapSquareEmpty(mDestX,mDestY+1);
            
            // keep going if we can go further down
            if ((empty) && (!dlev.PoolasmaBlockEmptySquare(mDestX,mDestY+1)))
            {
                // delete this moving object, and create a new one
                dlev.RemoveDaveObjectMoving(this);
                // Remove and re-add bracket the coordinate change. Keep that order so the level
                // never holds this object under its old square.
                mSrceY++; mDestY++;
                dlev.AddDaveObjectMoving(this,false);
                // Restarts the animation for the next square.
                mFrame = 0;

                return false;
            }
        }
        
        delete = true;        
                
        // check for object at turds destination for special actions
        dobj = dlev.GetMapObject(mDestX,mDestY);
        // Smashing and the boulder roll only happen when an object sits at the destination.
        if (dobj != null)
        {
            mGlobal.DoObjectSFX(dobj);

            // smash the troll
            dlev.DamageMapSquare(mDestX,mDestY+1,false);
            dobj = dlev.GetMapObject(mDestX,mDestY+1);
            mGlobal.DoObjectSFX(dobj);

            // if turd landed on a boulder
            // and there's an empty square to the side, roll over it
            if (dlev.HasBoulderBeneath(mDestX,mDestY))
            {
                // The +1 side is tried first, so it wins when both sides are free. The side square
                // and the one under it must both be open.
                if (dlev.MapSquareEmpty(mDestX+1,mDestY) && dlev.MapSquareEmpty(mDestX+1,mDestY+1) &&
                    (!dlev.PoolasmaBlockEmptySquare(mDestX+1,mDestY)) && (!dlev.PoolasmaBlockEmptySquare(mDestX+1,mDestY+1)))
                {
                    // delete this moving object, and create a new one
                    dlev.RemoveDaveObjectMoving(this);
                    
                    // DOM_LEFT pairs with mDestX++ because the side handler maps DOM_LEFT to dir =
                    // 1.
                    mDirection = DOM_LEFT;
                    mSrceX = mDestX; mSrceY = mDestY;
                    mDestX++;
                    dlev.AddDaveObjectMoving(this,false);
                    
                    mFrame = 0;
                    delete = false;
                }
                else if (dlev.MapSquareEmpty(mDestX-1,mDestY) && dlev.MapSquareEmpty(mDestX-1,mDestY+1) &&
                    (!dlev.PoolasmaBlockEmptySquare(mDestX-1,mDestY)) && (!dlev.PoolasmaBlockEmptySquare(mDestX-1,mDestY+1)))
                {
                    // delete this moving object, and create a new one
                    dlev.RemoveDaveObjectMoving(this);
                    
                    // DOM_RIGHT pairs with mDestX-- (dir = -1).
                    mDirection = DOM_RIGHT;
                    mSrceX = mDestX; mSrceY = mDestY;
                    mDestX--;
                    dlev.AddDaveObjectMoving(this,false);
                    
                    mFrame = 0;
                    delete = false;
                }                
            }
        }
        
        return delete;
    }

    /**
     * At the end of a sideways step, the object either drops, keeps going past a listed object
     * type, rolls off a boulder, or stops. It returns true only when it stops.
     */
    public boolean UpdateDaveObjectMovingSide(Global mGlobal,DaveLevel dlev) {
        DaveObject dobj,dobj2;
        boolean delete;
        int dir;
   
        // check for object at turds destination for special actions
        dobj = dlev.GetMapObject(mDestX,mDestY);
        
        delete = true;

        // if can go down any further
        if ((mDestY < dlev.mHeight-2) && (dlev.MapSquareEmpty(mDestX,mDestY+1)) &&
            (!dlev.PoolasmaBlockEmptySquare(mDestX,mDestY+1)))
        {
            // continue moving down
            
            // delete this moving object, and create a new one going down
            dlev.RemoveDaveObjectMoving(this);
            
            mDirection = DOM_DOWN;
            mSrceX = mDestX; mSrceY = mDestY;
            mDestY++;
            dlev.AddDaveObjectMoving(this,false);
            
            mFrame = 0;
            return false;
        }
        else
        {
            // dir repeats the last horizontal step: +1 after DOM_LEFT, -1 after DOM_RIGHT.
            if (mDirection == DOM_LEFT) dir = 1;
            else dir = -1;
            
            if (((dobj.mType == 25) ||
                 (dobj.mType == 40) ||
                 (dobj.mType == 41) ||
                 (dobj.mType == 42)) &&
                (dlev.MapSquareEmpty(mDestX+dir,mDestY)) &&
                (!dlev.PoolasmaBlockEmptySquare(mDestX+dir,mDestY)))
            {
                // continue moving over medium sized object
                
                // delete this moving object, and create a new one going off
                dlev.RemoveDaveObjectMoving(this);
                
                mSrceX = mDestX; mSrceY = mDestY;
                mDestX += dir;
                dlev.AddDaveObjectMoving(this,false);
                
                mFrame = 0;
                
                mGlobal.DoObjectSFX(dobj);
                
                return false; 
            }
            else if ((dlev.HasBoulderBeneath(mDestX,mDestY)) &&
                     (dlev.MapSquareEmpty(mDestX+dir,mDestY)) &&
                     (!dlev.PoolasmaBlockEmptySquare(mDestX+dir,mDestY)) &&
                     (dlev.MapSquareEmpty(mDestX+dir,mDestY+1)) &&
                     (!dlev.PoolasmaBlockEmptySquare(mDestX+dir,mDestY+1)))
            {
                // continue moving off the boulder
            
                // delete this moving object, and create a new one going off
                dlev.RemoveDaveObjectMoving(this);
                
                mSrceX = mDestX; mSrceY = mDestY;
                mDestX += dir;
                dlev.AddDaveObjectMoving(this,false);
                
                mFrame = 0;
                
                mGlobal.DoObjectSFX(dobj);
                
                return false;                       
            }
            else
            {      
                // Final stop; delete stays true.
                mGlobal.DoObjectSFX(dobj);

                // smash the troll/turd
                dobj2 = dlev.GetMapObject(mDestX+dir,mDestY+1);
                mGlobal.DoObjectSFX(dobj2);
            }     
        }   
        
        return delete;
    }    
}
