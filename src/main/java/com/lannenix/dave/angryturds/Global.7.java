package com.lannenix.dave.angryturds;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/*
 * Application-wide state and helpers for screen fading, scoring, screenshots,
 * sharing, text handling and permissions.
 */
public class Global extends Application {
    boolean mGameOver = false;
    float mScreenAlpha = 0.0F;
    float mScreenAlphaDest = 1.0F;
    int mChangeView = -1;
    int mSelectedLevel = -1;
    int mPrevSelectedLevel = -1;
    int mPlayLevel = -1;
    int mViewWidth;
    int mViewHeight;
    MainActivity mMainActivity = null;
    Random mRndNum = null;
    MyMaths mMyMaths = null;
    boolean mDoRendering = true;
    boolean mAreRendering = false;
    boolean mSaveScreen = false;
    boolean mSavedScreen = false;
    boolean mSavedScreenDone = false;
    boolean mSavingScreen = false;
    int mSaveScreenX = 0;
    int mSaveScreenY = 0;
    int mSaveScreenWidth = 0;
    int mSaveScreenHeight = 0;
    int[] mSaveScreenB = null;
    String mSavedScreenName = "";
    DaveLevel[] mDaveLevels = new DaveLevel[3];
    ArrayList<MyMeshQuad> mSkidMarks = new ArrayList<>();
    int mSkidMarksLock = 0;
    int mHighScore = 0;
    int[] mScoreDigits = new int[10];

