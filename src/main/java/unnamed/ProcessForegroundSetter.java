/*
 * Contract for setting a process's foreground state by pid.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

public interface ProcessForegroundSetter {
    void setProcessForeground(Context context, int i, boolean z) throws RemoteException;
}
