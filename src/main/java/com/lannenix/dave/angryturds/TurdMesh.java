/*
 * Runs the per-frame movement and game rules for the player's turd mesh, starting from
 * UpdateTurds. Each frame it first looks for a state-specific object in the four neighbouring map
 * squares. If one is found, the turd is pulled to its square's centre and starts dying. Otherwise
 * it eases the push value, applies gravity, buoyancy, platform and ice rules, and moves in ten
 * collision-checked sub-steps, sending the object hit to a TurdClxn handler; tilt rolling and
 * squeeze jumps follow. Work is done on the update mesh at odd indexes of mTurdMeshes, which
 * TurdUpdated copies to the even draw mesh. In two-player games the mesh, push and squeeze-stop
 * events are sent over Bluetooth, and RcvdBTTurdMesh fills the other player's mesh at index 3.
 */
package com.lannenix.dave.angryturds;

public class TurdMesh
{
	/**
	 * Every method reaches the level, the turd state, counters and sound control through this
	 * shared object.
	 */
	Global	mGlobal						= null;

    /**
     * Per-player flag: when set for player 0, UpdateTurds clears it and runs DoTurdPush once in
     * that frame's update.
     */
    boolean[]	mTurdPush			= new boolean[2];
    /**
     * Per-player smoke countdown. DoTurdPush sets it to 5, and each UpdateTurds call makes smoke
     * and decrements it, so smoke lasts five frames after a push.
     */
    int[]		mTurdSmoke			= new int[2];
    /**
     * Face texture per slot, paired with mTurdTxtTime, which counts the frames left before
     * UpdateTurdTextures returns the slot to TURD_FORWARD.
     */
    int[]		mTurdTexture		= new int[4];
    int[]		mTurdTxtTime		= new int[4];
    /**
     * Reused for every outgoing mesh message, so SendBTTurdMesh allocates no new array per frame.
     */
    byte[]		mBTTurdMsg			= new byte[155];
    
    /**
     * Pairs of (dx, dy) map offsets for the four edge neighbours (x-1, x+1, y-1, y+1), walked two
     * entries at a time by CheckTurdMeshSurrounds.
     */
    int[]		surrounds_xy		= {		-1,0,
    										1,0,
    										0,-1,
    										0,1 };

    public TurdMesh(Global global)
    {
    	mGlobal = global;
    }
    
