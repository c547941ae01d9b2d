package com.lannenix.dave.angryturds;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

public class Global extends Application
{
	int				mMyExplosionsLock;
	String				mSavedMapName;
	int				mTurdPoolasmaDestX, mTurdPoolasmaDestY;
	int				mTurdsCount;
	int				mViewWidth, mViewHeight;
	boolean				mIsRegistered = false;
	int				mSelectedLevel = -1;
	MainActivity			mMainActivity = null;
	MySurfaceView			mSurfaceView = null;
	Random				mRndNum = null;
	Handler				mHandler = null;
	MyPurchaser			mMyPurchaser = null;
	boolean				mCreatedPurchaser2 = false;
	MyMaths				mMyMaths = null;
	TurdEditor			mTurdEditor = null;
	GameLevels			mGameLevels = null;
	float				mWaterWorldY = 0.0f;

	Bitmap[]			mButton1Bitmap = new Bitmap[9];
	ArrayList<byte[]>		mButton1Array = new ArrayList<byte[]>();
	Bitmap				mFont1Bitmap = null;
	byte[]				mFont1Array = null;
	ArrayList<Integer>		mFont1Xs = new ArrayList<Integer>();
	MyBitmaps			mMyBitmaps = null;

	public ArrayList<FlickButton>	mScrollButtons = new ArrayList<FlickButton>();
	public ArrayList<FlickButton>	mScrollButtonsAdd = new ArrayList<FlickButton>();
	int					mScrollButtonsAddLock = 0;
	public boolean			mFreeScrollButtons = false;
	int					mStartTwoPlayer2 = 0;

	ArrayList<Integer>		mUpdateMudSquares = new ArrayList<Integer>();
	ArrayList<Integer>		mUpdateMudWaits = new ArrayList<Integer>();
	ArrayList<Integer>		mUpdateMudSquaresAdd = new ArrayList<Integer>();
	ArrayList<Integer>		mUpdateMudWaitsAdd = new ArrayList<Integer>();
	DaveLevel[]			mDaveLevels = new DaveLevel[3];
	ArrayList<DaveObjectMoving>	mDaveObjectMovings = new ArrayList<DaveObjectMoving>();
	ArrayList<DaveObjectMoving>	mDaveObjectMovingsAdd = new ArrayList<DaveObjectMoving>();
	ArrayList<DaveObjectRemove>	mDaveObjectRemoves = new ArrayList<DaveObjectRemove>();
	ArrayList<DaveObjectRemove>	mDaveObjectRemovesAdd = new ArrayList<DaveObjectRemove>();
	ArrayList<PickedUpObject>	mPickedUpObjects = new ArrayList<PickedUpObject>();
	ArrayList<PickedUpObject>	mPickedUpObjectsAdd = new ArrayList<PickedUpObject>();
	ArrayList<MyMeshQuad>		mSkidMarks = new ArrayList<MyMeshQuad>();
	ArrayList<MyMeshQuad>		mSkidMarksAdd = new ArrayList<MyMeshQuad>();
	int				mSkidMarksLock = 0;
	ArrayList<MyExplosion>		mMyExplosions = new ArrayList<MyExplosion>();
	ArrayList<MyExplosion>		mMyExplosionsAdd = new ArrayList<MyExplosion>();
	ArrayList<MySmoke>		mMySmokes = new ArrayList<MySmoke>();
	ArrayList<MySmoke>		mMySmokesAdd = new ArrayList<MySmoke>();
	ArrayList<MyRing>		mMyRings = new ArrayList<MyRing>();
	ArrayList<MyRing>		mMyRingsAdd = new ArrayList<MyRing>();
	ArrayList<MyBubble>		mMyBubbles = new ArrayList<MyBubble>();
	ArrayList<MyBubble>		mMyBubblesAdd = new ArrayList<MyBubble>();
	ArrayList<MyGas>		mMyGases = new ArrayList<MyGas>();
	ArrayList<MyGas>		mMyGasesAdd = new ArrayList<MyGas>();

