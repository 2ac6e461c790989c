/*
 * Packs sign-in requests into Parcels for the IBinder given to the constructor. Each of the three
 * methods writes the callback and then the GoogleSignInOptions into a Parcel from g(), and passes
 * it to b() with its own integer code. The methods differ only in that code.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.zzed;
import com.google.android.gms.internal.zzef;

public final class zzu extends zzed implements zzt {
    zzu(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    @Override
    public final void a(zzr iSignInCallback, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel data = g();
        // Parcels are read back in write order, so the receiving side must read the callback first
        // and the options second.
        zzef.a(data, iSignInCallback);
        zzef.a(data, googleSignInOptions);
        // The matching method below passes 102 and the one after passes 103; the arguments are
        // written the same way in all three.
        b(101, data);
    }

    @Override
    public final void b(zzr iSignInCallback, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel data = g();
        zzef.a(data, iSignInCallback);
        zzef.a(data, googleSignInOptions);
        b(102, data);
    }

    @Override
    public final void c(zzr iSignInCallback, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel data = g();
        zzef.a(data, iSignInCallback);
        zzef.a(data, googleSignInOptions);
        b(103, data);
    }
}
