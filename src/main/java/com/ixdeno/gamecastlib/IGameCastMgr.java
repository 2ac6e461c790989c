/*
 * Declares the recording controller contract: _startRecord takes the context, settings, result
 * callback, streaming manager and projection data, and the other methods stop, pause, resume,
 * capture, or adjust audio and local saving.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionData;
import com.sec.lvb.manager.ILVBManager;

public interface IGameCastMgr {
    int _startRecord(Context context, ICallback.GCMetadata metaData, ICallback callback, ILVBManager mLVBManager, MediaProjectionData projData);
    void _stopRecord();
    void _stopRecord(int retCode, boolean showDialog);
    void _pauseRecord();
    void _resumeRecord();
    Bitmap getScreenshot();
    void resetAudio(boolean isMute);
    void startLocalFileSaving();
    boolean isAsyncMode();
}
