/*
 * Holds the level list, each level with a display name, a raw resource id (-1 where none is
 * given), a score and a time, in four lists kept in step by index. The constructor adds the levels
 * in a fixed order with scores and times at 0. LoadLevelsData overwrites scores and times from
 * data2.bin in the data path, and SaveLevelsData writes them back. Each stored value is XORed with
 * the device id, so a file reads back the same values only under the same id.
 */
package com.lannenix.dave.angryturds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class GameLevels {
	Global mGlobal = null;
	
    ArrayList<String> mLevelNames;
    ArrayList<Integer> mLevelResIds;
    ArrayList<Integer> mLevelScores;
    ArrayList<Integer> mLevelTimes;

    public GameLevels(Global global) {
    	mGlobal = global;

        mLevelNames = new ArrayList<String>();
        mLevelResIds = new ArrayList<Integer>();
        mLevelScores = new ArrayList<Integer>();
        mLevelTimes = new ArrayList<Integer>();        
        
        AddLevel("RANDOM DEMO",-1);
        AddLevel("EASY PEE SEA",R.raw.easy_pee_seax);
        AddLevel("NUMBER TWO",R.raw.number_twox);
        AddLevel("THE TURD LEVEL",-1);
        AddLevel("GOING FOUR A DUMP",-1);
        AddLevel("FUNKY SHIT ON ICE",R.raw.funky_shit_on_icex);
        AddLevel("THE LOG FUME",-1);
        AddLevel("TURDMAN OF ALCATRAZ",-1);
        AddLevel("ROUND THE U BEND",-1);
        AddLevel("KAMI KHAZI",-1);
        AddLevel("NOT QUITE IN IT ...",-1);
        AddLevel("... TO RIM IT",-1);
        AddLevel("LOG ON ... LOG OFF",-1);
        AddLevel("RESERVOIR BOGS",-1);
        AddLevel("SHITE CLUB",-1);
        AddLevel("FORREST DUMP",-1);
        AddLevel("GONE WITH THE WIND",-1);
        AddLevel("GROUNDLOG DAY",-1);
        AddLevel("SHAME OF THRONES",-1);
        
        return;
    }
    
    /**
     * Adds one entry to every list per call, keeping index i the same level in all four.
     */
    public void AddLevel(String name,int res) {
    	mLevelNames.add(name);
    	mLevelResIds.add(res);
    	mLevelScores.add(0);
    	mLevelTimes.add(0);
    	return;
    }
    
    public void LoadLevelsData() {
	    FileInputStream readFile = null;
	
	    File dir = mGlobal.GetDataPath();
	   	File file = new File(dir,"data2.bin");

    	int xors = mGlobal.GetDeviceID();

    	// With no file, the zero scores and times from AddLevel stay.
    	if (file.exists()) {
			try {
				int count;
	    		int score,time;
	    		
				readFile = new FileInputStream(file);
	    		// Layout: a count, then one score and time pair per level, each int XORed with the
	    		// device id.
	    		count = mGlobal.ReadFileInt(readFile);

	    		// A read failure partway jumps to the catch; levels read so far keep their loaded
	    		// values and the rest keep their old ones.
	    		for (int i=0; i<count; i++) {
		    		score = mGlobal.ReadFileInt(readFile);
		    		score ^= xors;
		    		mLevelScores.set(i,score);

		    		time = mGlobal.ReadFileInt(readFile);
		    		time ^= xors;
		    		mLevelTimes.set(i,time);
	    		}
			} catch (Exception e) {
			} finally {
				// The stream is closed however the read ended.
				try {
					if (readFile != null)
						readFile.close();
				} catch (Exception e) {
				}
			}
    	}

	    return;
	}

    public void SaveLevelsData() {
	    FileOutputStream writeFile = null;
	
	    File dir = mGlobal.GetDataPath();
		File file = new File(dir,"data2.bin");

    	int xors = mGlobal.GetDeviceID();

    	// Any write error is caught and dropped, leaving the method to return normally.
    	try {
	   		int score,time;

	    	// Append is off, so each save replaces the whole file.
	    	writeFile = new FileOutputStream(file,false);
    		
    		// The level count written here becomes the loop bound in LoadLevelsData.
    		mGlobal.WriteFileInt(writeFile,mLevelNames.size());

    		for (int i=0; i<mLevelNames.size(); i++) {
	    		score = mLevelScores.get(i);
	    		score ^= xors;
	    		mGlobal.WriteFileInt(writeFile,score);

	    		time = mLevelTimes.get(i);
    			time ^= xors;
    			mGlobal.WriteFileInt(writeFile,time);
    		}

			writeFile.close();
		} catch (Exception e) {
		}

		return;
	}
}
