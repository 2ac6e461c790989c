/*
 * Keeps the media-stream volume and the in-app playback recording volume in step. Instances read
 * the current STREAM_MUSIC volume from AudioManager and switch the recorder's plug-in recording on
 * or off. The static methods push a volume to SemHiddenSoundManager. Two static fields, shared by
 * every instance, hold the last seen and last applied volumes so that an unchanged volume is not
 * applied twice.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.content.Context;
import android.media.AudioManager;

import com.ixdeno.gamecastlib.GameCastDefine;
import com.ixdeno.gamecastlib.logger.SLog;
import com.ixdeno.gamecastlib.v2.GameCastRecorder;
import com.samsung.android.media.SemHiddenSoundManager;

public class AudioUtil {
    private static final String TAG = "GameLive-AudioUtil";
    /**
     * Last volume read or reported, where -1 means not yet read; it is public and static, so any
     * caller can overwrite it.
     */
    public static int currentMediaVolume = -1;
    private static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
    private static final String ACTION_BLUETOOTH_HEADSET = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    private Context mContext;
    private final GameCastRecorder mRecorder;
    /**
     * Last volume actually applied by updateInappRecordCurrentVolume; -1 forces the next update to
     * apply.
     */
    private static int prevMediaVolume = -1;

    public AudioUtil(Context context, GameCastRecorder recoder) {
        mContext = context;
        mRecorder = recoder;
    }

    /**
     * Returns false only when no recorder was given; otherwise it toggles plug-in recording and
     * then re-syncs the recording volume with the current media volume and the recorder's audio
     * option.
     */
    public boolean requestNewAudioStatus(boolean on) {
        boolean ret = false;
        if (mRecorder == null) {
            return ret;
        }
        if (on)
            mRecorder.activePlugInRecording();
        else
            mRecorder.deactivePlugInRecording();
        updateInappRecordCurrentVolume(getCurrentMediaVolume(), mRecorder.getAudioOption());
        ret = true;

        return ret;
    }

    /**
     * Resets prevMediaVolume so the next update always applies, but keeps an already known
     * currentMediaVolume; without a context it does nothing.
     */
    public void initialize() {
        if (mContext != null) {
            prevMediaVolume = -1;
            if (currentMediaVolume < 0)
                currentMediaVolume = getCurrentMediaVolume();
        }
    }

    private int getCurrentMediaVolume() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ret = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        SLog.d(TAG, "getCurrentMediaVolume return=" + ret);
        return ret;
    }

    private static void setInappRecordVolume(int newVolume, int uId) {
        SLog.d(TAG, "setInappRecordVolume: newVolume=" + newVolume + ", uId=" + uId);
        try {
            int version = SemHiddenSoundManager.getPlaybackRecorderVersion();
            // Volume and package are set only when the reported version is positive; any exception
            // is logged, not thrown.
            if (version > 0) {
                SemHiddenSoundManager.setPlaybackRecorderVolume(newVolume);
                SemHiddenSoundManager.setPlaybackRecorderPackage(0);
            }
            SLog.d(TAG, "setInappRecordVolume SemHiddenSoundManager.getPlaybackRecorderVersion() :" + version + ", newVolume :" + newVolume);

        } catch (Exception e) {
            SLog.e(TAG, "Exception setInappRecordVolume:");
            SLog.e(TAG, "" + e);
        }
    }

    public static void setInappRecordCurrentVolume() {
        SLog.d(TAG, "setInappRecordCurrentVolume currentMediaVolume=" + currentMediaVolume);
        // A zero or unread (-1) volume is not applied; instead the call falls back to
        // setInappRecordMaxVolume.
        if (currentMediaVolume > 0) {
            setInappRecordVolume(currentMediaVolume, 0);
        } else {
            setInappRecordMaxVolume();
            SLog.e(TAG, "setInappRecordCurrentVolume currentMediaVolume :" + currentMediaVolume);
        }
    }

    public static void setInappRecordMaxVolume() {
        SLog.d(TAG, "setInappRecordMaxVolume ");
        // Passes the fixed value -2 instead of a read volume.
        setInappRecordVolume(-2, 0);
    }

    public static void updateInappRecordCurrentVolume(int newvalue, int AudioOption) {
        SLog.d(TAG, "updateInappRecordCurrentVolume prevMediaVolume=" + prevMediaVolume + " currentMediaVolume=" + currentMediaVolume + " newCurrentVolume=" + newvalue);
        currentMediaVolume = newvalue;
        // Example: prev 7 and new 7 returns early, while prev -1 and new 7 applies 7. With the
        // IN_APP_SOUND option nothing is pushed, but prevMediaVolume is still updated.
        if (prevMediaVolume == currentMediaVolume && prevMediaVolume >= 0)
            return;
        if (AudioOption != GameCastDefine.AudioOption.IN_APP_SOUND) {
            setInappRecordVolume(currentMediaVolume, 0);
        }
        prevMediaVolume = currentMediaVolume;
    }
}
