package org.velreren.basecore.utils;

import android.content.Context;

/**
 * The application context, set once at start (GameLiveSDK.init) for code that has no other.
 */
public class ApplicationContext {

    public static Context app;
}
