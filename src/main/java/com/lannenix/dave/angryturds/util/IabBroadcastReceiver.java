/*
 * Forwards every broadcast it gets to one listener, whatever the intent; the listener is its only
 * state.
 */
package com.lannenix.dave.angryturds.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Passes the store's PURCHASES_UPDATED broadcast on to the listener
public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface IabBroadcastListener
	{
		void receivedBroadcast();
	}

	IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Context and intent are dropped, so the listener only learns that something arrived.
		mListener.receivedBroadcast();
	}
}
