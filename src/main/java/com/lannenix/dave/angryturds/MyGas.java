/*
 * Models one coloured gas cloud on the play level's map grid, created with a position, an optional
 * move and a colour. Each Update call fades alpha toward its target, but only while Global's
 * mMyGasesLock is 0. It returns true once a gas fading toward 0 reaches alpha 0 or below, and
 * false otherwise. While alpha is above 127, red, green, blue and brown gases start the death of a
 * full-scale maggot or the turd on their square. A resting red, green or blue gas also picks a
 * free neighbouring square and slides to it over later updates, using up mLife as it goes.
 */
package com.lannenix.dave.angryturds;

public class MyGas {
    public static final int MAX_MYGASES = 16;

    public static final int MG_RED = 0;
    public static final int MG_GREEN = 1;
    public static final int MG_BLUE = 2;
    public static final int MG_BROWN = 3;
    public static final int MG_GREY = 4;
    public static final int MG_RNDCOLOURS = 3;

    float mLife;
    int mColour;
    int mAlpha, mAlphaDest;
    float[] mCoords = new float[3];
    float[] mMove = new float[3];

    int mMapX, mMapY;
    int mDestMapX, mDestMapY;

    /**
     * Neighbour offsets stored as dx,dy pairs and tried in order; only the first three pairs are
     * read and zero pairs are skipped, so red tries left then right, green +y then left and right,
     * and blue -y then left and right.
     */
    int[] gasred_moves = { -1,0, 1,0, 0,0, 0,0 } ;
    int[] gasgreen_moves = { 0,1, -1,0, 1,0, 0,0 };
    int[] gasblue_moves = { 0,-1, -1,0, 1,0, 0,0 };

    //
    // ----------------
    // Constructor
    // ----------------
    //
    public MyGas(Global global, float[] coords, float[] move, int colour) {
        mCoords[0] = coords[0];
        mCoords[1] = coords[1];
        mCoords[2] = coords[2];

        mMove[0] = move[0];
        mMove[1] = move[1];
        mMove[2] = move[2];

        mColour = colour;

        // Each step into a new square costs one life; starting from 32, the gas sets its fade-out
        // target on its 32nd step.
        mLife = (float)(MAX_MYGASES * 2);

        mDestMapX = -1;
        mDestMapY = -1;

        // Brown and grey start opaque and fade out; the other colours start invisible and fade in.
        if (mColour == MyGas.MG_BROWN || mColour == MyGas.MG_GREY) {
            mAlpha = 255;
            mAlphaDest = 0;
        }
        else {
            mAlpha = 0;
            mAlphaDest = 255;
        }

        // Check gas position on the map
        DaveLevel dlev = global.mDaveLevels[Global.DLEVEL_PLAY];
        // If there is no play level, the map position is left unset and the destination stays at
        // -1.
        if (dlev != null) {
            mMapX = dlev.GetMapX(mCoords[0]);
            mMapY = dlev.GetMapY(mCoords[1]);
            // A gas given a move heads for the square at its end.
            if (mMove[0] != 0 || mMove[1] != 0) {
                mDestMapX = dlev.GetMapX(mCoords[0] + mMove[0]);
                mDestMapY = dlev.GetMapY(mCoords[1] + mMove[1]);
            }
        }
    }


