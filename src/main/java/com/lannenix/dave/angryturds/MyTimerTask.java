/*
 * Runs as a java.util.TimerTask and drives the game between rendered frames. Each run counts ticks
 * and frames, then does per-view logic only when the renderer has drawn a new frame since the last
 * run and every level slot is loaded. The title and level views animate four turds' blinks and
 * eyebrows. The game view also advances the timer, turds, flips and score, and the editor view
 * updates its tilt. Sound queues and screen saving are then handled on every run. All state is
 * shared through mGlobal, which (with mFPS) must be set before the first run.
 */
package com.lannenix.dave.angryturds;

import java.util.TimerTask;

//Timer Task event
public class MyTimerTask extends TimerTask
{
  /**
   * Shared game state read and written by every method here; run dereferences it without a null
   * check.
   */
  public Global mGlobal;
  public int mTicks;
  /**
   * Counts every run and is never cleared by Reset, so it serves as the clock for sound lengths,
   * at 1000/mFPS ms per frame.
   */
  public int mFrames;
  public int mFPS;
  /**
   * Renderer frame count seen on the previous run; game logic runs only when this differs, so at
   * most once per newly drawn frame.
   */
  public int mDoneFrame;
  public int mWhich;

  public MyTimerTask()
  {
    super();

    mTicks = 0;
    mFrames = 0;
    mDoneFrame = 0;
  }

  public void Reset()
  {
    mTicks = 0;
  }

  @Override
  public void run()
  {
    mTicks++;
    mFrames++;

    // Re-reads the default orientation only during the first mFPS*10 runs.
    if (mFrames < mFPS * 10)
    {
      mGlobal.mDeviceUpright = mGlobal.getDeviceDefaultOrientation();
    }

    //update game etc
    if (mGlobal.mSurfaceView != null && mGlobal.mSurfaceView.mRenderer != null)
    {
      //new frame drawn since last update
      if (mDoneFrame != mGlobal.mSurfaceView.mRenderer.mFrameCount)
      {
        int which = mGlobal.mView;

        //don't update if any level is not loaded
        for (int i = 0; i < mGlobal.mDaveLevels.length; i++)
        {
          if (mGlobal.mDaveLevels[i] == null)
          {
            // -1 matches no case, so the switch does nothing; mDoneFrame is still updated below.
            which = -1;

            break;
          }
        }

        switch (which)
        {
          case Global.VIEW_TITLE:
            for (int i = 0; i < 4; i++)
            {
              UpdateTurdBlink(i);
              UpdateTurdEyebrows(i);
            }

            CheckTwatScreen();
            break;

          case Global.VIEW_LEVELS:
            for (int i = 0; i < 4; i++)
            {
              UpdateTurdBlink(i);
              UpdateTurdEyebrows(i);
            }
            break;

          case Global.VIEW_GAME:
            if (!mGlobal.mGameOver)
            {
              UpdateGame();
            }
            UpdateTurdBlink(0);
            UpdateTurdEyebrows(0);

            CheckTwatScreen();
            break;

          case Global.VIEW_EDITOR:
            mGlobal.mTurdEditor.UpdateEditorTilt();

            UpdateTurdBlink(0);
            break;
        }
      }

      //mark when we did the frame
      mDoneFrame = mGlobal.mSurfaceView.mRenderer.mFrameCount;
    }

    //update sounds
    UpdateSFX();

    //save screen in background thread if requested
    CheckSaveScreen();
  }

  //check whether can twat image now (not when saving to render to bitmap)
  public void CheckTwatScreen()
  {
    if (mGlobal.mSavedScreenDone)
    {
      if (mGlobal.mSaveScreenEndGame || mGlobal.mSaveScreenShare)
      {
        // The flags are cleared before TwatImage, so a requested image is sent once;
        // mTwattedEndGame keeps whether it was the end-game screen.
        mGlobal.mTwattedEndGame = mGlobal.mSaveScreenEndGame;    //don't undo end game screen

        mGlobal.mSavedScreenDone = false;
        mGlobal.mSaveScreenEndGame = false;
        mGlobal.mSaveScreenShare = false;

        mGlobal.TwatImage();
      }
    }
  }

