/*
 * Defines the binder contract a client uses to register an IUserTrackerCb with the tracking
 * service. Stub is the service side, which decodes each transaction and calls startTracking or
 * stopTracking; Proxy is the client side, which writes the same parcel layout. asInterface chooses
 * between them.
 */
package com.iqiyi.passportsdk.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as AIDL would generate it) of UserTrackerService: register and unregister a
 * callback for changes of the current user.
 */
public interface IUserTracker extends IInterface {

    void startTracking(IUserTrackerCb callback) throws RemoteException;

    void stopTracking(IUserTrackerCb callback) throws RemoteException;

    abstract class Stub extends Binder implements IUserTracker {
        /**
         * Both sides write and check this token, so a parcel meant for another interface fails
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.iqiyi.passportsdk.ipc.IUserTracker";
        static final int TRANSACTION_startTracking = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The codes are fixed by their order, and Stub and Proxy must agree on them.
         */
        static final int TRANSACTION_stopTracking = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUserTracker asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the binder is the Stub itself, so calls are made directly;
            // otherwise they go through a Proxy.
            return local instanceof IUserTracker ? (IUserTracker) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_startTracking || code == TRANSACTION_stopTracking) {
                // Both calls share one layout: the interface token, then the callback's binder,
                // which asInterface turns back into an IUserTrackerCb, or into null.
                data.enforceInterface(DESCRIPTOR);
                IUserTrackerCb callback = IUserTrackerCb.Stub.asInterface(data.readStrongBinder());
                if (code == TRANSACTION_startTracking) {
                    startTracking(callback);
                } else {
                    stopTracking(callback);
                }
                // Pairs with reply.readException in Proxy.call, which then finds no exception and
                // returns.
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUserTracker {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startTracking(IUserTrackerCb callback) throws RemoteException {
                call(TRANSACTION_startTracking, callback);
            }

            @Override
            public void stopTracking(IUserTrackerCb callback) throws RemoteException {
                call(TRANSACTION_stopTracking, callback);
            }

            private void call(int code, IUserTrackerCb callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder and arrives as null on the service
                    // side.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from Parcel's pool and are returned to it even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
