// Stand-in: the interface of the Play in-app billing service (API 3), which cannot be had here.
// Only the members that BillingHelper, BillingServiceConnection and PurchaseFlow call. No such
// service is installed, so setup ends with code 3 and every purchase fails.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub {
		/**
		 * The service behind binder when it runs in this process, else null.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			// Unlike generated AIDL stubs, which wrap a binder from another process in a proxy,
			// such a binder gives null here.
			return local instanceof IInAppBillingService ? (IInAppBillingService)local : null;
		}
	}
}
