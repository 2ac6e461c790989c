/*
 * Defines the binder callback through which the tracking service pushes a new current user to a
 * client. The service holds a Proxy that writes the user into a parcel, and the client's Stub
 * reads it back and calls onCurrentUserChanged. The user travels as a presence flag followed by
 * UserInfo's parcel form.
 */
package com.iqiyi.passportsdk.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Binder callback (as AIDL would generate it) that a client gives UserTrackerService to hear of
 * changes of the current user.
 */
public interface IUserTrackerCb extends IInterface {

    void onCurrentUserChanged(UserInfo userInfo) throws RemoteException;

    abstract class Stub extends Binder implements IUserTrackerCb {
        private static final String DESCRIPTOR = "com.iqiyi.passportsdk.ipc.IUserTrackerCb";
        static final int TRANSACTION_onCurrentUserChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUserTrackerCb asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process is used directly; any other is wrapped in a Proxy.
            return local instanceof IUserTrackerCb ? (IUserTrackerCb) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onCurrentUserChanged) {
                data.enforceInterface(DESCRIPTOR);
                // Reads the flag that Proxy wrote: 0 gives null, anything else gives a UserInfo
                // rebuilt by CREATOR from the JSON string that writeToParcel wrote.
                onCurrentUserChanged(data.readInt() != 0 ? UserInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUserTrackerCb {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCurrentUserChanged(UserInfo userInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the user, or 0 alone for null, matching the read in
                    // onTransact.
                    if (userInfo != null) {
                        data.writeInt(1);
                        userInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0: the service side waits here until the client's onCurrentUserChanged
                    // returns.
                    mRemote.transact(TRANSACTION_onCurrentUserChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
