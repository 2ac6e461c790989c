/*
 * Implements ActivityManagerInterface by calling the hidden semSetProcessForeground method of the
 * system ActivityManager through reflection. A Binder token is created once per instance, so every
 * call from one instance passes the same token along with the pid and foreground flag.
 */
package com.samsung.android.game.libse;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.game.libinterface.ActivityManagerInterface;
import com.samsung.android.game.libse.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SeActivityManager implements ActivityManagerInterface {

    /**
     * Created in the constructor and never replaced; it is the IBinder argument of each
     * semSetProcessForeground call.
     */
    private IBinder mToken = null;

    public SeActivityManager() {
        mToken = new Binder();
    }

    @Override
    public void setProcessForeground(Context context, int pid, boolean foreground) throws RemoteException {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // The lookup needs the exact signature (IBinder, int, boolean); ReflectUtils.getMethod
            // logs and returns null when no such public method exists.
            Method methodSemSetProcessForeground = ReflectUtils.getMethod(am.getClass(), "semSetProcessForeground",
                    IBinder.class, int.class, boolean.class);
            methodSemSetProcessForeground.invoke(am, mToken, pid, foreground);
        } catch (IllegalAccessException e) {
            // Access and target exceptions are only logged at debug level, so a failed reflective
            // call still returns normally to the caller.
            Log.d("SeActivityManager", "Exception during setProcessForeground, " + e);
        } catch (InvocationTargetException e) {
            Log.d("SeActivityManager", "Exception during setProcessForeground, " + e);
        }
    }
}
