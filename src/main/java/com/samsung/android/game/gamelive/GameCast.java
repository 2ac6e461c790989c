/*
 * Wraps GameCastMgr screen recording: it builds a GCMetadata with fixed settings (1280x720
 * oriented to the display rotation, 3,000,000 bitrate, audio chosen by a mic option), starts
 * recording, and turns the library's callbacks into onTaskFinished calls. The class is a singleton
 * whose context is replaced on every getInstance, and startRecord passes the current context to
 * the library. The callback reads the mListener field when it fires, so a later startRecord
 * redirects the results of an earlier recording to the newer listener.
 */
package com.samsung.android.game.gamelive;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.ixdeno.gamecastlib.GameCastMgr;
import com.ixdeno.gamecastlib.ICallback;

import java.util.Locale;

public final class GameCast {
    private static GameCast mInstance;

    private Context mContext;
    /**
     * Taken from the context used at creation and kept even after getInstance replaces mContext.
     */
    private WindowManager mWindowManager;

    private AsyncListener mListener;

    private String TAG = "GameLive-GameCast";


    private GameCast(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Creates the instance once under the class lock, then on every call, including the first,
     * replaces the stored context.
     */
    public static GameCast getInstance(Context context) {
        if (mInstance == null) {
            synchronized (GameCast.class) {
                if (mInstance == null) {
                    mInstance = new GameCast(context);
                }
            }
        }

        mInstance.mContext = context;

        return mInstance;
    }

    /**
     * Display rotation is 0 to 3, so this gives degrees: ROTATION_90 (1) gives 90 and ROTATION_270
     * (3) gives 270.
     */
    private int getRotate() {

        int mCurRotation = mWindowManager.getDefaultDisplay().getRotation();
        return 90 * mCurRotation;
    }


    /**
     * Sets fixed fields first, then applies the audio, resolution, bitrate and color helpers in
     * turn on the same object.
     */
    private ICallback.GCMetadata createGCMetadata(int rotate, int micOption, String fileName) {

        ICallback.GCMetadata gcMetadata = new ICallback.GCMetadata();


        gcMetadata.dstFileName = fileName;

        gcMetadata.showDeviceInfo = false; // Hide system display information in the recording
        gcMetadata.waterMark = true;  //Set whether watermark is applied on the screen while recording or not.

        gcMetadata.timeLimit = 2398;

        gcMetadata.keyframeInterval = 1;

        gcMetadata.verbose = false;

        gcMetadata.recScreen = true; // Set whether to record screen or not.

        // Computed in float as 2000 * 1000.0 = 2,000,000.0.
        gcMetadata.dutyFreeSpace = 2000 * 1000.0f;

        setRecordingAudioOption(gcMetadata, micOption);
        setRecordingResolutionOption(gcMetadata, rotate);
        setRecordingBitrateOption(gcMetadata);
        setColorCompatibilityOption(gcMetadata);


        return gcMetadata;
    }

    private void setColorCompatibilityOption(ICallback.GCMetadata gcMetadata) {

        // Do not force the YVU color order
        gcMetadata.forceYVU = false;
    }

    private void setRecordingBitrateOption(ICallback.GCMetadata gcMetadata) {

        // 3 * 1000 * 1000 = 3,000,000.
        gcMetadata.bitrate = 3 * 1000 * 1000;
    }

    private void setRecordingAudioOption(ICallback.GCMetadata gcMetadata, int micOption) {

        // 0 sets mic on and leaves system audio at its default; 1 records system audio only; 2
        // records both; any other value leaves both flags at the GCMetadata defaults.
        switch (micOption) {
            case 0:
                gcMetadata.recMic = true;
                break;

            case 1:
                gcMetadata.recMic = false;
                gcMetadata.recSystemAudio = true;
                break;

            case 2:
                gcMetadata.recMic = true;
                gcMetadata.recSystemAudio = true;
                break;

            default:
        }
    }

    /**
     * Splits the fixed "1280x720" into width 1280 and height 720; rotation 0 or 180 yields
     * "720x1280" (portrait) and 90 or 270 yields "1280x720". Locale.US keeps the digits ASCII.
     */
    private void setRecordingResolutionOption(ICallback.GCMetadata gcMetadata, int rotate) {
        String curResolution = "1280x720";


        String[] _screenSize = curResolution.split("x");

        int width = Integer.parseInt(_screenSize[0]);
        int height = Integer.parseInt(_screenSize[1]);

        if (rotate == 0 || rotate == 180){
            gcMetadata.screenSize = String.format(Locale.US, "%dx%d", height, width);
        }
        else {
            gcMetadata.screenSize = String.format(Locale.US, "%dx%d", width, height);
        }
    }

    public void startRecord(String appTitle, int audioSource, AsyncListener listener) {
        // Passes null metadata so startRecord builds the default settings.
        startRecord(appTitle, audioSource, listener, null);
    }

    /**
     * When the caller supplies metadata, it is used as given and the rotation, audio source and
     * file name are not applied to it; the listener is stored in either case.
     */
    public void startRecord(String filename, int audioSource, AsyncListener listener, ICallback.GCMetadata gcMetadata) {
        String fileName = filename;

        int rotate = getRotate();

        mListener = listener;

        if (gcMetadata == null) {
            gcMetadata = createGCMetadata(rotate, audioSource, fileName);
        }

        ICallback callback = new ICallback() {
            @Override
            public void executeOnSuccess(ICallback.GCMetadata gcMetadata) {
                // Every listed code, error or not, is reported with CMD_RECORD_SUCCESS and the
                // code as the second argument; a code not listed here produces no listener call.
                if(gcMetadata.errCode == 0) {
                    Log.e(TAG, "Create Recording File End :: " + System.currentTimeMillis());
                    Log.e(TAG,"recorded error_code= [GameCastError.NO_ERROR]! filename : "
                            + gcMetadata.dstFileName);
                    mListener.onTaskFinished(AsyncListener.CMD_RECORD_SUCCESS, 0, gcMetadata.dstFileName);

                } else if(gcMetadata.errCode == -60000) {
                    Log.e(TAG, "recorded error_code= [GameCastError.NOT_ENOUGHT_STORAGE], filename : "
                            + gcMetadata.dstFileName);
                    mListener.onTaskFinished(AsyncListener.CMD_RECORD_SUCCESS, -60000, gcMetadata.dstFileName);

                } else if(gcMetadata.errCode == -60005) {
                    Log.e(TAG, "recorded error_code= [GameCastError.NOT_ENOUGHT_STORAGE_START], filename : "
                            + gcMetadata.dstFileName);
                    mListener.onTaskFinished(AsyncListener.CMD_RECORD_SUCCESS, -60005, gcMetadata.dstFileName);

                } else if(gcMetadata.errCode == -60001) {
                    Log.e(TAG, "recorded error_code= [GameCastError.TIME_LIMIT_REACHED]"+ ", filename : "
                            + gcMetadata.dstFileName);
                    mListener.onTaskFinished(AsyncListener.CMD_RECORD_SUCCESS, -60001, gcMetadata.dstFileName);

                } else if(gcMetadata.errCode == -60003) {
                    Log.e(TAG, "recorded error_code= [GameCastError.STORAGE_LIMIT_REACHED], filename : "
                            + gcMetadata.dstFileName);
                    mListener.onTaskFinished(AsyncListener.CMD_RECORD_SUCCESS, -60003, gcMetadata.dstFileName);

                } else if(gcMetadata.errCode == -60004) {
                    // Reported to the listener without a log line, unlike the other codes.
                    mListener.onTaskFinished(AsyncListener.CMD_RECORD_SUCCESS, -60004, gcMetadata.dstFileName);
                }
            }

            @Override
            public void executeOnFail(ICallback.GCMetadata gcMetadata) {
                // Failures pass the library's error code and file name straight through with
                // CMD_RECORD_FAIL.
                Log.e(TAG, "executeOnFail cmd : " + gcMetadata.errCode);

                mListener.onTaskFinished(AsyncListener.CMD_RECORD_FAIL, gcMetadata.errCode, gcMetadata.dstFileName);
            }
        };
        // Uses whichever context the most recent getInstance stored.
        GameCastMgr.getInstance().startRecord(mContext, gcMetadata, callback);
    }

    public void stopRecord() {
        GameCastMgr.getInstance().stopRecord();
    }

    public void resetAudio(boolean cStatus) {
        // Passes the flag straight to GameCastMgr.
        GameCastMgr.getInstance().resetAudio(cStatus);
    }

    public interface AsyncListener {
        //Record Command
        public static final int CMD_RECORD_SUCCESS = 0;
        /**
         * CMD_RECORD_SUCCESS also arrives with nonzero recorder codes, so receivers must check
         * commandCode to tell a clean finish from a stopped one.
         */
        public static final int CMD_RECORD_FAIL = 1;

        /**
         * Called when a recording task ends.
         *
         * @param statusCode   CMD_RECORD_SUCCESS or CMD_RECORD_FAIL
         * @param commandCode  error code reported by the recorder
         * @param filename     name of the recorded file
         */
        void onTaskFinished(int statusCode, int commandCode, String filename);
    }
}