  public void UpdateTurdBlink(int whichTurd)
  {
    mGlobal.mTurdBlinkTime[whichTurd]--;
    if (mGlobal.mTurdBlinkTime[whichTurd] <= 0)
    {
      if (!mGlobal.mTurdBlink[whichTurd])
      {
        mGlobal.mTurdBlink[whichTurd] = true;
        // Closed eyes last 5 to 9 runs, then open eyes last 100 to 199 runs.
        mGlobal.mTurdBlinkTime[whichTurd] = mGlobal.mRndNum.nextInt(5) + 5;
      }
      else
      {
        mGlobal.mTurdBlink[whichTurd] = false;
        mGlobal.mTurdBlinkTime[whichTurd] = mGlobal.mRndNum.nextInt(100) + 100;
      }
    }
  }

  public void UpdateTurdEyebrows(int whichTurd)
  {
    mGlobal.mTurdBrowsTime[whichTurd]--;
    if (mGlobal.mTurdBrowsTime[whichTurd] <= 0)
    {
      if (!mGlobal.mTurdBrows[whichTurd])
      {
        mGlobal.mTurdBrows[whichTurd] = true;
        mGlobal.mTurdBrowsTime[whichTurd] = mGlobal.mRndNum.nextInt(5) + 5;
      }
      else
      {
        mGlobal.mTurdBrows[whichTurd] = false;

        // One time in ten the brows rise again after 5 to 9 runs; otherwise they wait 200 to 399
        // runs.
        if (mGlobal.mRndNum.nextInt(10) == 0)
        {
          mGlobal.mTurdBrowsTime[whichTurd] = mGlobal.mRndNum.nextInt(5) + 5;
        }
        else
        {
          mGlobal.mTurdBrowsTime[whichTurd] = mGlobal.mRndNum.nextInt(200) + 200;
        }
      }
    }
  }

  public void UpdateSFX()
  {
    if (mGlobal.mSayWelcome)
    {
      mGlobal.SpeakText("welcome to ... angry ... turds ... ", true);

      if (!mGlobal.mIsRegistered)
      {
        mGlobal.SpeakText("demo. please purchase me early, as a form of crowd funding, and send suggestions to game feedback at mail dot example ... thank ... you ", false);
      }
      else
      {
        Global globs = mGlobal;
        mGlobal.SpeakText("infinite thank use for purchasing me ", false);
      }

      mGlobal.mSayWelcome = false;
    }

    //play any queued samples
    if (mGlobal.mPlaySamples != null)
    {
      for (int i = 0; i < Global.SFX_TOTAL; i++)
      {
        if (mGlobal.mPlaySamples[i])
        {
          // The flag is cleared before playing, so each queued request plays once.
          mGlobal.mPlaySamples[i] = false;
          mGlobal.PlaySample(i);
        }
      }
    }

    //end sounds that have played for their length
    if (mGlobal.mPlayingSounds != null && mGlobal.mSoundStarted != null && mGlobal.mSoundLengths != null)
    {
      for (int i = 0; i < Global.SFX_TOTAL; i++)
      {
        //play sounds with variable lengths
        if (mGlobal.mPlayingSounds[i] != 0)
        {
          // Elapsed time is frames since start times ms per frame; e.g. mFPS 50 gives 20 ms, and
          // 30 frames give 600 ms, which ends a sound whose length is under 600.
          float time = 1000.0f / mFPS;
          float fdur = time * (mFrames - mGlobal.mSoundStarted[i]);

          if (fdur > mGlobal.mSoundLengths[i])
          {
            mGlobal.mPlayingSounds[i] = 0;
            mGlobal.SFXEnded(i);
          }
        }
      }
    }
  }

  public void UpdateGame()
  {
    UpdateGameTimer();

    //update turds
    mGlobal.mTurdMesh.UpdateTurds();

    //check to flip a turd on ground
    mGlobal.CheckTurdFlip();

    if (mGlobal.mStartFlipTurd)
    {
      // The request is consumed even when the flip is refused below, so a refused request is
      // dropped, not deferred.
      mGlobal.mStartFlipTurd = false;

      //not animated and not dying?
      if (mGlobal.mTurdDying == 0.0f && mGlobal.mFlipTurdFrame == 0)
      {
        mGlobal.StartTurdFlip();
      }
    }

    mGlobal.UpdateTurdFlip();

    //animate score increasing
    UpdateScore();
    
    //check if 2 player game finished
    if (mGlobal.mEndTwoPlayer)
    {
      // Cleared right after sending, so the two-player end is reported once.
      mGlobal.SendMessage(2);
      mGlobal.mEndTwoPlayer = false;
    }
  }

