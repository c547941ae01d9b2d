package com.lannenix.dave.angryturds.util;

// The outcome of a billing call: the store's response code (0 is OK) and a message
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return mResponse != 0;
	}

	@Override
	public String toString()
	{
		return mMessage + " (response " + mResponse + ")";
	}
}
