// Stand-in for Google Play's in-app billing AIDL interface: only the calls the app makes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            // A generated AIDL stub wraps any other binder in a proxy; this one returns null for
            // it.
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
