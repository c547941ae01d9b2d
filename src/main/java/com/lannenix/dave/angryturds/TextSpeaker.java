/*
 * Wraps Android's TextToSpeech engine so the game can queue spoken text, stop it and release the
 * engine. The constructor creates the engine with an init listener, and a successful init attaches
 * an utterance listener; on API 21 and later it also tries to set English. SpeakText passes the
 * text through Global's DecapitaliseText, then queues it under the fixed utterance id "ASTRYDS"
 * using the speak overload that suits the API level. After Shutdown the engine is null, so
 * SpeakText and StopSpeech then do nothing.
 */
package com.lannenix.dave.angryturds;

import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

//Helper class to provide text to speech functionality

public class TextSpeaker
{
	/**
	 * Serves as the Context for the engine and supplies the text decapitalising.
	 */
	Global mGlobal = null;
	/**
	 * Null after Shutdown; each public method checks this before use.
	 */
	TextToSpeech mTextToSpeech = null;


	public TextSpeaker(Global global)
	{
		//Set up the TTS engine
		mGlobal = global;
		
		if (Build.VERSION.SDK_INT >= 21)
		{
			mTextToSpeech = new TextToSpeech(mGlobal, new TextToSpeech.OnInitListener()
			{
	
		        @SuppressWarnings("deprecation")
				@Override
				public void onInit(int status)
		        {
		            //TTS is successfully initialized
		            if(status == TextToSpeech.SUCCESS)
		            {
		                //Setting speech Language
	                    try {mTextToSpeech.setLanguage(Locale.ENGLISH);} catch (Exception e){;}
		                
	                    
		               	// Set only inside a successful init, so a failed engine gets no listener.
		               	mTextToSpeech.setOnUtteranceProgressListener
		               	(
		               		new UtteranceProgressListener()
		               		{
								@Override
								public void onDone(String utteranceId)
								{
									if (utteranceId.equals("ASTRYDS"))
									{
									}
								}
								
								@Override
								public void onError(String utteranceId)
								{
									
								}
								
								@Override
								public void onStart(String utteranceId)
								{
									
								}
							}
		               	);
		                
		            }
		        }
		    });  
		}
		else
		{
			mTextToSpeech = new TextToSpeech(mGlobal, new TextToSpeech.OnInitListener()
			{
	        	@Override
				public void onInit(int status)
		        {
		            //TTS is successfully initialized
		            if(status == TextToSpeech.SUCCESS)
		            {
		               	mTextToSpeech.setOnUtteranceProgressListener
		               	(
		               		new UtteranceProgressListener()
		               		{
								@Override
								public void onDone(String utteranceId)
								{
									if (utteranceId.equals("ASTRYDS"))
									{
									}
								}
								
								@Override
								public void onError(String utteranceId)
								{
									
								}
								
								@Override
								public void onStart(String utteranceId)
								{
									
								}
							}
		               	);
		            }
		        }
		    });  
		}
			
	}
	
	
	//Shut down engine (e.g. on exit)
	public void Shutdown()
	{
		if (mTextToSpeech != null)
		{
			// Stopping first ends queued speech before the engine is released; nulling afterwards
			// makes later calls no-ops.
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
			mTextToSpeech = null;
		}
	}
	
	
	
	//read a string of text out
	public void SpeakText(String text_to_speak)
	{    
		//Decapitalise text that is to be read aloud
	    text_to_speak = mGlobal.DecapitaliseText(text_to_speak);
	    
	    //only speak if the engine is available
		if (mTextToSpeech != null)
		{			
			if (Build.VERSION.SDK_INT >= 21)
			{	
				// QUEUE_ADD appends behind speech already queued instead of cutting it off.
				mTextToSpeech.speak(text_to_speak, TextToSpeech.QUEUE_ADD, null, "ASTRYDS");
			}
			else
			{
				// Older APIs take the utterance id through a params map rather than an argument.
				HashMap<String, String> params = new HashMap<String, String>();
		        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "ASTRYDS");
		
				mTextToSpeech.speak(text_to_speak, TextToSpeech.QUEUE_ADD, params);
			}
		}
	}
	
	
	
	//Stop any currently running speech
	public void StopSpeech()
	{
		if (mTextToSpeech != null)
		{	
			// Clears current and queued speech but keeps the engine for later SpeakText calls.
			mTextToSpeech.stop();
		}
	}
	
}