	float[]				mTurdStateAlphas = new float[4];
	int				mTurdState = 0;
	int				mChangeTurdState = -1;
	boolean[]			mMiniTurdsFlags = new boolean[2];
	float[]				mMiniTurdsAngles = new float[2];
	float[]				mMiniTurdsDistances = new float[2];
	float[]				mMiniTurdsRotations = new float[2];
	float[]				mMiniTurdsDirections = new float[2];
	MyMeshQuad[]			mTurdMeshes = new MyMeshQuad[4];
	TurdMesh			mTurdMesh = new TurdMesh(this);
	MyMeshSphere			mMiniTurdMesh = null;

	public void	ResetMiniTurds()
	{
		for (int i = 0; i < 2; i++)
		{
			mMiniTurdsFlags[i] = false;
		}
	}
	/**
	 * There are at most two mini-turds. False means both slots are in use and nothing was stored.
	 */
	public boolean		AddMiniTurd(float angle, float distance, float rotation)
	{
		boolean added = false;

		for (int i = 0; i < 2; i++)
		{
			if (!mMiniTurdsFlags[i])
			{
				mMiniTurdsFlags[i] = true;
				mMiniTurdsAngles[i] = angle;
				mMiniTurdsDistances[i] = distance;
				mMiniTurdsRotations[i] = rotation;
				mMiniTurdsDirections[i] = 1.0f;
				added = true;
				break;
			}
		}
		return(added);
	}
	public void		UpdateMiniTurds()
	{
		DaveLevel dlev = mDaveLevels[1];
		MyMeshQuad turdmmq = mTurdMeshes[0];
		MyMeshSphere minimesh = mMiniTurdMesh;

		if ((mSurfaceView != null) && (mSurfaceView.mRenderer != null))
		{
			int framecount = mSurfaceView.mRenderer.mFrameCount;
		}
		// The orbit radius is forced back to 4 every update, whatever AddMiniTurd was given.
		float distance = 4.0f;
		for (int i = 0; i < 2; i++)
		{
			if (mMiniTurdsFlags[i])
			{
				mMiniTurdsDistances[i] = (float) distance;
				UpdateMiniTurdAngle(i);

				// Spin is 8 degrees per update and orbit 4 degrees, both signed by the direction.
				// One wrap per call is enough to keep them within 0 to 360 at these step sizes.
				float rotation = mMiniTurdsDirections[i] * 8.0f;
				mMiniTurdsRotations[i] += rotation;
				if (mMiniTurdsRotations[i] > 360.0f)
				{
					mMiniTurdsRotations[i] -= 360.0f;
				}
				if (mMiniTurdsRotations[i] < 0.0f)
				{
					mMiniTurdsRotations[i] += 360.0f;
				}
				if (dlev != null)
				{
					GetMiniTurdCoords(turdmmq, minimesh, i);		//set the mini-turd's world coordinates.
					int mapx = dlev.GetMapX(minimesh.mWorldCoords[0]);
					int mapy = dlev.GetMapY(minimesh.mWorldCoords[1]);

					DaveObject dobj = dlev.GetMapObject(mapx, mapy);

					if (dobj != null)
					{
						boolean reversed = CheckMiniTurdClxn(dlev, dobj, mapx, mapy, i);

						if (reversed)
						{
							mMiniTurdsDirections[i] = -mMiniTurdsDirections[i];

									//Move it on until it no longer collides with a dobj, at most 20 times.
							for (int j = 0; j < 20; j++)
							{
								UpdateMiniTurdAngle(i);
								GetMiniTurdCoords(turdmmq, minimesh, i);		//set the mini-turd's world coordinates.
								mapx = dlev.GetMapX(minimesh.mWorldCoords[0]);
								mapy = dlev.GetMapY(minimesh.mWorldCoords[1]);
								dobj = dlev.GetMapObject(mapx, mapy);
								if (dobj == null)
								{
									break;
								}
									//ignore the new direction in this case.
								CheckMiniTurdClxn(dlev, dobj, mapx, mapy, i);
							}
						}
					}
				}
			}
		}
	}
	public boolean		CheckMiniTurdClxn(DaveLevel dlev, DaveObject dobj, int mx, int my, int i)
	{
		boolean reversed = false;

		// Objects already queued for removal are skipped so one object cannot be collected twice.
		if (FindDaveObjectRemove(dobj, mx, my) == null)
		{
			if ((dobj.mType >= 2) && (dobj.mType <= 5))			//stars.
			{
				mTurdMesh.PickUpStar(dobj, mx, my);
			}
			else if ((dobj.mType >= 6) && (dobj.mType <= 17))		//fruits.
			{
				mTurdMesh.PickUpFruit(dobj, mx, my);
			}
			else if ((dobj.mType >= 43) && (dobj.mType <= 50))		//mushrooms.
			{
				CreatePickedUpObject(mx, my, dobj.mType, dobj.mTexture);
				CreateDaveObjectRemove(dobj, mx, my);

				RandomMushroomSFX();

				int power = 3;							//the gas colour.

				float[] coords = new float[3];
				float[] move = new float[3];

				coords[0] = dlev.GetWorldX(mx);
				coords[1] = dlev.GetWorldY(my);
				coords[2] = dlev.mWorldZ;

				CreateMyGas(coords, move, power);

				mMiniTurdsFlags[i] = false;
			}
			else
			{
				switch (dobj.mType)
				{
								//Explosives destroy the mini-turd.
				case 28:
					dlev.ExplodeExplosive(dobj, mx, my);
					mMiniTurdsFlags[i] = false;
					break;

				case 29:
					mTurdMesh.PickUpRing(dobj, mx, my);
					break;

				case 32:
				{
					MyMeshQuad maggotmmq = (MyMeshQuad) dlev.mMeshes.get(dobj.mMesh);
					if (maggotmmq.mScale[0] == 1.0f)			//this avoids picking up a maggot that's already dying.
					{
						dlev.StartMaggotDying(dobj, maggotmmq);
						AddScore(500);
						mMiniTurdsFlags[i] = false;
					}
					break;
				}

				case 37:
					mTurdMesh.PickUpPill(dobj, mx, my);
					break;

				default:
					// Only types that match no branch above act as solid and bounce the mini-turd;
					// everything else is collected and returns false.
					reversed = true;
					break;
				}
			}
		}
		return(reversed);
	}
	public void	GetMiniTurdCoords(MyMeshQuad turdmmq, MyMeshSphere minimesh, int i)
	{
		float[] coords = new float[3];
		// The offset starts at (-distance, 0, 0) and is rotated about Z by the angle, then added
		// to the main turd's position. At angle 0 with distance 4, a turd at (10, 5, z) places the
		// mini-turd at (6, 5, z).
		coords[0] = -mMiniTurdsDistances[i];
		coords[2] = 0.0f;
		coords[1] = 0.0f;
		mMyMaths.RotateVectorZ(coords, 0, mMiniTurdsAngles[i]);

		coords[0] += turdmmq.mWorldCoords[0];
		coords[1] += turdmmq.mWorldCoords[1];
		coords[2] += turdmmq.mWorldCoords[2];
		minimesh.SetWorldCoords(coords);
	}
	void	UpdateMiniTurdAngle(int i)
	{
		float angle = mMiniTurdsDirections[i] * 4.0f;

		mMiniTurdsAngles[i] += angle;

		if (mMiniTurdsAngles[i] > 360.0f)
		{
			mMiniTurdsAngles[i] -= 360.0f;
		}
		if (mMiniTurdsAngles[i] < 0.0f)
		{
			mMiniTurdsAngles[i] += 360.0f;
		}
	}

