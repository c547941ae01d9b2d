package com.lannenix.dave.angryturds.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

// Talks to the app store's billing service (API 3, in-app items): setup, owned items, buying
public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	// Thrown when an async call starts while another one still runs
	public static class IabAsyncInProgressException extends RuntimeException
	{
	}

	Context mContext;
	// The caller's key is only kept: no signature is checked, the store's answer alone counts
	String mPublicKey;
	boolean mDebugLog = false;
	IInAppBillingService mService = null;
	ServiceConnection mServiceConn = null;
	boolean mAsyncInProgress = false;
	boolean mDisposeAfterAsync = false;
	// The purchase waiting for its activity result
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context context, String publicKey)
	{
		mContext = context;
		mPublicKey = publicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	void Logd(String msg)
	{
		if (mDebugLog) Log.d("IabHelper", msg);
	}

	// Binds the store's billing service and asks whether it supports in-app items
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// 3: billing unavailable, 6: error
				int response = 3;
				mService = IInAppBillingService.Stub.asInterface(service);
				try
				{
					if (mService != null) response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				}
				catch (RemoteException e)
				{
					response = 6;
				}
				IabResult result = new IabResult(response, response == 0 ? "Setup successful" : "Billing not available");
				Logd("Setup: " + result);
				listener.onIabSetupFinished(result);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable"));
		}
	}

	void FlagStartAsync()
	{
		if (mAsyncInProgress) throw new IabAsyncInProgressException();
		mAsyncInProgress = true;
	}

	public void flagEndAsync()
	{
		mAsyncInProgress = false;
		if (mDisposeAfterAsync) dispose();
	}

	// Asks the store for the owned items off the main thread; the listener runs on the main thread
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		FlagStartAsync();
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult result = new IabResult(3, "Billing not set up");
				final Inventory inventory = new Inventory();
				try
				{
					String token = null;
					// The store may answer in pages, each with the token for the next
					while (service != null)
					{
						Bundle b = service.getPurchases(3, packageName, "inapp", token);
						int response = b.getInt("RESPONSE_CODE");
						result = new IabResult(response, response == 0 ? "Inventory read" : "Inventory not read");
						if (response != 0) break;
						for (String data : b.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) inventory.AddPurchase(new Purchase(data));
						token = b.getString("INAPP_CONTINUATION_TOKEN");
						if (token == null) break;
					}
				}
				catch (RemoteException | JSONException e)
				{
					result = new IabResult(6, "Inventory query failed: " + e);
				}
				final IabResult r = result;
				handler.post(new Runnable()
				{
					public void run()
					{
						Logd("Inventory: " + r);
						flagEndAsync();
						listener.onQueryInventoryFinished(r, inventory);
					}
				});
			}
		}).start();
	}

	// Asks the store for a buy intent and starts it; handleActivityResult reads the answer
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		IabResult result = new IabResult(3, "Billing not set up");
		FlagStartAsync();
		try
		{
			if (mService != null)
			{
				Bundle b = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
				int response = b.getInt("RESPONSE_CODE");
				if (response == 0)
				{
					PendingIntent pendingIntent = b.getParcelable("BUY_INTENT");
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				result = new IabResult(response, "No buy intent");
			}
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			result = new IabResult(6, "Purchase not started: " + e);
		}
		Logd("Purchase: " + result);
		mPurchaseListener = null;
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	// True if the result belongs to the pending purchase; its listener then hears the outcome
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		Purchase purchase = null;
		if (listener == null || requestCode != mRequestCode) return false;
		mPurchaseListener = null;
		// 1: the user cancelled, 6: error
		int response = resultCode != Activity.RESULT_OK ? 1 : data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 6);
		String json = response == 0 ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
		try
		{
			if (json != null) purchase = new Purchase(json);
		}
		catch (JSONException e)
		{
		}
		IabResult result = purchase != null ? new IabResult(0, "Purchase made") : new IabResult(response == 0 ? 6 : response, "Purchase not made");
		Logd("Purchase: " + result);
		flagEndAsync();
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// Unbinds the store; safe when setup never completed
	public void dispose()
	{
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
		mDisposeAfterAsync = false;
	}

	// Lets a running async call report first, then disposes
	public void disposeWhenFinished()
	{
		if (mAsyncInProgress) mDisposeAfterAsync = true;
		else dispose();
	}
}
