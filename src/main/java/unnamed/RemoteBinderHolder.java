/*
 * Implements ProcessForegroundSetter with an empty setProcessForeground, so the pid and foreground
 * flag passed in have no effect; each instance creates its own Binder.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public class RemoteBinderHolder implements ProcessForegroundSetter {
    private IBinder binder = null;

    public RemoteBinderHolder() {
        this.binder = new Binder();
    }

    @Override
    public void setProcessForeground(Context context, int pid, boolean isForeground) throws RemoteException {

    }
}
