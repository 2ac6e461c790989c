/*
 * Writes Android log messages only when a static level, 3 by default and 4 on engineering builds,
 * reaches each method's threshold.
 */
package com.samsung.android.game.gamelive.utility;

import android.util.Log;

import unnamed.SamsungDevice;

/**
 * The App log
 */
public final class AppLog
{
	private static int level = 3;
	static
	{
		if (DeviceUtil.isEngBuild())
		{
			level = 4;
		}
	}

	public static boolean isDebugEnabled()
	{
		return level == 4;
	}

	public static void debug(String tag, String msg)
	{
		// Non-Samsung devices get debug output even at level 3.
		if (level >= 4 || !SamsungDevice.isSamsungDevice())
		{
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg)
	{
		if (level >= 3)
		{
			Log.i(tag, msg);
		}
	}

	public static void exception(String tag, Throwable ex)
	{
		// Full stack trace only at level 4; otherwise warn logs the throwable's string.
		if (isDebugEnabled()) {
			Log.w(tag, ex);
		} else {
			warn(tag, ex.toString());
		}
	}
	
	public static void warn(String tag, String msg)
	{
		if (level >= 2)
		{
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg)
	{
		if (level >= 1)
		{
			Log.e(tag, msg);
		}
	}
}
