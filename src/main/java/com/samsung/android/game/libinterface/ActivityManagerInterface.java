/*
 * Declares one call that marks a process, given by pid, as foreground or background.
 */
package com.samsung.android.game.libinterface;

import android.content.Context;
import android.os.RemoteException;

public interface ActivityManagerInterface {
    public void setProcessForeground(Context context, int pid, boolean isForeground) throws RemoteException;
}
