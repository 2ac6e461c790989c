/*
 * Returns a fixed build number of 187; the declared exceptions never occur.
 */
package com.samsung.android.game.gamelive.utility;

public class BuildInfo {

	public static int getBuildNumber() throws NoSuchFieldException, IllegalAccessException {
		return 187;
	}
	
}