	public void		EraseGameData()
	{
		mSkidMarks.clear();
		mSkidMarksAdd.clear();
		mSkidMarksLock = 0;
		mMyExplosions.clear();
		mMyExplosionsAdd.clear();
		// The explosion and skid mark locks are reset along with their lists so the next game
		// starts unlocked.
		mMyExplosionsLock = 0;
		mMySmokes.clear();
		mMySmokesAdd.clear();
		mMyRings.clear();
		mMyRingsAdd.clear();
		mMyBubbles.clear();
		mMyBubblesAdd.clear();
		mMyGases.clear();
		mMyGasesAdd.clear();
		mPickedUpObjects.clear();
		mPickedUpObjectsAdd.clear();
		mDaveObjectMovings.clear();
		mDaveObjectMovingsAdd.clear();
		mDaveObjectRemoves.clear();
		mDaveObjectRemovesAdd.clear();
		mUpdateMudSquares.clear();
		mUpdateMudWaits.clear();
		mUpdateMudSquaresAdd.clear();
		mUpdateMudWaitsAdd.clear();
	}
	public void		AddUpdateMudSquare(int squarex, int squarey, int growwait)
	{
								//The square is packed with x in the high 16 bits and y in the low 16 bits.
		mUpdateMudSquaresAdd.add((int) (squarex << 16) | squarey);
		// The waits list is kept parallel to the squares list by index, so both must always be
		// added together.
		mUpdateMudWaitsAdd.add(growwait);
	}

