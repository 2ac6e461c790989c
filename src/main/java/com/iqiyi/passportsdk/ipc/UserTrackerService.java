/*
 * Lets other processes follow the current user. Clients bound through onBind register
 * IUserTrackerCb callbacks, and the UserTracker made in onCreate forwards each
 * onCurrentUserChanged to every registered callback. onDestroy stops the tracker and kills the
 * callback list.
 */
package com.iqiyi.passportsdk.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.iqiyi.passportsdk.UserTracker;
import com.iqiyi.passportsdk.model.UserInfo;

public class UserTrackerService extends Service {

    private UserTracker userTracker;
    /**
     * RemoteCallbackList keys callbacks by their binder and drops those whose process dies.
     */
    private RemoteCallbackList<IUserTrackerCb> mCallbacks = new RemoteCallbackList<IUserTrackerCb>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new IUserTracker.Stub() {
            @Override
            public void startTracking(IUserTrackerCb callback) throws RemoteException {
                mCallbacks.register(callback);
            }

            @Override
            public void stopTracking(IUserTrackerCb callback) throws RemoteException {
                mCallbacks.unregister(callback);
            }
        };
    }

    @Override
    public void onCreate() {
        userTracker = new UserTracker() {
            @Override
            protected void onCurrentUserChanged(UserInfo userInfo) {
                // beginBroadcast and finishBroadcast must pair; a RemoteException from one client
                // is printed and the loop goes on to the rest.
                final int num = mCallbacks.beginBroadcast();
                for (int i = 0; i < num; i++) {
                    try {
                        IUserTrackerCb callback = mCallbacks.getBroadcastItem(i);
                        callback.onCurrentUserChanged(userInfo);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                mCallbacks.finishBroadcast();
            }
        };
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // userTracker is set in onCreate, which runs before onDestroy.
        userTracker.stopTracking();
        if (mCallbacks != null) {
            try {
                mCallbacks.kill();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