    /**
     * Advances one fade step per call. The fade event fires once, on the call where the alpha
     * lands exactly on its destination.
     */
    public void UpdateScreenAlpha () {
        if (ScreenIsFading()) {
            // Counts down once per call. The alpha does not move until the counter reaches zero.
            if (mFadeScreenWait != 0)
                mFadeScreenWait -= 1;
            if (mFadeScreenWait == 0) {
                // A step of 1/32 means a full fade from 0.0 to 1.0 takes 32 calls after the wait
                // has run out.
                final float incspeed = 0.03125F;
                if (mScreenAlphaDest < mScreenAlpha) {
                    mScreenAlpha -= incspeed;
                    // Clamping to the destination makes the equality test below exact, so the
                    // event can fire.
                    if (mScreenAlphaDest > mScreenAlpha) {
                        mScreenAlpha = mScreenAlphaDest;
                    }
                } else {
                    mScreenAlpha += incspeed;
                    if (mScreenAlphaDest < mScreenAlpha) {
                        mScreenAlpha = mScreenAlphaDest;
                    }
                }
                // Most events start a new fade toward 1.0 with event 0, which falls to default and
                // does nothing when it completes.
                if (mScreenAlpha == mScreenAlphaDest) {
                    switch (mFadeScreenEvent) {
                        case 1:
                            StartTitle();
                            FadeScreen(0, 1.0F, 0);
                            break;

                        case 4:
                            CreateLevelsButtons();
                            ChangeView(3);
                            mSelectedLevel = -1;
                            mPrevSelectedLevel = -1;
                            FadeScreen(0, 1.0F, 0);
                            break;

                        case 5:
                            StartEditor();
                            FadeScreen(0, 1.0F, 0);
                            break;

                        case 6:
                            QuitGame(true);
                            StartTitle();
                            FadeScreen(0, 1.0F, 0);
                            break;

                        case 7:
                            StartGame();
                            FadeScreen(0, 1.0F, 0);
                            break;

                        case 8:
                            TestGame();
                            FadeScreen(0, 1.0F, 0);
                            break;

                        // When testing from the editor, this returns to the editor view. Otherwise
                        // it goes to view 0.
                        case 9:
                            mGameOver = true;
                            if (mPlayingEditor) {
                                mTurdEditor.FinishTest();
                                ChangeView(5);
                                FadeScreen(0, 1.0F, 0);
                                mPlayingEditor = false;
                            } else {
                                ChangeView(0);
                                FadeScreen(0, 1.0F, 10);
                            }
                            break;

                        case 10:
                            QuitGame(false);
                            break;

                        case 11:
                            mMainActivity.Quit();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public void ChangeView (final int to) {
        mChangeView = to;
    }

    public void StartTitle () {
        SaveHighScore();
        ChangeView(0);
    }

    int mFadeScreenEvent = 0;
    int mFadeScreenWait = 0;

    public void UpdateHighScore () {
        // Only normal play counts toward the high score, not an editor test or a level picked with
        // mPlayLevel.
        if (!mPlayingEditor && mPlayLevel == -1) {
            int score = GetScore();
            if (score > mHighScore) {
                mHighScore = score;
                SendMessage(16);
            }
        }
    }

    /**
     * The score is held as ten decimal digits, most significant first. units is a power of ten: 0
     * adds 1, 2 adds 100. units must be 0..9; 10 or more adds nothing.
     */
    public void IncreaseScore (final int units) {
        int oldscore = GetScore();
        int dig = mScoreDigits.length - 1 - units;
        // Carries ripple left. A carry out of the top digit is dropped, so 9999999999 plus 1
        // becomes 0.
        while (dig >= 0) {
            ++mScoreDigits[dig];
            if (mScoreDigits[dig] < 10)
                break;
            mScoreDigits[dig] = 0;
            --dig;
        }
        int newscore = GetScore();
        // A bonus is granted each time a 2000 boundary is crossed, e.g. 1990 + 20 = 2010. Crossing
        // several boundaries in one call still grants only one.
        if (newscore / 2000 > oldscore / 2000) {
            float dir = mRndNum.nextInt(360); // 0..359
            float spd = mRndNum.nextInt(360); // 0..359
            if (AddMiniTurd(dir, 2.0F, spd)) {
                SendMessage(20);
            }
        }
    }

    /**
     * Rebuilds the integer from the digits, e.g. {..,0,1,2,3} gives 123. The result fits in an int
     * only while the score stays below 2,147,483,647.
     */
    public int GetScore () {
        int score = 0;
        int place = 1;
        int dig = mScoreDigits.length - 1;
        while (dig >= 0) {
            score += mScoreDigits[dig] * place;
            place *= 10;
            --dig;
        }
        return score;
    }

    public void CreateDemoDaveLevels(final int seed) {
        // Reseeds the shared generator, so every later draw from mRndNum follows from this seed
        // too.
        mRndNum.setSeed(seed);
        mTurdEditor.CreateDemoDaveLevels();
    }

    /**
     * Captures the current view to a timestamped PNG in the pictures folder.
     */
    public void SaveScreen () {
        boolean saved = false;
        mSavingScreen = true;
        mSaveScreenX = 0;
        mSaveScreenY = 0;
        mSaveScreenWidth = mViewWidth;
        mSaveScreenHeight = mViewHeight;
        mSaveScreenB = new int[mSaveScreenWidth * mSaveScreenHeight];
        String name = GetScreenName();
        name = RemoveExtn(name);
        name = name + ExtnPng();
        mSavedScreenName = name;
        mDoRendering = false;
        int finished = 0;
        // Spins until mAreRendering is clear, so the capture request starts between frames.
        while (mAreRendering)
            finished++;
        mSaveScreen = true;
        mSavedScreen = false;
        mSavedScreenDone = false;
        mDoRendering = true;
        finished = 0;
        // Blocks until mSavedScreen becomes true. This method never sets it, so it must be set
        // from outside while this spins.
        while (!mSavedScreen)
            finished++;
        int[] bt = new int[mSaveScreenWidth * mSaveScreenHeight];
        // swap red and blue, flip vertically and force full opacity
        for (int y = 0; y < mSaveScreenHeight; y++) {
            for (int x = 0; x < mSaveScreenWidth; x++) {
                int pix = mSaveScreenB[mSaveScreenWidth * y + x];
                // Example: 0x11223344 becomes 0xFF443322. Bytes 0 and 2 swap, byte 1 stays, and
                // alpha is forced to 0xFF.
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // Buffer row 0 is written to the last bitmap row.
                bt[(mSaveScreenHeight - y - 1) * mSaveScreenWidth + x] = 0xFF000000 | pix1;
            }
        }
        mSaveScreenB = null;
        Bitmap bm = null;
        final boolean bUnrotate = false;
        if (bUnrotate) { // rotate the image by 90 degrees
            int[] bt2 = new int[mSaveScreenWidth * mSaveScreenHeight];
            int ii = 0;
            for (int x = mSaveScreenWidth - 1; x >= 0; --x)
                for (int y = 0; y < mSaveScreenHeight; y++) {
                    bt2[ii] = bt[mSaveScreenWidth * y + x];
                    ++ii;
                }
            bm = Bitmap.createBitmap(bt2, mSaveScreenHeight, mSaveScreenWidth, Bitmap.Config.ARGB_8888);
        } else {
            bm = Bitmap.createBitmap(bt, mSaveScreenWidth, mSaveScreenHeight, Bitmap.Config.ARGB_8888);
        }
        File dir = GetScreensPath();
        File file = new File(dir, name);
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            saved = true;
        } catch (Exception ex) {
        }
        bm.recycle();
        mSavedScreenDone = true;
        mSavingScreen = false;
    }

    /**
     * The later setType replaces the earlier one. The intent goes out typed text/plain while still
     * carrying the image stream.
     */
    public boolean TwatImage(final Intent taskIntent, final String path, final String filename, final String text) {
        boolean outbound = false;
        Global global = (Global) getApplicationContext();
        final File file = new File(path, filename);
        taskIntent.setType("image/*");
        taskIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        taskIntent.setType("text/plain");
        taskIntent.putExtra(Intent.EXTRA_TEXT, text);
        taskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The caller starts the activity only when this returns true.
        outbound = global.ResolveTwitter(taskIntent);
        return outbound;
    }

    public void TwatImage() {
        Global global = (Global) getApplicationContext();
        String postText = GetDeviceUserName();
        // nextInt(6) yields 0..5.
        switch (mRndNum.nextInt(6)) {
                case 0: postText = postText + " was playing with their Angry Turds again !-)\n"; break;
                case 1: postText = postText + " just got a shit score on Angry Turds !-)\n"; break;
                case 2: postText = postText + " is totally crap at Angry Turds !-)\n"; break;
                case 3: postText = postText + " is (sometimes) shit hot at Angry Turds !-)\n"; break;
                case 4: postText = postText + " likes making one-fingered skid-marks with Angry Turds !-)\n"; break;
                case 5: postText = postText + " was just dirty-protesting with Angry Turds !-)\n"; break;
                case 6: postText = postText + " was on mushrooms and a suppository in Angry Turds !-)\n"; break;
                default: break;
        }
        postText = postText + "store.example/apps/details?id=APP_ID_PLACEHOLDER\n";
        postText = postText + "social.example/angry-turds\n";
        postText = postText + "https://video.example/watch?v=VIDEO_ID_PLACEHOLDER\n";
        postText = postText + "#examplestudio #angryturds #indiedev #indiegame #indiegames #gamedev ";
        // Appends a random three-digit number, 100..999.
        postText = postText + String.format("%d", mRndNum.nextInt(900) + 100);
        Intent taskIntent = DoTwitterShare(postText, true);
        if (taskIntent != null) {
            final String path = global.GetScreensPathName();
            boolean outbound = TwatImage(taskIntent, path, mSavedScreenName, postText);
            if (outbound) {
                startActivity(taskIntent);
            }
        }
    }

    /**
     * With send true, this returns a bare ACTION_SEND intent and the tweet URL is unused. Only the
     * view branch can return null.
     */
    public Intent DoTwitterShare(final String text, final boolean send) {
        Global global = (Global) getApplicationContext();
        String urltext = urlEncode(text);
        String tweet = String.format("https://twitter.com/intent/tweet?text=%s", urltext);
        Intent taskIntent;
        if (send) {
            taskIntent = new Intent(Intent.ACTION_SEND);
        } else {
            taskIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweet));
            boolean inbound = global.ResolveTwitter(taskIntent);
            if (!inbound)
                taskIntent = null;
        }
        return taskIntent;
    }

    public String GetATurdsText1 () {
        String text;
        // nextInt(11) yields 0..10. Value 0 takes the default text.
        switch (mRndNum.nextInt(11)) {
            default:
                text = "Powered by super-heated bromine. Well, some kind of brown gas, anyway !-)\n"; break;
            case 1:
            text = "Drag yourself out of the sewer and ascend the chocolate path of enlightenment, to ultimately ...\n"; break;
            case 2:
                text = "... transcend the physical plane, and evolve to become an eternal, and infinite, Brown God(dess) !-)\n"; break;
            case 3:
                text = "And they say you can't polish a turd !-)\n"; break;
            case 4:
                text = "Squeeze, Push. Squeeze, Squeeze, Push !-)\n"; break;
            case 5:
                text = "When maggots are your enemas. Sorry, enemies !-)\n"; break;
            case 6:
                text = "Play with some Good Mud today !-)\n"; break;
            case 7:
                text = "Tis fartingly good clean fun !-)\n"; break;
            case 8:
                text = "Watch out for the Sewer Balloons ... dey ain't balloons !-)\n"; break;
            case 9:
                text = "You are a Turd, and you can exist in one of four states of matter: Solid, Liquid, Gas, or Poolasma (a super-heated ring!-)\n"; break;
            case 10:
                text = "Shit happens !-)\n"; break;
        }
        return text;
    }

    /**
     * Reads the display name from the first row of the device profile. This needs contacts read
     * access and at least one profile row.
     */
    public String GetDeviceUserName () {
        Cursor c = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        String text = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        c.close();
        return text;
    }

    public String GetScreenName()
	{
		String s = "";
    	Calendar cal = Calendar.getInstance();
        int sec = cal.get(Calendar.SECOND);
        int min = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        // Produces AngryTurdsYYYYMMDDhhmm_ss.png, with no separator between the date and the hour
        // and minute.
        s = String.format("AngryTurds%d%02d%02d%02d%02d_%02d.png", year, month, day, hour, min, sec);
		return s;
	}
    
    /**
     * Cuts at the last dot only: "a.b.c" gives "a.b" and ".x" gives "". A string with no dot is
     * returned unchanged.
     */
    public String RemoveExtn(String s)
	{
		final int len = s.length();
		int i = len - 1;
		while (i >= 0)
		{
			if (s.charAt(i) == '.')
			{
				s = s.substring(0, i);
				break;
			}
			--i;
		}
		return s;
	}
    
    public String ExtnMap () {
        return ".atm";
    }

    public String ExtnMeshHeader () {
        return ".mhd";
    }

    public String ExtnMesh () {
        return ".msh";
    }

    public String ExtnStl () {
        return ".stl";
    }

    public String ExtnPng () {
        return ".png";
    }

    /**
     * Called for the mkdirs side effect of each getter. The returned directories are discarded.
     */
    public void EnsurePaths () {
        GetDataPath();
        GetMapsPath();
        GetScreensPath();
    }

    public String GetFilesPath () {
        return "/Android/data/com.lannenix.dave.angryturds";
    }

    public File GetDataPath () {
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + GetFilesPath() + "/data");
        dir.mkdirs();
        return dir;
    }

    public String GetMeshPathName () {
        File path = Environment.getExternalStorageDirectory();
        return path.getAbsolutePath() + GetFilesPath() + "/meshes";
    }

    public String GetMapsPathName () {
        File path = Environment.getExternalStorageDirectory();
        return path.getAbsolutePath() + GetFilesPath() + "/maps";
    }

    public File GetMapsPath () {
        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path.getAbsolutePath() + GetFilesPath() + "/maps");
        dir.mkdirs();
        return dir;
    }