	public void		ChangeTurdState()
	{
		// The old state's alpha must be written before mTurdState is overwritten. mChangeTurdState
		// must be 0 to 3 here, as -1 would index outside the four alphas.
		mTurdStateAlphas[mTurdState] = 254.0f;
		mTurdState = mChangeTurdState;
		mTurdStateAlphas[mTurdState] = 1.0f;
		mChangeTurdState = -1;

		mTurdPoolasmaDestX = -1;
		mTurdPoolasmaDestY = -1;

		// Only poolasma stops the turd's x and y movement and records a destination square; every
		// other state leaves the destination at -1.
		if (mTurdState == 3)
		{
			DaveLevel dlev = mDaveLevels[1];
			MyMeshQuad turdmmq = mTurdMeshes[0];

			turdmmq.mWorldMove[0] = 0.0f;
			turdmmq.mWorldMove[1] = 0.0f;

			if (dlev != null)
			{
									//Set the poolasma destination to the turd's map square.
				mTurdPoolasmaDestX = dlev.GetMapX(turdmmq.mWorldCoords[0]);
				mTurdPoolasmaDestY = dlev.GetMapY(turdmmq.mWorldCoords[1]);
			}
		}
		SendMessage(8);
	}
	public void		ResetTurdState()
	{
		for (int i = 0; i < 4; i++)
		{
			mTurdStateAlphas[i] = 0.0f;
		}
		mTurdState = 0;
		// State 0 starts fully visible and all other states start transparent.
		mTurdStateAlphas[mTurdState] = 255.0f;
		mChangeTurdState = -1;

		ResetTurdFlip();
		ResetMiniTurds();

		MyMeshQuad turdmmq = mTurdMeshes[0];
		// A turd starting below the water line is given a small x drift of 0.1.
		if (turdmmq.mWorldCoords[1] < mWaterWorldY)
		{
			turdmmq.mWorldMove[0] = 0.1f;
		}
		SendMessage(8);

	}

