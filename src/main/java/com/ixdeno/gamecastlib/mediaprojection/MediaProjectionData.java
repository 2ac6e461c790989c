/*
 * Holds an Intent and an int result code, set once in the constructor and exposed only through
 * getters, so both travel as one argument.
 */
package com.ixdeno.gamecastlib.mediaprojection;

import android.content.Intent;

public class MediaProjectionData {
    private Intent mIntent = null;
    private int mResultCode = 0;

    public MediaProjectionData(Intent intent, int resultCode) {
        mIntent = intent;
        mResultCode = resultCode;
    }

    public Intent getMediaProjectionIntent() {
        return mIntent;
    }

    public int getResultCode() {
        return mResultCode;
    }

}
