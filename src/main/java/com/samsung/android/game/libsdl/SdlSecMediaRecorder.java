/*
 * Records the screen into a file and to an upload URL through SecMediaRecorder, feeding the
 * recorder's input surface from a virtual display. prepareRecorder must run first: it discards any
 * earlier recorder and display, configures and prepares a new recorder, then creates the display
 * on its surface. startRecorder starts recording, and stopRecorder releases the display, then
 * stops and releases the recorder. The recorder, display and output file are instance state shared
 * by these calls.
 */
package com.samsung.android.game.libsdl;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.Log;
import android.view.Surface;

import com.samsung.android.game.libinterface.SecMediaRecorderInterface;
import com.sec.android.secmediarecorder.SecMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SdlSecMediaRecorder implements SecMediaRecorderInterface {
    private static final String TAG = "GameLive-SdlSecMediaRecorder";
    private File mMediaFile;
    private DisplayManager mDisplayManager;
    private VirtualDisplay mVirtualDisplay;
    private SecMediaRecorder mSecMediaRecorder;
    @Override
    public boolean prepareRecorder(Context mContext,
            int VideoOutputFormat, int DurationInterval, int FileSizeInterval, int VideoFrameRate,
            int VideoWidth, int VideoHeight, int VideoEncodingBitrate,
            int AudioEncodingBitrate, int AudioChannels, int AudioSamplingsRate,
            int VideoEncoder, int AudioEncoder, String mVideoPath, String mRtmpUploadUrl, long max_file_size,
            String pkgName, boolean isMicRecordSupported) {
        boolean ret = true;

        mMediaFile = new File(mVideoPath);

        // Leftovers from an earlier prepare are released before a new recorder is built, so
        // calling prepare again without stopping replaces them rather than keeping two alive.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mSecMediaRecorder != null) {
            mSecMediaRecorder.release();
        }
        mSecMediaRecorder = new SecMediaRecorder();
        // The audio source is set only when mic recording is supported, and the audio encoder
        // further down follows the same flag, so both are skipped together.
        if(isMicRecordSupported) {
            mSecMediaRecorder.setAudioSource(5);
        }
        mSecMediaRecorder.setVideoSource(2);

        mSecMediaRecorder.setOutputFormat(VideoOutputFormat);
        mSecMediaRecorder.setMaxDuration(0);
        mSecMediaRecorder.setDurationInterval(DurationInterval);
        mSecMediaRecorder.setFileSizeInterval(FileSizeInterval);
        mSecMediaRecorder.setOutputFile(mMediaFile.getAbsolutePath());

        // Any existing file at the output path is deleted; a failed delete is not reported.
        if (mMediaFile.exists()) {
            mMediaFile.delete();
        }
        // Video Settings
        mSecMediaRecorder.setVideoFrameRate(VideoFrameRate);
        mSecMediaRecorder.setVideoSize(VideoWidth, VideoHeight);
        mSecMediaRecorder.setVideoEncodingBitRate(VideoEncodingBitrate);
        // Audio Settings
        mSecMediaRecorder.setAudioEncodingBitRate(AudioEncodingBitrate);
        mSecMediaRecorder.setAudioChannels(AudioChannels);
        mSecMediaRecorder.setAudioSamplingRate(AudioSamplingsRate);

        mSecMediaRecorder.setVideoEncoder(VideoEncoder);
        mSecMediaRecorder.setRecordingMode(0);//0:LIVE_RECORD_MODE
        if(isMicRecordSupported) {
            mSecMediaRecorder.setAudioEncoder(AudioEncoder);
        }
        mSecMediaRecorder.setMaxFileSize(max_file_size);
        mSecMediaRecorder.setAuthor(0);
        mSecMediaRecorder.setUrl(mRtmpUploadUrl);

        // userid stays 0 unless a running process whose name matches pkgName, ignoring case, is
        // found. With several matches, the last one's uid wins.
        int userid = 0;
        try {
            ActivityManager activitymgr = (ActivityManager)mContext.getSystemService(mContext.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> pids = activitymgr.getRunningAppProcesses();
            if (pids != null) {
                for (int i = 0; i < pids.size(); i++) {
                    ActivityManager.RunningAppProcessInfo info =
                            (ActivityManager.RunningAppProcessInfo)pids.get(i);
                    if (info.processName.equalsIgnoreCase(pkgName)) {
                        userid = info.uid;
                    }
                }
            }

            // An IOException from here, which can only come from prepare, releases and nulls the
            // recorder, so a later startRecorder returns false.
            mSecMediaRecorder.prepare();

            // The surface is taken after prepare and becomes the virtual display's output, so
            // whatever that display shows is what the recorder receives.
            Surface mSurfaceCoder = mSecMediaRecorder.getSurface();
            mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            // The virtual display is sized to the requested video width and height.
            mVirtualDisplay = mDisplayManager.createVirtualDisplay(TAG,
                    VideoWidth, VideoHeight, 240, mSurfaceCoder,
                    16);

            // SurfaceControl.setUserIdToRecord is looked up by name and called statically with TAG
            // and the uid found above, or 0 if none was found. If the class or method is missing,
            // the error is only printed and prepare still counts as a success.
            try {
                String value = TAG;
                int pid = userid;
                Class<?> surfaceControl = Class.forName("android.view.SurfaceControl");

                Method setUserIdToRecord = surfaceControl.getMethod("setUserIdToRecord", String.class, int.class);
                setUserIdToRecord.setAccessible(true);
                setUserIdToRecord.invoke(null,value,pid);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "prepareRecorder IOException "+e);
            mSecMediaRecorder.release();
            mSecMediaRecorder = null;
            ret = false;
        }
        // ret is false only after an IOException. Reflection failures and an unmatched package
        // still return true, and other runtime exceptions reach the caller.
        return ret;
    }

    /**
     * Returns false when there is no prepared recorder, as after a failed prepare or a stop, and
     * when start throws IllegalStateException.
     */
    public boolean startRecorder() {
        boolean ret = true;
        try {
            if(mSecMediaRecorder != null){
                mSecMediaRecorder.start();
            } else {
                ret = false;
            }
        } catch (IllegalStateException e) {
            Log.i(TAG, "IllegalStateException, "+e);
            ret = false;
        }
        return ret;
    }

    public boolean stopRecorder() {
        boolean ret = true;
        try {
            if(mSecMediaRecorder != null){
                // The virtual display is released before stop is called, and only when a recorder
                // exists.
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }
                mSecMediaRecorder.stop();
            } else {
                ret = false;
            }
        } catch (Exception e) {
            Log.i(TAG, "stopRecorder Exception");
            ret = false;
        } finally {
            // The recorder is always released and nulled here, so each prepare serves one
            // start/stop cycle, and a second stop returns false.
            if (mSecMediaRecorder != null) {
                mSecMediaRecorder.release();
                mSecMediaRecorder = null;
            }
        }
        return ret;
    }

    public void doStoreLiveVideo(boolean value) {
        try {
            // With no recorder this throws NullPointerException, which is a RuntimeException, so
            // it is logged like any other failure and the caller sees nothing.
            mSecMediaRecorder.doStoreLiveVideo(value);
        } catch(RuntimeException e) {
            Log.i(TAG, "Exception during doStoreLiveVideo(true)");
        }
    }
}
