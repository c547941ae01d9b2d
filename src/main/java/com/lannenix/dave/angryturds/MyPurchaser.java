package com.lannenix.dave.angryturds;

import com.lannenix.dave.angryturds.util.IabHelper;
import com.lannenix.dave.angryturds.util.IabResult;
import com.lannenix.dave.angryturds.util.Inventory;
import com.lannenix.dave.angryturds.util.Purchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Patterns;

import com.android.vending.billing.IInAppBillingService;

import java.util.regex.Pattern;

//-------------------------------------------------------------------------------------------------

public class MyPurchaser
{

	Global mGlobal = null;
	
	// The in app purchaser

	boolean mIsRegistered = false;
	boolean mInventoryDone = false;
	boolean mDonePurchase = false;

	public IabHelper mPurchaseHelper = null;

	// Purchaser

	public IInAppBillingService mBillingService = null;
	public ServiceConnection mServiceConn = null;

	public String mLicenceName = "com.example.angryturds.purchased";

	//-------------------------------------------------------------------------------------------------
	
	// Install the get inventory listener
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{

			// On failure the licence state is left as it was. The done flags and welcome are still
			// set, so anything waiting on inventory proceeds. mGlobal.mIsRegistered is only ever
			// set true here, never cleared.
			if (result.isFailure() == false)
			{

				// Update the licence status

				mIsRegistered = inventory.hasPurchase(mLicenceName);
				if (mIsRegistered == true)
					mGlobal.mIsRegistered = true;

			}
		
			mInventoryDone = true;
			mGlobal.mInventoryDone = true;

			// Display a welcome toast

			mGlobal.mSayWelcome = true;
			
		}
	};

	//-------------------------------------------------------------------------------------------------

	/** Constructor */

	public MyPurchaser(Global global)
	{
		mGlobal = global;
	}

	//-------------------------------------------------------------------------------------------------

	public String GetPublicKey()
	{

		// Each character c becomes 159 - c. This maps the range 32 to 127 onto itself in reverse,
		// so applying it twice returns the input.
		String s = "RVV]V5^Q]84.746Xf(o]^NZY^^P\\^Ng^RVV]\\8T\\^NZ^0+S>Wfi<%.(*5MYG.n2m=PY-*=[-%^o^:=-K6Mj/=(i,i5pP16Jt*oRGW6nk\\*8EhI6[ZEhn51J)=Q:X4)REX-kI\\TS+Et-R+/Y'9/EZ[F]7&9J5S0<Qj=IXW>)MQk3Jg0EXh/0mlK/O>hM/8fX^mkKFX,MJG0VQGl=T6Ppn:KhQjiI4<thFN-WU=7gNNt,m9g+63/Q*mI9)V+/=GQtVm**%f^ngjo<WIfJEQ];=V31[5Kg-6mYSLlkTM58)NO(=]>]-VT+,p5UtIMK15F=gO9nI]ihV/J6Y>H3tt*H[&F4OI3)V>VS&3oF*W4.+VMo^\\6gMO.9^WhmW9ktj&6,TZNV[^N^]";
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char)(127 - chars[i] + 32);

		return String.valueOf(chars);

	}

	//-------------------------------------------------------------------------------------------------
	
	// Helpers for actually purchasing the item
	
	public boolean CreatePurchaser()
	{
		
		// Assume all successful
		
		boolean error = false;

		String base64EncodedPublicKey = GetPublicKey();
		
		// Create the helper, passing it our context and the public key to verify signatures with
		
		mPurchaseHelper = new IabHelper(mGlobal, base64EncodedPublicKey);

		// Start the set up process
		
		mPurchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				
				// Have we been disposed of in the meantime? If so, quit
				
				if (result.isSuccess() == false || mPurchaseHelper == null)
				{
				}

				else
				{

                    // Hooray let's see what SKUs are in the view

		            mPurchaseHelper.queryInventoryAsync(mGotInventoryListener);

				}
			}
			
		});

		// Setup finishes asynchronously, so this value does not reflect whether it succeeded.
		return !error;
		
	}

	//-------------------------------------------------------------------------------------------------
	
	// Destroy the in app billing helper
	
	public void DestroyPurchaser()
	{
		
		// Reset the helper

		if (mPurchaseHelper != null)
		{
			mPurchaseHelper.dispose();
			mPurchaseHelper = null;
		}

	}

	//-------------------------------------------------------------------------------------------------
	
	// Helpers for actually purchasing the item
	
	public void CreatePurchaser2()
	{

		String base64EncodedPublicKey = GetPublicKey();
		
		// Create the helper, passing it our context and the public key to verify signatures with
		
		mPurchaseHelper = new IabHelper(mGlobal, base64EncodedPublicKey);

		// Start the set up process
		
		mPurchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				
				// Have we been disposed of in the meantime? If so, quit
				
				if (!result.isSuccess() || mPurchaseHelper == null)
				{
				}

				else
				{

					// Start the billing process
					
					CreateBilling();

				}
			}
		});

	}

	//-------------------------------------------------------------------------------------------------
	
	// Destroy the in app billing helper
	
	public void DestroyPurchaser2()
	{
		
		// Must do the unbind first
		
		if (mBillingService != null)
		{
			if (mBillingService != null)
				mGlobal.unbindService(mServiceConn);
		}

		// Reset the helper

		if (mPurchaseHelper != null)
		{
			mPurchaseHelper.dispose();
			mPurchaseHelper = null;
		}
		
	}

	//-------------------------------------------------------------------------------------------------

	// Create the billing service
	
	public void CreateBilling()
	{

		mServiceConn = new ServiceConnection()
		{
	        @Override
			public void onServiceDisconnected(ComponentName name)
	        {
	        	
	        	mBillingService = null;
	        	
	        }

	        @Override
			public void onServiceConnected(ComponentName name, IBinder service)
	        {
	        	
	        	// The purchase flow starts only once the service has bound. Each CreateBilling
	        	// call makes a new connection.
	        	mBillingService = IInAppBillingService.Stub.asInterface(service);
	    		DoPurchase();

	        }
		
		};
		
	    // Bind to the service
	    
	    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    // Restricting the intent to the Play Store package makes it explicit, which newer Android
	    // versions require for binding a service.
	    serviceIntent.setPackage("com.android.vending");
	    mGlobal.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
	}
		
	//-------------------------------------------------------------------------------------------------
	
	// Helpers for actually purchasing the item
	
	public void DoPurchase()
	{
		
	  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	  {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{

		    // Take action based on the result.
		    
		   if (mPurchaseHelper != null)
		   {

			   // A purchase is accepted only if its payload matches GetPayload at this moment.
			   // mDonePurchase is set whatever the outcome, as long as the helper still exists.
			   if (result.isFailure() == false && CheckPayload(purchase) == true)
			   {
				   
				   if (purchase.getSku().equals(mLicenceName))
				   {

						// Has already purchased this version
						
						mGlobal.mIsRegistered = mIsRegistered = true;
					
					   // Display a welcome toast

					   mGlobal.mSayWelcome = true;

				   }

			   }

			   mDonePurchase = true;
			   
		   }

		}

	   };
	
		// Payload for item is users account email address
		
		String payload = "";
		payload = GetPayload();
		
		// launch the purchase UI
		
	    if (mPurchaseHelper != null)
	    {
	    	// This clears IabHelper's in-progress flag so that an unfinished earlier operation
	    	// does not block launchPurchaseFlow. The request code is 0.
	    	mPurchaseHelper.flagEndAsync();
	    	mPurchaseHelper.launchPurchaseFlow(mGlobal.mMainActivity, mLicenceName, 0, mPurchaseFinishedListener, payload);
	    }
 
	}

	//-------------------------------------------------------------------------------------------------
	
	// Checks the developer payload to see if attempt to purchase for self not someone else
	
	public boolean CheckPayload(Purchase p)
	{

		boolean retval = false;

		// Get purchase payload, which should be set to our account name
		
		String p1 = "";
		p1 = GetPayload();
		
		String p2 = "";
		// A null payload here simply makes equals return false, since p1 is never null.
		p2 = p.getDeveloperPayload();
		
		// Compare this to account email address
		
		retval = p1.equals(p2);
		
		return retval;
		
	}

	//-------------------------------------------------------------------------------------------------

	// Get the users account email address to charge to
	
	public String GetPayload()
	{
		
		String payload = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(mGlobal).getAccounts();
		
		for (Account account : accounts)
		{
			
			// When several accounts match, the last one in AccountManager's order wins. If none
			// match, an empty string is returned.
			if (emailPattern.matcher(account.name).matches())
			{
				payload = account.name;
			}
			
		}
		
		return payload;
		
	}
	
	//-------------------------------------------------------------------------------------------------

}

//-------------------------------------------------------------------------------------------------
