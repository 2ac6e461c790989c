/*
 * Forwards foreground-process requests to the system activity manager, calling
 * setProcessForeground on IActivityManager by reflection. Each instance creates one Binder token
 * and sends it with every call it makes.
 */
package com.samsung.android.game.libsdl;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.game.libinterface.ActivityManagerInterface;
import unnamed.SeReflect;

public class SdlActivityManager implements ActivityManagerInterface {
    private IActivityManager mIActivityManager = ActivityManagerNative.getDefault();
    private IBinder mToken = null;

    public SdlActivityManager() {
        mToken = new Binder();
    }

    public void setProcessForeground(Context context, int pid,
            boolean isForeground) throws RemoteException {
        // A pid of -1 makes the call a no-op.
        if(pid != -1) {
            // The method is looked up by name with an IBinder, int, boolean signature, and the
            // instance's token goes first.
            SeReflect.invoke(IActivityManager.class, mIActivityManager, "setProcessForeground",
                    new Class[]{IBinder.class, int.class, boolean.class}, mToken, pid, isForeground);
        }
    }
}