    /**
     * Unlike GetScreensPath, this name ends with a slash.
     */
    public String GetScreensPathName() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return path.getAbsolutePath() + "/AngryTurds/";
    }

    public File GetScreensPath() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(path.getAbsolutePath() + "/AngryTurds");
        dir.mkdirs();
        return dir;
    }

    TextSpeaker mTextSpeaker = null;

    public void SpeakText(final String text, final boolean stop) {
        if (mTextSpeaker != null) {
            if (stop)
                StopSpeech();
            mTextSpeaker.SpeakText(text);
        }
    }

    public void SpeakText(final String text) {
        if (mTextSpeaker != null)
            mTextSpeaker.SpeakText(text);
    }

    public void StopSpeech() {
        if (mTextSpeaker != null)
            mTextSpeaker.StopSpeech();
    }

    /**
     * Only ASCII a..z are changed. chr - 'a' gives the index 0..25 into UpCase.
     */
    public String CapitaliseText (String s) {
        String UpCase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < s.length(); i++) {
            char chr = s.charAt(i);
            if ((chr >= 'a') && (chr <= 'z')) {
                chr = (char) (chr - 'a');
                s = s.substring(0, i) + UpCase.charAt(chr) + s.substring(i+1, s.length());
            }
        }
        return s;
    }

    public String DecapitaliseText (String s) {
        final String LoCase = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < s.length(); i++) {
            char chr = s.charAt(i);
            if ((chr >= 'A') && (chr <= 'Z')) {
                chr = (char) (chr - 'A');
                s = s.substring(0, i) + LoCase.charAt(chr) + s.substring(i + 1, s.length());
            }
        }
        return s;
    }

    public String RemoveAllSpaces (String s) {
        String NoSpace = "";
        if (!s.isEmpty()) {
            String r = s;
            int i;
            final int len = r.length();
            for (i = 0; i < len; ++i) {
                if (r.charAt(i) != ' ')
                    NoSpace = NoSpace + r.substring(i, i + 1);
            }
            s = NoSpace;
        }
        return s;
    }

    /**
     * Leading spaces are stripped, but leading dots never are. Trailing spaces, and trailing dots
     * when enddots is set, are stripped in any mix. Example: "  ab. . " gives "ab" with enddots
     * and "ab. ." without.
     */
    public String RemoveEndsSpaces (String s, final boolean enddots) {
        if (!s.isEmpty()) {
            int len = s.length();
            while ((len > 0) && (s.charAt(0) == ' ')) {
                s = s.substring(1, len);
                --len;
            }
            len = s.length();
            if (len > 0) {
                while ((len > 0) && ((s.charAt(len - 1) == ' ') || (enddots && (s.charAt(len - 1) == '.')))) {
                    s = s.substring(0, len - 1);
                    --len;
                }
            } else {
                len = s.length();
            }
        }
        return s;
    }

    public String ReplaceSpacesWithUScores (String s) {
        final String ReplaceStr = "_";
        int len = s.length();
        // len stays valid because each replacement keeps the length.
        for (int i = 0; i < len; i++) {
            if (s.charAt(i) == ' ') {
                s = s.substring(0, i) + ReplaceStr.charAt(0) + s.substring(i + 1, s.length());
            }
        }
        return s;
    }

    public String ReplaceUScoresWithSpaces (String s) {
        final String ReplaceStr = " ";
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (s.charAt(i) == '_') {
                s = s.substring(0, i) + ReplaceStr.charAt(0) + s.substring(i + 1, s.length());
            }
        }
        return s;
    }

    /**
     * Keeps only ASCII letters, space and underscore. Digits and dots are dropped, so "Level
     * 2.atm" gives "Level atm". The result may be empty.
     */
    public String EnsureSafeFileName (String s) {
        String safe = "";
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            char chr = s.charAt(i);
            if (
                    (chr == ' ') ||
                            ((chr >= 'A') && (chr <= 'Z')) ||
                            (chr == '_') ||
                            ((chr >= 'a') && (chr <= 'z'))
                    ) {
                safe += (s.substring(i, i+1));
            }
        }
        s = safe;
        return s;
    }
    
    // orders by length first, then character by character
    int CompareStrings (String s1, String s2) {
		// A shorter string always sorts first, so "zz" comes before "aaa". Equal lengths compare
		// by char code.
		int outcome = -1;
		if (s1.length() >= s2.length()) {
			if (s2.length() >= s1.length()) {
				outcome = 0;
				for (int i = 0; i < s1.length(); i++) {
					if (s1.charAt(i) < s2.charAt(i)) {
						outcome = -1;
						break;
					} else
						if (s2.charAt(i) < s1.charAt(i)) {
							outcome = 1;
							break;
						}
				}
			} else
				outcome = 1;
		}
		return outcome;
	}

    public boolean CheckPermReadStorage () {
        return CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1);
    }

    public boolean CheckPermWriteStorage () {
        return CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
    }

    public boolean CheckPermAccounts () {
        return CheckPermission(Manifest.permission.GET_ACCOUNTS, 3);
    }

    public boolean CheckPermReadContacts () {
        return CheckPermission(Manifest.permission.READ_CONTACTS, 4);
    }

    public boolean CheckPermWriteContacts () {
        return CheckPermission(Manifest.permission.READ_CONTACTS, 5);
    }

    /**
     * Returns false when no activity exists. It also returns false while a request is pending,
     * because the grant arrives later through the activity callback that receives code. Below API
     * 23 permissions are granted at install.
     */
    public boolean CheckPermission (final String perm, final int code) {
        boolean ok = false;
        if ((mMainActivity != null) || (mStartActivity != null)) {
            Integer sdk = Build.VERSION.SDK_INT;
            if (sdk >= 23) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    if (mMainActivity != null)
                        ActivityCompat.requestPermissions(mMainActivity, new String[] {perm}, code);
                    else
                        ActivityCompat.requestPermissions(mStartActivity, new String[] {perm}, code);
                } else
                    ok = true;
            } else
                ok = true;
        }
        return ok;
    }

    //==============================================================================================
    public boolean SkidMarksClxn (MyMeshQuad mmq, float[] p0, final float[] p1, float[] intersection) {
        boolean clxn = false;
        // The counter stays raised for the whole scan. The break leaves only the loop, so the
        // decrement below always runs.
        ++mSkidMarksLock;
        float[] skidp0 = new float[4];
        float[] skidp1 = new float[4];
        for (int i = 0; i < mSkidMarks.size(); ++i) {
            MyMeshQuad skidmark = mSkidMarks.get(i);
            // Only skid marks with alpha of at least 96 can block.
            if (skidmark.mAlphaValue >= 96.0) {
                // Each skid mark is a segment of length mWidth along local x. It is rotated by
                // mWorldRotation and then moved to mWorldCoords.
                skidp0[0] = -skidmark.mWidth / 2.0F;
                skidp0[1] = 0.0F;
                skidp0[2] = 0.0F;
                skidp0[3] = 1.0F;
                skidp1[0] = skidmark.mWidth / 2.0F;
                skidp1[1] = 0.0F;
                skidp1[2] = 0.0F;
                skidp1[3] = 1.0F;
                Matrix.multiplyMV(skidp0, 0, skidmark.mWorldRotation, 0, skidp0, 0);
                Matrix.multiplyMV(skidp1, 0, skidmark.mWorldRotation, 0, skidp1, 0);
                skidp0[0] += skidmark.mWorldCoords[0];
                skidp0[1] += skidmark.mWorldCoords[1];
                skidp0[2] += skidmark.mWorldCoords[2];
                skidp1[0] += skidmark.mWorldCoords[0];
                skidp1[1] += skidmark.mWorldCoords[1];
                skidp1[2] += skidmark.mWorldCoords[2];
                int ii = mMyMaths.IntersectLines(skidp0, skidp1, p0, p1, intersection);
                // Only a return of 1 counts as a hit.
                if (ii == 1) {
                    clxn = true;
                    break;
                }
            }
        }
        --mSkidMarksLock;
        return clxn;
    }

    ArrayList<PickedUpObject> mPickedUpObjectsAdd = new ArrayList<>();

    public PickedUpObject CreatePickedUpObject (final int mapx, final int mapy, final int type, final int texture) {
        // Level slot 1 is used for world coordinates.
        DaveLevel l = mDaveLevels[1];
        float[] coords = new float[] {l.GetWorldX(mapx), l.GetWorldY(mapy), l.mWorldZ};
        DaveObjectMoving dmo = l.FindDaveObjectMoving(mapx, mapy);
        // When a moving object occupies the cell, its current offset is added.
        if (dmo != null) {
            coords[0] += l.DaveObjectMovingXOffset(dmo);
            coords[1] += l.DaveObjectMovingYOffset(dmo);
        }
        PickedUpObject puo = new PickedUpObject(type, mapx, mapy, texture, coords);
        // The object is queued in the add list rather than returned into a live list.
        mPickedUpObjectsAdd.add(puo);
        return puo;
    }

    ArrayList<MyExplosion> mMyExplosionsAdd = new ArrayList<>();

    public void CreateMyExplosion (final int mapx, final int mapy) {
        DaveLevel l = mDaveLevels[1];
        float[] coords = new float[] {l.GetWorldX(mapx), l.GetWorldY(mapy), l.mWorldZ};
        // The explosion size is twice the cell size.
        MyExplosion me = new MyExplosion(this, coords, l.mXYSize * 2.0F);
        mMyExplosionsAdd.add(me);
        // Picks one of samples 18..20.
        final int sfx = mRndNum.nextInt(3) + 18;
        RequestSample(sfx, false);
    }

    TurdEditor mTurdEditor = null;
    StartActivity mStartActivity = null;
    boolean mPlayingEditor = false;
}
//==================================================================================================
