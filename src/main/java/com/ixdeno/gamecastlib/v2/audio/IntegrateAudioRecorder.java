/*
 * Mixes played-back system audio and the microphone, both captured at 48 kHz, into a stereo AAC
 * encoder. A read thread (readSlot) fills the jitter slots in ring order, and the encoder's input
 * callback (queueMix) takes the oldest filled slot and mixes it. Slot flags and both indexes are
 * guarded by the mJitter monitor, and each side notifies the other after a change.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.ixdeno.gamecastlib.CircularBuffer;
import com.ixdeno.gamecastlib.GameCastDefine;
import com.ixdeno.gamecastlib.logger.SLog;
import com.ixdeno.gamecastlib.v2.GameCastRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The sound the apps play mixed with the microphone, both at 48 kHz. A read thread fills a
 * jitter buffer of JITTER_BUFFER_SIZE slots with 10 ms of both sources; the encoder's input
 * callback mixes the oldest slot into stereo (system x amplificationMedia + mic x
 * amplificationMIC, in tenths).
 */
public class IntegrateAudioRecorder extends IAudioRecorder {
    private static final int SAMPLE_RATE = 48000;
    private final MediaFormat mFormat = createAacFormat(SAMPLE_RATE, 2);
    /**
     * Ring of slots between the read thread and the encoder callback; the array is also the lock
     * and wait/notify monitor for the flags and both indexes.
     */
    private final AudioBuffer2Channel[] mJitter = new AudioBuffer2Channel[GameCastDefine.JITTER_BUFFER_SIZE];
    /**
     * Next slot the encoder takes; queueMix moves it, and so does readSlot when a full ring drops
     * its oldest slot.
     */
    private int mReadIndex;
    private int mWriteIndex;
    private AudioRecord mMicRecord;
    private Thread mReadThread;
    private volatile boolean mReading;

