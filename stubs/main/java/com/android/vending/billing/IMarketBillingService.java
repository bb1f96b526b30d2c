/*
 * Stand-in for Google Play's billing service interface (bound by the intent action
 * com.android.vending.billing.MarketBillingService.BIND), written from its callers: one request
 * method and a Stub binder. Only an in-process binder is handed on, as under Robolectric.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stub.asInterface gives null for a binder with no local interface, where an AIDL-generated Stub
 * would wrap it in a proxy, and no onTransact is kept.
 */
public interface IMarketBillingService extends IInterface {

    Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IMarketBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
