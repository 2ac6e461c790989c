/*
 * Wraps native recording entry points in a lazily created singleton whose constructor loads the
 * native library that matches the device's API level. Callers get the instance through
 * getInstance, which triggers that load once. They then call startRecord, stopRecord or
 * setIntegrateAudio, which bind to whichever library was loaded.
 */
package com.ixdeno.gamecastlib;

import android.os.Build;
import android.util.Log;

import com.sec.gamecast.gamecastcommon.GameCastCommon;

final class GameCast {

	private static String TAG = "GameLive-GameCast";

	private static GameCast mInstance = null;
	/**
	 * Synchronized so that concurrent first calls create the instance, and load a library, only
	 * once.
	 */
	public static synchronized GameCast getInstance() {
		if (mInstance == null) mInstance = new GameCast();
		return mInstance;
	}

	private GameCast() {
		Log.i(TAG, "load GameCast PDK Library");
		int apilevel = Build.VERSION.SDK_INT;

		// API 20 and any level not listed fall to default and load no library, so later native
		// calls have nothing to bind to and throw UnsatisfiedLinkError.
		switch (apilevel) {
		case 16: // JB1
			System.loadLibrary("gamecast16");
			Log.i(TAG, "JB1 Library");
			break;
		case 17: // JB2
			System.loadLibrary("gamecast17");
			Log.i(TAG, "JB2 Library");
			break;
		case 18: // JB3
			System.loadLibrary("gamecast18");
			Log.i(TAG, "JB3 Library");
			break;
		case 19: // Kitkat
			// On API 19 the library variant depends on GameCastCommon's check, and both branches
			// reach the shared log below.
			if(GameCastCommon.getInstance().isBinarySupported()) {
				Log.i(TAG, "Kitkat(STR) Library");
				System.loadLibrary("gamecast19_str");
			}
			else {
				Log.i(TAG, "Kitkat(COM) Library");
				System.loadLibrary("gamecast19_com");
			}
			Log.i(TAG, "Kitkat Library");
			break;
		case 21: // Lollipop
			System.loadLibrary("gamecast21");
			Log.i(TAG, "Lollipop Library");
			break;
		case 22: // Lollipop MR1
			System.loadLibrary("gamecast22");
			Log.i(TAG, "LollipopMR Library");
			break;
		default: {
			Log.i(TAG, apilevel + "sdk version is not supported." );
			break;
		}
		}
	}

	public native int startRecord(String[] param);
	public native boolean stopRecord(); 
	public native boolean setIntegrateAudio(boolean on);
}