    public void UpdateTurds()
	{
		// Nothing runs without a play level, and the smoke loop at the end is skipped too.
		DaveLevel	dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

		if ( dlev != null )
		{
			float		vec[] = new float[3];
	        int			y;
	        boolean		notmove = false;
	        MyMeshQuad		mmq;
	        MyMeshSphere	mms;

			// Each state has its own stop test: poolasma uses CheckTurdMeshMagnet, gas looks for
			// type 24 next to it, and liquid looks for type 31. A dying turd skips all three, and
			// a test runs only if no earlier one has already set notmove.
			if ( mGlobal.mTurdDying == 0 && mGlobal.mTurdState == Global.TSTATE_POOLASMA )
				notmove = CheckTurdMeshMagnet();
			if ( mGlobal.mTurdDying == 0 && mGlobal.mTurdState == Global.TSTATE_GAS &&
				 !notmove )
				notmove = CheckTurdMeshFan();
			if ( mGlobal.mTurdDying == 0 && mGlobal.mTurdState == Global.TSTATE_LIQUID &&
				 !notmove )
				notmove = CheckTurdMeshSponge();
			// A stopped turd loses its horizontal and vertical speed and is drawn toward the
			// centre of the square it is in, at most a tenth of mXYSize per frame.
			if ( notmove )
			{
				mmq = mGlobal.mTurdMeshes[1];
				mmq.mWorldMove[0] = 0.0f;
				mmq.mWorldMove[1] = 0.0f;
				// TurdMoveSquareCenter sets only vec[0] and vec[1] but includes vec[2] in its
				// length, so vec[2] is cleared first.
				vec[2] = 0.0f;
				int mapx = dlev.GetMapX ( mmq.mWorldCoords[0] );
				int mapy = dlev.GetMapY ( mmq.mWorldCoords[1] );
				// It returns true only once the turd is within 0.01 of the centre, so dying starts
				// after the slide ends rather than at first contact.
				if ( TurdMoveSquareCenter ( mmq, mapx, mapy, vec ) )
				{
					mGlobal.StartTurdDying();
				}
				else
				{
					mmq.mWorldCoords[0] += vec[0];
					mmq.mWorldCoords[1] += vec[1];
				}
			}
			// Normal movement needs a live turd and at least one turd left; otherwise the dying
			// sequence is advanced instead.
			if ( mGlobal.mTurdDying == 0 && mGlobal.mTurdsCount > 0 )
			{
	            // Only index 0 is simulated here; index 1's update mesh is filled by
	            // RcvdBTTurdMesh.
	            for ( y=0; y<1; y++ )
	            {
	            	// The updated flag stops the mesh from being stepped twice before it is
	            	// consumed.
	            	if ( !mGlobal.mTurdMeshesUpdated[y] )
	            	{
	            		// Pending push is trimmed so that applying all of it can never take
	            		// mTurdPush past 1.
	            		if ( mGlobal.mTurdPush + mGlobal.mTurdPushAdd >= 1.0f )
	            		{
	            			mGlobal.mTurdPushAdd = 1.0f - mGlobal.mTurdPush;
	            		}
	            		float push = mGlobal.mTurdPushAdd;
	            		if ( push != 0.0f )
	            		{
		            		// Push is released at most 0.002 per frame, or 0.02 when the pending
		            		// total lands within 0.01 of 1. Example: push 0.995 with 0.005 pending
		            		// sums to 1.0, so the limit becomes 0.02 and all 0.005 is applied at
		            		// once.
		            		float limit = 0.002f;
			            	if ( Math.abs ( ( mGlobal.mTurdPush + push ) - 1.0f ) < 0.01f )
			            	{
				            	limit *= 10.0f;
			            	}
			            	if ( push > limit ) push = limit;
			            	if ( push < -limit ) push = -limit;
		            		mGlobal.mTurdPushAdd -= push;
		            		// Message 19 is sent only on the frame the push value drops from above
		            		// 0.25 to 0.25 or below; staying low or rising never sends it.
		            		boolean above = ( mGlobal.mTurdPush > 0.25f );
		            		mGlobal.mTurdPush += push;
		            		boolean below = ( mGlobal.mTurdPush <= 0.25f );
		            		if ( above && below )
		            		{
					mGlobal.SendMessage ( 19 );
		            		}
		            		// Keeps mTurdPush inside 0..1, whatever the sign of the pending
		            		// amount.
		            		if ( mGlobal.mTurdPush > 1.0f )
		            			mGlobal.mTurdPush = 1.0f;
		            		if ( mGlobal.mTurdPush < 0.0f )
		            			mGlobal.mTurdPush = 0.0f;
	            		}

		                // Odd indexes hold the meshes that are simulated; the matching even index
		                // is the draw copy.
		                mmq = mGlobal.mTurdMeshes[(y*2)+1];
		                mms = mGlobal.mTurdSolidSphereMeshes[(y*2)+1];
		                float length = mGlobal.mMyMaths.LengthVector3 ( mmq.mWorldMove );
		                // Water side is sampled before moving so that a crossing can be detected
		                // after the move.
		                boolean abovewater = mmq.mWorldCoords[1] > mGlobal.mWaterWorldY;
		                vec[0] = mmq.mWorldCoords[0];
		                vec[1] = mmq.mWorldCoords[1];
		                vec[2] = mmq.mWorldCoords[2];
		                // UpdateTurdMovement sets this again if a sub-step collides this frame.
		                mGlobal.mTurdHadClxn = false;
						if ( !notmove )
						{
				            // A motionless gas turd gets an upward kick of 0.05, since higher Y is
				            // above the water line.
				            if ( mGlobal.mTurdState == Global.TSTATE_GAS && length == 0.0f )
				            {
				                mmq.mWorldMove[1] += 0.05f;
				            }
				            // A motionless liquid turd is pushed down 0.05 when type 23 is in its
				            // own square or in the square at mapy+1.
				            if ( mGlobal.mTurdState == Global.TSTATE_LIQUID && length == 0.0f )
				            {
								// Slide under sponge slide
				            	int mapx = dlev.GetMapX ( mmq.mWorldCoords[0] );
				            	int mapy = dlev.GetMapY ( mmq.mWorldCoords[1] );
				            	DaveObject dobj = dlev.GetMapObject ( mapx, mapy );
				            	if ( dobj != null &&
				            		 dobj.mType == 23 )
				            	{
					                mmq.mWorldMove[1] -= 0.05f;				            		
				            	}
				            	else
				            	{
				            		// Dont slide off sponge slide when moving onto it
					            	dobj = dlev.GetMapObject ( mapx, mapy+1 );
					            	if ( dobj != null &&
					            		 dobj.mType == 23 )
					            	{
						                mmq.mWorldMove[1] -= 0.05f;				            		
					            	}
				            	}
				            }

							// Poolasma moves square by square under tilt control; the other states
							// use free physics, and tilt rolling applies only off ice and only
							// when the X scale is exactly 1, that is, not squeezed.
							if ( mGlobal.mTurdState == Global.TSTATE_POOLASMA )
							{
								UpdateTurdPoolasma ( mmq );
							}
							else
							{
								boolean	onice = UpdateTurdMovement ( mmq, mms );
								if ( !onice && mmq.mScale[0] == 1.0f )
									UpdateTurdTilt ( mmq ); 
							}
						}
		                // vec becomes old coordinates minus new coordinates, and that difference
		                // is handed to SetWorldMoved.
		                vec[0] -= mmq.mWorldCoords[0];
		                vec[1] -= mmq.mWorldCoords[1];
		                vec[2] -= mmq.mWorldCoords[2];
		                mmq.SetWorldMoved ( vec[0], vec[1], vec[2] );

		                // Compared with abovewater from before the move, this tells whether the
		                // turd crossed or touched the water line this frame.
		                boolean underwater = mmq.mWorldCoords[1] < mGlobal.mWaterWorldY;
	                	switch ( mGlobal.mTurdState )
	                	{
			                // Liquid dies under water; above water it falls into the solid case
			                // and gets squeeze and splash handling.
			                case Global.TSTATE_LIQUID:
			                	if ( underwater )
			                	{
			                		mGlobal.StartTurdDying();
			                		break;
			                	}
			                	// Not under water: carry on as a normal turd
			                case Global.TSTATE_SOLID:
								UpdateTurdSqueeze ( mmq );
								boolean splash = false;
					            // A splash fires when the turd goes from above to below the water
					            // line, or when it starts at or below it and ends at or above it,
					            // which includes sitting exactly on it.
					            if ( abovewater && underwater ) splash = true;
					            if ( !abovewater && !underwater ) splash = true;
					            if ( splash )
					            {
					            	mmq.mWorldMove[0] /= 2.0f;
					            	mmq.mWorldMove[1] /= 2.0f;
					            	mmq.mWorldMove[2] /= 2.0f;
									// The splash sound is limited to once per second; the speed
									// halving happens on every splash frame.
									if ( mGlobal.SecsSinceSFXStart ( Global.SFX_SPLASH1 ) > 1.0f )
									{
										// Splish 
										mGlobal.RequestSample ( Global.SFX_SPLASH1, true );
									}
						        }
			                	break;
			                // Poolasma under water requests gas through mChangeTurdState instead
			                // of setting mTurdState directly.
			                case Global.TSTATE_POOLASMA:
			                	if ( underwater )
	                				mGlobal.mChangeTurdState = Global.TSTATE_GAS;
			                	break;
	                	}

						// The push is applied after the movement step, so its new speed takes
						// effect on the next frame's movement.
						if ( mTurdPush[y] )
		                {
		                	mTurdPush[y] = false;
	                        DoTurdPush ( mmq, y );
		                }
	                
		                mGlobal.mTurdMeshesUpdated[y] = true;
		                // In two-player games the mesh is sent every frame it is updated.
		                if ( mGlobal.mNumPlayers == 2 )
		                {
			                SendBTTurdMesh ( mmq );
		                }
	            	}
	            }		
			}
			else
			{
				// Runs when the turd is dying or no turds are left.
				mGlobal.UpdateTurdDying();
			}
	        // Smoke covers every player, including the one whose mesh is received rather than
	        // simulated.
	        for ( y=0; y<mGlobal.mNumPlayers; y++ )
	        {
	            mmq = mGlobal.mTurdMeshes[(y*2)+1];
	            if ( mTurdSmoke[y] != 0 )
	            {
	            	// A bubble appears only on the first smoke frame (value 5) and only under
	            	// water.
	            	if ( mTurdSmoke[y] == 5 && mmq.mWorldCoords[1] < mGlobal.mWaterWorldY )
	                {
	            		mGlobal.CreateMyBubble ( mmq, 2.0f );
	                }
	            	// Rings come on odd counts (5, 3 and 1) while above water, so a push above
	            	// water makes three.
	            	if ( ( mTurdSmoke[y] & 1 ) == 1 && mmq.mWorldCoords[1] > mGlobal.mWaterWorldY )
	                {
	            		mGlobal.CreateMyRing ( mmq );
	                }
	            	mGlobal.CreateTurdSmoke ( mmq );
	            	mTurdSmoke[y]--;
	            }
	        }
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean CheckTurdMeshMagnet()
	{
		// True if any of four neighbours holds the type matching its side: 35 at x+1, 36 at x-1,
		// 34 at y-1, 33 at y+1. A matching type on the wrong side does not count. Only player 0's
		// update mesh is checked, and dlev is not null-checked here, so callers must ensure a play
		// level exists.
		boolean	result = true;
		
		DaveLevel dlev	= mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		MyMeshQuad mmq	= mGlobal.mTurdMeshes[1];
		
		int mx = dlev.GetMapX ( mmq.mWorldCoords[0] );
		int my = dlev.GetMapY ( mmq.mWorldCoords[1] );

		DaveObject		dobj = dlev.GetMapObject ( mx + 1, my );
		if ( dobj == null || dobj.mType != 35 )
		{
			dobj = dlev.GetMapObject ( mx - 1, my );
			if ( dobj == null || dobj.mType != 36 )
			{
				dobj = dlev.GetMapObject ( mx, my - 1 );
				if ( dobj == null || dobj.mType != 34 )
				{
					dobj = dlev.GetMapObject ( mx, my + 1 );
					if ( dobj == null || dobj.mType != 33 )
					{
						result = false;
					}
				}
			}
		}
		return result;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean CheckTurdMeshFan()
	{
		return CheckTurdMeshSurrounds ( 24 );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean CheckTurdMeshSponge()
	{
		return CheckTurdMeshSurrounds ( 31 );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean CheckTurdMeshSurrounds ( int fatal )
	{
		// True as soon as any of the four edge neighbours has the given type; false only after all
		// four are checked. Like the magnet check, it reads only mesh index 1.
		boolean	result = true;
		
		DaveLevel dlev	= mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		MyMeshQuad mmq	= mGlobal.mTurdMeshes[1];
		
		int mx = dlev.GetMapX ( mmq.mWorldCoords[0] );
		int my = dlev.GetMapY ( mmq.mWorldCoords[1] );

		for ( int loop=0; loop<4; loop++ )
		{
			// Each offset pair sits at even index loop*2, with the Y offset right after it.
			int xo = surrounds_xy[(loop*2)+0];
			int yo = surrounds_xy[(loop*2)+1];
			DaveObject dobj = dlev.GetMapObject ( mx + xo, my + yo );
			if ( dobj != null && dobj.mType == fatal ) 
				return result;
		}
		
		result = false;
		return result;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void CheckTurdMeshExplosion() { }

	///////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean UpdateTurdMovement( MyMeshQuad mmq, MyMeshSphere mms )
	{
		// Returns true when the turd is resting on an ice platform, which makes UpdateTurds skip
		// tilt rolling that frame.
		DaveLevel dlev			= mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		DaveObject[]	dobjectp= new DaveObject[1];
		float		move[]		= new float[3];
		float		center[]	= new float[3];
		int			offs[]		= new int[1];
		int			mapxy[]		= new int[2]; 
		int			steps		= 10;
		float		length;
		int 		x = 0, y = 0;
		boolean		under_water;
		
		if ( mmq.mWorldCoords[1] < mGlobal.mWaterWorldY )
		{
			under_water = true;
		}
		else
		{
			under_water = false;
		}
		boolean onice = false;
		// Gas vertical speed eases toward 0.25 by 0.005 per frame from either side.
		if ( mGlobal.mTurdState == Global.TSTATE_GAS )
		{
			if ( mmq.mWorldMove[1] < 0.25f )
				mmq.mWorldMove[1] += 0.005f;
			if ( mmq.mWorldMove[1] > 0.25f )
				mmq.mWorldMove[1] -= 0.005f;
		}
		float yo[]		= new float[1];
		boolean ice[]	= new boolean[1];
		// yo receives how far the turd sits into its square vertically, used to snap it onto the
		// platform.
		boolean plat	= IsTurdOnPlatform ( mmq, yo, ice );
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID )
		{
			// Landing is skipped while smoke is 3 or more, that is, in the first frames after a
			// push, so a push can lift the turd off a platform. It is also skipped while squeezed
			// or under water.
			if ( plat && mTurdSmoke[0] < 3 && mmq.mScale[1] == 1.0f &&
				 !under_water )
			{
				mmq.mWorldCoords[1] -= yo[0];
				mmq.mWorldMove[1] = 0.0f;
				onice = ice[0];
			}
			// On ice the turd never stops: zero horizontal speed becomes 0.25 in the direction of
			// mWorldMoved[0], and any speed below 0.25 in size is raised to 0.25.
			if ( onice )
			{
				if ( mGlobal.mPlayingSounds[Global.SFX_WEE] == 0 )
					mGlobal.RequestSample( Global.SFX_WEE, false );
				if ( mmq.mWorldMove[0] == 0.0f )
				{
					if ( mmq.mWorldMoved[0] < 0.0f )
						mmq.mWorldMove[0] = -0.25f;
					else
						mmq.mWorldMove[0] = 0.25f;
				}
				if ( mmq.mWorldMove[0] < 0.0f && mmq.mWorldMove[0] > -0.25f )
					mmq.mWorldMove[0] = -0.25f;
				if ( mmq.mWorldMove[0] > 0.0f && mmq.mWorldMove[0] < 0.25f )
					mmq.mWorldMove[0] = 0.25f;
			}
		}
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID )
		{
			float yaxis[] = new float[3];
			mmq.GetYAxis ( yaxis );
			// mTurdRolledUpDown holds the value UpdateTurdTilt left from the previous frame,
			// because tilt runs after this method. While the turd is rolling on a wall, gravity
			// and buoyancy are held off.
			if ( mGlobal.mTurdRolledUpDown == 0.0f )
			{
				if ( !under_water )
				{
					if ( !plat )
						mmq.mWorldMove[1] -= 0.01f;
				}
				else
				{
					// Buoyancy of 0.005 per frame applies only while the turd's Y axis points
					// mostly upward (Y component at least 0.7).
					if ( yaxis[1] >= 0.7f )
					{
						mmq.mWorldMove[1] += 0.005f;
					}
				}
			}
			if ( under_water )
			{
				// Under water a turd whose X axis points mostly along +X drifts that way, gaining
				// 0.0025 per frame up to 0.25.
				if ( mmq.mWorldMove[0] < 0.25f && yaxis[0] >= 0.7f )
				{
					mmq.mWorldMove[0] += 0.0025f;
				}
			}
			else
			{
				// A turd airborne above water and not rolling gets -0.01 here on top of the -0.01
				// above, so it falls by 0.02 per frame.
				if ( plat && mTurdSmoke[0] < 3 && mmq.mScale[1] == 1.0f )
				{
					if ( !onice )
						mmq.mWorldMove[0] = 0;
				}
				else
				{
					if ( mGlobal.mTurdRolledUpDown == 0.0f )
						mmq.mWorldMove[1] -= 0.01f;
				}
			}
		}

		// The move is split into ten equal sub-steps so a fast turd cannot pass through a thin
		// wall in one frame; each step has length/10.
		length	= mGlobal.mMyMaths.LengthVector3 ( mmq.mWorldMove );
		if ( length != 0.0f )
		{
			move[0]		= mmq.mWorldMove[0];
			move[1]		= mmq.mWorldMove[1];
			move[2]		= mmq.mWorldMove[2];
			mGlobal.mMyMaths.UnitVector3 ( move, length / (float) steps );
		}
		else
		{
			// With no move, one zero-length step still runs a collision test at the current
			// position.
			move[0]		= move[1] = move[2] = 0.0f;
			steps		= 1;
		}
		for ( int i=0; i<steps; i++ )
		{
			mmq.mWorldCoords[0] += move[0];
			mmq.mWorldCoords[1] += move[1];
			mmq.mWorldCoords[2] += move[2];
			// Only the first colliding sub-step is handled; the break at the end skips the
			// remaining steps.
			if ( dlev.CheckMeshQuadClxn ( mmq, center, false, dobjectp, offs, mapxy ) != 0 )
			{
				// The square is read at the colliding position, before stepping back, and is used
				// as the pusher square and for the screen shake direction.
				int mx = dlev.GetMapX ( mmq.mWorldCoords[0] );
				int my = dlev.GetMapY ( mmq.mWorldCoords[1] );
				mGlobal.mTurdHadClxn = true;
				mmq.mWorldCoords[0] -= move[0];
				mmq.mWorldCoords[1] -= move[1];
				mmq.mWorldCoords[2] -= move[2];
                        
				// move is reused as the vector from the turd to the centre of what it hit, which
				// decides the bounce axis and later the push direction.
				move[0] = center[0] - mmq.mWorldCoords[0];
				move[1] = center[1] - mmq.mWorldCoords[1];
				move[2] = center[2] - mmq.mWorldCoords[2];
				// Angles below 45 or from 315 up, and from 135 to 225, count as side hits and flip
				// X; 45 to 135 and 225 to 315 flip Y. Since x and y start at 0 and only one hit is
				// handled, only one axis flips.
				float angle = mGlobal.mMyMaths.Vector3ZAngle ( move );
				if ( angle < 45.0f ) x = -1;
				else if ( angle < 135.0f ) y = 1;
				else if ( angle < 225.0f ) x = 1;
				else if ( angle < 315.0f ) y = -1;
				else x = -1;
				
				if ( x != 0 )
				{
					mmq.mWorldMove[0] = -mmq.mWorldMove[0];
				}
				if ( y != 0 )
				{
					mmq.mWorldMove[1] = -mmq.mWorldMove[1];
				}
				
				// After the bounce the speed is halved, except X on ice, which keeps ice sliding
				// at full pace.
				if ( !onice )
					mmq.mWorldMove[0] /= 2.0f;
				mmq.mWorldMove[1] /= 2.0f;
				// Gas hitting a platform object is also moved away from its centre by mXYSize/50,
				// keeping a rising cloud from sticking under it.
				if ( mGlobal.mTurdState == Global.TSTATE_GAS && dlev.DaveObjectIsPlatform ( dobjectp[0] ) )
				{
					float vec[] = new float[3];
					vec[0] = mmq.mWorldCoords[0] - center[0];
					vec[1] = mmq.mWorldCoords[1] - center[1];
					vec[2] = 0.0f;
					mGlobal.mMyMaths.UnitVector3 ( vec, dlev.mXYSize / 50.0f );
					mmq.mWorldCoords[0] += vec[0];
					mmq.mWorldCoords[1] += vec[1];
					mmq.mWorldCoords[2] += vec[2];
				}
				// A second sound, set only when solid hits an ice type; it plays alongside the
				// state's own collision sound.
				int sfx2 = -1;
				if ( dobjectp[0] != null )
				{
					boolean push = false;
					// Types with no case, and type 38, fire no handler. Type 38, types 25, 40, 41
					// and 42, and type 22 mark the object as pushable by contact.
					switch ( dobjectp[0].mType )
					{
					case 2:
					case 3:
					case 4:
					case 5:
						TurdClxnStar ( dobjectp, mapxy );
						break;
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
						TurdClxnFruit ( dobjectp, mapxy );
						break;
					case 20:
						TurdClxnDmgdBrick ( dobjectp, mapxy );
						break;
					case 21:
						TurdClxnSoil ( dobjectp, mapxy );
						break;
					case 22:
						TurdClxnBoulder ( dobjectp, mapxy, mx, my );
						push = true;
						break;
					case 25:
					case 40:
					case 41:
					case 42:
						if ( mGlobal.mTurdState == Global.TSTATE_SOLID )
							sfx2 = Global.SFX_ICE1;
						TurdClxnIce ( dobjectp, mapxy );
						push = true;
						break;
					case 26:
						TurdClxnDoor ( dobjectp, mapxy );
						break;
					case 27:
						TurdClxnKey ( dobjectp, mapxy );
						break;
					case 28:
						TurdClxnExplosive ( dobjectp, mapxy );
						break;
					case 29:
						TurdClxnRing ( dobjectp, mapxy );
						break;
					case 30:
						TurdClxnExit ( dobjectp, mapxy );
						break;
					case 37:
						TurdClxnPill ( dobjectp, mapxy );
						break;
					case 38:
						push = true;
						break;
					case 43:
					case 44:
					case 45:
					case 46:
					case 47:
					case 48:
					case 49:
					case 50:
						TurdClxnMushroom ( dobjectp, mapxy );
						break;
					}
					// A push needs solid state and a mostly horizontal contact vector, and no
					// object may already be moving in that square.
					if ( push && mGlobal.mTurdState == Global.TSTATE_SOLID && ( move[0] != 0.0f || move[1] != 0.0f ) &&
						 Math.abs ( move[0] ) > Math.abs ( move[1] ) )
					{
						if ( dlev.FindDaveObjectMoving ( mapxy[0], mapxy[1] ) == null )
							CheckPushableMapObject ( dobjectp[0], mapxy[0], mapxy[1], mx, my );
					}
					// Hard hits (step length above 0.2, off ice) set the screen-shake direction
					// from the hit square's side, unless a direction is already pending on that
					// axis.
					if ( length > 0.2f && !onice )
					{
						if ( mGlobal.mScreenXClxnFrame == 0 )
						{
							if ( mapxy[0] < mx ) mGlobal.mScreenXClxnFrame = -1;
							if ( mapxy[0] > mx ) mGlobal.mScreenXClxnFrame = 1;
						}
						if ( mGlobal.mScreenYClxnFrame == 0 )
						{
							if ( mapxy[1] < my ) mGlobal.mScreenYClxnFrame = -1;
							if ( mapxy[1] > my ) mGlobal.mScreenYClxnFrame = 1;
						}
					}
				}
				// The state's collision sound plays only if it is not already playing, so repeated
				// hits do not stack copies.
				if ( length > 0.2f && !onice )
				{
					int sfx = -1;
					switch ( mGlobal.mTurdState )
					{
					case Global.TSTATE_SOLID: sfx = Global.SFX_SQUELCH1; break;
					case Global.TSTATE_LIQUID: sfx = Global.SFX_SPLASH1; break;
					case Global.TSTATE_GAS: sfx = Global.SFX_CLOUD1; break;
					case Global.TSTATE_POOLASMA: sfx = Global.SFX_ZAP2; break;
					}
					if ( sfx != -1 )
					{
						if ( mGlobal.mPlayingSounds[sfx] == 0 )
							mGlobal.RequestSample ( sfx, true );
						if ( sfx2 != -1 && mGlobal.mPlayingSounds[sfx2] == 0 )
							mGlobal.RequestSample ( sfx2, true );
					}
					// The face shows TURD_CROSS for 25 frames, counted down by UpdateTurdTextures.
					mTurdTexture[0] = Global.TURD_CROSS;
					mTurdTxtTime[0] = 25;
				}
				break;
			}
		}
		return onice;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean IsTurdOnPlatform ( MyMeshQuad mmq, float[] yo, boolean[] ice )
	{
		// Platform means a platform object directly in the square at my+1, or a diagonal one when
		// the turd hangs over a square edge. Detection happens only when the vertical offset in
		// the square is at most a tenth of mXYSize.
		DaveLevel 	dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		DaveObject 	dobj;
		
		int mx = dlev.GetMapX ( mmq.mWorldCoords[0] );
		int my = dlev.GetMapY ( mmq.mWorldCoords[1] );
		boolean plat = false;
		
		yo[0] = dlev.MapSquareYOffset ( mmq.mWorldCoords[1] );
		ice[0] = false;
		if ( yo[0] <= dlev.mXYSize / 10.0f )
		{
			// dobj keeps the last object fetched, so the ice test below reads whichever platform
			// matched.
			dobj = dlev.GetMapObject ( mx, my+1 );
			plat = dlev.DaveObjectIsPlatform ( dobj );
			if ( !plat )
			{
				// Diagonals are checked only past nine tenths of mXYSize in X; for example, with
				// mXYSize 10 an offset below -9 checks x-1 and one above 9 checks x+1.
				float xo = dlev.MapSquareXOffset ( mmq.mWorldCoords[0] );
				float s = dlev.mXYSize - ( dlev.mXYSize / 10.0f );
				if ( xo < -s )
				{
					dobj = dlev.GetMapObject ( mx - 1, my + 1 );
					if ( dlev.DaveObjectIsPlatform ( dobj ) )
						plat = true;								
				}
				if ( !plat && xo > s )
				{
					dobj = dlev.GetMapObject ( mx + 1, my + 1 );
					if ( dlev.DaveObjectIsPlatform ( dobj ) )
						plat = true;								
				}
			}
			// Ice types are 25 and 40 to 42, the same set that gives the ice sound on collision.
			if ( plat && dobj != null )
			{
				ice[0] = dobj.mType == 25 ||
						 dobj.mType == 40 ||
						 dobj.mType == 41 ||
						 dobj.mType == 42;
			}
		}
		return plat;
	}

	public void TurdClxnBoulder ( DaveObject[] dobjectp, int[] mapxy, int mx, int my )
	{
	}
	
	public void TurdClxnMushroom ( DaveObject[] dobjectp, int[] mapxy )
	{
		// A mushroom affects only solid or liquid: it is taken from the map, brown gas appears at
		// its square, and the turd starts dying.
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID )
		{
	        mGlobal.CreatePickedUpObject ( mapxy[0], mapxy[1], dobjectp[0].mType, dobjectp[0].mTexture );
	        mGlobal.CreateDaveObjectRemove ( dobjectp, mapxy[0], mapxy[1] );
	        CreateTurdClxnGas ( mapxy, MyGas.MG_BROWN );
	        mGlobal.StartTurdDying();
			mGlobal.RandomMushroomSFX();
		}
	}
	
	public void TurdClxnDmgdBrick ( DaveObject[] dobjectp, int[] mapxy )
	{
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_POOLASMA )
		{
			// While the wall sound is still playing, further damaged bricks are left in place, so
			// at most one breaks until it ends.
			if ( mGlobal.mPlayingSounds[Global.SFX_WALL1] == 0 )
			{
		        mGlobal.CreatePickedUpObject ( mapxy[0], mapxy[1], dobjectp[0].mType, dobjectp[0].mTexture );
		        mGlobal.CreateDaveObjectRemove ( dobjectp, mapxy[0], mapxy[1] );
		        mGlobal.AddScore ( Global.SCORE_WALL );
				mGlobal.RequestSample ( Global.SFX_WALL1, false );
			}
		}
	}
	
	public void TurdClxnSoil ( DaveObject[] dobjectp, int[] mapxy )
	{
		// Soil has no sound gate, so several soil squares can go in quick succession.
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_POOLASMA )
		{
	        mGlobal.CreatePickedUpObject ( mapxy[0], mapxy[1], dobjectp[0].mType, dobjectp[0].mTexture );
	        mGlobal.CreateDaveObjectRemove ( dobjectp, mapxy[0], mapxy[1] );
			mGlobal.RequestSample ( Global.SFX_SOIL1, false );
		}
	}
	
	public void CreateTurdClxnGas ( int[] mapxy, int colour )
	{
        // Gas appears at the world position of the hit square at the level's Z, with a zero move
        // vector.
        DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
        float[] coords = new float[3];
        float[] move = new float[3];
        
		coords[0] = dlev.GetWorldX ( mapxy[0] );
		coords[1] = dlev.GetWorldY ( mapxy[1] );
		coords[2] = dlev.mWorldZ;
		mGlobal.CreateMyGas ( coords, move, colour );
	}

	public void TurdClxnIce ( DaveObject[] dobjectp, int[] mapxy )
	{
		// Ice changes gas to liquid and liquid to solid through mChangeTurdState; solid and
		// poolasma are unchanged.
		if ( mGlobal.mTurdState == Global.TSTATE_GAS )
		{
			mGlobal.mChangeTurdState = Global.TSTATE_LIQUID;
		}
		else if ( mGlobal.mTurdState == Global.TSTATE_LIQUID )
		{
			mGlobal.mChangeTurdState = Global.TSTATE_SOLID;
		}
	}

	public void TurdClxnDoor( DaveObject[] dobjectp, int[] mapxy )
	{
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_POOLASMA )
		{
			// A door needs a key in hand and no door sound playing; opening one uses up one key.
			if ( mGlobal.mKeysCount > 0 && mGlobal.mPlayingSounds[Global.SFX_OPENDOOR1] == 0 )
			{
		        mGlobal.CreatePickedUpObject ( mapxy[0], mapxy[1], dobjectp[0].mType, dobjectp[0].mTexture );
		        mGlobal.CreateDaveObjectRemove ( dobjectp, mapxy[0], mapxy[1] );
		        mGlobal.mKeysCount--;
		        mGlobal.AddScore ( Global.SCORE_DOOR );
				mGlobal.RequestSample ( Global.SFX_UNLOCK1, false );
				mGlobal.RequestSample ( Global.SFX_OPENDOOR1, false );
			}
		}
	}
	
	public void TurdClxnExplosive( DaveObject[] dobjectp, int[] mapxy )
	{
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID )
		{
	        DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
			dlev.ExplodeExplosive ( dobjectp[0], mapxy[0], mapxy[1] );
		}
	}
	