	public void	CreateButtonBitmaps()
	{
								//Create the nine button bitmaps, each with its own alpha.
		for (int i = 0; i < 9; i++)
		{
			// Each bitmap is decoded separately so the alpha applied to one copy does not affect
			// the others.
			mButton1Bitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.button1);
			mMyBitmaps.ApplyButtonAlpha(mButton1Bitmap[i], 64, 64, i);

			ByteBuffer buffer = ByteBuffer.allocate(mButton1Bitmap[i].getByteCount());
			mButton1Bitmap[i].copyPixelsToBuffer(buffer);
			// Entries are appended, so index i matches mButton1Bitmap[i] only if the list starts
			// empty; call this once.
			mButton1Array.add(buffer.array());
		}
	}
	public void	CreateFontBitmaps()
	{
		mFont1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.font1);
		mMyBitmaps.GetFontBitmapXs(mFont1Bitmap, 0, mFont1Xs);

		ByteBuffer buffer = ByteBuffer.allocate(mFont1Bitmap.getByteCount());
		mFont1Bitmap.copyPixelsToBuffer(buffer);
		mFont1Array = buffer.array();
	}
	public void	FreeScrollButtons()
	{
		mFreeScrollButtons = true;
	}
	public void		CreateLevelsButtons()
	{
		float x = 0.0f, y = 0.0f;
		FreeScrollButtons();

		mScrollButtonsAddLock++;

		int levelscount = mGameLevels.mLevelNames.size();
		// Unregistered players only get the first button, and any level with a resource id shows
		// as type 0 for them.
		if (!mIsRegistered)
		{
			levelscount = 1;
		}
		for (int i = 0; i < levelscount; i++)
		{
			int time = 0;
			if (i != 0)
			{
				time = mGameLevels.mLevelTimes.get(i);
			}
			int prevtime = -1;
			// prevtime is only read from level 2 on, so level 1 can never be locked, and level 0's
			// time is never read.
			if (i > 1)
			{
				prevtime = mGameLevels.mLevelTimes.get(i - 1);
			}
			int type = 0;
			if (i == 0)
			{
				type = 1;
			}
			int resid = mGameLevels.mLevelResIds.get(i);
			if (resid != -1)
			{
				if (!mIsRegistered)
				{
					type = 0;
				}
				else if (prevtime == 0)
				{
					type = 2;				//locked.
				}
				else if (time == 0)
				{
					type = 3;				//not yet completed.
				}
				else
				{
					type = 4;				//completed.
				}
			}
			FlickButton fb;

			fb = new FlickButton(this);
			String buttontext = mGameLevels.mLevelNames.get(i);
			buttontext = GetFlickButtonText(buttontext);
			fb.Initialise(x, y, buttontext, " ", type, i, true);
			// The first button's y centres the column on zero. With 5 buttons of height 1 they sit
			// at 2, 1, 0, -1, -2; with 4 the even-count half step gives 1.5, 0.5, -0.5, -1.5.
			if (i == 0)
			{
				y = (int) (levelscount / 2) * fb.mMeshQuad.mHeight;
				if ((levelscount & 0x1) == 0x0)
				{
					y -= fb.mMeshQuad.mHeight / 2.0f;
				}
			}
			fb.SetCoords(x, y, false);
			fb.mMeshQuad.SetWorldCoords(fb.mX, fb.mY, 0.0f);
			mScrollButtonsAdd.add(fb);

			y -= fb.mMeshQuad.mHeight;
		}

								//Move the buttons so that the first one is at zero.
		FlickButton fb = mScrollButtonsAdd.get(0);
		OffsetScrollButtonsAddY(-fb.mY);

		mScrollButtonsAddLock--;
	}

	void		DoLevelButton(int button, boolean down)
	{
		// Acts on release only; a press does nothing.
		if (down == false)
		{
			FlickButton fb = mScrollButtons.get(button);

			String speech = "";
			int resid = mGameLevels.mLevelResIds.get(fb.mId);

			if (resid != -1)
			{
				if (mIsRegistered == false)
				{
					speech = "Please purchase me for the full game. ";
				}
				else
				{
					mSelectedLevel = fb.mId;

					switch (fb.mType)
					{
					case 1:
						speech = " ";
						break;

					case 2:
						speech = "locked until previous level completed";
						break;

					case 3:
						speech = "level not yet completed";
						break;

					case 4:
					{
						int time = mGameLevels.mLevelTimes.get(fb.mId);
						int score = mGameLevels.mLevelScores.get(fb.mId);
						if (time != 0)
						{
							// time is in seconds, so 125 reads as 2 minutes and 5 seconds.
							speech = String.format("Level was completed in %d minutes and %d seconds. ", (int) (time / 60), (int) (time % 60));
						}
						speech = speech + String.format("Your high score is %d. ", score);
						break;
					}

					default:
						break;
					}
				}
			}
			else
			{
				// A level with no resource id is the demo and always selects level 0.
				mSelectedLevel = 0;
				speech = "Please swipe up and down on the digits to select random demo level number. ";
			}
			SpeakText(speech, true);
			RequestSample(0, false);
		}
	}

	public String	GetFlickButtonText(String text)
	{
									//Keeps only the characters the button font has, in upper case.
		String name = "";
		String x = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);

			if (ch == ' ')
			{
				name = name + " ";
			}
			else if (ch == '!')
			{
				name = name + "!";
			}
			else if (ch == '\'')
			{
				name = name + "'";
			}
			else if (ch == '-')
			{
				name = name + "-";
			}
			else if (ch == '.')
			{
				name = name + ".";
			}
			else if ((ch >= 'A') && (ch <= 'Z'))
			{
				name = name + x.charAt(ch - 'A');
			}
			else if ((ch >= 'a') && (ch <= 'z'))
			{
				name = name + x.charAt(ch - 'a');
			}
		}
		return(name);
	}

	public void	SendMessage(int msg)
	{
		if (mHandler != null)
		{
			Message message = mHandler.obtainMessage(msg, 0);
			message.sendToTarget();
		}
	}
	public void	HandleMessage(Message message)
	{
		switch (message.what)
		{
		case 1:
			if (mMainActivity != null)
			{
				mMainActivity.DoInitialise();
			}
			break;

		case 2:
			FadeScreen(0, 0.0f, 9);
			break;

		case 3:
			StartGame(2, mStartTwoPlayer2);
			break;

		case 5:
			SpeakText("No bluetooth installed. ");
			break;

		case 6:
			SpeakText("Please enable bluetooth. ");
			break;

		case 7:
			SpeakText("Please make your device discoverable. ");
			break;

		case 8:
			SpeakTurdState();
			break;

		case 9:
			SpeakText("Please share a screen shot. ", true);
			break;

		case 10:
		{
									//Load the map off the UI thread.
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					mTurdEditor.DoLoadMap();
				}
			};
			AsyncTask.execute(runnable);
			break;
		}

		case 11:
		{
									//Save the map off the UI thread, then report it.
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					mTurdEditor.DoSaveMap();
					SendMessage(12);
				}
			};
			AsyncTask.execute(runnable);
			break;
		}

		case 12:
			DoToast("Saved: " + mSavedMapName + ".atm", false, true, 20.0f);
			break;

		case 13:
			SpeakText("Please purchase me to be able to play your designed levels. ", true);
			break;

		case 14:
		{
			DaveLevel dlev = mDaveLevels[1];
			if (dlev != null)
			{
				SpeakText(String.format("Map resized from ... %d by %d ... to ... %d by %d. ", 253, 253, dlev.mWidth, dlev.mHeight));
			}
			break;
		}

		case 15:
			switch (mRndNum.nextInt(2))
			{
			case 0:
				SpeakText("Level completed! You are ... shit ... hot ... today. ", true);
				break;

			case 1:
				SpeakText("Level completed! There's no flies on you. ", true);
				break;

			default:
				break;
			}
			break;

		case 16:
			SpeakText("Well, kiss my ring! It's a new high score! ", true);
			break;

		case 17:
			DoToast("Damaged Wall Texture Error!", false, true, 18.0f);
			break;

		case 18:
			if (mMyPurchaser != null)
			{
				mMyPurchaser.CreatePurchaser2();
				mCreatedPurchaser2 = true;
			}
			break;

		case 19:
			SpeakText("Warning ... Gas ... Low! ", true);
			break;

		case 20:
			SpeakText("Mini ... Turd ... Awarded! ", true);
			break;

		default:
			break;
		}
	}
	public void	SpeakTurdState()
	{
		// Nothing is spoken when no turds remain.
		if (mTurdsCount > 0)
		{
			String text = "";

			switch (mTurdState)
			{
			case 0:
				text = "Solid";
				break;

			case 1:
				text = "Liquid";
				break;

			case 2:
				text = "Gas";
				break;

			case 3:
				text = "Poolasma";
				break;

			default:
				break;
			}
			SpeakText(text, true);
		}
	}
	public void	DoToast(String text, boolean bottom, boolean longtime, float size)
	{
		Toast toast;

		if (longtime)
		{
			toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		}
		else
		{
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		if (!bottom)
		{
			toast.setGravity(17, 0, 0);		//centred.
		}
		View view = toast.getView();
		view.setBackgroundColor(Color.argb(255, 192, 96, 32));

		TextView tv = (TextView) view.findViewById(android.R.id.message);
		tv.setTextColor(Color.argb(255, 255, 255, 255));
		tv.setGravity(17);				//centred.
		tv.setTextSize(1, size);			//size in dips.
		tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tv.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
		toast.show();
	}
	public void	SetProjectionMatrix()
	{
		// Width is cast to float so the ratio is not integer division; 1920 by 1080 gives x of
		// about 1.778. mViewHeight must be non-zero, and mSurfaceView and its renderer must
		// already exist.
		float x = (float) mViewWidth / mViewHeight;
		Matrix.frustumM(mSurfaceView.mRenderer.mProjMatrix, 0, -x, x, -1.0f, 1.0f, 5.0f, 20000.0f);
	}
}
