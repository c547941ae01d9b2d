package com.lannenix.dave.angryturds.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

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
	// Kept for signature checks; the flow makes none, the store's answer alone counts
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
				IabResult result;
				mService = IInAppBillingService.Stub.asInterface(service);
				try
				{
					int response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
					result = new IabResult(response, response == 0 ? "Setup successful" : "Billing not supported");
				}
				catch (Exception e)
				{
					result = new IabResult(6, "Billing service failed: " + e);
				}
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
				IabResult result;
				final Inventory inventory = new Inventory();
				try
				{
					int response;
					String token = null;
					do
					{
						Bundle b = service.getPurchases(3, packageName, "inapp", token);
						response = b.getInt("RESPONSE_CODE");
						if (response != 0) break;
						for (String data : b.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) inventory.AddPurchase(new Purchase(data));
						token = b.getString("INAPP_CONTINUATION_TOKEN");
					} while (token != null);
					result = new IabResult(response, response == 0 ? "Inventory read" : "Inventory not read");
				}
				catch (Exception e)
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
		IabResult result;
		FlagStartAsync();
		try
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
		catch (Exception e)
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
		catch (Exception e)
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
