package com.sec.gamecast.gamecastcommon;

import android.os.Build;

public class GameCastCommon {

    private static GameCastCommon instance = null;

    public static GameCastCommon getInstance(){
        if(instance == null){
            instance = new GameCastCommon();
        }
        return instance;
    }

    /**
     * The library loads only on KitKat or later. isBinarySupported checks the same bound, so the
     * native method runs only when the library was loaded.
     */
    private GameCastCommon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            System.loadLibrary("gamecastcommon");
        }
        return;
    }

    /**
     * Asks the native library about the current SDK level.
     *
     * @return the native result, or false below KitKat.
     */
    public boolean isBinarySupported() {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = isBinarySTR(Build.VERSION.SDK_INT);
        }

        return result;
    }

    private native boolean isBinarySTR(int sdkVer);
}
