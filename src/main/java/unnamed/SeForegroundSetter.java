/*
 * Sets a process's foreground or importance state by reflectively calling a SEM method on
 * ActivityManager. The method name depends on the SEM platform level.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SeForegroundSetter implements ProcessForegroundSetter {

    /**
     * One Binder per instance, passed as the token on every call from this setter.
     */
    private IBinder token = null;

    public SeForegroundSetter() {
        token = new Binder();
    }

    public void setProcessForeground(Context context, int procId, boolean isForeground) throws RemoteException {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            Method m;
            // A missing SEM_PLATFORM_INT reads as -1, which takes the first branch.
            if (SeReflect.getIntField("android.os.Build$VERSION", "SEM_PLATFORM_INT") < 90000) {
                m = SeReflect.findMethod(activityManager.getClass()
                        , "semSetProcessForeground", IBinder.class, int.class, boolean.class);
            } else {
                m = SeReflect.findMethod(activityManager.getClass()
                        , "semSetProcessImportant", IBinder.class, int.class, boolean.class);
            }
            if (m != null) {
                // Only IllegalAccessException and InvocationTargetException are caught and logged;
                // other runtime exceptions propagate to the caller.
                m.invoke(activityManager, token, procId, isForeground);
            } else {
                Log.i("SeActivityManager", " cannot find api spf/spi");
            }
        } catch (IllegalAccessException e) {
            Log.d("SeActivityManager", "Exception during setProcessForeground, " + e);
        } catch (InvocationTargetException e) {
            Log.d("SeActivityManager", "Exception during setProcessForeground, " + e);
        }
    }
}
