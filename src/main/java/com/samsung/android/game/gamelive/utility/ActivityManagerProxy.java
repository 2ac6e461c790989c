/*
 * Looks up process ids by process name and sets a process's foreground flag through
 * IActivityManager by reflection. A lazily created singleton owns one Binder token, and every
 * setProcessForeground request passes it, so all requests from this class carry the same token.
 * The package-name overload resolves a pid first and does nothing when no process matches. Process
 * state is read by reflection from RunningAppProcessInfo and compared with a fixed threshold to
 * decide whether a process counts as running.
 */
package com.samsung.android.game.gamelive.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import com.ixdeno.gamecastlib.logger.SLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public final class ActivityManagerProxy {
    private static ActivityManagerProxy mInstance = null;

    /**
     * Created once in the constructor and sent with every foreground request, so each request
     * carries this same token.
     */
    private IBinder mToken;

    /**
     * Process states below this value are treated as running by isRunningAppProcess.
     */
    private static final int PROCESS_STATE_CACHED_ACTIVITY = 14;

    private static final String TAG = "GameLive-ActivityManagerProxy";

    public static ActivityManagerProxy getInstance() {
        // Holding the class lock makes the null check and the creation one step, so concurrent
        // first calls still share one instance.
        synchronized (ActivityManagerProxy.class) {
            if (mInstance == null) {
                mInstance = new ActivityManagerProxy();
            }
        }
        return mInstance;
    }

    private ActivityManagerProxy() {
        mToken = new Binder();
    }

    /**
     * Scans every running process and returns the pid of the last one whose process name equals
     * packageName exactly. Returns -1 when none matches or the list is null. A secondary process
     * whose name adds a suffix to the package name does not match.
     */
    public int getPidFromPackageName(Context context, String packageName) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        int pid = -1;
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                ActivityManager.RunningAppProcessInfo processInfo = appList.get(i);
                if (processInfo.processName.equals(packageName)) {
                    pid = processInfo.pid;
                }
            }
        }
        return pid;
    }

    public void setProcessForeground(Context context, int pid, boolean isForeground){
        // Hidden IActivityManager API, reached through reflection
        Class<?> cActivityManagerNative = null;
        Method methodGetDefault = null;
        Class<?> cIActivityManager = null;
        Method methodSetProcessFg = null;
        Object classIActivityManger = null;

        try {
            // Step one gets the default IActivityManager instance from the static getDefault
            // method; invoke takes null as receiver because that method is static.
            cActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
        } catch (ClassNotFoundException e) {
            SLog.e(TAG, "setProcessForeground " + e);
        }
        if (cActivityManagerNative != null) {
            try {
                methodGetDefault = cActivityManagerNative.getDeclaredMethod("getDefault");
            } catch (NoSuchMethodException e) {
                SLog.e(TAG, "setProcessForeground " + e);
            }
        }
        // Each reflective step runs only if the step before it produced a value. A failure is
        // logged, and the method returns without telling the caller.
        if (methodGetDefault != null) {
            try {
                classIActivityManger = methodGetDefault.invoke(null);
            } catch (IllegalAccessException e) {
                SLog.e(TAG, "setProcessForeground " + e);
            } catch (InvocationTargetException e) {
                SLog.e(TAG, "setProcessForeground " + e);
            }
        }
        // Step two looks up setProcessForeground on the interface on its own, so it runs even when
        // step one failed.
        try {
            cIActivityManager = Class.forName("android.app.IActivityManager");
        } catch (ClassNotFoundException e) {
            SLog.e(TAG, "setProcessForeground " + e);
        }
        if (cIActivityManager != null) {
            try {
                methodSetProcessFg = cIActivityManager.getMethod("setProcessForeground", IBinder.class, int.class,
                        boolean.class);
            } catch (NoSuchMethodException e) {
                SLog.e(TAG, "setProcessForeground " + e);
            }
        }
        // The call needs both the method and the instance, and passes the shared token, the pid
        // and the flag.
        if (methodSetProcessFg != null && classIActivityManger != null) {
            try {
                methodSetProcessFg.invoke(classIActivityManger, mToken, pid,
                        isForeground);
            } catch (IllegalAccessException e) {
                SLog.e(TAG, "setProcessForeground " + e);
            } catch (InvocationTargetException e) {
                SLog.e(TAG, "setProcessForeground " + e);
            }
        }
    }

    /**
     * Resolves the pid by name first; when the lookup gives -1, no request is made.
     */
    public void setProcessForeground(Context context, String packageName, boolean isForeground)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        int pid = getPidFromPackageName(context, packageName);
        if (pid != -1) {
            setProcessForeground(context, pid, isForeground);
        }
    }

    /**
     * Reads the public processState field by reflection and returns it. Returns -1 when the class
     * lookup, the field lookup or the read fails.
     */
    public int getProcessState(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        Class<?> cRunningAppProcessInfo = null;
        Field processState = null;
        int process_state = -1;
        try {
            cRunningAppProcessInfo = Class.forName("android.app.ActivityManager$RunningAppProcessInfo");
        } catch (ClassNotFoundException e) {
            SLog.e(TAG, "getProcessState " + e);
        }
        if (cRunningAppProcessInfo != null) {
            try {
                processState = cRunningAppProcessInfo.getField("processState");
            } catch (NoSuchFieldException e) {
                SLog.e(TAG, "getProcessState " + e);
            }
        }
        if (processState != null) {
            try {
                // Field.get returns a boxed Integer, which this cast unboxes.
                process_state = (int)processState.get(runningAppProcessInfo);
            } catch (IllegalAccessException e) {
                SLog.e(TAG, "getProcessState " + e);
            }
        }
        return process_state;
    }

    /**
     * True when the state is below PROCESS_STATE_CACHED_ACTIVITY. A failed read yields -1, so a
     * failure also counts as running.
     */
    public boolean isRunningAppProcess (ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
            return getProcessState(runningAppProcessInfo) < PROCESS_STATE_CACHED_ACTIVITY;
    }
}