	public void TurdClxnPill ( DaveObject[] dobjectp, int[] mapxy )
	{
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID || mGlobal.mTurdState == Global.TSTATE_POOLASMA )
		{
			PickUpPill ( dobjectp[0], mapxy[0], mapxy[1] );
		}
	}

	public void TurdClxnExit( DaveObject[] dobjectp, int[] mapxy )
	{
		// The exit ignores turd state but needs all rings collected. mLevelCompleted stops score,
		// message 0x0F, the fade and the high-score save from running again on later contacts.
		if ( mGlobal.mRingsRequired == 0 && !mGlobal.mLevelCompleted )
		{
	         mGlobal.mLevelCompleted = true;
	         mGlobal.mGameTimerOn = false;
	         mGlobal.AddScore ( Global.SCORE_EXIT );
		     mGlobal.SendMessage ( 0x0F );
			 mGlobal.FadeScreen ( 0, 0.0f, Global.FSE_QUITGAME );
		     mGlobal.UpdateHighScore();
		     mGlobal.SaveHighScore();
		}
	}

	public void TurdClxnRing(DaveObject [] dobjectp, int [] mapxy)
	{
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID || mGlobal.mTurdState == Global.TSTATE_POOLASMA )
		{
			PickUpRing ( dobjectp[0], mapxy[0], mapxy[1] );
		}
	}
	
	public void TurdClxnKey( DaveObject[] dobjectp, int[] mapxy )
	{
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID || mGlobal.mTurdState == Global.TSTATE_POOLASMA )
		{
	        mGlobal.CreatePickedUpObject ( mapxy[0], mapxy[1], dobjectp[0].mType, dobjectp[0].mTexture );
	        mGlobal.CreateDaveObjectRemove ( dobjectp, mapxy[0], mapxy[1] );
	        mGlobal.mKeysCount++;
	        mGlobal.AddScore ( Global.SCORE_KEY );
			mGlobal.RequestSample ( Global.SFX_TING1, false );
		}
	}

	public void TurdClxnStar( DaveObject[] dobjectp, int[] mapxy )
	{
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID || mGlobal.mTurdState == Global.TSTATE_POOLASMA )
		{
			PickUpStar ( dobjectp[0], mapxy[0], mapxy[1] );
		}
	}

	public void TurdClxnFruit( DaveObject[] dobjectp, int[] mapxy )
	{
		if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID || mGlobal.mTurdState == Global.TSTATE_POOLASMA )
		{
			PickUpFruit ( dobjectp[0], mapxy[0], mapxy[1] );
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public void PickUpPill ( DaveObject dobj, int mx, int my )
	{
        // Each pill adds one to mTurdsCount, which UpdateTurds requires to be above zero for
        // normal movement.
        mGlobal.CreatePickedUpObject ( mx, my, dobj.mType, dobj.mTexture );
        mGlobal.CreateDaveObjectRemove ( dobj, mx, my );
        mGlobal.mTurdsCount++;
        mGlobal.SpeakText ( "Extra ... turd ... awarded. " );
		mGlobal.RequestSample ( Global.SFX_TING1, false );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public void PickUpRing ( DaveObject dobj, int mx, int my )
	{
        // Rings pass -1 as the texture to CreatePickedUpObject, unlike the other pickups.
        mGlobal.CreatePickedUpObject ( mx, my, dobj.mType, -1 );
        mGlobal.CreateDaveObjectRemove ( dobj, mx, my );
        mGlobal.mRingsCount++;
		// mRingsRequired stops at zero. Example: with 3 required, the first ring leaves 2 and the
		// spoken text says 2; the third ring opens the exit.
		if ( mGlobal.mRingsRequired > 0 )
		{
			mGlobal.mRingsRequired--;
	        if ( mGlobal.mRingsRequired == 0 )
	        {
	            mGlobal.SpeakText ( "Well done, your exit hole is now ... open. ", true );
	        }
	        else
	        {
	            mGlobal.SpeakText ( String.format( "Yes ... keep ... going ... only %d golden brown rings to go, and you'll have it licked! ", mGlobal.mRingsRequired ), true );
	        }
		}
        mGlobal.AddScore ( Global.SCORE_RING );
		mGlobal.RequestSample ( Global.SFX_TING1, false );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public void PickUpStar ( DaveObject dobj, int mx, int my )
	{
		// Types 2 to 5 each add one to a different turd state's count; any other type changes no
		// count but is still collected and scored.
		switch ( dobj.mType )
		{
	    case 2:
	    	mGlobal.mTurdStateCounts[Global.TSTATE_SOLID]++; break;
	    case 3:
	    	mGlobal.mTurdStateCounts[Global.TSTATE_LIQUID]++; break;
	    case 4:
	    	mGlobal.mTurdStateCounts[Global.TSTATE_GAS]++; break;
	    case 5:
	    	mGlobal.mTurdStateCounts[Global.TSTATE_POOLASMA]++; break;
		}
        mGlobal.CreatePickedUpObject ( mx, my, dobj.mType, dobj.mTexture );
        mGlobal.CreateDaveObjectRemove ( dobj, mx, my );
        mGlobal.AddScore ( Global.SCORE_STAR );
		mGlobal.RequestSample ( Global.SFX_TING1, false );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public void PickUpFruit ( DaveObject dobj, int mx, int my )
	{
		mGlobal.CreatePickedUpObject ( mx, my, dobj.mType, dobj.mTexture );
		mGlobal.CreateDaveObjectRemove ( dobj, mx, my );
		// Fruit adds 0.2 to pending push. UpdateTurds releases it at up to 0.002 per frame, so
		// about a hundred frames in all.
		mGlobal.mTurdPushAdd += 0.2f;
		mGlobal.AddScore ( Global.SCORE_FRUIT );
		mGlobal.RequestSample ( Global.SFX_TING1, false );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void UpdateTurdPoolasma( MyMeshQuad mmq )
	{
		// Destination (-1, -1) means idle; otherwise the turd is sliding toward the centre of the
		// destination square.
		DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		
		float[] vec = new float[3];

		if ( dlev != null )
        {
            if ( mGlobal.mTurdPoolasmaDestX == -1 && mGlobal.mTurdPoolasmaDestY == -1 )
            {
                int        mx = dlev.GetMapX ( mmq.mWorldCoords[0] );
                int        my = dlev.GetMapY ( mmq.mWorldCoords[1] );
                // A new move is chosen only while mTurdPush is non-zero; each move then costs
                // 0.005 of push, so moves stop once it runs out.
                if ( mGlobal.mTurdPush != 0 )
                {
                    // Tilt must reach 10 degrees. X tilt wins over Z tilt: negative X goes to x+1,
                    // positive X to x-1, negative Z to y+1, positive Z to y-1.
                    float min = 10.0f;
                    if ( mGlobal.mTiltXAngle <= -min )
                    {
                        mGlobal.mTurdPoolasmaDestX = mx + 1;
                        mGlobal.mTurdPoolasmaDestY = my;
                    }
                    else if ( mGlobal.mTiltXAngle >= min )
                    {
                        mGlobal.mTurdPoolasmaDestX = mx - 1;
                        mGlobal.mTurdPoolasmaDestY = my;
                    }
                    else if ( mGlobal.mTiltZAngle <= -min )
                    {
                        mGlobal.mTurdPoolasmaDestX = mx;
                        mGlobal.mTurdPoolasmaDestY = my + 1;
                    }
                    else if ( mGlobal.mTiltZAngle >= min )
                    {
                        mGlobal.mTurdPoolasmaDestX = mx;
                        mGlobal.mTurdPoolasmaDestY = my - 1;
                    }
                }
                if ( mGlobal.mTurdPoolasmaDestX != -1 || mGlobal.mTurdPoolasmaDestY != -1 )
                {
            		// A square with an object already moving into or out of it cancels the move.
            		if ( dlev.FindDaveObjectMoving ( mGlobal.mTurdPoolasmaDestX, mGlobal.mTurdPoolasmaDestY ) == null )
            		{
                        DaveObject dobj = dlev.GetMapObject ( mGlobal.mTurdPoolasmaDestX, mGlobal.mTurdPoolasmaDestY );
                        // An empty square keeps the destination, so the turd simply moves into it.
                        if ( dobj != null )
        	    		{
	                        // Objects marked in poolasmamove_objs are collected by entering their
	                        // square, through the same handlers used in collisions.
	                        if ( mGlobal.mGameMeshConstants.poolasmamove_objs[dobj.mType] )
	                        {
	                            DaveObject[] dobjectp = new DaveObject[1];
	                            int[] mapxy = new int[2];
	                            dobjectp[0] = dobj;
	                            mapxy[0] = mGlobal.mTurdPoolasmaDestX;
	                            mapxy[1] = mGlobal.mTurdPoolasmaDestY;
								switch ( dobjectp[0].mType )
								{
							    case 2:
							    case 3:
							    case 4:
							    case 5:
									TurdClxnStar ( dobjectp, mapxy );
									break;
							    case 6:
							    case 7:
							    case 8:
							    case 9:
							    case 10:
							    case 11:
							    case 12:
							    case 13:
							    case 14:
							    case 15:
						        case 16:
					            case 17:
									TurdClxnFruit ( dobjectp, mapxy );
									break;
							    case 20:
									TurdClxnDmgdBrick ( dobjectp, mapxy );
									break;
							    case 21:
									TurdClxnSoil ( dobjectp, mapxy );
									break;
							    case 26:
									TurdClxnDoor ( dobjectp, mapxy );
									break;
							    case 27:
									TurdClxnKey ( dobjectp, mapxy );
									break;
							    case 29:
									TurdClxnRing ( dobjectp, mapxy );
									break;
							    case 30:
									TurdClxnExit ( dobjectp, mapxy );
									break;
							    case 37:
									TurdClxnPill ( dobjectp, mapxy );
									break;
								}
								if ( mGlobal.mPlayingSounds[Global.SFX_ZAP2] == 0 )
									mGlobal.RequestSample ( Global.SFX_ZAP2, true );
	                        }                        		
	                        else
	                        {
	                            // Any other object must be pushed one square onward; if that fails
	                            // the move is cancelled.
	                            if ( !CheckPushableMapObject ( dobj, mGlobal.mTurdPoolasmaDestX, mGlobal.mTurdPoolasmaDestY, mx, my ) )
	                            {
	                            	mGlobal.mTurdPoolasmaDestY = mGlobal.mTurdPoolasmaDestX = -1;
	                            }
	                        }
            			}
            		}
            		else
            		{
            			mGlobal.mTurdPoolasmaDestY = mGlobal.mTurdPoolasmaDestX = -1;
            		}
                }
                if ( mGlobal.mTurdPoolasmaDestX != -1 && mGlobal.mTurdPoolasmaDestY != -1 )
                	mGlobal.mTurdPushAdd -= 0.005f;
            }
            else
            {
                // Centring uses the same capped step as the stopped-turd slide; once centred the
                // state goes back to idle and the next tilt can pick a new square.
                if ( TurdMoveSquareCenter(mmq, mGlobal.mTurdPoolasmaDestX, mGlobal.mTurdPoolasmaDestY, vec ) )
                {
                	mGlobal.mTurdPoolasmaDestX = mGlobal.mTurdPoolasmaDestY = -1;
                }
            }
            // Squares are compared before and after the step so that CheckDaveObjectFall runs for
            // the square just left, only once per square change.
            int omx = dlev.GetMapX ( mmq.mWorldCoords[0] );
            int omy = dlev.GetMapY ( mmq.mWorldCoords[1] );
            mmq.mWorldCoords[0] += vec[0];
            mmq.mWorldCoords[1] += vec[1];
            // The last step is kept in Global because the roll code below reads it.
            mGlobal.mTurdPoolasmaMove[0] = vec[0];
            mGlobal.mTurdPoolasmaMove[1] = vec[1];
    		int nmx = dlev.GetMapX ( mmq.mWorldCoords[0] );
    		int nmy = dlev.GetMapY ( mmq.mWorldCoords[1] );
    		if ( omx != nmx || omy != nmy )
    		{
    			dlev.CheckDaveObjectFall ( omx, omy );
    		}
        }
        // Runs even without a level. The mesh Y axis is compared with straight up, with its sign
        // taken from the axis X component, and that angle is used to bring the axis and the move
        // into the same frame.
        float[] vec1 = new float[3];
        vec1[0] = 0.0f; vec1[1] = 1.0f; vec1[2] = 0.0f;
        float[] vec2 = new float[3];
        mmq.GetYAxis ( vec2 );
        float angle = mGlobal.mMyMaths.AngleBetweenVector3 ( vec1, vec2 );
        if ( vec2[0] < 0.0f )
            angle = -angle;
        mGlobal.mMyMaths.RotateVectorZ ( vec2, 0, angle );
        vec1[0] = mGlobal.mTurdPoolasmaMove[0];
        vec1[1] = mGlobal.mTurdPoolasmaMove[1];
        vec1[2] = 0.0f;
        if ( vec1[0] != 0.0f || vec1[1] != 0.0f || vec1[2] != 0.0f )
        {
        	mGlobal.mMyMaths.RotateVectorZ ( vec1, 0, angle );
            angle = mGlobal.mMyMaths.AngleBetweenVector3 ( vec1, vec2 );
            // The roll toward the direction of travel is limited to 9 degrees per call, with its
            // sign from the X of the rotated move.
            if ( angle > 9.0f )
                angle = 9.0f;
            if ( vec1[0] < 0.0f )
                angle = -angle;
            mmq.Rotate ( 0.0f, 0.0f, angle );
        }
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean CheckPushableMapObject( DaveObject dobj, int pushedmx, int pushedmy, 
										   int pushermx, int pushermy )
	{
        // Only objects marked in pushable_objs and only horizontal pushes qualify. A vertical
        // neighbour gives dir 0 and returns false.
        DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
        if ( mGlobal.mGameMeshConstants.pushable_objs[dobj.mType] )
        {
        	int dir = pushedmx - pushermx;
        	if ( dir == -1 || dir == 1 )
        	{
                // Example: turd at x=4 pushes the object at x=5, so dir is 1, and x=6 must be
                // empty for the object to start moving there.
                if ( dlev.MapSquareEmpty ( pushedmx + dir, pushedmy ) )
                {
                    mGlobal.CreateDaveObjectMoving ( dobj, pushedmx, pushedmy, pushedmx + dir, pushedmy, false );
            		int sfx = -1;
                    switch ( dobj.mType )
                    {
        			case 28:
        				sfx = Global.SFX_PUSH1;
        				break;
        			case 22:
        				sfx = Global.SFX_PUSH1;
        				break;
        			case 25:
        			case 40:
        			case 41:
        			case 42:
        				sfx = Global.SFX_ICE1;
        				break;
                    }
        			if ( sfx != -1 )
        				mGlobal.RequestSample ( sfx, false );
                    // True tells poolasma movement it may keep its destination; false makes it
                    // cancel.
                    return true;
                }
        	}
        }
        return false;
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void UpdateTurdTilt( MyMeshQuad mmq )
	{
		// Tilt past 2.5 degrees turns the mesh by a third of the tilt angle each frame; a 9 degree
		// tilt, for example, turns it 3 degrees.
		DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		
		float min = 2.5f;
		float scale = 3;
		
		float move = mGlobal.mMyMaths.LengthVector3 ( mmq.mWorldMove );
		boolean left = false, right = false, above = false, below = false;
		boolean lroll = false, rroll = false, done = false;
		// Cleared every call, so UpdateTurdMovement sees a non-zero value only if this call
		// actually rolled the turd.
		mGlobal.mTurdRolledUpDown = 0.0f;
		if ( mGlobal.mTiltXAngle <= -min || mGlobal.mTiltXAngle >= min )
		{
			float rotn = mGlobal.mTiltXAngle / scale;
			if ( rotn != 0.0f )
			{
				mmq.Rotate ( 0.0f, 0.0f, rotn );
				if ( mGlobal.mTurdState == Global.TSTATE_SOLID || mGlobal.mTurdState == Global.TSTATE_LIQUID )
				{
					int mapx = dlev.GetMapX ( mmq.mWorldCoords[0] );
					int mapy = dlev.GetMapY ( mmq.mWorldCoords[1] );
					float x = dlev.MapSquareXOffset ( mmq.mWorldCoords[0] );
					float y = dlev.MapSquareYOffset ( mmq.mWorldCoords[1] );
					// Neighbours are tested only when the turd is within a twentieth of mXYSize of
					// the relevant side.
					float s = dlev.mXYSize / 20.0f;
					// Is there a wall to the left or right and can we roll?
					if ( x <= s )
					{
						DaveObject dobj = dlev.GetMapObject ( mapx - 1, mapy );
						left = dlev.DaveObjectIsBlocked ( dobj, true );
						lroll = dlev.DaveObjectCanRollUpDown ( dobj );
					}
					if ( x >= -s )
					{
						DaveObject dobj = dlev.GetMapObject ( mapx + 1, mapy );
						right = dlev.DaveObjectIsBlocked ( dobj, true );
						rroll = dlev.DaveObjectCanRollUpDown ( dobj );
					}
					// Roll up or down?
					if ( y >= -s )
					{
						DaveObject dobj = dlev.GetMapObject ( mapx, mapy - 1 );
						above = dlev.DaveObjectIsBlocked ( dobj, true );
					}
					if ( y <= s )
					{
						DaveObject dobj = dlev.GetMapObject ( mapx, mapy + 1 );
						below = dlev.DaveObjectIsBlocked ( dobj, true );
					}
					// Rolling and sliding move by 1/50 of the rotation; for example, rotn 3 gives
					// 0.06 world units per frame.
					float roll = rotn / 50.0f;
					// Rolling and sliding happen only when the turd is nearly still, with move
					// length under 0.1.
					if ( move < 0.1f )
					{
						int beg, end, inc, i;
						// What's closer?
						float dleft = dlev.MapSquareDistance ( mmq, mapx - 1, mapy );
						float dright = dlev.MapSquareDistance ( mmq, mapx + 1, mapy );
						// Walls further than 1.1 × mXYSize from the turd are not counted as
						// blocking.
						float max = dlev.mXYSize + ( dlev.mXYSize / 10.0f );
						if ( dleft >= max ) left = false;
						if ( dright >= max ) right = false;
						if ( mGlobal.mTurdState == Global.TSTATE_SOLID )
						{
							// The nearer wall is tried first, and done stops the loop after the
							// first side that can roll, so only one wall moves the turd per frame.
							if ( dleft < dright )
							{
								beg = 0; end = 2; inc = 1;
							}
							else
							{
								beg = 1; end = -1; inc = -1;
							}
							for ( i=beg; i!=end; i+=inc )
							{
								switch ( i )
								{
								case 0:
									if ( lroll )
									{
										// On a left wall, positive roll climbs; a blocked square
										// above or below cancels the roll in that direction.
										y = roll;
										if ( y > 0.0f && above ) y = 0.0f;
										if ( y < 0.0f && below ) y = 0.0f;
										mmq.mWorldCoords[1] += y;
										mGlobal.mTurdRolledUpDown += y;
										done = true;
									}
									break;
								case 1:
									if ( rroll )
									{
										// The right wall uses the opposite sign, so the same tilt
										// climbs one wall and descends the other.
										y = roll;
										if ( y < 0.0f && above ) y = 0.0f;
										if ( y > 0.0f && below ) y = 0.0f;
										mmq.mWorldCoords[1] -= y;
										mGlobal.mTurdRolledUpDown -= y;
										done = true;
									}
									break;
								}
								if ( done ) break;
							}
						}
						float yo[]		= new float[1];
						boolean ice[]	= new boolean[1];
						// Sliding along a platform is skipped on ice, where UpdateTurdMovement
						// already keeps the speed up.
						if ( IsTurdOnPlatform ( mmq, yo, ice ) && !ice[0] )
						{
							x = -roll;
							if ( x < 0.0f && left ) x = 0.0f;
							if ( x > 0.0f && right ) x = 0.0f;
							mmq.mWorldCoords[0] += x;
						}
					}
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void UpdateTurdSqueeze( MyMeshQuad mmq )
	{
		// While the squeeze button is held the turd flattens; when it is released the stored
		// squash becomes a jump along the turd's Y axis.
		DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
		
		float[] axis = new float[3];
        float fuzz = 0.1f;
        float down = 0.025f;
        float up = 0.1f;
        boolean button, squeeze = false, under_water;

        button = ( mGlobal.mButtonDown != -1 && mGlobal.mButtonType == MyMeshQuad.MMQT_BTNSQUEEZE );
        mmq.GetYAxis(axis);
        float y = dlev.mXYSize / 2.0f;
        // Here under water means below the water line plus half a square, a looser test than
        // elsewhere, so squeezing works near the surface too.
        if ( mmq.mWorldCoords[1] < mGlobal.mWaterWorldY + y )
        {
            under_water = true;
        }
        else
        {
            under_water = false;
        }
        if ( under_water )
        {
            squeeze = true;
        }
        else
        {
            // Above water, squeezing needs the turd almost still (under 0.1 on X and Y) and not
            // upside down.
            if ( Math.abs(mmq.mWorldMoved[0]) < fuzz && Math.abs(mmq.mWorldMoved[1]) < fuzz && axis[1] >= 0 )
            {
                squeeze = true;
            }
        }
        if ( button && squeeze )
        {
            float s = 0.9f;
            boolean above = ( mmq.mScale[1] > s );
            mmq.mScale[1] -= down;
            // The creak plays once as Y scale passes 0.9 and at most once per second.
            if ( above == true && mmq.mScale[1] <= s )
            {
            	if ( mGlobal.SecsSinceSFXStart ( Global.SFX_CREAK1 ) > 1.0f )
            	{
	                // Twang1
			        mGlobal.RequestSample ( Global.SFX_CREAK1, true );
            	}
            }
            // Y scale drops 0.025 per frame down to mSqueezeMinYScale, while X and Z widen.
            if ( mmq.mScale[1] < mGlobal.mSqueezeMinYScale )
                mmq.mScale[1] = mGlobal.mSqueezeMinYScale;
            if ( mGlobal.mTurdQuad )
            	mmq.mScale[0] = mmq.mScale[2] = 1.0f + ( 1.0f - mmq.mScale[1] ); 
            // If both shape flags are set, the sphere rule is applied last and wins: X and Z
            // become 1 + 0.8 × (1 - Y scale).
            if ( mGlobal.mTurdSphere )
            	mmq.mScale[0] = mmq.mScale[2] = 1.0f + ( 1.0f - mmq.mScale[1] ) * 0.8f; 
			// This flag marks a squeeze not yet released; the release branch clears it, so the
			// jump is given only once.
			mGlobal.mDoTwangSFX = true;
        }
        else
        {
        	// Stop twang1
        	mGlobal.StopSample ( Global.SFX_CREAK1 );
	        // In two-player games the stop message goes out on every call that is not squeezing,
	        // not only on release.
	        if ( mGlobal.mNumPlayers == 2 )
	        {
	        	byte msg[] = new byte[] { 'S', 'S', Global.SFX_CREAK1 };
	            mGlobal.mBluetoothMain.SendBTMessage ( msg );
	        }
            if ( mmq.mScale[1] != 1.0f )
			{
            	if ( mGlobal.mDoTwangSFX == true )
            	{
                	mGlobal.mDoTwangSFX = false;
                	if ( mmq.mScale[1] < 0.9f )
            		{
                		if ( mGlobal.SecsSinceSFXStart ( Global.SFX_TWANG1 ) > 0.5f )
                		{
			            	// Twang2
    		    	        mGlobal.RequestSample ( Global.SFX_TWANG1, true );
                		}
            		}
                    // Jump strength is the fraction of the full squash. Example: minimum 0.5 and Y
                    // scale 0.75 give jump 0.5, an impulse of 0.375 along the Y axis.
                    float jump = (1.0f - mmq.mScale[1]) / (1.0f - mGlobal.mSqueezeMinYScale);
                    mGlobal.mMyMaths.UnitVector3 ( axis, 0.75f * jump );
                    mmq.mWorldMove[0] += axis[0];
                    mmq.mWorldMove[1] += axis[1];
                    mmq.mWorldMove[2] += axis[2];
            	}
                // The shape recovers 0.1 per frame up to 1, with X and Z always set by the 1 + (1
                // - Y scale) rule during recovery.
                mmq.mScale[1] += up;
                if ( mmq.mScale[1] > 1.0f ) mmq.mScale[1] = 1.0f;
                mmq.mScale[0] = mmq.mScale[2] = 1.0f + ( 1.0f - mmq.mScale[1] );
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void DoTurdPush ( MyMeshQuad mmq, int turd )
	{
		// A push points along the mesh Y axis at speed 1, or 0.8 when solid, and is averaged with
		// the current move.
		float axis[] = new float[3];
		float speed = 1.0f;
		
        mmq.GetYAxis(axis);
        if ( mGlobal.mTurdState == Global.TSTATE_SOLID )
            speed *= 0.8f;
        mmq.GetYAxis(axis);
        mGlobal.mMyMaths.UnitVector3 ( axis, speed );
        // Averaging halves both parts. Example: still solid turd pointing straight up ends with
        // move (0, 0.4, 0).
        mmq.mWorldMove[0] = (mmq.mWorldMove[0] + axis[0] ) / 2.0f;
        mmq.mWorldMove[1] = (mmq.mWorldMove[1] + axis[1] ) / 2.0f;
        mmq.mWorldMove[2] = (mmq.mWorldMove[2] + axis[2] ) / 2.0f;
        // Starts the five-frame smoke and a 25-frame cross face. In two-player games it also sends
        // a push notice.
        mTurdSmoke[turd] = 5;
        mTurdTexture[turd] = Global.TURD_CROSS;
        mTurdTxtTime[turd] = 25;
        if ( mGlobal.mNumPlayers == 2 )
        {
            mGlobal.mBluetoothMain.SendBTMessage ( "TS" );
        }
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean TurdMoveSquareCenter( MyMeshQuad mmq, int mapx, int mapy, float[] vec )
	{
		// Returns true once the turd is centred; otherwise vec gets this frame's step toward the
		// centre and the caller adds it. The caller must clear vec[2] first.
		boolean 	result = true;
        DaveLevel	dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];

		float x = dlev.GetWorldX ( mapx );
		float y = dlev.GetWorldY ( mapy );
		float max = dlev.mXYSize / 10.0f;
        vec[0] = x - mmq.mWorldCoords[0];
        vec[1] = y - mmq.mWorldCoords[1];
        float length = mGlobal.mMyMaths.LengthVector3( vec );
        // Steps are capped at mXYSize/10. Example: mXYSize 10 and distance 3 give a step of length
        // 1.
        if ( length > max )
            mGlobal.mMyMaths.UnitVector3(vec, max);
        else 
        {
        	// At 0.01 or less the turd is placed exactly on the centre with a zero step, so
        	// repeated calls stay true.
        	if ( length <= 0.01f )
	        {
	        	// Centered
	        	mmq.mWorldCoords[0] = x;
	            mmq.mWorldCoords[1] = y;
	            vec[0] = vec[1] = 0.0f;
	            return result;
	        }
        }
        result = false;
        return result;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void UpdateTurdTextures (int txts)
	{
		// Runs over the first txts slots. An active timer counts down and restores TURD_FORWARD at
		// zero.
		for(int i = 0; i < txts; i++)
		{
			if(mTurdTxtTime[i] != 0)
			{
				mTurdTxtTime[i]--;
				if(mTurdTxtTime[i] == 0)
				{
					mTurdTexture[i] = Global.TURD_FORWARD;
				}
			}
			else if (mGlobal.mView != Global.VIEW_GAME && mGlobal.mRndNum.nextInt(50) == 0)
			{
				// Outside the game view an idle face crosses by chance (1 in 50 per frame) for 25
				// frames.
				mTurdTexture[i] = Global.TURD_CROSS;
				mTurdTxtTime[i] = 25;
			}
			else if (mTurdTexture[i] == Global.TURD_FORWARD && mGlobal.mRndNum.nextInt(50) == 0)
			{
				// A forward face sometimes (1 in 50) picks left, right or forward and holds it for
				// 50 to 99 frames.
				int face = mGlobal.mRndNum.nextInt(3);
				switch (face)
				{
				case 0: 		mTurdTexture[i] = Global.TURD_LEFT; break;
				case 1: 		mTurdTexture[i] = Global.TURD_RIGHT; break;
				case 2:			mTurdTexture[i] = Global.TURD_FORWARD; break;
				}
				mTurdTxtTime[i] = mGlobal.mRndNum.nextInt(50) + 50;
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////

    public void TurdUpdated(int turd)
    {
        // Copies position, motion, scale and both 4×4 matrices from the player's update mesh to
        // the draw mesh, so drawing sees one consistent frame.
        MyMeshQuad draw = mGlobal.mTurdMeshes[turd*2];
        MyMeshQuad updt = mGlobal.mTurdMeshes[(turd*2)+1];
        int i;
		for (i = 0; i < 3; i++)
		{
			draw.mWorldCoords[i] = updt.mWorldCoords[i];
			draw.mWorldMove[i] = updt.mWorldMove[i];
			draw.mWorldMoved[i] = updt.mWorldMoved[i];
			draw.mScale[i] = updt.mScale[i];
		}
		for (i = 0; i < 16; i++)
		{
            draw.mWorldRotation[i] = updt.mWorldRotation[i];
            draw.mScaleMatrix[i] = updt.mScaleMatrix[i];
        }
    }

	///////////////////////////////////////////////////////////////////////////////////////////////////

    public void SendBTTurdMesh(MyMeshQuad mmq)
    {
    	// Field order is header, position, rotation, scale, scale matrix, face texture;
    	// RcvdBTTurdMesh reads the same order, so both must change together.
    	BluetoothMain btm = mGlobal.mBluetoothMain;
    	
        int[] offset = { 0 };
        btm.PutBTMsgString ( mBTTurdMsg, "TM", offset );
        btm.PutBTMsgVec3 ( mBTTurdMsg, mmq.mWorldCoords, offset );
        btm.PutBTMsgMatrix ( mBTTurdMsg, mmq.mWorldRotation, offset );
        btm.PutBTMsgVec3 ( mBTTurdMsg, mmq.mScale, offset );
        btm.PutBTMsgMatrix ( mBTTurdMsg, mmq.mScaleMatrix, offset );
        btm.PutBTMsgByte ( mBTTurdMsg, mTurdTexture[0], offset );
        btm.SendBTMessage ( mBTTurdMsg );
    }

	///////////////////////////////////////////////////////////////////////////////////////////////////

    public void RcvdBTTurdMesh(byte[] msg)
    {
        // Each received mesh is applied only if the second turd has not been updated yet. Reading
        // starts at offset 2, after the two-byte header, and fills mesh 3 and texture slot 1.
        if ( !mGlobal.mTurdMeshesUpdated[1] )
        {
        	BluetoothMain btm = mGlobal.mBluetoothMain;
        	
            MyMeshQuad mmq = mGlobal.mTurdMeshes[3];
            int[] offset = { 2 };
            btm.GetBTMsgVec3 ( msg, mmq.mWorldCoords, offset );
            btm.GetBTMsgMatrix ( msg, mmq.mWorldRotation, offset );
            btm.GetBTMsgVec3 ( msg, mmq.mScale, offset );
            btm.GetBTMsgMatrix ( msg, mmq.mScaleMatrix, offset );
            mTurdTexture[1] = btm.GetBTMsgByte ( msg, offset );
            mGlobal.mTurdMeshesUpdated[1] = true;
        }
    }
}