    //
    // ----------------
    // Update
    // ----------------
    //
    public boolean Update(Global mGlobal) {
        // Fetch turd position on the map
        DaveLevel dlev = mGlobal.mDaveLevels[Global.DLEVEL_PLAY];
        // The play level must exist here, since it is used without a null check.
        MyMeshQuad mmq = mGlobal.mTurdMeshes[1];
        int turd_mapx = dlev.GetMapX(mmq.mWorldCoords[0]);
        int turd_mapy = dlev.GetMapY(mmq.mWorldCoords[1]);

        // Fade
        if (mGlobal.mMyGasesLock == 0) {
            if (mAlpha != mAlphaDest) {
                if (mAlpha < mAlphaDest) {
                    // Fading in adds 2 per update; from 0 alpha overshoots to 256 on the 128th
                    // update, and the next update steps it back to 255.
                    mAlpha += 2;
                } else if (mAlpha > mAlphaDest) {
                    switch (mColour) {
                        case MyGas.MG_RED:
                        case MyGas.MG_GREEN:
                        case MyGas.MG_BLUE:
                            mAlpha -= 1;
                            break;
                        default:
                            // Brown and grey fade by 16 per update, so from 255 they reach -1 on
                            // the 16th update and Update returns true; red, green and blue fade by
                            // only 1.
                            mAlpha -= 16;
                            break;
                    }
                }
            }

            // Only a gas heading for alpha 0 can end here; while mMyGasesLock is non-zero, alpha
            // is frozen but the movement code below still runs.
            if (mAlpha <= 0 && mAlphaDest == 0)
                return (true);
        }

        // Do the movement
        if (mAlpha > 127) {
            // Killing and movement happen only while alpha is above 127, so a fading-in gas does
            // nothing for its first 63 updates and acts from the 64th, when alpha reaches 128.
            int gas_mapx = dlev.GetMapX(mCoords[0]);
            int gas_mapy = dlev.GetMapY(mCoords[1]);

            // Kill maggots and poison the turd
            if (mColour == MyGas.MG_RED || mColour == MyGas.MG_GREEN || mColour == MyGas.MG_BLUE || mColour == MyGas.MG_BROWN) {
                DaveObject dobj = dlev.GetMapObject(gas_mapx, gas_mapy);

                // Type 32 is a maggot; only one at full scale (mScale[0] exactly 1.0) is started
                // dying, and grey gas never reaches this check.
                if (dobj != null && dobj.mType == 32) {
                    MyMeshQuad maggot = (MyMeshQuad) dlev.mMeshes.get(dobj.mMesh);

                    if (maggot.mScale[0] == 1.0f)
                        dlev.StartMaggotDying(dobj, maggot);

                }

                if (turd_mapx == gas_mapx && turd_mapy == gas_mapy)
                    mGlobal.StartTurdDying();
            }

            // Move the gas on the level
            if (mMove[0] == 0 && mMove[1] == 0) {
                // A new destination is chosen only when the gas is not already moving; brown and
                // grey have no move table, so they never pick one.
                int[] gas_moves = null;

                switch (mColour) {
                    case MyGas.MG_RED:
                        gas_moves = gasred_moves;
                        break;

                    case MyGas.MG_GREEN:
                        gas_moves = gasgreen_moves;
                        break;

                    case MyGas.MG_BLUE:
                        gas_moves = gasblue_moves;
                        break;
                }


                // Move around the level
                if (gas_moves != null) {

                    int new_x = gas_mapx;
                    int new_y = gas_mapy;

                    // Try each move in order
                    for (int i = 0; i < 3; i++) {
                        int xx = gas_moves[i * 2];
                        int yy = gas_moves[i * 2 + 1];

                        if (xx != 0 || yy != 0) {
                            // New gas position?
                            MyGas mgas_test = mGlobal.FindMyGas(gas_mapx + xx, gas_mapy + yy, 0, true);

                            // A square is taken only when FindMyGas finds nothing there and the
                            // square is empty or holds an object type that gasmove_objs allows;
                            // the first such move wins.
                            if (mgas_test == null) {
                                // Map object?
                                DaveObject dobj = dlev.GetMapObject(gas_mapx + xx, gas_mapy + yy);

                                // We need to confirm we can move into new map square
                                if (dobj == null || mGlobal.mGameMeshConstants.gasmove_objs[dobj.mType]) {
                                    // We have free space
                                    new_x = gas_mapx + xx;
                                    new_y = gas_mapy + yy;

                                    // mMove becomes the world offset from the current position to
                                    // the target square's world position, and the smoothing step
                                    // below uses it up.
                                    mMove[0] = dlev.GetWorldX(gas_mapx + xx) - mCoords[0];
                                    mMove[1] = dlev.GetWorldY(gas_mapy + yy) - mCoords[1];

                                    mDestMapX = new_x;
                                    mDestMapY = new_y;

                                    mLife -= 1;
                                    // Only mLife reaching exactly 0 switches the alpha target to
                                    // 0, which starts the fade-out.
                                    if (mLife == 0)
                                        mAlphaDest = 0;

                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Move the gas - smoothly
            if (mMove[0] != 0.0f || mMove[1] != 0.0f) {
                // Step towards the destination
                float[] vec = new float[3];
                vec[0] = mMove[0];
                vec[1] = mMove[1];

                float speed = 0.01f;

                // UnitVector3 is given the remaining move and 0.01; the resulting vec is added to
                // the position and subtracted from the remaining move on each update.
                mGlobal.mMyMaths.UnitVector3(vec, speed);

                // New position
                mCoords[0] += vec[0];
                mCoords[1] += vec[1];

                mMove[0] -= vec[0];
                mMove[1] -= vec[1];

                // Once both remaining components fall below 0.01, the gas snaps to its destination
                // square's exact world position and takes it as its map square. The destination is
                // reset to -1 and the move to zero, so the next update can choose a new square.
                if (Math.abs(mMove[0]) < 0.01f && Math.abs(mMove[1]) < 0.01f) {
                    mCoords[0] = dlev.GetWorldX(mDestMapX);
                    mCoords[1] = dlev.GetWorldY(mDestMapY);

                    mMapX = mDestMapX;
                    mMapY = mDestMapY;

                    mDestMapY = -1;
                    mDestMapX = -1;

                    mMove[0] = mMove[1] = 0;
                }
            }
        }

        return (false);
    }
}
