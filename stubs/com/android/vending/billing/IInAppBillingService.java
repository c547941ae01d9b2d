// Hand-written stand-in for outside code: the app store's in-app billing AIDL interface, cut down
// to the three calls IabHelper makes. It has no Parcel transactions, so only a binder in the same
// process (the host's store stand-in) answers through asInterface.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj)
		{
			if (obj == null) return null;
			return (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
