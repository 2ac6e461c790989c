/*
 * Builds localized notification body strings by formatting a device name into string resources.
 * The first two methods pass the name through as given. The live-stream variants return null
 * without a context and put the fixed name "Galaxy" in the text: one does so whenever a name is
 * given, and the other only when the name is null.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;

import com.samsung.android.game.gamelive.R;

public class NotificationBodyText {

    public static String getWatchMeText(Context context, String deviceName) {
        return context.getString(R.string.DREAM_GLS_NPBODY_WATCH_ME_PLAY_PS, deviceName);
    }

    public static String getTuneInText(Context context, String deviceName) {
        return context.getString(R.string.DREAM_GLS_NPBODY_TUNE_IN_AND_WATCH_ME_PLAY_PS, deviceName);
    }


    public static String getGalaxyLiveStreamText(Context context, String deviceName) {


        if (context == null)
            return null;

        if (deviceName == null)
            return null;

        return context.getString(R.string.DREAM_GLS_NPBODY_PSS_LIVE_STREAM2, "Galaxy");

    }

    public static String getPssLiveStreamText(Context context, String deviceName) {

        if (context == null)
            return null;

        if (deviceName == null) {

            deviceName = "Galaxy";
        }

        return context.getString(R.string.DREAM_GLS_NPBODY_PSS_LIVE_STREAM2, deviceName);

    }

}
