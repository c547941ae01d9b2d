package com.lannenix.dave.angryturds;

//Texture index constants, plus a lookup of the maggot animation frame ranges
public class TextureConstants
{
	public final static int TXT_WALLS_SQUARESY = 8;
	public final static int TXT_WALLS_SQUARESX = 8;
	public final static int TXT_WALLS_WIDTH = 512;
	public final static int TXT_WALLS_HEIGHT = 512;

	
	public final static int TXT_APPLE = 0;
	public final static int TXT_BANANA = 1;
	public final static int TXT_BLACKBERRY = 2;
	public final static int TXT_GRAPES = 3;
	public final static int TXT_MANGO = 4;
	public final static int TXT_ORANGE = 5;
	public final static int TXT_PEACH = 6;
	public final static int TXT_PEAR = 7;
	public final static int TXT_PINEAPPLE = 8;
	public final static int TXT_PURPLEBERRY = 9;
	public final static int TXT_STRAWBERRY = 10;
	public final static int TXT_WATERMELON = 11;
	public final static int TXT_FRUITS = 12;
	
	
	/**
	 * Frame layout of the 60 maggot textures: right forward 0-14, left forward 15-29, right turn
	 * 30-44, left turn 45-59.
	 */
	public final static int TXT_MAGGOTRIGHTTURN0 = 30;
	public final static int TXT_MAGGOTRIGHTTURNS = 15;
	public final static int TXT_MAGGOTLEFTTURN0 = TXT_MAGGOTRIGHTTURN0 + TXT_MAGGOTRIGHTTURNS;
	public final static int TXT_MAGGOTLEFTTURNS = 15;
	public final static int TXT_MAGGOTRIGHTFOR0 = 0;
	public final static int TXT_MAGGOTRIGHTFORS = 15;
	public final static int TXT_MAGGOTLEFTFOR0 = TXT_MAGGOTRIGHTFOR0 + TXT_MAGGOTRIGHTFORS;
	public final static int TXT_MAGGOTLEFTFORS = 15;

	
	
	public final static int TXT_MAGGOTS = 60;     //combination of all 4 maggot types & directions
	/**
	 * These set numbers 0-3 are stored in slot 0 of each lookup entry.
	 */
	public final static int TXT_MAGGOTRIGHTTURN = 2;
	public final static int TXT_MAGGOTLEFTTURN = 3;
	public final static int TXT_MAGGOTRIGHTFOR = 0;
	public final static int TXT_MAGGOTLEFTFOR = 1;
	  	  
	
	public int[] mMaggotTextures = null;
	
	public TextureConstants()
	{
		//Create a list of indexes into the textures for each maggot frame
		mMaggotTextures = new int[TXT_MAGGOTS * 4]; //four slots per frame, of which three are used:
													//0: index of texture of main set of textures (right or left, turning or not)
													//1: first texture in the frame's set
													//2: last texture in the frame's set 
		
		int index = 0;
		
		// The four loops share index, and each fills a quarter of TXT_MAGGOTS (15 refs). For
		// example, refs 15-29 get set 1 with frames 15 to 29. Slot 3 stays 0.
		for (; index < TXT_MAGGOTS/4; index ++)
		{
			mMaggotTextures[index * 4 + 0] = TXT_MAGGOTRIGHTFOR;
			mMaggotTextures[index * 4 + 1] = TXT_MAGGOTRIGHTFOR0;
			mMaggotTextures[index * 4 + 2] = TXT_MAGGOTRIGHTFOR0 + TXT_MAGGOTRIGHTFORS - 1;			
		}
	
		for (; index < 2 * TXT_MAGGOTS/4; index ++)
		{
			mMaggotTextures[index * 4 + 0] = TXT_MAGGOTLEFTFOR;
			mMaggotTextures[index * 4 + 1] = TXT_MAGGOTLEFTFOR0;
			mMaggotTextures[index * 4 + 2] = TXT_MAGGOTLEFTFOR0 + TXT_MAGGOTLEFTFORS - 1;			
		}
		


		for (; index < 3 * TXT_MAGGOTS/4; index ++)
		{
			mMaggotTextures[index * 4 + 0] = TXT_MAGGOTRIGHTTURN;
			mMaggotTextures[index * 4 + 1] = TXT_MAGGOTRIGHTTURN0;
			mMaggotTextures[index * 4 + 2] = TXT_MAGGOTRIGHTTURN0 + TXT_MAGGOTRIGHTTURNS - 1;			
		}
	
		for (; index < 4 * TXT_MAGGOTS/4; index ++)
		{
			mMaggotTextures[index * 4 + 0] = TXT_MAGGOTLEFTTURN;
			mMaggotTextures[index * 4 + 1] = TXT_MAGGOTLEFTTURN0;
			mMaggotTextures[index * 4 + 2] = TXT_MAGGOTLEFTTURN0 + TXT_MAGGOTLEFTTURNS - 1;			
		}
	}

	/**
	 * ref must be 0-59, or the array access throws.
	 */
	public int GetMaggotTextureID(int ref)
	{
		return mMaggotTextures[ref * 4 + 0];
	}
	
	
	public int GetMaggotTextureFirst(int ref)
	{
		return mMaggotTextures[ref * 4 + 1];
	}
	
	public int GetMaggotTextureLast(int ref)
	{
		return mMaggotTextures[ref * 4 + 2];
	}
}
