/*
 * Captures audio by feeding PCM from an AudioRecord into an AAC MediaCodec running in callback
 * mode, then hands the encoded frames to an LVBMuxer and, when one is set, a local MediaMuxer.
 * Subclasses supply the AudioRecord, buffer sizes, jitter buffer and codec; initAudio calls their
 * hooks in a fixed order, and start and stop drive the lifecycle. Encoded frames are put into a
 * CircularBuffer on the codec callback and written on a dedicated handler thread.
 * mCircularBufferFence provides back-pressure and mCircularBufferChangeSizeFence guards resizes.
 * Written timestamps are synthetic and advance by a subclass-supplied step per frame.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ixdeno.gamecastlib.CircularBuffer;
import com.ixdeno.gamecastlib.logger.SLog;
import com.ixdeno.gamecastlib.v2.GameCastRecorder;
import com.sec.lvb.media.LVBMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class IAudioRecorder {
    protected static final String TAG = "GameLive-IAudioRecorder";

    /**
     * The array is sized from halfBufferSize at construction, so an instance made before initAudio
     * computes that value gets a zero-length array.
     */
    public class AudioBuffer {
        protected short[] raw;
        protected long timeStamp = 0;
        protected int readSize = 0;
        protected boolean isFilled = false;

        public AudioBuffer() {
            raw = new short[halfBufferSize];
        }
    }

    /**
     * Holds one mic and one system PCM block of halfBufferSize shorts each, with a separate read
     * count for each source.
     */
    public class AudioBuffer2Channel {
        protected short[] rawMic;
        protected short[] rawSystem;
        protected long timeStamp = 0;
        protected int readSystemSize = 0;
        protected int readMicSize = 0;
        protected boolean isFilled = false;

        public AudioBuffer2Channel() {
            rawMic = new short[halfBufferSize];
            rawSystem = new short[halfBufferSize];
        }
    }

    /**
     * Starts null and must be set before the first encoded frame arrives, since writeSampleData
     * dereferences it without a check.
     */
    protected CircularBuffer mCircularBuffer = null;
    /**
     * Monitor for the circular buffer: the producer waits on it when the buffer is full, and the
     * writer notifies after removing a chunk.
     */
    public Object mCircularBufferFence = new Object();
    /**
     * Held while the buffer grows and while the writer fetches the tail chunk, so a fetch never
     * overlaps a resize.
     */
    public Object mCircularBufferChangeSizeFence = new Object();
    private HandlerThread mHandlerThread = null;

    /**
     * Starts the writer HandlerThread at construction, so every instance owns a running thread
     * until stop() quits it; both track indexes stay -1 until the encoder reports its format.
     */
    public IAudioRecorder(GameCastRecorder recorder) {
        mRecorder = recorder;
        mAudioTrackIndex_Streamer = -1;
        mAudioTrackIndex_LocalFileSaver = -1;
        mCanIncreaseBuffer = true;

        mHandlerThread = new HandlerThread("gamelive-muxerwriter-audio");
        mHandlerThread.start();
        mWriterHandler = new Handler(mHandlerThread.getLooper());
    }

    protected MediaCodec mAudioCodec;
    protected GameCastRecorder mRecorder;
    protected MediaMuxer mMediaMuxer_Streamer;
    protected MediaMuxer mMediaMuxer_LocalFileSaver;
    protected LVBMuxer mLVBMuxer;
    protected AudioRecord mAudioRecord;
    protected int mAudioBufferSize;

    private boolean mIsFirst = true;

    /**
     * mFirstTimeUS is the timestamp given to the next written frame; mAudioTsDiff is the step
     * added after each write, taken once from getAudioTSDiff on the first frame.
     */
    private double mFirstTimeUS = 0;
    private double mAudioTsDiff = 0;

    public int maxBufferSize;
    public int halfBufferSize;
    public boolean mCond;

    // Track indexes assigned in onOutputFormatChanged
    protected volatile int mAudioTrackIndex_Streamer;
    protected volatile int mAudioTrackIndex_LocalFileSaver;

    /**
     * Per-frame increment of the written timestamps, in the microsecond units of
     * presentationTimeUs.
     */
    protected abstract double getAudioTSDiff();

    protected abstract void initAudioRecord();

    protected abstract void initAudioCodec();

    protected abstract void initJitterBuffer();

    protected abstract void startRecordThread();

    protected abstract void endRecordThread();

    /**
     * When false, the read still happens, then zeros of the full read size are put in the input
     * buffer and that full size is queued, so the encoder keeps running on silence.
     */
    private boolean isActive = true;
    protected MediaCodec.Callback mAudioCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int id_buffer) {
            // Runs under the recorder's lock; input is read only while the AudioRecord is
            // initialized and the recorder reports recording, otherwise nothing is queued for this
            // index.
            synchronized (mRecorder.lock) {
                ByteBuffer inputBuffer = null;

                try {
                    inputBuffer = mediaCodec.getInputBuffer(id_buffer);
                } catch (Exception e) {
                    SLog.e(TAG, "" + e);
                    return;
                }

                int state = mAudioRecord.getState();

                if (state == AudioRecord.STATE_INITIALIZED) {
                    if (mRecorder.isRecording()) {
                        int result = mAudioRecord.read(inputBuffer, mAudioBufferSize);

                        // Feed silence while inactive
                        if (!isActive) {
                            byte[] nullBuff = new byte[mAudioBufferSize];
                            Arrays.fill(nullBuff, (byte) 0);
                            inputBuffer.put(nullBuff);
                            result = mAudioBufferSize;
                        }
                        // Error codes hand the buffer back empty. Any other result, including
                        // ERROR and a byte count, is queued with the size clamped to at least zero
                        // and a wall-clock microsecond timestamp.
                        switch (result) {
                            case AudioRecord.ERROR_INVALID_OPERATION:
                                Log.e(TAG, "[audio] ERROR_INVALID_OPERATION, result " + result);
                                queueEmptyInput(id_buffer);
                                break;
                            case AudioRecord.ERROR_BAD_VALUE:
                                Log.e(TAG, "[audio] ERROR_BAD_VALUE, result " + result);
                                queueEmptyInput(id_buffer);
                                break;
                            case AudioRecord.ERROR:
                            default:
                                long timestamp = System.nanoTime() / 1000;

                                try {
                                    mAudioCodec.queueInputBuffer(id_buffer, 0, Math.max(result, 0), timestamp, 0);
                                } catch (Exception e) {
                                    SLog.e(TAG, "" + e);
                                    return;
                                }
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
            ByteBuffer outputBuffer = null;
            try {
                outputBuffer = mediaCodec.getOutputBuffer(index);
            } catch (Exception e) {
                SLog.e(TAG, "" + e);
                try {
                    mediaCodec.releaseOutputBuffer(index, false);
                } catch (Exception e2) {
                    SLog.e(TAG, "" + e2);
                    return;
                }
                return;
            }

            // Codec config data is not written as a sample.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                info.size = 0;
            }

            // Frames that arrive before the streaming muxer has started are released and dropped.
            if (info.size != 0) {
                if (!mRecorder.isMuxerStarted_Streamer()) {
                    try {
                        mediaCodec.releaseOutputBuffer(index, false);
                    } catch (Exception e) {
                        SLog.e(TAG, "" + e);
                        return;
                    }
                    return;
                }
                // This value is overwritten on the writer thread with the synthetic timestamp
                // before muxing.
                info.presentationTimeUs = System.nanoTime() / 1000;

                // From here writeSampleData owns the output buffer and releases it once the
                // circular buffer accepts the sample.
                writeSampleData(mAudioCodec, mAudioTrackIndex_Streamer, mAudioTrackIndex_LocalFileSaver, index, outputBuffer, info);

            } else {
                try {
                    mediaCodec.releaseOutputBuffer(index, false);
                } catch (Exception e) {
                    SLog.e(TAG, "" + e);
                    return;
                }
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM");
            }
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
            Log.e(TAG, "[audio] onError");
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            SLog.d(TAG, "[audio] onOutputFormatChanged MediaFormat options are :" + mediaFormat.toString());
            // Track indexes exist only after the encoder reports its format. The local file track
            // is added only if a local muxer was set beforehand, and then the recorder is asked to
            // start its muxers.
            mAudioTrackIndex_Streamer = mLVBMuxer.addTrack(mediaFormat);
            if (mMediaMuxer_LocalFileSaver != null) {
                mAudioTrackIndex_LocalFileSaver = mMediaMuxer_LocalFileSaver.addTrack(mediaFormat);
            }
            SLog.i(TAG, "[audio] onOutputFormatChanged mAudioTrackIndex_Streamer=" + mAudioTrackIndex_Streamer + ", mAudioTrackIndex_LocalFileSaver=" + mAudioTrackIndex_LocalFileSaver);
            mRecorder.muxerStart();
        }
    };

    /** Returns an input buffer to the encoder with no data. */
    private void queueEmptyInput(int id_buffer) {
        try {
            mAudioCodec.queueInputBuffer(id_buffer, 0, 0, System.nanoTime() / 1000, 0);
        } catch (Exception e) {
            SLog.e(TAG, "" + e);
        }
    }

    /** AAC-LC at 64 kbit/s per channel, for PCM of the given rate and channel count. */
    protected static MediaFormat createAacFormat(int sampleRate, int channels) {
        // The bitrate scales with channel count; for example, 2 channels give 128000 bit/s.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channels);
        return format;
    }

    /** Creates and configures the encoder, driven by mAudioCallback, for reads of mAudioBufferSize. */
    protected void createAacCodec(MediaFormat format) {
        // Max input size equals the per-read size, so each AudioRecord read fits one input buffer,
        // and mAudioBufferSize must already be set. If creating the encoder fails, the error is
        // logged and mAudioCodec keeps its previous value.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mAudioBufferSize);
        try {
            mAudioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            mAudioCodec.setCallback(mAudioCallback);
            mAudioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            SLog.e(TAG, "" + e);
        }
    }

    /**
     * Returns -1 until onOutputFormatChanged has added the track.
     */
    public synchronized int getAudioTrackIndex_Streamer() {
        return this.mAudioTrackIndex_Streamer;
    }

    public synchronized int getAudioTrackIndex_LocalFileSaver() {
        return this.mAudioTrackIndex_LocalFileSaver;
    }

    public void setActive(boolean active) {
        SLog.d(TAG, "setActive isActive= " + active);
        isActive = active;
    }

    public boolean getIsActive() {
        return isActive;
    }

    private Handler mWriterHandler;
    private boolean mCanIncreaseBuffer;

    public AudioRecord getAudioRecord() {
        return mAudioRecord;
    }

    /**
     * Order matters: initAudioRecord must set maxBufferSize before halfBufferSize is derived
     * (example: 4096 gives 2048), and the jitter buffer and codec are built after that.
     */
    public void initAudio() {
        initAudioRecord();
        halfBufferSize = (int) (maxBufferSize * 0.5);
        initJitterBuffer();
        initAudioCodec();
    }

    public void setMediaMuxerStreamer(MediaMuxer muxer) {
        SLog.d(TAG, "setMediaMuxerStreamer ");
        mMediaMuxer_Streamer = muxer;
    }

    public void setLVBMuxer(LVBMuxer muxer) {
        SLog.d(TAG, "setLVBMuxer ");
        mLVBMuxer = muxer;
    }

    public void setMediMuxerLocalFileSaver(MediaMuxer muxer) {
        SLog.d(TAG, "setMediMuxerLocalFileSaver ");
        mMediaMuxer_LocalFileSaver = muxer;
    }


    /**
     * The AudioRecord is started before the codec, whose start begins the input callbacks, so the
     * first callback finds it recording.
     */
    public void start() {
        /* Audio */
        mAudioRecord.startRecording();
        /* Read audio thread  */
        startRecordThread();
        mAudioCodec.start();
    }

    /**
     * Stops the codec before the AudioRecord it reads from, then releases both. quit() drops any
     * writer tasks still queued, and since the thread is gone and the codec released, the instance
     * cannot be started again.
     */
    public void stop() {
        mAudioCodec.stop();
        endRecordThread();
        mAudioRecord.stop();
        mAudioCodec.release();
        mAudioRecord.release();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    public void writeSampleData(MediaCodec codec, final int trackIndex_Streamer, final int trackIndex_LocalFileSaver, int index, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // On the first frame only, the timestamp counter is reset and the step is fetched from the
        // subclass.
        if (mIsFirst) {
            mFirstTimeUS = 0;
            mIsFirst = false;
            mAudioTsDiff = getAudioTSDiff();
            SLog.d(TAG, " mAudioTsDiff = " + mAudioTsDiff);
        }

        synchronized (mCircularBufferFence) {
            int result = -1;

            // Back-pressure loop: a full buffer is grown while growth is allowed. Once
            // increaseSize fails, mCanIncreaseBuffer stays false for the life of the instance and
            // the producer blocks until the writer removes a chunk and notifies.
            while (result == -1) {
                // Add the sample to the circular buffer.
                result = mCircularBuffer.add(buffer, bufferInfo);

                if (result == -1) {
                    if (mCanIncreaseBuffer) {
                        synchronized (mCircularBufferChangeSizeFence) {
                            mCanIncreaseBuffer = mCircularBuffer.increaseSize();
                        }
                        if (mCanIncreaseBuffer) {
                            // Do not wait if it has space in buffer.
                            continue;
                        }
                    }

                    // If there is no space in the buffer, wait until the writer frees a chunk.
                    try {
                        mCircularBufferFence.wait();
                    } catch (InterruptedException e) {
                        SLog.e(TAG, "" + e);
                        // Restores the interrupt flag; the loop then retries the add.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // The codec buffer is returned only after the circular buffer has accepted the sample.
        codec.releaseOutputBuffer(index, false);

        // Writes run on the handler thread in posting order, one per accepted sample, each taking
        // the current tail chunk.
        mWriterHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteBuffer buffer;
                    synchronized (mCircularBufferChangeSizeFence) {
                        // While the size of the circular buffer is changing, the tail chunk may point to a null buffer.
                        buffer = mCircularBuffer.getTailChunk(bufferInfo);
                    }
                    try {
                        // Example: with a step of 23219.95, three writes get 0, 23219 and 46439
                        // after the long cast.
                        bufferInfo.presentationTimeUs = (long) mFirstTimeUS;
                        synchronized (mRecorder.mMuxerWriteFence) {
                            // The local file gets the sample only when its muxer exists, has
                            // started and the recorder says local saving should begin; the stream
                            // muxer always gets it, and both writes happen under the recorder's
                            // write fence.
                            if (mMediaMuxer_LocalFileSaver != null && mRecorder.isMuxerStarted_LocalFileSaver() && mRecorder.shouldStartRecordLocalFile()) {
                                mMediaMuxer_LocalFileSaver.writeSampleData(trackIndex_LocalFileSaver, buffer, bufferInfo);
                            }
                            mLVBMuxer.writeSampleData(trackIndex_Streamer, buffer, bufferInfo);
                        }
                        // Advanced only after a successful write, so if writing throws, the next
                        // frame reuses the same timestamp.
                        mFirstTimeUS += mAudioTsDiff;
                    } catch (Exception e) {
                        SLog.e(TAG, "" + e);
                    }
                    // The tail is removed and waiters are woken even when the write failed, so a
                    // failed frame still frees its slot for the blocked producer.
                    synchronized (mCircularBufferFence) {
                        mCircularBuffer.removeTail();
                        mCircularBufferFence.notifyAll();
                    }
                } catch (Exception e) {
                    SLog.e(TAG, "" + e);
                }
            }
        });
    }
}
