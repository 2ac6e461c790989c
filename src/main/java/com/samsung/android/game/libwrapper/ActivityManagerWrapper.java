/*
 * Chooses the Se or Sdl ActivityManagerInterface once in create(), based on hasSemInt(), and
 * forwards setProcessForeground to it after resolving a package name to a process id. The pid
 * comes from the caller's own process or from the running app process list.
 */
package com.samsung.android.game.libwrapper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.game.libinterface.ActivityManagerInterface;
import com.samsung.android.game.libsdl.SdlActivityManager;
import com.samsung.android.game.libse.SeActivityManager;
import unnamed.SamsungDevice;

import java.util.List;

public class ActivityManagerWrapper {

    private ActivityManagerInterface mInstance = null;

    private ActivityManagerWrapper(ActivityManagerInterface activitymanager) {
        mInstance = activitymanager;
    }

    public static ActivityManagerWrapper create() {
        return SamsungDevice.hasSemInt() ? new ActivityManagerWrapper(new SeActivityManager()) : new ActivityManagerWrapper(new SdlActivityManager());
    }

    public void setProcessForeground(Context context, String packageName, boolean bForeground) throws RemoteException {
        int pid;

        // -1 is passed on unchanged when the package has no matching running process or an
        // argument is null.
        pid = getPidFromPackageName(context, packageName);
        mInstance.setProcessForeground(context, pid, bForeground);
    }

    private int getPidFromPackageName(Context mContext, String strTargetPackage) {
        int targetPid = -1;
        if (mContext == null || strTargetPackage == null) {
            return targetPid;
        }

        // The caller's own package skips the process list and uses this process's pid.
        if (mContext.getPackageName().equals(strTargetPackage)) {
            return android.os.Process.myPid();
        }

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList == null) {
            return targetPid;
        }

        int appListSize = appList.size();
        for (int i = 0; i < appListSize; i++) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = appList.get(i);
            // Process names must equal the package exactly, so a process whose name adds a suffix
            // is not matched; when several match, the last one in the list wins.
            if (appProcessInfo.processName.equals(strTargetPackage)) {
                targetPid = appProcessInfo.pid;
            }
        }

        return targetPid;
    }
}
