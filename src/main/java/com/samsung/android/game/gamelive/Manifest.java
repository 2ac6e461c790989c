/*
 * Holds the app's two custom permission names as string constants in a nested permission class.
 */
package com.samsung.android.game.gamelive;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.samsung.android.game.gamelive.permission.C2D_MESSAGE";

		public static final String LIVE_BROADCAST = "com.samsung.android.game.gamelive.permission.LIVE_BROADCAST";
	}
}
