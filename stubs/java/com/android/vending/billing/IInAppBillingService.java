/*
 * The interface of the Play Store's in-app billing service (version 3), with only the five calls this
 * app makes, written as the Java that the aidl tool makes of IInAppBillingService.aidl. The service
 * itself belongs to the host's Play Store app, which is not part of this project.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The service's side: unpacks each call from its parcel. */
    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service in this process as it is, or a proxy to the one in another. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes past the fifth call fall to Binder's own onTransact, which answers false for
            // codes it does not know. The Play Store's interface defines further calls past these
            // five.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int apiVersion = data.readInt();
            String packageName = data.readString();
            Bundle result = null;
            int answer = 0;
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: answer = isBillingSupported(apiVersion, packageName, data.readString()); break;
                case 1: {
                    String type = data.readString();
                    result = getSkuDetails(apiVersion, packageName, type, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    break;
                }
                case 2: result = getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString()); break;
                case 3: result = getPurchases(apiVersion, packageName, data.readString(), data.readString()); break;
                default: answer = consumePurchase(apiVersion, packageName, data.readString()); break;
            }
            reply.writeNoException();
            if (code == FIRST_CALL_TRANSACTION || code == FIRST_CALL_TRANSACTION + 4) {
                reply.writeInt(answer);
            } else {
                writeBundle(reply, result);
            }
            return true;
        }
    }

    /** The app's side: packs each call into a parcel for the service in another process. */
    class Proxy implements IInAppBillingService {
        private final IBinder mRemote;

        Proxy(IBinder remote) {
            mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        private Parcel call(int index, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                mRemote.transact(Binder.FIRST_CALL_TRANSACTION + index, data, reply, 0);
                reply.readException();
                return reply;
            } finally {
                data.recycle();
            }
        }

        private Parcel start(int apiVersion, String packageName) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(Stub.DESCRIPTOR);
            data.writeInt(apiVersion);
            data.writeString(packageName);
            return data;
        }

        private static int readInt(Parcel reply) {
            int value = reply.readInt();
            reply.recycle();
            return value;
        }

        private static Bundle readBundle(Parcel reply) {
            Bundle value = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            reply.recycle();
            return value;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(type);
            return readInt(call(0, data));
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(type);
            writeBundle(data, skusBundle);
            return readBundle(call(1, data));
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
                throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(sku);
            data.writeString(type);
            data.writeString(developerPayload);
            return readBundle(call(2, data));
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(type);
            data.writeString(continuationToken);
            return readBundle(call(3, data));
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(purchaseToken);
            return readInt(call(4, data));
        }
    }

    /** A bundle as aidl writes one: a flag, then the bundle if there is one. */
    static void writeBundle(Parcel parcel, Bundle bundle) {
        if (bundle == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // A returned bundle goes out here with flags 0, where the code aidl makes passes
            // PARCELABLE_WRITE_RETURN_VALUE for a return value.
            bundle.writeToParcel(parcel, 0);
        }
    }
}
