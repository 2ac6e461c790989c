/*
 * Microphone-only recorder: the base class's hooks get a 44.1 kHz mono 16-bit AudioRecord, a mono
 * AAC format and a CircularBuffer sized from that format. Both thread hooks are empty, so it
 * starts and stops no thread of its own.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;

import com.ixdeno.gamecastlib.CircularBuffer;
import com.ixdeno.gamecastlib.GameCastDefine;
import com.ixdeno.gamecastlib.v2.GameCastRecorder;

/**
 * The microphone alone: 44.1 kHz mono, read one AAC frame (1024 samples) at a time.
 */
public class MicAudioRecorder extends IAudioRecorder {
    private static final int SAMPLE_RATE = 44100;
    private final MediaFormat mFormat = createAacFormat(SAMPLE_RATE, 1);

    public MicAudioRecorder(GameCastRecorder recorder) {
        super(recorder);
    }

    @Override
    protected double getAudioTSDiff() {
        return GameCastDefine.AudioTSDiff.PURE_MIC;
    }

    @Override
    protected void initAudioRecord() {
        // One AAC frame of 1024 mono 16-bit samples is 2048 bytes.
        mAudioBufferSize = 1024 * 2;
        // At least four frames (8192 bytes), or the platform minimum if that is larger.
        maxBufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4 * mAudioBufferSize);
        mAudioRecord = new AudioRecord(GameCastDefine.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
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