    public IntegrateAudioRecorder(GameCastRecorder recorder) {
        super(recorder);
        // Captured before mAudioCallback is replaced, so the wrapper forwards to the base callback
        // rather than to itself.
        final MediaCodec.Callback encoded = mAudioCallback;
        // Input comes from the mix; output goes the way of every recorder.
        mAudioCallback = new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                queueMix(codec, index);
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                encoded.onOutputBufferAvailable(codec, index, info);
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                encoded.onError(codec, e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                encoded.onOutputFormatChanged(codec, format);
            }
        };
    }

    @Override
    protected double getAudioTSDiff() {
        return GameCastDefine.AudioTSDiff.INTEGRATE;
    }

    @Override
    protected void initAudioRecord() {
        mAudioBufferSize = GameCastDefine.AUDIO_BUFFER_SIZE; // 10 ms of 16-bit stereo
        // Both records get the same buffer size: the platform's stereo minimum or four 10 ms
        // reads, whichever is larger.
        maxBufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT), 4 * mAudioBufferSize);
        mAudioRecord = new AudioRecord(GameCastDefine.AudioSource.SYSTEM, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, maxBufferSize);
        mMicRecord = new AudioRecord(GameCastDefine.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxBufferSize);
    }

    @Override
    protected void initAudioCodec() {
        createAacCodec(mFormat);
    }

    @Override
    protected void initJitterBuffer() {
        mCircularBuffer = new CircularBuffer(mFormat, GameCastDefine.CIRCULAR_BUFFERING_TIME);
        for (int i = 0; i < mJitter.length; i++) {
            mJitter[i] = new AudioBuffer2Channel();
        }
    }

    @Override
    protected void startRecordThread() {
        mMicRecord.startRecording();
        mReading = true;
        mReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mReading) {
                    readSlot();
                }
            }
        }, "gamelive-audio-mix");
        mReadThread.start();
    }

    @Override
    protected void endRecordThread() {
        // Clear the flag, then join, so the mic is stopped and released only after the read
        // thread's last read returned.
        mReading = false;
        try {
            mReadThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mMicRecord.stop();
        mMicRecord.release();
    }

    /**
     * Reads 10 ms of both sources into the next slot. When the encoder has not freed it within
     * AUDIO_READ_THREAD_WAIT_CNT x AUDIO_READ_THREAD_WAIT_TIME ms, the oldest slot is dropped.
     */
    private void readSlot() {
        AudioBuffer2Channel slot;
        synchronized (mJitter) {
            // A filled write slot means the ring is full and the encoder has not taken it yet;
            // each wait ends early on notifyAll from queueMix.
            for (int i = 0; mJitter[mWriteIndex].isFilled && i < GameCastDefine.AUDIO_READ_THREAD_WAIT_CNT; i++) {
                waitJitter(GameCastDefine.AUDIO_READ_THREAD_WAIT_TIME);
            }
            slot = mJitter[mWriteIndex];
            // Still full after the waits: in a full ring the write slot is also the read slot, so
            // it is dropped and the encoder moves on to the next oldest.
            if (slot.isFilled) {
                slot.isFilled = false;
                mReadIndex = (mReadIndex + 1) % mJitter.length;
            }
            mWriteIndex = (mWriteIndex + 1) % mJitter.length;
        }
        // Reads run outside the lock so the encoder callback is not held up while AudioRecord.read
        // blocks; the slot is unfilled meanwhile, so queueMix leaves it alone. 10 ms of 16-bit
        // stereo at 48 kHz is 1920 bytes, so this asks for 960 shorts and the mic read for 480.
        slot.readSystemSize = mAudioRecord.read(slot.rawSystem, 0, mAudioBufferSize / 2);
        slot.readMicSize = mMicRecord.read(slot.rawMic, 0, mAudioBufferSize / 4);
        slot.timeStamp = System.nanoTime() / 1000;
        // Neither source gave data: sleep instead of spinning; an interrupt ends the loop.
        if (slot.readSystemSize <= 0 && slot.readMicSize <= 0) {
            try {
                Thread.sleep(GameCastDefine.AUDIO_READ_THREAD_SLEEP_TIME);
            } catch (InterruptedException e) {
                mReading = false;
            }
        }
        synchronized (mJitter) {
            // The slot is published even when both reads failed; queueMix then queues silence for
            // it.
            slot.isFilled = true;
            mJitter.notifyAll();
        }
    }

    /**
     * Mixes the oldest slot into the encoder's input, waiting up to CODEC_INPUT_WAIT_CNT x
     * CODEC_INPUT_WAIT_TIME ms for one; with none, or while inactive (muted, in a call), it
     * queues silence so the stream keeps its timing.
     */
    private void queueMix(MediaCodec codec, int index) {
        if (!mRecorder.isRecording()) return;
        ByteBuffer input;
        try {
            input = codec.getInputBuffer(index);
        } catch (Exception e) {
            SLog.e(TAG, "" + e);
            return;
        }
        input.clear();
        ShortBuffer out = input.order(ByteOrder.nativeOrder()).asShortBuffer();
        int frames = 0;
        synchronized (mJitter) {
            for (int i = 0; !mJitter[mReadIndex].isFilled && i < GameCastDefine.CODEC_INPUT_WAIT_CNT; i++) {
                waitJitter(GameCastDefine.CODEC_INPUT_WAIT_TIME);
            }
            AudioBuffer2Channel slot = mJitter[mReadIndex];
            if (slot.isFilled) {
                // Frames are the longer of the two reads, system shorts halved (stereo) or mic
                // shorts (mono), with negative results counting as zero. For example 960 system
                // shorts and 300 mic shorts give 480 frames, with the mic silent from frame 300
                // on.
                frames = Math.max(Math.max(slot.readSystemSize, 0) / 2, Math.max(slot.readMicSize, 0));
                for (int i = 0; i < frames; i++) {
                    // The mono mic sample goes into both channels; while inactive both sources are
                    // zero but the frame count stays, keeping the stream's length.
                    int mic = i < slot.readMicSize && getIsActive() ? slot.rawMic[i] * mRecorder.getAmplificationMIC() : 0;
                    for (int c = 0; c < 2; c++) {
                        int system = 2 * i + c < slot.readSystemSize && getIsActive() ? slot.rawSystem[2 * i + c] : 0;
                        // Gains are in tenths: system 1000 at gain 10 plus mic 500 at gain 15
                        // gives (10000 + 7500) / 10 = 1750.
                        int mixed = (system * mRecorder.getAmplificationMedia() + mic) / 10;
                        // Clamped so loud sums saturate instead of wrapping: 40000 becomes 32767.
                        out.put((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed)));
                    }
                }
                slot.isFilled = false;
                mReadIndex = (mReadIndex + 1) % mJitter.length;
                mJitter.notifyAll();
            }
        }
        // No slot arrived in time: queue one slot's length of silence, two shorts per frame.
        if (frames == 0) {
            frames = mAudioBufferSize / 4;
            for (int i = 0; i < 2 * frames; i++) out.put((short) 0);
        }
        try {
            codec.queueInputBuffer(index, 0, frames * 4, System.nanoTime() / 1000, 0);
        } catch (Exception e) {
            SLog.e(TAG, "" + e);
        }
    }

    /**
     * Both callers hold the mJitter lock, as Object.wait requires; waiting releases it so the
     * other side can change the slots.
     */
    private void waitJitter(long ms) {
        try {
            mJitter.wait(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
