/*
 * Playback-capture recorder: the base class's hooks get a 48 kHz stereo 16-bit AudioRecord on the
 * system source, a stereo AAC format and a CircularBuffer sized from that format. Both thread
 * hooks are empty, so it starts and stops no thread of its own.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;

import com.ixdeno.gamecastlib.CircularBuffer;
import com.ixdeno.gamecastlib.GameCastDefine;
import com.ixdeno.gamecastlib.v2.GameCastRecorder;

/**
 * The sound the apps play (the device's playback-capture source): 48 kHz stereo, read one AAC
 * frame (1024 samples) at a time.
 */
public class SystemAudioRecorder extends IAudioRecorder {
    private static final int SAMPLE_RATE = 48000;
    private final MediaFormat mFormat = createAacFormat(SAMPLE_RATE, 2);

    public SystemAudioRecorder(GameCastRecorder recorder) {
        super(recorder);
    }

    @Override
    protected double getAudioTSDiff() {
        return GameCastDefine.AudioTSDiff.IN_APP_SOUND;
    }

    @Override
    protected void initAudioRecord() {
        // 1024 frames times 2 channels times 2 bytes: 4096 bytes per AAC frame.
        mAudioBufferSize = 1024 * 2 * 2;
        // At least four frames (16384 bytes), or the platform minimum if that is larger.
        maxBufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT), 4 * mAudioBufferSize);
        mAudioRecord = new AudioRecord(GameCastDefine.AudioSource.SYSTEM, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, maxBufferSize);
    }

    @Override
    protected void initAudioCodec() {
        createAacCodec(mFormat);
    }

    @Override
    protected void initJitterBuffer() {
        mCircularBuffer = new CircularBuffer(mFormat, GameCastDefine.CIRCULAR_BUFFERING_TIME);
    }

    @Override
    protected void startRecordThread() {
    }

    @Override
    protected void endRecordThread() {
    }
}
