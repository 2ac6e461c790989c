/*
 * Marks a process as foreground by name. It resolves the name to a pid, then hands the pid to a
 * ProcessForegroundSetter chosen in create(): SeForegroundSetter when SEM_INT exists,
 * RemoteBinderHolder otherwise.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;

import java.util.List;

public class ProcessForegroundManager {

    private ProcessForegroundSetter foregroundSetter = null;

    private ProcessForegroundManager(ProcessForegroundSetter apiImpl) {
        foregroundSetter = apiImpl;
    }

    public static ProcessForegroundManager create() {
        return SamsungDevice.hasSemInt() ? new ProcessForegroundManager(new SeForegroundSetter()) : new ProcessForegroundManager(new RemoteBinderHolder());
    }

    public void setForeground(Context context, String processName, boolean isForeground) throws RemoteException {
        // A pid of -1 from a failed lookup is passed to the setter unchanged.
        int procId = findPid(context, processName);
        foregroundSetter.setProcessForeground(context, procId, isForeground);
    }

    private int findPid(Context context, String processName) {
        int i = 0;
        int n = -1;
        String mainProcessName;
        // Null context or name returns -1. The app's own package name uses the current pid without
        // scanning. Any other name is matched against running processes.
        if (context != null && processName != null) {
            mainProcessName = context.getPackageName();
            if (mainProcessName.equals(processName)) {
                n = android.os.Process.myPid();
            } else {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
                if (processInfoList != null) {
                    int size = processInfoList.size();

                    while (i < size) {
                        ActivityManager.RunningAppProcessInfo appProcessInfo = processInfoList.get(i);
                        // The loop does not stop at a match, so with duplicates the last match
                        // wins; for example, entries with pids 101 and 205 of the same name give
                        // 205.
                        n = appProcessInfo.processName.equals(processName) ? appProcessInfo.pid : n;
                        i++;
                    }
                }
            }
        }
        return n;
    }

}
