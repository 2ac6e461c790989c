/*
 * Stand-in for the Samsung game service's AIDL interface (com.enhance.gameservice, a system
 * service of Samsung devices, under its obfuscated name): one JSON request call. Without the
 * device service there is no remote side, so asInterface hands back only a local implementation.
 */
package com.enhance.gameservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {

    String request(String action, String json) throws RemoteException;

    abstract class Stub {
        public static a asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(a.class.getName());
            return local instanceof a ? (a) local : null;
        }
    }
}
