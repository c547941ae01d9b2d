// Hand-written stand-in for the app store's billing service (package com.android.vending). It
// answers unpaid: billing supported, nothing purchased, a buy that comes back cancelled. The host
// registers its binder for the billing bind.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class StoreBillingService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return new Store();
	}

	// The store's answers
	public static class Store extends IInAppBillingService.Stub
	{
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return 0;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			// Nothing purchased
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			// 1: the user cancelled
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 1);
			return b;
		}
	}
}