  //animate score counter increasing
  public void UpdateScore()
  {
    //show total turds
    if (mGlobal.mScoreAdd != 0)
    {
      //add remaining score in steps of 100, 10, then 1
      if (mGlobal.mScoreAdd < 10)
      {
        // Remaining score is paid off in the largest step that fits; e.g. 125 becomes 25, 15, 5,
        // then 4 down to 0, for eight calls.
        mGlobal.mScoreAdd--;
        mGlobal.IncreaseScore(0);
      }
      else if (mGlobal.mScoreAdd < 100)
      {
        mGlobal.mScoreAdd -= 10;
        mGlobal.IncreaseScore(1);
      }
      else
      {
        mGlobal.mScoreAdd -= 100;
        mGlobal.IncreaseScore(2);
      }
    }
  }

  public void UpdateGameTimer()
  {
    //update game timer
    if (mGlobal.mGameTimerOn)
    {
      // Wall-clock seconds mod 60 since the start; only a change counts, so one countdown second
      // passes per real second however often the task runs.
      int secs = (int) ((System.currentTimeMillis() - mGlobal.mGameTimeStart) / 1000 % 60);

      if (secs != mGlobal.mGameTimePrev)
      {
        mGlobal.mGameTimePrev = secs;

        mGlobal.mGameTimerTicks = 0;

        //count it
        mGlobal.mGameTimerSecs--;
        mGlobal.mGameTimerElapsed++;

        // Borrows from minutes, e.g. 2:00 becomes 1:59; at 0:00 the timer stops and the game ends.
        if (mGlobal.mGameTimerSecs < 0)
        {
          if (mGlobal.mGameTimerMins > 0)
          {
            mGlobal.mGameTimerMins--;
            mGlobal.mGameTimerSecs = 59;
          }
          else
          {
            //timer runs out
            mGlobal.mGameTimerSecs = 0;
            mGlobal.mGameTimerOn = false;

            mGlobal.mTurdsCount = 0;

            //update high score if large score
            mGlobal.UpdateHighScore();

            //save high score file
            mGlobal.SaveHighScore();

            mGlobal.SpeakText("Times ... up. ", true);

            // This branch sets flags that CheckSaveScreen picks up to capture the end-game screen;
            // the other fades out to quit.
            if (mGlobal.mGotTwitter && !mGlobal.mIsRegistered)
            {
              mGlobal.SendMessage(9);
              
              mGlobal.mSavedScreen = false;
              mGlobal.mSaveScreenEndGame = true;
            }
            else
            {
              mGlobal.FadeScreen(0, 0.0f, Global.FSE_QUITGAME);
            }
          }
        }
        else
        {
          // Plays the warning sample on each of the last ten seconds (10 down to 1) of the final
          // minute.
          if ((mGlobal.mGameTimerSecs < 11) && (mGlobal.mGameTimerSecs > 0))
          {
            if (mGlobal.mGameTimerMins == 0)
            {
              mGlobal.RequestSample(Global.SFX_TIMER1, false);
            }
          }
        }
      }
    }
  }

  public void CheckSaveScreen()
  {
    boolean save = false;

    //save game screen for twitter image
    if (mGlobal.mSaveScreenEndGame && !mGlobal.mSavedScreen)
    {
      save = true;
    }
    else if (mGlobal.mSaveScreenShare && !mGlobal.mSavedScreen)
    {
      save = true;
    }
    else if (!mGlobal.mSaveScreen && !mGlobal.mSavingScreen && mGlobal.mViewWidth > 0 && mGlobal.mViewHeight > 0)
    {
      if (mGlobal.mDoSaveScreen)
      {
      }
    }

    if (save)
    {
      // Saving runs on a new thread, which rechecks the save flags itself before calling
      // SaveScreen.
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          if (!mGlobal.mSaveScreen && !mGlobal.mSavingScreen)
          {
            if (mGlobal.mDoSaveScreen || mGlobal.mSaveScreenEndGame  || mGlobal.mSaveScreenShare)
            {
              mGlobal.SaveScreen();
            }

            // mDoSaveScreen is only cleared here, inside the background thread.
            mGlobal.mDoSaveScreen = false;
          }
        }
      }).start();
    }
  }
}
