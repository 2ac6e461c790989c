/*
 * Wraps the "gamemanager" system service behind GameManagerInterface. The constructor looks up the
 * binder and stores its proxy in a static field, so all instances share it. A later construction
 * that finds the service replaces the proxy, and one that does not leaves the earlier proxy in
 * place. Each query throws IllegalStateException when no proxy has been obtained.
 */
package com.samsung.android.game.libsdl;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.samsung.android.game.IGameManagerService;
import com.samsung.android.game.libinterface.GameManagerInterface;

import java.util.List;

public class SdlGameManager implements GameManagerInterface {
    private static IGameManagerService mGameManagerService = null;

    public SdlGameManager() {
        IBinder b = ServiceManager.getService("gamemanager");
        if (b != null) {
            mGameManagerService = IGameManagerService.Stub.asInterface(b);
        }
    }

    /**
     * Maps the service's code: 1 gives true, -1 throws because the service is not initialized, and
     * any other value gives false. A RemoteException also becomes an IllegalStateException.
     */
    @Override
    public boolean isForegroundGame(){
        int tempRet;

        if(mGameManagerService == null) {
            throw new IllegalStateException("gamemanager system service is not available");
        } else {
            try {
                tempRet = mGameManagerService.identifyForegroundApp();
            } catch(RemoteException e) {
                throw new IllegalStateException("failed to call gamemanager system service");
            }

            // -1 means the service has not finished initializing
            if(tempRet == -1) {
                throw new IllegalStateException("gamemanager system service is not initialized yet");
            }

            if(tempRet == 1) return true;
            else return false;
        }
    }

    @Override
    public String getForegroundApp() {
        // The "0" default is either overwritten by the service's answer, null included, or
        // abandoned when an exception is thrown, so it is never returned.
        String tempStr = "0";

        if(mGameManagerService == null) {
            throw new IllegalStateException("gamemanager system service is not available");
        } else {
            try {
                tempStr = mGameManagerService.getForegroundApp();
            } catch(RemoteException e) {
                throw new IllegalStateException("failed to call gamemanager system service");
            }

            return tempStr;
        }
    }

    @Override
    public List<String> getGameList() {
        List<String> tempList = null;

        if(mGameManagerService == null) {
            throw new IllegalStateException("gamemanager system service is not available");
        }

        // Unlike the other queries, a RemoteException here is only printed, and null is returned
        // instead of an exception.
        try {
            tempList = mGameManagerService.getGameList();
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return tempList;
    }
}
